/*
 * Launches the app from its launcher intent and checks the first run: the application object is a
 * WordSearch, the splash leaves firstrun true and the database already lists the three categories,
 * and the menu follows only after three seconds; a second launch reads firstrun as false.
 */
package com.welrevel.wordgame;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class StartTest extends AppRun {

    @Test
    public void launcherCopiesTheDatabaseRecordsFirstRunAndOpensTheMenuAfterThreeSeconds() throws Exception {
        assertTrue(context instanceof WordSearch);
        Activity splash = launch().get();
        assertTrue(splash instanceof SplashActivity);
        assertTrue(prefs().getBoolean("firstrun", false));
        assertEquals(Arrays.asList("Animals", "Fruits", "Colours"), DatabaseHelper.getInstance(context).getCategoryNames());

        // 2900 ms leaves the splash open; 100 more, reaching 3000, finishes it.
        idle(2900);
        assertFalse(splash.isFinishing());
        idle(100);
        assertTrue(splash.isFinishing());
        next(splash, MainActivity.class);

        launch();
        assertFalse(prefs().getBoolean("firstrun", true));
    }
}
