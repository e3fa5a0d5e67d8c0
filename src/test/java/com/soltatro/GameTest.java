package com.soltatro;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.graphics.PointF;
import android.view.View;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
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
		for (PointF[] hint : level.getHints()) {
			Game.cut(game, hint);
		}
		assertEquals(level.pieces, figures.getFigureNum());
		assertEquals(0, figures.getCuts());
		assertTrue(shown(game, R.id.dialog_la_success));
		assertEquals(5, (int) ReflectionHelpers.getField(game.findViewById(R.id.stars_num), "starsNum"));
		assertEquals(5, SettingsService.i().getLevelScore(0, 0));
		assertEquals(1, SettingsService.i().getUnlockedLevel(0, 0));

		game.findViewById(R.id.res_next_level).performClick();
		assertFalse(shown(game, R.id.dialog_la_success));
		assertEquals(1, figures.getCurrentLevel());
	}

	/** Each level of the episodes is solved exactly by its hints, legal cuts a finger can draw. */
	@Test
	public void everyLevelIsSolvedByItsHints() {
		ZGameActivity game = Game.level(0, 0);
		FigureView figures = Game.ready(game);
		for (int episode = 0; episode <= 1; episode++) {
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
						assertTrue(where, end.y > ZGameActivity.GOAL_Y && end.y < ZGameActivity.GROUP_Y
								&& (end.y > ZGameActivity.HINT_Y || end.x < ZGameActivity.HINT_X));
					}
					assertTrue(where, figures.isLegalCut(hint[0].x, hint[0].y, hint[1].x, hint[1].y));
					figures.cut(hint[0].x, hint[0].y, hint[1].x, hint[1].y);
					while (figures.isAnimating()) {
						Game.idle(20);
					}
				}
				assertEquals(where, level.pieces, figures.getFigureNum());
				assertEquals(where, 5, (int) ReflectionHelpers.getField(game.findViewById(R.id.stars_num), "starsNum"));
				game.findViewById(R.id.dialog_la_success).setVisibility(View.GONE);
			}
		}
	}
}
