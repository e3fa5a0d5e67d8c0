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
		// These names must match the declared fields; a rename fails here at run time, not when
		// compiling.
		ReflectionHelpers.setStaticField(SettingsService.class, "sInstance", null);
		ReflectionHelpers.setStaticField(SoundManager.class, "_instance", null);
		ReflectionHelpers.setStaticField(com.cysarel.Persistency.class, "instance", null);
		ReflectionHelpers.setStaticField(com.cysarel.WebAppListBuilder.class, "appInfo", null);
		// Both ad counters restart at 3, the value the ad test counts down from.
		ReflectionHelpers.setStaticField(ZGameActivity.class, "gamesPerAdd", 3);
		ReflectionHelpers.setStaticField(ZGameActivity.class, "addsCounter", 3);
		com.cysarel.ExitDialog.initializing = false;
		SettingsService.MULTITOUCH_MODE = SettingsService.NO_MULTITOUCH;
		LoadingActivity.gsdk = null;
		EpisodeActivity.INSTANCE = null;
		FigureView.LAST_PLAYED_SCENE = 0;
	}

	static <T extends Activity> T start(Class<T> screen, Intent intent) {
		// setup runs create, start and resume and makes the screen visible; window focus is given
		// as on a device.
		return Robolectric.buildActivity(screen, intent).setup().windowFocusChanged(true).get();
	}

	/** Starts the screen that the given screen asked for last. */
	static <T extends Activity> T next(Activity from, Class<T> screen) {
		Intent intent = shadowOf(from).getNextStartedActivity();
		org.junit.Assert.assertEquals(screen.getName(), intent.getComponent().getClassName());
		return start(screen, intent);
	}

	static void idle(long ms) {
		// Moves looper time in 20 ms steps, so delayed posts run in order; ms rounds up to a
		// multiple of 20, and 30 gives 40.
		for (long t = 0; t < ms; t += 20) {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
		}
	}

	/** Runs the screen for a while, drawing its window every frame as the display does. */
	static void play(Activity screen, long ms) {
		View root = screen.getWindow().getDecorView();
		// The root must be laid out: createBitmap throws on a zero width or height.
		android.graphics.Bitmap frame = android.graphics.Bitmap.createBitmap(root.getWidth(), root.getHeight(),
				android.graphics.Bitmap.Config.ARGB_8888);
		for (long t = 0; t < ms; t += 20) {
			root.draw(new android.graphics.Canvas(frame));
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
		}
	}

	/** Starts a level as the level select does. */
	static ZGameActivity level(int episode, int level) {
		return start(ZGameActivity.class, new Intent().putExtra("EPISODE", episode).putExtra("level", level));
	}

	/** Plays frames until the condition holds; fails after 20 s of real time. */
	static void until(Activity screen, java.util.function.BooleanSupplier condition) {
		// Real time, since each frame only moves the looper clock by 20 ms.
		long end = System.nanoTime() + 20_000_000_000L;
		while (!condition.getAsBoolean()) {
			org.junit.Assert.assertTrue("timed out", System.nanoTime() < end);
			play(screen, 20);
		}
	}

	/** Waits for the intro and the fade of a level, until cuts are taken. */
	static FigureView ready(ZGameActivity game) {
		FigureView figures = game.findViewById(R.id.figureView);
		until(game, () -> !figures.isAnimating());
		return figures;
	}

	/** Drags a line on the single-touch view and presses the menu strip's Cut button. */
	static void cut(ZGameActivity game, android.graphics.PointF[] line) {
		drag(game.findViewById(R.id.singleTouchView), line[0].x, line[0].y, line[1].x, line[1].y);
		pressCut(game);
	}

	/** Presses the menu strip's Cut button and waits for the cut. */
	static void pressCut(ZGameActivity game) {
		MyGroupView strip = game.findViewById(R.id.animator);
		org.junit.Assert.assertTrue("no Cut button", strip.isCutDisplayed());
		// Taps the middle of the Cut image, read from the strip's private fields.
		float x = ReflectionHelpers.<Integer>getField(strip, "cutImgX")
				+ ReflectionHelpers.<android.graphics.Bitmap[]>getField(strip, "cutImg")[0].getWidth() / 2f;
		tap(strip, x, strip.getHeight() / 2f);
		FigureView figures = game.findViewById(R.id.figureView);
		until(game, () -> !figures.isAnimating());
	}

	static void touch(View v, int action, float x, float y) {
		long now = SystemClock.uptimeMillis();
		// Down and event time are equal, with meta state 0; the event is recycled after dispatch.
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
		// A hidden toast counts as none.
		if (toast.getVisibility() != View.VISIBLE) {
			return null;
		}
		String[] lines = ReflectionHelpers.getField(ReflectionHelpers.getField(toast, "toastTextView"), "texts");
		return String.join(" ", lines);
	}

	/** A finger put down at one point, dragged in steps to another and lifted. */
	static void drag(View v, float x1, float y1, float x2, float y2) {
		touch(v, MotionEvent.ACTION_DOWN, x1, y1);
		// Five moves give the view a path, not a jump; the last lands on the end point.
		for (int i = 1; i <= 5; i++) {
			touch(v, MotionEvent.ACTION_MOVE, x1 + (x2 - x1) * i / 5, y1 + (y2 - y1) * i / 5);
		}
		touch(v, MotionEvent.ACTION_UP, x2, y2);
	}
}
