/*
 * Draws a horizontal row of bead images whose count follows progres as a percentage of how many
 * beads fit across the view. Sizes are measured on the first onDraw, and the view registers with
 * its DefaultActivity so that destroy recycles the bitmap.
 */
package com.soltatro;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

public class MyProgresBar extends View implements OnDestoyListener {

	private Paint paint;
	
	private boolean notInited = true;
	private Bitmap shareg;
	private int progres;
	
	private int padding;
	private int sharegW;
	private int sharegY;
	private int maxShareg;
	
	public MyProgresBar(Context context, AttributeSet attrs) {
		super(context, attrs);
		
		paint = new Paint();
		
		paint.setColor(Color.BLACK);
		paint.setAntiAlias(true);
		paint.setStyle(Paint.Style.STROKE);		
		
		DefaultActivity a = (DefaultActivity) context;
		a.addOnDestoyListener(this);
	}

	public void setProgres(int p) {
		this.progres = p;
		invalidate();
	}
	
	@Override
	protected void onDraw(Canvas c) {
		super.onDraw(c);
		if (notInited) {
			init();
		}
		
		
		// This is integer math: with width 600 and a 35 px bead, padding is 5, maxShareg is (600 -
		// 10) / 40 = 14, and progres 50 draws 7 beads.
		int sharNum = maxShareg * progres / 100;
		for (int i = 0; i < sharNum; i++) {
			c.drawBitmap(shareg, padding * 3 + (sharegW + padding) * i, sharegY, paint);
		}
	}

	private void init() {
		notInited = false;
		shareg = Utils.getScaledByHeightBitmap(0.5f, R.drawable.sharik, this);
		padding = shareg.getWidth() / 7;
		sharegW = shareg.getWidth();
		sharegY = (getHeight() - shareg.getHeight()) / 2;
		maxShareg = (getWidth() - padding * 2) / (sharegW + padding);
	}

	@Override
	public void destroy() {
		dbmp(shareg);
		shareg = null;
	}
	
	/**
	 * Any Throwable thrown while recycling is swallowed.
	 */
	public static void dbmp(Bitmap b) {
		if (b != null) {
			try {
				Utils.rescycle(b);				
			} catch (Throwable t) {
			}
		}
	}
}
