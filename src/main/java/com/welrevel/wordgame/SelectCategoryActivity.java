/*
 * Shows the categories read from DatabaseHelper as groups of an animated expandable list, with the
 * difficulty levels of the chosen game type as each group's children, and a star rating for every
 * category and level. Ratings come from best times that PreferenceManager holds under category,
 * level and game type. prepareData has to run after levelList is filled, since both rating passes
 * and the adapter index it. Tapping a level stores it in WordSearch.SELECTED_LEVEL and starts the
 * matching game screen with the category id. onResume refreshes the ratings when
 * WordSearch.FROM_WORDSEARCH is set.
 */
package com.welrevel.wordgame;

import android.content.Intent;
import android.graphics.Typeface;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.view.View;
import android.widget.ExpandableListView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;

public class SelectCategoryActivity extends AppCompatActivity {

    private DatabaseHelper db;
    private List<String> categoryList;
    private CategoryExpandableListAdapter adapter;

    private AnimatedExpandableListView listview;
    /**
     * Returning true skips the list's own expand and collapse, so only the animated versions run;
     * a group that gets expanded is also made the list's selection.
     */
    private ExpandableListView.OnGroupClickListener onParentClick = new ExpandableListView.OnGroupClickListener() {
        @Override
        public boolean onGroupClick(ExpandableListView expandableListView, View view, int i, long l) {

            if (listview.isGroupExpanded(i)) {
                listview.collapseGroupWithAnimation(i);
            } else {
                listview.expandGroupWithAnimation(i);
                listview.setSelectedGroup(i);
            }
            return true;
        }
    };

    /**
     * The key is the category name joined directly to the level string, and the value runs from 0
     * to 3; levels with no saved time get no key.
     */
    private HashMap<String, Integer> level_rating_hashmap = new HashMap<>();

    /**
     * Maps a category name to the sum of its level ratings, so at most 9 with three levels and 6
     * with the two riddle levels.
     */
    private HashMap<String, Integer> cat_rating_hashmap = new HashMap<>();
    /**
     * Child positions in the list are indexes into this list, so its order decides which level
     * each child row opens.
     */
    private List<String> levelList = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_select_category);
        listview = findViewById(R.id.cat_listview);
        TextView title = findViewById(R.id.title);
        final Typeface typeface = Typeface.createFromAsset(getAssets(), getString(R.string.font));
        title.setTypeface(typeface);

        // Word riddle has no MEDIUM level; every other game type gets all three.
        if (WordSearch.SELECTED_GAME_TYPE.equals(WordSearch.WORDRIDDLE)) {
            levelList.add(WordSearch.EASY);
            levelList.add(WordSearch.HARD);
        } else {
            levelList.add(WordSearch.EASY);
            levelList.add(WordSearch.MEDIUM);
            levelList.add(WordSearch.HARD);
        }

        prepareData();

        /* Handle Child Click */
        listview.setOnChildClickListener(onChildClickListener);

        /* Animated Click */
        listview.setOnGroupClickListener(onParentClick);

        /*  Group Expand */
        listview.setOnGroupExpandListener(onGroupExpand);
    }


    private void prepareData() {
        db = DatabaseHelper.getInstance(this);
        // Rows arrive in cat_id order, and group positions index this list, so removing names
        // shifts positions; onChildClick therefore maps a position back to an id by name.
        categoryList = db.getCategoryNames();

        // Remove categories which have no data
        categoryList.remove("Sports");
        // remove(Object) drops the first equal entry and does nothing when the name is absent.
        categoryList.remove("Numbers");

        // Both passes must finish before the adapter is built; onResume later refills these same
        // map objects and then calls notifyDataSetChanged.
        calculateCategoryRating();
        calculateLevelRating();

        adapter = new CategoryExpandableListAdapter(this, categoryList, levelList, cat_rating_hashmap, level_rating_hashmap);

        listview.setAdapter(adapter);
    }

    /**
     * Preferences are keyed by category, level and game type; "00 : 00" means never played, and
     * then no entry is made. For non-HARD levels, under 1:00 gives 3, 1:00 to 2:00 gives 2 and
     * 2:00 to 3:00 gives 1. HARD shifts each band up by one minute. A band holds its lower bound,
     * so "00 : 45" on EASY gives 3, and exactly "01 : 00" gives 2.
     */
    private void calculateLevelRating() {
        // calculate level rating of every level
        for (int i = 0; i < categoryList.size(); i++){
            for(int k = 0; k < levelList.size(); k++) {
                // The key is category name, level and game type concatenated with no separator; a
                // missing key reads as the "00 : 00" default.
                String best_time = PreferenceManager.getPref(categoryList.get(i) + levelList.get(k)
                        + WordSearch.SELECTED_GAME_TYPE, "00 : 00");
                // A stored time of exactly "00 : 00" counts as never played, so that level stays
                // out of the map.
                if (best_time.equals("00 : 00")) {
                    // No Rating Has To Be Added
                } else {
                    try {
                        // Get results time
                        Date best_date = new SimpleDateFormat("mm : ss", Locale.getDefault()).parse(best_time);

                        // Some dates to compare results time too
                        Date date_00_00 = new SimpleDateFormat("mm : ss", Locale.getDefault()).parse("00 : 00");
                        // Every threshold is parsed with the same pattern as the best time, so all
                        // land on the same base date and before/after compare only minutes and
                        // seconds.
                        Date date_01_00 = new SimpleDateFormat("mm : ss", Locale.getDefault()).parse("01 : 00");
                        Date date_02_00 = new SimpleDateFormat("mm : ss", Locale.getDefault()).parse("02 : 00");
                        Date date_03_00 = new SimpleDateFormat("mm : ss", Locale.getDefault()).parse("03 : 00");
                        Date date_04_00 = new SimpleDateFormat("mm : ss", Locale.getDefault()).parse("04 : 00");

                        // Put rating to level_rating_hashmap with cat name and level as key
                        if (levelList.get(k).equals(WordSearch.HARD)) {
                            // Take into account different times for hard level
                            if (best_date.after(date_00_00) && best_date.before(date_02_00)) {
                                // HARD example: "01 : 59" is before 02 : 00 and gets 3, "02 : 00"
                                // falls to the next branch and gets 2, and "03 : 30" gets 1.
                                level_rating_hashmap.put(categoryList.get(i) + levelList.get(k), 3);
                            } else if (!best_date.before(date_02_00) && best_date.before(date_03_00)) {
                                level_rating_hashmap.put(categoryList.get(i) + levelList.get(k), 2);
                            } else if (!best_date.before(date_03_00) && best_date.before(date_04_00)) {
                                level_rating_hashmap.put(categoryList.get(i) + levelList.get(k), 1);
                            } else {
                                // A HARD time at or past 04 : 00 still gets an entry with 0,
                                // unlike an unplayed level, which gets none.
                                level_rating_hashmap.put(categoryList.get(i) + levelList.get(k), 0);
                            }
                        } else {
                            if (best_date.after(date_00_00) && best_date.before(date_01_00)) {
                                level_rating_hashmap.put(categoryList.get(i) + levelList.get(k), 3);
                            } else if (!best_date.before(date_01_00) && best_date.before(date_02_00)) {
                                level_rating_hashmap.put(categoryList.get(i) + levelList.get(k), 2);
                            } else if (!best_date.before(date_02_00) && best_date.before(date_03_00)) {
                                level_rating_hashmap.put(categoryList.get(i) + levelList.get(k), 1);
                            } else {
                                // On the other levels, 03 : 00 or slower stores 0.
                                level_rating_hashmap.put(categoryList.get(i) + levelList.get(k), 0);
                            }
                        }
                    } catch (ParseException e) {
                        // A time that fails to parse leaves this level without an entry, and the
                        // loop goes on with the next level.
                        e.printStackTrace();
                    }
                }
            }
        }
    }

    /**
     * Uses the same bands as calculateLevelRating, summed per category. Unplayed levels and slow
     * times add nothing.
     */
    private void calculateCategoryRating() {
        // calculate category rating of every category
        for (int i = 0; i < categoryList.size(); i++){
            // Reset for each category, so a sum covers only that category's own levels.
            int rating = 0;
            for(int k = 0; k < levelList.size(); k++) {
                String best_time = PreferenceManager.getPref(categoryList.get(i) + levelList.get(k)
                        + WordSearch.SELECTED_GAME_TYPE, "00 : 00");
                if (best_time.equals("00 : 00")) {
                    // No Rating Has To Be Added
                } else {
                    try {
                        // Get results time
                        Date best_date = new SimpleDateFormat("mm : ss", Locale.getDefault()).parse(best_time);

                        // Some dates to compare results time too
                        Date date_00_00 = new SimpleDateFormat("mm : ss", Locale.getDefault()).parse("00 : 00");
                        Date date_01_00 = new SimpleDateFormat("mm : ss", Locale.getDefault()).parse("01 : 00");
                        Date date_02_00 = new SimpleDateFormat("mm : ss", Locale.getDefault()).parse("02 : 00");
                        Date date_03_00 = new SimpleDateFormat("mm : ss", Locale.getDefault()).parse("03 : 00");
                        Date date_04_00 = new SimpleDateFormat("mm : ss", Locale.getDefault()).parse("04 : 00");

                        // Add each rating of every level
                        // And put the category_rating sum to cat_rating_hashmap with cat name as key and category_rating as value
                        if (levelList.get(k).equals(WordSearch.HARD)) {
                            // Take into account different times for hard level
                            if (best_date.after(date_00_00) && best_date.before(date_02_00)) {
                                // Worked example with three levels: EASY "00 : 40" adds 3, MEDIUM
                                // unplayed adds 0 and HARD "02 : 10" adds 2, for a total of 5.
                                rating += 3;
                            } else if (!best_date.before(date_02_00) && best_date.before(date_03_00)) {
                                rating += 2;
                            } else if (!best_date.before(date_03_00) && best_date.before(date_04_00)) {
                                rating += 1;
                            }
                        } else {
                            if (best_date.after(date_00_00) && best_date.before(date_01_00)) {
                                rating += 3;
                            } else if (!best_date.before(date_01_00) && best_date.before(date_02_00)) {
                                rating += 2;
                            } else if (!best_date.before(date_02_00) && best_date.before(date_03_00)) {
                                rating += 1;
                            }
                        }
                    } catch (ParseException e) {
                        // An unparsable time adds nothing, but the category's sum is still stored.
                        e.printStackTrace();
                    }
                }
                // Written after each level, so the map holds partial sums on the way; the write
                // after the last level leaves the full total.
                cat_rating_hashmap.put(categoryList.get(i), rating);
            }
        }
    }

    /**
     * groupPosition indexes categoryList and childPosition indexes levelList, the same lists
     * handed to the adapter.
     */
    ExpandableListView.OnChildClickListener onChildClickListener = new ExpandableListView.OnChildClickListener() {
        @Override
        public boolean onChildClick(ExpandableListView expandableListView, View view, int groupPosition, int childPosition, long l) {
            MediaPlayer.create(SelectCategoryActivity.this, R.raw.button_click_music).start();

            String category = categoryList.get(groupPosition);
            // getCategoryId returns 0 when no row has this name, and that 0 is then passed on as
            // the Cat_Id extra.
            final int category_id = db.getCategoryId(category);

            // Word search opens one screen for every level, while the riddle picks its screen by
            // level; riddle levels are only EASY and HARD, so the else branch covers HARD.
            if (WordSearch.SELECTED_GAME_TYPE.equals(WordSearch.WORDSEARCH)) {
                // SELECTED_LEVEL is a static field set before the launch, next to the Cat_Id extra
                // on the intent.
                WordSearch.SELECTED_LEVEL = levelList.get(childPosition);
                Intent intent = new Intent(SelectCategoryActivity.this, WordSearchActivity.class);
                intent.putExtra("Cat_Id", category_id);
                SelectCategoryActivity.this.startActivity(intent);
            } else {
                if (levelList.get(childPosition).equals(WordSearch.EASY)) {
                    WordSearch.SELECTED_LEVEL = levelList.get(childPosition);
                    Intent intent = new Intent(SelectCategoryActivity.this, WordRiddleActivity.class);
                    intent.putExtra("Cat_Id", category_id);
                    SelectCategoryActivity.this.startActivity(intent);
                } else  {
                    WordSearch.SELECTED_LEVEL = levelList.get(childPosition);
                    Intent intent = new Intent(SelectCategoryActivity.this, WordRiddleHardActivity.class);
                    intent.putExtra("Cat_Id", category_id);
                    SelectCategoryActivity.this.startActivity(intent);
                }
            }

            // Returning true marks the child click as handled.
            return true;
        }
    };

    /**
     * -1 means no group has been expanded yet.
     */
    private int lastExpandedPosition = -1;
    ExpandableListView.OnGroupExpandListener onGroupExpand = new ExpandableListView.OnGroupExpandListener() {
        @Override
        public void onGroupExpand(int i) {
            MediaPlayer.create(SelectCategoryActivity.this, R.raw.button_click_music).start();
            // Collapsing the previously expanded group keeps at most one group open; expanding the
            // same group again skips the collapse.
            if (lastExpandedPosition != -1 && i != lastExpandedPosition) {
                listview.collapseGroupWithAnimation(lastExpandedPosition);
            }
            lastExpandedPosition = i;
        }
    };

    @Override
    protected void onResume() {
        super.onResume();

        // The flag is cleared before recomputing, so later resumes skip the work until it is set
        // again.
        if (WordSearch.FROM_WORDSEARCH) {
            WordSearch.FROM_WORDSEARCH = false;
            // Both rating maps are overwritten key by key, not cleared, before the list redraws
            // from them.
            calculateCategoryRating();
            calculateLevelRating();
            adapter.notifyDataSetChanged();
        }

    }
}
