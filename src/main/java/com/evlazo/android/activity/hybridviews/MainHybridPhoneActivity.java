/*
 * Drives the phone screen that hosts the web portal. onCreate inflates the layout, binds the three
 * buffer views, loads the media player fragment and the navigation, and then shows the loading
 * overlay with empty text and no background view. The overridden overlay hooks show, hide and
 * place that overlay. launchNavigationActivity starts a separate activity for each menu
 * destination, and this screen always reports video on demand as its own item. When the portal
 * signals it has loaded, a script is injected that broadcasts the on-demand key event.
 */
package com.evlazo.android.activity.hybridviews;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.evlazo.android.R;
import com.evlazo.android.activity.nativeviews.ChannelListActivity;
import com.evlazo.android.activity.nativeviews.DebugSettingActivity;
import com.evlazo.android.activity.nativeviews.RecordingListActivity;
import com.evlazo.android.activity.nativeviews.RecordingScheduledListActivity;
import com.evlazo.android.activity.nativeviews.SupportActivity;
import com.evlazo.android.activity.nativeviews.UserSettingActivity;

/**
 * Phone activity hosting the web portal view.
 * It also handles the navigation to the other views of the client.
 *
 * @see android.app.Activity
 */
public class MainHybridPhoneActivity extends AbstractPhoneTabletActivity {

    private static final String TAG = MainHybridPhoneActivity.class.getSimpleName();

    /**
     * Bound in onCreate; the overlay methods dereference these, so they must not run before
     * onCreate has bound them.
     */
    public View mBufferBackground;
    public View mBufferContainer;
    public TextView mBufferTextView;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main_hybrid_phone);

        // Init buffer
        mBufferContainer = findViewById(R.id.player_buffer_container);
        mBufferTextView = (TextView) findViewById(R.id.player_buffer_buffer_textview);
        mBufferBackground = findViewById(R.id.playber_buffer_background);

        loadMediaPlayerFragment();

        onCreateNavigation();
        // Starts with the overlay shown, no text and the background view hidden.
        setLoadingView(true, "", true);
    }

    @Override
    public void setLoadingViewPosition(int startX, int startY, int width, int height) {
        // Fresh params of the given size, placed by left and top margins only; e.g. (40, 120, 300,
        // 200) gives a 300 by 200 box 40 px from the left and 120 px from the top.
        RelativeLayout.LayoutParams bufferLayoutParams =
                new RelativeLayout.LayoutParams(width, height);
        bufferLayoutParams.setMargins(startX, startY, 0, 0);

        mBufferContainer.setLayoutParams(bufferLayoutParams);
    }

    /**
     * The text is set even when hiding, so a later show displays the last text passed; GONE also
     * removes the views from layout.
     */
    @Override
    public void setLoadingView(boolean visible, String text,
                               boolean transparentBackground) {
        // Set text
        mBufferTextView.setText(text);

        // Set visibility
        if (visible) {
            mBufferContainer.setVisibility(View.VISIBLE);
        } else {
            mBufferContainer.setVisibility(View.GONE);
        }

        // Inverted flag, applied independently of visibility: transparent hides the background
        // view, opaque shows it.
        if (transparentBackground) {
            mBufferBackground.setVisibility(View.GONE);
        } else {
            mBufferBackground.setVisibility(View.VISIBLE);
        }
    }

    @Override
    protected int getSelfNavDrawerItem() {
        return R.id.navigation_vod;
    }

    @Override
    public void launchNavigationActivity(int navId) {
        // Reselecting this screen's own item does nothing.
        if (navId == getSelfNavDrawerItem()) {
            // already here
            return;
        }

        Intent intent;
        switch (navId) {
            case R.id.navigation_vod:
                intent = new Intent(this, MainHybridPhoneActivity.class);
                startActivity(intent);
                overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
                break;
            case R.id.navigation_tvguide:
                intent = new Intent(this, ChannelListActivity.class);
                // The guide clears the whole task and this activity finishes, so back from the
                // guide cannot return here; other destinations stack on top of this activity.
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                startActivity(intent);
                finish();
                // The fade must follow startActivity and finish to replace the default transition.
                overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
                break;
            case R.id.navigation_npvr_recordings:
                intent = new Intent(this, RecordingListActivity.class);
                startActivity(intent);
                overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
                break;
            case R.id.navigation_npvr_recordings_scheduled:
                intent = new Intent(this, RecordingScheduledListActivity.class);
                startActivity(intent);
                overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
                break;
            // Settings, debug settings and help open with the default transition.
            case R.id.navigation_settings:
                intent = new Intent(this, UserSettingActivity.class);
                startActivity(intent);
                break;
            case R.id.navigation_debug_settings:
                intent = new Intent(this, DebugSettingActivity.class);
                startActivity(intent);
                break;
            case R.id.navigation_help:
                intent = new Intent(this, SupportActivity.class);
                startActivity(intent);
                break;
            // Unknown ids are ignored.
            default:
                break;
        }
    }

    @Override
    public void onWidgetPortalFragmentOnPortalLoaded() {
        // Runs when the portal reports it has loaded, sending the on-demand key event into the
        // page.
        loadUrl("javascript:fokusEnv.eventManager.broadcastKeyEvent(new FokusOnEvent(KeyEvent.KEY_ON_DEMAND));");
    }
}
