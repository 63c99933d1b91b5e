/*
 * Runs one word-search round: it loads the category's words from the database, places some of them
 * in a square letter grid, shows them as labels and lets the player drag across the grid to select
 * a straight line of cells. createGridLayout fills puzzle and display_list, and createGrid
 * flattens the grid row by row into words, which backs the GridView adapter. onTouch turns touch
 * moves into grid positions, draws a preview line on an overlay bitmap and, on lift, compares the
 * selected letters with the labels. A found word gets a permanent coloured line and a spoken
 * announcement, and finding all of them stops the timer, may save a best time and opens the rating
 * dialog.
 */
package com.welrevel.wordgame;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.PorterDuff;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.media.MediaPlayer;
import android.os.Build;
import android.os.Bundle;
import android.speech.tts.TextToSpeech;
import android.util.DisplayMetrics;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RatingBar;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Random;
import java.util.Timer;
import java.util.TimerTask;

@SuppressLint("ClickableViewAccessibility") public class WordSearchActivity extends AppCompatActivity implements View.OnTouchListener {
	private GridView gridView;
	private TextView textView, animated_textview, tv_timer, tv_answer;
	
	private ImageView canvas_view;
	private Canvas drawCanvas;
	
	private Paint drawPaint;
	/**
	 * SIZE is the grid's side length, and number_of_textview is how many word labels are used; it
	 * must stay at most 10, the length of id and textViews.
	 */
	private int cat_id, number_of_textview, start_row, start_col, SIZE;
	/**
	 * Letters under the current drag, in drag order, rebuilt on every accepted move.
	 */
	private ArrayList<String> selectedStrings = new ArrayList<>();
	private int[] id = {R.id.textView1, R.id.textView2, R.id.textView3, R.id.textView4, R.id.textView5, R.id.textView6, R.id.textView7, R.id.textView8, R.id.textView9, R.id.textView10};
	
	/**
	 * Square SIZE by SIZE grid; a blank space marks a cell that no word has claimed yet.
	 */
	private char[][] puzzle;
	/**
	 * Forward spelling of each word that was placed, capped at number_of_textview; its size is the
	 * target shown in tv_answer.
	 */
	private ArrayList<String> display_list = new ArrayList<>();
	private boolean sound;
	private TextToSpeech textToSpeech;
	private MediaPlayer mediaPlayer;
	/**
	 * Centres of the drag's first and current cells in grid coordinates; zero in both axes is read
	 * as not set yet.
	 */
	private float startX, startY, endX, endY;
	private TextView[] textViews = new TextView[10];
	/**
	 * Committed lines as flat pairs: an even index holds a line's start and the next index its
	 * end.
	 */
	private ArrayList<Point> movementCoordinates = new ArrayList<>();
	private Typeface typeface;
	/**
	 * Grid letters in row-major order, so adapter position equals row * SIZE + col.
	 */
	private ArrayList<String> words = new ArrayList<>();
	/**
	 * Shuffled line colours; the first entry colours the current drag and is removed when a word
	 * is found.
	 */
	private List<Integer> color_list = new ArrayList<>();
	private int[] colors;
	/**
	 * Lookup by a fresh two-point list works because ArrayList and Point both compare by content,
	 * so equal coordinates hit the same entry.
	 */
	private HashMap<ArrayList<Point>, Integer> line_color = new HashMap<>();
	private DatabaseHelper db;
	private Timer timer;
	private ImageView music;
	/**
	 * Direction codes that addWord draws with rand.nextInt(4), giving 0 to 3.
	 */
	private static final int HORIZONTAL = 0, VERTICAL = 1, BACKWARD = 1, DIAGONALLEFTTORIGHT = 2, DIAGONALRIGHTTOLEFT = 3;
	private int match_count = 0;
	
	@Override protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_wordsearch);
		gridView = findViewById(R.id.grid);
		textView = findViewById(R.id.textView);
		canvas_view = findViewById(R.id.canvas_view);
		tv_timer = findViewById(R.id.tv_timer);
		tv_answer = findViewById(R.id.tv_answer);
		animated_textview = findViewById(R.id.animated_textview);
		ImageButton btn_back = findViewById(R.id.back);
		music = findViewById(R.id.music);
		typeface = Typeface.createFromAsset(getAssets(), getString(R.string.font));
		tv_timer.setTypeface(typeface);
		tv_answer.setTypeface(typeface);
		textView.setTypeface(typeface);
		animated_textview.setTypeface(typeface);
		
		Bundle extras = getIntent().getExtras();
		// The category id chooses the word list and is passed on again by the play-again button.
		cat_id = extras.getInt("Cat_Id");
		
		// The level sets the grid size and the label count; easy uses one label fewer than its
		// column count.
		if (WordSearch.SELECTED_LEVEL.equals(WordSearch.EASY)) {
			gridView.setNumColumns(WordSearch.EASY_GRID_COLUMN_NUMBER);
			SIZE = WordSearch.EASY_GRID_COLUMN_NUMBER;
			number_of_textview = WordSearch.EASY_GRID_COLUMN_NUMBER - 1;
		}
		else if (WordSearch.SELECTED_LEVEL.equals(WordSearch.MEDIUM)) {
			gridView.setNumColumns(WordSearch.MEDIUM_GRID_COLUMN_NUMBER);
			SIZE = WordSearch.MEDIUM_GRID_COLUMN_NUMBER;
			number_of_textview = WordSearch.MEDIUM_GRID_COLUMN_NUMBER;
		}
		else {
			gridView.setNumColumns(WordSearch.HARD_GRID_COLUMN_NUMBER);
			SIZE = WordSearch.HARD_GRID_COLUMN_NUMBER;
			number_of_textview = WordSearch.HARD_GRID_COLUMN_NUMBER;
		}
		
		// Must run before the labels are filled, because it is what fills display_list.
		createGridLayout();
		tv_answer.setText("0/" + display_list.size());
		
		// Labels past display_list's size keep their layout text.
		for (int i = 0; i < number_of_textview; i++) {
			textViews[i] = findViewById(id[i]);
			textViews[i].setTypeface(typeface);
			// The tenth label is made visible only when the label count equals the hard column
			// count and ten words were placed.
			if (number_of_textview == WordSearch.HARD_GRID_COLUMN_NUMBER) {
				if (i == 9 && display_list.size() == 10) {
					textViews[i].setVisibility(View.VISIBLE);
				}
			}
			if (i < display_list.size()) {
				textViews[i].setText(display_list.get(i));
			}
		}
		
		colors = getApplicationContext().getResources().getIntArray(R.array.linecolor);
		
		for (int res : colors) {
			color_list.add(res);
		}
		
		// Shuffling gives each round a different order of line colours.
		Collections.shuffle(color_list);
		WordSearchGridViewAdapter adapter = new WordSearchGridViewAdapter(words, this);
		gridView.setAdapter(adapter);
		
		float scale = this.getResources().getDisplayMetrics().density;
		drawPaint = new Paint();
		drawPaint.setAntiAlias(true);
		// Stroke width is in pixels, wide enough to cover a row of cells.
		drawPaint.setStrokeWidth(70);
		drawPaint.setStyle(Paint.Style.STROKE);
		drawPaint.setStrokeJoin(Paint.Join.ROUND);
		drawPaint.setStrokeCap(Paint.Cap.ROUND);
		DisplayMetrics displaymetrics = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(displaymetrics);
		int width = displaymetrics.widthPixels;
		// 80 dp turned into pixels with rounding; at density 2 that is 160.5, cast to 160.
		int toppadding = (int) (80 * scale + 0.5f);
		int height = displaymetrics.heightPixels - toppadding;
		// The overlay bitmap spans the screen width and the height below that top margin, and
		// every line is drawn on it.
		Bitmap bg = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
		drawCanvas = new Canvas(bg);
		canvas_view.setImageBitmap(bg);
		gridView.setOnTouchListener(this);
		
		setTimer();
		
		btn_back.setOnClickListener(view -> {
			MediaPlayer.create(WordSearchActivity.this, R.raw.button_click_music).start();
			onBackPressed();
		});
		
		// Flips the saved sound preference and updates the icon and the background player to
		// match.
		music.setOnClickListener(view -> {
			MediaPlayer.create(WordSearchActivity.this, R.raw.button_click_music).start();
			
			if (PreferenceManager.getPref(WordSearch.SOUND, true)) {
				PreferenceManager.savePref(WordSearch.SOUND, false);
				music.setImageResource(R.drawable.music_off);
				
				if (mediaPlayer != null) {
					if (mediaPlayer.isPlaying()) {
						mediaPlayer.pause();
					}
				}
				else {
					// With no player yet, one is created and looped but not started, so the music
					// stays silent.
					mediaPlayer = MediaPlayer.create(WordSearchActivity.this, R.raw.background_music);
					mediaPlayer.setLooping(true);
					if (mediaPlayer.isPlaying()) {
						mediaPlayer.pause();
					}
				}
			}
			else {
				PreferenceManager.savePref(WordSearch.SOUND, true);
				
				music.setImageResource(R.drawable.music_on);
				
				if (mediaPlayer != null) {
					if (!mediaPlayer.isPlaying()) {
						mediaPlayer.start();
					}
				}
				else {
					mediaPlayer = MediaPlayer.create(WordSearchActivity.this, R.raw.background_music);
					mediaPlayer.setLooping(true);
					mediaPlayer.start();
				}
			}
		});
		
	}
	
	/**
	 * A daemon Timer fires every 1000 ms from time zero and counts elapsed time into tv_timer.
	 */
	private void setTimer() {
		timer = new Timer("WordSearch", true);
		timer.schedule(new TimerTask() {
			int seconds = 0, minute = 0;
			
			@SuppressLint("SimpleDateFormat") public void run() {
				// The counters change inside the posted block, so all updates happen on the UI
				// thread in tick order.
				textView.post(() -> {
					seconds = seconds + 1;
					if (seconds == 60) {
						seconds = 0;
						minute++;
					}
					// Minutes wrap at 60, so the display never leaves the "mm : ss" form.
					if (minute == 60) {
						minute = 0;
					}
					// Values below ten get a leading zero; after 65 ticks the text reads "01 :
					// 05".
					tv_timer.setText("" + (minute > 9 ? minute : "0" + minute) + " : " + (seconds > 9 ? seconds : "0" + seconds));
					
				});
			}
			
		}, 0, 1000);
	}
	
	/**
	 * Shows a non-cancellable dialog with the finishing time and a star rating taken from that
	 * time.
	 */
	private void showResultDialog(String time) {
		Dialog dialog = new Dialog(WordSearchActivity.this);
		dialog.setCancelable(false);
		dialog.setContentView(R.layout.dialog_result);
		dialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
		
		RatingBar rating_bar = dialog.findViewById(R.id.rating_bar);
		TextView tv_score = dialog.findViewById(R.id.tv_score);
		TextView tv_congratulations = dialog.findViewById(R.id.tv_congratulations);
		Button btn_playagain = dialog.findViewById(R.id.btn_playagain);
		Button btn_menu = dialog.findViewById(R.id.btn_menu);
		tv_score.setTypeface(typeface);
		btn_playagain.setTypeface(typeface);
		tv_congratulations.setTypeface(typeface);
		btn_menu.setTypeface(typeface);
		tv_score.setText("Time - " + time);
		
		try {
			// Times are parsed with the same "mm : ss" pattern the timer writes, so comparing the
			// Dates compares elapsed times.
			Date mDate = new SimpleDateFormat("mm : ss", Locale.getDefault()).parse(time);
			Date date_00_00 = new SimpleDateFormat("mm : ss", Locale.getDefault()).parse("00 : 00");
			Date date_01_00 = new SimpleDateFormat("mm : ss", Locale.getDefault()).parse("01 : 00");
			Date date_02_00 = new SimpleDateFormat("mm : ss", Locale.getDefault()).parse("02 : 00");
			Date date_03_00 = new SimpleDateFormat("mm : ss", Locale.getDefault()).parse("03 : 00");
			Date date_04_00 = new SimpleDateFormat("mm : ss", Locale.getDefault()).parse("04 : 00");
			
			// Hard allows one minute more per band: under 2:00 gives 3 stars, then 2 and 1 for
			// each following minute, and 4:00 or more gives 0.
			if (WordSearch.SELECTED_LEVEL.equals(WordSearch.HARD)) {
				if (mDate.after(date_00_00) && mDate.before(date_02_00)) {
					rating_bar.setRating(3);
				}
				else if (!mDate.before(date_02_00) && mDate.before(date_03_00)) {
					rating_bar.setRating(2);
				}
				else if (!mDate.before(date_03_00) && mDate.before(date_04_00)) {
					rating_bar.setRating(1);
				}
				else {
					rating_bar.setRating(0);
				}
			}
			else {
				// Other levels use bands one minute tighter; "02 : 30" gives 1 star here but 2 on
				// hard.
				if (mDate.after(date_00_00) && mDate.before(date_01_00)) {
					rating_bar.setRating(3);
				}
				else if (!mDate.before(date_01_00) && mDate.before(date_02_00)) {
					rating_bar.setRating(2);
				}
				else if (!mDate.before(date_02_00) && mDate.before(date_03_00)) {
					rating_bar.setRating(1);
				}
				else {
					rating_bar.setRating(0);
				}
			}
		}
		catch (ParseException e) {
			e.printStackTrace();
		}
		// Starts a fresh instance of this screen with the same category and closes this one.
		btn_playagain.setOnClickListener(view -> {
			MediaPlayer.create(WordSearchActivity.this, R.raw.button_click_music).start();
			
			dialog.dismiss();
			Intent intent = new Intent(WordSearchActivity.this, WordSearchActivity.class);
			intent.putExtra("Cat_Id", cat_id);
			startActivity(intent);
			finish();
		});
		
		btn_menu.setOnClickListener(view -> {
			MediaPlayer.create(WordSearchActivity.this, R.raw.button_click_music).start();
			dialog.dismiss();
			// Sets the flag before leaving so the screen that comes back can see the player came
			// from this game.
			WordSearch.FROM_WORDSEARCH = true;
			onBackPressed();
		});
		dialog.show();
		
	}
	
	/**
	 * Loads and shuffles the category's words, places as many as fit and fills the rest of the
	 * grid with random letters.
	 */
	private void createGridLayout() {
		db = DatabaseHelper.getInstance(this);
		List<String> words = db.getItemNames(cat_id);
		Collections.shuffle(words);
		
		// Every cell starts blank so addWord can tell free cells from placed letters.
		puzzle = new char[SIZE][SIZE];
		for (int i = 0; i < puzzle.length; i++) {
			for (int j = 0; j < puzzle.length; j++) {
				puzzle[i][j] = ' ';
			}
		}
		for (int i = 0; i < words.size(); i++) {
			// Only words shorter than the side are tried, which keeps the random bounds in addWord
			// above zero.
			if (words.get(i).length() < puzzle.length && display_list.size() < number_of_textview) {
				addWord(words.get(i), puzzle);
			}
		}
		
		// Filling comes after all words are placed, so random letters only go into cells no word
		// claimed.
		puzzle = fill(puzzle);
		createGrid(puzzle);
	}
	
	/**
	 * Flattens the grid row by row; with SIZE 8, row 2 column 3 lands at index 19.
	 */
	public void createGrid(char[][] puzzle) {
		for (char[] chars : puzzle) {
			for (int j = 0; j < puzzle.length; j++) {
				words.add(String.valueOf(chars[j]));
			}
		}
	}
	
	/**
	 * Returns true for every event so the grid keeps getting the move and lift events of a drag.
	 */
	@Override public boolean onTouch(View v, MotionEvent event) {
		
		final int action = event.getAction();
		final int evX = (int) event.getX();
		final int evY = (int) event.getY();
		switch (action) {
			case MotionEvent.ACTION_DOWN:
				// A new touch hides the preview text and takes the current head of color_list for
				// the preview line.
				textView.setVisibility(View.INVISIBLE);
				drawPaint.setColor(color_list.get(0));
				break;
			
			case MotionEvent.ACTION_MOVE:
				// The child index is used as the grid position; with SIZE 8, child 19 is row 2,
				// column 3.
				for (int i = 0; i < gridView.getChildCount(); i++) {
					View theView = gridView.getChildAt(i);
					if (theView instanceof WordSearchGridView) {
						WordSearchGridView cell = (WordSearchGridView) theView;
						// Hit boxes are inset by 8 dp per side, so a drag near a cell's border
						// does not select it; at density 2 that is 16 px.
						final int padding_in_px = (int) (8 * this.getResources().getDisplayMetrics().density + 0.5f);
						if (isPointWithin(evX, evY, cell.getLeft() + padding_in_px, cell.getRight() - padding_in_px, cell.getTop() + padding_in_px, cell.getBottom() - padding_in_px)) {
							
							// The first cell hit in a drag becomes its anchor, recorded as a
							// centre and as row and column.
							if (startX == 0 && startY == 0) {
								Rect rect = new Rect(cell.getLeft(), cell.getTop(), cell.getRight(), cell.getBottom());
								startX = rect.centerX();
								startY = rect.centerY();
								start_row = i / SIZE;
								start_col = i % SIZE;
							}
							else {
								// The overlay is cleared and redrawn from the committed lines,
								// which removes the last preview line.
								drawCanvas.drawColor(0, PorterDuff.Mode.CLEAR);
								for (int j = 0; j < movementCoordinates.size(); j++) {
									if (j % 2 == 0) {
										ArrayList<Point> arrayList = new ArrayList<>();
										arrayList.add(new Point(movementCoordinates.get(j).x, movementCoordinates.get(j).y));
										arrayList.add(new Point(movementCoordinates.get(j + 1).x, movementCoordinates.get(j + 1).y));
										drawPaint.setColor(line_color.get(arrayList));
										drawCanvas.drawLine(movementCoordinates.get(j).x, movementCoordinates.get(j).y, movementCoordinates.get(j + 1).x, movementCoordinates.get(j + 1).y, drawPaint);
									}
								}
								canvas_view.invalidate();
								Rect rect = new Rect(cell.getLeft(), cell.getTop(), cell.getRight(), cell.getBottom());
								endX = rect.centerX();
								endY = rect.centerY();
								int row = i / SIZE;
								int col = i % SIZE;
								// Only straight and 45-degree lines are previewed and read; for
								// other angles the cleared overlay stays without a preview.
								if (slope(new Point((int) startX, (int) startY), new Point((int) endX, (int) endY))) {
									drawPaint.setColor(color_list.get(0));
									drawCanvas.drawLine(startX, startY, endX, endY, drawPaint);
									canvas_view.invalidate();
									selectedStrings.clear();
									// Same row: cells are collected from the start column to the
									// current column, in either direction.
									if (start_row == row) {
										
										if (start_col < col) {
											for (int j = start_col; j <= col; j++) {
												int position = row * SIZE + j;
												selectedStrings.add(gridView.getItemAtPosition(position).toString());
											}
										}
										else {
											for (int j = start_col; j >= col; j--) {
												int position = row * SIZE + j;
												selectedStrings.add(gridView.getItemAtPosition(position).toString());
											}
										}
									}
									else if (start_col == col) {
										
										if (start_row < row) {
											for (int j = start_row; j <= row; j++) {
												int position = j * SIZE + start_col;
												selectedStrings.add(gridView.getItemAtPosition(position).toString());
											}
										}
										else {
											for (int j = start_row; j >= row; j--) {
												int position = j * SIZE + start_col;
												selectedStrings.add(gridView.getItemAtPosition(position).toString());
											}
										}
									}
									else if ((start_row > row) && (start_col > col)) {
										
										int current_row = start_row;
										int current_col = start_col;
										while (current_row != row && current_col != col) {
											int position = current_row * SIZE + current_col;
											selectedStrings.add(gridView.getItemAtPosition(position).toString());
											current_row--;
											current_col--;
										}
										int position = row * SIZE + col;
										selectedStrings.add(gridView.getItemAtPosition(position).toString());
									}
									else if ((start_row > row) && (start_col < col)) {
										
										int current_row = start_row;
										int current_col = start_col;
										while (current_row != row && current_col != col) {
											int position = current_row * SIZE + current_col;
											selectedStrings.add(gridView.getItemAtPosition(position).toString());
											current_row--;
											current_col++;
										}
										int position = row * SIZE + col;
										selectedStrings.add(gridView.getItemAtPosition(position).toString());
									}
									
									else if (start_col > col) {
										
										int current_row = start_row;
										int current_col = start_col;
										while (current_row != row && current_col != col) {
											int position = current_row * SIZE + current_col;
											selectedStrings.add(gridView.getItemAtPosition(position).toString());
											current_row++;
											current_col--;
										}
										int position = row * SIZE + col;
										selectedStrings.add(gridView.getItemAtPosition(position).toString());
									}
									
									else {
										
										// Down-right diagonal: both indexes step up.
										int current_row = start_row;
										int current_col = start_col;
										while (current_row != row && current_col != col) {
											int position = current_row * SIZE + current_col;
											selectedStrings.add(gridView.getItemAtPosition(position).toString());
											current_row++;
											current_col++;
										}
										int position = row * SIZE + col;
										selectedStrings.add(gridView.getItemAtPosition(position).toString());
									}
									// Shows the selected letters separated by spaces, as "C A T",
									// while the drag goes on.
									textView.setVisibility(View.VISIBLE);
									textView.setText("");
									for (int j = 0; j < selectedStrings.size(); j++) {
										if (j < selectedStrings.size() - 1) {
											textView.setText(textView.getText() + selectedStrings.get(j) + " ");
										}
										else {
											textView.setText(textView.getText() + selectedStrings.get(j));
										}
										
									}
								}
							}
						}
					}
				}
				break;
			
			case MotionEvent.ACTION_UP:
				// Acts only when the drag set both a start and an end cell.
				if ((startX != 0) && (startY != 0) && (endX != 0) && (endY != 0)) {
					// A drag that never left its first cell redraws the committed lines and hides
					// the preview text.
					if ((startX == endX) && (startY == endY)) {
						drawCanvas.drawColor(0, PorterDuff.Mode.CLEAR);
						for (int j = 0; j < movementCoordinates.size(); j++) {
							if (j % 2 == 0) {
								ArrayList<Point> arrayList = new ArrayList<>();
								arrayList.add(new Point(movementCoordinates.get(j).x, movementCoordinates.get(j).y));
								arrayList.add(new Point(movementCoordinates.get(j + 1).x, movementCoordinates.get(j + 1).y));
								drawPaint.setColor(line_color.get(arrayList));
								drawCanvas.drawLine(movementCoordinates.get(j).x, movementCoordinates.get(j).y, movementCoordinates.get(j + 1).x, movementCoordinates.get(j + 1).y, drawPaint);
							}
						}
						canvas_view.invalidate();
						textView.setVisibility(View.INVISIBLE);
					}
					else {
						// Letters are joined without spaces so they can be compared with the label
						// text.
						StringBuilder selected_string = new StringBuilder();
						for (int j = 0; j < selectedStrings.size(); j++) {
							selected_string.append(selectedStrings.get(j));
						}
						selectedStrings.clear();
						
						for (int j = 0; j < number_of_textview; j++) {
							if (!selected_string.toString().equals("")) {
								// Each label is compared in turn; the selection must match a word
								// exactly in the direction it was dragged.
								if (selected_string.toString().contentEquals(textViews[j].getText())) {
									int color = textViews[j].getCurrentTextColor();
									// A white label is read as not yet found; after a match its
									// colour changes, so the same word cannot count twice.
									if (color == Color.WHITE) {
										// API 21 and newer use the newer TextToSpeech calls;
										// either path queues a 100 ms pause and then the word.
										if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
											textToSpeech.playSilentUtterance(100, TextToSpeech.QUEUE_FLUSH, null);
											textToSpeech.speak(selected_string.toString(), TextToSpeech.QUEUE_ADD, null, null);
										}
										else {
											textToSpeech.playSilence(100, TextToSpeech.QUEUE_FLUSH, null);
											textToSpeech.speak(selected_string.toString(), TextToSpeech.QUEUE_ADD, null);
										}
										
										animated_textview.setVisibility(View.VISIBLE);
										animated_textview.setText(selected_string.toString());
										// The found word floats 500 px up over one second and is
										// hidden when the animation ends.
										Animation animation = new TranslateAnimation(0.0f, 0.0f, 0.0f, -500.0f);
										animation.setDuration(1000);
										animation.setAnimationListener(new Animation.AnimationListener() {
											public void onAnimationStart(Animation arg0) {}
											
											public void onAnimationRepeat(Animation arg0) {}
											
											public void onAnimationEnd(Animation animation) {
												animated_textview.setVisibility(View.GONE);
											}
										});
										animated_textview.startAnimation(animation);
										ArrayList<Point> arrayList = new ArrayList<>();
										textViews[j].setTextColor(ContextCompat.getColor(WordSearchActivity.this, R.color.colorPrimary));
										drawPaint.setColor(color_list.get(0));
										drawCanvas.drawLine(startX, startY, endX, endY, drawPaint);
										// The line is committed as a start and end pair plus its
										// colour, so later redraws can repaint it.
										movementCoordinates.add(new Point((int) startX, (int) startY));
										movementCoordinates.add(new Point((int) endX, (int) endY));
										arrayList.add(new Point((int) startX, (int) startY));
										arrayList.add(new Point((int) endX, (int) endY));
										line_color.put(arrayList, color_list.get(0));
										// The used colour is dropped; when all have been used the
										// list is refilled from colors, and it is reshuffled each
										// time.
										color_list.remove(0);
										if (color_list.size() == 0) {
											for (int res : colors) {
												color_list.add(res);
											}
										}
										Collections.shuffle(color_list);
										match_count++;
										tv_answer.setText((match_count + "/" + display_list.size()));
										
										// All placed words found: the timer stops and the shown
										// time is the finishing time.
										if (match_count == display_list.size()) {
											drawCanvas.drawLine(startX, startY, endX, endY, drawPaint);
											timer.cancel();
											String time = tv_timer.getText().toString();
											// The best time is stored per category name, level and
											// game type, with "00 : 00" as the no-record value.
											String times = PreferenceManager.getPref(db.getCategoryName(cat_id) + WordSearch.SELECTED_LEVEL + WordSearch.SELECTED_GAME_TYPE, "00 : 00");
											boolean check = checktimings(time, times);
											if (check) {
												PreferenceManager.savePref(db.getCategoryName(cat_id) + WordSearch.SELECTED_LEVEL + WordSearch.SELECTED_GAME_TYPE, time);
											}
											showResultDialog(time);
										}
									}
								}
								else {
									// A label that differs from the selection triggers a redraw of
									// only the committed lines, which clears the preview.
									drawCanvas.drawColor(0, PorterDuff.Mode.CLEAR);
									for (int k = 0; k < movementCoordinates.size(); k++) {
										if (k % 2 == 0) {
											ArrayList<Point> arrayList = new ArrayList<>();
											arrayList.add(new Point(movementCoordinates.get(k).x, movementCoordinates.get(k).y));
											arrayList.add(new Point(movementCoordinates.get(k + 1).x, movementCoordinates.get(k + 1).y));
											drawPaint.setColor(line_color.get(arrayList));
											drawCanvas.drawLine(movementCoordinates.get(k).x, movementCoordinates.get(k).y, movementCoordinates.get(k + 1).x, movementCoordinates.get(k + 1).y, drawPaint);
										}
									}
									canvas_view.invalidate();
									textView.setVisibility(View.INVISIBLE);
								}
								
							}
						}
					}
				}
				// Reset so the next ACTION_MOVE starts a new drag, also after a lift that came
				// before any end cell.
				startX = 0;
				startY = 0;
				endX = 0;
				endY = 0;
				break;
		}
		return true;
	}
	
	/**
	 * Bounds are inclusive on every side.
	 */
	static boolean isPointWithin(int x, int y, int minx, int maxx, int miny, int maxy) {
		return (x <= maxx && x >= minx) && (y <= maxy && y >= miny);
	}
	
	/**
	 * Accepts equal x, equal y or a rise of exactly one per unit of run; equal x is tested first,
	 * so the division never has a zero run. From (100,100), (300,300) passes and (300,200) fails.
	 */
	public boolean slope(Point a, Point b) {
		return (a.x == b.x || a.y == b.y || (float) (b.y - a.y) / (b.x - a.x) == 1 || (float) (b.y - a.y) / (b.x - a.x) == -1);
	}
	
	/**
	 * Tries up to 70 random spots and directions for one word and writes it into puzzle only when
	 * every letter fits. A letter fits a blank cell or one already holding the same letter, so
	 * words can cross. On success the forward spelling joins display_list while there is room.
	 */
	public void addWord(String item, char[][] puzzle) {
		String display_string = item.toUpperCase(Locale.US);
		String newword = item.toUpperCase(Locale.US);
		Random rand = new Random();
		// Copy of the grid before this word, used to put back cells when a placement attempt runs
		// into a conflict.
		char[][] temp = new char[puzzle.length][puzzle.length];
		for (int i = 0; i < puzzle.length; i++) {
			for (int j = 0; j < puzzle.length; j++) {
				temp[i][j] = puzzle[i][j];
			}
		}
		int xPos = 0;
		int yPos = 0;
		int insertedCharacter = 0;
		
		for (int count = 1; count <= 70; count++) {
			int doesFlip = rand.nextInt(2);
			int direction = rand.nextInt(4);
			
			// newword keeps earlier flips, so each flip switches between forward and reversed
			// spelling, while display_string stays forward.
			if (doesFlip == 1) {
				newword = flipWord(newword);
			}
			
			// Start positions keep the word inside the grid; with SIZE 8 and a five-letter word, a
			// horizontal start column is 0 to 2.
			if (direction == HORIZONTAL) {
				yPos = rand.nextInt(puzzle.length);
				xPos = rand.nextInt(puzzle.length - newword.length());
			}
			else if (direction == VERTICAL) {
				yPos = rand.nextInt(puzzle.length - newword.length());
				xPos = rand.nextInt(puzzle.length);
			}
			else if (direction == DIAGONALLEFTTORIGHT) {
				yPos = rand.nextInt(puzzle.length - newword.length());
				xPos = rand.nextInt(puzzle.length - newword.length());
			}
			else if (direction == DIAGONALRIGHTTOLEFT) {
				yPos = rand.nextInt(puzzle.length - newword.length());
				// Start column falls in SIZE - length to SIZE - 1, since the word runs left; with
				// SIZE 8 and five letters that is 3 to 7.
				xPos = rand.nextInt(puzzle.length - (puzzle.length - newword.length())) + (puzzle.length - newword.length());
			}
			for (int i = 0; i < newword.length(); i++) {
				// An attempt starting in a column below the word length is dropped; with five
				// letters a start of 5 writes columns 5 down to 1.
				if (direction == DIAGONALRIGHTTOLEFT && xPos < newword.length()) {
					insertedCharacter = 0;
					break;
				}
				
				// Equal letters may share a cell, which lets words cross.
				if (puzzle[yPos][xPos] == ' ' || puzzle[yPos][xPos] == newword.charAt(i)) {
					puzzle[yPos][xPos] = newword.charAt(i);
					insertedCharacter++;
				}
				else {
					// conflict: restore the cells written so far from the saved copy
					for (int j = i; j >= 0; j--) {
						// Each pass puts back the current cell from temp and steps one cell back
						// along the direction, so the cells written so far revert.
						puzzle[yPos][xPos] = temp[yPos][xPos];
						if (direction == HORIZONTAL) {
							xPos--;
						}
						if (direction == VERTICAL) {
							yPos--;
						}
						if (direction == DIAGONALLEFTTORIGHT) {
							xPos--;
							yPos--;
						}
						if (direction == DIAGONALRIGHTTOLEFT) {
							xPos++;
							yPos--;
						}
					}
					insertedCharacter = 0;
					break;
				}
				
				if (direction == HORIZONTAL) {
					xPos++;
				}
				if (direction == VERTICAL) {
					yPos++;
				}
				if (direction == DIAGONALLEFTTORIGHT) {
					xPos++;
					yPos++;
				}
				if (direction == DIAGONALRIGHTTOLEFT) {
					xPos--;
					yPos++;
				}
			}
			
			// Only a fully written word ends the attempts; after 70 failures the word is left out
			// and display_list is unchanged.
			if (insertedCharacter == newword.length()) {
				if (display_list.size() < number_of_textview) {
					display_list.add(display_string);
				}
				break;
			}
		}
	}
	
	/**
	 * Returns the characters in reverse order; "CAT" gives "TAC".
	 */
	public String flipWord(String word) {
		StringBuilder flippedWord = new StringBuilder();
		for (int i = (word.length() - 1); i >= 0; i--) {
			flippedWord.append(word.charAt(i));
		}
		return flippedWord.toString();
	}
	
	/**
	 * Reads the field puzzle and returns a new grid where each blank cell gets a random letter A
	 * to Z and every other cell keeps its letter.
	 */
	public char[][] fill(char[][] puzzle) {
		char[][] result = new char[puzzle.length][puzzle.length];
		Random rand = new Random();
		for (int i = 0; i < this.puzzle.length; i++) {
			for (int j = 0; j < this.puzzle.length; j++) {
				if (this.puzzle[i][j] == ' ') {
					int choice = rand.nextInt(26);
					String letterPool = "ABCDEFGHIJKLMNOPQRSTUVWXYZ";
					result[i][j] = letterPool.charAt(choice);
				}
				else {
					result[i][j] = this.puzzle[i][j];
				}
			}
		}
		return result;
	}
	
	/**
	 * Returns true when no best time is saved yet ("00 : 00") or the new time is strictly earlier;
	 * "01 : 40" against "02 : 05" gives true, and equal times give false.
	 */
	@SuppressLint("SimpleDateFormat") public boolean checktimings(String time, String times) {
		SimpleDateFormat simpleDateFormat = new SimpleDateFormat("mm : ss", Locale.getDefault());
		
		if (times.equals("00 : 00")) {
			return true;
		}
		else {
			try {
				Date date1 = simpleDateFormat.parse(time);
				Date date2 = simpleDateFormat.parse(times);
				return date1.before(date2);
			}
			catch (ParseException e) {
				e.printStackTrace();
				return false;
			}
		}
	}
	
	@Override public void onBackPressed() {
		// Set before leaving so the screen returned to can see where the player came from.
		WordSearch.FROM_WORDSEARCH = true;
		super.onBackPressed();
		finish();
		// Stopping the timer and releasing the player here keeps them from running after this
		// screen closes.
		if (timer != null) {
			timer.cancel();
		}
		if (mediaPlayer != null) {
			mediaPlayer.stop();
			mediaPlayer.release();
			mediaPlayer = null;
		}
	}
	
	@Override protected void onPause() {
		super.onPause();
		// The speech engine is dropped on pause and taken again in onResume, which must run before
		// a found word can be spoken.
		textToSpeech.stop();
		textToSpeech = null;
		// Paused, not stopped, so onResume can start the player again. With sound off it is not
		// playing, as the music button paused it or onResume did not start it.
		if (mediaPlayer != null && mediaPlayer.isPlaying()) {
			mediaPlayer.pause();
		}
	}
	
	@Override protected void onResume() {
		super.onResume();
		if (textToSpeech == null) {
			// The speech engine is shared and comes from the WordSearch instance, not made here.
			textToSpeech = WordSearch.getInstance().getTextToSpeech();
		}
		
		// The saved preference decides whether music resumes and which icon shows.
		sound = PreferenceManager.getPref(WordSearch.SOUND, true);
		
		if (sound) {
			if (mediaPlayer == null) {
				mediaPlayer = MediaPlayer.create(WordSearchActivity.this, R.raw.background_music);
				mediaPlayer.setLooping(true);
			}
			if (!mediaPlayer.isPlaying()) {
				mediaPlayer.start();
			}
			music.setImageResource(R.drawable.music_on);
		}
		else {
			music.setImageResource(R.drawable.music_off);
		}
	}
	
	/**
	 * Releases the timer and the player if onBackPressed has not already done so.
	 */
	@Override protected void onDestroy() {
		super.onDestroy();
		textToSpeech = null;
		if (timer != null) {
			timer.cancel();
		}
		if (mediaPlayer != null) {
			mediaPlayer.release();
			mediaPlayer = null;
		}
	}
}
