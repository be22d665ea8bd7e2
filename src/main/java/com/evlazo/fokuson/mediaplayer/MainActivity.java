package com.evlazo.fokuson.mediaplayer;

import android.app.Activity;
import android.app.FragmentTransaction;
import android.content.pm.ActivityInfo;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.Window;
import android.view.WindowManager;

import com.evlazo.fokuson.mediaplayer.fragment.FoMediaPlayerFragment;

import java.util.List;

public class MainActivity extends Activity implements FoMediaPlayerCallback {
    private final static String TAG = MainActivity.class.getSimpleName();
    private static final String FRAGMENT_TAG_MEDIAPLAYER = "FRAGMENT_TAG_MEDIAPLAYER";

    private FoMediaPlayerFragment mFoMediaPlayerFragment;
    private FoMediaPlayer mFoMediaPlayer;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        // requestWindowFeature must run before setContentView; calling it after the content is set
        // makes Android throw.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_main);

        // SCREEN_ORIENTATION_FULL_SENSOR exists from API 9, and FROYO is API 8, so this check
        // allows API 9 and up.
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.FROYO) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_FULL_SENSOR);
        }

        // The fragment is added only on first creation. On recreation the fragment manager restores
        // it itself, and adding it again would put a second player in the container; the restored
        // one is looked up by its tag and gets this activity as its listener again.
        if (savedInstanceState == null) {

            FoMediaPlayerProperties foMediaPlayerProperties = new FoMediaPlayerProperties();

            mFoMediaPlayerFragment = FoMediaPlayerFragment.newInstance(foMediaPlayerProperties);
            mFoMediaPlayer = mFoMediaPlayerFragment;
            // Registering before the commit ensures the listener is set before the fragment can
            // report onPlayerInitialized.
            mFoMediaPlayer.registerFoMediaPlayerCallbackListener(this);

            FragmentTransaction ft = getFragmentManager().beginTransaction();
            // The tag lets the fragment be looked up again with findFragmentByTag.
            ft.replace(R.id.testplayercontainer, mFoMediaPlayerFragment, FRAGMENT_TAG_MEDIAPLAYER);
            ft.commit();
        } else {
            mFoMediaPlayerFragment = (FoMediaPlayerFragment) getFragmentManager().findFragmentByTag(FRAGMENT_TAG_MEDIAPLAYER);
            mFoMediaPlayer = mFoMediaPlayerFragment;
            mFoMediaPlayer.registerFoMediaPlayerCallbackListener(this);
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.tablet, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle action bar item clicks here. The action bar will
        // automatically handle clicks on the Home/Up button, so long
        // as you specify a parent activity in AndroidManifest.xml.
        int id = item.getItemId();

        //noinspection SimplifiableIfStatement
        if (id == R.id.action_settings) {
            return true;
        }

        return super.onOptionsItemSelected(item);
    }


    @Override
    public void onPlayerError(FoMediaPlayerError foMediaPlayerError, String internalDescription) {

    }

    @Override
    public void onPlayerInitialized() {
        // Playback is started from this callback so that play() is called only once the player
        // reports it is initialized.
        mFoMediaPlayer.play("http://devimages.apple.com/iphone/samples/bipbop/bipbopall.m3u8");
    }

    @Override
    public void onStreamOpened() {

    }

    @Override
    public void onCompletion() {

    }

    @Override
    public void onDebug(String info) {
        Log.e(TAG, "onDebug: " + info);
    }

    @Override
    public void onSubtitlesUpdated(List<FoMediaPlayerSubtitle> foMediaPlayerSubtitles, int selectedIndex) {
        // Loop through subtitles
        for (FoMediaPlayerSubtitle item : foMediaPlayerSubtitles) {
            Log.e(TAG, "Item: " + item);
        }
    }

    @Override
    public void onPlaybackStarted() {

    }

    @Override
    public void onPlaybackPaused() {

    }

    @Override
    public void onPlaybackStopped() {

    }

    @Override
    public void onPlayerBuffering(int percent) {

    }

    @Override
    public void onPlayerBufferingEnded() {

    }
}
