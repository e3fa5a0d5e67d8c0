package com.soltatro;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import org.robolectric.Robolectric;
import org.robolectric.util.ReflectionHelpers;

import java.time.Duration;

/** Test helper: a fresh app state, screens built as the app starts them, time and touches. */
final class Game {

	/** Forgets the singletons that a process keeps, as a new start of the app does. */
	static void reset() {
		ReflectionHelpers.setStaticField(SettingsService.class, "sInstance", null);
		ReflectionHelpers.setStaticField(SoundManager.class, "_instance", null);
		ReflectionHelpers.setStaticField(com.cysarel.Persistency.class, "instance", null);
		ReflectionHelpers.setStaticField(com.cysarel.WebAppListBuilder.class, "appInfo", null);
		ReflectionHelpers.setStaticField(ZGameActivity.class, "gamesPerAdd", 3);
		ReflectionHelpers.setStaticField(ZGameActivity.class, "addsCounter", 3);
		com.cysarel.ExitDialog.initializing = false;
		SettingsService.MULTITOUCH_MODE = SettingsService.NO_MULTITOUCH;
		LoadingActivity.gsdk = null;
		EpisodeActivity.INSTANCE = null;
		FigureView.LAST_PLAYED_SCENE = 0;
	}

	static <T extends Activity> T start(Class<T> screen, Intent intent) {
		return Robolectric.buildActivity(screen, intent).setup().windowFocusChanged(true).get();
	}

	/** Starts the screen that the given screen asked for last. */
	static <T extends Activity> T next(Activity from, Class<T> screen) {
		Intent intent = shadowOf(from).getNextStartedActivity();
		org.junit.Assert.assertEquals(screen.getName(), intent.getComponent().getClassName());
		return start(screen, intent);
	}

	static void idle(long ms) {
		for (long t = 0; t < ms; t += 20) {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
		}
	}

	static void touch(View v, int action, float x, float y) {
		long now = SystemClock.uptimeMillis();
		MotionEvent e = MotionEvent.obtain(now, now, action, x, y, 0);
		v.dispatchTouchEvent(e);
		e.recycle();
	}

	static void tap(View v, float x, float y) {
		touch(v, MotionEvent.ACTION_DOWN, x, y);
		touch(v, MotionEvent.ACTION_UP, x, y);
	}

	/** The message that the screen's MyToastView shows, or null. */
	static String toast(Activity screen) {
		View toast = screen.findViewById(R.id.myToast);
		if (toast.getVisibility() != View.VISIBLE) {
			return null;
		}
		String[] lines = ReflectionHelpers.getField(ReflectionHelpers.getField(toast, "toastTextView"), "texts");
		return String.join(" ", lines);
	}

	/** A finger put down at one point, dragged in steps to another and lifted. */
	static void drag(View v, float x1, float y1, float x2, float y2) {
		touch(v, MotionEvent.ACTION_DOWN, x1, y1);
		for (int i = 1; i <= 5; i++) {
			touch(v, MotionEvent.ACTION_MOVE, x1 + (x2 - x1) * i / 5, y1 + (y2 - y1) * i / 5);
		}
		touch(v, MotionEvent.ACTION_UP, x2, y2);
	}
}
