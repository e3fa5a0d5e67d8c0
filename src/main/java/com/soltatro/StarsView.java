/*
 * Shows five stars, filled for the first starsNum and dark for the rest, followed by a text line
 * sized to fit the space to their right. Bitmaps and layout are built on the first draw after
 * construction or reinit, once the view's size is known. destroy, registered with the hosting
 * activity, recycles both star bitmaps.
 */
package com.soltatro;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

public class StarsView extends View implements OnDestoyListener {

	private int starsNum;

	private Bitmap starImg;

	private Bitmap blackStarImg;

	private Paint textPaint;
	private String text;
	private float textX;
	private float textY;
	private int starY;
	private float starGap;
	private float ee;
	private float startX;
	private boolean notInited = true;

	public StarsView(Context context, AttributeSet attrs) {
		// The context must be a DefaultActivity, otherwise the cast throws ClassCastException.
		super(context, attrs);
		((DefaultActivity) context).addOnDestoyListener(this);
	}

	@Override
	public void destroy() {
		dbmp(starImg);
		starImg = null;
		dbmp(blackStarImg);
		blackStarImg = null;

	}

	/**
	 * Null bitmaps are ignored, and anything thrown while recycling is suppressed.
	 */
	public static void dbmp(Bitmap bitmap) {
		if (bitmap != null) {
			try {
				Utils.rescycle(bitmap);
			} catch (Throwable e) {

			}
		}

	}

	public void setStarsNum(int starsNum) {
		this.starsNum = starsNum;
		invalidate();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		if (notInited) {
			init();
		}
		// Indexes 4 down to starsNum get dark stars and the rest filled ones: starsNum 3 draws 4
		// and 3 dark, then 2, 1 and 0 filled; 0 draws all five dark and 5 draws all five filled.
		int starIndex = 4;
		while (starIndex >= starsNum) {
			canvas.drawBitmap(blackStarImg, startX + starGap * starIndex,
					starY, null);
			starIndex--;
		}
		while (starIndex > -1) {
			canvas.drawBitmap(starImg, startX + starGap * starIndex, starY,
					null);
			starIndex--;
		}
		canvas.drawText(text, textX, textY, textPaint);
		super.onDraw(canvas);
	}

	private void init() {
		notInited = false;
		// Star height is limited to a third of the width and to the full height: a 600 by 150 view
		// gives 200, capped to 150, so the ratio passed is 1; a 300 by 150 view gives 100 and a
		// ratio of about 0.67.
		float maxXSize = getWidth() / 3f;
		if (maxXSize > getHeight()) {
			maxXSize = getHeight();
		}
		// The old bitmaps are kept until the new ones exist and are then recycled, so reinit swaps
		// images without drawing a recycled one.
		Bitmap tmpStarImg = starImg;
		starImg = Utils.getScaledByHeightBitmap(maxXSize / getHeight(),
				R.drawable.star_good, this);
		Bitmap tmpBlackStarImg = blackStarImg;
		blackStarImg = Utils.getScaledByHeightBitmap(maxXSize / getHeight(),
				R.drawable.black_star, this);

		dbmp(tmpStarImg);
		dbmp(tmpBlackStarImg);

		// A gap of half a star width makes neighbours overlap, so the five stars span three star
		// widths from the left edge.
		starGap = starImg.getWidth() / 2f;
		startX = 0;
		starY = (getHeight() - starImg.getHeight()) / 2;

		textPaint = new Paint();
		textPaint.setTypeface(Utils.getC1Font());
		textPaint.setColor(Color.BLACK);
		textPaint.setAntiAlias(true);
		text = DefaultActivity.CONTEXT.getResources().getString(R.string.LEVEL_CLEAR);

		// grow the text size until it fills the space right of the stars or the view height
		float ts = 3;
		int maxTS = getHeight();
		// Text gets the width left after three and a half star-size units: 600 - 525 = 75 px for
		// the 600 by 150 example.
		float maxTW = getWidth() - ( maxXSize*3f )-maxXSize / 2;
		float tw;
		while (true) {
			textPaint.setTextSize(ts);
			tw = textPaint.measureText(text);
			// Grows one step at a time and stops at the first size whose text reaches maxTW, or
			// when the next size would reach the view height; that last size is kept.
			if (!(ts + 1 < maxTS && tw < maxTW)) {
				break;
			}
			ts++;
		}

		// The text starts 3.25 star-size units in and is centred in what is left of maxTW;
		// vertically a box of height ts is centred and the baseline sits at 0.8 of it.
		textX = maxXSize / 4f + ( maxTW -tw) / 2f + maxXSize*3;
		textY = (getHeight() - ts) / 2F + ts * 0.8f;
	}

	/**
	 * Forces the next onDraw to rebuild bitmaps and layout, for example after the view's size
	 * changes.
	 */
	public void reinit() {
		notInited = true;
	}
}
