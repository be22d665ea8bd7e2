/*
 * Shows the titles of a SettingsMenuItem list in item_setting rows, reusing recycled row views
 * through a holder. setDrawerItems swaps in a new list and tells attached views to redraw. Because
 * getItem returns only the position, each row view carries its item under tag_settings_menu for
 * code that reads the clicked row.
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
import com.evlazo.android.model.SettingsMenuItem;
import com.evlazo.android.service.Utils;

import java.util.List;

public class SettingsMenuAdapter extends BaseAdapter {

    /**
     * Kept as given; changes show only after a notifyDataSetChanged, which setDrawerItems issues.
     */
    private List<SettingsMenuItem> mSettingsItems;
    private LayoutInflater mLayoutInflater;
    private Typeface mFontRegular;
    private Context mContext;

    public static class ViewHolderDrawer {
        TextView title;
    }

    public SettingsMenuAdapter(final List<SettingsMenuItem> settingItems, final Context context) {
        mSettingsItems = settingItems;
        mLayoutInflater = LayoutInflater.from(context);
        mFontRegular = Typeface.createFromAsset(context.getAssets(), "fonts/regular.ttf");
        mContext = context;
    }

    /**
     * After replacement, the count and every row come from the new list once the views redraw.
     */
    public void setDrawerItems(final List<SettingsMenuItem> settingItems) {
        mSettingsItems = settingItems;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return mSettingsItems.size();
    }

    @Override
    public Object getItem(int position) {
        // Returns the boxed position, not the menu item; the item itself is on the row's
        // tag_settings_menu tag.
        return position;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        final SettingsMenuItem settingItem = mSettingsItems.get(position);
        final ViewHolderDrawer viewHolderDrawer;

        if (convertView == null) {
            // Inflated with no parent, so layout params on the XML root are ignored; fonts are
            // overridden only for new views.
            convertView = mLayoutInflater.inflate(R.layout.item_setting, null);
            viewHolderDrawer = new ViewHolderDrawer();
            viewHolderDrawer.title = (TextView) convertView.findViewById(R.id.settingTitle);
            Utils.overrideFonts(mFontRegular, convertView);
            convertView.setTag(viewHolderDrawer);
        } else {
            viewHolderDrawer = (ViewHolderDrawer) convertView.getTag();
        }
        viewHolderDrawer.title.setText(settingItem.getTitle());
        // Set on every call so a recycled view carries the item it now displays.
        convertView.setTag(R.id.tag_settings_menu, settingItem);
        return convertView;
    }
}
