/*
 * Binds scheduled recordings from a cursor to item_recording_scheduled rows showing channel logo,
 * title, time range, day label and lock icon, plus a delete button visible only in edit mode. Each
 * bind converts the cursor row to a Recording with NpvrTransformer and looks up its Channel
 * through EpgController. Both are tagged on the row and the delete button, whose listener is built
 * once per view and reads the tags at click time. Rows are never enabled, so the delete button is
 * the only action, and its listener must be set before it can be clicked.
 */
package com.evlazo.android.adapter;

import android.content.Context;
import android.database.Cursor;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CursorAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.volley.toolbox.ImageLoader;
import com.android.volley.toolbox.NetworkImageView;
import com.evlazo.android.R;
import com.evlazo.android.fokusonlibrary.access.http.VolleyQueueSingleton;
import com.evlazo.android.fokusonlibrary.api.EpgController;
import com.evlazo.android.fokusonlibrary.model.Channel;
import com.evlazo.android.fokusonlibrary.model.Recording;
import com.evlazo.android.fokusonlibrary.transformer.NpvrTransformer;
import com.evlazo.android.service.Utils;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

public class RecordingScheduledListAdapter extends CursorAdapter {
    private static final String TAG = RecordingScheduledListAdapter.class.getSimpleName();

    /**
     * Stored in the row's plain tag so child lookups happen only on the first bind of each
     * inflated view.
     */
    public static class ViewHolder {
        ImageView recordingScheduledDelete;
        ImageView recordingParentalControl;
        NetworkImageView recordingScheduledChannelLogo;
        TextView recordingDescription;
        TextView recordingDate;
        TextView recordingTime;
        TextView recordingTitle;
    }

    private Typeface mFontRegular;
    private ImageLoader mImageLoader;
    private NpvrTransformer mNpvrTransformer;
    private SimpleDateFormat mSimpleDateFormatTime;
    private SimpleDateFormat mSimpleDateFormatDate;
    private EpgController mEpgController;
    /**
     * Fixed in initAdapter; getDate swaps a matching row day for the today or tomorrow string.
     */
    private String mDateToday = "";
    private String mDateTomorrow = "";
    private boolean mEditMode = false;
    private OnScheduledRecordingListAdapterInterface mListener;

    public interface OnScheduledRecordingListAdapterInterface {
        public void onRecordingScheduledListDelete(final Recording recording);
    }
    public void setOnScheduledListAdapterInterface(final OnScheduledRecordingListAdapterInterface listener) {
        mListener = listener;
    }

    /**
     * Uses CursorAdapter's older constructor: true selects auto-requery, and false registers a
     * content observer instead.
     */
    public RecordingScheduledListAdapter(final Context context, final Cursor c, boolean autoRequery, final boolean edit) {
        super(context, c, autoRequery);
        initAdapter(context, edit);
    }

    /**
     * With no cursor and flags 0 there is no requery or observer, and the list has zero rows until
     * a cursor is supplied.
     */
    public RecordingScheduledListAdapter(final Context context, final boolean edit) {
        super(context, null, 0);
        initAdapter(context, edit);
    }

    /**
     * Both formatters use UTC and are given dates passed through Utils.getDateWithTimezoneOffset,
     * as bindView does for each row. Tomorrow is now plus one day of the year through Calendar, so
     * both cached strings go through the same conversion as the rows they are compared with.
     */
    private void initAdapter(final Context context, final boolean edit) {
        mNpvrTransformer = new NpvrTransformer();
        mEditMode = edit;
        mEpgController = EpgController.getInstance(context);
        mImageLoader = VolleyQueueSingleton.getInstance(context).getImageLoader();
        mSimpleDateFormatTime = new SimpleDateFormat("HH:mm", Locale.getDefault());
        mSimpleDateFormatTime.setTimeZone(TimeZone.getTimeZone("UTC"));
        mSimpleDateFormatDate = new SimpleDateFormat("EEEE, dd. MMM yyyy", Locale.getDefault());
        mSimpleDateFormatDate.setTimeZone(TimeZone.getTimeZone("UTC"));
        mDateToday = mSimpleDateFormatDate.format(Utils.getDateWithTimezoneOffset(new Date()));
        final Calendar calendar = Calendar.getInstance();
        calendar.add(Calendar.DAY_OF_YEAR, 1);
        final Date tomorrow = calendar.getTime();
        mDateTomorrow = mSimpleDateFormatDate.format(Utils.getDateWithTimezoneOffset(tomorrow));

        mFontRegular = Typeface.createFromAsset(context.getAssets(), "fonts/regular.ttf");
    }


    @Override
    public View newView(Context context, Cursor cursor, ViewGroup parent) {
        final LayoutInflater layoutInflater = LayoutInflater.from(context);
        // Inflated against the parent without attaching, and fonts are overridden only here, so
        // recycled views skip it.
        final View v = layoutInflater.inflate(R.layout.item_recording_scheduled, parent, false);
        Utils.overrideFonts(mFontRegular, v);
        return v;
    }

    @Override
    public void bindView(View view, Context context, Cursor cursor) {
        ViewHolder holder = (ViewHolder) view.getTag();

        // Views from newView carry no plain tag, so the holder and the delete listener are created
        // on the first bind only.
        if (holder == null) {
            holder = new ViewHolder();
            holder.recordingScheduledDelete = (ImageView) view.findViewById(R.id.recordingScheduledItemDelete);
            holder.recordingScheduledDelete.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The recording is read from the button's tag at click time, and each bind
                    // rewrites that tag, so a recycled row deletes the recording it shows.
                    mListener.onRecordingScheduledListDelete((Recording) v.getTag(R.id.tag_recording));
                }
            });
            holder.recordingScheduledChannelLogo = (NetworkImageView) view.findViewById(R.id.recordingChannelLogo);
            holder.recordingDescription = (TextView) view.findViewById(R.id.recordingProgramDescription);
            holder.recordingDate = (TextView) view.findViewById(R.id.recordingDate);
            holder.recordingTime = (TextView) view.findViewById(R.id.recordingTime);
            holder.recordingTitle = (TextView) view.findViewById(R.id.recordingTitle);
            holder.recordingParentalControl = (ImageView) view.findViewById(R.id.recordingParentalLocked);
            view.setTag(holder);
        }

        final Recording recording = mNpvrTransformer.cursorToRecording(cursor);
        // The lookup may return null; the logo URL is then cleared, as the view may have shown
        // another row's logo.
        final Channel channel = mEpgController.getChannelByChannelId(recording.getChannelId(), 80, 60);

        // The placeholder shows while the logo loads and the launcher icon shows if loading fails.
        holder.recordingScheduledChannelLogo.setDefaultImageResId(R.drawable.shape_background_placeholder);
        holder.recordingScheduledChannelLogo.setErrorImageResId(R.drawable.ic_launcher);
        if (channel != null) {
            holder.recordingScheduledChannelLogo.setImageUrl(channel.getIconImageUrl(), mImageLoader);
        } else {
            holder.recordingScheduledChannelLogo.setImageUrl(null, mImageLoader);
        }

        // INVISIBLE keeps the button's space, so rows keep the same layout in and out of edit
        // mode.
        if (mEditMode) {
            holder.recordingScheduledDelete.setVisibility(View.VISIBLE);
        } else {
            holder.recordingScheduledDelete.setVisibility(View.INVISIBLE);
        }

        // Depends only on the recording's flag and checks no setting; GONE frees the icon's space.
        if (recording.isUiParentalLocked()) {
            holder.recordingParentalControl.setVisibility(View.VISIBLE);
        } else {
            holder.recordingParentalControl.setVisibility(View.GONE);
        }

        // Start and end are formatted as HH:mm and inserted into the recording_item_time string.
        holder.recordingTime.setText(context.getString(R.string.recording_item_time, mSimpleDateFormatTime.format(Utils.getDateWithTimezoneOffset(recording.getStartTime())), mSimpleDateFormatTime.format(Utils.getDateWithTimezoneOffset(recording.getEndTime()))));
        holder.recordingDate.setText(getDate(Utils.getDateWithTimezoneOffset(recording.getStartTime()), context));
        holder.recordingTitle.setText(recording.getTitle());

        // Keyed tags keep these values apart from the holder in the plain tag.
        view.setTag(R.id.tag_channel, channel);
        view.setTag(R.id.tag_recording, recording);

        // Rewritten each bind so the delete listener, created once, always sees the current row's
        // recording.
        holder.recordingScheduledDelete.setTag(R.id.tag_channel, channel);
        holder.recordingScheduledDelete.setTag(R.id.tag_recording, recording);
    }

    @Override
    public boolean isEnabled(int position) {
        // Every row is disabled, so tapping a row does nothing and only the delete button reacts.
        return false;
    }

    /**
     * Today or tomorrow replaces a day whose formatted string matches the one cached at
     * construction. Any other day is returned with its first character upper-cased in the default
     * locale, so a lowercase weekday name starts with a capital.
     */
    private String getDate(final Date date, final Context context) {
        final String title = mSimpleDateFormatDate.format(date);
        return title.equals(mDateToday) ? context.getString(R.string.generic_today) : (title.equals(mDateTomorrow) ? context.getString(R.string.generic_tomorrow) : Character.toString(title.charAt(0)).toUpperCase(Locale.getDefault()) + title.substring(1));
    }
}
