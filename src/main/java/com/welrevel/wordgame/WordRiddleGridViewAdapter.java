/*
 * Feeds a GridView one cell per character of the list it was given, reusing a recycled
 * WordRiddlegridView when the GridView passes one and building a new one otherwise.
 */
package com.welrevel.wordgame;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import java.util.List;

/**
 * One unselected WordRiddlegridView a letter. The activities refill the same list in place and
 * call notifyDataSetChanged for the next word.
 */
public class WordRiddleGridViewAdapter extends BaseAdapter {

    private List<Character> characters;
    private Context context;

    /**
     * Keeps the caller's list object itself, so changes the activity makes to it show here once
     * notifyDataSetChanged runs.
     */
    WordRiddleGridViewAdapter(List<Character> characters, Context context) {
        this.characters = characters;
        this.context = context;
    }

    @Override
    public int getCount() {
        return characters.size();
    }

    @Override
    public Object getItem(int position) {
        return characters.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Ids are positions, not letters, so after a refill the same id names a different letter.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A null convertView or one of another type fails instanceof and gets a fresh view.
        WordRiddlegridView view = convertView instanceof WordRiddlegridView
                ? (WordRiddlegridView) convertView : new WordRiddlegridView(context);
        view.display(characters.get(position), false);
        return view;
    }
}
