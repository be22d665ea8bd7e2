package com.evlazo.android.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;

import com.evlazo.android.AppTest;
import com.evlazo.android.R;
import com.evlazo.android.activity.nativeviews.ChannelListActivity;
import com.evlazo.android.activity.nativeviews.StartupActivity;

import org.junit.Test;
import org.robolectric.Robolectric;

import java.time.Duration;

public class AccountJobsTest extends AppTest {

    private StartupActivity openLoginForm() {
        StartupActivity activity = Robolectric.buildActivity(StartupActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        return activity;
    }

    private static void submit(Activity activity, String username, String password) {
        ((EditText) activity.findViewById(R.id.usernameEt)).setText(username);
        ((EditText) activity.findViewById(R.id.passwordEt)).setText(password);
        activity.findViewById(R.id.loginButton).performClick();
    }

    @Test
    public void logInLeadsToTheChannelList() {
        final StartupActivity activity = openLoginForm();
        submit(activity, "anna", "anna-pass");
        waitFor("the login", activity::isFinishing);
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(ChannelListActivity.class.getName(), next.getComponent().getClassName());
        final ChannelListActivity channels = Robolectric.buildActivity(ChannelListActivity.class, next).setup().get();
        final android.widget.ListView list = channels.findViewById(R.id.channelListView);
        waitFor("the channels", () -> list.getAdapter() != null && list.getAdapter().getCount() == 4);
    }
}
