/*
 * Feeds a GridView one WordSearchGridView per string in the list, reusing a recycled cell when one
 * is passed; cell i shows letters.get(i), so in a grid of n columns it lands at row i / n, column
 * i % n.
 */
package com.welrevel.wordgame;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import java.util.ArrayList;

/**
 * One WordSearchGridView a letter of the flattened puzzle, in row-major order.
 */
public class WordSearchGridViewAdapter extends BaseAdapter {

    private ArrayList<String> letters;
    private Context context;

    /**
     * Stores the caller's list itself, so the adapter and the caller share it.
     */
    WordSearchGridViewAdapter(ArrayList<String> letters, Context context) {
        this.letters = letters;
        this.context = context;
    }

    @Override
    public int getCount() {
        return letters.size();
    }

    @Override
    public Object getItem(int position) {
        return letters.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A null or foreign convertView fails instanceof and gets a new cell.
        WordSearchGridView view = convertView instanceof WordSearchGridView
                ? (WordSearchGridView) convertView : new WordSearchGridView(context);
        view.display(letters.get(position));
        return view;
    }
}
