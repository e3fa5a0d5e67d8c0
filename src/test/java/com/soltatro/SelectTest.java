/*
 * Tests the episode and level galleries: which page or cell a tap starts, which extras go with it,
 * and which toast a locked item shows. It also checks that small finger wobble still counts as a
 * tap while a swipe only changes the page. A last test reads the lock rules straight from
 * SettingsService and LevelView. Each gallery page is drawn before it is tapped, so its drawing
 * code runs as well.
 */
package com.soltatro;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.MotionEvent;
import android.view.View;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class SelectTest {

	@Before
	public void fresh() {
		Game.reset();
	}

	/** Taps the middle of the gallery, where its selected page is. */
	private static void tapSelected(MyGallery gallery) {
		Game.tap(gallery, gallery.getWidth() / 2f, gallery.getHeight() / 2f);
		// The short idle lets the tap's effects run before the test reads the started activity.
		Game.idle(50);
	}

	private static void draw(View v) {
		// Math.max keeps both sides at least 1, because Bitmap.createBitmap throws on a zero width
		// or height, which a view that has not been laid out can have.
		v.draw(new Canvas(Bitmap.createBitmap(Math.max(1, v.getWidth()), Math.max(1, v.getHeight()), Bitmap.Config.ARGB_8888)));
	}

	@Test
	public void episodePagesStartTrainingLevelsOrSayLocked() {
		EpisodeActivity episodes = Game.start(EpisodeActivity.class, new Intent());
		MyGallery gallery = episodes.findViewById(R.id.gallery);
		// Page 0 is the training, pages 1 and 2 open episodes, and page 3 is locked.
		assertEquals(4, gallery.getAdapter().getCount());
		assertEquals(0, gallery.getSelectedItemPosition());
		draw(gallery.getSelectedView());

		tapSelected(gallery);
		Intent training = shadowOf(episodes).getNextStartedActivity();
		assertEquals(ZGameActivity.class.getName(), training.getComponent().getClassName());
		// The default of 0 makes the check fail if the extra is missing, since training is
		// expected to send -1.
		assertEquals(-1, training.getIntExtra("EPISODE", 0));

		for (int page = 1; page <= 2; page++) {
			gallery.setSelection(page);
			Game.idle(50);
			draw(gallery.getSelectedView());
			tapSelected(gallery);
			Intent levels = shadowOf(episodes).getNextStartedActivity();
			assertEquals(LevelsActivity.class.getName(), levels.getComponent().getClassName());
			// Page p opens episode p - 1; for example, page 2 sends EPISODE 1. The default -2
			// keeps a missing extra from looking like the training value -1.
			assertEquals(page - 1, levels.getIntExtra("EPISODE", -2));
		}

		gallery.setSelection(3);
		Game.idle(50);
		draw(gallery.getSelectedView());
		tapSelected(gallery);
		// A locked page starts nothing and only shows a toast.
		assertNull(shadowOf(episodes).getNextStartedActivity());
		assertEquals(episodes.getString(R.string.EPISODE_LOCKED), Game.toast(episodes));

		episodes.findViewById(R.id.btnBack).performClick();
		assertTrue(episodes.isFinishing());

		// Once the training is done the screen opens on the first episode.
		SettingsService.i().setTutorialDone();
		EpisodeActivity again = Game.start(EpisodeActivity.class, new Intent());
		// After the training is done, the gallery opens on page 1 instead of page 0.
		assertEquals(1, ((MyGallery) again.findViewById(R.id.gallery)).getSelectedItemPosition());
	}

	/**
	 * Returns a cell's centre in the coordinates of an enclosing view by subtracting the two
	 * window positions. For example, a 100-wide cell at window x 300 inside a view at window x 50
	 * gives 300 - 50 + 50 = 300.
	 */
	private static float[] centreOf(View cell, View in) {
		int[] a = new int[2], b = new int[2];
		cell.getLocationInWindow(a);
		in.getLocationInWindow(b);
		return new float[] { a[0] - b[0] + cell.getWidth() / 2f, a[1] - b[1] + cell.getHeight() / 2f };
	}

	@Test
	public void levelPagesStartOpenLevelsAndSayWhyOthersAreLocked() {
		LevelsActivity levels = Game.start(LevelsActivity.class, new Intent().putExtra("EPISODE", 0));
		MyGallery gallery = levels.findViewById(R.id.gallery);
		assertEquals(2, gallery.getAdapter().getCount());
		draw(gallery.getSelectedView());
		draw(levels.findViewById(R.id.sceneInfo));

		// Level cells carry their level number as their view id, which is why findViewById(0)
		// returns the first level.
		float[] first = centreOf(gallery.findViewById(0), gallery);
		Game.tap(gallery, first[0], first[1]);
		Intent play = shadowOf(levels).getNextStartedActivity();
		assertEquals(ZGameActivity.class.getName(), play.getComponent().getClassName());
		assertEquals(0, play.getIntExtra("level", -1));
		assertEquals(0, play.getIntExtra("EPISODE", -1));

		// A finger that wobbles a little over many moves still taps.
		Game.touch(gallery, MotionEvent.ACTION_DOWN, first[0], first[1]);
		// Forty moves, each 5 px to the right of the down point, are expected still to count as a
		// tap on level 0.
		for (int i = 0; i < 40; i++) {
			Game.touch(gallery, MotionEvent.ACTION_MOVE, first[0] + 5, first[1]);
		}
		Game.touch(gallery, MotionEvent.ACTION_UP, first[0] + 5, first[1]);
		assertEquals(0, shadowOf(levels).getNextStartedActivity().getIntExtra("level", -1));

		// Level 1 is not open yet, so tapping it starts nothing and shows LEVEL_LOCKED.
		float[] second = centreOf(gallery.findViewById(1), gallery);
		Game.tap(gallery, second[0], second[1]);
		assertNull(shadowOf(levels).getNextStartedActivity());
		assertEquals(levels.getString(R.string.LEVEL_LOCKED), Game.toast(levels));

		// A swipe changes the page and starts nothing.
		Game.touch(gallery, MotionEvent.ACTION_DOWN, gallery.getWidth() * 0.9f, first[1]);
		for (int i = 1; i <= 10; i++) {
			// The finger moves from 0.9 of the width down by 0.08 each step, reaching 0.9 - 0.8 =
			// 0.1 at the tenth step, then lifts at 0.1: a leftward swipe.
			Game.touch(gallery, MotionEvent.ACTION_MOVE, gallery.getWidth() * (0.9f - 0.08f * i), first[1]);
		}
		Game.touch(gallery, MotionEvent.ACTION_UP, gallery.getWidth() * 0.1f, first[1]);
		// The long idle lets the gallery finish settling before its selection is read.
		Game.idle(1000);
		assertNull(shadowOf(levels).getNextStartedActivity());
		assertEquals(1, gallery.getSelectedItemPosition());
		// The sceneInfo view's private pos field follows the gallery's selected page.
		assertEquals(1, (int) ReflectionHelpers.getField(levels.findViewById(R.id.sceneInfo), "pos"));

		// Cell 20 sits on page 1, and tapping it while its scene is locked shows SCENE_LOCKED2.
		float[] scene1 = centreOf(gallery.findViewById(20), gallery);
		Game.tap(gallery, scene1[0], scene1[1]);
		assertNull(shadowOf(levels).getNextStartedActivity());
		assertEquals(levels.getString(R.string.SCENE_LOCKED2), Game.toast(levels));
	}

	@Test
	public void lockRules() {
		LevelsActivity levels = Game.start(LevelsActivity.class, new Intent().putExtra("EPISODE", 1));
		SettingsService s = SettingsService.i();
		// In episode 1, scene 0 starts with level 0 open, and scene 1 reports -1 because no level
		// is open yet.
		assertEquals(0, s.getUnlockedLevel(1, 0));
		assertEquals(-1, s.getUnlockedLevel(1, 1));
		assertFalse(s.isUnlockedScene(1, 20));
		// Saving level 0 where level 0 is already open returns false. Saving level 3 returns true.
		assertFalse(s.saveUnlockedLevel(0, 1, 0));
		assertTrue(s.saveUnlockedLevel(3, 1, 0));
		// Saving level 20 in scene 1 opens that scene, so isUnlockedScene then returns true for
		// level 25 in the same episode.
		assertTrue(s.saveUnlockedLevel(20, 1, 1));
		assertTrue(s.isUnlockedScene(1, 25));
		assertEquals(1 + 4, s.getUnlockedLevelCount(1));

		// Each view's private locked flag, read after setId, follows the saved progress. Level 3
		// was saved, so it is open; level 4 is above it, so it is locked; level 20 was saved for
		// scene 1, so it is open.
		LevelView open = new LevelView(levels), above = new LevelView(levels), sceneStart = new LevelView(levels);
		open.setId(3);
		above.setId(4);
		sceneStart.setId(20);
		assertFalse(ReflectionHelpers.<Boolean>getField(open, "locked"));
		assertTrue(ReflectionHelpers.<Boolean>getField(above, "locked"));
		assertFalse(ReflectionHelpers.<Boolean>getField(sceneStart, "locked"));
	}
}
