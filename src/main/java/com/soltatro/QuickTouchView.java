/*
 * A touch overlay that draws a dashed line between the touch-down point and the finger. It colors
 * the line red when the FigureView accepts it as a legal cut and gray otherwise, and on release
 * passes the segment to the FigureView's cut. setFigureView must be called before any move or
 * release, since fView is used without a null check.
 */
package com.soltatro;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.DashPathEffect;
import android.graphics.Paint;
import android.graphics.PointF;
import android.util.AttributeSet;
import android.view.MotionEvent;

import java.util.ArrayList;

public class QuickTouchView extends TouchView {

	private static final int STROKE_WIDTH = 2;
	private Paint drawingPaint;
	private ArrayList<PointF> tPoint;
	/**
	 * The same object as the second entry of tPoint, so moving it moves the line's end and its
	 * circle.
	 */
	private PointF movinPoint;
	private int radius;
	private float radiusSquared;
	private float pathEffectPhase = 0;

	private FigureView fView;

	public QuickTouchView(Context context, AttributeSet attrs) {
		super(context, attrs);

		tPoint = new ArrayList<PointF>();

		drawingPaint = new Paint();
		drawingPaint.setColor(Color.RED);
		drawingPaint.setStrokeWidth(STROKE_WIDTH);
		drawingPaint.setStyle(Paint.Style.STROKE);
		drawingPaint.setAntiAlias(true);

		this.radius = 40;
		this.radiusSquared = radius * radius;
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);

		// The phase grows by one on every draw, so the dashes shift slightly with each redraw.
		DashPathEffect ePath = new DashPathEffect(new float[] { 7f, 7f },
				pathEffectPhase);
		drawingPaint.setPathEffect(ePath);

		for (int i = 0; i < tPoint.size(); i++) {
			PointF p = tPoint.get(i);
			canvas.drawCircle(p.x, p.y, radius, drawingPaint);
		}

		if (tPoint.size() == 2) {
			PointF p0 = tPoint.get(0);
			PointF p1 = tPoint.get(1);
			canvas.drawLine(p0.x, p0.y, p1.x, p1.y, drawingPaint);
		}
		pathEffectPhase += 1f;
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		super.onTouchEvent(event);
		if (isTouchable()) {
			float x = event.getX();
			float y = event.getY();

			switch (event.getAction()) {
			case MotionEvent.ACTION_DOWN: {
				tPoint.clear();
				tPoint.add(new PointF(x, y));
				movinPoint = new PointF(x, y);
				// Both ends start at the touch point; only the second follows the finger.
				tPoint.add(movinPoint);
				invalidate();
				break;
			}
			case MotionEvent.ACTION_MOVE: {
				if (movinPoint != null) {
					movinPoint.x = x;
					movinPoint.y = y;

					if (fView.isLegalCut(tPoint.get(0).x, tPoint.get(0).y,
							tPoint.get(1).x, tPoint.get(1).y)) {
						drawingPaint.setColor(Color.RED);
					} else {
						drawingPaint.setColor(Color.GRAY);
					}
					invalidate();
				}
				break;
			}
			case MotionEvent.ACTION_UP: {
				movinPoint = null;
				// Skips the cut when no touch-down has refilled the list since the last cut.
				if (tPoint.size() == 2) {
					fView.cut(tPoint.get(0).x, tPoint.get(0).y,
							tPoint.get(1).x, tPoint.get(1).y);
					tPoint.clear();
					invalidate();
				}
			}
			}
		}
		// Always claiming the event keeps the move and up events of the gesture coming to this
		// view.
		return true;
	}

	public void setFigureView(FigureView fView) {
		this.fView = fView;
	}

}
