/*
 * Draws three overlays above the game figures. The first is a looping intro in which a dashed line
 * and image sweep right at the first figure's mid-height. The second is a step-by-step tutorial
 * with a pulsing tip point, a direction arrow and text fitted to the width. The third is the cut
 * animation, in which the sword crosses the view and the parts of its path inside figures are
 * collected as segments. The intro moves on RefresHandler ticks and each cut on its own RHandler,
 * both every ANIME_SLEEP ms, and onDraw paints whatever the shared fields hold at that moment.
 * Tutorial progress is kept in currentStep, which touchEvent and cutClicked advance and then copy
 * from tutorialSteps into the point fields that the pulse and onDraw read.
 */
package com.soltatro;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.DashPathEffect;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PointF;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.util.FloatMath;
import android.view.MotionEvent;
import android.view.View;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.Random;

public class AnimationView extends View implements OnDestoyListener {

	/**
	 * Receives the same static list the cut filled; it is cleared as soon as animationEnded
	 * returns, so a listener that keeps the segments must copy them during the call.
	 */
	public interface AnimationListener {
		public void animationEnded(ArrayList<float[]> lines);
	}

	protected static final float DP = 20.0f;

	/**
	 * Amount added to or taken from the tip-point scale on each 50 ms pulse tick.
	 */
	private static final float FADE_RATE = 0.1f;

	private static final float SWORD_VELOCITY_SCALE = 0.03f;

	/**
	 * Direction codes stored in direction by initDirection and used by onDraw to choose which
	 * arrow bitmap to draw.
	 */
	protected static final int RIGHT = 4;

	protected static final int LEFT = 3;

	protected static final int DOWN = 2;

	protected static final int UP = 1;

	/**
	 * Delay in ms between frames of both the intro and the cut animation.
	 */
	protected static final long ANIME_SLEEP = 20;

	/**
	 * Indexed by Sprite.getColor from 0 near the spawn point to 3 farther away.
	 */
	public static int[] SpriteColors = { 0xEE7600, 0xCC7722, 0xAA5303, 0x8B4513 };

	/**
	 * Minimum time step per cut tick; shorter real gaps are treated as 20 ms, so every tick moves
	 * the sword at least 20 ms worth.
	 */
	private static final long SLEEP_TIME = 20;

	/**
	 * Minimum gap in ms between two sprite spawns.
	 */
	private static final int SPRITE_TIME = 30;

	/**
	 * Fraction of the start-to-end offset covered per ms, so a cut lasts about 1 / 0.002 = 500 ms
	 * of simulated time whatever its length.
	 */
	private static final float SWORD_SPEED = 0.002f;

	/**
	 * Each sprite velocity component gets a random offset in the range -0.15 to +0.15 px per ms.
	 */
	private static final float SPRITE_VELOCITY_SPREAD = 0.3f;

	/**
	 * Points to the most recently constructed view; the constructor sets it.
	 */
	public static AnimationView INSTANCE;

	Bitmap tipPointImg;

	private static final int SPRITES_AT_ONCE = 1;

	/**
	 * Tutorial mode flag; it also keeps the tip-point pulse reposting and makes canCut() consume
	 * its one-shot permission.
	 */
	private boolean isShowingTipPoints;

	/**
	 * Set after a step that ends in a cut; it hides the tip image and goal text and makes
	 * touchEvent ignore input.
	 */
	boolean hideTipPoints;

	private String currentStepText;

	private static final float HINT_SCALE_MAX = 2.0f;

	/**
	 * Index into tutorialSteps; it equals tutorialSteps.length (6) once every step is done.
	 */
	int currentStep;

	/**
	 * These run at class initialisation, so DefaultActivity.CONTEXT must already be set when
	 * AnimationView is first loaded.
	 */
	private static final String MAKE_8_EQUAL_SLICES_USING_3_CUTS = DefaultActivity.CONTEXT
			.getResources().getString(
					R.string.MAKE_8_EQUAL_SLICES_USING_3_CUTS);

	private static final String MAKE_4_EQUAL_SLICES_USING_2_CUTS = DefaultActivity.CONTEXT
			.getResources().getString(
					R.string.MAKE_4_EQUAL_SLICES_USING_2_CUTS);

	private static final String MAKE_2_EQUAL_SLICES_USING_1_CUT = DefaultActivity.CONTEXT
			.getResources().getString(
					R.string.MAKE_2_EQUAL_SLICES_USING_1_CUT);

	protected boolean inFigure;

	private Paint paint;

	/**
	 * Top-left of the first tip image; fcpx and fcpy hold its centre. These are copied from the
	 * current TutorialStep.
	 */
	private float fPointX;

	/**
	 * Moving end of the intro dashed line; the intro image is drawn here too.
	 */
	public float pX;

	private float sPointX;

	public float startX;

	public float startY;

	private boolean isFirstPointShown;

	private boolean isSecondPointShown;

	private float fPointY;

	private float sPointY;

	private Matrix tipPointMatrix;

	protected int direction;

	private float stepTextX;

	private float stepTextY;

	private float fcpx;

	private float fcpy;

	private float scpx;

	private float scpy;

	private float leftX;

	private float rightX;

	private float upY;

	private float downY;

	private float stepArrowX;

	private float stepArrowY;

	private float upDownX;

	private float upH;

	private float goalTextX;

	private float goalTextY;

	private Paint stepTextPaint;

	private Paint goalTextPaint;

	/**
	 * Intro x limit; when pX passes it, the line restarts at startX.
	 */
	private float stopX;

	private int stopY;

	private static final float HINT_SCALE_A = 0.7f;

	private static final float HINT_SCALE_B = 0.3f;

	/**
	 * One-shot permission set when a tutorial step completes and cleared by canCut().
	 */
	private boolean canCut;

	private int linePadding;

	private Bitmap palecImg;

	/**
	 * Static and shared by all instances: cleared when each cut starts and again right after the
	 * listener has received it.
	 */
	private static ArrayList<float[]> lines = new ArrayList<float[]>();

	private Bitmap sword;

	/**
	 * True when the previous sub-step fell outside all figures, so the next inside point starts a
	 * new segment instead of extending the last one.
	 */
	private boolean isNewLine;

	/**
	 * Sword position; onDraw places the bitmap's bottom-left corner here.
	 */
	private float swordX;

	private float swordY;

	/**
	 * Intro velocity in px per ms, set by init. animateCut uses its own local vx and vy, which
	 * hide these fields.
	 */
	private float vx;

	private float vy;

	private Handler tipPointRefreshHandler;

	/**
	 * Cleared by stopAnimation; the cut handler then ends on its next tick.
	 */
	protected boolean animating;

	private long lastSpriteAdditionTime;

	/**
	 * While true, onDraw paints the collected segments and the sword.
	 */
	private boolean animatingCut;

	private long spriteTime;

	private Paint paintS;

	/**
	 * Stops RefresHandler from reposting; its current tick still invalidates once.
	 */
	private boolean animationStoped;

	public long howToPrevTime;

	private Bitmap aRight;

	private Bitmap aLeft;

	private Bitmap aUp;

	private Bitmap aDown;

	/**
	 * Draws the sword for one frame only; onDraw clears it after drawing.
	 */
	private boolean animatingIntro;

	private Random rand = new Random();

	/**
	 * The context must be a DefaultActivity because of the cast below. tutorialSteps starts as six
	 * nulls, which only startHowTo fills.
	 */
	public AnimationView(Context context, AttributeSet attrs) {
		super(context, attrs);

		INSTANCE = this;
		this.sword = Utils.getScaledBitmap(0.5f, R.drawable.sword);
		paintS = new Paint();
		paintS.setColor(Color.YELLOW);

		this.handler = new RefresHandler();

		((DefaultActivity) context).addOnDestoyListener(this);

		this.tutorialSteps = new TutorialStep[6];

	}

	/**
	 * Sprites that have been released and are ready for reuse; shownSprites holds the live ones.
	 */
	LinkedList<Sprite> spritePool = new LinkedList<AnimationView.Sprite>();

	LinkedList<Sprite> shownSprites = new LinkedList<AnimationView.Sprite>();

	/**
	 * Animates one cut from (sx, sy) toward (fx, fy). Each tick moves the sword by elapsed time ×
	 * velocity, tests 20 evenly spaced points of that move against the figures, and extends or
	 * starts segments. It ends when the sword has passed the end point or stopAnimation was
	 * called; it then hands the segments to al and recycles every live sprite.
	 */
	public void animateCut(final float sx, final float sy, final float fx,
			final float fy, final AnimationListener al) {
		FigureView.INSTANCE.hideHints();

		// Example: sx = 100 and fx = 600 give vx = 500 × 0.002 = 1 px per ms, so a 20 ms tick
		// moves 20 px and each of the 20 sub-steps moves 1 px.
		final float vx = -(sx - fx) * SWORD_SPEED;
		final float vy = -(sy - fy) * SWORD_SPEED;
		this.swordX = sx;
		this.swordY = sy;
		lines.clear();

		isNewLine = true;

		// The end test compares Figure.dist2 from the start with this start-to-end value.
		final float totalD2 = Figure.dist2(sx, sy, fx, fy);
		animating = true;
		// Ends the intro animation. It leaves animating untouched, which was set just above.
		stop();

		// number of sub-steps checked along each movement segment
		final float rdx = 20;
		final float rdy = 20;

		RHandler handler = new RHandler() {

			@Override
			public void handleMessage(Message msg) {

				// prevTime is the outer field. Adding the clamped dt, rather than setting prevTime
				// to the current time, lets it run ahead after short gaps, so later gaps come out
				// shorter and are clamped too.
				long dt = System.currentTimeMillis() - prevTime;

				if (dt < SLEEP_TIME) {
					dt = SLEEP_TIME;
				}
				prevTime += dt;

				float dx = dt * vx;
				float dy = dt * vy;

				float ddx = dx / rdx;
				float ddy = dy / rdy;

				// i stops at 19, so the end of this move is tested as i = 0 on the next tick.
				for (int i = 0; i < rdx; i++) {
					float tdx = i * ddx + swordX;
					float tdy = i * ddy + swordY;

					inFigure = FigureView.insideFigures(tdx, tdy);
					if (inFigure) {
						if (isNewLine) {
							final float[] line = new float[] { tdx, tdy, tdx,
									tdy };
							lines.add(line);
							isNewLine = false;
						} else {
							final float[] line = lines.get(lines.size() - 1);
							line[2] = tdx;
							line[3] = tdy;
						}
					} else {
						isNewLine = true;
					}

				}

				// Uses the position from before this tick's move; inFigure holds the result of the
				// last sub-step tested.
				refreshSprites(swordX, swordY, vx, vy, inFigure);

				swordX += dx;
				swordY += dy;

				final float d2 = Figure.dist2(sx, sy, swordX, swordY);

				// Either the sword is now farther from the start than the end point is, or
				// stopAnimation cleared animating. In both cases the listener still runs.
				if (!(d2 <= totalD2 && animating)) {
					animatingCut = false;
					al.animationEnded(lines);
					lines.clear();

					Iterator<Sprite> it = shownSprites.iterator();
					while (it.hasNext()) {
						Sprite s = it.next();
						recycleSprite(s);
						it.remove();
					}

				} else {
					// RHandler.sleep first removes any pending tick, so only one tick is ever
					// queued.
					sleep(ANIME_SLEEP);
				}
				invalidate();
			}

		};

		// With lastSpriteAdditionTime at 0, the first tick inside a figure spawns a sprite at
		// once.
		this.prevTime = this.spriteTime = System.currentTimeMillis();
		lastSpriteAdditionTime = 0;
		animatingCut = true;
		// A delay of 0 starts the first tick on the next pass of the message loop, not inside this
		// call.
		handler.sleep(0);

		SoundManager.getInstance(DefaultActivity.CONTEXT).pCut();

	}

	public void stopAnimation() {
		animating = false;
	}

	/**
	 * Moves every live sprite by its velocity × the ms since the last call and recycles each one
	 * whose lifetime has gone below 0. While the sword is inside a figure it also spawns
	 * SPRITES_AT_ONCE sprites, at most one spawn per SPRITE_TIME ms.
	 */
	protected void refreshSprites(float swordX, float swordY, float vx,
			float vy, boolean inFigure) {

		long dt = System.currentTimeMillis() - spriteTime;
		spriteTime += dt;

		if (inFigure && spriteTime - lastSpriteAdditionTime > SPRITE_TIME) {
			lastSpriteAdditionTime = spriteTime;
			for (int i = 0; i < SPRITES_AT_ONCE; i++) {
				Sprite spr = getSprite();
				// Lifetime in ms. Every field the pool may have left set is overwritten here
				// except ang and angv.
				spr.tm = 1000;
				spr.x = swordX;
				spr.y = swordY;
				spr.sx = swordX;
				spr.sy = swordY;

				spr.vx = vx
						+ (rand.nextFloat() - 0.5f) * SPRITE_VELOCITY_SPREAD;
				spr.vy = vy
						+ (rand.nextFloat() - 0.5f) * SPRITE_VELOCITY_SPREAD;

				shownSprites.add(spr);

			}
		}

		Iterator<Sprite> it = shownSprites.iterator();

		while (it.hasNext()) {
			Sprite s = it.next();
			s.x += s.vx * dt;
			s.y += s.vy * dt;

			s.tm -= dt;
			float x = s.x;
			float y = s.y;

			// it.remove() must accompany recycling, so that a sprite is never both in the pool and
			// in shownSprites.
			if (s.tm < 0) {
				recycleSprite(s);
				it.remove();
			}

		}

	}

	/**
	 * Both values are computed once at class initialisation from whatever Level.DISPLAY_HEIGHT
	 * holds then.
	 */
	private static final float INTRO_OFFSET = Level.DISPLAY_HEIGHT / 10f;

	public static float INTRO_TIP_H = Level.DISPLAY_HEIGHT / 8f;

	/**
	 * Shows the sword at (x, y) for the next frame only.
	 */
	public void animateIntro(float x, float y) {
		this.swordX = x;
		this.swordY = y;
		animatingIntro = true;
		invalidate();
	}

	/**
	 * Passes when the point's Figure.dist2 to each end is no greater than the value between the
	 * two ends. Nothing here checks that the point lies on the line through them.
	 */
	public static boolean isOnLine(float x, float y, float lx1, float ly1,
			float lx2, float ly2) {

		final float lineDistance = Figure.dist2(lx1, ly1, lx2, ly2);
		float d1 = Figure.dist2(x, y, lx1, ly1);
		float d2 = Figure.dist2(x, y, lx2, ly2);

		return d1 <= lineDistance && d2 <= lineDistance;
	}

	private RefresHandler handler;

	/**
	 * Drawing order is intro, then tutorial layer, then cut, so the sword and segments sit on top.
	 */
	@Override
	protected void onDraw(Canvas c) {

		super.onDraw(c);

		if (isShowingIntro) {
			// Runs here because it needs the laid-out size; after the first call it returns at
			// once.
			init();
			c.drawLine(startX, startY, pX, pY, paint);
			// The image's top-left corner sits at the line end, raised by linePadding.
			c.drawBitmap(palecImg, pX, pY - linePadding, null);
		}

		if (isShowingTipPoints) {
			if (!hideTipPoints) {
				c.drawBitmap(tipPointImg, tipPointMatrix, null);
				c.drawText(goalText, goalTextX, goalTextY, goalTextPaint);

			}
			if (currentStepText != null) {
				// Because of short-circuit evaluation, cklickVisible is refreshed only while tips
				// are hidden. Otherwise the value from an earlier frame decides below whether the
				// arrow is drawn.
				if (!hideTipPoints || (cklickVisible = clickButtonVisible())) {
					c.drawText(currentStepText, stepTextX, stepTextY,
							stepTextPaint);

					// The arrow is left out while the cut button is showing.
					if (!cklickVisible) {

						switch (direction) {
						case AnimationView.UP:
							c.drawBitmap(aUp, stepArrowX, stepArrowY, null);
							break;
						case AnimationView.DOWN:
							c.drawBitmap(aDown, stepArrowX, stepArrowY, null);
							break;
						case AnimationView.LEFT:
							c.drawBitmap(aLeft, stepArrowX, stepArrowY, null);
							break;
						case AnimationView.RIGHT:
							c.drawBitmap(aRight, stepArrowX, stepArrowY, null);
							break;

						default:
							break;
						}
					}

				}
			}
		}
		{
			if (animatingCut) {

				for (float[] l : lines) {
					c.drawLine(l[0], l[1], l[2], l[3], Figure.strokePaint);
				}

				c.drawBitmap(this.sword, swordX, swordY - sword.getHeight(),
						null);
			}
			if (animatingIntro) {
				c.drawBitmap(this.sword, swordX, swordY - sword.getHeight(),
						null);
				animatingIntro = false;
			}
		}
	}

	private boolean cklickVisible;

	/**
	 * Fitted text size per string, filled by initTextSize and initGoalTextSize and read back by
	 * initArrowText and initGoalText.
	 */
	HashMap<String, Float> stepTextSizes = new HashMap<String, Float>();

	HashMap<String, Float> goalTextSizes = new HashMap<String, Float>();

	private boolean notInited = true;

	private boolean clickButtonVisible() {
		return MyGroupView.INSTANCE.isCutDisplayed();
	}

	/**
	 * A pooled sprite keeps its old field values, so the caller must reset them.
	 */
	public synchronized Sprite getSprite() {
		Sprite res = null;
		if (spritePool.size() > 0) {
			res = spritePool.remove();
		} else {
			res = new Sprite();
		}
		return res;
	}

	/**
	 * Adds without checking for duplicates, so a sprite recycled twice would later be handed out
	 * twice.
	 */
	public synchronized void recycleSprite(Sprite s) {
		spritePool.add(s);
	}

	static class Sprite {
		float x;
		float y;
		float sx;
		float sy;
		public float ang;
		public float angv;
		public int tm;
		float vx;
		float vy;

		/**
		 * Fades with distance d from the spawn point: d = 0 gives 255, d = 45 gives 255 / 2 = 127,
		 * and d = 90 gives 255 / 4 = 63.
		 */
		public int getAlpha() {
			return 0xff / (((int) FloatMath.sqrt((sx - x) * (sx - x) + (sy - y)
					* (sy - y)) / 30 + 1));
		}

		/**
		 * A quarter of the whole-pixel distance, using integer division: d = 10 gives 2.
		 */
		public float getRadius() {
			int d = (int) FloatMath
					.sqrt((sx - x) * (sx - x) + (sy - y) * (sy - y));
			return d / 4;
		}

		/**
		 * d = 0 gives i = 127, so index 3 - 3 = 0. Any d of 96 or more gives i below 32, so index
		 * 3.
		 */
		public int getColor() {
			int d = ((int) FloatMath.sqrt((sx - x) * (sx - x) + (sy - y)
					* (sy - y)));
			int i = d > 127 ? 0 : (127 - d);
			return SpriteColors[3 - (i / 32)];
		}
	}

	/**
	 * Called through the OnDestoyListener registration made in the constructor. It recycles and
	 * drops every bitmap this view loaded.
	 */
	@Override
	public void destroy() {
		dbmp(palecImg);
		palecImg = null;
		dbmp(sword);
		sword = null;
		dbmp(tipPointImg);
		tipPointImg = null;

		dbmp(aLeft);
		aLeft = null;
		dbmp(aRight);
		aRight = null;
		dbmp(aUp);
		aUp = null;
		dbmp(aDown);
		aDown = null;
		// Ends the tip-point pulse, which reposts itself only while tips are showing.
		isShowingTipPoints = false;
	}

	/**
	 * Ignores null, and swallows any Throwable from recycling so that destroy can continue with
	 * the other bitmaps.
	 */
	public static void dbmp(Bitmap b) {

		if (b != null)
			try {
				Utils.rescycle(b);
			} catch (Throwable E) {

			}

	}

	private long prevTime;

	/**
	 * Calling this while the intro is already running posts a further tick chain of the same
	 * runnable.
	 */
	public void startHowToAnime() {

		animationStoped = false;
		init();

		howToPrevTime = System.currentTimeMillis();

		this.handler.sleep(ANIME_SLEEP);

	}

	/**
	 * Sets the intro path, paints, bitmaps and cut-listener registration once. It depends on the
	 * current view size, and the results are never recomputed, so the first call must come after
	 * layout. It also needs FigureView to hold at least one figure.
	 */
	private void init() {

		if (notInited) {
			notInited = false;
		} else {
			return;
		}
		float minX = Float.MAX_VALUE;
		float minY = Float.MAX_VALUE;
		float maxX = Float.MIN_VALUE;
		float maxY = Float.MIN_VALUE;

		final Figure firstFigure = FigureView.INSTANCE.getFigures().get(0);

		for (PointF p : firstFigure.getPoints()) {

			if (p.x < minX) {
				minX = p.x;
			}
			if (p.x > maxX) {
				maxX = p.x;
			}

			if (p.y < minY) {
				minY = p.y;
			}
			if (p.y > maxY) {
				maxY = p.y;
			}

		}

		// The intro path is horizontal at the first figure's vertical middle, from width/8 to
		// width × 5/6. For a width of 480 that runs from 60 to 400.
		float midY = (minY + maxY) / 2;

		this.startY = midY;
		this.stopY = (int) startY;
		this.stopX = getWidth() - getWidth() / 6f;

		this.startX = getWidth() / 8f;

		// stopY is startY truncated, so the angle is 0 or near it. That gives vx ≈ 0.3 px per ms,
		// and the 340 px example path takes about 1.1 s per loop.
		final double alpha = Math.atan(Math.abs(startY - stopY)
				/ Math.abs(startX - stopX));

		this.vx = (float) (0.3f * Math.cos(alpha));
		this.vy = (float) (-0.3f * Math.sin(alpha));

		pX = startX;
		pY = startY;

		final float wf = maxX - minX;
		final float hf = maxY - minY;

		final float r = wf / hf;

		int PADDING = Math.min(getWidth() / 8, getHeight() / 8);

		final float width = getWidth() - PADDING * 2;
		final float height = getHeight() - PADDING * 2;

		float nw = r * height;
		if (nw > width) {
			nw = width;
			float nh = nw / r;
		}

		// Stroke width is DISPLAY_WIDTH / 50 with a floor of 1; for example, 480 gives 9.6.
		float sw = Level.DISPLAY_WIDTH / 5f / 10f;
		if (sw < 1) {
			sw = 1;
		}

		// Dashes 15 px long with 15 px gaps.
		DashPathEffect effect = new DashPathEffect(new float[] { 15, 15 }, 0);

		this.paint = new Paint();
		this.paint.setColor(Color.WHITE);
		this.paint.setStrokeWidth(sw);
		this.paint.setPathEffect(effect);

		linePadding = (int) (Level.DISPLAY_HEIGHT / 80f);

		palecImg = Utils.getScaledBitmap(0.25f, R.drawable.big_palez);

		aLeft = Utils
				.getScaledByWidthBitmap(0.35f, R.drawable.strelka_left, this);
		aRight = Utils.getScaledByWidthBitmap(0.35f, R.drawable.strelka_right,
				this);
		aUp = Utils
				.getScaledByHeightBitmap(0.35f, R.drawable.strelka_up, this);
		aDown = Utils.getScaledByHeightBitmap(0.35f, R.drawable.strelka_down,
				this);

		upH = aUp.getHeight();

		this.tipPointMatrix = new Matrix();
		// Registers this view with MyGroupView.INSTANCE as its cut listener.
		MyGroupView.INSTANCE.setCutListener(this);
		this.stepTextPaint = new Paint();
		this.stepTextPaint.setTypeface(Utils.getC1Font());
		this.stepTextPaint.setColor(Color.BLACK);
		this.stepTextPaint.setAntiAlias(true);
		this.stepTextPaint.setFakeBoldText(true);

		this.goalTextPaint = new Paint();
		this.goalTextPaint.setTypeface(Utils.getC1Font());
		this.goalTextPaint.setColor(Color.BLACK);
		this.goalTextPaint.setAntiAlias(true);

	}

	/**
	 * Builds the six tutorial steps and starts the tip-point pulse. It does this only in tutorial
	 * mode, so playTutorial sets the flag before calling it.
	 */
	private void startHowTo() {
		init();

		if (isShowingTipPoints) {
			if (tipPointMatrix == null) {
				tipPointMatrix = new Matrix();
			}
			if (tipPointImg == null) {

				float s = Level.DISPLAY_WIDTH / 5f;
				tipPointImg = Utils
						.getScaledBitmap(R.drawable.yelow_point, s, s);
			}

			// first point
			this.fPointX = startX - tipPointImg.getWidth() / 1.5f;
			// With width w, the first point's centre falls at startY and w/6 left of startX; for
			// example, w = 96 gives 16 px.
			this.fPointY = startY - tipPointImg.getWidth() / 2;
			this.fcpx = fPointX + tipPointImg.getWidth() / 2;
			this.fcpy = fPointY + tipPointImg.getWidth() / 2;
			// second point
			sPointX = stopX;
			sPointY = stopY - tipPointImg.getWidth() / 2;
			this.scpx = sPointX + tipPointImg.getWidth() / 2;
			this.scpy = sPointY + tipPointImg.getWidth() / 2;

			// Steps 0 and 1 use the same horizontal pair: from the left of the intro path to
			// stopX.
			tutorialSteps[0] = new TutorialStep(fPointX, fPointY, fcpx, fcpy,
					sPointX, sPointY, scpx, scpy, this.fPointY,
					this.fPointX + tipPointImg.getWidth() / 2, this.fPointY
							+ tipPointImg.getWidth() / 2);
			tutorialSteps[1] = new TutorialStep(fPointX, fPointY, fcpx, fcpy,
					sPointX, sPointY, scpx, scpy, this.fPointY,
					this.fPointX + tipPointImg.getWidth() / 2, this.fPointY
							+ tipPointImg.getWidth() / 2);

			// Steps 2 and 3 use a vertical pair centred at DISPLAY_WIDTH / 2, from DISPLAY_HEIGHT
			// / 6 down to DISPLAY_HEIGHT × 3 / 4.2.
			tutorialSteps[2] = new TutorialStep(Level.DISPLAY_WIDTH / 2f
					- tipPointImg.getWidth() / 2, Level.DISPLAY_HEIGHT / 6f,
					Level.DISPLAY_WIDTH / 2f, Level.DISPLAY_HEIGHT / 6f
							+ tipPointImg.getWidth() / 2, Level.DISPLAY_WIDTH
							/ 2f - tipPointImg.getWidth() / 2,
					(int) (Level.DISPLAY_HEIGHT * 3f / 4.2f),
					Level.DISPLAY_WIDTH / 2f, (int) (Level.DISPLAY_HEIGHT * 3f
							/ 4.2f + tipPointImg.getWidth() / 2),
					this.fPointY, Level.DISPLAY_WIDTH / 2f - tipPointImg.getWidth()
							/ 2 - aUp.getWidth(), this.fPointY
							- (Level.DISPLAY_WIDTH / 5f));

			tutorialSteps[3] = new TutorialStep(Level.DISPLAY_WIDTH / 2f
					- tipPointImg.getWidth() / 2, Level.DISPLAY_HEIGHT / 6f,
					Level.DISPLAY_WIDTH / 2f, Level.DISPLAY_HEIGHT / 6f
							+ tipPointImg.getWidth() / 2, Level.DISPLAY_WIDTH
							/ 2f - tipPointImg.getWidth() / 2,
					(int) (Level.DISPLAY_HEIGHT * 3f / 4.2f),
					Level.DISPLAY_WIDTH / 2f, (int) (Level.DISPLAY_HEIGHT * 3f
							/ 4.2f + tipPointImg.getWidth() / 2),
					this.fPointY, this.fPointX, this.fPointY);

			// Steps 4 and 5 are horizontal pairs at the y of the first point of the first and
			// second hints of this level.
			final ArrayList<PointF[]> hints = Level.getByEpisode(-1).get(2).hints;

			final PointF[] hint1 = hints.get(0);

			tutorialSteps[4] = new TutorialStep(fPointX, (hint1[0].y - tipPointImg.getWidth() / 2), fcpx, hint1[0].y,
					sPointX, (hint1[0].y - tipPointImg.getWidth() / 2), scpx, hint1[0].y,
					this.fPointY, this.fPointX, this.fPointY);

			final PointF[] hint2 = hints.get(1);

			tutorialSteps[5] = new TutorialStep(fPointX, (hint2[0].y - tipPointImg.getWidth() / 2), fcpx, hint2[0].y,
					sPointX, (hint2[0].y - tipPointImg.getWidth() / 2), scpx, hint2[0].y,
					this.fPointY, this.fPointX, this.fPointY);

			// Puts the left arrow's left edge at the first point's centre.
			leftX = (this.startX - tipPointImg.getWidth() / 1.5f)
					+ tipPointImg.getWidth() / 2;

			// Puts the right arrow's right edge at the second point's centre.
			rightX = stopX + tipPointImg.getWidth() / 2 - aRight.getWidth();

			// Puts the up and down arrows' right edge at the view's horizontal centre.
			upDownX = getWidth() / 2 - aUp.getWidth();

			upY = getHeight() / 2 - aUp.getHeight();

			downY = getHeight() / 2;
			currentStepText = getContext().getResources().getString(
					R.string.touch_first_point);

			final float pad = getWidth() / 5f;

			stepTextX = pad;
			// The default sizes must be in place before fitting, because getByText reads them.
			initDefaultSizes();
			initTextSize(TutorialStep.TEXT1, this.stepTextPaint);
			initTextSize(TutorialStep.TEXT2, this.stepTextPaint);
			initTextSize(TutorialStep.TEXT3, this.stepTextPaint);
			initTextSize(TutorialStep.TEXT4, this.stepTextPaint);

			final float pad1 = getWidth() / 20f;

			goalTextX = pad1;
			initGoalTextSize(MAKE_2_EQUAL_SLICES_USING_1_CUT, goalTextPaint);
			initGoalTextSize(MAKE_4_EQUAL_SLICES_USING_2_CUTS, goalTextPaint);
			initGoalTextSize(MAKE_8_EQUAL_SLICES_USING_3_CUTS, goalTextPaint);

			// Needs goalTextSizes filled first; initGoalText unboxes the size it stores.
			initGoalText();
			initArrowText();

			tipPointRefreshHandler = new Handler();
			// The pulse scale starts at 1 and shrinks first, swinging between about 0.4 and 1.4 in
			// 0.1 steps. A full cycle is about 20 ticks, roughly 1 s.
			final Runnable tipPointRefreshRun = new Runnable() {
				private float sf = 1f;
				private boolean growing;
				private float MAX = 1.3f;
				private float MIN = 0.5f;

				@Override
				public void run() {
					if (sf > MAX) {
						growing = false;
					}
					if (sf < MIN) {
						growing = true;
					}
					if (growing) {

						sf += FADE_RATE;
					} else {
						sf -= FADE_RATE;
					}

					// Moves the image to the shown point, then scales it about that point's centre
					// so it pulses in place.
					tipPointMatrix.reset();

					if (isFirstPointShown) {

						tipPointMatrix.postTranslate(fPointX, fPointY);
						tipPointMatrix.postScale(sf, sf, fcpx, fcpy);
					} else {

						tipPointMatrix.postTranslate(sPointX, sPointY);
						tipPointMatrix.postScale(sf, sf, scpx, scpy);

					}

					initDirection(fcpx, fcpy, scpx, scpy, isFirstPointShown);

					invalidate();
					if (isShowingTipPoints) {
						// Later ticks are posted through the view, not tipPointRefreshHandler. The
						// chain ends once isShowingTipPoints is false.
						postDelayed(this, 50);
					}
				}

			};

			tipPointRefreshHandler.postDelayed(tipPointRefreshRun, 30);
		}
	}

	/**
	 * Starting text sizes as fractions of DISPLAY_WIDTH; for example, 0.05 × 480 = 24 for TEXT1.
	 */
	private void initDefaultSizes() {
		defaultTextSisez.put(TutorialStep.TEXT1, 0.05f);
		defaultTextSisez.put(TutorialStep.TEXT2, 0.07f);
		defaultTextSisez.put(TutorialStep.TEXT3, 0.0725f);
		defaultTextSisez.put(TutorialStep.TEXT4, 0.06625f);
		defaultTextSisez.put(MAKE_2_EQUAL_SLICES_USING_1_CUT, 0.05121f);
		defaultTextSisez.put(MAKE_4_EQUAL_SLICES_USING_2_CUTS, 0.04875f);
		defaultTextSisez.put(MAKE_8_EQUAL_SLICES_USING_3_CUTS, 0.04875f);
	}

	/**
	 * Changes direction and the arrow position only when the two centres share exactly the same y
	 * (horizontal) or x (vertical); otherwise the previous values stay. On a horizontal pair, LEFT
	 * or RIGHT is chosen by which point is shown. On a vertical pair, UP puts the text below the
	 * arrow and DOWN starts at the view centre.
	 */
	public void initDirection(float x1, float y1, float x2, float y2,
			boolean isFirstPointShown) {
		if (y1 == y2) {
			if (isFirstPointShown) {
				direction = LEFT;
				stepArrowX = leftX;
				stepArrowY = y1;
			} else {
				direction = RIGHT;
				stepArrowX = rightX;
				stepArrowY = y1;
			}
			stepTextY = stepArrowY;
		} else if (x1 == x2) {
			stepArrowX = upDownX;

			if (isFirstPointShown) {
				direction = UP;
				stepArrowY = y1;
				stepTextY = stepArrowY + upH + stepTextPaint.getTextSize();
			} else {
				direction = DOWN;
				stepArrowY = downY;
				stepTextY = stepArrowY;
			}
		}
	}

	/**
	 * Sends the touch to the current step. When that step reports completion, the tutorial moves
	 * to the next step and grants one cut. In every case the fields onDraw uses are then re-synced
	 * from the step now current.
	 */
	public void touchEvent(MotionEvent e) {
		if (!isShowingTipPoints || currentStep >= tutorialSteps.length
				|| hideTipPoints) {
			return;
		}

		if (tutorialSteps[currentStep].touchEvent(e)) {
			currentStep++;
			canCut = true;
			// These are the steps reached by completing a cut: hiding the tips there also means no
			// index of 6 is read by showFirstMsg.
			if (currentStep == 1 || currentStep == 3 || currentStep == 6) {
				hideTipPoints = true;
				ZGameActivity.INSTANCE.hideTip();
			} else {
				tutorialSteps[currentStep].showFirstMsg();
			}
			if (currentStep < tutorialSteps.length) {
				tutorialSteps[currentStep].isFirstPointShown = true;
				tutorialSteps[currentStep].isSecondPointShown = false;

			}
		}

		// Runs even when the step did not complete, so that the point flags the step changed are
		// mirrored here.
		if (currentStep < tutorialSteps.length) {
			fPointX = tutorialSteps[currentStep].fPointX;
			fPointY = tutorialSteps[currentStep].fPointY;
			fcpx = tutorialSteps[currentStep].fcpx;
			fcpy = tutorialSteps[currentStep].fcpy;
			sPointX = tutorialSteps[currentStep].sPointX;
			sPointY = tutorialSteps[currentStep].sPointY;
			scpx = tutorialSteps[currentStep].scpx;
			scpy = tutorialSteps[currentStep].scpy;
			this.isFirstPointShown = tutorialSteps[currentStep].isFirstPointShown;
			this.isSecondPointShown = tutorialSteps[currentStep].isSecondPointShown;
			if (TouchView.legal) {
				currentStepText = tutorialSteps[currentStep].currentText;
			}

			initGoalText();
		}
	}

	private TutorialStep[] tutorialSteps;
	private boolean isShowingIntro = false;
	private String goalText = "";
	private HashMap<String,Float> defaultTextSisez = new HashMap<String,Float>();
	public float pY;

	public void playShowingIntro() {
		isShowingIntro = true;
		startHowToAnime();
	}

	public void stop() {
		isShowingIntro = false;
		animationStoped = true;
		invalidate();
	}

	public void playTutorial() {
		isShowingTipPoints = true;
		isFirstPointShown = true;
		isSecondPointShown = false;
		startHowTo();
	}

	/**
	 * The index is not checked here; setCurrentStepPoints ignores values past the end.
	 */
	public void cutClicked() {
		if (isShowingTipPoints) {
			currentStepText = null;
			currentStep++;
			setCurrentStepPoints();
			invalidate();
		}

	}

	/**
	 * Loads the current step's points with the first point active and, when TouchView.legal, sets
	 * both the step's and the view's text to TEXT2.
	 */
	public void setCurrentStepPoints() {
		if (currentStep < tutorialSteps.length) {
			fPointX = tutorialSteps[currentStep].fPointX;
			fPointY = tutorialSteps[currentStep].fPointY;
			fcpx = tutorialSteps[currentStep].fcpx;
			fcpy = tutorialSteps[currentStep].fcpy;
			sPointX = tutorialSteps[currentStep].sPointX;
			sPointY = tutorialSteps[currentStep].sPointY;
			scpx = tutorialSteps[currentStep].scpx;
			scpy = tutorialSteps[currentStep].scpy;
			tutorialSteps[currentStep].isFirstPointShown = true;
			this.isFirstPointShown = true;
			tutorialSteps[currentStep].isSecondPointShown = false;
			this.isSecondPointShown = false;
			if (TouchView.legal) {
				currentStepText = tutorialSteps[currentStep].currentText = TutorialStep.TEXT2;
			}
			initGoalText();
		}
	}

	/**
	 * Finds, in steps of 1, the largest text size whose width fits within the view minus a
	 * stepTextX margin on each side. The paint is left at the last size tried, not the result.
	 */
	private void initTextSize(String text, Paint p) {
		final float w = getWidth() - stepTextX * 2;
		float ts = getByText(text);
		float ts1 = ts + 1f;
		p.setTextSize(ts);

		float tw = p.measureText(text);

		// Growing example: from a default of 24, if size 28 is the first to reach w, the loop
		// tries 25 to 28 and exits with ts1 = 29, so ts = 27. Shrinking example: if 24 is too wide
		// and 22 fits, it tries 25, 24, 23, 22 and exits with ts1 = 21, so ts = 22.
		if (tw < w) {
			do {
				p.setTextSize(ts1++);
			} while (p.measureText(text) < w);
			ts = ts1 - 2;
		} else {
			do {
				p.setTextSize(ts1--);
			} while (p.measureText(text) > w);
			ts = ts1 + 1;
		}
		stepTextSizes.put(text, ts);
	}

	/**
	 * Strings with no default start at 4% of DISPLAY_WIDTH.
	 */
	private float getByText(String text) {
		Float ts = defaultTextSisez.get(text);
		return ts == null ? 0.04f * Level.DISPLAY_WIDTH : ts
				* Level.DISPLAY_WIDTH;
	}

	/**
	 * Same fitting as initTextSize, but with the narrower goalTextX margins.
	 */
	private void initGoalTextSize(String text, Paint p) {
		final float w = getWidth() - goalTextX * 2;
		float ts = getByText(text);
		float ts1 = ts + 1f;
		p.setTextSize(ts);

		float tw = p.measureText(text);

		if (tw < w) {
			do {
				p.setTextSize(ts1++);
			} while (p.measureText(text) < w);
			ts = ts1 - 2;
		} else {
			do {
				p.setTextSize(ts1--);
			} while (p.measureText(text) > w);
			ts = ts1 + 1;
		}
		goalTextSizes.put(text, ts);
	}

	/**
	 * Steps 0, 1 and 3 switch the goal text; steps 2, 4 and 5 keep the previous one.
	 */
	public void initGoalText() {
		if (currentStep == 0) {
			goalText = MAKE_2_EQUAL_SLICES_USING_1_CUT;
		} else if (currentStep == 1) {
			goalText = MAKE_4_EQUAL_SLICES_USING_2_CUTS;
		} else if (currentStep == 3) {
			goalText = MAKE_8_EQUAL_SLICES_USING_3_CUTS;
		}
		// Throws if goalText was never measured by initGoalTextSize, because unboxing a null
		// fails.
		final float ts = goalTextSizes.get(goalText);
		this.goalTextPaint.setTextSize(ts);
		// Places the baseline near the bottom: a height of 800 and a size of 24 give 776 / 1.16 +
		// 19.2 ≈ 688.
		this.goalTextY = (getHeight() - ts) / 1.16f + ts * 0.8f;

		initArrowText();

	}

	/**
	 * currentStepText must be a string fitted by initTextSize; a missing key unboxes null and
	 * throws.
	 */
	public void initArrowText() {
		if (currentStepText != null) {
			this.stepTextPaint.setTextSize(stepTextSizes.get(currentStepText));
		}

	}

	/**
	 * Outside the tutorial every cut is allowed. Inside it, a true result is given once per
	 * completed step, because the query itself clears the flag.
	 */
	public boolean canCut() {
		boolean res = true;
		if (isShowingTipPoints) {
			res = canCut;
			canCut = false;
			invalidate();
		}
		return res;
	}

	/**
	 * Recomputes the arrow for the current pair as if the first point were shown.
	 */
	public void initDirection() {
		this.initDirection(fcpx, fcpy, scpx, scpy, true);
		invalidate();
	}

	/**
	 * Runs one intro tick each time it is posted to itself. It moves the line end by the ms since
	 * the last tick × vx and vy.
	 */
	class RefresHandler extends Handler implements Runnable {

		@Override
		public void run() {
			long dt = System.currentTimeMillis() - howToPrevTime;
			howToPrevTime += dt;

			float dx = dt * vx;
			float dy = dt * vy;

			pX += dx;
			pY += dy;
			// Past stopX the line restarts from the start point, which makes the intro loop.
			if (pX > stopX) {
				pY = startY;
				pX = startX;
			}

			if (!animationStoped) {
				sleep(ANIME_SLEEP);
			}
			invalidate();

		}

		public void sleep(long dealy) {
			this.postDelayed(this, dealy);
		}

	}

	/**
	 * At most one cut tick is ever pending, because sleep drops a queued message 0 before sending
	 * the next.
	 */
	private class RHandler extends Handler {

		public void sleep(long dealy) {
			removeMessages(0);
			sendMessageDelayed(obtainMessage(0), dealy);
		}

	}

	/**
	 * Returns false once every step is done or before the tip image has been loaded; otherwise the
	 * current step decides, using the tip image width.
	 */
	public boolean isLegal(MotionEvent e) {
		if (currentStep >= tutorialSteps.length || tipPointImg == null) {
			return false;
		}
		return tutorialSteps[currentStep].isLegalTouch(e, tipPointImg.getWidth());
	}

}
