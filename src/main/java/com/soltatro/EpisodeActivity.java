/*
 * Episode selection screen: a gallery of four custom-drawn pages, three named episodes followed by
 * a locked one. Pages 1 and 2 show the unlocked level count and total score of episode position-1.
 * Page 0 is the training page, with a done mark once the tutorial is finished. A tap on page 0
 * opens ZGameActivity directly, pages 1 and 2 open LevelsActivity, and page 3 only shows a locked
 * message. The intentStart flag records that the screen is being left on purpose, so onPause keeps
 * the background music playing; DefaultActivity.onResume resets the flag.
 */
package com.soltatro;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.Bundle;
import android.view.Display;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Gallery;
import android.widget.ImageButton;
import android.widget.ImageView;

public class EpisodeActivity extends DefaultActivity {
	protected static EpisodeActivity INSTANCE;
	static String[] EPISODE_NAME;
	protected static final String EPISODE = "EPISODE";

	/**
	 * Fraction of display height given to the gallery; it is also the scale used for the line and
	 * lock bitmaps.
	 */
	private static final float GALERY_PART = 0.5f;
	/**
	 * These decorations are loaded on the first page draw, shared by all pages, and recycled in
	 * onDestroy.
	 */
	protected Bitmap lineBitmap = null;
	protected Bitmap starBitmap = null;
	protected Bitmap doneBitmap = null;
	protected Bitmap lockBitmap = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Indexed by gallery position 0–2; position 3 draws no name.
		EPISODE_NAME = new String[] {
				getResources().getString(R.string.TRAINING),
				getResources().getString(R.string.ART_OF_CUT),
				getResources().getString(R.string.KNIFE_NINJA) };
		setContentView(R.layout.episode_layout);

		gallery = (MyGallery) findViewById(R.id.gallery);
		Display display = getWindowManager().getDefaultDisplay();
		// The screen width sizes each page (a square of 80% of it) and its side padding (one
		// twentieth).
		int width = display.getWidth();
		display.getHeight();

		ViewGroup.LayoutParams lp = gallery.getLayoutParams();
		// For example, a display height of 1280 gives a 640-pixel gallery.
		lp.height = (int) (Level.DISPLAY_HEIGHT * GALERY_PART);

		gallery.setLayoutParams(lp);

		final Paint whitePaint = new Paint();
		whitePaint.setColor(Color.WHITE);
		whitePaint.setAntiAlias(true);
		whitePaint.setTypeface(Utils.getC1Font());

		float ts = Utils.getTextSize(30f);
		whitePaint.setTextSize(ts);
		whitePaint.setLinearText(true);

		final Paint blackPaint = new Paint();
		blackPaint.setColor(Color.BLACK);
		blackPaint.setAntiAlias(true);
		blackPaint.setTypeface(Utils.getC1Font());

		blackPaint.setTextSize(ts);
		blackPaint.setLinearText(true);

		final Paint greenPaint = new Paint();
		greenPaint.setColor(Color.parseColor("#178723"));
		greenPaint.setAntiAlias(true);
		greenPaint.setTypeface(Utils.getC1Font());

		greenPaint.setTextSize(Utils.getTextSize(50f));
		greenPaint.setLinearText(true);

		// CONTEXT is this activity, because DefaultActivity.onCreate has already run.
		final String epText = CONTEXT.getResources().getString(R.string.EPISODE);

		final Paint bluePaint = new Paint();
		bluePaint.setColor(Color.parseColor("#214c6c"));
		bluePaint.setAntiAlias(true);
		bluePaint.setTypeface(Utils.getC1Font());

		bluePaint.setTextSize(ts);
		bluePaint.setLinearText(true);
		findViewById(R.id.adView).getLayoutParams().height = (int) Level.AD_HEIGHT;
		ImageButton bbtn = (ImageButton) findViewById(R.id.btnBack);
		lp = bbtn.getLayoutParams();

		((ViewGroup.MarginLayoutParams) lp).setMargins((int) (Level.DISPLAY_HEIGHT / 30f),
				0, 0, (int) (Level.DISPLAY_HEIGHT / 30f));
		lp.width = (int) (Level.DISPLAY_WIDTH / 6f);
		lp.height = (int) (Level.DISPLAY_WIDTH / 6f);
		bbtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				SoundManager.i().pClick();
				// Marks this as an intended exit, so onPause leaves the music running.
				intentStart = true;
				finish();
			}
		});
		adapter = new BaseAdapter() {
			@Override
			public int getCount() {
				// Three named episodes plus the locked last page.
				return 4;
			}

			@Override
			public Object getItem(int position) {
				return null;
			}

			@Override
			public long getItemId(int position) {
				return position;
			}

			@Override
			public View getView(final int position, View view, ViewGroup parent) {
				// A page view is built only when none is passed in for reuse. Its drawing reads
				// the position captured when it was built.
				if (view == null) {
					view = new ImageView(EpisodeActivity.this) {
						@Override
						protected void onDraw(Canvas c) {
							super.onDraw(c);
							// All four bitmaps are loaded together, by the first draw that finds
							// lineBitmap null, and this view is passed to each scaling call.
							if (lineBitmap == null) {
								lineBitmap = Utils.getScaledByWidthBitmap(
										GALERY_PART, R.drawable.polosa, this);
								starBitmap = Utils.getScaledByWidthBitmap(0.12f,
										R.drawable.star_good, this);
								lockBitmap = Utils.getScaledByHeightBitmap(
										GALERY_PART, R.drawable.zamok_big, this);
								doneBitmap = Utils.getScaledByWidthBitmap(0.2f,
										R.drawable.done, this);

							}
							float x, y;
							if (position != 3) {
								x = (getWidth() - bluePaint.measureText(epText)) / 2f;

								y = bluePaint.getTextSize() * 3;
								c.drawText(epText, x, y, bluePaint);

								String stageText1 = EPISODE_NAME[position];
								x = (getWidth() - whitePaint
										.measureText(stageText1)) / 2;
								y = getHeight() / 2f;
								// Drop shadow: the black copy is offset by a fifteenth of the text
								// size (2 px at size 30) and drawn before the white text.
								c.drawText(stageText1, x
										+ blackPaint.getTextSize() / 15f, y
										+ blackPaint.getTextSize() / 15f,
										blackPaint);
								c.drawText(stageText1, x, y, whitePaint);

								x = (getWidth() - lineBitmap.getWidth()) / 2;
								y += whitePaint.getTextSize() / 2f;
								c.drawBitmap(lineBitmap, x, y, whitePaint);

								x = getWidth() * 0.5f;
								y += bluePaint.getTextSize() * 1.5f;
								// Shows unlocked/total for episode position-1, so page 1 reports
								// episode 0.
								if (position > 0) {
									c.drawText(
											SettingsService
													.i()
													.getUnlockedLevelCount(
															position - 1)
													+ "/"
													+ Level.getByEpisode(
															position - 1)
															.size(), x, y,
											bluePaint);
								}
								if (position > 0) {
									x -= starBitmap.getWidth();
									y += starBitmap.getHeight() * 0.5f;
									c.drawBitmap(starBitmap, x, y, null);
								} else {
									// Page 0 has no progress count; it shows the done mark only
									// after the tutorial is finished.
									if (SettingsService.i()
											.isTutorialDone()) {
										x -= doneBitmap.getWidth() / 2;
										c.drawBitmap(doneBitmap, x, y, null);
									}
								}
								// x moves past the star on every page, but only pages 1 and 2 draw
								// the score after it.
								x += starBitmap.getWidth();
								y += whitePaint.getTextSize()
										+ whitePaint.getTextSize() * 0.2f;
								if (position > 0) {
									c.drawText(" x "
											+ SettingsService.getInstance(
													EpisodeActivity.this)
													.getTotalScore(
															position - 1), x,
											y, whitePaint);
								}
								// The page number is drawn in green near the top-right corner, at
								// 80% of the width and 21% of the height.
								x = getWidth() * 0.8f;
								y = getHeight() * 0.21f;
								c.drawText("" + position, x, y, greenPaint);
							} else {
								// last page: locked episode
								x = (getWidth() - bluePaint.measureText(epText)) / 2f;

								y = bluePaint.getTextSize() * 3;
								c.drawText(epText, x, y, bluePaint);
								x = getWidth() * 0.8f;
								y = getHeight() * 0.21f;
								c.drawText("" + position, x, y, greenPaint);
								// The lock is centred, then pushed down by half the blue text
								// size.
								x = (getWidth() - lockBitmap.getWidth()) / 2;
								y = (getHeight() - lockBitmap.getHeight()) / 2
										+ bluePaint.getTextSize() / 2f;
								c.drawBitmap(lockBitmap, x, y, null);
							}
						}
					};
					ImageView im = (ImageView) view;
					Gallery.LayoutParams glp = new Gallery.LayoutParams(
							(int) (width * 0.8F), (int) (width * 0.8F));
					im.setPadding(width / 20, 0, width / 20, 0);
					im.setLayoutParams(glp);

					im.setImageResource(R.drawable.episod);
				}

				return view;
			}
		};

		gallery.setAdapter(adapter);

		gallery.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
                                    int position, long id) {
				// Shifts the position by one: page 0 becomes -1 (training, launched straight into
				// the game), and page 3 becomes 2, which is locked. Pages 1 and 2 open
				// LevelsActivity for episodes 0 and 1.
				position = position - 1;
				SoundManager.i().pClick();
				if (position == -1) {
					Intent i = new Intent(EpisodeActivity.this,
							ZGameActivity.class);
					i.putExtra(EPISODE, position);

					intentStart = true;
					startActivity(i);
				} else {
					switch (position) {
					case 2:
						showMsg(CONTEXT.getResources().getString(
								R.string.EPISODE_LOCKED), 1000, Level.DISPLAY_WIDTH/2f,
								false);
						break;
					default:
						Intent i = new Intent(EpisodeActivity.this,
								LevelsActivity.class);
						i.putExtra(EPISODE, position);

						intentStart = true;
						startActivity(i);
						break;
					}
				}
			}
		});
		View ad = findViewById(R.id.adView);
		if (ad != null) {
			ad.getLayoutParams().height = (int) Level.AD_HEIGHT;
		}
	}

	private MyGallery gallery;
	private BaseAdapter adapter;

	@Override
	protected void onResume() {
		super.onResume();
		EpisodeActivity.INSTANCE = this;
		if (adapter != null) {
			// After the tutorial the gallery opens on page 1, and the adapter refresh redraws the
			// progress figures.
			if (SettingsService.i().isTutorialDone()) {
				gallery.setSelection(1);
			}
			adapter.notifyDataSetChanged();
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		switch (keyCode) {
		case KeyEvent.KEYCODE_BACK:
			// Only the first press, not auto-repeats, is treated as an intended exit that keeps
			// the music running.
			if (event.getRepeatCount() == 0) {
				intentStart = true;
			}
			break;
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	protected void onPause() {
		// The music stops only when the screen is hidden without an intended exit, for example by
		// the home key.
		if (!intentStart) {
			SoundManager.getInstance(this).stopBgLoop();
		}
		super.onPause();
	}

	@Override
	protected void onDestroy() {
		// Each bitmap is recycled and its field cleared; because the fields are null again, a
		// later draw would reload them all.
		super.onDestroy();
		dbmp(lineBitmap);
		lineBitmap = null;

		dbmp(starBitmap);
		starBitmap = null;

		dbmp(lockBitmap);
		lockBitmap = null;

		dbmp(doneBitmap);
		doneBitmap = null;
	}

	/**
	 * Null bitmaps are skipped, and any error while recycling is ignored.
	 */
	public static void dbmp(Bitmap b) {
		if (b != null) {
			try {
				Utils.rescycle(b);
			} catch (Throwable e) {
			}
		}
	}
}
