package com.soltatro;

import android.graphics.Color;
import android.graphics.PointF;
import android.util.DisplayMetrics;
import android.view.Display;

import java.util.ArrayList;

/**
 * A level: carton shapes in game-area pixels, the obstacles, the goal (cuts and pieces), the hint
 * cuts that solve it and an optional tip. The statics hold the display sizes and every episode's
 * levels; generateLevels builds them once from a few unit shapes, placed, scaled and combined.
 */
public class Level {

	/**
	 * Set once by generateLevels, in pixels; zero before it runs.
	 */
	public static int DISPLAY_WIDTH;
	public static int DISPLAY_HEIGHT;
	public static float AD_HEIGHT;
	public static float PADDING_W;
	public static float PADDING_H;
	public static boolean notInited = true;

	private static ArrayList<Level> tutorial, episode0, episode1;

	public ArrayList<Figure> figures = new ArrayList<Figure>();
	public ArrayList<Figure> obstacles = new ArrayList<Figure>();
	public ArrayList<PointF[]> hints = new ArrayList<PointF[]>();
	public int cuts;
	public int pieces;
	public int levelID;
	private String teep;

	public ArrayList<PointF[]> getHints() {
		return hints;
	}

	public String getTeep() {
		return teep;
	}

	/**
	 * Any episode other than -1 and 0 gives episode 1; the lists are null before generateLevels.
	 */
	public static ArrayList<Level> getByEpisode(int episode) {
		return episode == -1 ? tutorial : episode == 0 ? episode0 : episode1;
	}

	/**
	 * Runs once per process and needs DefaultActivity.CONTEXT set, since it reads the display
	 * through it.
	 */
	public static synchronized void generateLevels() {
		if (!notInited) {
			return;
		}
		Display display = DefaultActivity.CONTEXT.getWindowManager().getDefaultDisplay();
		DisplayMetrics metrics = new DisplayMetrics();
		display.getMetrics(metrics);
		DISPLAY_WIDTH = display.getWidth();
		DISPLAY_HEIGHT = display.getHeight();
		// The ad size's height is multiplied by density, so it is taken as dp.
		AD_HEIGHT = Utils.getPrefferedAdSize(DefaultActivity.CONTEXT).getHeight() * metrics.density;
		PADDING_W = DISPLAY_WIDTH / 20f;
		PADDING_H = DISPLAY_HEIGHT / 20f;
		tutorial = generateTutorial();
		episode0 = generateEpisode(0);
		episode1 = generateEpisode(1);
		// Cleared last, so a run that throws midway is not marked done.
		notInited = false;
	}

	// Unit shapes, inside [-1, 1] on both axes; each is symmetric about both axes and has no
	// vertex on them, so the cuts through the middle cross edges, not corners.
	private static final float[] SQUARE = { -1, -1, 1, -1, 1, 1, -1, 1 };
	private static final float[] RECT = { -1, -0.6f, 1, -0.6f, 1, 0.6f, -1, 0.6f };
	private static final float[] OCTAGON = { -0.41f, -1, 0.41f, -1, 1, -0.41f, 1, 0.41f, 0.41f, 1,
			-0.41f, 1, -1, 0.41f, -1, -0.41f };
	private static final float[] BARREL = { -0.6f, -1, 0.6f, -1, 1, -0.3f, 1, 0.3f, 0.6f, 1, -0.6f,
			1, -1, 0.3f, -1, -0.3f };
	/**
	 * Twelve corners at odd multiples of 15 degrees, so none lies on an axis.
	 */
	private static final float[] ROUND = new float[24];
	static {
		for (int i = 0; i < 12; i++) {
			ROUND[2 * i] = (float) Math.cos(Math.PI * (i + 0.5) / 6);
			ROUND[2 * i + 1] = (float) Math.sin(Math.PI * (i + 0.5) / 6);
		}
	}
	/**
	 * Picked by k % 5, so consecutive levels cycle through the shapes in this order.
	 */
	private static final float[][] SYMMETRIC = { SQUARE, OCTAGON, RECT, ROUND, BARREL };

	/** How far a hint runs past the shapes it cuts, in units of a shape's half size. */
	private static final float OVERRUN = 0.25f;

	private static ArrayList<Level> generateTutorial() {
		float w = DISPLAY_WIDTH, h = DISPLAY_HEIGHT;
		ArrayList<Level> res = new ArrayList<Level>();
		// The tip points of AnimationView and TutorialStep: a drag from 0.09W to 0.93W through the
		// shape's middle, and a vertical one at W/2 from H/6 + W/10 to 0.714H + W/10.
		float top = h / 6f + w / 10f, bottom = h * 3f / 4.2f + w / 10f;
		float cx = w / 2f, cy = (top + bottom) / 2f;
		// The half size fits both ways: at most 0.3W gives a shape 0.6W wide.
		float half = Math.min(w * 0.3f, (bottom - top) * 0.35f);
		for (int i = 0; i < 2; i++) {
			Level l = new Level();
			l.figures.add(shape(SQUARE, cx, cy, half, half * 0.8f));
			l.hints.add(line(w * 0.09f, cy, w * 0.93f, cy));
			if (i == 1) {
				l.hints.add(line(cx, top, cx, bottom));
			}
			l.cuts = l.hints.size();
			// A cut across gives 2 pieces; the vertical one added gives 4.
			l.pieces = i == 0 ? 2 : 4;
			res.add(l);
		}
		Level l = new Level();
		// Two squares, each cut across, and one vertical cut through both: 4 pieces each, 8 in
		// all.
		float gap = (bottom - top) / 4f;
		for (float y : new float[] { top + gap * 1.5f, bottom - gap * 1.5f }) {
			l.figures.add(shape(SQUARE, cx, y, half, gap * 0.7f));
			l.hints.add(line(w * 0.09f, y, w * 0.93f, y));
		}
		l.hints.add(line(cx, top, cx, bottom));
		l.cuts = 3;
		l.pieces = 8;
		res.add(l);
		return res;
	}

	/**
	 * 40 levels, two scenes of 20. Episode 1 uses more cuts and pieces, more shapes and obstacles.
	 */
	private static ArrayList<Level> generateEpisode(int episode) {
		ArrayList<Level> res = new ArrayList<Level>();
		ArrayList<Integer> told = new ArrayList<Integer>();
		float w = DISPLAY_WIDTH;
		// Below the goal and hint panels, above the menu strip.
		float top = w * 0.45f * 0.376f + w * 0.1f;
		// With H = 800, a 75 px ad and W = 480: 720 − 75 − 24 = 621 px.
		float bottom = 9 * DISPLAY_HEIGHT / 10f - AD_HEIGHT - w * 0.05f;
		float cx = w / 2f, cy = (top + bottom) / 2f;
		float half = Math.min(w * 0.32f, (bottom - top) * 0.36f);
		for (int n = 0; n < 40; n++) {
			// k moves episode 1 on by 7, so its shape and size cycles start elsewhere.
			int k = n + episode * 7;
			// base stays the unturned array, since tipFor compares shapes by identity.
			float[] base = SYMMETRIC[k % SYMMETRIC.length], unit = base;
			// Episode 0 has five levels of each kind 0 to 7; episode 1 starts at kind 1 and caps
			// at 7, so its levels 30 to 39 are all kind 7.
			int kind = episode == 0 ? n / 5 : Math.min(7, 1 + n / 5);
			Level l = new Level();
			float hw = half * (0.85f + (k % 3) * 0.05f);
			// shape scales RECT's ±0.6 by hh / 0.6, so hh is the real half height: hw = 100 puts
			// the corners at ±60.
			float hh = unit == RECT ? hw * 0.6f : hw;
			// A quarter turn leaves SQUARE as it was, and shape knows RECT only by identity, so a
			// turned copy would lose its height scaling.
			if (n % 2 == 1 && unit != SQUARE && unit != RECT) {
				// Turned by a quarter.
				unit = turn(unit);
			}
			switch (kind) {
			case 0: // halves
				l.figures.add(shape(unit, cx, cy, hw, hh));
				// Even k cuts across, odd k cuts down; both run through the centre, where the
				// symmetry gives equal halves.
				l.hints.add(k % 2 == 0 ? hLine(cx, cy, hw) : vLine(cx, cy, hh));
				l.pieces = 2;
				break;
			case 1: // quarters
				l.figures.add(shape(unit, cx, cy, hw, hh));
				l.hints.add(hLine(cx, cy, hw));
				l.hints.add(vLine(cx, cy, hh));
				l.pieces = 4;
				break;
			case 2: // equal strips of a rectangle
			case 5: {
				// 3 or 4 strips in episode 0, 4 or 5 in episode 1.
				int strips = 3 + episode + n % 2;
				l.figures.add(shape(RECT, cx, cy, hw, hw * 0.6f));
				for (int i = 1; i < strips; i++) {
					// With hw = 90 and 3 strips, the cuts fall at cx − 30 and cx + 30.
					float x = cx - hw + 2 * hw * i / strips;
					l.hints.add(line(x, cy - hw * 0.6f - hw * OVERRUN, x, cy + hw * 0.6f + hw * OVERRUN));
				}
				l.pieces = strips;
				break;
			}
			case 3: // two shapes side by side, one cut through both
			case 6: {
				// Half size hw / 2.2 at hw / 1.9 off the middle leaves a gap: hw = 100 gives 2 ×
				// (52.6 − 45.5) ≈ 14 px.
				float sh = hw / 2.2f, sv = unit == RECT ? sh * 0.6f : sh;
				for (int i = -1; i <= 1; i += 2) {
					l.figures.add(shape(unit, cx + i * hw / 1.9f, cy, sh, sv));
				}
				// The half length reaches the outer edges of both shapes, then the overrun.
				l.hints.add(hLine(cx, cy, hw / 1.9f + sh));
				l.pieces = 4;
				if (kind == 6) {
					for (int i = -1; i <= 1; i += 2) {
						l.hints.add(vLine(cx + i * hw / 1.9f, cy, sv));
					}
					l.pieces = 8;
				}
				break;
			}
			case 4: // a grid on a square
			case 7: {
				// across is 1 or 2 vertical cuts, down 1 to 3 across; 2 and 3 give 3 × 4 = 12
				// pieces.
				int across = 1 + (n + episode) % 2, down = 1 + episode + (kind == 7 ? 1 : 0);
				l.figures.add(shape(SQUARE, cx, cy, hw, hw));
				for (int i = 1; i <= across; i++) {
					l.hints.add(vLine(cx - hw + 2 * hw * i / (across + 1), cy, hw));
				}
				for (int i = 1; i <= down; i++) {
					l.hints.add(hLine(cx, cy - hw + 2 * hw * i / (down + 1), hw));
				}
				l.pieces = (across + 1) * (down + 1);
				break;
			}
			}
			// Every third level of episode 1, from n = 2.
			if (episode == 1 && n % 3 == 2) {
				// An obstacle in a corner of the play area, clear of every hint.
				float s = w * 0.06f;
				// x alternates with the parity of n and y with n % 4, so the obstacle moves around
				// the corners.
				float ox = n % 2 == 0 ? s * 1.5f : w - s * 1.5f;
				float oy = n % 4 < 2 ? top + s : bottom - s;
				l.obstacles.add(shape(SQUARE, ox, oy, s, s));
			}
			// cuts equals the hint count, so solving uses every cut.
			l.cuts = l.hints.size();
			// told holds only earlier levels' tips, so each tip appears once per episode.
			int tip = tipFor(episode, n, kind, base, !l.obstacles.isEmpty(), told);
			if (tip != 0) {
				told.add(tip);
				l.teep = DefaultActivity.CONTEXT.getResources().getString(tip);
			}
			res.add(l);
		}
		return res;
	}

	/** The tip that fits a level, each told once: the first of its kind gets the tip about it. */
	private static int tipFor(int episode, int n, int kind, float[] shape, boolean obstacle,
			ArrayList<Integer> told) {
		// Order is priority: the first entry that is set and not yet told wins. BIOHAZARD comes on
		// a later obstacle level, after YOU_MAY_NOT_CUT was told.
		int[] tips = episode == 0 ? new int[] {
				n == 0 ? R.string.TRY_TO_MAKE_TWO_PIECES_EQUAL : 0,
				shape == OCTAGON ? R.string.DISCOVER_THE_SYMMETRY_OF_OCTAGON : 0,
				shape == ROUND ? R.string.NEVER_CUT_PIZZA : 0,
				kind == 3 ? R.string.ONE_PERFECT_CUT : 0,
				n == 6 ? R.string.MAKE_IT_5_STARS : 0,
				kind == 2 ? R.string.MAKE_THINGS_SIMPLE : 0,
				n == 14 ? R.string.FAILURE_IS_SUCCESS : 0,
				n == 18 ? R.string.WINNING_ISNT_EVERYTHING : 0,
				n == 20 ? R.string.NOT_AS_HARD : 0,
				n == 39 ? R.string.YOU_LIKE_IT : 0 } : new int[] {
				n == 0 ? R.string.CAN_YOU_CUT : 0,
				obstacle ? R.string.YOU_MAY_NOT_CUT : 0,
				obstacle && told.contains(R.string.YOU_MAY_NOT_CUT) ? R.string.BIOHAZARD : 0,
				kind == 3 ? R.string.YOU_CAN_CUT : 0,
				n == 20 ? R.string.SHIP_CAPTAIN : 0 };
		// Returns 0, and the level gets no tip, when every fitting tip was already told.
		for (int tip : tips) {
			if (tip != 0 && !told.contains(tip)) {
				return tip;
			}
		}
		return 0;
	}

	/**
	 * (x, y) becomes (−y, x), keeping the corner order: (1, 0.3) goes to (−0.3, 1).
	 */
	private static float[] turn(float[] unit) {
		float[] res = new float[unit.length];
		for (int i = 0; i < unit.length; i += 2) {
			res[i] = -unit[i + 1];
			res[i + 1] = unit[i];
		}
		return res;
	}

	private static Figure shape(float[] unit, float cx, float cy, float hw, float hh) {
		boolean rect = unit == RECT;
		PointF[] p = new PointF[unit.length / 2];
		for (int i = 0; i < p.length; i++) {
			p[i] = new PointF(cx + unit[2 * i] * hw, cy + unit[2 * i + 1] * (rect ? hh / 0.6f : hh));
		}
		return new Figure(Color.BLUE, p);
	}

	private static PointF[] hLine(float cx, float cy, float hw) {
		return line(cx - hw * (1 + OVERRUN), cy, cx + hw * (1 + OVERRUN), cy);
	}

	private static PointF[] vLine(float cx, float cy, float hh) {
		return line(cx, cy - hh * (1 + OVERRUN), cx, cy + hh * (1 + OVERRUN));
	}

	private static PointF[] line(float x1, float y1, float x2, float y2) {
		return new PointF[] { new PointF(x1, y1), new PointF(x2, y2) };
	}
}
