/*
 * Models a polygon as a circular doubly linked ring of Elem nodes. From that ring it caches an
 * android Path, signed and absolute area, perimeter, bounding box and centroid, and it draws the
 * shape with static Paints shared by every instance. The constructors make the winding give a
 * positive shoelace area, then build the ring through initFromPoints, and createPath recomputes
 * every cached value; after nodes are edited, refresh must run before the cache matches the ring
 * again. cut, findCut and intersects test a line segment against each edge, and cut builds two new
 * Figures from the arcs on either side. Most walks advance the lpath field itself and set it back
 * to the starting node, so the head stays where the next walk expects it.
 */
package com.soltatro;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PointF;
import android.graphics.Region;
import android.graphics.Shader;
import android.util.FloatMath;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

/**
 * Cloneable lets makeClone use Object.clone, which copies fields shallowly, so a clone shares its
 * ring nodes and Path with the source.
 */
public class Figure implements Cloneable {

	/**
	 * Stored by setPlaying and returned by getPlayingMode; no method here branches on these
	 * values.
	 */
	public static final int MODE_PLAYNG = 0;
	public static final int MODE_NOT_PLAYING = 1;
	public static final int MODE_FINISHED = 2;

	/**
	 * Denominator for getAreaPerc and the drawBad threshold; while it keeps its initial value of
	 * 1, getAreaPerc returns 100 times the absolute area.
	 */
	public static float totalArea = 1;
	/**
	 * Distance per time unit traced by drawIntro; an edge of length d takes d / VELOCITY time
	 * units.
	 */
	public static float VELOCITY;
	public static Paint strokePaint;
	public static BitmapShader SHADER;
	public static BitmapShader strokeSHADER;
	/**
	 * Set at the end of createPaint so the static paints and textures are built once, by the first
	 * constructor call.
	 */
	private static boolean paintInited = false;
	private static Bitmap texture;
	private static Paint paintI;
	private static Paint paintIF;
	private static Paint paintIFB;
	private static Paint paint2;
	private static Bitmap texture2;
	static Shader SHADER2;
	private static Paint smallPaint;
	private static Paint smallPaintStrok;
	private static Paint paintFillGood;
	private static Paint paintFillBad;
	private static Paint paintResPerimeter;
	private static Paint paint;
	private static Paint paintObstacle;
	private static Paint paintObstacleStroke;
	private static Paint paintResText;
	private static Paint paintShadow;
	
	private static Paint badStrokePaint2;
	private static Paint badStrokePaint;

	/**
	 * Rebuilt only by createPath; every draw method and getRegion read it, so it lags behind ring
	 * edits until refresh runs.
	 */
	private Path path;
	/**
	 * area is the signed shoelace sum and absarea its magnitude; because constructors fix the
	 * winding, area is normally positive.
	 */
	private float area, absarea;
	/**
	 * Denominator for the drawArea label, set through setGroupArea.
	 */
	private float groupArea;
	private PointF centerPoint = new PointF();

	/**
	 * Smallest x difference at which cut and findCut still treat an edge as non-vertical.
	 */
	private static final float EPS = .001f;
	private float maxX;
	private float minX;
	private float maxY;
	private float minY;
	private float mWidth;
	private float mHeight;
	private boolean changeSize = false;
	private boolean isObstacle;

	/**
	 * Compared with a squared length, so segments shorter than about 1.41 units are rejected.
	 */
	private static final float MIN_DIST = 2;
	/**
	 * Perimeter summed in createPath; the compound assignment narrows the running sum to int after
	 * each edge, e.g. 0 + 3.7 stores 3, then 3 + 3.7 stores 6.
	 */
	private int pLangth;
	/**
	 * cut adds 2.5 to this to get a tolerance of 3.5 squared units.
	 */
	private static final float EPSILON = 1;

	/**
	 * One ring node; the copying constructor gives the node a new PointF with the same coordinates
	 * and leaves prev and next null for the caller to link.
	 */
	public static class Elem implements Cloneable {
		public PointF p;
		public Elem prev;
		public Elem next;

		public Elem(PointF p) {
			this.p = p;
		}

		public Elem(Elem e) {
			this.p = new PointF(e.p.x, e.p.y);
		}

	}

	/**
	 * Head of the ring; its node decides where createPath, getPoints and the centroid sum begin.
	 */
	Elem lpath;
	/**
	 * Reused by drawIntro, which resets it on every call.
	 */
	private Path introPath = new Path();
	private float[] centerArr;
	private int playingMode;

	/**
	 * Drops repeated neighbouring points, then reads the surviving points in an order that makes
	 * calcArea positive and builds a fresh ring from them; the input Elem nodes are not kept, only
	 * their PointF objects.
	 */
	public Figure(int color, Elem lpath) {

		int len = getLen(lpath);
		// len is counted before any removal; each step compares a node with its successor and
		// unlinks the successor when lpath.p.equals reports a match, so a run A, A, B becomes A,
		// B.
		for (int i = 0; i < len; i++) {
			if (lpath.p.equals(lpath.next.p)) {
				Elem tmp = lpath.next.next;
				lpath.next = tmp;
				tmp.prev = lpath;
			}
			lpath = lpath.next;
		}
		this.lpath = lpath;
		len = getLen(lpath);
		PointF[] p = new PointF[len];
		// A positive shoelace sum keeps the order; otherwise the points are stored reversed, so
		// every Figure built here has the same winding.
		if (calcArea(lpath) > 0) {
			for (int i = 0; i < len; i++) {
				p[i] = lpath.p;
				lpath = lpath.next;
			}
		} else {
			for (int i = 0; i < len; i++) {
				p[len - i - 1] = lpath.p;
				lpath = lpath.next;
			}
		}
		initFromPoints(p);
		createPaint(color);
	}

	/**
	 * Same winding rule for an array: a negative area fills a new reversed array, leaving the
	 * caller's array as it was while still sharing its PointF objects.
	 */
	public Figure(int color, PointF... p) {
		createPaint(color);
		if (calcArea(p) < 0) {
			PointF[] pr = new PointF[p.length];
			for (int i = 0; i < pr.length; i++) {
				pr[i] = p[pr.length - i - 1];
			}
			p = pr;
		}
		initFromPoints(p);
	}

	/**
	 * Links the points in order and closes the ring from the last node back to the first; lpath
	 * ends on the node of the last point, which becomes the head createPath starts from. An empty
	 * array throws on p[0].
	 */
	private synchronized void initFromPoints(PointF[] p) {

		Elem root = new Elem(p[0]);
		lpath = root;
		for (int i = 1; i < p.length; i++) {
			lpath.next = new Elem(p[i]);
			lpath.next.prev = lpath;
			lpath = lpath.next;
		}
		root.prev = lpath;
		lpath.next = root;
		createPath();
	}

	/**
	 * Shoelace formula; (0,0), (1,0), (1,1), (0,1) sums 0 + 1 + 1 + 0 = 2 and returns 1, while the
	 * reversed order returns -1.
	 */
	public static float calcArea(PointF[] p) {
		float area = 0;
		for (int i = 0; i < p.length - 1; i++) {
			area += p[i].x * p[i + 1].y;
			area -= p[i].y * p[i + 1].x;
		}

		area += p[p.length - 1].x * p[0].y;
		area -= p[p.length - 1].y * p[0].x;
		return (float) (area / 2.0);
	}

	/**
	 * Same sum over a ring, taking each node with its successor once around from l.
	 */
	public static float calcArea(Elem l) {
		float area = 0;
		Elem root = l;
		PointF p = l.p;
		area += p.x * l.next.p.y;
		area -= p.y * l.next.p.x;
		l = l.next;
		while (l != root) {
			p = l.p;
			area += p.x * l.next.p.y;
			area -= p.y * l.next.p.x;
			l = l.next;
		}
		p = l.p;
		return (float) (area / 2.0);
	}

	/**
	 * Counts nodes by following next until it returns to the start; a single node linked to itself
	 * gives 1.
	 */
	private int getLen(Elem lpath) {
		int c = 0;
		Elem root = lpath;
		lpath = lpath.next;
		while (lpath != root) {
			c++;
			lpath = lpath.next;
		}
		return c + 1;
	}

	/**
	 * Paint colours come from fixed values and texture resources; the color argument is not read.
	 */
	private static void createPaint(int color) {
		if (!paintInited) {

			strokePaint = new Paint();
			strokePaint.setStyle(Paint.Style.STROKE);
			strokePaint.setStrokeWidth(2);
			badStrokePaint = new Paint();
			badStrokePaint.setStyle(Paint.Style.STROKE);
			badStrokePaint.setStrokeWidth(2);
			badStrokePaint.setAntiAlias(true);
			badStrokePaint.setColor(Color.RED);
			badStrokePaint2 = new Paint(badStrokePaint);
			badStrokePaint2.setColor(Color.BLACK);

			paint = new Paint();
			paint.setStyle(Paint.Style.FILL);
			// Decoding needs DefaultActivity.CONTEXT to be set before the first Figure is
			// constructed.
			if (texture == null) {
				texture = BitmapFactory.decodeResource(DefaultActivity.CONTEXT
						.getResources(), R.drawable.blue);
				SHADER = new BitmapShader(texture, Shader.TileMode.REPEAT,
						Shader.TileMode.REPEAT);
			}
			paint.setShader(SHADER);

			paint2 = new Paint();
			paint2.setStyle(Paint.Style.FILL);
			if (texture2 == null) {
				texture2 = BitmapFactory.decodeResource(DefaultActivity.CONTEXT
						.getResources(), R.drawable.red);
				SHADER2 = new BitmapShader(texture2, Shader.TileMode.REPEAT,
						Shader.TileMode.REPEAT);
			}
			paint2.setShader(SHADER2);

			paintShadow = new Paint();
			paintShadow.setColor(Color.TRANSPARENT);
			// A transparent fill with a shadow layer, so drawShadow paints only the offset shadow.
			paintShadow.setShadowLayer(7, 7, 7, Color.parseColor("#66000000"));

			paintI = new Paint();
			paintI.setColor(Color.parseColor("#112c3f"));
			paintI.setFlags(Paint.FAKE_BOLD_TEXT_FLAG);
			paintI.setTypeface(Utils.getC1Font());
			paintI.setTextSize(Utils.getTextSize(20));

			paintIF = new Paint();
			paintIF.setColor(Color.parseColor("#fffdd6"));
			paintIF.setFlags(Paint.FAKE_BOLD_TEXT_FLAG);
			paintIF.setTypeface(Utils.getC1Font());
			paintIF.setTextSize(Utils.getTextSize(30));
			paintIFB = new Paint();
			paintIFB.setColor(Color.BLACK);
			paintIFB.setFlags(Paint.FAKE_BOLD_TEXT_FLAG);
			paintIFB.setTypeface(Utils.getC1Font());
			paintIFB.setTextSize(Utils.getTextSize(30));

			paintResPerimeter = new Paint();
			paintResText = new Paint();

			paintResPerimeter.setColor(Color.BLACK);
			paintResText.setColor(Color.WHITE);

			paintResPerimeter.setStyle(Paint.Style.STROKE);
			paintResPerimeter.setStrokeWidth(2);
			paintResPerimeter.setAntiAlias(true);
			paintResText.setTextSize(40);
			paintResText.setFlags(Paint.FAKE_BOLD_TEXT_FLAG);
			smallPaint = new Paint();
			smallPaint.setColor(Color.WHITE);
			smallPaint.setAntiAlias(true);
			smallPaint.setStyle(Paint.Style.FILL);
			smallPaintStrok = new Paint();
			smallPaintStrok.setColor(Color.DKGRAY);
			smallPaintStrok.setAntiAlias(true);
			smallPaintStrok.setStyle(Paint.Style.STROKE);

			paintFillGood = new Paint();
			paintFillGood.setStyle(Paint.Style.FILL);
			paintFillGood.setColor(Color.parseColor("#fddc68"));
			paintFillGood.setAntiAlias(true);

			paintFillBad = new Paint();
			paintFillBad.setStyle(Paint.Style.FILL);
			paintFillBad.setAntiAlias(true);
			paintFillBad.setColor(Color.parseColor("#fc0000"));

			paintInited = true;
		}
	}

	public void refresh() {
		createPath();
	}

	/**
	 * One pass from lpath: moveTo the head, lineTo each following node while adding shoelace terms
	 * and edge lengths, then close back to the head.
	 */
	private void createPath() {
		area = 0;

		path = new Path();
		PointF p = lpath.p;
		path.moveTo(p.x, p.y);
		area += p.x * lpath.next.p.y;
		area -= p.y * lpath.next.p.x;
		Elem root = lpath;
		lpath = lpath.next;
		pLangth = 0;
		while (lpath != root) {
			pLangth += FloatMath.sqrt(dist2(p, lpath.p));
			p = lpath.p;
			path.lineTo(p.x, p.y);

			area += p.x * lpath.next.p.y;
			area -= p.y * lpath.next.p.x;
			lpath = lpath.next;
		}
		// Closing edge from the last node back to root; after the loop lpath is root again.
		pLangth += FloatMath.sqrt(dist2(p, lpath.p));
		p = root.p;
		path.lineTo(p.x, p.y);
		// Halving finishes the shoelace area; polygonCenterOfMass below reads this field, so the
		// area must be final before the centroid is computed.
		area /= 2;
		absarea = Math.abs(area);
		minX = Float.MAX_VALUE;
		minY = Float.MAX_VALUE;
		maxX = Float.MIN_VALUE;
		maxY = Float.MIN_VALUE;
		// getPoints starts from lpath, which is back on the head here.
		for (PointF pt : getPoints()) {
			if (pt.x < minX) {
				minX = pt.x;
			}
			if (pt.x > maxX) {
				maxX = pt.x;
			}
			if (pt.y < minY) {
				minY = pt.y;
			}
			if (pt.y > maxY) {
				maxY = pt.y;
			}
		}
		mWidth = maxX - minX;
		mHeight = maxY - minY;
		centerPoint = polygonCenterOfMass();

		centerArr = new float[] { centerPoint.x, centerPoint.y };
	}

	/**
	 * Integer perimeter from the last createPath.
	 */
	public float getSize() {
		return pLangth;
	}

	/**
	 * Centroid formula: each edge adds (xi + xi+1) times its cross term, and the sums are divided
	 * by 6 times the area; the unit square above gives cx = (0 + 2 + 1 + 0) / 6 = 0.5 and cy =
	 * 0.5. With a cached area of 0, factor becomes infinite and the result is infinite or NaN.
	 */
	public PointF polygonCenterOfMass() {

		float cx = 0, cy = 0;
		float sixArea = area;
		PointF res = new PointF();

		Elem root = lpath;
		PointF p = lpath.p;
		float factor = 0;
		factor = (p.x * lpath.next.p.y - lpath.next.p.x * p.y);

		cx += (p.x + lpath.next.p.x) * factor;
		cy += (p.y + lpath.next.p.y) * factor;

		lpath = lpath.next;
		while (lpath != root) {
			p = lpath.p;
			factor = (p.x * lpath.next.p.y - lpath.next.p.x * p.y);
			cx += (p.x + lpath.next.p.x) * factor;
			cy += (p.y + lpath.next.p.y) * factor;
			lpath = lpath.next;
		}
		lpath = root;
		sixArea *= 6;
		factor = 1 / sixArea;
		cx *= factor;
		cy *= factor;
		res.x = cx;
		res.y = cy;
		return res;
	}

	/**
	 * Returns the ring's own PointF objects, not copies, in ring order from the head.
	 */
	public ArrayList<PointF> getPoints() {
		ArrayList<PointF> res = new ArrayList<PointF>();
		Elem root = lpath;
		PointF p = lpath.p;
		res.add(p);
		lpath = lpath.next;
		while (lpath != root) {
			p = lpath.p;
			res.add(p);
			lpath = lpath.next;
		}

		lpath = root;
		return res;
	}

	public void drawShadow(Canvas canvas) {
		canvas.drawPath(path, paintShadow);
	}

	public void draw(Canvas canvas) {
		canvas.drawPath(path,
				FigureView.INSTANCE.episode == 0 ? paint : paint2);
		canvas.drawPath(path, strokePaint);
	}

	public void drawBad(Canvas canvas) {
		// Outlines only figures under 1% of totalArea; absarea 40 with totalArea 5000 gives 0.8,
		// so it is drawn.
		if (100 * absarea / totalArea < 1) {
			canvas
					.drawPath(path,
							FigureView.INSTANCE.episode == 0 ? badStrokePaint
									: badStrokePaint2);
		}
	}

	public void drawHowTo(Canvas canvas) {
		canvas.drawPath(path, paint);
		canvas.drawPath(path, strokePaint);
	}

	public void drawObstacle(Canvas canvas) {
		if (path != null) {
			if (paintObstacle == null) {
				// Obstacle paints are built lazily on first use.
				initBitmpas();
			}
			canvas.drawPath(path, paintObstacle);
			canvas.drawPath(path, paintObstacleStroke);
		}
	}

	public void drawSmall(Canvas canvas) {
		canvas.drawPath(path, smallPaint);
		canvas.drawPath(path, smallPaintStrok);
	}

	/**
	 * time is the elapsed time since tracing began. Whole edges are drawn while time covers them,
	 * and the first edge it does not cover ends at time * VELOCITY along that edge. With VELOCITY
	 * 2, two edges of length 10 and time 7: the first edge takes 5, leaving 2, so the line stops 4
	 * units into the second edge. The return value is true once time covers every edge.
	 */
	public boolean drawIntro(Canvas canvas, long time) {
		boolean done = true;
		Elem root = lpath;
		introPath.reset();
		introPath.moveTo(lpath.p.x, lpath.p.y);
		do {
			float d = FloatMath.sqrt(dist2(lpath.p, lpath.next.p));
			// The cast truncates the edge time, so an edge needing 5.9 units is treated as needing
			// 5.
			if ((long) (d / VELOCITY) > time) {
				long dt = time;
				float vx = (lpath.next.p.x - lpath.p.x) / d * VELOCITY;
				float vy = (lpath.next.p.y - lpath.p.y) / d * VELOCITY;
				float x = lpath.p.x + dt * vx;
				float y = lpath.p.y + dt * vy;
				introPath.lineTo(x, y);
				// The moving tip is reported so the animation view can follow it.
				AnimationView.INSTANCE.animateIntro(x, y);
				done = false;
				break;
			} else {
				introPath.lineTo(lpath.next.p.x, lpath.next.p.y);
				time -= d / VELOCITY;
				lpath = lpath.next;
			}
		} while (lpath != root);
		lpath = root;
		canvas.drawPath(introPath, strokePaint);
		return done;
	}

	/**
	 * Labels absarea as a percentage of groupArea at the centroid; 250 of 1000 shows "25.0%".
	 * Above 1% it resizes the shared paintI, and smaller shares use the fixed-size light text over
	 * a black copy shifted one pixel.
	 */
	public void drawArea(Canvas canvas) {
		String aria = String.format("%.1f", (absarea * 100 / groupArea)) + "%";
		float ts = getTextSize(absarea / groupArea);

		if (absarea * 100 / groupArea > 1) {
			paintI.setTextSize(ts);
			float textSize = paintI.measureText(aria);
			canvas.drawText(aria, centerPoint.x - textSize / 2, centerPoint.y
					+ paintI.getTextSize() / 2, paintI);
		} else {
			float textSize = paintIF.measureText(aria);
			canvas.drawText(aria, centerPoint.x - textSize / 2 + 1,
					centerPoint.y + paintIFB.getTextSize() / 2 + 1, paintIFB);
			canvas.drawText(aria, centerPoint.x - textSize / 2, centerPoint.y
					+ paintIF.getTextSize() / 2, paintIF);
		}
	}

	/**
	 * Scales the area fraction by 60 with a floor of 14; 0.1 gives 14 and 0.5 gives 30 before
	 * Utils.getTextSize converts it.
	 */
	private float getTextSize(float f) {
		f *= 60;
		if (f < 14)
			f = 14;
		return Utils.getTextSize(f);
	}

	public void drawResult(Canvas canvas) {
		canvas.save();
		// Shrinking to 95% around the centroid leaves a small gap between neighbouring pieces;
		// save and restore keep the scale from reaching later drawing.
		canvas.scale(.95f, .95f, centerPoint.x, centerPoint.y);
		canvas.drawPath(path, paintFillGood);
		canvas.drawPath(path, paintResPerimeter);
		canvas.restore();
	}

	public void drawFailed(Canvas canvas) {

		canvas.save();
		canvas.scale(.95f, .95f, centerPoint.x, centerPoint.y);
		canvas.drawPath(path, paintFillBad);
		canvas.drawPath(path, paintResPerimeter);
		canvas.restore();
	}

	/**
	 * Splits along the segment from (xl1, yl1) to (xl2, yl2). Each edge line is intersected with
	 * the cut line, and a hit is kept when it lies near both the edge and the segment; it is
	 * stored as {edge start, new node, edge end}. Two hits are linked into this ring, the arcs
	 * between them are copied into two new Figures, and the new nodes are unlinked again. Returns
	 * null for a short segment or when the hits cannot be reduced to two.
	 */
	public ArrayList<Figure> cut(final float xl1, final float yl1,
			final float xl2, final float yl2) {

		ArrayList<Figure> res = new ArrayList<Figure>();

		boolean vert = false;
		// An exactly vertical cut has no slope, so hits take x = xl1 instead.
		if (xl1 == xl2) {
			vert = true;
		}
		float slope = 0, intercept = 0;
		if (!vert) {
			slope = (yl1 - yl2) / (xl1 - xl2);
			intercept = yl1 - slope * xl1;
		}

		float dl = dist2(xl1, yl1, xl2, yl2);
		if (dl < MIN_DIST) {
			return null;
		}
		// The walk starts at root.next and handles the root edge last, leaving lpath on root.
		Elem root = lpath;
		lpath = lpath.next;
		PointF pt = new PointF();

		// walks every edge once, the root edge last
		ArrayList<Elem[]> saved = new ArrayList<Elem[]>();
		while (true) {
			PointF p1 = lpath.p;
			PointF p2 = lpath.next.p;
			float d1 = dist2(p1, p2);
			// Equates the two lines. Parallel lines make slope - slope1 zero, and the infinite or
			// NaN point fails the range test below, so that edge adds no hit.
			if (p1.x - p2.x > EPS || p1.x - p2.x < -EPS) {
				float slope1 = (p1.y - p2.y) / (p1.x - p2.x);
				float intercept1 = p1.y - p1.x * slope1;

				if (!vert) {
					pt.x = (intercept1 - intercept) / (slope - slope1);
				} else {
					pt.x = xl1;
				}
				pt.y = pt.x * slope1 + intercept1;
			} else {
				if (!vert) {
					pt.x = p1.x;
					pt.y = pt.x * slope + intercept;
				} else {
					if (lpath == root) {
						break;
					}
					lpath = lpath.next;
					continue;
				}
			}
			// All four tests compare squared distances: the hit must be no farther from either
			// edge end than the edge length, and no farther from either segment end than the
			// segment length, each loosened by 3.5.
			float eps = EPSILON + 2.5f;
			float dpt1 = dist2(p1, pt);
			float dpt2 = dist2(p2, pt);
			if (d1 >= dpt1 - eps && d1 >= dpt2 - eps
					&& dl >= dist2(xl1, yl1, pt.x, pt.y) - eps
					&& dl >= dist2(xl2, yl2, pt.x, pt.y) - eps) {

				Elem[] el;
				// A hit within 1 squared unit of an edge end snaps to a copy of that end's point.
				if (dpt1 < 1f) {
					el = new Elem[] { lpath, new Elem(lpath), lpath.next };
				} else if (dpt2 < 1f) {
					el = new Elem[] { lpath, new Elem(lpath.next), lpath.next };
				} else {
					el = new Elem[] { lpath, new Elem(new PointF(pt.x, pt.y)),
							lpath.next };
				}
				Elem[] cont = null;
				boolean contains = false;
				// A hit within 1 squared unit of a saved one, as when the cut passes through a
				// vertex shared by two edges, replaces it with the entry getElemByCross chooses,
				// using the cut direction pointed away from the nearer endpoint.
				for (Elem[] elem : saved) {
					PointF pp1 = elem[1].p;
					PointF pp2 = el[1].p;
					if (dist2(pp1, pp2) < 1) {
						cont = elem;
						contains = true;
						break;
					}
				}
				if (!contains) {
					saved.add(el);
				} else {
					saved.remove(cont);
					Elem[] el1;
					if (dist2(el[1].p.x, el[1].p.y, xl1, yl1) > dist2(
							el[1].p.x, el[1].p.y, xl2, yl2)) {
						el1 = getElemByCross(cont, el, (xl1 - xl2),
								(yl1 - yl2));
					} else {
						el1 = getElemByCross(cont, el, (xl2 - xl1),
								(yl2 - yl1));
					}
					saved.add(el1);
				}
			}
			if (lpath == root) {
				break;
			}
			lpath = lpath.next;
		}

		// More than two hits can occur on concave shapes; only the hit nearest the first endpoint
		// and, of the rest, the hit nearest the second are kept.
		if (saved.size() > 2) {
			float tmpd = Float.MAX_VALUE;
			Elem[] el1 = null, el2 = null;
			for (Elem[] elem : saved) {
				float d = dist2(xl1, yl1, elem[1].p.x, elem[1].p.y);
				if (d < tmpd) {
					tmpd = d;
					el1 = elem;
				}
			}
			saved.remove(el1);
			tmpd = Float.MAX_VALUE;
			for (Elem[] elem : saved) {
				float d = dist2(xl2, yl2, elem[1].p.x, elem[1].p.y);
				if (d < tmpd) {
					tmpd = d;
					el2 = elem;
				}
			}
			saved.clear();
			saved.add(el1);
			saved.add(el2);

		}

		if (saved.size() == 2) {
			Elem start, finish;

			Elem[] arr1 = saved.get(0);
			// When the recorded start still links forward to the recorded end, the new node goes
			// between them; otherwise the links are set with the roles reversed.
			if (arr1[0].next == arr1[2]) {
				arr1[0].next = arr1[1];
				arr1[1].prev = arr1[0];
				arr1[1].next = arr1[2];
				arr1[2].prev = arr1[1];

			} else {
				arr1[0].prev = arr1[1];
				arr1[1].prev = arr1[2];

				arr1[1].next = arr1[0];
				arr1[2].next = arr1[1];
			}
			arr1 = saved.get(1);
			if (arr1[0].next == arr1[2]) {
				arr1[0].next = arr1[1];
				arr1[1].prev = arr1[0];
				arr1[1].next = arr1[2];
				arr1[2].prev = arr1[1];
			} else {
				arr1[0].prev = arr1[1];
				arr1[1].prev = arr1[2];

				arr1[1].next = arr1[0];
				arr1[2].next = arr1[1];
			}
			// Copies nodes along next from the first new node to the second; the copies get new
			// PointF objects, so each piece owns its points.
			start = saved.get(0)[1];
			finish = saved.get(1)[1];
			Elem newPath1 = new Elem(start), rootEl = newPath1;
			while (start != finish) {
				Elem newS = new Elem(start.next);
				newPath1.next = newS;
				newS.prev = newPath1;
				newPath1 = newS;
				start = start.next;
			}
			Elem newS = new Elem(saved.get(1)[1]);

			newPath1.next = newS;
			newS.prev = newPath1;
			newS.next = rootEl;
			rootEl.prev = newS;

			// The constructor fixes the winding again and builds its own ring from these nodes.
			res.add(new Figure(Color.GREEN, newPath1));

			finish = saved.get(0)[1];
			start = saved.get(1)[1];
			Elem newPath2 = new Elem(start);
			rootEl = newPath2;
			while (start != finish) {
				Elem newS2 = new Elem(start.next);
				newPath2.next = newS2;
				newS.prev = newPath2;
				newPath2 = newS2;
				start = start.next;
			}

			Elem newS1 = new Elem(saved.get(1)[1]);

			newPath2.next = newS1;
			newS1.prev = newPath2;
			newS1.next = rootEl;
			rootEl.prev = newS1;
			res.add(new Figure(Color.YELLOW, newPath2));

			// Unlinks the inserted nodes so this ring's neighbours link to each other again; path
			// and area are not recomputed.
			for (Elem[] elems : saved) {
				elems[1].next.prev = elems[1].prev;
				elems[1].prev.next = elems[1].next;
			}

			return res;
		}

		return null;
	}

	/**
	 * Sign of the cross product of the direction (x, y) with el1's edge vector: direction (1, 0)
	 * against edge (0, 1) gives 1, so el2 is returned.
	 */
	private Elem[] getElemByCross(Elem[] el1, Elem[] el2, float x, float y) {
		float a = el1[2].p.x - el1[0].p.x;
		float b = el1[2].p.y - el1[0].p.y;

		if (x * b - y * a < 0) {
			return el1;
		} else {
			return el2;
		}

	}

	/**
	 * Same intersection as cut but with exact bounds and without changing the ring: returns
	 * distinct hits, merged within 1 squared unit, or an empty list when none are found, and null
	 * for a short segment.
	 */
	public ArrayList<PointF> findCut(final float xl1, final float yl1,
			final float xl2, final float yl2) {

		boolean vert = false;
		if (xl1 == xl2) {
			vert = true;
		}
		float slope = 0, intercept = 0;
		if (!vert) {
			slope = (yl1 - yl2) / (xl1 - xl2);
			intercept = yl1 - slope * xl1;
		}

		float dl = dist2(xl1, yl1, xl2, yl2);
		if (dl < MIN_DIST) {
			return null;
		}
		Elem root = lpath;
		lpath = lpath.next;
		PointF pt = new PointF();

		ArrayList<PointF> saved = new ArrayList<PointF>();
		while (true) {
			PointF p1 = lpath.p;
			PointF p2 = lpath.next.p;
			float d1 = dist2(p1, p2);
			if (p1.x - p2.x > EPS || p1.x - p2.x < -EPS) {
				float slope1 = (p1.y - p2.y) / (p1.x - p2.x);
				float intercept1 = p1.y - p1.x * slope1;

				if (!vert) {
					pt.x = (intercept1 - intercept) / (slope - slope1);
				} else {
					pt.x = xl1;
				}
				pt.y = pt.x * slope1 + intercept1;
			} else {
				if (!vert) {
					pt.x = p1.x;
					pt.y = pt.x * slope + intercept;
				} else {
					if (lpath == root) {
						break;
					}
					lpath = lpath.next;
					continue;
				}
			}
			float dpt1 = dist2(p1, pt);
			float dpt2 = dist2(p2, pt);
			if (d1 >= dpt1 && d1 >= dpt2
					&& dl >= dist2(xl1, yl1, pt.x, pt.y)
					&& dl >= dist2(xl2, yl2, pt.x, pt.y)) {
				PointF p = new PointF(pt.x, pt.y);
				boolean contains = false;
				for (PointF pf : saved) {
					if (dist2(p, pf) < 1) {
						contains = true;
						break;
					}
				}
				if (!contains) {
					saved.add(p);
				}
			}
			if (lpath == root) {
				break;
			}
			lpath = lpath.next;
		}
		Collections.sort(saved, new Comparator<PointF>() {

			@Override
			public int compare(PointF object1, PointF object2) {
				float d1 = dist2(xl1, yl1, object1.x, object1.y);
				float d2 = dist2(xl1, yl1, object2.x, object2.y);
				// Larger distance sorts first, so the list runs from the hit farthest from (xl1,
				// yl1) to the nearest.
				return d1 == d2 ? 0 : d1 > d2 ? -1 : 1;
			}
		});

		return saved;
	}

	public static float dist2(PointF p1, PointF p2) {
		return dist2(p1.x, p1.y, p2.x, p2.y);
	}

	/**
	 * Squared distance with no root; every caller compares it with squared thresholds.
	 */
	public static float dist2(float x1, float y1, float x2, float y2) {
		return (x1 - x2) * (x1 - x2) + (y1 - y2) * (y1 - y2);
	}

	/**
	 * Parameters arrive as left, right, top, bottom, but the clip Region takes left, top, right,
	 * bottom.
	 */
	public Region getRegion(int left, int right, int top, int bottom) {
		Region reg = new Region();
		reg.setPath(path, new Region(left, top, right, bottom));
		return reg;
	}

	/**
	 * Shallow copy: the clone shares lpath, path and the PointF objects.
	 */
	public Figure makeClone() {
		Figure f;
		try {
			f = (Figure) clone();
		} catch (CloneNotSupportedException e) {
			e.printStackTrace();
			f = null;
		}
		return f;
	}

	/**
	 * Stops at the first edge that the segment reaches with exact bounds; a vertical edge is
	 * detected by exact x equality, and lpath is reset before either return.
	 */
	public boolean intersects(float xl1, float yl1, float xl2, float yl2) {
		boolean vert = false;
		if (xl1 == xl2) {
			vert = true;
		}
		float slope = 0, intercept = 0;
		if (!vert) {
			slope = (yl1 - yl2) / (xl1 - xl2);
			intercept = yl1 - slope * xl1;
		}

		float dl = dist2(xl1, yl1, xl2, yl2);
		if (dl < MIN_DIST) {
			return false;
		}
		Elem root = lpath;
		lpath = lpath.next;
		PointF pt = new PointF();

		while (true) {
			PointF p1 = lpath.p;
			PointF p2 = lpath.next.p;
			float d1 = dist2(p1, p2);
			if (p1.x == p2.x) {
				if (!vert) {
					pt.x = p1.x;
					pt.y = pt.x * slope + intercept;
				} else {
					if (lpath == root) {
						break;
					}
					lpath = lpath.next;
					continue;
				}
			} else {
				float slope1 = (p1.y - p2.y) / (p1.x - p2.x);
				float intercept1 = p1.y - p1.x * slope1;

				if (!vert) {
					pt.x = (intercept1 - intercept) / (slope - slope1);
				} else {
					pt.x = xl1;
				}
				pt.y = pt.x * slope1 + intercept1;
			}

			if (d1 >= dist2(p1, pt) && d1 >= dist2(p2, pt)
					&& dl >= dist2(xl1, yl1, pt.x, pt.y)
					&& dl >= dist2(xl2, yl2, pt.x, pt.y)) {
				lpath = root;
				return true;
			}
			if (lpath == root) {
				break;
			}
			lpath = lpath.next;
		}
		lpath = root;
		return false;
	}

	public float getArea() {
		return absarea;
	}

	public float getAreaPerc() {
		// absarea 250 with totalArea 1000 gives 25.
		return absarea / totalArea * 100;
	}

	public void changeSize() {
		changeSize = true;
	}

	/**
	 * Ray casting toward +x: counts edges whose y range, open below and closed above, holds y and
	 * whose crossing lies at or right of x; horizontal edges are skipped. An odd count means
	 * inside, so (0.5, 0.5) in the unit square crosses only the edge at x = 1.
	 */
	public boolean contains(float x, float y) {
		int counter = 0;
		Elem root = lpath;
		PointF p1 = root.p;
		lpath = lpath.next;
		while (lpath != root) {
			PointF p2 = lpath.p;
			if ((y > p1.y || y > p2.y) && (y <= p1.y || y <= p2.y)
					&& (x <= p1.x || x <= p2.x) && p1.y != p2.y) {
				double xinters = (y - p1.y) * (p2.x - p1.x) / (p2.y - p1.y)
						+ p1.x;
				if (p1.x == p2.x || x <= xinters) {
					counter++;
				}
			}
			p1 = p2;
			lpath = lpath.next;
		}

		// Closing edge from the last node back to the head.
		PointF p2 = lpath.p;
		if ((y > p1.y || y > p2.y) && (y <= p1.y || y <= p2.y)
				&& (x <= p1.x || x <= p2.x) && p1.y != p2.y) {
			double xinters = (y - p1.y) * (p2.x - p1.x) / (p2.y - p1.y)
					+ p1.x;
			if (p1.x == p2.x || x <= xinters) {
				counter++;
			}
		}

		lpath = root;
		return counter % 2 != 0;

	}

	/**
	 * Copies point coordinates into a new Figure; groupArea and playing mode are not carried over.
	 */
	public Figure copy() {
		int count = getLen(lpath);
		PointF[] pt = new PointF[count];
		for (int i = 0; i < count; i++) {
			pt[i] = new PointF(lpath.p.x, lpath.p.y);
			lpath = lpath.next;
		}
		return new Figure(Color.BLUE, pt);
	}

	public void isObstacle(boolean b) {
		this.isObstacle = b;
	}

	public float getGroupArea() {
		return groupArea;
	}

	public void setGroupArea(float groupArea) {
		this.groupArea = groupArea;
	}

	public void setPlaying(int mode) {
		playingMode = mode;

	}

	public int getPlayingMode() {
		return playingMode;
	}

	/**
	 * Replaces the outline shader for every figure; strokePaint exists only after createPaint has
	 * run.
	 */
	public static void updateStroke(Bitmap backGround) {
		strokeSHADER = new BitmapShader(backGround, Shader.TileMode.REPEAT,
				Shader.TileMode.REPEAT);
		strokePaint.setShader(strokeSHADER);
	}

	/**
	 * The obstacle fill tiles a bitmap at alpha 180 of 255; the shader is kept in a local
	 * variable, so the static strokeSHADER field stays unchanged.
	 */
	public static void initBitmpas() {
		paintObstacle = new Paint();
		BitmapShader strokeSHADER = new BitmapShader(Utils
				.getScaledByHeightBitmap(1,R.drawable.testikal), Shader.TileMode.REPEAT,
				Shader.TileMode.REPEAT);
		paintObstacle.setShader(strokeSHADER);
		paintObstacle.setAlpha(180);

		paintObstacleStroke = new Paint();
		paintObstacleStroke.setStrokeWidth(2);
		paintObstacleStroke.setColor(Color.DKGRAY);
		paintObstacleStroke.setStyle(Paint.Style.STROKE);
	}

}
