/*
 * Applies one font loaded from the app's assets to the two game buttons. Each tap plays the click
 * sound, stores the chosen game type and opens SelectCategoryActivity.
 */
package com.welrevel.wordgame;

import android.content.Intent;
import android.graphics.Typeface;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

public class MainActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);

        TextView word_search_button = findViewById(R.id.word_search);
        TextView word_riddle_button = findViewById(R.id.word_riddle);

        // The font's asset path comes from a string resource, and one typeface object is shared by
        // both buttons.
        final Typeface typeface = Typeface.createFromAsset(getAssets(), getString(R.string.font));

        word_search_button.setTypeface(typeface);
        word_riddle_button.setTypeface(typeface);

        // Initialize UpdateChecker object
        UpdateChecker.getInstance(this);

        // Set Actions to Click Listeners of TextViews
        word_search_button.setOnClickListener(view -> {
            // A new MediaPlayer is created for every tap.
            MediaPlayer.create(MainActivity.this, R.raw.button_click_music).start();
            // SELECTED_GAME_TYPE is a static field that SelectCategoryActivity reads to build its
            // level list, so it has to be set before that activity starts.
            WordSearch.SELECTED_GAME_TYPE = WordSearch.WORDSEARCH;
            startActivity(new Intent(MainActivity.this, SelectCategoryActivity.class));
        });
        word_riddle_button.setOnClickListener(view -> {
            MediaPlayer.create(MainActivity.this, R.raw.button_click_music).start();
            WordSearch.SELECTED_GAME_TYPE = WordSearch.WORDRIDDLE;
            startActivity(new Intent(MainActivity.this, SelectCategoryActivity.class));
        });
    }
}
