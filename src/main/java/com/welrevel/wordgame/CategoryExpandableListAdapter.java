/*
 * Feeds an animated expandable list in which each category is a group row, and every level from
 * one shared list appears as a child under each category. Group rows show the category name and a
 * star rating taken from the category rating map. Child rows show the level name, the best time
 * saved in preferences for the current game type, and the level rating. Both row kinds reuse
 * inflated views through holder objects kept in the view tag. The lists and maps are kept as
 * passed to the constructor, so their contents at bind time decide what each row shows.
 */
package com.welrevel.wordgame;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RatingBar;
import android.widget.TextView;

import java.util.HashMap;
import java.util.List;
import java.util.Objects;

public class CategoryExpandableListAdapter extends AnimatedExpandableListView.AnimatedExpandableListAdapter {

    private Context context;
    /**
     * Levels are not grouped per category: this one list supplies the children of every group.
     */
    private List<String> categoryList;
    private List<String> levelList;
    /**
     * Keyed by category name; the value is divided by 3 before it becomes the group's star rating.
     */
    private HashMap<String, Integer> cat_rating_hashmap;
    /**
     * Keyed by category name followed directly by level name, without the game type that the score
     * keys add.
     */
    private HashMap<String, Integer> level_rating_hashmap;

    CategoryExpandableListAdapter(Context context, List<String> categoryList, List<String> levelList,
                                         HashMap<String, Integer> cat_rating_hashmap, HashMap<String, Integer> level_rating_hashmap) {
        this.context = context;
        this.categoryList = categoryList;
        this.levelList = levelList;
        this.cat_rating_hashmap = cat_rating_hashmap;
        this.level_rating_hashmap = level_rating_hashmap;
    }

    @Override
    public Object getChild(int groupPosition, int childPosition) {
        // groupPosition is ignored because every category shares levelList.
        return levelList.get(childPosition);
    }


    @Override
    public int getGroupCount() {
        return categoryList.size();
    }

    @Override
    public int getRealChildrenCount(int groupPosition) {
        return levelList.size();
    }

    @Override
    public void onGroupExpanded(int groupPosition) {
        super.onGroupExpanded(groupPosition);
    }

    @Override
    public long getChildId(int groupPosition, int childPosition) {
        // Ids are plain positions, which is why hasStableIds reports false.
        return childPosition;
    }

    @Override
    public boolean hasStableIds() {
        return false;
    }

    @Override
    public View getGroupView(int groupPosition, boolean isExpanded, View view, final ViewGroup parent) {
        ViewHolder holder;

        // A row is inflated only when there is no view to recycle; its holder is stored as the tag
        // so later binds skip the findViewById lookups.
        if (view == null) {
            LayoutInflater inflater = (LayoutInflater) this.context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            view = Objects.requireNonNull(inflater).inflate(R.layout.list_category_item, null);
            holder = new ViewHolder();

            holder.cat_name = view.findViewById(R.id.cat_name);
            holder.rating_bar = view.findViewById(R.id.rating_bar);

            view.setTag(holder);

        } else {
            holder = (ViewHolder) view.getTag();
        }

        final TextView cat_name = holder.cat_name;
        final RatingBar rating_bar = holder.rating_bar;
        Typeface fontStyleMedium = Typeface.createFromAsset(context.getAssets(), context.getString(R.string.font));

        cat_name.setTypeface(fontStyleMedium);
        cat_name.setText(categoryList.get(groupPosition));
        // Example: a stored value of 6 shows 2 stars. A category with no entry in the map makes
        // requireNonNull throw a NullPointerException.
        rating_bar.setRating(Objects.requireNonNull(cat_rating_hashmap.get(categoryList.get(groupPosition))) / 3f);

        return view;
    }

    @Override
    public View getRealChildView(int groupPosition, final int childPosition, boolean isLastChild, View view, ViewGroup parent) {
        ViewHolderChild holderChild;

        if (view == null) {
            LayoutInflater inflater = (LayoutInflater) this.context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            view = Objects.requireNonNull(inflater).inflate(R.layout.list_level_item, null);
            holderChild = new ViewHolderChild();

            holderChild.view_divider = view.findViewById(R.id.view_divider);
            holderChild.level_name = view.findViewById(R.id.level_name);
            holderChild.tv_best_record = view.findViewById(R.id.tv_best_record);
            holderChild.best_record = view.findViewById(R.id.best_record);
            holderChild.rating_bar = view.findViewById(R.id.rating_bar);

            view.setTag(holderChild);

        } else {
            holderChild = (ViewHolderChild) view.getTag();
        }

        final View view_divider = holderChild.view_divider;
        final TextView level_name = holderChild.level_name;
        final TextView tv_best_record = holderChild.tv_best_record;
        final TextView best_record = holderChild.best_record;
        final RatingBar rating_bar = holderChild.rating_bar;

        Typeface fontStyleMedium = Typeface.createFromAsset(context.getAssets(), context.getString(R.string.font));
        level_name.setTypeface(fontStyleMedium);
        tv_best_record.setTypeface(fontStyleMedium);
        best_record.setTypeface(fontStyleMedium);

        // The last level in a group gets a transparent divider with a minimum height of 20 px as
        // spacing; a recycled row loses it again.
        if (isLastChild) {
            view_divider.setMinimumHeight(20);
            view_divider.setBackgroundColor(Color.TRANSPARENT);
        } else {
            view_divider.setMinimumHeight(0);
            view_divider.setBackgroundColor(Color.WHITE);
        }

        level_name.setText(levelList.get(childPosition));

        // Best times are stored per category, level and currently selected game type, concatenated
        // with no separator, so each game type keeps its own records.
        String scoreKey = categoryList.get(groupPosition) + levelList.get(childPosition) + WordSearch.SELECTED_GAME_TYPE;
        String score = PreferenceManager.getPref(scoreKey, "00 : 00");
        // "00 : 00" is both the default for a missing key and the marker for no record, so a time
        // saved as exactly that value is shown as unplayed.
        if (!score.equals("00 : 00")) {
            best_record.setText(score);
            // Reached only for levels with a record, so the level rating map needs entries just
            // for those; its value is used as stars without scaling.
            rating_bar.setRating(Objects.requireNonNull
                    (level_rating_hashmap.get(categoryList.get(groupPosition) + levelList.get(childPosition))));
        } else {
            // Unplayed levels show a placeholder and zero stars, which also clears any rating left
            // on a recycled row.
            best_record.setText("-- : --");
            rating_bar.setRating(0);
        }

        return view;
    }

    @Override
    public Object getGroup(int groupPosition) {
        return categoryList.get(groupPosition);
    }

    @Override
    public long getGroupId(int groupPosition) {
        return groupPosition;
    }

    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        // Every level row accepts clicks.
        return true;
    }

    private static class ViewHolder {

        TextView cat_name;
        RatingBar rating_bar;
    }

    private static class ViewHolderChild {

        View view_divider;
        TextView level_name;
        TextView tv_best_record;
        TextView best_record;
        RatingBar rating_bar;
    }
}
