/*
 * Builds the startup activity and checks that it first shows only the splash fragment, and that
 * once the main looper's clock moves one second the login fragment, with its username field and
 * login button, is visible.
 */
package com.evlazo.android.activity;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.evlazo.android.AppTest;
import com.evlazo.android.R;
import com.evlazo.android.activity.nativeviews.StartupActivity;

import org.junit.Test;
import org.robolectric.Robolectric;

import java.time.Duration;

public class StartupActivityTest extends AppTest {

    @Test
    public void opensToItsSplashAndThenTheLoginForm() {
        StartupActivity activity = Robolectric.buildActivity(StartupActivity.class).setup().get();
        assertNotNull(activity.getFragmentManager().findFragmentByTag("FRAGMENT_TAG_SPLASH"));
        // While the splash is up, the login form's views are not in the hierarchy at all.
        assertNull(activity.findViewById(R.id.loginButton));

        // One second of looper time is enough here for the splash to hand over to the login
        // fragment.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertTrue(activity.getFragmentManager().findFragmentByTag("FRAGMENT_TAG_LOGIN").isVisible());
        assertTrue(activity.findViewById(R.id.usernameEt).isShown());
        assertTrue(activity.findViewById(R.id.loginButton).isShown());
    }
}
