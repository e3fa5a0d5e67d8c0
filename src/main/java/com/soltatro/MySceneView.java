/*
 * Draws one scene row: a flag with the SCENE text and the 1-based scene number at the left, and a
 * star with the scene's score out of 100 at the right, each text with a black shadow. Sizes come
 * from the view's height on the first onDraw. The score is read from SettingsService on every
 * draw, for LevelsActivity's current episode and pos.
 */
package com.soltatro;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

public class MySceneView extends View implements OnDestoyListener {

	private boolean notInited = true;
	
	private Bitmap starBitmap;
	private Bitmap flagBitmap;
	
	private Paint whitePaint;
	private Paint blackPaint;

	private float starX;
	private float starY;
	
	private float textX;
	private float textY;
	
	private int flagX;
	private float flagTextX;
	
	private float flagY;
	private float flagTextY;
	
	/**
	 * This is read once when the class loads, so DefaultActivity.CONTEXT must already be set by
	 * then.
	 */
	private static final String SCENE = DefaultActivity.CONTEXT.getResources().getString(R.string.SCENE);
	private int pos;
	
	public MySceneView(Context context, AttributeSet attrs) {
		super(context, attrs);
		((DefaultActivity)context).addOnDestoyListener(this);
	}

	@Override
	public void destroy() {
		dbmp(starBitmap);
		starBitmap = null;
		
		dbmp(flagBitmap);
		flagBitmap = null;
	}
	
	public static void dbmp(Bitmap b) {
		if (b != null) {
			try {
				Utils.rescycle(b);				
			} catch (Throwable t) {
			}
		}
	}

	@Override
	protected void onDraw(Canvas c) {
		super.onDraw(c);
		
		if (notInited) {
			init();
		}
		
		c.drawBitmap(starBitmap, starX, starY, null);
		
		String score = "" + SettingsService.getInstance(DefaultActivity.CONTEXT).getScoreInScene(LevelsActivity.INSTANCE.episode, pos) + "/100";
		// A black copy is drawn a tenth of the text size lower, and the white text goes over it.
		c.drawText(score, textX, textY + blackPaint.getTextSize() / 10, blackPaint);
		c.drawText(score, textX, textY, whitePaint);
		
		c.drawBitmap(flagBitmap, flagX, flagY, null);
		
		String flagTxt = SCENE + " " + (pos + 1);
		c.drawText(flagTxt, flagTextX, flagTextY + blackPaint.getTextSize() / 10, blackPaint);
		c.drawText(flagTxt, flagTextX, flagTextY, whitePaint);
	}

	public void setPosition(int pos) {
		this.pos = pos;		
		invalidate();
	}

	private void init() {
		notInited = false;
		whitePaint = new Paint();
		whitePaint.setColor(Color.WHITE);
		whitePaint.setAntiAlias(true);
		whitePaint.setTypeface(Utils.getC1Font());
		
		// The text size is half the view height.
		float ts = getHeight() / 2;
		whitePaint.setTextSize(ts);
		whitePaint.setFakeBoldText(true);
		
		blackPaint = new Paint(whitePaint);
		blackPaint.setColor(Color.BLACK);
		
		starBitmap = Utils.getScaledByHeightBitmap(0.6f, R.drawable.star_good, this);
		
		// Leaves room to the right of the star for " 100/100", the widest score text.
		starX = getWidth() - starBitmap.getWidth() - whitePaint.measureText(" 100/100") ;
		starY = (getHeight() - starBitmap.getHeight()) / 2.0f;
		
		textX = starX + starBitmap.getWidth() + whitePaint.measureText(" ");
		// For example, height 100 gives text size 50; a 60 px star then gets starY 20 and a
		// baseline of 70.
		textY = starY + whitePaint.getTextSize();
		
		flagBitmap = Utils.getScaledByHeightBitmap(0.6f, R.drawable.flag_yellow, this);
		// The flag is inset from the left edge by one flag width.
		flagX = flagBitmap.getWidth();
		flagY = starY;
		
		flagTextX = flagX + flagBitmap.getWidth() + whitePaint.measureText(" ");
		flagTextY = textY;
	}
}
