/*
 * Builds one square letter cell for the riddle grid. The constructor inflates the item layout,
 * applies the font asset named by a string resource, and sizes the text from the global
 * SELECTED_LEVEL. display(Character, boolean) sets the letter and then the selection styling
 * through display(boolean), and getText reads the letter back.
 */
package com.welrevel.wordgame;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

public class WordRiddlegridView extends FrameLayout {

    /**
     * When false, getText returns an empty string whatever letter is shown.
     */
    public boolean returnText = true;
    private TextView textView;
    private Context context;

    public WordRiddlegridView(Context context) {
        super(context);

        LayoutInflater.from(context).inflate(R.layout.wordriddle_item_grid, this);
        textView = getRootView().findViewById(R.id.text);

        Typeface font = Typeface.createFromAsset(context.getAssets(), context.getString(R.string.font));
        textView.setTypeface(font);

        float scale = getResources().getDisplayMetrics().density;

        // Any level other than EASY, including MEDIUM, HARD or an unset empty level, gets the
        // smaller 80 dp cell.
        if (WordSearch.SELECTED_LEVEL.equals(WordSearch.EASY)) {
            // Converts dp to pixels, with +0.5 rounding to the nearest pixel: at density 2.0, 120
            // * 2 + 0.5 = 240.5, which truncates to 240 px.
            int dimensionInPx = (int) (120 * scale + 0.5f);
            textView.setWidth(dimensionInPx);
            textView.setHeight(dimensionInPx);
        } else {
            int dimensionInPx = (int) (80 * scale + 0.5f);
            textView.setWidth(dimensionInPx);
            textView.setHeight(dimensionInPx);
        }

        // display(boolean) uses this stored context to resolve the selected text colour.
        this.context = context;
    }

    public void display(Character character, boolean isSelected) {
        textView.setText(String.valueOf(character));
        display(isSelected);
    }

    public void display(boolean isSelected) {
        textView.setBackgroundResource(isSelected ? R.drawable.round_selected_bg : R.drawable.round_bg);
        textView.setTextColor(isSelected ? ContextCompat.getColor(context, R.color.colorPrimary) : Color.WHITE);
    }

    public String getText() {
        if (returnText) {
            return textView.getText().toString();
        }
        return "";
    }
}
