/*
 * Robolectric tests for WordSearchActivity's 7×7 letter grid, run with native graphics so the
 * overlay bitmap holds real pixels that lineAt() can sample. Grid positions are row * 7 + col.
 * find() locates a listed word on any of eight straight lines, drag() presses and moves without
 * lifting, and the caller sends ACTION_UP itself so it can check the state mid-drag. The grid
 * field is set only in the full-round test, the one test that uses letter(), find(), drag() and
 * lineAt(). The remaining tests check music, addWord() placement, slope() and checktimings()
 * directly.
 */
package com.welrevel.wordgame;

import static android.view.MotionEvent.ACTION_DOWN;
import static android.view.MotionEvent.ACTION_MOVE;
import static android.view.MotionEvent.ACTION_UP;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Point;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class WordSearchTest extends AppRun {

    /**
     * Row and column steps: right, down, down-right, down-left, left, up, up-left, up-right. Both
     * directions of each line are tried, so a word laid backwards is still found.
     */
    private static final int[][] DIRECTIONS = {{0, 1}, {1, 0}, {1, 1}, {1, -1}, {0, -1}, {-1, 0}, {-1, -1}, {-1, 1}};

    private GridView grid;

    private String letter(int row, int col) {
        // Row 2, column 3 is position 17.
        return grid.getItemAtPosition(row * 7 + col).toString();
    }

    /** The first and last cell of the word on a straight line of the grid. */
    private int[] find(String word) {
        for (int row = 0; row < 7; row++) {
            for (int col = 0; col < 7; col++) {
                for (int[] d : DIRECTIONS) {
                    // The end cell must fit first. A four-letter word from (0, 5) going right
                    // would end in column 8, so that start is skipped.
                    int endRow = row + d[0] * (word.length() - 1), endCol = col + d[1] * (word.length() - 1);
                    if (endRow < 0 || endRow >= 7 || endCol < 0 || endCol >= 7) {
                        continue;
                    }
                    StringBuilder line = new StringBuilder();
                    for (int i = 0; i < word.length(); i++) {
                        line.append(letter(row + d[0] * i, col + d[1] * i));
                    }
                    if (line.toString().equals(word)) {
                        // Returns the first start in row-major order, trying directions in
                        // DIRECTIONS order.
                        return new int[]{row * 7 + col, endRow * 7 + endCol};
                    }
                }
            }
        }
        throw new AssertionError(word + " is not on the grid");
    }

    private void drag(int from, int to) {
        // The first move on the start cell comes before the move to the end cell, and no lift is
        // sent.
        touch(grid, ACTION_DOWN, from);
        touch(grid, ACTION_MOVE, from);
        touch(grid, ACTION_MOVE, to);
    }

    /** The overlay's pixel halfway between the two cells' middles. */
    private int lineAt(WordSearchActivity game, int from, int to) {
        // Assumes the canvas view's drawable is a BitmapDrawable.
        Bitmap bitmap = ((BitmapDrawable) ((ImageView) game.findViewById(R.id.canvas_view)).getDrawable()).getBitmap();
        View a = grid.getChildAt(from), b = grid.getChildAt(to);
        // The four edges averaged give the point midway between the two cell centres. With
        // 45-pixel cells 0 and 1, x is (0 + 45 + 45 + 90) / 4 = 45, their shared border. An alpha
        // of 0 there means no line crosses it.
        return bitmap.getPixel((a.getLeft() + a.getRight() + b.getLeft() + b.getRight()) / 4, (a.getTop() + a.getBottom() + b.getTop() + b.getBottom()) / 4);
    }

    @Test
    public void aWholeEasyRoundIsPlayedByDragging() throws Exception {
        WordSearchActivity game = game(R.id.word_search, 0, 0, WordSearchActivity.class).get();
        grid = game.findViewById(R.id.grid);
        assertEquals(7, grid.getNumColumns());
        assertEquals(49, grid.getChildCount());
        // 320 / 7 is 45 in integer division.
        assertEquals(320 / 7, grid.getChildAt(0).getWidth());
        TextView answer = game.findViewById(R.id.tv_answer);
        TextView dragged = game.findViewById(R.id.textView);
        List<TextView> words = new ArrayList<>();
        for (int id : new int[]{R.id.textView1, R.id.textView2, R.id.textView3, R.id.textView4, R.id.textView5, R.id.textView6}) {
            words.add(game.findViewById(id));
        }
        assertEquals("0/6", answer.getText().toString());
        // The timer's first tick comes at once from its own thread.
        Thread.sleep(100);
        idle(10);
        // Accepts 01 to 09 seconds, so the clock must have ticked at least once but not run on.
        assertTrue(((TextView) game.findViewById(R.id.tv_timer)).getText().toString().matches("00 : 0[1-9]"));

        // A drag that spells no listed word shows its letters, then leaves no line and no count.
        drag(0, 1);
        assertEquals(View.VISIBLE, dragged.getVisibility());
        // The dragged letters are shown joined by a space.
        assertEquals(letter(0, 0) + " " + letter(0, 1), dragged.getText().toString());
        // The line is drawn while the finger is down and removed on a lift that selects no word.
        assertNotEquals(0, Color.alpha(lineAt(game, 0, 1)));
        touch(grid, ACTION_UP, 1);
        assertEquals(View.INVISIBLE, dragged.getVisibility());
        assertEquals(0, Color.alpha(lineAt(game, 0, 1)));
        assertEquals("0/6", answer.getText().toString());
        // Lifting on the start cell selects nothing either.
        drag(0, 0);
        touch(grid, ACTION_UP, 0);
        assertEquals(View.INVISIBLE, dragged.getVisibility());
        assertEquals(0, Color.alpha(lineAt(game, 0, 0)));
        assertEquals("0/6", answer.getText().toString());

        // A touch lifted right after the move that marked its cell leaves no start behind.
        int[] first = find(words.get(0).getText().toString());
        touch(grid, ACTION_DOWN, first[1]);
        touch(grid, ACTION_MOVE, first[1]);
        touch(grid, ACTION_UP, first[1]);

        int primary = ContextCompat.getColor(game, R.color.colorPrimary);
        // Each of the six listed words is solved in list order. The checks cover its colour from
        // white to primary, a line over it, speech, the floating label and the count.
        for (int i = 0; i < words.size(); i++) {
            TextView word = words.get(i);
            assertEquals(Color.WHITE, word.getCurrentTextColor());
            int[] cells = find(word.getText().toString());
            drag(cells[0], cells[1]);
            touch(grid, ACTION_UP, cells[1]);
            assertEquals(primary, word.getCurrentTextColor());
            assertNotEquals(0, Color.alpha(lineAt(game, cells[0], cells[1])));
            assertEquals(word.getText().toString(), shadowOf(WordSearch.getInstance().getTextToSpeech()).getLastSpokenText());
            TextView floating = game.findViewById(R.id.animated_textview);
            assertEquals(word.getText().toString(), floating.getText().toString());
            assertEquals((i + 1) + "/6", answer.getText().toString());
            // The floating label is checked after 1000 ms of idle time, except after the last
            // word, where the round-end dialog follows.
            if (i < words.size() - 1) {
                idle(1000);
                assertEquals(View.GONE, floating.getVisibility());
            }
        }

        Dialog result = assertRoundEnd(game, "AnimalsEasyWordSearch");

        result.findViewById(R.id.btn_playagain).performClick();
        assertFalse(result.isShowing());
        assertTrue(game.isFinishing());
        // The screen that starts next is another WordSearchActivity whose Cat_Id extra is 1.
        assertEquals(1, next(game, WordSearchActivity.class).getIntent().getIntExtra("Cat_Id", 0));
    }

    @Test
    public void musicAndBack() throws Exception {
        assertMusicAndBack(game(R.id.word_search, 1, 2, WordSearchActivity.class).get());
    }

    @Test
    public void musicTurnedOnPausesWithTheScreenAndPlaysOnReturn() throws Exception {
        PreferenceManager.savePref(WordSearch.SOUND, false);
        assertMusicFollowsTheScreen(game(R.id.word_search, 0, 0, WordSearchActivity.class));
    }

    @Test
    public void aPlacedWordStaysInsideTheGridOnALineAndKeepsTheLettersThere() throws Exception {
        WordSearchActivity game = game(R.id.word_search, 0, 0, WordSearchActivity.class).get();
        for (int round = 0; round < 100; round++) {
            // Both diagonals hold Z and every other cell is blank. Any letter of MONKEY placed
            // over a Z fails the check below, and any other non-blank cell must belong to the
            // word.
            char[][] puzzle = new char[7][7];
            for (int row = 0; row < 7; row++) {
                for (int col = 0; col < 7; col++) {
                    puzzle[row][col] = row == col || row + col == 6 ? 'Z' : ' ';
                }
            }
            // The mixed-case "Monkey" is compared below with upper case only.
            game.addWord("Monkey", puzzle);
            List<Point> cells = new ArrayList<>();
            StringBuilder letters = new StringBuilder();
            for (int row = 0; row < 7; row++) {
                for (int col = 0; col < 7; col++) {
                    if (row == col || row + col == 6) {
                        assertEquals('Z', puzzle[row][col]);
                    } else if (puzzle[row][col] != ' ') {
                        cells.add(new Point(col, row));
                        letters.append(puzzle[row][col]);
                    }
                }
            }
            if (cells.isEmpty()) {
                // A round where addWord placed nothing is accepted and skipped.
                continue;
            }
            assertEquals(6, cells.size());
            // The first two cells fix the step, for example (0, 1) for a column. Each later cell
            // must add the same step.
            Point step = new Point(cells.get(1).x - cells.get(0).x, cells.get(1).y - cells.get(0).y);
            for (int i = 1; i < cells.size(); i++) {
                assertEquals(cells.get(i - 1).x + step.x, cells.get(i).x);
                assertEquals(cells.get(i - 1).y + step.y, cells.get(i).y);
            }
            assertTrue(letters.toString(), "MONKEY".contentEquals(letters) || "YEKNOM".contentEquals(letters));
        }
    }

    @Test
    public void onlyRowsColumnsAndDiagonalsAreStraightDrags() throws Exception {
        WordSearchActivity game = game(R.id.word_search, 0, 0, WordSearchActivity.class).get();
        // Coordinates are pixels 45 apart, so 22, 67, 112 and 157 are centres of columns or rows 0
        // to 3. The rows, columns and both diagonals pass, but 45 across by 90 down does not.
        assertTrue(game.slope(new Point(22, 22), new Point(157, 22)));
        assertTrue(game.slope(new Point(22, 157), new Point(22, 22)));
        assertTrue(game.slope(new Point(22, 22), new Point(112, 112)));
        assertTrue(game.slope(new Point(112, 22), new Point(22, 112)));
        assertFalse(game.slope(new Point(22, 22), new Point(67, 112)));
    }

    @Test
    public void aTimeIsTheBestWhenThereIsNoneOrItIsShorter() throws Exception {
        WordSearchActivity game = game(R.id.word_search, 0, 0, WordSearchActivity.class).get();
        // Same rule as the riddle: "00 : 00" means no best yet, and only a strictly shorter time
        // wins.
        assertTrue(game.checktimings("05 : 00", "00 : 00"));
        assertTrue(game.checktimings("00 : 49", "00 : 50"));
        assertFalse(game.checktimings("00 : 50", "00 : 50"));
        assertFalse(game.checktimings("01 : 10", "00 : 50"));
    }
}
