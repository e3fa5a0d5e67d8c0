/*
 * Draws the one-finger demo: the scaled figure, a textured stroke that grows along a diagonal from
 * the lower left, and a finger bitmap at its moving end. init runs once on the first onDraw, when
 * the view size is known, loading the shared bitmaps into static fields and computing the line,
 * speed, figure placement and stroke paint. RefresHandler advances the end by elapsed time, posts
 * itself every SLEEP_TIME ms until stopAnime, and invalidates to redraw.
 */
package com.soltatro;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PointF;
import android.graphics.Shader;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.View;

public class HowToAnimationView extends View implements OnDestoyListener {
	private boolean notInited = true;
	private Figure figure = new Figure(Color.BLUE, new PointF(100, 299), new PointF(100, 101),
			new PointF(300, 101), new PointF(300, 299));

	private static final float SPEED = 0.3f;
	private float vx, vy;
	public float startX, pX, pY;
	private float stopX;
	private int startY, stopY;
	public long prevTime;

	/**
	 * These fields are static so HowToAnimationMTView can reuse them once this view's init has
	 * run.
	 */
	public static Bitmap lineImg, palecImg;
	private Paint paint;
	private Path path;
	private RefresHandler handler = new RefresHandler();
	private int linePadding;
	private boolean animationStoped;

	private Bitmap targetBitmap;

	public static final long SLEEP_TIME = 20;

	public HowToAnimationView(Context context, AttributeSet set) {
		super(context, set);
		((DefaultActivity) context).addOnDestoyListener(this);
	}

	/**
	 * Only the per-view texture is released; the static bitmaps are left alone.
	 */
	@Override
	public void destroy() {
		dbmp(targetBitmap);
		targetBitmap = null;
	}

	public static void dbmp(Bitmap b) {
		if (b != null)
			try {
				Utils.rescycle(b);
			} catch (Throwable th) {
			}
	}

	@Override
	protected void onDraw(Canvas c) {
		super.onDraw(c);
		if (notInited)
			init();
		figure.drawHowTo(c);
		c.drawPath(path, paint);
		c.drawBitmap(palecImg, pX, pY - linePadding, null);
	}

	private void init() {
		notInited = false;
		palecImg = Utils.getScaledBitmap(0.25f, R.drawable.big_palez);
		lineImg = Utils.getScaledBitmap(0.85f, R.drawable.blur_line);

		startY = getHeight() - getHeight() / 3;
		stopY = getHeight() / 4;

		stopX = getWidth() - getWidth() / 6.0f;
		startX = getWidth() / 8.0f;

		// For a 480 by 400 view the line runs from (60, 267) to (400, 100), so alpha = atan(167 /
		// 340), about 26 degrees.
		double alpha = Math.atan(Math.abs(startY - stopY) / Math.abs(startX - stopX));

		// SPEED is 0.3 px per ms along the line, about 0.269 in x and -0.132 in y in the example;
		// y is negative because the end climbs the screen.
		vx = (float) (SPEED * Math.cos(alpha));
		vy = (float) (-SPEED * Math.sin(alpha));

		pX = startX;
		pY = startY;

		// расчет прогршения координат относительно границ фигуры

		float minX = Float.MAX_VALUE;
		float minY = Float.MAX_VALUE;
		float maxX = Float.MIN_VALUE;
		float maxY = Float.MIN_VALUE;
		for (PointF p : figure.getPoints()) {
			if (p.x < minX)
				minX = p.x;
			if (p.x > maxX)
				maxX = p.x;
			if (p.y < minY)
				minY = p.y;
			if (p.y > maxY)
				maxY = p.y;
		}
		float wf = maxX - minX;
		float hf = maxY - minY;
		float r = wf / hf;

		// The figure is fitted inside a padding of an eighth of the shorter side with its aspect
		// ratio kept, then centred; in the example it becomes about 303 by 300, offset by 88.5 and
		// 50.
		final int PADDING = Math.min(getWidth() / 8, getHeight() / 8);

		float width = getWidth() - PADDING * 2;
		float height = getHeight() - PADDING * 2;
		float nw = r * height;
		float nh = height;
		if (nw > width) {
			nw = width;
			nh = nw / r;
		}
		final float offsetX = (getWidth() - nw) / 2.0f;
		final float offsetY = (getHeight() - nh) / 2.0f;

		for (PointF p : figure.getPoints()) {
			p.x = (p.x - minX) / wf * nw + offsetX;
			p.y = (p.y - minY) / hf * nh + offsetY;
		}
		figure.refresh();

		targetBitmap = Bitmap.createBitmap(getWidth(), getHeight(), lineImg.getConfig());
		Canvas canvas = new Canvas(targetBitmap);
		Matrix m = new Matrix();
		m.postScale((float) (1 / Math.cos(alpha)), 1f);
		m.postRotate(-(float) Math.toDegrees(alpha), lineImg.getWidth() / 2, lineImg.getHeight() / 2);
		canvas.drawBitmap(lineImg, m, new Paint());

		path = new Path();
		path.moveTo(startX, startY);
		path.lineTo(stopX, stopY);

		paint = new Paint();
		paint.setStyle(Paint.Style.STROKE);
		paint.setStrokeWidth(Level.DISPLAY_HEIGHT / 5.0f);
		BitmapShader strokeSHADER = new BitmapShader(targetBitmap, Shader.TileMode.REPEAT,
				Shader.TileMode.REPEAT);
		paint.setShader(strokeSHADER);

		linePadding = (int) (Level.DISPLAY_HEIGHT / 80.0f);
	}

	public void startAnime() {
		animationStoped = false;
		// Resetting prevTime keeps the paused time out of the first step.
		prevTime = System.currentTimeMillis();
		handler.sleep(SLEEP_TIME);
	}

	public void stopAnime() {
		animationStoped = true;
	}

	class RefresHandler extends Handler implements Runnable {

		@Override
		public void run() {
			long dt = System.currentTimeMillis() - prevTime;
			prevTime += dt;
			float dx = dt * vx;
			float dy = dt * vy;
			pX += dx;
			pY += dy;
			// The handler may run before the first onDraw, when init hasn't built the path yet.
			if (path == null) {
				path = new Path();
			}
			path.reset();
			path.moveTo(startX, startY);
			path.lineTo(pX, pY);
			// When the end climbs past stopY it jumps back to the start; in the example this takes
			// about 1.26 seconds.
			if (pY < stopY) {
				pY = startY;
				pX = startX;
			}

			if (!animationStoped)
				sleep(SLEEP_TIME);
			invalidate();
		}

		public void sleep(long ms) {
			postDelayed(this, ms);
		}

	}

}
