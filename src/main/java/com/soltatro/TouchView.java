/*
 * Base view for the game's touch layers. onTouchEvent records the touch time, forwards every event
 * to AnimationView, stores on a press in episode -1 whether AnimationView accepts it, plays the
 * touch sound and hides the tip on a press, and stops FigureView's animation on release. drawTP
 * draws a dashed line between two points with a marker at each end, using static bitmaps and
 * paints that all instances share.
 */
package com.soltatro;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.DashPathEffect;
import android.graphics.Paint;
import android.graphics.PointF;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

public class TouchView extends View{
	private static Bitmap redPointImg;
	private static Bitmap yellowPointImg;

	/**
	 * Only ever set to false, so the shared markers and paints are built once, from the display
	 * width at the first drawTP.
	 */
	private static boolean notInited = true;

	private static float offsetX;
	private static float offsetY;
	public static TouchView INSTANCE;
	private static Paint drawingPaint1;
	private static Paint drawingPaint2;
	/**
	 * Protected static so subclasses read the result of the latest press checked in episode -1.
	 */
	protected static boolean legal = true;
	protected static long lasttouch;
	/**
	 * Squared marker radius, a quarter of pointSize squared: a 600 px width gives a pointSize of
	 * 60 and an r2 of 900.
	 */
	protected static float r2;
	
	

	public TouchView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		INSTANCE = this;
	}	

	public TouchView(Context context, AttributeSet attrs) {
		super(context, attrs);
		INSTANCE = this;
	}

	public TouchView(Context context) {
		super(context);
		INSTANCE = this;
	}

	protected boolean isTouchable(){
		return !FigureView.INSTANCE.isAnimating();
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// Legality is checked only on a press in episode -1; at other times legal keeps its last
		// value.
		if(FigureView.INSTANCE.episode == -1  && event.getAction() == MotionEvent.ACTION_DOWN){
			legal = AnimationView.INSTANCE.isLegal(event);
		}
		AnimationView.INSTANCE.touchEvent(event);
		TouchView.lasttouch = System.currentTimeMillis();
		
		if(event.getAction() == MotionEvent.ACTION_UP){
			FigureView.INSTANCE.stopAnimation();
		}

		if(event.getAction() == MotionEvent.ACTION_DOWN){
			SoundManager.getInstance(DefaultActivity.CONTEXT).pTouch();
			ZGameActivity.INSTANCE.hideTipOnTouch();
		}
		// Returns false; subclasses call this first and choose their own return value.
		return false;
	}

	/**
	 * A yellow line with yellow markers means cutLegal is true; otherwise red, which marks a line
	 * that isLegalCut rejected.
	 */
	protected void drawTP(Canvas c, PointF p1, PointF p2, boolean cutLegal){
		// Resources are built on first use, after Level.DISPLAY_WIDTH is known.
		if(notInited){
			init();
		}
		if(cutLegal){
			c.drawLine(p1.x, p1.y, p2.x, p2.y, drawingPaint1);
			// Negative half-size offsets centre each marker bitmap on its endpoint.
			c.drawBitmap(yellowPointImg, p1.x + offsetX, p1.y + offsetY, null);
			c.drawBitmap(yellowPointImg, p2.x + offsetX, p2.y + offsetY, null);
		}else{
			c.drawLine(p1.x, p1.y, p2.x, p2.y, drawingPaint2);
			c.drawBitmap(redPointImg, p1.x + offsetX, p1.y + offsetY, null);
			c.drawBitmap(redPointImg, p2.x + offsetX, p2.y + offsetY, null);
		}
	}

	private static void init(){
		notInited = false;
		// Markers are a tenth of the display width and lines a fifteenth of that, at least 1 px: a
		// 600 px width gives 60 px markers and a 4 px stroke, while a 120 px width gives 0.8,
		// raised to 1.
		float pointSize = Level.DISPLAY_WIDTH/10f;
		redPointImg = Utils.getScaledBitmap(R.drawable.red_point, pointSize, pointSize);
		yellowPointImg = Utils.getScaledBitmap(R.drawable.yelow_point, pointSize, pointSize);
		offsetX = -redPointImg.getWidth()/2f;
		offsetY = -redPointImg.getHeight()/2f;
		float strokeWidth = pointSize/15;
		if(strokeWidth < 1){
			strokeWidth = 1;
		}

		// Dashes of 7 px drawn and 7 px skipped, shared by both line colours.
		DashPathEffect effect = new DashPathEffect(new float[] { 7, 7 }, 0);

		drawingPaint1 = new Paint();
		drawingPaint1.setColor(Color.YELLOW);
		drawingPaint1.setStrokeWidth(strokeWidth);
		drawingPaint1.setPathEffect(effect);

		drawingPaint2 = new Paint();
		drawingPaint2.setColor(Color.RED);
		drawingPaint2.setStrokeWidth(strokeWidth);
		drawingPaint2.setPathEffect(effect);
		
		r2 = (pointSize*pointSize)/4;
	}
}
