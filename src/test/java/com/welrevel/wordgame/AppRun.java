package com.welrevel.wordgame;

import static android.os.Looper.getMainLooper;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import org.junit.Before;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.util.ReflectionHelpers;

import java.time.Duration;

/**
 * Runs the app as Android joins it: the launcher's activity first, then each activity that the
 * one before starts. The app's singletons and statics outlive a test, so each test starts clean.
 */
public abstract class AppRun {

    protected Context context;

    @Before
    public void startClean() {
        ReflectionHelpers.setStaticField(DatabaseHelper.class, "sInstance", null);
        ReflectionHelpers.setStaticField(UpdateChecker.class, "instance", null);
        WordSearch.SELECTED_GAME_TYPE = "";
        WordSearch.SELECTED_LEVEL = "";
        WordSearch.FROM_WORDSEARCH = false;
        // The host's part: MediaPlayer.create gives null unless the host knows the sounds.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(1000, 0));
        context = RuntimeEnvironment.getApplication();
        // No update server unless a test starts one: a closed loopback port.
        prefs().edit().putString("update_url", "http://127.0.0.1:9/").commit();
    }

    protected android.content.SharedPreferences prefs() {
        return context.getSharedPreferences(context.getString(R.string.sharedPreferences), Context.MODE_PRIVATE);
    }

    /** Starts the launcher's activity, as the host does for the app's icon. */
    protected ActivityController<? extends Activity> launch() throws ClassNotFoundException {
        Intent intent = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        return Robolectric.buildActivity(Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class), intent).setup();
    }

    /** Starts the activity that the given one asked for last. */
    protected <T extends Activity> ActivityController<T> start(Activity from, Class<T> expected) {
        Intent intent = shadowOf(from).getNextStartedActivity();
        org.junit.Assert.assertEquals(expected.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(expected, intent).setup();
    }

    protected <T extends Activity> T next(Activity from, Class<T> expected) {
        return start(from, expected).get();
    }

    /** The splash through to the menu. */
    protected MainActivity menu() throws ClassNotFoundException {
        Activity splash = launch().get();
        idle(3000);
        return next(splash, MainActivity.class);
    }

    protected static void idle(long millis) {
        shadowOf(getMainLooper()).idleFor(Duration.ofMillis(millis));
    }
}
