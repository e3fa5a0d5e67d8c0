/*
 * Robolectric tests, drawn with native graphics, that play the cutting game through ZGameActivity
 * and FigureView. They cover cuts by single touch and multitouch, checks that every generated
 * level's hints solve it, failure with undo and skip, and star bands with kept best scores. They
 * also cover scene unlocking, the undo blink and sliding menu, hint spending, the rating prompt
 * and ads. Each test starts from Game.reset and builds a level screen with Game.level, then waits
 * for the intro with Game.ready or skips it through quick. quick clears FigureView's animation
 * flags by reflection and calls updateRegions so that cuts are taken at once.
 */
package com.soltatro;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import static org.robolectric.Shadows.shadowOf;

import android.content.pm.PackageManager;
import android.graphics.PointF;
import android.graphics.RectF;
import android.os.Handler;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;

import com.google.ads.AdView;
import com.greystripe.android.sdk.GSSDK;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class GameTest {

	@Before
	public void fresh() {
		Game.reset();
	}

	private static boolean shown(ZGameActivity game, int panel) {
		return game.findViewById(panel).getVisibility() == View.VISIBLE;
	}

	@Test
	public void levelPlayedToSuccessBySingleTouch() {
		ZGameActivity game = Game.level(0, 0);
		FigureView figures = Game.ready(game);
		Level level = Level.getByEpisode(0).get(0);
		assertEquals(1, figures.getFigureNum());
		assertEquals(level.cuts, figures.getCuts());
		// The outline's length, which paces the intro, takes all four sides of the square.
		Figure square = figures.getFigures().get(0);
		PointF a = square.getPoints().get(0), c = square.getPoints().get(2);
		// a and c are opposite corners, so the perimeter is 2 × (width + height). For example, a
		// square 200 px across gives 800. The 4 px tolerance absorbs float rounding.
		assertEquals(2 * (Math.abs(c.x - a.x) + Math.abs(c.y - a.y)), square.getSize(), 4);
		for (PointF[] hint : level.getHints()) {
			// Each hint of level 0 halves the square exactly, so the pieces are equal and score 5
			// stars.
			Game.cut(game, hint);
		}
		// All cuts are used up and the piece count matches the goal, which brings up the success
		// panel.
		assertEquals(level.pieces, figures.getFigureNum());
		assertEquals(0, figures.getCuts());
		assertTrue(shown(game, R.id.dialog_la_success));
		assertEquals(5, (int) ReflectionHelpers.getField(game.findViewById(R.id.stars_num), "starsNum"));
		assertEquals(5, SettingsService.i().getLevelScore(0, 0));
		// Solving level 0 unlocks the next one, index 1.
		assertEquals(1, SettingsService.i().getUnlockedLevel(0, 0));

		game.findViewById(R.id.res_next_level).performClick();
		assertFalse(shown(game, R.id.dialog_la_success));
		assertEquals(1, figures.getCurrentLevel());
		// The first level's intro line is stopped, and its refresh loop with it.
		Handler intro = ReflectionHelpers.getField(game.findViewById(R.id.animeView), "handler");
		Game.idle(100);
		// The handler is itself the Runnable it posts, so having no callback for itself means the
		// refresh loop has stopped.
		assertFalse(intro.hasCallbacks((Runnable) intro));
	}

	/** Each level of the episodes is solved exactly by its hints, legal cuts a finger can draw. */
	@Test
	public void everyLevelIsSolvedByItsHints() {
		ZGameActivity game = Game.level(0, 0);
		FigureView figures = Game.ready(game);
		for (int episode = 0; episode <= 1; episode++) {
			// Loads the episode's list into the view so that setLevel can index it; one screen
			// serves both episodes.
			figures.setLevels(Level.getByEpisode(episode), episode);
			for (int n = 0; n < Level.getByEpisode(episode).size(); n++) {
				Level level = figures.setLevel(n, false);
				ReflectionHelpers.setField(figures, "introPlaing", false);
				ReflectionHelpers.setField(figures, "animating", false);
				figures.updateRegions();
				String where = "episode " + episode + " level " + n;
				assertEquals(where, level.cuts, level.getHints().size());
				for (PointF[] hint : level.getHints()) {
					for (PointF end : hint) {
						// Every hint end must lie below the goal panel and above the menu strip.
						// It must also lie below HINT_Y or left of HINT_X, outside the hint
						// panel's corner, so that a finger can draw it.
						assertTrue(where, end.y > ZGameActivity.GOAL_Y && end.y < ZGameActivity.GROUP_Y
								&& (end.y > ZGameActivity.HINT_Y || end.x < ZGameActivity.HINT_X));
					}
					// Checked before cutting, so a hint that crosses an obstacle or ends inside a
					// shape fails here with the level named.
					assertTrue(where, figures.isLegalCut(hint[0].x, hint[0].y, hint[1].x, hint[1].y));
					figures.cut(hint[0].x, hint[0].y, hint[1].x, hint[1].y);
					// Each cut animates, and the next one is refused until the animation ends, so
					// the looper is idled in 20 ms steps.
					while (figures.isAnimating()) {
						Game.idle(20);
					}
				}
				assertEquals(where, level.pieces, figures.getFigureNum());
				assertEquals(where, 5, (int) ReflectionHelpers.getField(game.findViewById(R.id.stars_num), "starsNum"));
				// Hidden by hand, since nothing here presses the panel's buttons.
				game.findViewById(R.id.dialog_la_success).setVisibility(View.GONE);
			}
		}
	}

	/** Skips the intro and fade of a level, as waiting for them does. */
	private static Level quick(FigureView figures, int n) {
		Level level = figures.setLevel(n, false);
		ReflectionHelpers.setField(figures, "introPlaing", false);
		ReflectionHelpers.setField(figures, "animating", false);
		figures.updateRegions();
		return level;
	}

	/** Plays a level by its hints, with the intro skipped. */
	private static void solve(FigureView figures, int n) {
		for (PointF[] hint : quick(figures, n).getHints()) {
			cutNow(figures, hint[0].x, hint[0].y, hint[1].x, hint[1].y);
		}
	}

	/**
	 * Calls the view's cut directly, without touches or the Cut button, then idles until its
	 * animation ends.
	 */
	private static void cutNow(FigureView figures, float x1, float y1, float x2, float y2) {
		figures.cut(x1, y1, x2, y2);
		while (figures.isAnimating()) {
			Game.idle(20);
		}
	}

	private static int stars(ZGameActivity game) {
		// Counts as 0 stars when the success panel is not showing, which is also the failed band.
		return shown(game, R.id.dialog_la_success)
				? (int) ReflectionHelpers.getField(game.findViewById(R.id.stars_num), "starsNum") : 0;
	}

	private static void tapStrip(ZGameActivity game, float x) {
		MyGroupView strip = game.findViewById(R.id.animator);
		Game.tap(strip, x, strip.getHeight() / 2f);
		Game.play(game, 100);
	}

	@Test
	public void levelPlayedToFailureThenUndoneAndSkipped() {
		ZGameActivity game = Game.level(0, 2);
		FigureView figures = Game.ready(game);
		PointF[] hint = Level.getByEpisode(0).get(2).getHints().get(0);
		// Point 2 is the rectangle's bottom edge, so offset is its half height below the hint's
		// horizontal line.
		float offset = figures.getFigures().get(0).getPoints().get(2).y - hint[0].y;
		// A cut 0.4 half heights off the middle leaves the pieces too unequal. The scoring test
		// shows that 0.3 already scores 0.
		Game.cut(game, new PointF[] { new PointF(hint[0].x, hint[0].y + offset * 0.4f),
				new PointF(hint[1].x, hint[1].y + offset * 0.4f) });
		assertTrue(shown(game, R.id.dialog_la_failed));
		assertEquals(0, SettingsService.i().getLevelScore(2, 0));

		game.findViewById(R.id.res_fail_undo).performClick();
		assertFalse(shown(game, R.id.dialog_la_failed));
		assertEquals(1, figures.getFigureNum());
		// Undo restores the uncut rectangle and gives back the spent cut.
		assertEquals(1, figures.getCuts());

		Game.cut(game, new PointF[] { new PointF(hint[0].x, hint[0].y + offset * 0.4f),
				new PointF(hint[1].x, hint[1].y + offset * 0.4f) });
		game.findViewById(R.id.res_fail_skip).performClick();
		// Skip moves on to level 3 and unlocks it even though level 2 failed.
		assertEquals(3, figures.getCurrentLevel());
		assertEquals(3, SettingsService.i().getUnlockedLevel(0, 0));
	}

	@Test
	public void scoringBandsAndBestScoreKept() {
		ZGameActivity game = Game.level(0, 2);
		FigureView figures = Game.ready(game);
		// A rectangle cut across at a share d off its middle: pieces off by d.
		float[] offsets = { 0.3f, 0.22f, 0.18f, 0.14f, 0.10f, 0.02f, 0.14f };
		int[] expected = { 0, 1, 2, 3, 4, 5, 3 };
		for (int i = 0; i < offsets.length; i++) {
			game.findViewById(R.id.dialog_la_success).setVisibility(View.GONE);
			quick(figures, 2);
			Figure rect = figures.getFigures().get(0);
			PointF[] hint = Level.getByEpisode(0).get(2).getHints().get(0);
			// The distance from the middle line to the bottom edge, so offsets are shares of the
			// half height; 0.10 scores 4 stars, for example.
			float half = Math.abs(rect.getPoints().get(2).y - hint[0].y);
			float y = hint[0].y + half * offsets[i];
			cutNow(figures, hint[0].x, y, hint[1].x, y);
			assertEquals("off by " + offsets[i], expected[i], stars(game));
			// The best score is kept. The last cut, 0.14 off, earns 3 stars, but the stored score
			// stays at the earlier 5.
			assertEquals(Math.max(expected[i], i == offsets.length - 1 ? 5 : 0),
					SettingsService.i().getLevelScore(2, 0));
		}
	}

	@Test
	public void fiftyStarsInASceneUnlockTheNext() {
		ZGameActivity game = Game.level(0, 0);
		FigureView figures = Game.ready(game);
		// Unlocks levels up to 19, so solving level 19 is allowed.
		SettingsService.i().saveUnlockedLevel(19, 0, 0);
		// Five stars here are not enough for the scene. Level 20 stays locked and Next only shows
		// a toast, leaving the level unchanged.
		solve(figures, 19);
		assertEquals(5, stars(game));
		assertFalse(SettingsService.i().isUnlockedScene(0, 20));
		game.findViewById(R.id.res_next_level).performClick();
		assertEquals(game.getString(R.string.SCENE_LOCKED), Game.toast(game));
		assertEquals(19, figures.getCurrentLevel());

		// Five stars for levels 0 to 8 plus level 19 make 50. Solving level 18 then passes the
		// mark and unlocks level 20.
		for (int n = 0; n < 9; n++) {
			SettingsService.i().saveLevelScore(n, 5, 0);
		}
		game.findViewById(R.id.dialog_la_success).setVisibility(View.GONE);
		solve(figures, 18);
		assertEquals(20, SettingsService.i().getUnlockedLevel(0, 1));
		assertEquals(game.getString(R.string.NEXT_SCENE_UNLOCKED), Game.toast(game));

		game.findViewById(R.id.dialog_la_success).setVisibility(View.GONE);
		// Level 39 is the last of the episode, so its success ends the episode.
		solve(figures, 39);
		assertEquals(game.getString(R.string.YOU_FINISHED_EPISODE), Game.toast(game));
	}

	@Test
	public void undoByStripAndBackAndTheSlidingMenu() throws Exception {
		ZGameActivity game = Game.level(0, 5);
		FigureView figures = Game.ready(game);
		MyGroupView strip = game.findViewById(R.id.animator);
		// Shortens the undo blink to 300 ms so that 460 ms of idling outlasts it.
		ReflectionHelpers.<MyBlinkHandler>getField(strip, "blinkHandler").timeout = 300;
		Level level = Level.getByEpisode(0).get(5);
		Game.cut(game, level.getHints().get(0));
		Game.idle(460);
		assertFalse(strip.getBlinking());
		assertEquals(2, figures.getFigureNum());
		// Back undoes the one cut: one piece and two cuts again.
		game.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(0, KeyEvent.KEYCODE_BACK));
		assertEquals(1, figures.getFigureNum());
		assertEquals(2, figures.getCuts());
		// With nothing left to undo, Back only points to the menu for exiting.
		game.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(0, KeyEvent.KEYCODE_BACK));
		assertEquals(game.getString(R.string.PRESS_MENU_TO_EXIT), Game.toast(game));

		// Undo stopped the blinking; the next cut blinks the undo label for a whole timeout again.
		Thread.sleep(400);
		Game.cut(game, level.getHints().get(0));
		Game.idle(460);
		assertFalse(strip.getBlinking());
		// x = 2 lands on the strip's undo label, as the restored counts show.
		tapStrip(game, 2);
		assertEquals(1, figures.getFigureNum());
		assertEquals(2, figures.getCuts());

		game.onKeyUp(KeyEvent.KEYCODE_MENU, new KeyEvent(1, KeyEvent.KEYCODE_MENU));
		Game.until(game, () -> !strip.isClosed());
		// The open menu greys out the screen, and a tap on the grey layer closes the menu again.
		assertTrue(game.findViewById(R.id.grayOutView).getVisibility() == View.VISIBLE);
		game.findViewById(R.id.grayOutView).performClick();
		Game.until(game, strip::isClosed);

		// A tap at the strip's right end opens the menu. Settings starts SettingsActivity, and
		// Exit finishes the game screen.
		tapStrip(game, strip.getWidth() - 2);
		Game.until(game, () -> !strip.isClosed());
		RectF settings = ReflectionHelpers.getField(strip, "settingsRect");
		tapStrip(game, settings.centerX());
		assertEquals(SettingsActivity.class.getName(),
				shadowOf(game).getNextStartedActivity().getComponent().getClassName());

		Game.until(game, strip::isClosed);
		tapStrip(game, strip.getWidth() - 2);
		Game.until(game, () -> !strip.isClosed());
		RectF exit = ReflectionHelpers.getField(strip, "exitRect");
		tapStrip(game, exit.centerX());
		assertTrue(game.isFinishing());
	}

	@Test
	public void hintsAreSpentOnceAndOfferedWhenNoneAreLeft() {
		ZGameActivity game = Game.level(0, 5);
		FigureView figures = Game.ready(game);
		View hint = game.findViewById(R.id.hintButton);
		// Level 5 has two hints, so the first two presses reveal one each, taking the count to 9
		// and then 8. A third press spends nothing.
		hint.performClick();
		assertEquals(9, SettingsService.i().getHintCount());
		hint.performClick();
		assertEquals(8, SettingsService.i().getHintCount());
		hint.performClick();
		assertEquals(8, SettingsService.i().getHintCount());
		// Showing hints that were already bought again after hiding them costs nothing.
		figures.hideHints();
		hint.performClick();
		assertEquals(8, SettingsService.i().getHintCount());
		assertTrue(ReflectionHelpers.<Boolean>getField(figures, "showHint"));

		// With no hints left, a press on level 6 opens the gold item dialog instead.
		SettingsService.i().initHints(0);
		quick(figures, 6);
		hint.performClick();
		assertTrue(ShadowDialog.getLatestDialog() instanceof GoldItemDialog);
		assertTrue(ShadowDialog.getLatestDialog().isShowing());
	}

	@Test
	public void fiveStarsAwardAHintOnceThenEveryTenthSuccessAsksForARating() {
		ZGameActivity game = Game.level(0, 0);
		FigureView figures = Game.ready(game);
		int hints = SettingsService.i().getHintCount();
		for (int round = 0; round < 2; round++) {
			game.findViewById(R.id.dialog_la_success).setVisibility(View.GONE);
			solve(figures, 0);
			Game.play(game, 800);
			// The second five-star success on the same level adds no hint, so the count stays at
			// one above its start.
			assertEquals(hints + 1, SettingsService.i().getHintCount());
			if (round == 0) {
				assertEquals(View.VISIBLE, game.findViewById(R.id.myHintView).getVisibility());
				assertEquals(game.getColor(R.color.color_brown), ReflectionHelpers
						.<android.graphics.Paint>getField(game.findViewById(R.id.myHintView), "brownPaint").getColor());
			}
		}
		assertFalse(shown(game, R.id.dialog_la_rate));
		// Eight showRate calls on top of the two successes bring the counter to the point where
		// this success opens the rate panel.
		for (int i = 0; i < 8; i++) {
			SettingsService.i().showRate();
		}
		solve(figures, 0);
		assertTrue(shown(game, R.id.dialog_la_rate));
		Game.play(game, 100);
		MyLinearLayout2 rate = game.findViewById(R.id.dialog_la_rate_dialog);
		RectF ok = ReflectionHelpers.getField(rate, "rectOk");
		// OK closes the panel and opens the game's own store page.
		Game.tap(rate, ok.centerX(), ok.centerY());
		Game.play(game, 100);
		assertFalse(shown(game, R.id.dialog_la_rate));
		assertEquals("market://details?id=com.soltatro",
				shadowOf(game).getNextStartedActivity().getDataString());
	}

	@Test
	public void bannerInTheAdSlotAndInterstitialAskedWithGrowingSpacing() {
		// An initialized interstitial SDK makes the screen ask for interstitials.
		LoadingActivity.gsdk = GSSDK.initialize(null, "id");
		ZGameActivity game = Game.level(0, 0);
		FigureView figures = Game.ready(game);
		ViewGroup slot = game.findViewById(R.id.adView);
		assertEquals(1, slot.getChildCount());
		assertTrue(slot.getChildAt(0) instanceof AdView);
		// addsCounter starts at 3 after reset and falls by one per level, to 2, 1 and 0, then
		// stays at 0 on the fourth.
		int[] counter = { 2, 1, 0, 0 };
		for (int n = 1; n <= 4; n++) {
			figures.nextLevel();
			assertEquals(counter[n - 1], (int) ReflectionHelpers.getStaticField(ZGameActivity.class, "addsCounter"));
			// No interstitial is shown, so the level plays at once.
			assertTrue(ReflectionHelpers.<Boolean>getField(figures, "introPlaing"));
			assertFalse(game.showAd);
		}

		// With ads removed, the slot is hidden and left empty.
		SettingsService.i().setRemoveAds(true);
		ZGameActivity noAds = Game.level(0, 0);
		assertEquals(View.GONE, noAds.findViewById(R.id.adView).getVisibility());
		assertEquals(0, ((ViewGroup) noAds.findViewById(R.id.adView)).getChildCount());
	}

	@Test
	public void multitouchDragCutsOnlyLegalLines() {
		// Reporting distinct multitouch lets the validator choose the multitouch mode. The screen
		// is built again to pick that mode up.
		shadowOf(RuntimeEnvironment.getApplication().getPackageManager())
				.setSystemFeature(PackageManager.FEATURE_TOUCHSCREEN_MULTITOUCH_DISTINCT, true);
		ZGameActivity game = Game.level(1, 2);
		SettingsService.MULTITOUCH_MODE = new MultiTouchValidator(game).getTouchMode(game);
		game = Game.level(1, 2);
		FigureView figures = Game.ready(game);
		View touch = game.findViewById(R.id.touchView);
		assertEquals(View.VISIBLE, touch.getVisibility());
		Level level = Level.getByEpisode(1).get(2);
		PointF c = level.figures.get(0).polygonCenterOfMass();
		Figure obstacle = level.obstacles.get(0);
		PointF o = obstacle.polygonCenterOfMass();
		float w = Level.DISPLAY_WIDTH;
		// Episode 1, level 2 has a quartered shape and a corner obstacle, since n % 3 == 2.
		float[][] illegal = {
				{ 2, c.y, c.x, c.y }, // ends inside the shape
				{ 2, o.y, 2 * c.x - 2, 2 * c.y - o.y }, // crosses the obstacle
				{ 2, ZGameActivity.HINT_Y + 4, w - 2, ZGameActivity.HINT_Y + 4 } }; // touches no shape
		for (float[] line : illegal) {
			assertFalse(figures.isLegalCut(line[0], line[1], line[2], line[3]));
			Game.drag(touch, line[0], line[1], line[2], line[3]);
			// Each illegal drag leaves one piece and all cuts unspent, even after 600 ms of
			// frames.
			Game.play(game, 600);
			assertEquals(1, figures.getFigureNum());
			assertEquals(level.cuts, figures.getCuts());
		}
		PointF[] hint = level.getHints().get(0);
		// Dragging along the first hint makes one legal cut, giving two pieces and one cut fewer.
		Game.drag(touch, hint[0].x, hint[0].y, hint[1].x, hint[1].y);
		Game.until(game, () -> !figures.isAnimating());
		assertEquals(2, figures.getFigureNum());
		assertEquals(level.cuts - 1, figures.getCuts());
	}
}
