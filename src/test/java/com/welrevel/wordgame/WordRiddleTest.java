/*
 * Robolectric tests for WordRiddleActivity, where a word's letters sit in four grid cells and are
 * dragged into up to five answer slots. play() opens the screen through game() and stores the
 * activity and its GridView in fields that every helper below reads, so it must run first in any
 * test that uses those helpers. ask() swaps the word list for one chosen word and rebuilds the
 * grid, cellsOf() turns that word's letters into cell positions for drag(), and assertCleared()
 * checks the board after a wrong or finished word. The tests cover a full five-word round, music
 * and the timer's lifecycle, the word list, the three- and five-letter layouts and checktimings().
 */
package com.welrevel.wordgame;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.graphics.Color;
import android.view.MotionEvent;
import android.view.View;
import android.widget.GridView;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

@RunWith(RobolectricTestRunner.class)
public class WordRiddleTest extends AppRun {

    /**
     * Answer slot ids in order, so slot(i) maps index 0..4 to the i-th slot.
     */
    private static final int[] SLOTS = {R.id.textView1, R.id.textView2, R.id.textView3, R.id.textView4, R.id.textView5};

    /**
     * Both fields are null until play() sets them.
     */
    private WordRiddleActivity game;
    private GridView grid;

    private WordRiddleActivity play() throws Exception {
        game = game(R.id.word_riddle, 0, 0, WordRiddleActivity.class).get();
        grid = game.findViewById(R.id.grid);
        return game;
    }

    private TextView slot(int i) {
        return game.findViewById(SLOTS[i]);
    }

    /**
     * The position indexes the GridView's laid-out children, which are all four cells here.
     */
    private TextView cellView(int position) {
        return grid.getChildAt(position).findViewById(R.id.text);
    }

    private String cell(int position) {
        return cellView(position).getText().toString();
    }

    /** The cells that spell the letters, each cell once. */
    private int[] cellsOf(String letters) {
        // Holds the cells not yet used. A word with a repeated letter, such as SHEEP, then maps
        // each E to a different cell. For cells A, B, A, C and letters "AA", the result is {0, 2}.
        // A letter that no free cell holds leaves its entry at 0.
        List<Integer> free = new ArrayList<>(Arrays.asList(0, 1, 2, 3));
        int[] cells = new int[letters.length()];
        for (int i = 0; i < cells.length; i++) {
            for (int position : free) {
                if (cell(position).equals(String.valueOf(letters.charAt(i)))) {
                    cells[i] = position;
                    // Integer.valueOf makes this remove the element itself, not the element at
                    // that index. The break right after it leaves the loop before the iterator
                    // over the changed list can advance and throw.
                    free.remove(Integer.valueOf(position));
                    break;
                }
            }
        }
        return cells;
    }

    /** The letters to drag: the word, less its last letter when that one is fixed in slot 5. */
    private String letters() {
        // Every asked word has 3 to 5 letters, so TIGER gives "TIGE" and CAT stays "CAT".
        String word = game.wordList.get(0);
        return word.length() == 5 ? word.substring(0, 4) : word;
    }

    private void ask(String word) {
        game.wordList.clear();
        game.wordList.add(word);
        // The adapter must be told of the new letters, or the grid children that cell() reads
        // would still show the old word.
        game.createGridLayout();
        game.adapter.notifyDataSetChanged();
        idle(10);
    }

    private void assertCleared() {
        // Only the slots the current word uses are checked, so slot 5 of a five-letter word, which
        // holds the fixed last letter, is not.
        for (int i = 0; i < letters().length(); i++) {
            assertEquals("", slot(i).getText().toString());
        }
        for (int position = 0; position < 4; position++) {
            assertEquals(Color.WHITE, cellView(position).getCurrentTextColor());
        }
    }

    @Test
    public void fiveWordsSolvedByDraggingEndTheRound() throws Exception {
        play();
        assertEquals(4, grid.getChildCount());
        TextView answer = game.findViewById(R.id.tv_answer);
        int primary = ContextCompat.getColor(game, R.color.colorPrimary);

        String letters = letters();
        int[] cells = cellsOf(letters);
        // Dragging fills the slots in order and marks the cells; a short lift clears them.
        drag(grid, cells[0], cells[1]);
        assertCleared();
        touch(grid, MotionEvent.ACTION_DOWN, cells[0]);
        touch(grid, MotionEvent.ACTION_MOVE, cells[0]);
        assertEquals(String.valueOf(letters.charAt(0)), slot(0).getText().toString());
        assertEquals(primary, cellView(cells[0]).getCurrentTextColor());
        touch(grid, MotionEvent.ACTION_UP, cells[0]);
        assertCleared();
        // A wrong word of full length clears too.
        List<Integer> wrong = new ArrayList<>();
        for (int cell : cells) {
            wrong.add(cell);
        }
        // Reshuffles until the cell order spells something other than the word. With repeated
        // letters, as in SHEE, some shuffles still spell the word and are retried.
        do {
            Collections.shuffle(wrong);
        } while (spell(wrong).equals(letters));
        drag(grid, wrong.stream().mapToInt(Integer::intValue).toArray());
        assertCleared();
        assertEquals("", answer.getText().toString());

        for (int solved = 1; solved <= 5; solved++) {
            // Read afresh each round because letters() and cellsOf() also take the word at index
            // 0. The test relies on the solved word being replaced there.
            String word = game.wordList.get(0);
            assertTrue(word, word.length() >= 3 && word.length() <= 5);
            for (int i = 0; i < 5; i++) {
                // For CAT, slots 0 to 2 are visible and slots 3 and 4 are gone.
                assertEquals(i < word.length() ? View.VISIBLE : View.GONE, slot(i).getVisibility());
            }
            drag(grid, cellsOf(letters()));
            assertEquals(solved + "/5", answer.getText().toString());
            // After the fifth word, the round-end dialog is checked instead of the next board.
            if (solved < 5) {
                assertEquals(word, shadowOf(WordSearch.getInstance().getTextToSpeech()).getLastSpokenText());
                assertEquals(word.substring(0, 1), slot(0).getText().toString());
                assertEquals(primary, slot(0).getCurrentTextColor());
                // Gives 1100 ms of idle time so the board can be reset for the next word before
                // assertCleared() runs.
                idle(1100);
                assertCleared();
            }
        }

        Dialog result = assertRoundEnd(game, "AnimalsEasyWordRiddle");

        result.findViewById(R.id.btn_menu).performClick();
        assertFalse(result.isShowing());
        assertTrue(WordSearch.FROM_WORDSEARCH);
        assertTrue(game.isFinishing());
    }

    private String spell(List<Integer> cells) {
        StringBuilder word = new StringBuilder();
        for (int cell : cells) {
            word.append(cell(cell));
        }
        return word.toString();
    }

    @Test
    public void musicAndBack() throws Exception {
        assertMusicAndBack(play());
    }

    @Test
    public void musicTurnedOnPausesWithTheScreenAndPlaysOnReturnAndTheTimerEndsWithTheScreen() throws Exception {
        PreferenceManager.savePref(WordSearch.SOUND, false);
        ActivityController<WordRiddleActivity> controller = game(R.id.word_riddle, 0, 0, WordRiddleActivity.class);
        assertMusicFollowsTheScreen(controller);
        // The host ends the screen without back, as on a rotation.
        controller.pause().stop().destroy();
        // java.util.Timer throws IllegalStateException from schedule() once it has been cancelled,
        // so this shows destroy() cancelled the screen's timer.
        Timer timer = ReflectionHelpers.getField(controller.get(), "timer");
        assertThrows(IllegalStateException.class, () -> timer.schedule(new TimerTask() {
            @Override
            public void run() {
            }
        }, 0));
    }

    @Test
    public void onlyTheCategorysWordsOfThreeToFiveLettersAreAsked() throws Exception {
        play();
        // The copy is sorted so the comparison holds whatever order the words are in, and the
        // game's own list stays unchanged.
        List<String> words = new ArrayList<>(game.wordList);
        Collections.sort(words);
        assertEquals(Arrays.asList("BEAR", "CAT", "COW", "DEER", "DOG", "HORSE", "LION", "SHEEP", "TIGER", "WOLF", "ZEBRA"), words);
    }

    @Test
    public void aThreeLetterWordGetsAFourthCellAndAFiveLetterWordShowsItsLastLetter() throws Exception {
        play();
        ask("CAT");
        // Three letters still fill four cells, while slot 3 is hidden.
        assertEquals(4, grid.getChildCount());
        assertEquals(View.VISIBLE, slot(2).getVisibility());
        assertEquals(View.GONE, slot(3).getVisibility());
        drag(grid, cellsOf("CAT"));
        assertEquals("1/5", ((TextView) game.findViewById(R.id.tv_answer)).getText().toString());
        idle(1100);

        ask("TIGER");
        assertEquals(View.VISIBLE, slot(4).getVisibility());
        // The fifth letter is shown in slot 5, so only T, I, G and E stay in the cells to be
        // dragged.
        assertEquals("R", slot(4).getText().toString());
        List<String> cells = Arrays.asList(cell(0), cell(1), cell(2), cell(3));
        Collections.sort(cells);
        assertEquals(Arrays.asList("E", "G", "I", "T"), cells);
        drag(grid, cellsOf("TIGE"));
        // The count goes on from the CAT solved above.
        assertEquals("2/5", ((TextView) game.findViewById(R.id.tv_answer)).getText().toString());
    }

    @Test
    public void aTimeIsTheBestWhenThereIsNoneOrItIsShorter() throws Exception {
        play();
        // A best time of "00 : 00" counts as none, so any time beats it. A time must be strictly
        // shorter to win: 49 s beats 50 s, but 50 s ties and 70 s loses.
        assertTrue(game.checktimings("05 : 00", "00 : 00"));
        assertTrue(game.checktimings("00 : 49", "00 : 50"));
        assertFalse(game.checktimings("00 : 50", "00 : 50"));
        assertFalse(game.checktimings("01 : 10", "00 : 50"));
    }
}
