/*
 * Presses each of the menu's two game buttons on the same MainActivity, checks the game type
 * stored in WordSearch's static field, and opens the category list that was started to check its
 * three named groups in order and the level count of the first one: three for Word Search, two for
 * Word Riddle.
 */
package com.welrevel.wordgame;

import static org.junit.Assert.assertEquals;

import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class MenuTest extends AppRun {

    @Test
    public void eachGameButtonSetsItsGameAndOpensTheCategories() throws Exception {
        MainActivity menu = menu();

        menu.findViewById(R.id.word_search).performClick();
        assertEquals(WordSearch.WORDSEARCH, WordSearch.SELECTED_GAME_TYPE);
        assertCategories(next(menu, SelectCategoryActivity.class), 3);

        // next reads the activity the menu asked for last, which is the list from this second
        // press.
        menu.findViewById(R.id.word_riddle).performClick();
        assertEquals(WordSearch.WORDRIDDLE, WordSearch.SELECTED_GAME_TYPE);
        assertCategories(next(menu, SelectCategoryActivity.class), 2);
    }

    private static void assertCategories(SelectCategoryActivity list, int levels) {
        ExpandableListAdapter adapter = ((ExpandableListView) list.findViewById(R.id.cat_listview)).getExpandableListAdapter();
        assertEquals(3, adapter.getGroupCount());
        assertEquals("Animals", adapter.getGroup(0));
        assertEquals("Fruits", adapter.getGroup(1));
        assertEquals("Colours", adapter.getGroup(2));
        assertEquals(levels, adapter.getChildrenCount(0));
    }
}
