/*
 * Plays the training through the tutorial's own tip points. Before each test, the episode
 * gallery's centre page is tapped and the training game is taken as the next started activity.
 * Each cut waits until the figures stop animating and the tip points are shown, then drags from
 * the first point to the second and presses Cut. The tests check piece counts, the undo toast,
 * what happens after the training ends, and that a drag away from the points cuts nothing. Native
 * graphics mode is on.
 */
package com.soltatro;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.View;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class TutorialTest {

	private EpisodeActivity episodes;
	private ZGameActivity game;
	private AnimationView tips;

	@Before
	public void startTraining() {
		Game.reset();
		episodes = Game.start(EpisodeActivity.class, new Intent());
		MyGallery gallery = episodes.findViewById(R.id.gallery);
		Game.tap(gallery, gallery.getWidth() / 2f, gallery.getHeight() / 2f);
		game = Game.next(episodes, ZGameActivity.class);
		tips = game.findViewById(R.id.animeView);
	}

	private float tip(String name) {
		// Reads a float field of the tips view by name: fcpx and fcpy are the first point, scpx
		// and scpy the second.
		return ReflectionHelpers.getField(tips, name);
	}

	/** Waits for the tip points, then drags from the first to the second and presses Cut. */
	private void followTipPoints() {
		FigureView figures = game.findViewById(R.id.figureView);
		Game.until(game, () -> !figures.isAnimating() && !tips.hideTipPoints);
		Game.drag(game.findViewById(R.id.singleTouchView), tip("fcpx"), tip("fcpy"), tip("scpx"), tip("scpy"));
		Game.play(game, 50);
		Game.pressCut(game);
	}

	@Test
	public void trainingPlayedThroughByItsTipPoints() {
		FigureView figures = game.findViewById(R.id.figureView);
		assertEquals(-1, figures.episode);
		// The expected piece counts match one piece doubled once per cut: 2^1, 2^2 and 2^3.
		int[] steps = { 1, 2, 3 };
		int[] pieces = { 2, 4, 8 };
		for (int level = 0; level < 3; level++) {
			for (int step = 0; step < steps[level]; step++) {
				if (level == 0) {
					Game.until(game, () -> !figures.isAnimating() && !tips.hideTipPoints);
					assertEquals(game.getString(R.string.MAKE_2_EQUAL_SLICES_USING_1_CUT),
							ReflectionHelpers.getField(tips, "goalText"));
				}
				followTipPoints();
				if (level == 1 && step == 0) {
					MyGroupView strip = game.findViewById(R.id.animator);
					// Tapping the strip's left edge after the first cut of level 1 only shows
					// UNDO_DISABLED, and the two pieces stay.
					Game.tap(strip, 2, strip.getHeight() / 2f);
					assertEquals(game.getString(R.string.UNDO_DISABLED), Game.toast(game));
					assertEquals(2, figures.getFigureNum());
				}
			}
			assertEquals(pieces[level], figures.getFigureNum());
			assertEquals(View.VISIBLE, game.findViewById(R.id.dialog_la_success).getVisibility());
			game.findViewById(R.id.res_next_level).performClick();
		}
		// After the third level the game finishes and the training is marked done. The episode
		// screen shows FINISHED_TRAINING and then opens on page 1.
		assertTrue(game.isFinishing());
		assertTrue(SettingsService.i().isTutorialDone());
		assertEquals(episodes.getString(R.string.FINISHED_TRAINING), Game.toast(episodes));
		EpisodeActivity again = Game.start(EpisodeActivity.class, new Intent());
		assertEquals(1, ((MyGallery) again.findViewById(R.id.gallery)).getSelectedItemPosition());
	}

	@Test
	public void aTouchAwayFromTheTipPointStartsNoCut() {
		FigureView figures = game.findViewById(R.id.figureView);
		Game.until(game, () -> !figures.isAnimating() && !tips.hideTipPoints);
		SingleTouchView touch = game.findViewById(R.id.singleTouchView);
		// The drag starts 60 px below the second point and ends 60 px below the first, so no
		// points show, no cut line is displayed and there is still one piece.
		Game.drag(touch, tip("scpx"), tip("scpy") + 60, tip("fcpx"), tip("fcpy") + 60);
		assertFalse(touch.isShowingPoints());
		assertFalse(((MyGroupView) game.findViewById(R.id.animator)).isCutDisplayed());
		assertEquals(1, figures.getFigureNum());
	}
}
