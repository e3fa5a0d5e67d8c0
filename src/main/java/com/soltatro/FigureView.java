/*
 * Holds the current level's figures, plays an intro that draws them one after another, then fades
 * the intro background and accepts cut lines. A cut is checked by isLegalCut against the static
 * figureRegions cache and the obstacles. The parts of the line that lie inside figures are stored
 * in lines, and ZGameActivity.animateView is asked to animate the cut. When it calls back
 * animationEnded, each stored segment is applied through rcut, the old list goes onto history, one
 * cut is spent, and finishLevel scores the pieces. The animating flag blocks new cuts from
 * setNextLevel until FadeHandler ends, and again from each cut until animationEnded runs;
 * IntroHandler and FadeHandler repost themselves every 20 ms.
 */
package com.soltatro;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.DashPathEffect;
import android.graphics.Paint;
import android.graphics.PathEffect;
import android.graphics.PointF;
import android.graphics.Region;
import android.graphics.drawable.BitmapDrawable;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.View;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedList;

/**
 * Implements AnimationListener so that animateCut can report back through animationEnded, and
 * registers itself as a destroy listener in the constructor so that destroy frees the background
 * bitmap.
 */
public class FigureView extends View implements AnimationView.AnimationListener, OnDestoyListener {

	/**
	 * Set by the constructor, so it refers to the most recently constructed view.
	 */
	public static FigureView INSTANCE;
	private static final float MIN_AREA = 5.0F;
	/**
	 * Pieces of the current level; rcut and undo replace this list with another list instead of
	 * editing it in place.
	 */
	private ArrayList<Figure> figures = new ArrayList<Figure>();
	/**
	 * The list that was current when the last cut started; animationEnded either restores it or
	 * pushes it onto history.
	 */
	private ArrayList<Figure> oldFigures;
	private Figure animatedFigure;
	private boolean animating;
	private Paint paintI = new Paint();
	private Paint tmppaint;
	/**
	 * Figure lists from before each counted cut; undo pops the last one.
	 */
	private LinkedList<ArrayList<Figure>> history = new LinkedList<ArrayList<Figure>>();
	/**
	 * Cuts still allowed: set from the level, decremented by each counted cut and given back by
	 * undo.
	 */
	private int cuts;
	private int pieces;
	private ArrayList<Level> levels;
	private Level level;
	private ArrayList<Figure> obstacles;
	private Paint introBgPaint;
	private ArrayList<float[]> lines;
	/**
	 * Sum of getSize() over the level's figures, used by startPlaying to set Figure.VELOCITY.
	 */
	private int allFiguresLength;
	private float ty1, ty2, tx1, tx2; // pamiatam obari cutova ak by bolo treba
										// UNDO
	private LinkedList<Figure> animatedFigures = new LinkedList<Figure>();
	private long prevIntroTime;
	private long introTime;
	private IntroHandler introHandler = new IntroHandler();
	private boolean introPlaing;
	private Bitmap backGround;
	/**
	 * Collects the lines reported by the cut animation; cleared when a level is set.
	 */
	private ArrayList<float[]> cuttinglines = new ArrayList<float[]>();
	int levelsStarted = 0;
	private int targetCuts;
	private FadeHandler fadeHandler;
	/**
	 * Alpha of the intro background overlay while it fades out: FadeHandler starts it at 255, and
	 * onDraw draws the overlay only while it is above zero.
	 */
	private int bgAlpha;
	/**
	 * Cleared by cut and set by rcut as soon as any figure actually splits, so animationEnded
	 * knows whether the cut changed anything.
	 */
	private boolean addedNew = true;
	/**
	 * Static so that insideFigures can also be static; it reflects only the figures present at the
	 * last updateRegions call.
	 */
	private static ArrayList<Region> figureRegions = new ArrayList<Region>();
	public static int LAST_PLAYED_SCENE = 0;
	private Paint hinPaint;
	private ArrayList<PointF[]> hints;
	/**
	 * Number of hints unlocked for this level; onDraw draws the first hintsCount entries of hints.
	 */
	private int hintsCount;
	private boolean showHint;
	private boolean hintsVisible;
	private long startTTime;
	private int undoPresed;
	int episode;
	private int currentLevel;
	private int hintShown;
	private boolean levelStartFlag; // set when a level starts, read and
									// cleared by getLevelStartFlag()
	private boolean levelStartFlagForHint;
	private boolean retrying;

	public FigureView(Context context, AttributeSet attrs) {// consturcotr

		super(context, attrs);
		paintI.setColor(Color.BLACK);
		paintI.setTextSize(20);
		paintI.setFlags(Paint.FAKE_BOLD_TEXT_FLAG);
		tmppaint = new Paint();
		tmppaint.setStrokeWidth(2);
		tmppaint.setColor(Color.RED);
		introBgPaint = new Paint();
		fadeHandler = new FadeHandler();
		// Hint stroke is a hundredth of the display width, with a floor of 1, e.g. a width of 480
		// gives 4.8 and a width of 80 gives 1.
		float strokew = Level.DISPLAY_WIDTH / 10.0F;
		strokew /= 10;
		if (strokew < 1)
			strokew = 1;
		// Dashes 7 pixels long, separated by gaps of 7 pixels.
		PathEffect path = new DashPathEffect(new float[] { 7, 7 }, 0);
		hinPaint = new Paint();
		hinPaint.setColor(Color.WHITE);
		hinPaint.setStrokeWidth(strokew);
		hinPaint.setPathEffect(path);
		INSTANCE = this;
		((DefaultActivity)context).addOnDestoyListener(this);
	}

	/**
	 * sets current level to passed number
	 * 
	 * @param ln
	 *            level number to set
	 * @param showIntro
	 *            true if the intro animation should start
	 */
	public Level setLevel(final int ln, boolean showIntro) {

		// Wraps the number around the level list, e.g. 25 levels and ln 27 give level 2, while
		// LAST_PLAYED_SCENE uses the unwrapped number in steps of 20, so ln 45 gives scene 2.
		currentLevel = ln % levels.size();
		LAST_PLAYED_SCENE = ln / 20;

		return setNextLevel(showIntro);

	}

	public Level getLevel() {

		return level;

	}

	public int getFigureNum() {

		return figures.size();
	}

	public int getCuts() {

		return cuts;
	}

	public int getTargetCuts() {

		return targetCuts;

	}

	public int getPieces() {

		return pieces;

	}

	@Override
	protected void onDraw(Canvas canvas) {

		super.onDraw(canvas);
		// During the intro the background rectangle is opaque, and only figures that are playing
		// or finished are drawn, so figures still waiting in the queue stay hidden.
		if (introPlaing) {
			canvas.drawRect(Level.PADDING_W / 2.0F, Level.PADDING_H / 2,
					getWidth() - Level.PADDING_W / 2.0F, getHeight()
							- Level.PADDING_H / 2, introBgPaint);
			for (Figure f : figures) {
				int state = f.getPlayingMode();
				if (state == Figure.MODE_PLAYNG) {
					// drawIntro returns true once this figure's intro has finished; clearing
					// animatedFigure lets IntroHandler start the next one.
					if (f.drawIntro(canvas, introTime)) {
						// intro for j-th figure just ended
						f.setPlaying(Figure.MODE_FINISHED);
						animatedFigure = null;
					}
					// introTime advances by the wall-clock time elapsed since the previous frame,
					// so the intro speed does not depend on the frame rate.
					introTime += System.currentTimeMillis() - prevIntroTime;
					prevIntroTime = System.currentTimeMillis();
				} else if (state == Figure.MODE_FINISHED)
					f.draw(canvas);
			}
		}

		else {
			// After the intro, the overlay is drawn only while FadeHandler is still fading it out.
			if (bgAlpha > 0) {
				introBgPaint.setAlpha(bgAlpha);
				canvas.drawRect(Level.PADDING_W / 2.0F, Level.PADDING_H / 2,
						getWidth() - Level.PADDING_W / 2.0F, getHeight()
								- Level.PADDING_H / 2, introBgPaint);
			}
			for (Figure f : figures) {

				f.draw(canvas);
				
			}
			// A second pass, so that every drawBad mark is painted above all the figures.
			for (Figure f : figures) {

				
				f.drawBad(canvas);
				
			}

			// Hints appear only when showHint() has been called, hints are loaded and unlocked,
			// and hideHints has not cleared showHint since.
			if (hintsVisible && hints != null && hintsCount > 0 && showHint) {
				for (int i = 0; i < hintsCount; i++) {
					PointF[] tmp = hints.get(i);
					canvas.drawLine(tmp[0].x, tmp[0].y, tmp[1].x, tmp[1].y,
							hinPaint);
				}
			}

		}
		
		// Obstacles are drawn in both modes and last, so they sit on top of the figures.
		if (obstacles != null)
			for (Figure f : obstacles) {
				f.drawObstacle(canvas);
			}

	}

	/**
	 * sets cuts and pieces to passed values
	 */
	public void setLevelReqs(final int levelCuts, final int levelPieces) {

		this.cuts = levelCuts;

		this.pieces = levelPieces;

	}

	/**
	 * Applies one segment: only figures that contain the segment's midpoint are offered the cut,
	 * and every entry of the new list comes from cut() or makeClone().
	 */
	private void rcut(final float x1, final float y1, final float x2,
			final float y2) {

		ArrayList<Figure> newFigures = new ArrayList<Figure>();

		for (Figure f : figures) {

			if (f.contains((x1 + x2) / 2, (y1 + y2) / 2)) {

				// A null result means the figure did not split, so the figure is kept through
				// makeClone.
				ArrayList<Figure> cutted = f.cut(x1, y1, x2, y2);

				if (cutted != null) {

					newFigures.addAll(cutted);

					

					addedNew = true;

				} else
					newFigures.add(f.makeClone());

			} else {
				newFigures.add(f.makeClone());
			}

		}

		figures = newFigures;

	}

	/**
	 * cuts everything found between those two points
	 */
	public synchronized void cut(final float x1, final float y1,
			final float x2, final float y2) {
		// Cuts are ignored while the intro, the fade or a previous cut animation is running.
		if (animating)
			return;
		tx1 = x1;
		tx2 = x2;
		ty1 = y1;
		ty2 = y2;

		// An illegal cut returns before anything else changes, except the tx/ty values that redo
		// replays.
		if (!isLegalCut(x1, y1, x2, y2)) {
			animating = false;
			return;
		}
		

		addedNew = false;

		lines = new ArrayList<float[]>();
		// Keeps a reference to the list from before the cut; rcut later assigns new lists to
		// figures, so this one still holds the state from before the cut.
		oldFigures = figures;
		Iterator<Figure> i = figures.iterator();
		while (i.hasNext()) {
			Figure f = i.next();

			// findCut returns points along the line; each pair of neighbouring points becomes a
			// segment, e.g. points A, B, C give AB and BC, and a segment is kept only if its
			// midpoint lies inside a cached figure region.
			ArrayList<PointF> saved = f.findCut(x1, y1, x2, y2);
			if (saved != null)
				for (int j = 0; j < saved.size() - 1; j++) { // urobi z
																// cutovanych
																// bodov useky
																// (float[]{x1,
																// y1, x2, y2})
																// do listu lines
					PointF tmp1 = saved.get(j);
					PointF tmp2 = saved.get(j + 1);
					if (insideFigures((tmp1.x + tmp2.x) / 2,
							(tmp1.y + tmp2.y) / 2)) { // ak je stred usecky
														// vnutri nejakeho tvaru
														// pridaj useky do
														// zoznamu, inac nic
														// netreba
						float[] tmpa = new float[4];
						tmpa[0] = tmp1.x;
						tmpa[1] = tmp1.y;
						tmpa[2] = tmp2.x;
						tmpa[3] = tmp2.y;
						lines.add(tmpa);
					}
				}
		}
		

		// Stays true until animationEnded, so a second cut cannot start during the animation.
		animating = true;
		ZGameActivity.animateView.animateCut(x1, y1, x2, y2, FigureView.this);
	}

	private void finishLevel() {

		ZGameActivity.INSTANCE.hideTip();

		// Succeeds only with exactly the required number of pieces and no cuts left; anything else
		// shows failure.
		if (figures.size() == pieces && cuts == 0) {
			int score = calcLevelScore();
			if (score > 0) {

				ZGameActivity.INSTANCE.showSuccess(score);

				if (currentLevel + 1 == levels.size()) {
					SoundManager.getInstance(DefaultActivity.CONTEXT).pWinAllLevels();
					ZGameActivity.INSTANCE
							.showMsg(
									DefaultActivity.CONTEXT.getResources().getString(
											R.string.YOU_FINISHED_EPISODE),
									50000, 0, 0, Level.DISPLAY_WIDTH,
									Level.DISPLAY_HEIGHT / 3.0F, true, false);
				}

				SettingsService.i().saveLevelScore(
						currentLevel, score, episode);

				// Levels are grouped in scenes of 20. For level 19, sc is 0 and scnext is 1, so
				// level 20 is not unlocked here; it is unlocked only by the scene-score check
				// below.
				int sc = currentLevel / 20;
				int scnext = (currentLevel + 1) / 20;

				if (sc == scnext)
					SettingsService.i()
							.saveUnlockedLevel(currentLevel + 1, episode, sc);

				// A scene score of at least 50 unlocks the first level of the next scene, e.g.
				// from level 7 it unlocks level 20; the message appears only when
				// saveUnlockedLevel reports a new unlock.
				if (SettingsService.i().getScoreInScene(
						episode, sc) >= 50) {

					scnext = (currentLevel / 20) + 1;
					int next = scnext * 20;

					boolean unlocked = SettingsService.i()
							.saveUnlockedLevel(next, episode, scnext);

					if (unlocked)
						ZGameActivity.INSTANCE.showMsg(
								DefaultActivity.CONTEXT.getResources().getString(
										R.string.NEXT_SCENE_UNLOCKED), 50000,
								0, 0, Level.DISPLAY_WIDTH,
								Level.DISPLAY_HEIGHT / 3.0F, true, false);

				}

			} else
				ZGameActivity.INSTANCE.showFailure();

		} else
			ZGameActivity.INSTANCE.showFailure();

	}

	/**
	 * Mean relative deviation of each piece from an equal share of Figure.totalArea. For example,
	 * a total of 100 split into 45 and 55 gives a goal of 50, an error of 0.1 for each piece, a
	 * mean of 0.1 and so 4 stars.
	 */
	private int calcLevelScore() {

		float totalErr = 0;

		float areaGoal = Figure.totalArea / figures.size();

		for (Figure f : figures) {

			totalErr += Math.abs(areaGoal - f.getArea()) / areaGoal;

		}

		totalErr /= (float) figures.size();

		int score = 0;

		if (totalErr < 0.08f)
			score = 5;

		else if (totalErr < 0.12f)
			score = 4;

		else if (totalErr < 0.16f)
			score = 3;

		else if (totalErr < 0.2f)
			score = 2;

		else if (totalErr < 0.25f)
			score = 1;

		// ak je to prva uroven prveho epizodu a su to dva kusy tak das
		// 1 hviezdu aspon
		if (score == 0 && episode == 0 && currentLevel == 0
				&& figures.size() == 2)
			score = 1;

		return score;

	}

	/**
	 * Restores the figures from before the last cut if possible
	 * 
	 * @return true if the undo is possible, false instead
	 */
	public boolean undo() {
		boolean tmp = false;
		// In episode -1 undo is refused with a message and returns false.
		if (episode == -1) {
			ZGameActivity.INSTANCE.showMsg(DefaultActivity.CONTEXT.getResources().getString(
					R.string.UNDO_DISABLED), 1500, true);
			return tmp;
		}
		// Popping restores the list from before the last counted cut and gives that cut back.
		if (history.size() > 0) {
			cuts++;
			figures = history.removeLast();
			this.invalidate();
			undoPresed++;
			tmp = true;
		}
		return tmp;
	}

	/**
	 * Rebuilds the static region cache from the current figures, with each region bounded by the
	 * view's size.
	 */
	public void updateRegions() {
		figureRegions.clear();
		for (Figure f : figures)
			figureRegions.add(f.getRegion(0, getWidth(), 0, getHeight()));
	}

	public static boolean insideFigures(float x, float y) {
		for (Region r : figureRegions)
			if (r.contains((int) x, (int) y))
				return true;
		return false;
	}

	/**
	 * Rejects the cut during the intro, when either end point is inside a figure region or an
	 * obstacle, or when the line crosses an obstacle; otherwise it is legal only if it crosses at
	 * least one figure. Coordinates are truncated to int.
	 */
	public boolean isLegalCut(float x1, float y1, float x2, float y2) {
		if (introPlaing)
			return false;
		for (Region r : figureRegions)
			if (r.contains((int) x1, (int) y1) || r.contains((int) x2, (int) y2))
				return false;
		if (obstacles != null) {
			for (Figure f : obstacles) {
				if (f.contains((int) x1, (int) y1)
						|| f.contains((int) x2, (int) y2))
					return false;
			}
			for (Figure f : obstacles)
				if (f.intersects((int) x1, (int) y1, (int) x2, (int) y2))
					return false;
		}
		for (Figure f : figures)
			if (f.intersects((int) x1, (int) y1, (int) x2, (int) y2))
				return true;
		return false;
	}

	public void setLevels(ArrayList<Level> levels, int episode) {
		this.levels = levels;
		this.episode = episode;
		introBgPaint.setShader(episode == 0 ? Figure.SHADER : Figure.SHADER2);
	}

	/**
	 * Order matters here: figures must be assigned before updateRegions and before the area sum
	 * that calcLevelScore later divides.
	 */
	private Level setNextLevel(boolean showIntro) {
		TouchView.lasttouch = System.currentTimeMillis();
		
		// Blocks cuts until FadeHandler finishes the fade after the intro.
		animating = true;
		cuttinglines.clear();
		introPlaing = true;

		level = levels.get(currentLevel);

		hints = null;
		hintsCount = 0;
		showHint = false;

		// totalArea is static, so it is reset here and then refilled from this level's figures.
		Figure.totalArea = 0;
		// The view uses the level's own list, not a new one.
		figures = level.figures;
		obstacles = level.obstacles;
		updateRegions();

		pieces = level.pieces;
		targetCuts = cuts = level.cuts;

		animatedFigures.clear();
		allFiguresLength = 0;
		for (Figure f : figures) {

			animatedFigures.add(f);
			f.setPlaying(Figure.MODE_NOT_PLAYING); // oznac na animovanie intra
			Figure.totalArea += f.getArea();
			allFiguresLength += f.getSize();
		}

		animatedFigure = null;

		history.clear();

		introBgPaint.setAlpha(255);
		
		level.levelID = currentLevel+1;

		// The previous background bitmap is recycled before a new one is created.
		if (backGround != null) {
			
			Utils.rescycle(backGround);
			backGround = null;
		}

		backGround = Utils.createBitmapForGame(episode == -1 ? R.drawable.bg_blue_zorro : (episode == 0 ? R.drawable.cardboard_fone
				: R.drawable.cardboard_fone2), Level.DISPLAY_WIDTH, Level.DISPLAY_HEIGHT);
		

		// Shadows are painted into the background bitmap once per level instead of every frame.
		Canvas c = new Canvas(backGround);
		for (Figure f : figures)
			f.drawShadow(c); // draws shadow
		for (Figure tmp : obstacles) {
		}
			
		Figure.updateStroke(backGround);

		ZGameActivity.INSTANCE.setMainBg(new BitmapDrawable(backGround));

		// showAd is true for every level after the first started on this view; when it is set, the
		// intro is not started here even if showIntro is true.
		ZGameActivity.INSTANCE.showAd = levelsStarted++ > 0;

		if (showIntro && !ZGameActivity.INSTANCE.showAd)
			startPlaying();
		if (ZGameActivity.INSTANCE.showAd) {
			ZGameActivity.INSTANCE.showGrayStripe();
		}
		if(this.currentLevel!=0){
			AnimationView.INSTANCE.stop();
		}

		ZGameActivity.INSTANCE.updateToptextImageViews();
		System.gc();

		return level;
	}

	public void retry() {
		AnimationView.INSTANCE.hideTipPoints = true;
		ZGameActivity.INSTANCE.hideTip();
		retrying = true;
		setLevel(currentLevel, true);
		
	}

	/**
	 * Only a move that crosses a scene boundary needs the next scene unlocked, e.g. 19 to 20 is
	 * checked, while 18 to 19 always proceeds.
	 */
	public boolean nextLevel() {

		// if the next scene is locked return false
		boolean next = true;

		int s1 = currentLevel / 20;
		int s2 = (currentLevel + 1) / 20;
		if (s1 != s2
				&& !SettingsService.i().isUnlockedScene(
						episode, currentLevel + 1))
			next = false;
		else
			setLevel(currentLevel + 1, true);
		return next;
	}

	/**
	 * Same scene check as nextLevel, but the next level is saved as unlocked under the current
	 * scene s1 before it is loaded.
	 */
	public boolean skipLevel() {// preskocenie levelu ako keby bol unloknuty

		// if the next scene is locked return false
		boolean next = true;

		int s1 = currentLevel / 20;
		int s2 = (currentLevel + 1) / 20;
		if (s1 != s2
				&& !SettingsService.i().isUnlockedScene(
						episode, currentLevel + 1))
			next = false;
		else {
			SettingsService.getInstance(ZGameActivity.context)
					.saveUnlockedLevel(currentLevel + 1, episode, s1);

			setLevel(currentLevel + 1, true);
		}

		return next;// vrati ci je level otvoreny
	}

	/**
	 * Shows one of the allowed hints on figures
	 * 
	 * @return true if a new hint was used up
	 */
	public boolean showHint() {

		boolean res = false;
		hintsVisible = true;
		if (!showHint && hintsCount > 0) {
			showHint = true;
			hintShown++;
			invalidate();
			return res;
		}

		// Otherwise it tries to unlock the hint at index hintsCount, one per call.
		hints = levels.get(currentLevel).getHints();
		if (hintsCount < hints.size()) {
			// Hints already unlocked are counted without spending anything. A new hint needs an
			// available hint count, otherwise the free-hints dialog is shown.
			if (SettingsService.i().isHintShown(episode,
					currentLevel, hintsCount))
				hintsCount++;
			else if (SettingsService.i().getHintCount() == 0)
				ZGameActivity.INSTANCE.showDialog(ZGameActivity.GOLD_DIALOG);
			else if (SettingsService.i().getHint(episode,
					currentLevel, hintsCount)) {
				hintsCount++;
				res = true;
			}
		}

		if (hintsCount > 0) {
			showHint = true;
			invalidate();
		}

		return res;
	}

	private void prepareTesting() {

		

		hintShown = 0;

	}

	public ArrayList<Figure> getFigures() {
		return this.figures;
	}

	/**
	 * Replays the coordinates of the last attempted cut through the normal cut path, including its
	 * legality check.
	 */
	public void redo() {
		cut(tx1, ty1, tx2, ty2);
	}

	@Override
	public synchronized void animationEnded(final ArrayList<float[]> cutlines) {

		
		cuttinglines.addAll(cutlines);

		// Segments are applied in order, and each rcut works on the figures left by the previous
		// one.
		for (float[] p : lines) {

			rcut(p[0], p[1], p[2], p[3]);

		}

		if (addedNew) {

			// Once the required number of pieces is reached, every figure gets changeSize().
			if (figures.size() == pieces) {

				for (Figure f : figures)
					f.changeSize();
			}

			// Pieces whose getAreaPerc() is below 0.1 are dropped before the pieces are counted.
			Iterator<Figure> i = figures.iterator();
			while (i.hasNext())
				if (i.next().getAreaPerc() < 0.1F)
					i.remove();

			// If the number of pieces did not change, the list from before the cut is restored and
			// no cut is spent.
			if (figures.size() == oldFigures.size())
				figures = oldFigures;
			else {
				history.add(oldFigures);
				cuts--;
				// Play continues while cuts remain and there are still too few pieces; otherwise
				// the level is scored. For example, 1 cut left and 3 of 4 pieces continues, while
				// 0 cuts left finishes.
				if (cuts > 0 && figures.size() < pieces) {
					// Undo blinking is started only for level indexes below 11.
					if (currentLevel < 11)
						ZGameActivity.INSTANCE.startUndoBlinking();

				} else
					finishLevel();

			}
		}

		this.invalidate();
		MyImageView2.INSTANCE.invalidate();
		animating = false;

		// In episode -1, tip points are hidden after tutorial steps 1, 3 and 6; after any other
		// step the next step's points are set.
		if (episode == -1) {
			if (AnimationView.INSTANCE.currentStep == 1
					|| AnimationView.INSTANCE.currentStep == 3
					|| AnimationView.INSTANCE.currentStep == 6) {
				AnimationView.INSTANCE.hideTipPoints = true;
			} else {
				AnimationView.INSTANCE.hideTipPoints = false;
				AnimationView.INSTANCE.setCurrentStepPoints();
			}
		}

		

	}

	public boolean isAnimating() {

		return this.animating;

	}

	// starts the intro animation of the level's figures
	public void startPlaying() {
		// The intro speed scales with the total figure size, e.g. 4000 gives a VELOCITY of 2.0.
		Figure.VELOCITY = allFiguresLength / 2000.0f;
		introTime = 0;
		prevIntroTime = System.currentTimeMillis();
		introHandler.play();
		startTTime = System.currentTimeMillis();
		hintShown = 0;
		undoPresed = 0;
	}

	public void hideHints() {

		showHint = false;
		this.invalidate();

	}

	public void stopAnimation() {

		introHandler.stop();

	}

	public int getCurrentLevel() {
		return currentLevel;
	}

	/**
	 * Reposts itself every INTRO_SPEED ms on the thread it was created on, starting one figure's
	 * intro at a time.
	 */
	class IntroHandler extends Handler implements Runnable {

		private static final long INTRO_SPEED = 20; // delay between intro frames in ms

		private boolean stopped;

		public void sleep() {
			postDelayed(this, INTRO_SPEED);
		}

		public void play() {
			
			stopped = false;

			sleep();
			
			

		}

		public void stop() {
			stopped = true;

		}

		@Override
		public void run() {
			
			// onDraw clears animatedFigure when a figure's intro ends; the next figure from the
			// queue is then started from time 0.
			if (animatedFigure == null) {
				if (animatedFigures.size() > 0) {
					animatedFigure = animatedFigures.removeFirst();

					animatedFigure.setPlaying(Figure.MODE_PLAYNG);
					introTime = 0;
					

				} else {
					// Queue empty and no figure playing means the intro is over.
					endPlay();
					
					
				}
			}
			// No new frame is scheduled once stopped or once nothing is left to animate, so the
			// loop ends on its own.
			if (!stopped && (animatedFigures.size() > 0 || animatedFigure != null)) {
				FigureView.this.invalidate(); // invalidates the FigureView
				sleep(); // schedules the next frame after INTRO_SPEED ms
			}

			// After stop(), the next run ends the intro at once.
			if (stopped) {
				endPlay();
			}
			

		}

		/**
		 * Ends the intro: sets the level-start flags, starts the background fade and, if the level
		 * has a tip, posts it 200 ms later.
		 */
		private void endPlay() {

			levelStartFlag = true;// setting level start flag
			levelStartFlagForHint = true;
			introPlaing = false;

			AnimationView.INSTANCE.invalidate();

			fadeHandler.play();

			if (SettingsService.i().getTouchMode() == SettingsService.MODE_MULTITOUCH
					&& MultitouchView.M_INSTANCE != null)
				MultitouchView.M_INSTANCE.clearPoints();

			
			if (level.getTeep() != null)
				delayHandler.postDelayed(teepMessageRunnable, 200);

		}

		Handler delayHandler = new Handler();
		Runnable teepMessageRunnable = new Runnable() {

			@Override
			public void run() {

				ZGameActivity.INSTANCE.showMsg(level.getTeep(), 2500, true);

			}
		};

	}

	/**
	 * Fades the intro overlay out and then enables cutting and shows any tutorial message for the
	 * level.
	 */
	class FadeHandler extends Handler implements Runnable {

		private static final long FADE_SPEED = 20;
		private long prevFade;

		public void sleep() {
			postDelayed(this, FADE_SPEED);
		}

		public void play() {
			bgAlpha = 255;
			prevFade = System.currentTimeMillis();
			sleep();
		}

		@Override
		public void run() {
			long time = System.currentTimeMillis() - prevFade;
			prevFade += time;
			// Alpha falls by 0.3 per millisecond of real time, e.g. a 20 ms frame takes off 6, so
			// 255 reaches zero in about 850 ms.
			bgAlpha = (int) (bgAlpha - time * 0.3f);
			invalidate();
			if (bgAlpha > 0)
				sleep();
			else {
				// The fade is done, so cuts are accepted from here on.
				animating = false;
				

				if (episode == 0) {
					if (currentLevel == 0)
						AnimationView.INSTANCE.playShowingIntro();
					else if (currentLevel == 1)
						ZGameActivity.INSTANCE
								.showMsg(
										DefaultActivity.CONTEXT.getResources().getString(
												R.string.GOAL_ABOVE),
										15000,
										0,
										FigureView.this.getHeight() / 10,
										FigureView.this.getWidth() / 2,
										FigureView.this.getHeight() / 5, false,
										true);
					else if (currentLevel == 2)
						ZGameActivity.INSTANCE
								.showMsg(
										DefaultActivity.CONTEXT.getResources().getString(
												R.string.PRESS_HINT),
										15000,
										FigureView.this.getWidth() / 2,
										FigureView.this.getHeight() / 10,
										FigureView.this.getWidth() / 2,
										FigureView.this.getHeight() / 5, false,
										true);
					else if (currentLevel == 3)
						ZGameActivity.INSTANCE
								.showMsg(
										DefaultActivity.CONTEXT.getResources().getString(
												R.string.CUSTOMIZE_SETTINGS),
										5000,
										FigureView.this.getWidth() / 2,
										FigureView.this.getHeight() * 8 / 10,
										FigureView.this.getWidth() / 2,
										FigureView.this.getHeight() / 5, false,
										true);

				}
				// For episode -1, the tutorial step is chosen from the level index; the full
				// tutorial plays only on level 0 when not retrying.
				if (episode == -1) {
					AnimationView.INSTANCE.hideTipPoints = false;
					if (currentLevel == 0)
						AnimationView.INSTANCE.currentStep = 0;
					else if (currentLevel == 1)
						AnimationView.INSTANCE.currentStep = 1;
					else if (currentLevel == 2)
						AnimationView.INSTANCE.currentStep = 3;
					if (currentLevel == 0 && !retrying)
						AnimationView.INSTANCE.playTutorial();
					TouchView.legal = true;
					AnimationView.INSTANCE.setCurrentStepPoints();
					AnimationView.INSTANCE.initDirection();
					// Set after the first setup, so a later pass through this branch on level 0
					// does not replay the tutorial.
					retrying = true;
				}
			}
		}
	}

	/**
	 * A one-shot read: it returns true once after each intro end and then false until the next
	 * one.
	 */
	public boolean getLevelStartFlag() {
		boolean temp = false;
		if (levelStartFlag) {
			levelStartFlag = false;
			temp = true;
		}

		return temp;
	}

	@Override
	public void destroy() {
		dbmp(backGround);
		backGround = null;

	}

	/**
	 * Does nothing for null and ignores any Throwable thrown while the bitmap is recycled.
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
