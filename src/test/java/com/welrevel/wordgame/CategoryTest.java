/*
 * Drives the category list of SelectCategoryActivity opened from the menu, writing best times into
 * preferences first and checking the stars on group rows and level rows, the animated expand and
 * collapse, the game and category id each level starts, and the refresh after a game. Every helper
 * reads the listview field that open sets, so open must run first in each test. Rows are addressed
 * by flat position: an expanded group's levels follow its row, pushing the later groups down.
 */
package com.welrevel.wordgame;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.animation.ScaleAnimation;
import android.widget.RatingBar;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class CategoryTest extends AppRun {

    /**
     * Null until open runs; each helper below dereferences it.
     */
    private AnimatedExpandableListView listview;

    private ActivityController<SelectCategoryActivity> open(int button) throws Exception {
        ActivityController<SelectCategoryActivity> list = list(button);
        listview = list.get().findViewById(R.id.cat_listview);
        return list;
    }

    /**
     * Subtracts the first visible position to turn a flat position into a child index; a row
     * scrolled out of view gives null.
     */
    private View row(int flatPosition) {
        return listview.getChildAt(flatPosition - listview.getFirstVisiblePosition());
    }

    private void click(int flatPosition) {
        click(listview, flatPosition);
    }

    private void tap(int flatPosition) {
        tap(listview, flatPosition);
    }

    private float stars(int flatPosition) {
        return ((RatingBar) row(flatPosition).findViewById(R.id.rating_bar)).getRating();
    }

    private String best(int flatPosition) {
        return ((TextView) row(flatPosition).findViewById(R.id.best_record)).getText().toString();
    }

    @Test
    public void categoriesShowTheSumOfTheirLevelsStars() throws Exception {
        // Keys join category, level and game type. Animals gets 3 stars for Easy 00 : 30 and 2 for
        // Hard 02 : 30, 5 in all, and its bar is asserted at 5/3; Fruits' Medium 02 : 30 gives 1,
        // so 1/3.
        PreferenceManager.savePref("AnimalsEasyWordSearch", "00 : 30");
        PreferenceManager.savePref("AnimalsHardWordSearch", "02 : 30");
        PreferenceManager.savePref("FruitsMediumWordSearch", "02 : 30");
        // A Word Riddle time must not count in the Word Search list, so Colours stays at 0.
        PreferenceManager.savePref("ColoursEasyWordRiddle", "00 : 30");
        open(R.id.word_search);

        assertEquals("Animals", ((TextView) row(0).findViewById(R.id.cat_name)).getText().toString());
        assertEquals(5 / 3f, stars(0), 0.05);
        assertEquals(1 / 3f, stars(1), 0.05);
        assertEquals(0, stars(2), 0);
    }

    @Test
    public void groupsExpandAndCollapseWithAnimationOneAtATime() throws Exception {
        open(R.id.word_search);

        // Expands Animals; its levels take flat positions 1 to 3.
        tap(0);
        assertTrue(listview.isGroupExpanded(0));
        assertEquals("Easy", ((TextView) row(1).findViewById(R.id.level_name)).getText().toString());
        // The level row that grew in still carries its ScaleAnimation, already ended after the
        // tap's idle.
        assertTrue(row(1).getAnimation() instanceof ScaleAnimation);
        assertTrue(row(1).getAnimation().hasEnded());

        // The host runs an animation through on idling: the first group stays open while its
        // rows shrink, and closes after.
        click(4);
        // With Animals open, flat 4 is the Fruits row; it opens at once while Animals waits for
        // its rows to shrink.
        assertTrue(listview.isGroupExpanded(0));
        assertTrue(listview.isGroupExpanded(1));
        idle(10);
        assertFalse(listview.isGroupExpanded(0));
        assertTrue(listview.isGroupExpanded(1));

        // Animals is closed by now, so flat 1 is the open Fruits row, and clicking it closes it
        // after the delay.
        click(1);
        assertTrue(listview.isGroupExpanded(1));
        idle(10);
        assertFalse(listview.isGroupExpanded(1));
        // Once every group is closed, flat 2 is the Colours row and carries no animation.
        assertNull(row(2).getAnimation());
    }

    @Test
    public void eachLevelOpensItsGameWithTheCategoryId() throws Exception {
        SelectCategoryActivity list = open(R.id.word_search).get();
        // No group is open at first, so flat 1 is Fruits; its levels then sit at 2 to 4 and flat 3
        // is Medium.
        tap(1);
        tap(3);
        assertEquals(WordSearch.MEDIUM, WordSearch.SELECTED_LEVEL);
        assertEquals(2, shadowOf(list).getNextStartedActivity().getIntExtra("Cat_Id", 0));

        // open starts a new menu and list. Word Riddle has two levels, so with Colours at flat 2
        // open, flat 3 is Easy and flat 4 is Hard, and the two start different activities.
        list = open(R.id.word_riddle).get();
        tap(2);
        tap(3);
        Intent easy = shadowOf(list).getNextStartedActivity();
        assertEquals(WordRiddleActivity.class.getName(), easy.getComponent().getClassName());
        assertEquals(3, easy.getIntExtra("Cat_Id", 0));
        tap(4);
        assertEquals(WordSearch.HARD, WordSearch.SELECTED_LEVEL);
        assertEquals(WordRiddleHardActivity.class.getName(), shadowOf(list).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void comingBackFromAGameRefreshesTheStars() throws Exception {
        ActivityController<SelectCategoryActivity> list = open(R.id.word_search);
        tap(0);
        tap(1);
        assertEquals("-- : --", best(1));
        Activity game = next(list.get(), WordSearchActivity.class);
        // The list is paused and stopped as when the game covers it, and the record is written
        // meanwhile, as a finished round would write it.
        list.pause().stop();
        PreferenceManager.savePref("AnimalsEasyWordSearch", "00 : 45");
        game.onBackPressed();
        // The list must read the preferences again on its return for the new time to show.
        list.restart().resume();
        idle(10);

        // Easy 00 : 45 earns 3 stars, so the Animals bar shows 3 / 3 = 1.
        assertEquals(1, stars(0), 0.05);
        assertEquals("00 : 45", best(1));
        assertEquals(3, stars(1), 0);
    }

    @Test
    public void levelStarsFollowTheBandsWithHardOneMinuteLonger() throws Exception {
        PreferenceManager.savePref("AnimalsEasyWordSearch", "00 : 59");
        PreferenceManager.savePref("AnimalsMediumWordSearch", "01 : 00");
        PreferenceManager.savePref("AnimalsHardWordSearch", "02 : 00");
        PreferenceManager.savePref("FruitsEasyWordSearch", "01 : 01");
        PreferenceManager.savePref("FruitsMediumWordSearch", "02 : 59");
        PreferenceManager.savePref("FruitsHardWordSearch", "03 : 59");
        PreferenceManager.savePref("ColoursEasyWordSearch", "00 : 00");
        PreferenceManager.savePref("ColoursMediumWordSearch", "03 : 01");
        PreferenceManager.savePref("ColoursHardWordSearch", "01 : 59");
        open(R.id.word_search);

        // Rows are groups and columns Easy, Medium, Hard: Easy 00 : 59 gives 3 but 01 : 01 gives
        // 2, while Hard 01 : 59 still gives 3 and 02 : 00 gives 2.
        float[][] expected = {{3, 2, 2}, {2, 1, 1}, {0, 0, 3}};
        // Group g's row is at flat g + 3 while group g - 1 is open, e.g. Fruits at 4; after the
        // tap closes the group before, g's own levels sit at g + 1 to g + 3.
        for (int group = 0; group < 3; group++) {
            // The group before is open above this one until the tap closes it.
            tap(group == 0 ? 0 : group + 3);
            for (int level = 0; level < 3; level++) {
                assertEquals("group " + group + " level " + level, expected[group][level], stars(group + 1 + level), 0);
            }
        }
        // "00 : 00" is no record; the other times are shown as they are.
        assertEquals("-- : --", best(3));
        assertEquals("03 : 01", best(4));
        // The group bars sum their levels: Animals 3 + 2 + 2 = 7 and Fruits 2 + 1 + 1 = 4, each
        // shown over three.
        assertEquals(7 / 3f, stars(0), 0.05);
        assertEquals(4 / 3f, stars(1), 0.05);
    }
}
