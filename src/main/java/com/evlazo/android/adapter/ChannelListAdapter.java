/*
 * Binds channel rows from a cursor: each row turns the current cursor row into a Channel and shows
 * its logo, the titles and start times of the current and next programs, and either a parental
 * lock icon or a play button. The adapter starts without a cursor, so rows appear only after a
 * cursor is supplied through the CursorAdapter API. The first time a channel is bound, it asks
 * EpgController to load that channel's programs. The play button passes the Channel stored on its
 * tag to the registered listener. Settings are read once in the constructor.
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
import com.evlazo.android.fokusonlibrary.service.SettingService;
import com.evlazo.android.fokusonlibrary.transformer.ChannelTransformer;
import com.evlazo.android.fokusonlibrary.util.Util;
import com.evlazo.android.service.Utils;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;

public class ChannelListAdapter extends CursorAdapter {

    private static final String TAG = ChannelListAdapter.class.getSimpleName();

    /**
     * Implemented by the host to start playback of the channel whose play button was tapped.
     */
    public interface OnChannelListAdapterInterface {

        public void onChannelPlay(Channel channel);
    }

    /**
     * Caching of UI elements in order to increase performance.
     */
    public static class ViewHolder {

        NetworkImageView logo;

        TextView programNowTitle;
        TextView programNowTime;

        TextView programNextTitle;
        TextView programNextTime;

        ImageView parentalLock;
        ImageView channelPlay;
    }

    /**
     * May stay null; clicks on play are then ignored.
     */
    private OnChannelListAdapterInterface mListener;

    private ChannelTransformer mChannelTransformer;

    private ImageLoader mImageLoader;
    /**
     * Formats in UTC; the dates it receives are first adjusted by Utils.getDateWithTimezoneOffset,
     * so the shown hour is that adjusted value read as UTC.
     */
    private SimpleDateFormat mSimpleDateFormatTime;

    private EpgController mEpgController;

    // Channels whose programs have already been requested
    private List<Channel> mUpdatedChannelList;

    private SettingController mSettingController;
    /**
     * Read once in initAdapter, so a later change to the parental lock setting affects only
     * adapters created after it.
     */
    private boolean mIsParentalControlEnabled;

    private Typeface mFontRegular;

    // Hours
    private int mDeltaHoursNowNext = 24;


    public ChannelListAdapter(final Context context) {
        // Starts with no cursor; flags 0 set neither auto-requery nor a content observer, so new
        // data appears only when a new cursor is handed to the adapter.
        super(context, null, 0);

        initAdapter(context);
    }

    private void initAdapter(final Context context) {

        // Keep a reference to transformer and image loader so it won't be created over and over
        SettingService settingService = new SettingService(context);
        // The transformer keeps the setting as it was at construction.
        mChannelTransformer = new ChannelTransformer(context, settingService.getSetting());
        mImageLoader = VolleyQueueSingleton.getInstance(context).getImageLoader();

        mEpgController = EpgController.getInstance(context);

        mUpdatedChannelList = new ArrayList<Channel>();

        // Loaded once here and applied to each newly inflated row in newView, not on every bind.
        mFontRegular = Typeface.createFromAsset(context.getAssets(), "fonts/regular.ttf");

        mSimpleDateFormatTime = new SimpleDateFormat("HH:mm", Locale.getDefault());
        mSimpleDateFormatTime.setTimeZone(TimeZone.getTimeZone("UTC"));

        mSettingController = SettingController.getInstance(context);

        mIsParentalControlEnabled = mSettingController.getSetting().isParentalLocksEnabled();

        // parseInt throws if the resource is not an integer. Only an upper cap follows: a value of
        // 36 becomes 24, while 12 stays 12.
        mDeltaHoursNowNext = Integer.parseInt(context.getString(R.string.epg_delta_hours_now_next));

        if(mDeltaHoursNowNext > 24) {
            mDeltaHoursNowNext = 24;
        }
    }

    public void setOnChannelListAdapterInterface(final OnChannelListAdapterInterface listener) {
        mListener = listener;
    }

    @Override
    public void bindView(final View view, final Context context, final Cursor cursor) {

        ViewHolder holder = (ViewHolder) view.getTag();

        Channel channel =
                mChannelTransformer.cursorToChannel(cursor,
                        Util.convertWithScale(context,70),
                        Util.convertWithScale(context,55));

        // A view is null here only on its first bind after newView; recycled rows keep their
        // holder in the view tag.
        if(holder == null) {

            holder = new ViewHolder();

            holder.logo = (NetworkImageView) view.findViewById(R.id.channelLogo);
            holder.logo.setDefaultImageResId(R.drawable.shape_background_placeholder);
            holder.logo.setErrorImageResId(R.drawable.ic_launcher);

            holder.parentalLock = (ImageView) view.findViewById(R.id.parentalLock);

            holder.programNowTitle = (TextView) view.findViewById(R.id.programNowTitle);
            holder.programNowTime = (TextView) view.findViewById(R.id.programNowTime);

            holder.programNextTitle = (TextView) view.findViewById(R.id.programNextTitle);
            holder.programNextTime = (TextView) view.findViewById(R.id.programNextTime);

            holder.channelPlay = (ImageView) view.findViewById(R.id.channelItemPlay);
            // The listener is created once per row view and reads the channel from the tag at
            // click time, so a recycled row plays the channel it currently shows, because the tag
            // is refreshed on every bind.
            holder.channelPlay.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(final View v) {
                    if(mListener != null) {
                        mListener.onChannelPlay((Channel) v.getTag(R.id.tag_channel));
                    }
                }
            });

            view.setTag(holder);
        }

        // The view holder should now always be created
        // --------------------------------------------
        
        // Update tag every time the view is bound
        holder.channelPlay.setTag(R.id.tag_channel, channel);

        // An empty current-program title hides both the title and its time, so no stale values
        // from a recycled row remain visible; the next-program block below follows the same rule.
        if(channel.getProgramNowTitle().equals("")) {
            holder.programNowTime.setVisibility(View.GONE);
            holder.programNowTitle.setVisibility(View.GONE);
        } else {
            holder.programNowTime.setVisibility(View.VISIBLE);
            holder.programNowTitle.setVisibility(View.VISIBLE);

            holder.programNowTitle.setText(channel.getProgramNowTitle());
            holder.programNowTime.setText(mSimpleDateFormatTime.format(Utils.getDateWithTimezoneOffset(channel.getProgramNowStartTime())));
        }

        if(channel.getProgramNextTitle().equals("")) {
            holder.programNextTime.setVisibility(View.GONE);
            holder.programNextTitle.setVisibility(View.GONE);
        } else {
            holder.programNextTime.setVisibility(View.VISIBLE);
            holder.programNextTitle.setVisibility(View.VISIBLE);

            holder.programNextTitle.setText(channel.getProgramNextTitle());
            holder.programNextTime.setText(mSimpleDateFormatTime.format(Utils.getDateWithTimezoneOffset(channel.getProgramNextStartTime())));
        }

        // Load logo image
        holder.logo.setImageUrl(channel.getIconImageUrl(), mImageLoader);

        // Set parental lock if the channel is locked
        if(channel.isUiParentalLocked() && mIsParentalControlEnabled) {
            // The lock replaces the play button only when the channel is locked and parental
            // control is on, so a locked channel cannot be started from its row.
            holder.parentalLock.setVisibility(View.VISIBLE);
            holder.channelPlay.setVisibility(View.GONE);
        } else {
            holder.parentalLock.setVisibility(View.GONE);
            holder.channelPlay.setVisibility(View.VISIBLE);
        }

        // update epg data
        if(!mUpdatedChannelList.contains(channel)) {

            // Membership uses Channel.equals; a channel that matches one already recorded is not
            // requested again, and nothing in this class removes entries, so the list grows for
            // the adapter's lifetime.
            mUpdatedChannelList.add(channel);

            // Passes the hour window capped in initAdapter.
            mEpgController.loadChannelPrograms(channel,false, mDeltaHoursNowNext, 5);
        }

    }

    @Override
    public View newView(final Context context, final Cursor cursor, final ViewGroup parent) {

        // attachToRoot is false because the list attaches the returned row itself; the parent is
        // passed only so the row's layout parameters apply.
        final View v = LayoutInflater.from(context).inflate(R.layout.item_channel, parent, false);

        Utils.overrideFonts(mFontRegular, v);

        return v;
    }

}
