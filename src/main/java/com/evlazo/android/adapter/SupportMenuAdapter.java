/*
 * Shows a fixed SupportMenuItem list as item_support rows, each with a title and an icon. Row
 * views are recycled through a holder built on first inflation. Because getItem returns only the
 * position, each view carries its item under tag_support_menu for code that reads the clicked row.
 */
package com.evlazo.android.adapter;

import android.content.Context;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.evlazo.android.R;
import com.evlazo.android.model.SupportMenuItem;
import com.evlazo.android.service.Utils;

import java.util.List;

public class SupportMenuAdapter extends BaseAdapter {

    /**
     * Set only in the constructor; no method replaces it or calls notifyDataSetChanged.
     */
    private List<SupportMenuItem> mSupportItems;
    private LayoutInflater mLayoutInflater;
    private Typeface mFontRegular;
    private Context mContext;

    public static class ViewHolderDrawer {
        TextView title;
        ImageView imageView;
    }

    public SupportMenuAdapter(final List<SupportMenuItem> supportItems, final Context context) {
        mSupportItems = supportItems;
        mLayoutInflater = LayoutInflater.from(context);
        mFontRegular = Typeface.createFromAsset(context.getAssets(), "fonts/regular.ttf");
        mContext = context;
    }

    @Override
    public int getCount() {
        return mSupportItems.size();
    }

    @Override
    public Object getItem(int position) {
        // Returns the boxed position rather than the item, which is stored on the row's
        // tag_support_menu tag.
        return position;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        final SupportMenuItem supportItem = mSupportItems.get(position);
        final ViewHolderDrawer viewHolderDrawer;

        if (convertView == null) {
            // Inflated with no parent, so root layout params from the XML are ignored; fonts are
            // overridden only for new views.
            convertView = mLayoutInflater.inflate(R.layout.item_support, null);
            viewHolderDrawer = new ViewHolderDrawer();
            viewHolderDrawer.title = (TextView) convertView.findViewById(R.id.supportText);
            viewHolderDrawer.imageView = (ImageView) convertView.findViewById(R.id.supportImage);
            Utils.overrideFonts(mFontRegular, convertView);
            convertView.setTag(viewHolderDrawer);
        } else {
            viewHolderDrawer = (ViewHolderDrawer) convertView.getTag();
        }
        viewHolderDrawer.title.setText(supportItem.getTitle());
        // The icon and title are reset on every call, so a recycled view never keeps another row's
        // icon or text.
        viewHolderDrawer.imageView.setImageResource(supportItem.getDrawableResource());
        // Set each call so the recycled view carries the item it now shows.
        convertView.setTag(R.id.tag_support_menu, supportItem);
        return convertView;
    }
}
