/*
 * Application subclass that holds process-wide game state in public static fields and exposes
 * itself through getInstance. onCreate stores the instance, initializes PreferenceManager and
 * OneSignal, and creates one shared TextToSpeech engine. SELECTED_LEVEL starts empty, and the grid
 * views compare it with EASY and MEDIUM when they are built, so it should be set before grid cells
 * are created.
 */
package com.welrevel.wordgame;

import android.app.Application;
import android.speech.tts.TextToSpeech;

import com.onesignal.OneSignal;

import java.util.Locale;

public class WordSearch extends Application {

    private static WordSearch ourInstance;
    public static String WORDSEARCH = "WordSearch";
    public static String WORDRIDDLE = "WordRiddle";
    public static String SELECTED_GAME_TYPE = "";
    public static String EASY = "Easy";
    public static String MEDIUM = "Medium";
    public static String HARD = "Hard";
    public static String SELECTED_LEVEL = "";
    public static boolean FROM_WORDSEARCH = false;
    /**
     * WordSearchGridView divides the screen width by these column counts to size each cell.
     */
    public static int EASY_GRID_COLUMN_NUMBER = 7;
    public static int MEDIUM_GRID_COLUMN_NUMBER = 8;
    public static int HARD_GRID_COLUMN_NUMBER = 10;
    private TextToSpeech textToSpeech;
    public static String SOUND = "Sound";

    @Override
    public void onCreate() {
        super.onCreate();
        // getInstance returns null until this assignment runs.
        ourInstance = this;
        PreferenceManager.init(this);
        OneSignal.startInit(this)
                .inFocusDisplaying(OneSignal.OSInFocusDisplayOption.Notification)
                .unsubscribeWhenNotificationsAreDisabled(true)
                .init();

        // The callback can run after onCreate returns. Speech rate and US locale are applied only
        // on successful init, so callers of getTextToSpeech may get an engine that is not ready yet.
        textToSpeech = new TextToSpeech(this, status -> {
            if (status == TextToSpeech.SUCCESS) {
                textToSpeech.setSpeechRate(.8f);
                textToSpeech.setLanguage(Locale.US);
            }
        });
    }

    public static WordSearch getInstance() {
        return ourInstance;
    }

    public TextToSpeech getTextToSpeech() {
        return textToSpeech;
    }
}
