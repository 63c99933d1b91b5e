/*
 * Runs a timed word-tracing round. Words of five to nine letters from one category are loaded, one
 * is picked at random, and its letters are laid as a chain of side-by-side cells in a 3×3 letter
 * grid whose spare cells get random letters. Dragging over the grid copies touched letters into up
 * to nine answer slots, and lifting the finger compares them with the word; a match speaks the
 * word, animates the slots and builds a new grid. The tenth match stops the second-counting timer,
 * stores the time as the category's best if it beats the stored one, and shows a star-rated result
 * dialog. createGridLayout and checkPossibilities share row, col, puzzle, directions and indices,
 * and reset must run while word still holds the previous answer.
 */
package com.welrevel.wordgame;

import android.animation.Animator;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Typeface;
import android.media.MediaPlayer;
import android.os.Build;
import android.os.Bundle;
import android.speech.tts.TextToSpeech;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RatingBar;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;

import com.daimajia.androidanimations.library.Techniques;
import com.daimajia.androidanimations.library.YoYo;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Objects;
import java.util.Random;
import java.util.Timer;
import java.util.TimerTask;

/**
 * Keeps all round state in fields changed on the main thread: the timer task posts its updates
 * there, and the touch listener and animation callbacks run there.
 */
public class WordRiddleHardActivity extends AppCompatActivity {
    private GridView gridView;
    /**
     * Letters of the answer slots that were already filled when the latest ACTION_MOVE pass inside
     * a cell began. It is rebuilt on every such pass and joined on ACTION_UP to compare with word.
     */
    private ArrayList<String> selectedStrings = new ArrayList<>();
    private TextView tv_timer;
    private Timer timer;
    private TextView tv_answer;
    private Typeface typeface;
    /**
     * The current 3×3 grid, rows first. While a layout is being built, a space marks a cell that
     * holds no word letter yet.
     */
    private char[][] puzzle;
    private ImageButton back;
    private ImageView music;
    private DatabaseHelper db;
    /**
     * Correct words found in this activity. The round ends when it reaches 10, and the code only
     * ever increases it.
     */
    private int answer_count;
    /**
     * Scratch list for the layout check in createGridLayout, cleared before each try.
     */
    private List<Character> characters = new ArrayList<>();
    /**
     * The current answer in upper case, set from wordList.get(0) in createGridLayout. The touch
     * handler speaks wordList.get(0) and relies on the two matching.
     */
    String word;
    private MediaPlayer mediaPlayer;
    private boolean sound;
    private TextToSpeech textToSpeech;
    private int cat_id;
    private String best_record;
    private TextView hint;

    /**
     * Direction names used both as entries of directions and as switch labels in
     * checkPossibilities.
     */
    private final static String LEFT = "Left";
    private final static String RIGHT = "Right";
    private final static String TOP = "Top";
    private final static String BOTTOM = "Bottom";
    /**
     * Cursor of the letter chain being laid, pointing at the cell that holds the last placed
     * letter. checkPossibilities moves it and steps it back when a move fails.
     */
    private int row;
    private int col;
    WordRiddleGridViewAdapter adapter;
    /**
     * Pool of candidate words. A solved word is removed, and createGridLayout reloads the pool
     * from the database once it is empty, so solved words come back after that.
     */
    List<String> wordList = new ArrayList<>();

    /**
     * Answer slots in order: slot i shows letter i of the traced word. Only the first
     * word.length() slots are visible, which caps words at nine letters.
     */
    private int[] id = new int[]{R.id.textView1, R.id.textView2, R.id.textView3, R.id.textView4, R.id.textView5, R.id.textView6, R.id.textView7, R.id.textView8, R.id.textView9};
    private TextView[] textViews = new TextView[9];

    /**
     * The launching Intent must carry extras, because getExtras() is dereferenced directly; a
     * missing Cat_Id key reads as 0. The grid is built before the adapter is made so the adapter
     * receives nine letters, and the timer starts last.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_word_riddle_hard);
        back = findViewById(R.id.back);
        music = findViewById(R.id.music);
        gridView = findViewById(R.id.grid);
        hint = findViewById(R.id.hint);
        tv_timer = findViewById(R.id.tv_timer);
        tv_answer = findViewById(R.id.tv_answer);
        typeface = Typeface.createFromAsset(getAssets(), getString(R.string.font));
        tv_timer.setTypeface(typeface);
        tv_answer.setTypeface(typeface);
        hint.setTypeface(typeface);
        db = DatabaseHelper.getInstance(this);
        cat_id = getIntent().getExtras().getInt("Cat_Id");

        // Keeps only words of 5 to 9 letters, the range setHint handles and the nine slots can
        // show. Upper-casing with a fixed locale keeps grid letters and the compared word in the
        // same case.
        List <String> itemNames = db.getItemNames(cat_id);
        for (int i = 0; i < itemNames.size(); i++) {
            if (itemNames.get(i).length() >= 5 && itemNames.get(i).length() <= 9){
                wordList.add(itemNames.get(i).toUpperCase(Locale.US));
            }
        }

        for (int i = 0; i < id.length; i++) {
            textViews[i] = findViewById(id[i]);
            textViews[i].setTypeface(typeface);

        }
        createGridLayout();

        adapter = new WordRiddleGridViewAdapter(display_characters, this);
        gridView.setAdapter(adapter);

        // Back plays a click and then leaves through onBackPressed, which also stops the timer and
        // the music.
        back.setOnClickListener(v -> {
            MediaPlayer.create(this, R.raw.button_click_music).start();
            onBackPressed();
        });

        // Toggles the saved sound flag and follows it. Turning sound off pauses any playing music;
        // turning it on starts the looping player, creating it first if none exists.
        music.setOnClickListener(v -> {
            MediaPlayer.create(this, R.raw.button_click_music).start();
            if (PreferenceManager.getPref(WordSearch.SOUND, true)) {
                PreferenceManager.savePref(WordSearch.SOUND, false);
                music.setImageResource(R.drawable.music_off);
                if (mediaPlayer != null) {
                    if (mediaPlayer.isPlaying()) {
                        mediaPlayer.pause();
                    }
                } else {
                    mediaPlayer = MediaPlayer.create(this, R.raw.background_music);
                    mediaPlayer.setLooping(true);
                    if (mediaPlayer.isPlaying()) {
                        mediaPlayer.pause();
                    }
                }

            } else {
                PreferenceManager.savePref(WordSearch.SOUND, true);
                music.setImageResource(R.drawable.music_on);
                if (mediaPlayer != null) {
                    if (!mediaPlayer.isPlaying()) {
                        mediaPlayer.start();

                    }
                } else {
                    mediaPlayer = MediaPlayer.create(this, R.raw.background_music);
                    mediaPlayer.setLooping(true);
                    mediaPlayer.start();

                }
            }
        });



        // Returning true consumes every touch, so the GridView's own touch handling does not run.
        // A drag is read as DOWN, then MOVE events that pick cells, then UP, which judges the
        // answer.
        gridView.setOnTouchListener((v, event) -> {
            int action = event.getAction();
            int x = (int) event.getX();
            int y = (int) event.getY();
            switch (action) {
                // Nothing starts on DOWN; letters are taken only on MOVE, so a tap without
                // movement reaches UP with no letters and resets.
                case MotionEvent.ACTION_DOWN:
                    break;
                case MotionEvent.ACTION_UP:
                    // Only a full set of letters is judged; any other count clears the slots and
                    // cell highlights. Letters are compared as text, so a filler cell that carries
                    // the same letter as a word cell counts just as well.
                    if (selectedStrings.size() == word.length()) {
                        StringBuilder sb = new StringBuilder();
                        for (int i = 0; i < selectedStrings.size(); i++) {
                            sb.append(selectedStrings.get(i));
                        }
                        if (sb.toString().equals(word)) {
                            answer_count++;
                            tv_answer.setText(answer_count + "/" + 10);
                            if (answer_count == 10) {
                                timer.cancel();
                                // The displayed text, such as "02 : 35", is kept as this round's
                                // result.
                                best_record = tv_timer.getText().toString();
                                // Best times are stored under the category name with the hard
                                // level and game type appended. The default "00 : 00" means no
                                // record exists, and checktimings treats it as beaten.
                                String record_string = PreferenceManager.getPref(db.getCategoryName(cat_id) + WordSearch.HARD + WordSearch.SELECTED_GAME_TYPE, "00 : 00");
                                if (checktimings(best_record, record_string)) {
                                    PreferenceManager.savePref(db.getCategoryName(cat_id) + WordSearch.HARD + WordSearch.SELECTED_GAME_TYPE, best_record);
                                }
                                showResultDialog(best_record);

                            } else {
                                // API 21 and later use playSilentUtterance and the four-argument
                                // speak, while older versions use the deprecated forms. The 100 ms
                                // silence flushes any queued speech, and the word is queued after
                                // it.
                                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP){
                                    textToSpeech.playSilentUtterance(100, TextToSpeech.QUEUE_FLUSH, null);
                                    textToSpeech.speak(wordList.get(0), TextToSpeech.QUEUE_ADD, null,null);

                                }else{
                                    textToSpeech.playSilence(100, TextToSpeech.QUEUE_FLUSH,null);
                                    textToSpeech.speak(wordList.get(0), TextToSpeech.QUEUE_ADD,null );
                                }
                                // Highlights and shakes each slot of the solved word. Every slot
                                // gets a listener, but only the listener for the last slot moves
                                // on to the next word, so that step happens once.
                                for (int i = 0; i < wordList.get(0).length(); i++) {
                                    final int k = i;
                                    textViews[i].setTextColor(ContextCompat.getColor(this, R.color.colorPrimary));
                                    textViews[i].setBackgroundResource(R.drawable.round_selected_bg);
                                    YoYo.with(Techniques.Tada)
                                            .duration(500)
                                            .repeat(1)
                                            .withListener(new Animator.AnimatorListener() {
                                                @Override
                                                public void onAnimationStart(Animator animator) {

                                                }

                                                @Override
                                                public void onAnimationEnd(Animator animator) {
                                                    if (k == wordList.get(0).length() - 1) {
                                                        // reset must run before the word is removed and
                                                        // replaced, because it clears only word.length()
                                                        // slots. If a shorter word came first, the old
                                                        // word's extra slots would keep their letters and
                                                        // show them again when a longer word needs those
                                                        // slots.
                                                        reset();
                                                        wordList.remove(word);
                                                        createGridLayout();
                                                        adapter.notifyDataSetChanged();
                                                    }

                                                }

                                                @Override
                                                public void onAnimationCancel(Animator animator) {

                                                }

                                                @Override
                                                public void onAnimationRepeat(Animator animator) {

                                                }
                                            })
                                            .playOn(textViews[i]);

                                }

                            }
                        } else {
                            reset();

                        }
                    } else {
                        reset();
                    }
                    break;
                case MotionEvent.ACTION_MOVE:
                    // Example: at density 2.0 the inset is 16 px, so a 100 px wide cell reacts
                    // only in its middle 68 px, and a finger sliding past a cell's corner does not
                    // pick it.
                    float density = getResources().getDisplayMetrics().density;
                    int extraPx = (int) (8 * density + 0.5f); // 8dp inset inside each cell
                    // The touch coordinates and the child bounds are both relative to the
                    // GridView, so they compare directly.
                    for (int i = 0; i < gridView.getChildCount(); i++) {
                        View cell = gridView.getChildAt(i);
                        if (cell instanceof WordRiddlegridView) {
                            WordRiddlegridView view = (WordRiddlegridView) cell;
                            int l = view.getLeft() + extraPx;
                            int r = view.getRight() - extraPx;
                            int t = view.getTop() + extraPx;
                            int b = view.getBottom() - extraPx;
                            if (isPointWithin(x, y, l, r, t, b)) {
                                view.display(true);
                                // The list is rebuilt from the slots filled before this pass. A
                                // slot filled during this pass joins the list on the next MOVE
                                // event.
                                selectedStrings.clear();
                                for (int j = 0; j < word.length(); j++) {
                                    // Empty slots are filled from view.getText(), and the cell's
                                    // returnText is then set false; reset sets it back to true.
                                    if (textViews[j].getText().equals(""))
                                    {
                                        textViews[j].setText(view.getText());
                                        view.returnText = false;
                                }else{
                                        selectedStrings.add(textViews[j].getText().toString());

                                    }
                                }
                            }
                        }
                    }
                    break;
            }
            return true;
        });
        setTimer();

    }

    /**
     * Counts elapsed play time from zero on a daemon timer that ticks every second. The first tick
     * comes at once, so the display shows "00 : 01" right after the round starts.
     */
    private void setTimer() {
        timer = new Timer("WordRiddleHard", true);

        timer.schedule(new TimerTask() {
            int seconds = 0;
            int minute = 0;

            public void run() {
                // The TimerTask runs on the timer's own thread, so the counting and the text
                // update are posted to the main thread, where views may be changed. As a result,
                // seconds and minute are only touched there.
                tv_timer.post(() -> {
                    seconds++;
                    if (seconds == 60) {
                        seconds = 0;
                        minute++;
                    }
                    // Minutes wrap at 60, so an hour of play shows "00 : 00" again, the same value
                    // checktimings treats as no record.
                    if (minute == 60) {
                        minute = 0;
                    }
                    // Zero-pads both parts, so 1 minute 5 seconds becomes "01 : 05", the "mm : ss"
                    // shape the parsers below expect.
                    tv_timer.setText("" + (minute > 9 ? minute : "0" + minute) + " : " + (seconds > 9 ? seconds : "0" + seconds));
                });


            }
        }, 0, 1000);
    }

  /**
   * Returns true when my_time is strictly earlier than the stored best_time. A tie, or text that
   * fails to parse, returns false, so the stored record stays.
   */
  public boolean checktimings(String my_time, String best_time) {
        Date d1;
        Date d2;
        boolean check = false;
        // Both texts parse to times on the same base day, so before() compares the durations. For
        // example, "01 : 40" against "02 : 05" gives true.
        SimpleDateFormat format = new SimpleDateFormat("mm : ss", Locale.getDefault());
        // The stored default means there is no best time yet, so any finish becomes the record
        // without parsing.
        if (best_time.equals("00 : 00")) {
            return true;
        } else {
            try {
                d1 = format.parse(my_time);
                d2 = format.parse(best_time);

                if (d1.before(d2)) {
                    check = true;
                } else {
                    check = false;
                }
            } catch (ParseException e1) {
                e1.printStackTrace();
            }
            return check;
        }
        }
    /**
     * Shows the final time with a star rating: under 02:00 gives 3, 02:00–03:00 gives 2,
     * 03:00–04:00 gives 1, anything else 0. A band holds its lower bound, so exactly 02:00 gives 2
     * and 04:00 gives 0.
     */
    private void showResultDialog(String time) {
        // The dialog cannot be dismissed with back or an outside tap, so the player leaves it
        // through one of its two buttons.
        final Dialog dialog = new Dialog(this);
        dialog.setCancelable(false);
        dialog.setContentView(R.layout.dialog_result);
        // Clears the default window background behind the dialog layout.
        Objects.requireNonNull(dialog.getWindow()).setBackgroundDrawableResource(android.R.color.transparent);
        RatingBar ratingBar;
        TextView tv_score;
        Button btn_playagain, btn_menu;
        TextView tv_congratulations;
        ratingBar = dialog.findViewById(R.id.rating_bar);
        tv_score = dialog.findViewById(R.id.tv_score);
        btn_playagain = dialog.findViewById(R.id.btn_playagain);
        btn_menu = dialog.findViewById(R.id.btn_menu);
        tv_congratulations = dialog.findViewById(R.id.tv_congratulations);
        tv_score.setTypeface(typeface);
        btn_playagain.setTypeface(typeface);
        tv_congratulations.setTypeface(typeface);
        btn_menu.setTypeface(typeface);
        tv_score.setText("Time - " + time);
        try {
            Date original = new SimpleDateFormat("mm : ss", Locale.getDefault()).parse(time);
            Date date_00_00 = new SimpleDateFormat("mm : ss", Locale.getDefault()).parse("00 : 00");
            Date date_02_00 = new SimpleDateFormat("mm : ss", Locale.getDefault()).parse("02 : 00");
            Date date_03_00 = new SimpleDateFormat("mm : ss", Locale.getDefault()).parse("03 : 00");
            Date date_04_00 = new SimpleDateFormat("mm : ss", Locale.getDefault()).parse("04 : 00");
            // Exactly "00 : 00" fails after() and falls through to the last branch with 0 stars.
            // "01 : 45" gives 3 stars and "03 : 30" gives 1.
            if (original.after(date_00_00) && original.before(date_02_00)) {
                ratingBar.setRating(3f);
            } else if (!original.before(date_02_00) && original.before(date_03_00)) {
                ratingBar.setRating(2f);
            } else if (!original.before(date_03_00) && original.before(date_04_00)) {
                ratingBar.setRating(1f);
            } else {
                ratingBar.setRating(0f);
            }
        } catch (ParseException e) {
            e.printStackTrace();
        }
        // Play again starts a fresh instance with the same category and finishes this one, so the
        // counter, timer and word pool all start anew.
        btn_playagain.setOnClickListener(v -> {
            MediaPlayer.create(this, R.raw.button_click_music).start();
            dialog.dismiss();
            Intent intent = new Intent(this, WordRiddleHardActivity.class);
            intent.putExtra("Cat_Id", cat_id);
            startActivity(intent);
            finish();
        });
        // Menu marks the return as coming from this game and leaves through onBackPressed, which
        // stops the timer and the music.
        btn_menu.setOnClickListener(v -> {
            MediaPlayer.create(this, R.raw.button_click_music).start();
            dialog.dismiss();
            WordSearch.FROM_WORDSEARCH = true;
            onBackPressed();
        });
        dialog.show();
    }

    private List<Character> display_characters = new ArrayList<>();

/**
 * Bounds are inclusive on every side: with left 16 and right 84, x values of 16 and 84 both hit.
 */
static boolean isPointWithin(int x, int y, int left, int right, int top, int bottom) {
    return x <= right && x >= left && y <= bottom && y >= top;
}

/**
 * Clears the current word's slots back to white text on the plain background, removes every cell's
 * highlight, and restores returnText so cells can fill slots again. It depends on word still
 * naming the word whose slots were used.
 */
final void reset() {
    for (int i = 0; i < word.length(); i++) {
        textViews[i].setText("");
        textViews[i].setTextColor(Color.WHITE);
        textViews[i].setBackgroundResource(R.drawable.round_bg);
    }

    for (int i = 0; i < gridView.getChildCount(); i++) {
        View cell = gridView.getChildAt(i);
        if (cell instanceof WordRiddlegridView) {
            WordRiddlegridView view = (WordRiddlegridView) cell;
        view.display(false);
        view.returnText = true;
    }
}
}



    /**
     * Builds a new round. It picks a word, sets the hint and the visible slots, lays the word as a
     * chain of neighbouring cells, fills the rest with random letters, and rewrites
     * display_characters in row-major order.
     */
    final void createGridLayout() {
        // An emptied pool is reloaded from the database with the same 5-to-9-letter filter as
        // onCreate.
        if (wordList.size() == 0){
            List<String> itemNames = db.getItemNames(cat_id);
            for (int i = 0; i < itemNames.size(); i++) {
                if (itemNames.get(i).length() >= 5 && itemNames.get(i).length() <= 9){
                    wordList.add(itemNames.get(i).toUpperCase(Locale.US));
                }
            }
        }
        // display_characters is cleared and refilled in place, so the list object handed to the
        // adapter stays the same.
        display_characters.clear();
        characters.clear();
        // Shuffling the pool and then taking its first entry picks the word at random.
        Collections.shuffle(wordList);

        word = wordList.get(0);
        setHint(word);
        // Shows one slot per letter and hides the rest.
        for (int i = 0; i < id.length; i++) {
            if (i < word.length()) {
                textViews[i].setVisibility(View.VISIBLE);
            } else {
                textViews[i].setVisibility(View.GONE);
            }

        }

        int i = 0;
        // Tries up to 19 random layouts. On the 20th, it starts over through recursion, which
        // reshuffles, may pick another word and builds the whole grid, so this call ends there.
        while (true) {
            i++;
            if (i == 20) {
                createGridLayout();
                return;
            } else {
                characters.clear();

                // Each try starts from an empty grid, where spaces mark the free cells for
                // checkPossibilities.
                puzzle = new char[3][3];
                for (int j = 0; j < puzzle.length; j++) {
                    for (int k = 0; k < puzzle.length; k++) {
                        puzzle[j][k] = ' ';
                    }

                }
                // Valid row and column values for the 3×3 grid, which checkPossibilities reads to
                // tell whether a step has left the grid.
                indices.add(0);
                indices.add(1);
                indices.add(2);

                // The first letter goes into a random cell, and that cell becomes the cursor for
                // the chain.
                Random r = new Random();
                row = r.nextInt(3);     //row between 0 to 2
                col = r.nextInt(3);     // col between 0 to 2
                puzzle[row][col] = word.charAt(0);
                for (int j = 1; j < word.length(); j++) {
                    // The shared direction list is refilled for each letter; checkPossibilities
                    // removes directions from it as they fail.
                    directions.clear();
                    directions.add(LEFT);
                    directions.add(RIGHT);
                    directions.add(TOP);
                    directions.add(BOTTOM);
                    Collections.shuffle(directions);
                    // If all four directions fail, letter j is not placed and the cursor stays
                    // put, so the next letter is laid from the same cell. The check below then
                    // rejects this try, because fewer letters than the word's length can never
                    // fill the required cells.
                    checkPossibilities(directions.get(0), j);
                }
                for (char[] aPuzzle : puzzle) {
                    for (int k = 0; k < puzzle.length; k++) {
                        // Collects cells in row-major order up to and including the first blank.
                        // The layout is kept only when that run is longer than the word, or for a
                        // nine-letter word, when it has no blank at all.
                        if (!characters.contains(' ')) {
                            characters.add(aPuzzle[k]);
                        }

                    }
                }
                // Example with a five-letter word: a chain covering the top row and the first two
                // cells of the middle row leaves the first blank at index 5, a run of 6, so it is
                // kept. A chain whose first blank is at index 2 gives a run of 3 and is tried
                // again. A kept layout therefore fills the first word.length() cells in reading
                // order.
                if (characters.size() > word.length() || !characters.contains(' '))   {
                    break;
                }
            }
        }
        // Filler letters are drawn for every cell but written only into blanks, so the word's
        // chain is left intact.
        Random r1 = new Random();
        for (int j = 0; j < puzzle.length; j++) {
            for (int k = 0; k < puzzle.length; k++) {
                String letterPool = "ABCDEFGHIJKLMNOPQRSTUVWXYZ";
                // Pick random character between 65-90
                char pick_alphabet = letterPool.charAt(r1.nextInt(26));
                if (puzzle[j][k] == ' ') {
                    puzzle[j][k] = pick_alphabet;

                }
            }
        }

        // Flattens the grid row by row into nine display entries.
        for (char[] aPuzzle : puzzle) {
            for (int k = 0; k < puzzle.length; k++) {
                display_characters.add(aPuzzle[k]);
            }
        }
    }

    private List<Integer> indices = new ArrayList<>();
    /**
     * Directions not yet tried for the letter being placed. createGridLayout refills the list for
     * each letter, and checkPossibilities shrinks it.
     */
    private List<String> directions = new ArrayList<>();

    /**
     * Shows the first letter and a blank for each remaining letter. For 6 to 9 letters it also
     * reveals one letter at a random index from 3 to the last, so indices 1 and 2 always stay
     * hidden. Any other length leaves the hint text unchanged.
     */
    private void setHint(String answer) {
        if (answer.length() == 5) {
            String hint_value = answer.charAt(0) + "____";
            // The regex puts a space after every character except the last, so "P____" becomes "P
            // _ _ _ _".
            hint_value = hint_value.replaceAll(".(?!$)", "$0 ");
            hint.setText("Hint : " + hint_value);
        } else if (answer.length() == 6) {
            List<Integer> numbers = new ArrayList<Integer>();
            numbers.add(3);
            numbers.add(4);
            numbers.add(5);
            Collections.shuffle(numbers);
            // Example for "ORANGE": option 4 turns "O_____" into "O___G_", which is shown as "O _
            // _ _ G _".
            Integer option = numbers.get(0);
            StringBuilder hint_value = new StringBuilder(answer.charAt(0) + "_____");
            hint_value.setCharAt(option, answer.charAt(option));
            String re_placehint = hint_value.toString();
            re_placehint = re_placehint.replaceAll(".(?!$)", "$0 ");
            hint.setText("Hint : " + re_placehint);
        } else if (answer.length() == 7) {
            List<Integer> numbers = new ArrayList<Integer>();
            numbers.add(3);
            numbers.add(4);
            numbers.add(5);
            numbers.add(6);
            Collections.shuffle(numbers);
            Integer option = numbers.get(0);
            StringBuilder hint_value = new StringBuilder(answer.charAt(0) + "______");
            hint_value.setCharAt(option, answer.charAt(option));
            String re_placehint = hint_value.toString();
            re_placehint = re_placehint.replaceAll(".(?!$)", "$0 ");
            hint.setText("Hint : " + re_placehint);
        } else if (answer.length() == 8) {
            List<Integer> numbers = new ArrayList<Integer>();
            numbers.add(3);
            numbers.add(4);
            numbers.add(5);
            numbers.add(6);
            numbers.add(7);
            Collections.shuffle(numbers);
            Integer option = numbers.get(0);
            StringBuilder hint_value = new StringBuilder(answer.charAt(0) + "_______");
            hint_value.setCharAt(option, answer.charAt(option));
            String re_placehint = hint_value.toString();
            re_placehint = re_placehint.replaceAll(".(?!$)", "$0 ");
            hint.setText("Hint : " + re_placehint);
        } else if (answer.length() == 9) {
            List<Integer> numbers = new ArrayList<Integer>();
            numbers.add(3);
            numbers.add(4);
            numbers.add(5);
            numbers.add(6);
            numbers.add(7);
            numbers.add(8);
            Collections.shuffle(numbers);
            Integer option = numbers.get(0);
            StringBuilder hint_value = new StringBuilder(answer.charAt(0) + "________");
            hint_value.setCharAt(option, answer.charAt(option));
            String re_placehint = hint_value.toString();
            re_placehint = re_placehint.replaceAll(".(?!$)", "$0 ");
            hint.setText("Hint : " + re_placehint);
        }
    }

    //Function to fill characters in Puzzle array.
    private void checkPossibilities(String direction_name, int position) {
        // Each case steps the cursor one cell. A step onto an in-range blank cell writes the
        // letter and leaves the cursor there. A step off the grid or onto a used cell is undone,
        // that direction is dropped from directions, and the call repeats with a random remaining
        // one, at most four calls deep; with no directions left, the letter is not placed.
        switch (direction_name) {
            case LEFT:   // if grid is 3*3 then Left means col--;
                col--;
                // indices holds 0 to 2, so this catches a col of -1. Example: from col 0, LEFT
                // gives -1, col goes back to 0, and LEFT is dropped.
                if (indices.contains(col)) {
                    if (puzzle[row][col] == ' ') {
                        puzzle[row][col] = word.charAt(position);
                    } else {
                        col++;
                        directions.remove(LEFT);
                        Collections.shuffle(directions);
                        if (directions.size() > 0) {
                            checkPossibilities(directions.get(0), position);
                        }

                    }
                } else {

                    col++; // outside the grid, step back
                    directions.remove(LEFT);
                    Collections.shuffle(directions);
                    if (directions.size() > 0) {
                        checkPossibilities(directions.get(0), position);
                    }


                }

                break;
            case RIGHT:
                col++;
                // Catches a col of 3 at the right edge, which is stepped back the same way.
                if (indices.contains(col)) {
                    if (puzzle[row][col] == ' ') {
                        puzzle[row][col] = word.charAt(position);
                    } else {
                        col--;
                        directions.remove(RIGHT);
                        Collections.shuffle(directions);
                        if (directions.size() > 0) {
                            checkPossibilities(directions.get(0), position);
                        }
                    }

                } else {
                    col--;
                    directions.remove(RIGHT);
                    Collections.shuffle(directions);
                    if (directions.size() > 0) {
                        checkPossibilities(directions.get(0), position);
                    }

                }
                break;
            case TOP:
                row--;
                if (indices.contains(row)) {
                    if (puzzle[row][col] == ' ') {
                        puzzle[row][col] = word.charAt(position);
                    } else {
                        row++;
                        directions.remove(TOP);
                        Collections.shuffle(directions);
                        if (directions.size() > 0) {
                            checkPossibilities(directions.get(0), position);
                        }
                    }

                } else {
                    row++;
                    directions.remove(TOP);
                    Collections.shuffle(directions);
                    if (directions.size() > 0) {
                        checkPossibilities(directions.get(0), position);
                    }
                }
                break;
            case BOTTOM:
                row++;
                if (indices.contains(row)) {
                    if (puzzle[row][col] == ' ') {
                        puzzle[row][col] = word.charAt(position);
                    } else {
                        row--;
                        directions.remove(BOTTOM);
                        Collections.shuffle(directions);
                        if (directions.size() > 0) {
                            checkPossibilities(directions.get(0), position);
                        }
                    }

                } else {
                    row--;
                    directions.remove(BOTTOM);
                    Collections.shuffle(directions);
                    if (directions.size() > 0) {
                        checkPossibilities(directions.get(0), position);
                    }
                }
                break;
        }
    }

    /**
     * Leaves the activity and stops what it owns: the timer is cancelled, and the music player is
     * stopped, released and set to null, so onDestroy finds no player left to release.
     */
    @Override
    public void onBackPressed() {
        super.onBackPressed();
        finish();
        if (this.timer != null) {
            this.timer.cancel();
        }

        if (mediaPlayer != null) {
            mediaPlayer.stop();
            mediaPlayer.release();
            mediaPlayer = null;
        }
    }


    /**
     * Speech is stopped and the reference is dropped, then fetched again from WordSearch in
     * onResume. The touch handler's speak calls rely on the activity being resumed.
     */
    @Override
    protected void onPause() {
        super.onPause();
        textToSpeech.stop();
        textToSpeech = null;
        // Paused, not stopped, so onResume can start the player again. With sound off it is not
        // playing, as the music button paused it or onResume did not start it.
        if (mediaPlayer != null) {
            if (mediaPlayer.isPlaying()) {
                mediaPlayer.pause();
            }
        }
    }

    /**
     * Reads the saved sound flag on every resume. The looping player is created on demand and
     * started only when sound is on, and the music icon is set to match.
     */
    @Override
    protected void onResume() {
        super.onResume();
        if (textToSpeech == null){
            textToSpeech = WordSearch.getInstance().getTextToSpeech();
        }
        sound = PreferenceManager.getPref(WordSearch.SOUND, true);
        if (sound) {
            if (mediaPlayer == null) {
                mediaPlayer = MediaPlayer.create(this, R.raw.background_music);
                mediaPlayer.setLooping(true);
            }
            if (!mediaPlayer.isPlaying()) {
                mediaPlayer.start();
            }
            music.setImageResource(R.drawable.music_on);
        } else {
            music.setImageResource(R.drawable.music_off);
        }

    }
    /**
     * Only this activity's reference to the speech engine from WordSearch is dropped; the engine
     * is not shut down here. The timer and any remaining player are released in case the activity
     * ends without going through onBackPressed.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        textToSpeech = null;
        if (this.timer != null) {
            this.timer.cancel();
        }
        if (mediaPlayer != null) {
            mediaPlayer.release();
            mediaPlayer = null;
        }
    }
}
