/*
 * Builds one letter cell for the word-search grid as a square whose side is the screen width
 * divided by the column count for the current level. The constructor casts its context to Activity
 * to read the display metrics, so it must be created with an Activity context. display only
 * replaces the shown text.
 */
package com.welrevel.wordgame;

import android.app.Activity;
import android.content.Context;
import android.graphics.Typeface;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.widget.FrameLayout;
import android.widget.TextView;

public class WordSearchGridView extends FrameLayout {

    private TextView textView;

    public WordSearchGridView(Context context) {
        super(context);

        LayoutInflater.from(context).inflate(R.layout.wordsearch_item_grid, this);
        textView = getRootView().findViewById(R.id.text);

        Typeface font = Typeface.createFromAsset(context.getAssets(), context.getString(R.string.font));
        textView.setTypeface(font);

        DisplayMetrics displaymetrics = new DisplayMetrics();
        ((Activity) getContext()).getWindowManager().getDefaultDisplay().getMetrics(displaymetrics);
        // Integer division truncates. At 1080 px wide, EASY gives 1080 / 7 = 154 px and leaves 2
        // px unused, MEDIUM gives 135 px, and HARD gives 108 px.
        int width = displaymetrics.widthPixels;

        if (WordSearch.SELECTED_LEVEL.equals(WordSearch.EASY)) {
            textView.setHeight(width / WordSearch.EASY_GRID_COLUMN_NUMBER);
            textView.setWidth(width / WordSearch.EASY_GRID_COLUMN_NUMBER);
        } else if (WordSearch.SELECTED_LEVEL.equals(WordSearch.MEDIUM)) {
            textView.setHeight(width / WordSearch.MEDIUM_GRID_COLUMN_NUMBER);
            textView.setWidth(width / WordSearch.MEDIUM_GRID_COLUMN_NUMBER);
        } else {
            textView.setHeight(width / WordSearch.HARD_GRID_COLUMN_NUMBER);
            textView.setWidth(width / WordSearch.HARD_GRID_COLUMN_NUMBER);
        }
    }

    public void display(String character) {
        textView.setText(character);
    }
}
