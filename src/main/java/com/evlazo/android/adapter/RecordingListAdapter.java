/*
 * Binds each row of a recordings cursor to an item_recording view showing channel logo, title,
 * time range, day label and a parental-lock icon, with play and delete buttons. On each bind,
 * NpvrTransformer turns the cursor row into a Recording and EpgController looks up its Channel.
 * Both are stored as keyed tags on the row and its buttons, so the click listeners, built once per
 * view, report whichever row is bound now. The edit flag chooses between the delete and play
 * buttons, and the Setting read at construction gates playback and the lock icon.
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
import com.evlazo.android.fokusonlibrary.api.SettingController;
import com.evlazo.android.fokusonlibrary.model.Channel;
import com.evlazo.android.fokusonlibrary.model.Recording;
import com.evlazo.android.fokusonlibrary.model.Setting;
import com.evlazo.android.fokusonlibrary.transformer.NpvrTransformer;
import com.evlazo.android.service.Utils;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

public class RecordingListAdapter extends CursorAdapter {
    private static final String TAG = RecordingListAdapter.class.getSimpleName();

    /**
     * Kept in the row view's plain tag, so findViewById runs only on the first bind of each
     * inflated view.
     */
    public static class ViewHolder {
        ImageView recordingPlay;
        ImageView recordingDelete;
        ImageView recordingParentalControl;
        NetworkImageView recordingChannelLogo;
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
    private SettingController mSettingController;
    /**
     * Built once in initAdapter; getDate compares each row's formatted day against these two
     * strings.
     */
    private String mDateToday = "";
    private String mDateTomorrow = "";
    private boolean mEditMode = false;
    /**
     * Read once at construction and not re-read, so isEnabled and every bind use that snapshot.
     */
    private Setting mSetting;
    private OnRecordingListAdapterInterface mListener;

    /**
     * The play callback gets the channel and recording tagged on the button, while the delete
     * callback gets only the recording.
     */
    public interface OnRecordingListAdapterInterface {
        public void onRecordingPlay(final Channel channel, final Recording recording);
        public void onRecordingDelete(final Recording recording);
    }
    public void setOnRecordingListAdapterInterface(final OnRecordingListAdapterInterface listener) {
        mListener = listener;
    }

    /**
     * Starts with no cursor and flags 0, so CursorAdapter neither auto-requeries nor registers a
     * content observer, and the list has no rows until a cursor is supplied.
     */
    public RecordingListAdapter(final Context context, final boolean edit) {
        super(context, null, 0);
        mEditMode = edit;
        initAdapter(context);
    }

    /**
     * Both formatters use UTC and are given dates that first pass through
     * Utils.getDateWithTimezoneOffset, the same path bindView uses for each row. Because the day
     * pattern holds weekday, day, month and year, two formatted strings are equal only for the
     * same calendar day.
     */
    private void initAdapter(final Context context) {
        mFontRegular = Typeface.createFromAsset(context.getAssets(), "fonts/regular.ttf");
        mNpvrTransformer = new NpvrTransformer();
        mEpgController = EpgController.getInstance(context);
        mImageLoader = VolleyQueueSingleton.getInstance(context).getImageLoader();
        mSimpleDateFormatTime = new SimpleDateFormat("HH:mm", Locale.getDefault());
        mSimpleDateFormatTime.setTimeZone(TimeZone.getTimeZone("UTC"));
        mSimpleDateFormatDate = new SimpleDateFormat("EEEE, dd. MMM yyyy", Locale.getDefault());
        mSimpleDateFormatDate.setTimeZone(TimeZone.getTimeZone("UTC"));
        mDateToday = mSimpleDateFormatDate.format(Utils.getDateWithTimezoneOffset(new Date()));
        final Calendar calendar = Calendar.getInstance();
        // Tomorrow is the current instant plus one day of the year, computed through Calendar so
        // that month and year boundaries roll over.
        calendar.add(Calendar.DAY_OF_YEAR, 1);
        final Date tomorrow = calendar.getTime();
        mDateTomorrow = mSimpleDateFormatDate.format(Utils.getDateWithTimezoneOffset(tomorrow));
        mSettingController = SettingController.getInstance(context);
        mSetting = mSettingController.getSetting();
    }

    @Override
    public boolean isEnabled(int position) {
        // Every position returns the same value, so rows are clickable only while NPVR playback is
        // enabled in the cached Setting.
        return mSetting.isNpvrPlaybackEnabled();
    }

    @Override
    public View newView(Context context, Cursor cursor, ViewGroup parent) {
        final LayoutInflater layoutInflater = LayoutInflater.from(context);
        // Inflating against the parent without attaching gives the row the parent's layout params,
        // and fonts are swapped only here, so recycled views skip that work.
        final View v = layoutInflater.inflate(R.layout.item_recording, parent, false);
        Utils.overrideFonts(mFontRegular, v);
        return v;
    }

    @Override
    public void bindView(View view, Context context, Cursor cursor) {
        ViewHolder holder = (ViewHolder) view.getTag();

        // A view fresh from newView has no plain tag yet, so its holder and both click listeners
        // are created on its first bind.
        if (holder == null) {
            holder = new ViewHolder();
            holder.recordingPlay = (ImageView) view.findViewById(R.id.recordingItemPlay);
            holder.recordingPlay.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The channel and recording are read from the button's tags at click time, and
                    // bindView rewrites those tags on each bind. Clicks are dropped while playback
                    // is disabled.
                    if (mSetting.isNpvrPlaybackEnabled()) {
                        mListener.onRecordingPlay((Channel) v.getTag(R.id.tag_channel), (Recording) v.getTag(R.id.tag_recording));
                    }
                }
            });
            holder.recordingDelete = (ImageView) view.findViewById(R.id.recordingItemDelete);
            holder.recordingDelete.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // mListener is called without a null check, so it must be set before a delete
                    // button is clicked.
                    mListener.onRecordingDelete((Recording) v.getTag(R.id.tag_recording));
                }
            });
            holder.recordingChannelLogo = (NetworkImageView) view.findViewById(R.id.recordingChannelLogo);
            holder.recordingDescription = (TextView) view.findViewById(R.id.recordingProgramDescription);
            holder.recordingDate = (TextView) view.findViewById(R.id.recordingDate);
            holder.recordingTime = (TextView) view.findViewById(R.id.recordingTime);
            holder.recordingTitle = (TextView) view.findViewById(R.id.recordingTitle);
            holder.recordingParentalControl = (ImageView) view.findViewById(R.id.recordingParentalLocked);
            view.setTag(holder);
        }

        final Recording recording = mNpvrTransformer.cursorToRecording(cursor);
        final Channel channel = mEpgController.getChannelByChannelId(recording.getChannelId(), 80, 60);

        // The placeholder shows while the logo loads and the launcher icon if loading fails. A
        // null URL when no channel is found clears any logo left from an earlier row.
        holder.recordingChannelLogo.setDefaultImageResId(R.drawable.shape_background_placeholder);
        holder.recordingChannelLogo.setErrorImageResId(R.drawable.ic_launcher);
        if (channel != null) {
            holder.recordingChannelLogo.setImageUrl(channel.getIconImageUrl(), mImageLoader);
        } else {
            holder.recordingChannelLogo.setImageUrl(null, mImageLoader);
        }

        // Hidden buttons use INVISIBLE, not GONE, so they keep their space and the row layout
        // stays the same in both modes.
        if (mEditMode) {
            holder.recordingPlay.setVisibility(View.INVISIBLE);
            holder.recordingDelete.setVisibility(View.VISIBLE);
        } else {
            if (mSetting.isNpvrPlaybackEnabled()) {
                holder.recordingPlay.setVisibility(View.VISIBLE);
            } else {
                holder.recordingPlay.setVisibility(View.INVISIBLE);
            }
            holder.recordingDelete.setVisibility(View.INVISIBLE);
        }

        // The lock icon needs both the recording's flag and the parental-lock setting, and GONE
        // frees its space when it is hidden.
        if (recording.isUiParentalLocked() && mSetting.isParentalLocksEnabled()) {
            holder.recordingParentalControl.setVisibility(View.VISIBLE);
        } else {
            holder.recordingParentalControl.setVisibility(View.GONE);
        }

        // Start and end are each formatted as HH:mm and filled into the recording_item_time
        // string.
        holder.recordingTime.setText(context.getString(R.string.recording_item_time, mSimpleDateFormatTime.format(Utils.getDateWithTimezoneOffset(recording.getStartTime())), mSimpleDateFormatTime.format(Utils.getDateWithTimezoneOffset(recording.getEndTime()))));
        holder.recordingDate.setText(getDate(Utils.getDateWithTimezoneOffset(recording.getStartTime()), context));
        holder.recordingTitle.setText(recording.getTitle());

        // Keyed tags keep the channel and recording separate from the holder stored in the plain
        // tag.
        view.setTag(R.id.tag_channel, channel);
        view.setTag(R.id.tag_recording, recording);

        // Rewritten on every bind so the once-built listeners act on the row now shown; the
        // channel may be null when the lookup failed.
        holder.recordingPlay.setTag(R.id.tag_channel, channel);
        holder.recordingPlay.setTag(R.id.tag_recording, recording);

        holder.recordingDelete.setTag(R.id.tag_recording, recording);
    }

    /**
     * Returns the today or tomorrow string when the formatted day equals the string cached at
     * construction. Otherwise it returns the formatted day with only its first character
     * upper-cased in the default locale, so a weekday name starting in lowercase gets a capital
     * and the rest is unchanged.
     */
    private String getDate(final Date date, final Context context) {
        final String title = mSimpleDateFormatDate.format(date);
        return title.equals(mDateToday) ? context.getString(R.string.generic_today) : (title.equals(mDateTomorrow) ? context.getString(R.string.generic_tomorrow) : Character.toString(title.charAt(0)).toUpperCase(Locale.getDefault()) + title.substring(1));
    }
}
