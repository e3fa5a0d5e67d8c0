/*
 * Tests the how-to screen, the settings toggles and the sound handling. The how-to screen switches
 * between its single-touch and multitouch demos. Each settings toggle is saved, relabels its
 * button and changes the game screen or the music loop. The touch mode button appears only on
 * devices that report distinct multitouch. Sound effects stop when sound is off, and the loop
 * keeps playing or stops depending on how a screen is left. Setup registers both music loops with
 * ShadowMediaPlayer so that its players can prepare them.
 */
package com.soltatro;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.media.MediaPlayer;
import android.media.SoundPool;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class SettingsTest {

	@Before
	public void fresh() {
		Game.reset();
		for (int loop : new int[] { R.raw.beach_party, R.raw.avant_jazz }) {
			// ShadowMediaPlayer can only prepare a data source that has registered media info.
			// Each loop is registered under its android.resource URI with a duration of 60000 ms
			// and no preparation delay.
			ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource("android.resource://com.soltatro/" + loop),
					new ShadowMediaPlayer.MediaInfo(60000, 0));
		}
	}

	private static boolean loopPlaying() {
		// Reads SoundManager's private player, which is null until a loop has been started.
		MediaPlayer player = ReflectionHelpers.getField(SoundManager.i(), "mediaPlayer");
		return player != null && player.isPlaying();
	}

	private static String text(View screen, int id) {
		return ((TextView) screen.findViewById(id)).getText().toString();
	}

	@Test
	public void howToSwitchesBetweenItsTwoDemos() {
		ActivityController<HowToActivity> screen = Robolectric.buildActivity(HowToActivity.class).setup();
		HowToActivity howTo = screen.get();
		View root = howTo.getWindow().getDecorView();
		HowToAnimationView single = howTo.findViewById(R.id.how_to_anime);
		HowToAnimationMTView multi = howTo.findViewById(R.id.how_to_anime_mt);
		assertEquals(View.VISIBLE, single.getVisibility());
		assertFalse(ReflectionHelpers.<Boolean>getField(single, "animationStoped"));
		assertEquals(howTo.getString(R.string.howto_single_title), text(root, R.id.how_to_text_title));

		// Each click flips the demos: the single-touch view hides and stops its animation, the
		// multitouch view appears, and the text below changes. A second click flips them back.
		howTo.findViewById(R.id.viewSitcher).performClick();
		assertEquals(View.GONE, single.getVisibility());
		assertTrue(ReflectionHelpers.<Boolean>getField(single, "animationStoped"));
		assertEquals(View.VISIBLE, multi.getVisibility());
		assertEquals(howTo.getString(R.string.howto_multitext), text(root, R.id.how_to_text));

		howTo.findViewById(R.id.viewSitcher).performClick();
		assertEquals(View.VISIBLE, single.getVisibility());
		assertEquals(howTo.getString(R.string.howto_singletext), text(root, R.id.how_to_text));

		assertTrue(loopPlaying());
		howTo.findViewById(R.id.btnBack).performClick();
		assertTrue(howTo.isFinishing());
		// Leaving the screen with the back button and then pausing it is expected to keep the loop
		// playing.
		screen.pause();
		assertTrue(loopPlaying());
	}

	@Test
	public void togglesSaveRelabelAndApply() {
		SettingsActivity settings = Game.start(SettingsActivity.class, new Intent());
		View root = settings.getWindow().getDecorView();
		// Without the distinct multitouch feature, the touch mode button stays hidden.
		assertEquals(View.GONE, settings.findViewById(R.id.btnTouchMode).getVisibility());

		assertTrue(loopPlaying());
		// Keeps the first player so the test can check that turning music off and on again ends it
		// and plays a new one.
		MediaPlayer first = ReflectionHelpers.getField(SoundManager.i(), "mediaPlayer");
		settings.findViewById(R.id.musicMode).performClick();
		assertFalse(SettingsService.i().isMusicOn());
		assertEquals(settings.getString(R.string.MUSIC_OFF), text(root, R.id.musicMode));
		assertFalse(loopPlaying());
		settings.findViewById(R.id.musicMode).performClick();
		assertEquals(settings.getString(R.string.MUSIC_ON), text(root, R.id.musicMode));
		assertTrue(loopPlaying());
		assertEquals(ShadowMediaPlayer.State.END, shadowOf(first).getState());

		settings.findViewById(R.id.volumeMode).performClick();
		assertFalse(SettingsService.i().isSoundOn());
		assertEquals(settings.getString(R.string.SOUND_OFF), text(root, R.id.volumeMode));

		settings.findViewById(R.id.gridMode).performClick();
		assertTrue(SettingsService.i().isGridOn());
		assertEquals(settings.getString(R.string.GRID_ON), text(root, R.id.gridMode));
		assertEquals(View.VISIBLE, Game.level(0, 0).findViewById(R.id.gridView).getVisibility());
		// A second settings screen flips the grid back off, and a level opened afterwards hides
		// its grid view.
		Game.start(SettingsActivity.class, new Intent()).findViewById(R.id.gridMode).performClick();
		assertEquals(View.GONE, Game.level(0, 0).findViewById(R.id.gridView).getVisibility());
	}

	@Test
	public void touchModeShowsOnlyWithMultitouchAndSwitchesTheGame() {
		// The feature is set before the screen starts, so the screen sees it when it decides
		// whether to show the button.
		shadowOf(RuntimeEnvironment.getApplication().getPackageManager())
				.setSystemFeature(PackageManager.FEATURE_TOUCHSCREEN_MULTITOUCH_DISTINCT, true);
		SettingsActivity settings = Game.start(SettingsActivity.class, new Intent());
		Button mode = settings.findViewById(R.id.btnTouchMode);
		assertEquals(View.VISIBLE, mode.getVisibility());
		assertEquals(settings.getString(R.string.multitouch), mode.getText().toString());
		// Multitouch is the default, so a level shows touchView.
		assertEquals(View.VISIBLE, Game.level(0, 0).findViewById(R.id.touchView).getVisibility());

		mode.performClick();
		assertEquals(settings.getString(R.string.singleTouch), mode.getText().toString());
		// After the click, the saved mode is single touch, and the next level shows
		// singleTouchView in place of touchView.
		assertEquals(SettingsService.MODE_SINGLE_TOUCH, SettingsService.i().getTouchMode());
		ZGameActivity game = Game.level(0, 0);
		assertEquals(View.GONE, game.findViewById(R.id.touchView).getVisibility());
		assertEquals(View.VISIBLE, game.findViewById(R.id.singleTouchView).getVisibility());
	}

	@Test
	public void soundOffSilencesEffectsAndTheLoopKeepsPlayingBetweenScreens() {
		ActivityController<FirstActivity> menu = Robolectric.buildActivity(FirstActivity.class).setup();
		SoundPool pool = ReflectionHelpers.getField(SoundManager.i(), "mSoundPool");
		// Reads the sound pool by reflection and plays the cut effect, which uses raw c2.
		SoundManager.i().pCut();
		assertTrue(shadowOf(pool).wasResourcePlayed(R.raw.c2));
		shadowOf(pool).clearPlayed();
		// With sound off, neither the cut effect nor the high-score effect reaches the pool.
		SettingsService.i().saveSoundOn(false);
		SoundManager.i().pCut();
		SoundManager.i().pWinLevelHighScore();
		assertFalse(shadowOf(pool).wasResourcePlayed(R.raw.c2));
		assertFalse(shadowOf(pool).wasResourcePlayed(R.raw.wow2));

		assertTrue(loopPlaying());
		// Pausing the menu after it starts another screen keeps the loop playing. Pausing it
		// without starting a new screen, after a resume, stops the loop.
		menu.get().findViewById(R.id.start_game).performClick();
		menu.pause();
		assertTrue(loopPlaying());
		menu.resume();
		menu.pause();
		assertFalse(loopPlaying());
	}
}
