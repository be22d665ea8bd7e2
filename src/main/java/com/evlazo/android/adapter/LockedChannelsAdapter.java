/*
 * Shows each channel as a check box, where checked means locked, and reports each tap to the
 * listener with the new state and the tapped channel. The state shown combines the channel's
 * parental lock flag, its own lock value and whether the user may override parental locks. That
 * last value is fixed at construction.
 */
package com.evlazo.android.adapter;

import android.content.Context;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;

import com.evlazo.android.R;
import com.evlazo.android.fokusonlibrary.model.Channel;
import com.evlazo.android.fokusonlibrary.model.ChannelLock;
import com.evlazo.android.fokusonlibrary.service.SettingService;
import com.evlazo.android.fokusonlibrary.transformer.ChannelTransformer;
import com.evlazo.android.service.Utils;

import java.util.List;

/**
 * List adapter used for listing locked channels
 */
public class LockedChannelsAdapter extends BaseAdapter {
	
	private static final String TAG = ChannelListAdapter.class.getSimpleName();
	
	private List<Channel> mChannelList;
	private Context mContext;
	private LayoutInflater mLayoutInflater;
	
	private Typeface mFontRegular;
	private ChannelTransformer mChannelTransformer;
	/**
	 * When false, parental-locked channels are shown checked, disabled and with an extra label.
	 */
	private boolean mCanOverwriteParentelLocks = false;
	private OnLockedChannelListAdapterInterface mListener;
	
	/**
	 * Caches to improve performance
	 */
	public static class ViewHolder {
		CheckBox checkBox;
	}
	
	public interface OnLockedChannelListAdapterInterface {
		public void onChannelLocked(final boolean isLocked, final Channel clickedChannel);
	}
	
	public LockedChannelsAdapter(Context context, List<Channel> channelList, boolean canOverwriteParentalLocks, OnLockedChannelListAdapterInterface listener) {
		mChannelList			 	= channelList;
		mContext  					= context;
		mLayoutInflater				= LayoutInflater.from(context);
		mCanOverwriteParentelLocks 	= canOverwriteParentalLocks;
		mListener 					= listener;
		
		initAdapter(context);
	}
	
	
	private void initAdapter(final Context context) {
		SettingService ss = new SettingService(context);
		mChannelTransformer = new ChannelTransformer(context, ss.getSetting());
		mFontRegular = Typeface.createFromAsset(context.getAssets(), "fonts/regular.ttf");
	}
	
	@Override
	public int getCount() {
		return mChannelList.size();
	}

	@Override
	public String getItem(int position) {
		// Returns the channel name, not the Channel object.
		return mChannelList.get(position).getName();
	}

	@Override
	public long getItemId(int position) {
		// Ids are list positions, so they change if the list's order changes.
		return position;
	}
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View view = convertView;
   
		// Recycled rows are reused; only new rows are inflated.
		if (convertView == null) {
			view = mLayoutInflater.inflate(R.layout.item_channel_locked, parent, false);
		}
	    
		ViewHolder viewHolder = (ViewHolder)view.getTag();

		// The holder and the font override are set up once for each inflated row.
		if (viewHolder == null) {
			viewHolder = new ViewHolder();
			viewHolder.checkBox = (CheckBox)view.findViewById(R.id.itemChannelLockedCheckBox);
			Utils.overrideFonts(mFontRegular, view);
			view.setTag(viewHolder);
		}
		
		final Channel channel = mChannelList.get(position);
		// The check box tag is updated on every bind, so the click listener always reports the
		// channel now shown in a recycled row.
		viewHolder.checkBox.setTag(R.id.tag_channel, channel);
		// The text is reset from the name on each bind, so the suffix added below does not pile up
		// on recycled rows.
		viewHolder.checkBox.setText(channel.getName());
		
		
		/*
		 * in this view, when the channel is locked we set it to checked
		 * if the user can overwrite the parental lock, then all isParentalLock channels can be unchecked
		 * but if the user cant overwrite then all isParentalLock should be checked and disabled.
		 */
		
		if (channel.isParentalLock()) {
			if (mCanOverwriteParentelLocks) {
				
				// When override is allowed, the channel's own LOCKED or UNLOCKED value decides the
				// state. Any other value shows checked, because the channel is parental-locked.
				if ( channel.getChannelLock() == ChannelLock.LOCKED) {
					viewHolder.checkBox.setChecked( true );
					viewHolder.checkBox.setEnabled( true );
				} else if ( channel.getChannelLock() == ChannelLock.UNLOCKED) {
					viewHolder.checkBox.setChecked( false );
					viewHolder.checkBox.setEnabled( true );
					
				} else if (channel.isParentalLock()) {
					viewHolder.checkBox.setChecked( true );
					viewHolder.checkBox.setEnabled( true );
				} else {
					viewHolder.checkBox.setChecked( false );
					viewHolder.checkBox.setEnabled( true );
				}
				
			} else {
				viewHolder.checkBox.setChecked( true );
				// Disabled so the user cannot tap it to unlock.
				viewHolder.checkBox.setEnabled(false);
				viewHolder.checkBox.setText(viewHolder.checkBox.getText() + " " + mContext.getString(R.string.usersetting_parental_control_operator_locked));
			}
		} else {
			// Channels without a parental lock are checked only when their lock value is LOCKED.
			if (channel.getChannelLock() == ChannelLock.LOCKED) {
				viewHolder.checkBox.setChecked( true );
				viewHolder.checkBox.setEnabled( true );
			} else {
				viewHolder.checkBox.setChecked( false );
				viewHolder.checkBox.setEnabled( true );
			}
		}
		

		// A new listener replaces the previous one on each bind.
		viewHolder.checkBox.setOnClickListener(new View.OnClickListener() {
			   @Override
			   public void onClick(View v) {
			     // CompoundButton toggles before it calls onClick, so isChecked is the state after
			     // the tap.
			     CompoundButton cb = (CompoundButton) v ;
			     if (mListener != null) {
			    	 mListener.onChannelLocked(cb.isChecked(), (Channel) cb.getTag(R.id.tag_channel) );
			     }
			   }
			});
		
		return view;
	}
}
