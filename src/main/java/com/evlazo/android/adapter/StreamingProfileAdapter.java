/*
 * Lists streaming profile names from the streaming_profiles string array in item_streamingprofile
 * rows. Each row is tagged with the FoMediaPlayerStreamingProfile resolved from
 * streaming_profiles_enum_name at the same index. The two arrays are parallel: position n shows
 * name n and carries the profile for enum name n, so both must keep the same order. The row count
 * comes from the display array, so the enum array must be at least as long.
 */
package com.evlazo.android.adapter;

import android.content.Context;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.evlazo.android.R;
import com.evlazo.android.service.Utils;
import com.evlazo.fokuson.mediaplayer.FoMediaPlayerStreamingProfile;

public class StreamingProfileAdapter extends BaseAdapter {
    private static final String TAG = StreamingProfileAdapter.class.getSimpleName();

    static class ViewHolder {
        TextView streamingProfileTv;
    }

    private LayoutInflater mLayoutInflater;
    /**
     * Display names, whose length sets getCount.
     */
    private String[] mStreamingProfiles;
    /**
     * Enum names, index-aligned with mStreamingProfiles.
     */
    private String[] mStreamingProfileEnumStrings;
    private Typeface mFontRegular;
    private Context mContext;

    public StreamingProfileAdapter(Context context) {
        super();
        mLayoutInflater = LayoutInflater.from(context);
        mStreamingProfiles = context.getResources().getStringArray(R.array.streaming_profiles);
        mStreamingProfileEnumStrings = context.getResources().getStringArray(R.array.streaming_profiles_enum_name);
        mFontRegular = Typeface.createFromAsset(context.getAssets(), "fonts/regular.ttf");
        mContext = context;
    }

    @Override
    public int getCount() {
        return mStreamingProfiles.length;
    }

    @Override
    public Object getItem(int position) {
        // Returns the boxed position; the profile itself is on the row's tag_streaming_profile
        // tag.
        return position;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        final String streamingProfile = mStreamingProfiles[position];
        final ViewHolder holder;

        if (convertView == null) {
            // Inflated without a parent, so root layout params from the XML are dropped; fonts are
            // overridden only when a view is new.
            convertView = mLayoutInflater.inflate(R.layout.item_streamingprofile, null);
            holder = new ViewHolder();
            holder.streamingProfileTv = (TextView) convertView.findViewById(R.id.itemStreamingprofileTv);
            Utils.overrideFonts(mFontRegular, convertView);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        // Set on every call so a recycled view carries the profile for its current position.
        convertView.setTag(R.id.tag_streaming_profile, getStreamingProfileEnum(position));
        holder.streamingProfileTv.setText(streamingProfile);
        return convertView;
    }

    private FoMediaPlayerStreamingProfile getStreamingProfileEnum(final int position) {
        // The name at the same index goes to getStreamingProfile, and a position beyond this
        // array's end throws ArrayIndexOutOfBoundsException.
        final String enumName = mStreamingProfileEnumStrings[position];
        return FoMediaPlayerStreamingProfile.getStreamingProfile(enumName);
    }
}
