/*
 * Runs a timed word game in which the player rebuilds a category word by dragging across a grid of
 * four letter cells. Names of three to five letters are read for the category id passed as
 * "Cat_Id", upper-cased and shuffled, and the first list entry is the current word. For
 * five-letter entries the last letter is shown fixed and only the first four are played. The
 * grid's touch handler fills the answer boxes during a drag and checks the answer on release. A
 * right answer is spoken and animated before the next word is set up, and five right answers stop
 * the timer, save a best time and open the result dialog. onResume takes the shared text-to-speech
 * engine and starts music, onPause lets go of both, and back or destroy cancels the timer and
 * frees the player.
 */
package com.welrevel.wordgame;

import android.animation.Animator;
import android.annotation.SuppressLint;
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
import java.util.Random;
import java.util.Timer;
import java.util.TimerTask;

public class WordRiddleActivity extends AppCompatActivity {
    private TextView tv_timer;
    private TextView tv_answer;
    private ImageView music;
    private boolean sound;
    private MediaPlayer mediaPlayer;
    private GridView gridView;
    private TextToSpeech textToSpeech;
    private Timer timer;
    /**
     * Right answers so far; reaching 5 ends the round.
     */
    private int answer_count = 0;
    /**
     * Timer text at the moment the fifth answer was right, in "mm : ss" form.
     */
    private String best_record;
    private Typeface typeface;
    private int cat_id;
    /**
     * Letters the player must enter: the whole current entry, or its first four letters for a
     * five-letter entry.
     */
    private String word;
    WordRiddleGridViewAdapter adapter;
    /**
     * Texts of the boxes that were already filled, in box order, rebuilt on each cell hit during a
     * drag.
     */
    private ArrayList<String> selectedStrings = new ArrayList<>();
    /**
     * Candidate words, with index 0 always the current one. It is removed after a right answer,
     * and the list is refilled from the database once empty.
     */
    List<String> wordList = new ArrayList<>();
    /**
     * Grid letters. The same list object is given to the adapter, and createGridLayout clears and
     * refills it in place rather than assigning a new list.
     */
    private List<Character> display_characters = new ArrayList<>();
    /**
     * Ids of the five answer boxes, matched by index with textViews.
     */
    private int[] id = {R.id.textView1, R.id.textView2, R.id.textView3, R.id.textView4, R.id.textView5};
    private TextView[] textViews = new TextView[5];
    private DatabaseHelper db;

    @SuppressLint("ClickableViewAccessibility")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_wordriddle);
        ImageButton btn_back = findViewById(R.id.back);
        music = findViewById(R.id.music);
        gridView = findViewById(R.id.grid);
        tv_timer = findViewById(R.id.tv_timer);
        tv_answer = findViewById(R.id.tv_answer);

        typeface = Typeface.createFromAsset(getAssets(), getString(R.string.font));

        tv_timer.setTypeface(typeface);
        tv_answer.setTypeface(typeface);


        db = DatabaseHelper.getInstance(this);

        Bundle bundle = getIntent().getExtras();
        // getInt returns 0 when "Cat_Id" is absent; the extras bundle itself must exist.
        cat_id = bundle.getInt("Cat_Id");

        List<String> list = db.getItemNames(cat_id);
        for (int i = 0; i < list.size(); i++) {
            // The category needs at least one name of three to five letters, because
            // createGridLayout reads wordList.get(0).
            if (list.get(i).length() == 5 || list.get(i).length() == 4 || list.get(i).length() == 3) {
                wordList.add(list.get(i).toUpperCase(Locale.US));
            }
        }


        for (int i = 0; i < id.length; i++) {
            textViews[i] = findViewById(id[i]);
            textViews[i].setTypeface(typeface);
        }
        // Runs after textViews are bound, since it sets their visibility, and before the adapter
        // is built, so the adapter starts with the four letters.
        createGridLayout();

        adapter = new WordRiddleGridViewAdapter(display_characters, WordRiddleActivity.this);
        gridView.setAdapter(adapter);

        btn_back.setOnClickListener(v -> {
            MediaPlayer.create(WordRiddleActivity.this, R.raw.button_click_music).start();
            onBackPressed();
        });
        music.setOnClickListener(v -> {
            MediaPlayer.create(WordRiddleActivity.this, R.raw.button_click_music).start();
            // Flips the stored SOUND preference. Turning it off only pauses the player, so turning
            // it on resumes playback where it stopped.
            if (PreferenceManager.getPref(WordSearch.SOUND, true)) {
                PreferenceManager.savePref(WordSearch.SOUND, false);
                music.setImageResource(R.drawable.music_off);
                if (mediaPlayer != null) {
                    if (mediaPlayer.isPlaying())
                        mediaPlayer.pause();
                } else {
                    mediaPlayer = MediaPlayer.create(WordRiddleActivity.this, R.raw.background_music);
                    mediaPlayer.setLooping(true);
                    if (mediaPlayer.isPlaying())
                        mediaPlayer.pause();
                }

            } else {
                PreferenceManager.savePref(WordSearch.SOUND, true);
                music.setImageResource(R.drawable.music_on);
                if (mediaPlayer != null) {
                    if (!mediaPlayer.isPlaying())
                        mediaPlayer.start();
                } else {
                    mediaPlayer = MediaPlayer.create(WordRiddleActivity.this, R.raw.background_music);
                    mediaPlayer.setLooping(true);
                    mediaPlayer.start();
                }
            }
        });
        // Returning true for every event consumes the whole gesture, so the grid's own item clicks
        // and scrolling never see it; only MOVE and UP do any work.
        gridView.setOnTouchListener((v, event) -> {
            final int action = event.getAction();

            final int x = (int) event.getX();
            final int y = (int) event.getY();

            switch (action) {

                case MotionEvent.ACTION_DOWN:
                    break;

                case MotionEvent.ACTION_MOVE:
                    // An 8 dp inset turned into pixels and rounded, e.g. density 2.0 gives 16.5,
                    // truncated to 16. Shrinking each cell's hit box this way keeps a drag that
                    // passes near a border from selecting the neighbouring cell.
                    int border = (int) (8 * getResources().getDisplayMetrics().density + 0.5f);
                    // Touch coordinates are relative to the grid, the same frame as each child's
                    // getLeft and getTop, so they compare directly.
                    for (int i = 0; i < gridView.getChildCount(); i++) {

                        View cell = gridView.getChildAt(i);
                        if (cell instanceof WordRiddlegridView) {
                            WordRiddlegridView view = (WordRiddlegridView) cell;
                            if (isPointWithin(x, y,
                                    view.getLeft() + border,
                                    view.getRight() - border,
                                    view.getTop() + border,
                                    view.getBottom() - border)) {

                                view.display(true);
                                // A box filled in this pass is not added, so selectedStrings
                                // reaches word.length only on a hit made after every box already
                                // holds text. The loop covers word.length boxes and never the
                                // fixed fifth letter.
                                selectedStrings.clear();
                                for (int j = 0; j < word.length(); j++) {
                                    if (textViews[j].getText().equals("")) {
                                        textViews[j].setText(view.getText());
                                        view.returnText = false;
                                    } else {
                                        selectedStrings.add(textViews[j].getText().toString());
                                    }
                                }

                            }
                        }
                    }

                    break;

                case MotionEvent.ACTION_CANCEL:
                    break;

                case MotionEvent.ACTION_UP:
                    // Fewer collected letters than the word means an unfinished drag, so the boxes
                    // and cells are cleared.
                    if (selectedStrings.size() == word.length()) {
                        StringBuilder sb = new StringBuilder();
                        for (int i = 0; i < selectedStrings.size(); i++) {
                            sb.append(selectedStrings.get(i));
                        }
                        // Compared with word, not the full entry, so the fixed fifth letter of a
                        // five-letter entry takes no part.
                        if (sb.toString().equals(word)) {
                            answer_count++;
                            tv_answer.setText(answer_count + "/5");
                            if (answer_count == 5) {
                                timer.cancel();
                                best_record = tv_timer.getText().toString();
                                // The best time is keyed by category name plus the EASY and
                                // game-type constants. "00 : 00" is the value when no record
                                // exists yet, and checktimings always lets a new time replace it.
                                String record = PreferenceManager.getPref(db.getCategoryName(cat_id) + WordSearch.EASY + WordSearch.SELECTED_GAME_TYPE, "00 : 00");
                                if (checktimings(best_record, record))
                                    PreferenceManager.savePref(db.getCategoryName(cat_id) + WordSearch.EASY + WordSearch.SELECTED_GAME_TYPE, best_record);

                                showResultDialog(best_record);
                            } else {
                                // playSilentUtterance and the four-argument speak exist from API
                                // 21. The silence flushes anything queued, then the whole entry,
                                // fixed fifth letter included, is spoken.
                                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                                    textToSpeech.playSilentUtterance(100, TextToSpeech.QUEUE_FLUSH, null);
                                    textToSpeech.speak(wordList.get(0), TextToSpeech.QUEUE_ADD, null, null);
                                } else {
                                    textToSpeech.playSilence(100, TextToSpeech.QUEUE_FLUSH, null);
                                    textToSpeech.speak(wordList.get(0), TextToSpeech.QUEUE_ADD, null);
                                }
                                // Every visible box, the fifth included, is highlighted and
                                // shaken; only the last box's animation end moves on to the next
                                // word.
                                for (int i = 0; i < wordList.get(0).length(); i++) {
                                    textViews[i].setTextColor(ContextCompat.getColor(WordRiddleActivity.this, R.color.colorPrimary));
                                    textViews[i].setBackgroundResource(R.drawable.round_selected_bg);
                                    final int finalI = i;
                                    YoYo.with(Techniques.Tada)
                                            .duration(500)
                                            .repeat(1)
                                            .withListener(new Animator.AnimatorListener() {
                                                @Override
                                                public void onAnimationStart(Animator animation) {

                                                }

                                                @Override
                                                public void onAnimationEnd(Animator animation) {
                                                    // reset must run before remove(0), because it reads
                                                    // wordList.get(0) to restyle the fifth box. With one
                                                    // word left, removing first would leave the list
                                                    // empty and get(0) would throw; createGridLayout
                                                    // then refills an empty list.
                                                    if (finalI == wordList.get(0).length() - 1) {
                                                        reset();
                                                        wordList.remove(0);
                                                        createGridLayout();
                                                        // Tells the grid to redraw from the refilled
                                                        // display_characters.
                                                        adapter.notifyDataSetChanged();
                                                    }
                                                }

                                                @Override
                                                public void onAnimationCancel(Animator animation) {

                                                }

                                                @Override
                                                public void onAnimationRepeat(Animator animation) {

                                                }
                                            })
                                            .playOn(textViews[i]);// here textview is the view which we want to animate

                                }
                            }


                        } else {
                            reset();
                        }
                    } else {
                        reset();
                    }
                    break;

                default:
                    break;
            }
            return true;
        });
        setTimer();

    }
    private void setTimer(){
        // Daemon timer, so it does not keep the process alive. setTimer runs only from onCreate,
        // and a cancelled Timer cannot be scheduled again.
        timer = new Timer("WordRiddle",true);
        // The first tick fires at once and then every 1000 ms. The counters live in the task but
        // change only inside tv_timer.post, on the main thread, so the first text shown is "00 :
        // 01".
        timer.schedule(new TimerTask() {
            int seconds = 0;
            int minute = 0;

            @Override
            public void run() {

                tv_timer.post(() -> {

                    seconds++;
                    // At 59 seconds the next tick makes 60, which becomes 0 with the minute
                    // raised, showing "01 : 00".
                    if (seconds == 60) {
                        seconds = 0;
                        minute++;
                    }
                    /* reset minute to 0 after it reaches 60 */
                    if (minute == 60) {
                        minute = 0;
                    }

                    // Pads each value below 10 with a leading zero, giving the "mm : ss" form that
                    // checktimings and showResultDialog parse.
                    tv_timer.setText("" + (minute > 9 ? minute : "0" + minute) + " : " + (seconds > 9 ? seconds : "0" + seconds));
                });
            }
        }, 0, 1000);
    }

    /**
     * Returns true when my_time is strictly earlier than best_time or no record exists yet. Both
     * are parsed as "mm : ss" dates, e.g. "01 : 05" against "00 : 59" is 65 s against 59 s, so
     * false. Equal times and unparseable text also give false, which keeps the old record.
     */
    public boolean checktimings(String my_time, String best_time) {
        SimpleDateFormat format = new SimpleDateFormat("mm : ss", Locale.getDefault());
        if (best_time.equals("00 : 00")) {
            return true;
        }
        try {
            Date record_time = format.parse(my_time);
            Date prev_time = format.parse(best_time);
            return record_time.before(prev_time);

        } catch (ParseException e) {
            e.printStackTrace();
        }
        return false;
    }

    final void reset() {
        // Clears only the boxes the player fills; the fifth box keeps its fixed letter and is only
        // restyled below.
        for (int i = 0; i < word.length(); i++) {
            textViews[i].setText("");
            textViews[i].setTextColor(Color.WHITE);
            textViews[i].setBackgroundResource(R.drawable.round_bg);

        }
        // Reads wordList.get(0), so the list must be non-empty whenever reset runs.
        if (wordList.get(0).length() == 5) {
            textViews[4].setTextColor(Color.WHITE);
            textViews[4].setBackgroundResource(R.drawable.round_bg);
        }

        for (int i = 0; i < gridView.getChildCount(); i++) {

            View cell = gridView.getChildAt(i);
            if (cell instanceof WordRiddlegridView) {
                WordRiddlegridView view = (WordRiddlegridView) cell;
                // Unmarks every cell and sets returnText back to true, ready for the next drag.
                view.display(false);
                view.returnText = true;
            }
        }

    }

    private void showResultDialog(String record) {
        Dialog dialog = new Dialog(this);
        dialog.setCancelable(false);
        dialog.setContentView(R.layout.dialog_result);
        dialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);

        RatingBar ratingBar;
        TextView tv_score, tv_congratulations;
        Button btn_again, btn_menu;

        ratingBar = dialog.findViewById(R.id.rating_bar);
        tv_score = dialog.findViewById(R.id.tv_score);
        tv_congratulations = dialog.findViewById(R.id.tv_congratulations);
        btn_again = dialog.findViewById(R.id.btn_playagain);
        btn_menu = dialog.findViewById(R.id.btn_menu);

        tv_score.setTypeface(typeface);
        btn_again.setTypeface(typeface);
        tv_congratulations.setTypeface(typeface);
        btn_menu.setTypeface(typeface);

        tv_score.setText("Time - " + record);

        try {
            Date record_time = new SimpleDateFormat("mm : ss", Locale.getDefault()).parse(record);
            Date date_00_00 = new SimpleDateFormat("mm : ss", Locale.getDefault()).parse("00 : 00");
            Date date_01_00 = new SimpleDateFormat("mm : ss", Locale.getDefault()).parse("01 : 00");
            Date date_02_00 = new SimpleDateFormat("mm : ss", Locale.getDefault()).parse("02 : 00");
            Date date_03_00 = new SimpleDateFormat("mm : ss", Locale.getDefault()).parse("03 : 00");
            // Stars come from the finish time. Above 00:00 and below 1 minute gives 3, from 1 up
            // to 2 minutes gives 2, and from 2 up to 3 minutes gives 1. Anything else, including
            // exactly 00:00 or 3 minutes and over, gives 0; e.g. "01 : 30" gives 2.
            if (record_time.after(date_00_00) && record_time.before(date_01_00)) {
                ratingBar.setRating(3f);
            } else if (!record_time.before(date_01_00) && record_time.before(date_02_00)) {
                ratingBar.setRating(2f);
            } else if (!record_time.before(date_02_00) && record_time.before(date_03_00)) {
                ratingBar.setRating(1f);
            } else {
                ratingBar.setRating(0f);
            }
        } catch (ParseException e) {
            e.printStackTrace();
        }
        btn_again.setOnClickListener(v -> {
            MediaPlayer.create(WordRiddleActivity.this, R.raw.button_click_music).start();
            dialog.dismiss();
            // Starts a fresh activity with the same category and finishes this one, so the timer,
            // counter and word list start over. This path skips onBackPressed, so the timer and
            // player are cleaned up in onDestroy.
            Intent intent = new Intent(WordRiddleActivity.this, WordRiddleActivity.class);
            intent.putExtra("Cat_Id", cat_id);


            startActivity(intent);
            finish();
        });
        btn_menu.setOnClickListener(v -> {
            MediaPlayer.create(WordRiddleActivity.this, R.raw.button_click_music).start();
            dialog.dismiss();
            WordSearch.FROM_WORDSEARCH = true;
            onBackPressed();
        });
        dialog.show();
    }

    final void createGridLayout() {
        // Refills from the database only when every word has been used, so words repeat only after
        // the list runs out.
        if (wordList.size() == 0) {
            List<String> list = db.getItemNames(cat_id);
            for (int i = 0; i < list.size(); i++) {
                if (list.get(i).length() == 5 || list.get(i).length() == 4 || list.get(i).length() == 3) {
                    wordList.add(list.get(i).toUpperCase(Locale.US));
                }
            }
        }

        display_characters.clear();
        // Shuffling the whole list picks a random current word at index 0.
        Collections.shuffle(wordList);
        for (int i = 0; i < id.length; i++) {
            if (i < wordList.get(0).length()) {
                textViews[i].setVisibility(View.VISIBLE);
            } else {
                textViews[i].setVisibility(View.GONE);
            }

        }

        // For example, "APPLE" puts "E" in the fifth box and leaves word "APPL", while "CAT" and
        // "TREE" are used whole.
        if (wordList.get(0).length() == 5) {
            textViews[4].setText(String.valueOf(wordList.get(0).charAt(4)));
            word = wordList.get(0).substring(0, wordList.get(0).length() - 1);
        } else {
            word = wordList.get(0);
        }
        for (int i = 0; i < word.length(); i++) {
            display_characters.add(word.charAt(i));
        }

        Collections.shuffle(display_characters);
        // A three-letter word gets one random letter from A to Z, so the grid always holds four
        // letters. The letter is added after the shuffle, so it always sits in the last cell.
        if (display_characters.size() == 3) {

            Random random = new Random();
            String letterPool = "ABCDEFGHIJKLMNOPQRSTUVWXYZ";
            display_characters.add(letterPool.charAt(random.nextInt(26)));


        }

        char alphabet[][] = new char[2][2];
        for (int i = 0; i < alphabet.length; i++) {
            for (int j = 0; j < alphabet.length; j++) {
                alphabet[i][j] = display_characters.get(j);
            }

        }

    }

    @Override
    public void onBackPressed() {
        WordSearch.FROM_WORDSEARCH = true;
        super.onBackPressed();
        finish();
        if (timer != null)
            timer.cancel();
        if (mediaPlayer != null) {
            mediaPlayer.stop();
            mediaPlayer.release();
            mediaPlayer = null;
        }
    }

    /**
     * All four bounds are inclusive, so a point exactly on the inset edge counts as inside.
     */
    static boolean isPointWithin(int x, int y, int minX, int maxX, int minY, int maxY) {
        return ((x <= maxX) && (x >= minX) && (y <= maxY) && (y >= minY));
    }


    @Override
    protected void onPause() {
        super.onPause();
        // The engine is stopped and dropped here and fetched again in onResume, so the touch
        // handler's speak calls rely on the activity being resumed.
        textToSpeech.stop();
        textToSpeech = null;
        // Paused, not stopped, so onResume can start the player again. With sound off it is not
        // playing, as the music button paused it or onResume did not start it.
        if (mediaPlayer != null && mediaPlayer.isPlaying())
            mediaPlayer.pause();


    }

    @Override
    protected void onResume() {
        super.onResume();
        // The engine comes from the WordSearch singleton rather than being created here.
        if (textToSpeech == null) {
            textToSpeech = WordSearch.getInstance().getTextToSpeech();
        }
        // SOUND defaults to true, so music plays until the player turns it off; the player is
        // created only when first needed.
        sound = PreferenceManager.getPref(WordSearch.SOUND, true);
        if (sound) {
            if (mediaPlayer == null) {
                mediaPlayer = MediaPlayer.create(WordRiddleActivity.this, R.raw.background_music);
                mediaPlayer.setLooping(true);
            }
            if (!mediaPlayer.isPlaying())
                mediaPlayer.start();
            music.setImageResource(R.drawable.music_on);

        } else {
            music.setImageResource(R.drawable.music_off);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Only the reference is dropped; this activity never calls shutdown on the shared engine.
        textToSpeech = null;
        if (timer != null)
            timer.cancel();
        if (mediaPlayer != null) {
            // Released without stop. After onBackPressed the player is already null, so this runs
            // only when the activity ends another way, such as through Play Again's finish().
            mediaPlayer.release();
            mediaPlayer = null;
        }
    }

}
