/*
 * Plays the Word Riddle hard level of Animals, group 0 level 1, on a grid of nine cells, finding
 * each word's path of side-by-side cells by a depth-first search over the grid's items and
 * dragging a finger along it. ask puts a single chosen word into the activity's word list and
 * rebuilds the grid, so layout and hint can be checked for known words. The tests share the game
 * and grid fields that play sets, and also cover the ten-word round with its result, the music and
 * the best-time comparison.
 */
package com.welrevel.wordgame;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.view.View;
import android.widget.GridView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class WordRiddleHardTest extends AppRun {

    /**
     * The nine answer slots in order; the ten-word test expects slot i visible only while i is
     * below the word's length.
     */
    private static final int[] SLOTS = {R.id.textView1, R.id.textView2, R.id.textView3, R.id.textView4,
            R.id.textView5, R.id.textView6, R.id.textView7, R.id.textView8, R.id.textView9};

    private WordRiddleHardActivity game;
    private GridView grid;

    private WordRiddleHardActivity play() throws Exception {
        game = game(R.id.word_riddle, 0, 1, WordRiddleHardActivity.class).get();
        grid = game.findViewById(R.id.grid);
        return game;
    }

    private String hint() {
        return ((TextView) game.findViewById(R.id.hint)).getText().toString();
    }

    /** Cells side by side, each once, that spell the word; null if there are none. */
    private int[] path(String word) {
        // Tries each of the nine cells as the first letter and returns the first path found.
        for (int start = 0; start < 9; start++) {
            List<Integer> cells = new ArrayList<>();
            if (walk(word, start, cells)) {
                return cells.stream().mapToInt(Integer::intValue).toArray();
            }
        }
        return null;
    }

    private boolean walk(String word, int position, List<Integer> cells) {
        // Rejects a used cell or one whose item is not the next letter, the one at index
        // cells.size(); with two cells taken, TIGER needs "G".
        if (cells.contains(position) || !grid.getItemAtPosition(position).toString().equals(word.substring(cells.size(), cells.size() + 1))) {
            return false;
        }
        cells.add(position);
        if (cells.size() == word.length()) {
            return true;
        }
        // Position 5 is row 1, column 2; its sides are 2, 8 and 4, and column 3 falls outside the
        // grid.
        int row = position / 3, col = position % 3;
        int[][] sides = {{row - 1, col}, {row + 1, col}, {row, col - 1}, {row, col + 1}};
        for (int[] side : sides) {
            if (side[0] >= 0 && side[0] < 3 && side[1] >= 0 && side[1] < 3 && walk(word, side[0] * 3 + side[1], cells)) {
                return true;
            }
        }
        // Backtracks, freeing the cell for another branch.
        cells.remove(cells.size() - 1);
        return false;
    }

    /**
     * Leaves only this word in wordList before createGridLayout, then refreshes the adapter and
     * runs the looper so the grid's children match the new letters.
     */
    private void ask(String word) {
        game.wordList.clear();
        game.wordList.add(word);
        game.createGridLayout();
        game.adapter.notifyDataSetChanged();
        idle(10);
    }

    @Test
    public void tenWordsSolvedAlongTheirPathsEndTheRound() throws Exception {
        play();
        TextView answer = game.findViewById(R.id.tv_answer);
        // A drag over the word's first cell alone leaves the first slot empty.
        drag(grid, path(game.word)[0]);
        assertEquals("", ((TextView) game.findViewById(R.id.textView1)).getText().toString());

        for (int solved = 1; solved <= 10; solved++) {
            String word = game.word;
            assertEquals(9, grid.getChildCount());
            assertTrue(word, word.length() >= 5 && word.length() <= 9);
            assertTrue(hint(), hint().startsWith("Hint : " + word.charAt(0) + " _ _ "));
            for (int i = 0; i < 9; i++) {
                assertEquals(i < word.length() ? View.VISIBLE : View.GONE, game.findViewById(SLOTS[i]).getVisibility());
            }
            drag(grid, path(word));
            assertEquals(solved + "/10", answer.getText().toString());
            if (solved < 10) {
                // Before the tenth word the game speaks the solved word and, after 1100 ms, clears
                // the slots for the next one.
                assertEquals(word, shadowOf(WordSearch.getInstance().getTextToSpeech()).getLastSpokenText());
                idle(1100);
                assertEquals("", ((TextView) game.findViewById(R.id.textView1)).getText().toString());
            }
        }

        Dialog result = assertRoundEnd(game, "AnimalsHardWordRiddle");

        // Play again finishes this game and starts a new one with the same category id, 1.
        result.findViewById(R.id.btn_playagain).performClick();
        assertTrue(game.isFinishing());
        assertEquals(1, next(game, WordRiddleHardActivity.class).getIntent().getIntExtra("Cat_Id", 0));
    }

    @Test
    public void musicAndBack() throws Exception {
        assertMusicAndBack(play());
    }

    @Test
    public void musicTurnedOnPausesWithTheScreenAndPlaysOnReturn() throws Exception {
        // Sound off in preferences, so the game starts without music.
        PreferenceManager.savePref(WordSearch.SOUND, false);
        assertMusicFollowsTheScreen(game(R.id.word_riddle, 0, 1, WordRiddleHardActivity.class));
    }

    @Test
    public void everyGridHasNineCellsWithTheWordOnAPathOfSideBySideCells() throws Exception {
        play();
        for (String word : Arrays.asList("TIGER", "MONKEY", "GIRAFFE", "KANGAROO", "CROCODILE")) {
            // Ten rounds per word, since the grid may differ each time it is built.
            for (int round = 0; round < 10; round++) {
                ask(word);
                assertEquals(9, grid.getAdapter().getCount());
                assertEquals(9, grid.getChildCount());
                assertNotNull(word, path(word));
            }
        }
    }

    @Test
    public void theHintShowsTheFirstLetterAndOneMoreFromTheFourthOnForLongerWords() throws Exception {
        play();
        ask("TIGER");
        assertEquals("Hint : T _ _ _ _", hint());
        // A six-letter word shows M and one letter from the fourth place on: K, E or Y;
        // five-letter TIGER shows only T.
        List<String> hints = Arrays.asList("Hint : M _ _ K _ _", "Hint : M _ _ _ E _", "Hint : M _ _ _ _ Y");
        for (int round = 0; round < 10; round++) {
            ask("MONKEY");
            assertTrue(hint(), hints.contains(hint()));
        }
    }

    @Test
    public void aTimeIsTheBestWhenThereIsNoneOrItIsShorter() throws Exception {
        play();
        // "00 : 00" as the stored best counts as none, so any time wins; an equal time is not
        // better.
        assertTrue(game.checktimings("05 : 00", "00 : 00"));
        assertTrue(game.checktimings("00 : 49", "00 : 50"));
        assertFalse(game.checktimings("00 : 50", "00 : 50"));
        assertFalse(game.checktimings("01 : 10", "00 : 50"));
    }
}
