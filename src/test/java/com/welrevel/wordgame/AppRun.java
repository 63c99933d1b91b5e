package com.welrevel.wordgame;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;

import android.media.MediaPlayer;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ExpandableListView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.RatingBar;
import android.widget.TextView;

import org.junit.Before;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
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
        DatabaseHelper database = ReflectionHelpers.getStaticField(DatabaseHelper.class, "sInstance");
        if (database != null) {
            database.close();
        }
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
        assertEquals(expected.getName(), intent.getComponent().getClassName());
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

    /** Clicks the list's row at the flat position, as a finger does. */
    protected static void click(ExpandableListView listview, int flatPosition) {
        View row = listview.getChildAt(flatPosition - listview.getFirstVisiblePosition());
        listview.performItemClick(row, flatPosition, listview.getItemIdAtPosition(flatPosition));
    }

    /** A tap, and the host's looper run after it. */
    protected static void tap(ExpandableListView listview, int flatPosition) {
        click(listview, flatPosition);
        idle(10);
    }

    /** The menu's game button: the category list. */
    protected ActivityController<SelectCategoryActivity> list(int button) throws Exception {
        MainActivity menu = menu();
        menu.findViewById(button).performClick();
        ActivityController<SelectCategoryActivity> list = start(menu, SelectCategoryActivity.class);
        idle(10);
        return list;
    }

    /** The menu's game button, then the category's level in the list. */
    protected <T extends Activity> ActivityController<T> game(int button, int category, int level, Class<T> type) throws Exception {
        SelectCategoryActivity list = list(button).get();
        ExpandableListView listview = list.findViewById(R.id.cat_listview);
        tap(listview, category);
        tap(listview, category + 1 + level);
        return start(list, type);
    }

    /** Touches the middle of the grid's cell at the position. */
    protected static void touch(GridView grid, int action, int position) {
        View cell = grid.getChildAt(position - grid.getFirstVisiblePosition());
        grid.dispatchTouchEvent(MotionEvent.obtain(0, 0, action, (cell.getLeft() + cell.getRight()) / 2f, (cell.getTop() + cell.getBottom()) / 2f, 0));
    }

    /** A finger's drag over the cells, in their order, lifted on the last. */
    protected static void drag(GridView grid, int... positions) {
        touch(grid, MotionEvent.ACTION_DOWN, positions[0]);
        for (int position : positions) {
            // A finger moves over a cell more than once.
            touch(grid, MotionEvent.ACTION_MOVE, position);
            touch(grid, MotionEvent.ACTION_MOVE, position);
        }
        touch(grid, MotionEvent.ACTION_UP, positions[positions.length - 1]);
    }

    /** Music flips the "Sound" preference, the background music and the icon; back leaves. */
    protected static void assertMusicAndBack(Activity game) {
        ImageView music = game.findViewById(R.id.music);
        MediaPlayer player = ReflectionHelpers.getField(game, "mediaPlayer");
        assertTrue(player.isPlaying());
        assertEquals(R.drawable.music_on, shadowOf(music.getDrawable()).getCreatedFromResId());

        music.performClick();
        assertFalse(PreferenceManager.getPref(WordSearch.SOUND, true));
        assertFalse(player.isPlaying());
        assertEquals(R.drawable.music_off, shadowOf(music.getDrawable()).getCreatedFromResId());

        music.performClick();
        assertTrue(PreferenceManager.getPref(WordSearch.SOUND, false));
        assertTrue(player.isPlaying());
        assertEquals(R.drawable.music_on, shadowOf(music.getDrawable()).getCreatedFromResId());

        game.findViewById(R.id.back).performClick();
        assertTrue(game.isFinishing());
        assertNull(ReflectionHelpers.getField(game, "mediaPlayer"));
        assertTimerStopped(game);
    }

    /** Music turned on in a game that started without it pauses with the screen and plays on its return. */
    protected static void assertMusicFollowsTheScreen(ActivityController<? extends Activity> controller) {
        Activity game = controller.get();
        game.findViewById(R.id.music).performClick();
        MediaPlayer player = ReflectionHelpers.getField(game, "mediaPlayer");
        assertTrue(player.isPlaying());
        controller.pause();
        assertFalse(player.isPlaying());
        controller.resume();
        assertTrue(player.isPlaying());
    }

    /** The round's end: the time kept as the best under the key, the result dialog, the timer stopped. */
    protected static Dialog assertRoundEnd(Activity game, String key) {
        String time = ((TextView) game.findViewById(R.id.tv_timer)).getText().toString();
        // Under a minute of real time, and at least the first tick.
        assertTrue(time, time.matches("00 : (0[1-9]|[1-5][0-9])"));
        assertEquals(time, PreferenceManager.getPref(key, ""));
        Dialog result = ShadowDialog.getLatestDialog();
        assertTrue(result.isShowing());
        assertEquals("Time - " + time, ((TextView) result.findViewById(R.id.tv_score)).getText().toString());
        assertEquals(3, ((RatingBar) result.findViewById(R.id.rating_bar)).getRating(), 0);
        assertTimerStopped(game);
        return result;
    }

    /** The game's timer ticks on its own thread in real time; a stopped one shows no new second. */
    protected static void assertTimerStopped(Activity game) {
        TextView timer = game.findViewById(R.id.tv_timer);
        idle(10);
        String time = timer.getText().toString();
        try {
            Thread.sleep(1100);
        } catch (InterruptedException e) {
            throw new AssertionError(e);
        }
        idle(10);
        assertEquals(time, timer.getText().toString());
    }

    protected static void idle(long millis) {
        shadowOf(getMainLooper()).idleFor(Duration.ofMillis(millis));
    }
}
