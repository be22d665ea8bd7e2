/*
 * Builds a read-only information screen by filling each text view once, when the view is created.
 * It reads the active user and the stored setting through controller singletons, plus app, player,
 * network, locale and device values, and formats each value into a string resource. A help button
 * is shown only when its label resource is non-empty, and it opens the help link with a view
 * intent. Nothing is refreshed later: the values are read again only when the view is created
 * again.
 */
package com.evlazo.android.fragment;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Paint;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.evlazo.android.R;
import com.evlazo.android.fokusonlibrary.api.SettingController;
import com.evlazo.android.fokusonlibrary.api.UserController;
import com.evlazo.android.fokusonlibrary.model.User;
import com.evlazo.android.fokusonlibrary.util.NetworkUtils;
import com.evlazo.android.fokusonlibrary.util.Util;
import com.evlazo.android.service.Utils;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class AboutFragment extends BaseFragment {

    private TextView mAppVersion;
    private TextView mPlayerVersion;
    private TextView mFokusOnVersion;
    private TextView mMac;
    private TextView mSerial;
    private TextView mLocale;
    private TextView mIp;
    private TextView mEvlazoCopyright;
    private TextView mUsernameTv;
    private TextView mCustomerNumber;
    private Button mHelp;

    /**
     * Attaches an empty argument bundle. The code shown reads no arguments, so this only gives the
     * fragment the same creation path as the other screens.
     */
    public static AboutFragment newInstance() {

        AboutFragment aboutFragment = new AboutFragment();
        Bundle args = new Bundle();
        aboutFragment.setArguments(args);
        return aboutFragment;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        final View rootView = inflater.inflate(R.layout.fragment_about, container, false);

        SimpleDateFormat sdf = new SimpleDateFormat("yyyy", Locale.getDefault());
        final String year = sdf.format(new Date());

        UserController userController = UserController.getInstance(getActivity());
        final SettingController settingController = SettingController.getInstance(getActivity());

        // The username and customer-number lines below call the user without a null check, so an
        // active user must exist when this screen opens.
        User user = userController.getActiveUser();
        mUsernameTv = (TextView) rootView.findViewById(R.id.fragmentAboutUsername);
        mCustomerNumber = (TextView) rootView.findViewById(R.id.fragmentAboutCustomerNumber);
        mAppVersion = (TextView) rootView.findViewById(R.id.fragmentAboutAppVersion);
        mPlayerVersion = (TextView) rootView.findViewById(R.id.fragmentAboutPlayerVersion);
        mIp = (TextView) rootView.findViewById(R.id.fragmentAboutIp);
        mMac = (TextView) rootView.findViewById(R.id.fragmentAboutMac);
        mLocale = (TextView) rootView.findViewById(R.id.fragmentAboutLocale);
        mEvlazoCopyright = (TextView) rootView.findViewById(R.id.fragmentAboutEvlazoCopyright);
        mFokusOnVersion = (TextView) rootView.findViewById(R.id.fragmentAboutFokusOnVersion);
        mSerial = (TextView) rootView.findViewById(R.id.fragmentAboutSerial);
        mHelp = (Button) rootView.findViewById(R.id.fragmentAboutHelpButton);

        // set up text
        mUsernameTv.setText(getString(R.string.fragment_about_username, user.getUsername()));
        // Concatenating with an empty string turns the customer number into a String, whatever its
        // type, before it is formatted into the resource.
        mCustomerNumber.setText(getString(R.string.fragment_about_customernumber, user.getCustomerNumber() + ""));
        mAppVersion.setText(getString(R.string.fragment_about_app_version, Utils.getAppVersion(getActivity())));
        mPlayerVersion.setText(getString(R.string.fragment_about_player_version, Utils.getPlayerVersion()));
        mIp.setText(getString(R.string.fragment_about_ip, NetworkUtils.getIpAddress()));
        mMac.setText(getString(R.string.fragment_about_mac, settingController.getSetting().getMacAddress()));
        // Only the display name goes through the resource format; the language and country codes
        // are appended after it. For an en_US default this adds ", en-US" to the formatted name.
        // With no country, the suffix ends in a bare hyphen, as in "en-".
        mLocale.setText(getString(R.string.fragment_about_locale, Locale.getDefault().getDisplayName()) + ", " + Locale.getDefault().getLanguage() + "-" + Locale.getDefault().getCountry());
        mEvlazoCopyright.setText(getString(R.string.fragment_about_copyright, year));
        mFokusOnVersion.setText(getString(R.string.fragment_about_fokusonversion, settingController.getSetting().getFokusOnVersion()));
        mSerial.setText(getString(R.string.fragment_about_serial, Util.getSerial(getActivity())));

        String helpButtonText = getString(R.string.fragment_about_help);
        // An empty or null label hides the button with GONE, so it takes no layout space. In that
        // case no click listener is set.
        if (helpButtonText == null || helpButtonText.equalsIgnoreCase("")) {
            mHelp.setVisibility(View.GONE);
        } else {
            mHelp.setText(helpButtonText);
            mHelp.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The help link resource is parsed as-is and handed to the system.
                    // startActivity needs some installed app able to view it.
                    Intent i = new Intent(Intent.ACTION_VIEW);
                    i.setData(Uri.parse(getString(R.string.help_link)));
                    startActivity(i);
                }
            });
            // set underlined text
            mHelp.setPaintFlags(mHelp.getPaintFlags() | Paint.UNDERLINE_TEXT_FLAG);
        }

        // Runs last, on the root view, once every text and the button state have been set.
        overrideFonts(getActivity(), rootView);
        return rootView;

    }
}
