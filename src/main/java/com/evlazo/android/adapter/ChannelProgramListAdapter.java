/*
 * Binds a cursor of program rows to a list that mixes four row kinds, chosen from the cursor's
 * item_type column: programs, date section headers, a row that triggers loading more, and a busy
 * indicator. Binding a date header records its title and position in mSectionList. The
 * SectionIndexer and pinned-header methods read that list, so they only know headers that have
 * been bound so far. Binding the paginate row asks the listener for the next page. Scroll events
 * first refresh the pinned header of a ParallaxListView and are then passed to an optional outer
 * scroll listener.
 */
package com.evlazo.android.adapter;

import android.content.Context;
import android.database.Cursor;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AbsListView.OnScrollListener;
import android.widget.CursorAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.SectionIndexer;
import android.widget.TextView;

import com.evlazo.android.R;
import com.evlazo.android.fokusonlibrary.api.SettingController;
import com.evlazo.android.fokusonlibrary.model.Channel;
import com.evlazo.android.fokusonlibrary.model.Program;
import com.evlazo.android.fokusonlibrary.transformer.ProgramTransformer;
import com.evlazo.android.service.Utils;
import com.evlazo.android.view.ParallaxListView;
import com.evlazo.android.view.ParallaxListView.PinnedHeaderAdapter;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

/**
 *	Adapter for program listing, based on a cursor
 */
public class ChannelProgramListAdapter extends CursorAdapter implements PinnedHeaderAdapter, SectionIndexer, OnScrollListener {
	private static final String TAG = ChannelProgramListAdapter.class.getSimpleName();
	private SettingController mSettingController;
	private Typeface mFontRegular;
	
	private Context mContext;
		
	private ProgramTransformer mProgramTransformer;
	/**
	 * Formats start times as hours and minutes in UTC, so the offset applied in bindView is the
	 * only zone shift.
	 */
	private SimpleDateFormat mSimpleDateFormatProgram;
	private SimpleDateFormat mSimpleDateFormatSection;
	/**
	 * Date headers seen so far, appended in the order rows are bound rather than sorted, with at
	 * most one per list position.
	 */
	private ArrayList<Section> mSectionList;
	/**
	 * Today's and tomorrow's header strings are fixed when the adapter is built. getSectionTitle
	 * swaps exact matches for the localized words for today and tomorrow.
	 */
	private String mDateToday = "";
	private String mDateTomorrow = "";
	
	/**
	 * Optional outer listener that gets every scroll event after this adapter has handled it.
	 */
	private OnScrollListener mOnScrollListener;
	
	/**
	 * Values 0 to 3 are the list view types, so each kind of row gets its own recycling pool.
	 */
	private static final int LIST_TYPE_CONTENT 				= 0;
	private static final int LIST_TYPE_SECTION_DATE 		= 1;
	private static final int LIST_TYPE_PAGINATION_BUSY 		= 2;
	private static final int LIST_TYPE_PAGINATION_PAGINATE 	= 3;
	
	// Last section index found by getSectionForPosition
	private int mSectionForPositionIndex = 0;
	
	/**
	 *	Cache for Holder of program data
	 */
	public static class ViewHolderProgram {
		TextView  title;
		TextView  description;
		TextView  time;
		ImageView recording;
		ImageView parentalLock;
	}
	
	/**
	 *	Cache for Holder of section data
	 */
	public static class ViewHolderSection {
		TextView  sectionTitle;
	}
	
	/**
	 *	Cache for Holder of progress bar
	 */
	public static class ViewHolderProgressBar {
		ProgressBar progressbar;
	}
	
	private OnProgramListAdapterInterface mListener;
	/**
	 * Read once in the constructor, so a later change to the parental lock setting shows only in a
	 * new adapter.
	 */
	private boolean mIsParentalControlEnabled;
	
	/**
	 * Contract for listener
	 */
	public interface OnProgramListAdapterInterface {
		public void onProgramPaginationRequest(final Program program);
	}
	
	public ChannelProgramListAdapter(Context context, Channel channel, OnProgramListAdapterInterface listener) {
		// Starts with no cursor and no flags, so the list stays empty until a cursor is supplied
		// through the CursorAdapter methods.
		super(context, null, 0);
		
		mListener = listener;
		mContext = context;
		
		mSectionList = new ArrayList<Section>();
		mSimpleDateFormatProgram = new SimpleDateFormat("HH:mm", Locale.getDefault());
		mSimpleDateFormatProgram.setTimeZone(TimeZone.getTimeZone("UTC"));
				
		mSimpleDateFormatSection = new SimpleDateFormat("EEEE, dd. MMM yyyy", Locale.getDefault());
		mDateToday = mSimpleDateFormatSection.format(new Date());
		
		// Tomorrow is today plus one calendar day in the default time zone.
		Calendar cal = Calendar.getInstance();
		cal.add(Calendar.DAY_OF_YEAR, 1);
		
		Date tomorrow = cal.getTime();
		
		mFontRegular = Typeface.createFromAsset(context.getAssets(), "fonts/regular.ttf");
		
		mDateTomorrow = mSimpleDateFormatSection.format(tomorrow);
		
		mProgramTransformer = new ProgramTransformer();
		mSettingController = SettingController.getInstance(context);
		mIsParentalControlEnabled = mSettingController.getSetting().isParentalLocksEnabled();
	}
	
	/**
	 * Set the list items scroll listener
	 * @param onScrollListener
	 */
	public void setOnScrollListener(OnScrollListener onScrollListener) {
		mOnScrollListener = onScrollListener;
	}
	
	@Override
	public int getViewTypeCount() {
		// Must stay equal to the number of LIST_TYPE values, since getItemViewType can return each
		// of 0 to 3.
		return 4;
	}
		
	/**
	 * Maps the cursor's item type to a list view type.
	 */
	@Override
	public int getItemViewType(int position) {
		int returnType = LIST_TYPE_CONTENT;
		// getItem moves the adapter's cursor to the position and returns it, so the column is read
		// for that row. item_type 2 is the paginate row, 3 the busy row and 4 a date header. Any
		// other value, for example 1, is a program.
		Cursor cursor = (Cursor) getItem(position);
		int itemType = cursor.getInt(cursor.getColumnIndex("item_type"));
		
		switch (itemType) {
			case 2:
				returnType = LIST_TYPE_PAGINATION_PAGINATE;
				break;
			case 3:
				returnType = LIST_TYPE_PAGINATION_BUSY;
				break;
			case 4:
				returnType = LIST_TYPE_SECTION_DATE;
				break;				
			default:
				break;
		}
		return returnType;
	}
	
	/**
	 * Only program list items should be enabled.
	 */
	@Override
	public boolean isEnabled(int position) {
		// Headers and pagination rows cannot be selected or clicked.
		return getItemViewType(position) == LIST_TYPE_CONTENT;
	}
	
	private String getSectionTitle(long timeStamp) {
		// Formats the millisecond value in the default time zone, using the full weekday, day,
		// month and year pattern.
		String sectionTitle = mSimpleDateFormatSection.format(timeStamp);
		
		if (sectionTitle.equals(mDateToday)) {
			sectionTitle = mContext.getString(R.string.generic_today);
		} else if (sectionTitle.equals(mDateTomorrow)) {
			sectionTitle = mContext.getString(R.string.generic_tomorrow);
		} else {
			// First letter to uppercase
			sectionTitle = Character.toString(sectionTitle.charAt(0)).toUpperCase(Locale.getDefault()) + sectionTitle.substring(1);
		}
		return sectionTitle;
	}
	
	
	/**
	 * Helper to check if section exists for a given position
	 * @param section
	 * @return
	 */
	private boolean hasSection(Section section) {
		boolean result = false;
		
		// Sections match by position only; the title is ignored.
		for (Section sec : mSectionList)
			if (sec.position == section.position) {
				result = true;
				break;
			}
			
		return result;		
	}
	
    @Override
	public void bindView(View view, Context context, Cursor cursor) {
    	
		// CursorAdapter has already moved the cursor to this row, so the cursor's position picks
		// the row kind.
		final int type = getItemViewType(cursor.getPosition()); 
		
		// Program - LIST_TYPE_CONTENT
		if (type == LIST_TYPE_CONTENT) {
			
			// The Program object is used only for its parental lock flag; the other fields are
			// read straight from the cursor.
			Program program = mProgramTransformer.cursorToProgram(cursor);
			
			ViewHolderProgram viewHolder = (ViewHolderProgram) view.getTag();
			
    		if(viewHolder == null) {
    			viewHolder = new ViewHolderProgram();
    			
    			viewHolder.title	= (TextView)  view.findViewById(R.id.programTitle);
    			viewHolder.description = (TextView)  view.findViewById(R.id.programDescription);
    			viewHolder.time = (TextView)  view.findViewById(R.id.programTime);
    			viewHolder.recording = (ImageView) view.findViewById(R.id.programScheduled);
    			viewHolder.parentalLock = (ImageView) view.findViewById(R.id.programParentalLocked);
    			
    			view.setTag(viewHolder);
    		}
			
    		// The start time is shifted by Utils and then formatted with the UTC formatter, so the
    		// shift alone decides the clock time shown.
    		long timestamp = Utils.getTimestampWithTimezoneOffset(cursor.getLong(cursor.getColumnIndex("starttime")));
    		viewHolder.time.setText(mSimpleDateFormatProgram.format(timestamp));
    		
    		String description = cursor.getString(cursor.getColumnIndex("long_text"));
    		
    		// A null or empty long_text falls back to shorttext.
    		if (description == null || "".equals(description)) {
    			description = cursor.getString(cursor.getColumnIndex("shorttext"));
    		}
    		
    		int recording = cursor.getInt(cursor.getColumnIndex("recording"));
    		// Only the value 1 shows the recording icon; 0 or any other value hides it.
    		boolean isRecording = recording == 1 ? true : false;
    		
    		if (isRecording) {
    			viewHolder.recording.setVisibility(View.VISIBLE);
    		} else {
    			viewHolder.recording.setVisibility(View.GONE);
    		}
    		
    		viewHolder.title.setText(cursor.getString(cursor.getColumnIndex("title")));
    		
    		// The lock icon replaces the description only when the program is locked and parental
    		// control was on when the adapter was built. Every branch sets both visibilities
    		// because views are recycled.
    		if (program.isUiParentalLocked() && mIsParentalControlEnabled) {
    			viewHolder.parentalLock.setVisibility(View.VISIBLE);
    			viewHolder.description.setVisibility(View.GONE);
    		} else {
    			viewHolder.parentalLock.setVisibility(View.GONE);
    			viewHolder.description.setVisibility(View.VISIBLE);
    			
    			// If both the long and the short text are empty, the description view stays
    			// hidden.
    			if( description != null && !"".equals(description)) {
    				viewHolder.description.setText(description);
    			} else {
    				viewHolder.description.setVisibility(View.GONE);	
    			}
    		}
		}
    	// Section - LIST_TYPE_SECTION
		else if (type == LIST_TYPE_SECTION_DATE) {
			ViewHolderSection viewHolder = (ViewHolderSection) view.getTag();
			
    		if(viewHolder == null) {
    			viewHolder = new ViewHolderSection();
    			viewHolder.sectionTitle = (TextView)  view.findViewById(R.id.programSectionTitle);
    			view.setTag(viewHolder);
    		}
			
    		// Section 
    		String sectionTitle = getSectionTitle(cursor.getLong(cursor.getColumnIndex("starttime")));
			viewHolder.sectionTitle.setText(sectionTitle);
			// Add the section to the list if it is not there yet
			Section section = new Section(sectionTitle, cursor.getPosition());
			if (!hasSection(section))
				mSectionList.add(section);
		}
		
		// Progress bar and pagination - LIST_TYPE_PAGINATION
		// Line in the end of the list to make pagination
		else if (type == LIST_TYPE_PAGINATION_PAGINATE) {
			ViewHolderProgressBar viewHolder = (ViewHolderProgressBar) view.getTag();
			
	    	if(viewHolder == null) {
	    		viewHolder = new ViewHolderProgressBar();
	    		view.setTag(viewHolder);
	    	}
	    	
	    	// Every row of this type has item_type 2, so each bind of the paginate row sends a
	    	// pagination request. This includes binding it again after scrolling back.
	    	if(cursor.getInt(cursor.getColumnIndex("item_type")) == 2) {
	    		// Do pagination callback here
	    		if (mListener != null) {
	    			// With a null listener the row is shown but no page is requested.
	    			mListener.onProgramPaginationRequest(mProgramTransformer.cursorToProgram(cursor));
	    		}
	    	}
		}
		
		// Progress bar is shown while paginating
		else {
			// The busy row carries no data; only a holder tag is attached.
			ViewHolderProgressBar viewHolder = (ViewHolderProgressBar) view.getTag();
			
	    	if(viewHolder == null) {
	    		viewHolder = new ViewHolderProgressBar();
	    		view.setTag(viewHolder);
	    	}
		}
	}
    
    @Override
	public View newView(Context context, Cursor cursor, ViewGroup parent) {
    	
		int type = getItemViewType(cursor.getPosition()); 
		
		LayoutInflater inflater = LayoutInflater.from(context);
		View view;
			
		if (type == LIST_TYPE_CONTENT) {
			view = inflater.inflate(R.layout.item_program, parent, false);
		} else if (type == LIST_TYPE_SECTION_DATE) {
			view = inflater.inflate(R.layout.item_program_section, parent, false);
		} else {
			// Paginate and busy rows share the pagination layout.
			view = inflater.inflate(R.layout.item_program_pagination, parent, false);
		}
		
		// Fonts are applied once at inflation; bindView does not apply them again.
		Utils.overrideFonts(mFontRegular, view);
		return view;
	}

	// Header states: 0 hidden, 1 visible, 2 pushed up by the next section
	@Override
	public int getPinnedHeaderState(int position) {
		int state = PINNED_HEADER_GONE;
		// The first row has no pinned header.
		if (position < 1) {
			state = PINNED_HEADER_GONE;
		} else {
			
			int sectionIndex = getSectionForPosition(position);
			// getPositionForSection reads mSectionList at index minus one, so this gives the
			// position of the section at sectionIndex itself. Example with headers bound at 0 and
			// 12: at position 12, sectionIndex is 1, element 1 holds 12, and the header is pushed
			// up. At 13 no section matches, the cached index 1 is reused, 12 differs from 13, and
			// the header stays visible.
			int nextSectionPosition = getPositionForSection(sectionIndex + 1);
			
			if (nextSectionPosition != -1 && position == nextSectionPosition) {
				state = PINNED_HEADER_PUSHED_UP;
			} else {
				state = PINNED_HEADER_VISIBLE;
			}
		}
		return state;
	}

	@Override
	public void configurePinnedHeader(View header, int position, int alpha) {
		LinearLayout layout = (LinearLayout) header;
    	TextView tv = (TextView) layout.findViewById(R.id.programSectionTitle);
    	Cursor cursor = getCursor();
    
    	// Moves the shared cursor to the row above the pinned position and takes that row's start
    	// time for the title. Any later read of the cursor must move it again first.
    	cursor.moveToPosition(position - 1);
    	String sectionTitle = getSectionTitle(cursor.getLong(cursor.getColumnIndex("starttime")));
		tv.setText(sectionTitle);
	}

	@Override
	public Object[] getSections() {
		// Section objects in bind order; toString gives both the title and the position.
		return mSectionList.toArray();
	}

	@Override
	public int getPositionForSection(int sectionIndex) {
		
		int position = -1;
		
		if (mSectionList.size() > 0) {
			// Reads the element at sectionIndex minus one. With a non-empty list the index must
			// therefore be between 1 and the list size. An empty list gives -1.
			position = mSectionList.get(sectionIndex - 1).position;
		}
		
		return position;
	}

	@Override
	public int getSectionForPosition(int position) {
		int index = 0;
		// Scans in order for a header bound at exactly this position and caches any hit. Otherwise
		// it returns the last cached index, which starts at 0, so the result for a non-header row
		// depends on which lookups ran before.
		for (Section section : mSectionList) {
			if (section.position == position) {
				mSectionForPositionIndex = index;
				return index;
			}
			index++;
		}
		// If nothing was found return the last index found
		return mSectionForPositionIndex;
	}

	/**
	 * Section on the list
	 */
	class Section {
		public Section(String title, int position) {
			this.title = title;
			this.position = position;
		}
		
		public String title = "";
		public int position;
		
		@Override
		public String toString() {
			return "Section [title=" + title + ", position=" + position + "]";
		}
		
	}
	
	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		if (mOnScrollListener != null)
			mOnScrollListener.onScrollStateChanged(view, scrollState);
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
		// Lets a ParallaxListView reposition its pinned header for the new first visible row
		// before the outer listener runs.
		if (view instanceof ParallaxListView) {
			((ParallaxListView) view).configureHeaderView(firstVisibleItem);
		}
		
		if (mOnScrollListener != null)
			mOnScrollListener.onScroll(view, firstVisibleItem, visibleItemCount, totalItemCount);
	}
}
