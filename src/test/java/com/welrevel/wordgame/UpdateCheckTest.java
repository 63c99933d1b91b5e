/*
 * Runs a local UpdateServer over a temporary folder, points the "update_url" preference at it, and
 * serves a JSON file named after an app under Android/ before starting MainActivity to see whether
 * a notification and a dialog appear. check clears the UpdateChecker singleton and the shown
 * dialogs each time, so every call is a fresh check; it polls, sleeping in real time and running
 * the main looper between sleeps, until a dialog shows or the time runs out. The tests cover a
 * newer version, replies that must show nothing, and a promotion of another app that waits for a
 * later run.
 */
package com.welrevel.wordgame;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.squareup.picasso.PicassoProvider;
import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;

import updates.UpdateServer;

@RunWith(RobolectricTestRunner.class)
public class UpdateCheckTest extends AppRun {

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    private HttpServer server;

    @Before
    public void startServer() throws Exception {
        // The port is read back from the running server for the URL, replacing the closed port
        // that AppRun's setup stored.
        server = UpdateServer.start(0, folder.getRoot().toPath());
        prefs().edit().putString("update_url", "http://127.0.0.1:" + server.getAddress().getPort() + "/").commit();
        // The host's part: it creates the manifest's content providers.
        Robolectric.setupContentProvider(PicassoProvider.class);
    }

    @After
    public void stopServer() {
        server.stop(0);
    }

    private void serve(String app, String json) throws Exception {
        // The served path is Android/ plus the app name, spaces included, plus ".json"; writing
        // the same name again replaces the earlier reply.
        Path file = folder.getRoot().toPath().resolve("Android").resolve(app + ".json");
        Files.createDirectories(file.getParent());
        Files.write(file, json.getBytes(StandardCharsets.UTF_8));
    }

    /** A start of the menu, which checks once; the dialog it shows, or null. */
    private AlertDialog check() throws Exception {
        ReflectionHelpers.setStaticField(UpdateChecker.class, "instance", null);
        ShadowDialog.reset();
        MainActivity menu = Robolectric.buildActivity(MainActivity.class).setup().get();
        // At most 60 rounds of 50 ms, about three seconds, stopping at the first dialog; a null
        // result means none showed in that time.
        for (int i = 0; i < 60 && ShadowDialog.getLatestDialog() == null; i++) {
            Thread.sleep(50);
            idle(10);
        }
        return (AlertDialog) ShadowDialog.getLatestDialog();
    }

    /** A tap on the dialog's button, which the dialog hands on through the main looper. */
    private static void tap(AlertDialog dialog, int button) {
        dialog.getButton(button).performClick();
        idle(10);
    }

    private NotificationManager notifications() {
        return (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
    }

    @Test
    public void aNewerVersionPostsANotificationAndShowsTheUpdateDialog() throws Exception {
        launch();
        // "1.1" is newer than the installed version, so the menu both posts a notification and
        // shows the dialog.
        serve("Word Search", "{\"current_version\": \"1.1\", \"promote\": \"0\"}");

        AlertDialog dialog = check();
        assertEquals(1, shadowOf(notifications()).getAllNotifications().size());
        assertEquals(context.getString(R.string.update_message), ((TextView) dialog.findViewById(android.R.id.message)).getText().toString());
        tap(dialog, AlertDialog.BUTTON_POSITIVE);
        // The positive button opens the store page for the app's own package.
        Intent store = shadowOf((Application) context).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, store.getAction());
        assertEquals("market://details?id=com.welrevel.wordgame", store.getDataString());

        // With activity checking on, starting an intent no activity can handle throws, and the
        // positive button then shows the "Error" toast.
        shadowOf((Application) context).checkActivities(true);
        tap(check(), AlertDialog.BUTTON_POSITIVE);
        assertEquals("Error", ShadowToast.getTextOfLatestToast());

        dialog = check();
        // The negative button only dismisses the dialog.
        tap(dialog, AlertDialog.BUTTON_NEGATIVE);
        assertFalse(dialog.isShowing());

        // Versions compare part by part: an installed 1.10 is older than 2.0 and newer than 1.9.
        shadowOf(context.getPackageManager()).getInternalMutablePackageInfo(context.getPackageName()).versionName = "1.10";
        // 1.10 against 2.0 is settled by 1 < 2; against 1.9 the first parts tie and 10 > 9, though
        // as a decimal 1.9 would be larger.
        serve("Word Search", "{\"current_version\": \"2.0\", \"promote\": \"0\"}");
        assertNotNull(check());
        serve("Word Search", "{\"current_version\": \"1.9\", \"promote\": \"0\"}");
        assertNull(check());
    }

    @Test
    public void theSameOrAnOlderVersionAMissingKeyAnUnknownAppShowNothing() throws Exception {
        launch();
        serve("Word Search", "{\"current_version\": \"1.0\", \"promote\": \"0\"}");
        // The installed version equals 1.0, so nothing shows.
        assertNull(check());
        serve("Word Search", "{\"current_version\": \"0.9\"}");
        assertNull(check());
        serve("Word Search", "{\"promote\": \"1\", \"new_app_name\": \"Other\"}");
        assertNull(check());
        // With the Word Search file gone, only another app's file is served, which this app does
        // not read.
        Files.delete(folder.getRoot().toPath().resolve("Android").resolve("Word Search.json"));
        serve("Other Game", "{\"current_version\": \"2.0\", \"promote\": \"0\"}");
        assertNull(check());
        // None of the four replies posted a notification.
        assertEquals(0, shadowOf(notifications()).getAllNotifications().size());
    }

    @Test
    public void aPromotionShowsOnceAfterTheFirstRunUntilItIsTaken() throws Exception {
        // The served version is 1.0, so no update shows; the icon URL names one of the app's own
        // drawables, which Picasso loads through the provider set up in startServer.
        serve("Word Search", "{\"current_version\": \"1.0\", \"promote\": \"1\", \"new_app_name\": \"Word Quiz\","
                + " \"new_app_description\": \"Another word game\", \"new_app_url\": \"https://store.example/quiz\","
                + " \"new_app_icon_url\": \"android.resource://com.welrevel.wordgame/drawable/icon\"}");
        launch();
        // On the first run the promotion is held back.
        assertNull(check());

        launch();
        AlertDialog dialog = check();
        assertEquals("Word Quiz", ((TextView) dialog.findViewById(R.id.alert_promo_title)).getText().toString());
        assertEquals("Another word game", ((TextView) dialog.findViewById(R.id.alert_promo_message)).getText().toString());
        ImageView icon = dialog.findViewById(R.id.alert_promo_image);
        // The icon loads asynchronously: up to 40 waits of 50 ms.
        for (int i = 0; i < 40 && icon.getDrawable() == null; i++) {
            Thread.sleep(50);
            idle(10);
        }
        assertNotNull(icon.getDrawable());
        tap(dialog, AlertDialog.BUTTON_POSITIVE);
        // Taking the offer stores "checked for " plus the app's name as true and opens the app's
        // URL; with that flag set, the next check shows nothing.
        assertTrue(prefs().getBoolean("checked for Word Quiz", false));
        assertEquals("https://store.example/quiz", shadowOf((Application) context).getNextStartedActivity().getDataString());

        assertNull(check());
    }
}
