/*
 * Starts the media module's own test activity, which opens a fixed sample stream in the player at
 * once. The tests read the opened URL through PlayerTest's streamUrl and wait until the licence
 * failure clears it. The rotation test recreates the activity and expects the same stream to open
 * again.
 */
package com.evlazo.android.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import com.evlazo.fokuson.mediaplayer.FoMediaPlayer;
import com.evlazo.fokuson.mediaplayer.MainActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

/** The media player module's own test screen. */
public class MediaPlayerTestScreenTest extends PlayerTest {

    @Test
    public void theTestScreenOpensItsSampleStreamUntilTheLicenceFailureStopsIt() {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        // The fragment is looked up under its tag and cast to FoMediaPlayer, so the playback state
        // can be checked after the failure.
        FoMediaPlayer player = (FoMediaPlayer) activity.getFragmentManager().findFragmentByTag("FRAGMENT_TAG_MEDIAPLAYER");
        createPlayerSurface(activity);

        assertEquals("http://devimages.apple.com/iphone/samples/bipbop/bipbopall.m3u8", streamUrl());
        // A null URL means the player no longer has a stream open.
        waitFor("the licence failure", 100, () -> streamUrl() == null);
        assertFalse(player.isPlaying());
    }

    @Test
    public void theTestScreenOpensItsSampleStreamAgainAfterARotation() throws Exception {
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        createPlayerSurface(controller.get());
        waitFor("the licence failure", 100, () -> streamUrl() == null);

        // A rotation comes later than the player's 50 ms gate between two stream starts.
        Thread.sleep(60);
        // recreate destroys the activity and builds a new instance, so the player surface must be
        // prepared again for the new one.
        controller.recreate();
        createPlayerSurface(controller.get());
        assertEquals("http://devimages.apple.com/iphone/samples/bipbop/bipbopall.m3u8", streamUrl());
    }
}
