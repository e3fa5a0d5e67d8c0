/*
 * Checks that the launcher intent opens LoadingActivity, which later starts FirstActivity after
 * its progress bar has reached 100. The test waits in a loop for the next started intent and then
 * builds the menu from that intent.
 */
package com.soltatro;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.android.controller.ActivityController;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class StartTest {

	@Test
	public void launcherShowsSplashThenMainMenu() throws Exception {
		Intent launch = RuntimeEnvironment.getApplication().getPackageManager()
				.getLaunchIntentForPackage("com.soltatro");
		assertNotNull(launch);
		assertEquals(LoadingActivity.class.getName(), launch.getComponent().getClassName());
		ActivityController<LoadingActivity> splash = Robolectric.buildActivity(LoadingActivity.class, launch).setup();
		Intent next = null;
		// Each round sleeps in real time and also advances the main looper by 100 ms, so work
		// paced by either clock can move on. That allows at most 300 rounds: about 3 s of real
		// time and 30 s of looper time.
		for (int i = 0; i < 300 && next == null; i++) {
			Thread.sleep(10);
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
			next = shadowOf(splash.get()).getNextStartedActivity();
		}
		assertNotNull("the splash never moved on", next);
		assertEquals(FirstActivity.class.getName(), next.getComponent().getClassName());
		MyProgresBar bar = splash.get().findViewById(R.id.myprogress);
		assertEquals(100, (int) ReflectionHelpers.getField(bar, "progres"));
		FirstActivity menu = Robolectric.buildActivity(FirstActivity.class, next).setup().get();
		assertNotNull(menu.findViewById(R.id.start_game));
	}
}
