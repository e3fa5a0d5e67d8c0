/*
 * A bottom bar with an undo button on the left, an optional cut button that flickers between two
 * images, and a menu panel (settings, retry, exit) that slides in from the right. When closed, the
 * panel's left tab stays visible at the right edge. Sizes, bitmaps and hit rectangles are computed
 * in init() on the first draw. locX is the panel's x position: 0 when open and getWidth() -
 * menuSize when closed. open() and close() move locX with self-reposting Handler runnables. A
 * touch DOWN marks a button as pressed to highlight it, and a touch UP fires the matching MyClick
 * callback; which buttons apply depends on whether the menu is open. The constructor stores the
 * newest instance in INSTANCE and registers the view for destroy().
 */
package com.soltatro;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import java.util.Locale;

public class MyGroupView extends View implements Blinkable, OnDestoyListener {

	/**
	 * Values of pressed name the highlighted button; 0 means none is pressed.
	 */
	private static final int EXIT_PRESSED = 0x3;
	private static final int SETTINGS_PRESSED = 0x4;
	private static final int RETRY_PRESSED = 0x5;
	private static final float RU_FACTOR = 0.9f;
	/**
	 * Pixels per millisecond of slide; e.g. a 16 ms tick moves the panel 32 px.
	 */
	protected static final float SPEED = 2;
	private float locX = 0;
	private Bitmap menuImgL;
	private Bitmap menuImgR;
	private boolean animating = false;
	private Handler pauseHandler;
	private int pressed;
	private Paint menuButtonsPaint;
	private Paint menuButtonPressedPaint;
	private Bitmap undoImg;
	private int cutImgX;
	private int cutImgY;
	private Paint undoPaint;
	private Paint undoPressedPaint;
	private float undoX;
	private float undoY;
	private float menuY;
	/**
	 * These strings are read at class load, so DefaultActivity.CONTEXT must be set before this
	 * class is first used.
	 */
	private static final String SETTINGS = DefaultActivity.CONTEXT.getResources().getString(R.string.SETTINGS);
	private static final String RETRY = DefaultActivity.CONTEXT.getResources().getString(R.string.RETRY);
	private static final String EXIT = DefaultActivity.CONTEXT.getResources().getString(R.string.EXIT);
	private static final String UNDO = DefaultActivity.CONTEXT.getResources().getString(R.string.UNDO);
	private RectF exitRect;
	private RectF retryRect;
	private RectF settingsRect;
	private long lastTime;
	private boolean cutDisplayed;
	private OnChangeListener onChangeListener;
	private boolean firstTime = true;
	protected boolean open = false;
	public static MyGroupView INSTANCE;
	private float menuSize;
	private Bitmap[] cutImg;
	private int padding = 14;
	private MovingView animatedView;
	private int currentCutState = 0;
	private static final int UNDO_PRESSED = 0x1;
	private static final int CUT_PRESSED = 0x2;
	private MyClick myClick;
	private boolean blink = true;
	private MyBlinkHandler blinkHandler;
	private boolean showUndoPressed;
	private AnimationView animationView;
	private MyHandler cutToggle;

	@Override
	public void destroy() {
		dbmp(menuImgL);
		menuImgL = null;
		dbmp(menuImgR);
		menuImgR = null;
		dbmp(undoImg);
		undoImg = null;

		if (cutImg != null) {
			for (int i = 0; i < cutImg.length; i++) {
				dbmp(cutImg[i]);
				cutImg[i] = null;
			}
		}
		// Ends the Cut toggle loop and the undo blinking, which repost themselves.
		cutDisplayed = false;
		if (blinkHandler != null) {
			blinkHandler.stop();
		}
	}

	public static void dbmp(Bitmap b) {
		if (b != null)
			try {
				Utils.rescycle(b);
			} catch (Throwable e) {
			}
	}

	/**
	 * A Handler that is also its own Runnable, so run() can repost itself with postDelayed(this,
	 * ...).
	 */
	abstract class MyHandler extends Handler implements Runnable {
	}

	public MyGroupView(Context context, AttributeSet attrs) {
		super(context, attrs);

		INSTANCE = this;

		// menuSize is the width of the tab strip used as the open/close hit zone, and the x offset
		// of the first menu label.
		menuSize = Level.DISPLAY_WIDTH / 8f;
		cutImg = new Bitmap[2];

		menuButtonsPaint = new Paint();
		menuButtonsPaint.setAntiAlias(true);
		menuButtonsPaint.setTypeface(Utils.getC1Font());
		menuButtonsPaint.setColor(Color.parseColor("#ffff88"));
		menuButtonsPaint.setDither(true);

		menuButtonPressedPaint = new Paint();
		menuButtonPressedPaint.setAntiAlias(true);
		menuButtonPressedPaint.setTypeface(Utils.getC1Font());
		menuButtonPressedPaint.setColor(Color.WHITE);
		menuButtonPressedPaint.setDither(true);

		undoPaint = new Paint();
		undoPaint.setAntiAlias(true);
		undoPaint.setTypeface(Utils.getC1Font());
		undoPaint.setColor(Color.WHITE);
		undoPaint.setDither(true);

		undoPressedPaint = new Paint();
		undoPressedPaint.setAntiAlias(true);
		undoPressedPaint.setTypeface(Utils.getC1Font());
		undoPressedPaint.setColor(Color.parseColor("#ffff88"));
		undoPressedPaint.setDither(true);

		setFocusable(true);
		setClickable(true);

		pauseHandler = new Handler();

		((DefaultActivity) context).addOnDestoyListener(this);

	}

	public void setMyClick(MyClick myClick) {
		this.myClick = myClick;
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		boolean res = false;
		// On UP with the menu closed, the right strip opens it and other positions go to undo or
		// cut. With the menu open, the left strip closes it, other positions go to the menu items,
		// and the event is always consumed.
		if (event.getAction() == MotionEvent.ACTION_UP) {

			if (isClosed()) {
				if (event.getX() > getWidth() - menuSize) {
					play();
					res = true;
				} else {
					res = processClick(event);
				}
			} else {
				if (event.getX() < menuSize) {
					play();
				} else {
					processMenuClick(event);
				}
				res = true;
			}

		} else {
			if (event.getAction() == MotionEvent.ACTION_DOWN) {
				if (isClosed()) {
					if (event.getX() > getWidth() - menuSize) {
						res = true;
					} else {
						res = processDown(event);
					}
				} else {
					// When the menu is open, a press in the left strip is taken too, so its UP
					// arrives and closes the menu.
					if (event.getX() >= menuSize) {
						processMenuDown(event);
					}
					res = true;
				}
			}
		}
		return res;
	}

	private void processMenuDown(MotionEvent e) {
		float x = e.getX();
		float y = e.getY();

		// The rectangles are in panel coordinates, which match view coordinates because the panel
		// sits at locX 0 when open; if rectangles overlap, the last match wins.
		if (exitRect.contains(x, y)) {
			pressed = EXIT_PRESSED;
		}

		if (settingsRect.contains(x, y)) {
			pressed = SETTINGS_PRESSED;
		}

		if (retryRect.contains(x, y)) {
			pressed = RETRY_PRESSED;
		}

		invalidate();
	}

	private boolean processDown(MotionEvent e) {
		float x = e.getX();
		float y = e.getY();
		boolean res = false;

		if (undoImg == null) {
			init();
		}

		// The undo zone spans the full height left of the undo image's right edge. Pressing it
		// stops the blinking hint.
		if (x < undoImg.getWidth() && y > 0) {
			pressed = UNDO_PRESSED;
			blinkHandler.stop();
			res = true;
		}

		if (cutDisplayed && x > cutImgX && x < cutImgX + cutImg[0].getWidth() && y > 0) {
			pressed = CUT_PRESSED;
			res = true;
		}

		invalidate();
		return res;
	}

	private void processMenuClick(final MotionEvent e) {

		// The highlight is cleared at once, and the action runs 20 ms later, after the cleared
		// highlight has been scheduled to redraw.
		pressed = 0;

		final float x = e.getX();
		final float y = e.getY();

		pauseHandler.postDelayed(new Runnable() {

			@Override
			public void run() {

				if (exitRect.contains(x, y)) {
					myClick.exit();
					SoundManager.i().pClick();
				}

				if (settingsRect.contains(x, y)) {

					myClick.settings();
					SoundManager.i().pClick();
				}

				if (retryRect.contains(x, y)) {

					myClick.retry();
					SoundManager.i().pClick();
				}
			}
		}, 20L);

		invalidate();
	}

	private boolean processClick(MotionEvent e) {

		pressed = 0;

		float x = e.getX();
		float y = e.getY();
		boolean res = false;

		if (undoImg == null) {
			init();
		}

		// init() keeps cutImgX at least half a cut image past the undo image, so one tap cannot
		// hit both undo and cut.
		if (x < undoImg.getWidth() && y > 0) {
			myClick.undo();
			SoundManager.i().pClick();
			res = true;
		}

		if (cutDisplayed && (x > cutImgX && x < cutImgX + cutImg[0].getWidth()) && (y > 0)) {

			myClick.cut();

			if (animationView != null) {
				animationView.cutClicked();
			}

			SoundManager.i().pClick();
			res = true;
		}

		invalidate();
		return res;
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);

		// On the first draw the panel is placed in the closed position, and sizes are taken from
		// the laid-out view.
		if (firstTime) {
			firstTime = false;
			locX = getWidth() - menuSize;
			init();
		}

		drawUndo(canvas);
		if (cutDisplayed) {
			drawCut(canvas);
		}
		drowMenu(canvas);
	}

	private void drowMenu(Canvas canvas) {
		// The panel is drawn as two bitmaps, the right part placed after the left. Labels are
		// drawn at locX + rect.left, so they slide with the panel.
		canvas.drawBitmap(menuImgR, locX + menuImgL.getWidth(), 0, undoPaint);
		canvas.drawBitmap(menuImgL, locX, 0, undoPaint);

		canvas.drawText(SETTINGS, locX + settingsRect.left, menuY, pressed == SETTINGS_PRESSED ? menuButtonPressedPaint : menuButtonsPaint);
		canvas.drawText(RETRY, locX + retryRect.left, menuY, pressed == RETRY_PRESSED ? menuButtonPressedPaint : menuButtonsPaint);
		canvas.drawText(EXIT, locX + exitRect.left, menuY, pressed == EXIT_PRESSED ? menuButtonPressedPaint : menuButtonsPaint);

	}

	private void drawCut(Canvas canvas) {
		canvas.drawBitmap(cutImg[currentCutState], cutImgX, cutImgY, undoPaint);
	}

	private void drawUndo(Canvas canvas) {
		if (undoImg == null) {
			init();
		}
		
		canvas.drawBitmap(undoImg, 0, getHeight() - undoImg.getHeight(), undoPaint);
		// The undo label uses the highlight paint while pressed, during the off phase of blinking,
		// or during the one-second showUndoPressed window.
		canvas.drawText(UNDO, undoX, undoY, (pressed == UNDO_PRESSED || !blink || showUndoPressed) ? undoPressedPaint : undoPaint);
	}

	private void init() {

		// The undo text is a third of the view height, scaled by 0.9 for Russian, and undoY
		// centres a band of that height within the undo image. undoX centres the text over the
		// image and then shifts it left by an eighth of the image width.
		float ts = getHeight() / 3f;

		if (Locale.getDefault().getLanguage().equals("ru")) {
			undoPaint.setTextSize(ts * 0.9f);
		} else {
			undoPaint.setTextSize(ts);
		}

		menuImgL = Utils.getScaledByHeightBitmap(1f, R.drawable.menu_scroll_l, this);
		menuImgR = Utils.getScaledBitmap(R.drawable.menu_scroll_r, this);

		undoImg = Utils.getScaledByHeightBitmap(0.8f, R.drawable.left_down, this);

		float w = undoPaint.measureText(DefaultActivity.CONTEXT.getResources().getString(R.string.UNDO));
		undoX = (undoImg.getWidth() - w) / 2 - undoImg.getWidth() / 8;
		undoY = getHeight() - (undoImg.getHeight() - ts) / 2;

		cutImg[0] = Utils.getScaledByHeightBitmap(1f, R.drawable.yelow_cut, this);
		cutImg[1] = Utils.getScaledByHeightBitmap(1f, R.drawable.orange_cut, this);

		// The cut button is centred in the space left after the undo image; e.g. width 1000, undo
		// 150 and cut 100 give (1000 - 150 - 100) / 2 = 375. The clamp keeps it at least 150 + 50
		// = 200.
		cutImgX = (getWidth() - undoImg.getWidth() - cutImg[0].getWidth()) / 2;

		if (cutImgX < undoImg.getWidth() + cutImg[0].getWidth() / 2) {
			cutImgX = undoImg.getWidth() + cutImg[0].getWidth() / 2;
		}

		cutImgY = 0;

		if (Locale.getDefault().getLanguage().equals("ru")) {
			undoPressedPaint.setTextSize(ts * 0.9f);
			menuButtonPressedPaint.setTextSize(getHeight() / 2.5f * .9f);
			menuButtonsPaint.setTextSize(getHeight() / 2.5f * .9f);
		} else {
			undoPressedPaint.setTextSize(ts);
			menuButtonPressedPaint.setTextSize(getHeight() / 2.5f);
			menuButtonsPaint.setTextSize(getHeight() / 2.5f);
		}

		float exitW = menuButtonsPaint.measureText(DefaultActivity.CONTEXT.getResources().getString(R.string.EXIT));
		float retryW = menuButtonsPaint.measureText(DefaultActivity.CONTEXT.getResources().getString(R.string.RETRY));
		float settingsW = menuButtonsPaint.measureText(DefaultActivity.CONTEXT.getResources().getString(R.string.SETTINGS));

		float marginRight = getWidth() / 10f;

		// Settings starts at menuSize, and retry and exit follow with gap mW so that the gaps and
		// a right margin of a tenth of the width fill the row. E.g. width 800, menuSize 100, label
		// widths 120, 100 and 80, and margin 80 give total 380 and mW 160, so settings spans 100
		// to 220, retry 380 to 480 and exit 640 to 720.
		float total = exitW + retryW + settingsW + marginRight;

		float mW = (getWidth() - menuSize - total) / 2;


		settingsRect = new RectF(menuSize, 0, menuSize + settingsW, getHeight());
		retryRect = new RectF(settingsRect.right + mW, 0, settingsRect.right + mW + retryW, getHeight());
		exitRect = new RectF(retryRect.right + mW, 0, retryRect.right + mW + exitW, getHeight());

		Paint p = menuButtonsPaint;

		// Centres a text-size box vertically and puts the baseline at 0.8 of the text size inside
		// it.
		menuY = (getHeight() - p.getTextSize()) / 2 + p.getTextSize() * .8f;

		// blinkHandler exists only after init(), so startUndoBlinking() and showUndoPressed() need
		// a first draw to have happened.
		blinkHandler = new MyBlinkHandler(this, 8000);

	}

	public synchronized void open() {
		// animating blocks a second animation while one runs, so a toggle during a slide is
		// ignored.
		if (!animating) {
			SoundManager.i().pMenu();
			animating = true;
			// The -1 marker makes the first tick take the current time, so its dt is 0 and the
			// panel does not jump.
			lastTime = -1;
			new MyHandler() {

				public void run() {

					if (lastTime == -1) {
						lastTime = System.currentTimeMillis();
					}

					long dt = System.currentTimeMillis() - lastTime;
					lastTime += dt;

					// Each tick moves locX toward 0 by dt * SPEED and reposts after 10 ms; e.g.
					// locX 700 with dt 12 gives 676. On arrival it clamps to 0, sets open and
					// notifies the listener. The first tick runs synchronously through the direct
					// run() call.
					if (locX > 0) {
						float dx = dt * SPEED;
						if (locX - dx < 0) {
							locX = 0;
						} else {
							locX -= dx;
						}
						postDelayed(this, 10);
						invalidate();
					} else {
						if (locX < 0) {
							locX = 0;
						}
						invalidate();
						animating = false;
						open = true;
						if (onChangeListener != null) {
							onChangeListener.opened();
						}
					}
				}
			}.run();
		}
	}

	public synchronized void close() {

		if (!animating) {
			animating = true;
			lastTime = System.currentTimeMillis();
			new MyHandler() {

				public void run() {

					long dt = System.currentTimeMillis() - lastTime;
					lastTime += dt;

					// This mirrors open(): locX moves right until it reaches the closed position,
					// then open is cleared and closed() is sent. If the panel is already closed,
					// the first tick only sends the notification.
					if (locX < getWidth() - menuSize) {
						float dx = dt * SPEED;
						if (locX + dx > getWidth() - menuSize) {
							locX = getWidth() - menuSize;
						} else {
							locX += dx;
						}
						postDelayed(this, 10);
						invalidate();
					} else {
						if (locX > getWidth() - menuSize) {
							locX = getWidth() - menuSize;
						}
						invalidate();
						animating = false;
						open = false;
						if (onChangeListener != null) {
							onChangeListener.closed();
						}
					}
				}
			}.run();
		}
	}

	public void play() {
		// Toggles based on the open flag, which changes only when an animation finishes.
		if (open) {
			close();
		} else {
			open();
		}
	}

	public void setOnChangeListener(OnChangeListener onChangeListener) {
		this.onChangeListener = onChangeListener;
	}

	public boolean isClosed() {
		return !open;
	}

	public void start() {
		close();
	}

	interface OnChangeListener {
		void opened();

		void closed();
	}

	public void setCutVisibility(boolean visible) {

		// Only a change of visibility acts. Hiding stops the toggling on its next tick, because
		// the loop checks cutDisplayed before reposting.
		if (cutDisplayed != visible) {

			cutDisplayed = visible;

			invalidate();

			if (visible) {

				// A loop left from an earlier showing is dropped, so only one toggles.
				if (cutToggle != null) {
					cutToggle.removeCallbacks(cutToggle);
				}
				// toggles between the two cut images while the cut button is shown
				cutToggle = new MyHandler() {

					@Override
					public void run() {
						if (cutDisplayed) {
							currentCutState = currentCutState == 0 ? 1 : 0;
							invalidate();
							postDelayed(this, 300);
						}
					}
				};
				cutToggle.run();
			}
		}
	}

	@Override
	public void setBlinking(boolean blink) {
		this.blink = blink;
	}

	@Override
	public boolean getBlinking() {
		return blink;
	}

	/**
	 * Starts the blinking only if it is not already running, so repeated calls do not stack.
	 */
	public void startUndoBlinking() {
		if (!blinkHandler.isRunning()) {
			blinkHandler.start();
		}
	}

	public void showUndoPressed() {

		// Stops the blinking and forces the highlighted undo label for one second, then redraws it
		// normally.
		blinkHandler.stop();

		showUndoPressed = true;

		new Handler().postDelayed(new Runnable() {

			@Override
			public void run() {
				showUndoPressed = false;
				invalidate();
			}
		}, 1000L);
		
	}
	
	public interface MyClick {

		void undo();

		void cut();

		void exit();

		void settings();

		void retry();

	}

	public void setCutListener(AnimationView animationView) {
		this.animationView = animationView;
	}

	public boolean isCutDisplayed() {
		return cutDisplayed;
	}
}
