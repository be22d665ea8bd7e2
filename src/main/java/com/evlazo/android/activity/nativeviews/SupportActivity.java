/*
 * Help screen: puts a SupportFragment into content_frame under the navigation drawer and toolbar,
 * with an up button. The fragment's phone, email and website callbacks each start an implicit
 * intent. A short generic error toast appears when no installed app can handle it.
 */
package com.evlazo.android.activity.nativeviews;

import android.app.FragmentManager;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.widget.Toast;

import com.evlazo.android.R;
import com.evlazo.android.fragment.SupportFragment;
import com.evlazo.android.service.ToastService;

public class SupportActivity extends BaseNativeActivityNav implements SupportFragment.OnSupportFragmentListener {

    private SupportFragment mSupportFragment;
    private ToastService mToastService;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_support);
        super.onCreateNavigationAndToolbar(true);

        // The fragment gets an empty argument bundle.
        Bundle bundle = new Bundle();

        mSupportFragment = SupportFragment.newInstance();
        mSupportFragment.setArguments(bundle);
        mToastService = new ToastService();

        FragmentManager fragmentManager = getFragmentManager();
        // Replace rather than add, so recreating the activity swaps in the new fragment instead of
        // stacking a second one.
        fragmentManager.beginTransaction().replace(R.id.content_frame, mSupportFragment).commit();
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
    }



    @Override
    protected String getToolbarTitle() {
        return this.getString(R.string.drawer_help);
    }

    @Override
    protected int getSelfNavDrawerItem() {
        return R.id.navigation_help;
    }

    // Interface SupportFragment.OnSupportFragmentListener

    @Override
    public void onSupportPhone(String msisdn) {
        // ACTION_DIAL only opens the dialer with the number filled in; the user still places the
        // call.
        Intent intent = new Intent(Intent.ACTION_DIAL);
        intent.setData(Uri.parse("tel:" + msisdn));
        try {
            startActivity(intent);
        } catch (ActivityNotFoundException ex) {
            mToastService.showToast(this, getString(R.string.generic_error), Toast.LENGTH_SHORT);
        }
    }

    @Override
    public void onSupportEmail(String email) {

        Intent intent = new Intent(Intent.ACTION_VIEW);
        // The subject and body parameters are left empty, so only the recipient is filled in.
        Uri data = Uri.parse("mailto:" + email + "?subject=" + "" + "&body=" + "");
        intent.setData(data);

        try {
            startActivity(intent);
        } catch (ActivityNotFoundException ex) {
            mToastService.showToast(this, getString(R.string.generic_error), Toast.LENGTH_SHORT);
        }
    }

    @Override
    public void onSupportWebSite(String url) {
        Intent intent = new Intent(Intent.ACTION_VIEW);
        // The URL is parsed as given; if no app can view it, the toast below appears.
        intent.setData(Uri.parse(url));
        try {
            startActivity(intent);
        } catch (ActivityNotFoundException ex) {
            mToastService.showToast(this, getString(R.string.generic_error), Toast.LENGTH_SHORT);
        }
    }
}
