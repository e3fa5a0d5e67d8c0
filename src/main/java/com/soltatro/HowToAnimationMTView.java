/*
 * Draws the two-finger demo: the scaled figure, a textured stroke between two fingers that start
 * 40% and 60% along a diagonal and slide apart, and a finger bitmap at each end. init runs once on
 * the first onDraw, when the view size is known. RefresHandler moves both ends by elapsed time,
 * posts itself every SLEEP_TIME ms while running and invalidates to redraw. init takes its finger
 * and line bitmaps from HowToAnimationView's static fields, which that view fills on its own first
 * draw, so that view must have drawn first.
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

public class HowToAnimationMTView extends View implements OnDestoyListener {
	private boolean notInited = true;
	private Figure figure = new Figure(Color.BLUE, new PointF(100, 299), new PointF(100, 101),
			new PointF(300, 101), new PointF(300, 299));

	private static final float SPEED = 0.15f;
	private float vx, vy;
	public float startX, pX1, pY1, pX2, pY2;
	private float startX1, startY1;
	private float startX2, startY2;
	private float stopX;
	private int startY, stopY;
	public long prevTime;

	private Bitmap lineImg, palecImg;
	private Paint paint;
	private Path path;
	private RefresHandler handler = new RefresHandler();
	private int linePadding;
	private boolean animationStoped;

	private Bitmap targetBitmap;

	public static final long SLEEP_TIME = 20;

	public HowToAnimationMTView(Context context, AttributeSet set) {
		super(context, set);
		((DefaultActivity) context).addOnDestoyListener(this);
	}

	/**
	 * The finger and line bitmaps released here are the same objects as HowToAnimationView's
	 * static fields.
	 */
	@Override
	public void destroy() {
		dbmp(targetBitmap);
		targetBitmap = null;

		dbmp(lineImg);
		lineImg = null;

		dbmp(palecImg);
		palecImg = null;
	}

	/**
	 * Any Throwable from Utils.rescycle is swallowed, so the remaining bitmaps are still released.
	 */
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
		c.drawBitmap(palecImg, pX1, pY1 - linePadding, null);
		c.drawBitmap(palecImg, pX2, pY2 - linePadding, null);
	}

	private void init() {
		notInited = false;

		startY = getHeight() - getHeight() / 3;
		stopY = getHeight() / 4;

		stopX = getWidth() - getWidth() / 6.0f;
		startX = getWidth() / 8.0f;

		// With a 480 by 400 view the line runs from (60, 267) to (400, 100), so the fingers start
		// at (196, 200.2) and (264, 166.8).
		startX1 = startX + (stopX - startX) * 0.4f;
		startX2 = stopX - (stopX - startX) * 0.4f;
		startY1 = startY + (stopY - startY) * 0.4f;
		startY2 = stopY - (stopY - startY) * 0.4f;

		double alpha = Math.atan(Math.abs(startY - stopY) / Math.abs(startX - stopX));
		
		// Each end moves SPEED px per ms along the line, so they separate at 0.3 px per ms.
		vx = (float) (SPEED * Math.cos(alpha));
		vy = (float) (-SPEED * Math.sin(alpha));

		pX1 = startX1;
		pY1 = startY1;

		pX2 = startX2;
		pY2 = startY2;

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

		palecImg = HowToAnimationView.palecImg;
		lineImg = HowToAnimationView.lineImg;

		targetBitmap = Bitmap.createBitmap(getWidth(), getHeight(), lineImg.getConfig());
		Canvas canvas = new Canvas(targetBitmap);
		Matrix m = new Matrix();
		// Stretching by 1/cos(alpha) and turning by -alpha lays the line texture along the slope
		// before it tiles as the stroke's shader.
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
			// The first end moves back toward the start and the second toward the stop, so the
			// path grows from both sides.
			pX1 -= dx;
			pY1 -= dy;
			pX2 += dx;
			pY2 += dy;
			// The path can still be null if a post runs before the first onDraw has called init.
			if (path == null) {
				path = new Path();
			}
			path.reset();
			path.moveTo(pX1, pY1);
			path.lineTo(pX2, pY2);
			// When the second end passes stopY both return to the middle; in the example this
			// takes about 1 second, 66.8 px at about 0.066 px per ms.
			if (pY2 < stopY) {
				pY1 = startY1;
				pX1 = startX1;
				pY2 = startY2;
				pX2 = startX2;
			}

			// stopAnime only sets the flag, so a post already queued runs once more and then stops
			// rescheduling.
			if (!animationStoped)
				sleep(SLEEP_TIME);
			invalidate();
		}

		public void sleep(long ms) {
			postDelayed(this, ms);
		}

	}

}
