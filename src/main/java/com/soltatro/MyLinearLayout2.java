/*
 * Draws a rating prompt over the layout's children: a fitted multi-line question, a larger orange
 * heading, a divider image and two image buttons labelled with the rate and not-now strings. init
 * measures everything on the first dispatchDraw, when the view's size is known, and fills the
 * fields that dispatchDraw and onTouchEvent read. A release on the same button that was pressed
 * either opens the app's store page or just dismisses RateFrameDialog. destroy recycles the
 * bitmaps and clears the init flag so the next draw rebuilds them.
 */
package com.soltatro;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.net.Uri;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.LinearLayout;

public class MyLinearLayout2 extends LinearLayout implements OnDestoyListener {

	private Bitmap btnDownImg;
	private Bitmap btnUpImg;
	private Bitmap btnOk;
	private Bitmap btnCancel;
	private RectF rectOk;
	private RectF rectCancel;
	
	private String oKText;
	private String cancelText;
	
	private Paint paintWhite;
	private float textSize;
	
	private float okX;
	private float cancelX;
	private float yText;	
	private Paint blackPaint;
	
	private Bitmap lineBitmap;	
	
	private float lineY;
	private int lineX;
	
	private String textLike;
	private String textDoYouLike;
	private Paint paintDoYouLike;
	private Paint paintLike;
	private float textLikeX;
	
	
	/**
	 * Side margin for the question lines: one twentieth of Level.DISPLAY_WIDTH, kept on each side
	 * of the width the lines are fitted to.
	 */
	private static final float PD = Level.DISPLAY_WIDTH / 20.0f;
	private float stY;

	private String[] texts;
	private int yp;
	private float[] offsets;
	
	public MyLinearLayout2(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
	
	@Override
	protected void dispatchDraw(Canvas c) {
		super.dispatchDraw(c);
		
		init();
		
		c.drawBitmap(btnOk, rectOk.left, rectOk.top, null);
		c.drawBitmap(btnCancel, rectCancel.left, rectCancel.top, null);		
		
		// Each label is drawn twice: first a black copy shifted right and down by textSize / 15 as
		// a shadow, then the white text on top; at size 30 the shadow sits 2 px off.
		c.drawText(oKText, rectOk.left + okX + textSize / 15, rectOk.top + yText + textSize / 15, blackPaint);
		c.drawText(cancelText, rectCancel.left + cancelX + textSize / 15, rectCancel.top + yText + textSize / 15, blackPaint);		
		
		c.drawText(oKText, rectOk.left + okX, rectOk.top + yText, paintWhite);
		c.drawText(cancelText, rectCancel.left + cancelX, rectCancel.top + yText, paintWhite);		
		
		c.drawBitmap(lineBitmap, lineX, lineY, null);
		
		// The first baseline sits textSize - 1.5 * yp below stY, and each further line moves down
		// by one text size plus yp.
		float y = stY + paintDoYouLike.getTextSize() - yp * 1.5f;
		if (texts != null) {
			for (int i = 0; i < texts.length; i++) {
				c.drawText(texts[i], offsets[i], y, paintDoYouLike);
				y += paintDoYouLike.getTextSize() + yp;
			}
		}
		
		// The heading's baseline sits above stY by its own larger text size plus 1.5 * yp.
		y = stY - paintLike.getTextSize() - yp * 1.5f;
		
		c.drawText(textLike, textLikeX,  y, paintLike);
	}

	private boolean inited;
	private void init() {
		if (!inited) {			
			inited = true;
			
			btnUpImg = Utils.getScaledBitmap(0.3f, R.drawable.small_normall, this);
			btnDownImg = Utils.getScaledBitmap(0.3f, R.drawable.small_release, this);
			
			btnOk = btnUpImg;
			btnCancel = btnUpImg;
			
			// With width 900, offset is 100 and vOffset 30, so OK starts at x 130; offset then
			// becomes 200 + button width, so Cancel starts at 230 + button width, leaving a gap of
			// width / 9.
			int offset = getWidth() / 9;
			float vOffset = getWidth() / 30.0f;
			int y = (int) (getHeight() - btnOk.getHeight() * 1.5);
			rectOk = new RectF(offset + vOffset, y, offset + vOffset + btnOk.getWidth(), y + btnOk.getHeight());
			offset += offset + btnOk.getWidth();			
			rectCancel = new RectF(offset + vOffset, y, offset + vOffset + btnOk.getWidth(), y + btnOk.getHeight());
			
			oKText = DefaultActivity.CONTEXT.getResources().getString(R.string.RATE);
			cancelText = DefaultActivity.CONTEXT.getResources().getString(R.string.NOT_NOW);
			
			paintWhite = new Paint();
			paintWhite.setColor(Color.WHITE);
			
			paintWhite.setTypeface(Utils.getToolTipFont());
			paintWhite.setAntiAlias(true);
			
			float t1 = initTextSize(oKText, paintWhite);
			float t2 = initTextSize(cancelText, paintWhite);
			
			// Both labels use the smaller fitted size, so they match and both fit.
			textSize = Math.min(t1, t2);
			
			paintWhite.setTextSize(textSize);
			
			okX = (rectOk.width() - paintWhite.measureText(oKText)) / 2;
			cancelX = (rectOk.width() - paintWhite.measureText(cancelText)) / 2;
			
			yText = rectOk.height() - textSize;
			
			blackPaint = new Paint();
			blackPaint.setColor(Color.BLACK);
			blackPaint.setAntiAlias(true);
			blackPaint.setTypeface(Utils.getToolTipFont());
			blackPaint.setTextSize(textSize);
			
			lineBitmap = Utils.getScaledByWidthBitmap(0.8f, R.drawable.linya, this);
			lineX = (getWidth() - lineBitmap.getWidth()) / 2;		
			lineY = rectOk.top - rectOk.height() / 2;
			
			paintDoYouLike = new Paint();
			paintDoYouLike.setAntiAlias(true);
			
			paintDoYouLike.setColor(Color.WHITE);
			paintDoYouLike.setTextSize(getWidth() / 13);
			paintDoYouLike.setTypeface(Utils.getToolTipFont());
			textLike = getContext().getResources().getString(R.string.like_it);
			textDoYouLike = getContext().getResources().getString(R.string.do_you_like);
			
			getTextSize(getWidth(),getHeight(), paintDoYouLike, textDoYouLike);
			
			paintLike = new Paint();
			paintLike.setAntiAlias(true);
			paintLike.setColor(getContext().getResources().getColor(R.color.color_orange));
			paintLike.setTypeface(Utils.getToolTipFont());
			paintLike.setTextSize(paintDoYouLike.getTextSize() * 1.8f);
			textLikeX = (getWidth() - paintLike.measureText(textLike)) / 2;
		}
	}
	
	// Grows the text size until a line no longer fits the width or the height limit is reached,
	// then centers each line horizontally.
	public void getTextSize(int width, int height, Paint p, String text) {
		float w = width - 2 * PD;
		texts = text.split("\n");
		
		// Each line gets an equal share of the height: 4/5 of it caps the text size and 1/5
		// becomes the gap. This is integer arithmetic, so height 500 with two lines gives a cap of
		// 200 and yp 50.
		float maxH = height / texts.length * 4 / 5;
		yp = height / texts.length * 1 / 5;
		float ts = 3.0f;
		float tw;
		boolean isBigger;
		int i;
		do {
			isBigger = true;
			p.setTextSize(ts++);
			for (i = 0; i < texts.length; i++) {
				tw = p.measureText(texts[i]);				
				if (w < tw) {
					isBigger = false;
					break;
				}
			}
		} while (isBigger && ts < maxH);
		
		// ts was post-incremented once past the size last set on the paint; a size that made a
		// line too wide is stepped back once more, and the paint takes the size kept.
		ts -= isBigger ? 1 : 2;
		p.setTextSize(ts);
		
		offsets = new float[texts.length];
		for (i = 0; i < offsets.length; i++) {
			tw = p.measureText(texts[i]);
			offsets[i] = PD +  (w - tw) / 2;
		}
		
		// Anchor for the text block; for example, height 500 with two lines at size 40 gives (500
		// - 80) / 1.75 = 240.
		stY = (height - texts.length * ts) / (1.75f);		
		
		invalidate();
	}
	
	@Override
	public void destroy() {
		inited = false;
		
		Utils.dbmp(btnDownImg);
		btnDownImg = null;
		
		Utils.dbmp(btnUpImg);
		btnUpImg = null;
		
		Utils.dbmp(lineBitmap);
		lineBitmap = null;
		
		btnOk = null;
		btnCancel = null;
	}
	
	
	@Override
	public boolean onTouchEvent(MotionEvent e) {
		if (e.getAction() == MotionEvent.ACTION_DOWN) {			
			if (rectOk.contains(e.getX(), e.getY())) {
				btnOk = btnDownImg;
				SoundManager.i().pClick();
				invalidate();
			}
			if (rectCancel.contains(e.getX(), e.getY())) {
				btnCancel = btnDownImg;
				SoundManager.i().pClick();
				invalidate();
			}
		}
		
		if (e.getAction() == MotionEvent.ACTION_UP) {
			// Acting only while the button still shows its pressed image means the release must
			// land on the button the press began on.
			if (rectOk.contains(e.getX(), e.getY()) && btnOk == btnDownImg) {
				// The action runs 30 ms later on a Handler, after both buttons have been reset
				// below.
				new Handler().postDelayed(new Runnable() {						
					@Override
					public void run() {
						ZGameActivity.INSTANCE.startActivity(new Intent(Intent.ACTION_VIEW, 
								Uri.parse("market://details?id=" + ZGameActivity.INSTANCE.getPackageName())));
						
						RateFrameDialog.INSTANCE.dismiss();
					}
				}, 30);
			}
			
			if (rectCancel.contains(e.getX(), e.getY()) && btnCancel == btnDownImg) {
				new Handler().postDelayed(new Runnable() {						
					@Override
					public void run() {
						RateFrameDialog.INSTANCE.dismiss();
					}
				}, 30);				
			}
			btnCancel = btnUpImg;
			btnOk = btnUpImg;
			invalidate();
		}
		
		return super.onTouchEvent(e);
	}
	
	/**
	 * Returns the largest integer text size whose width stays under two thirds of a button's
	 * width, stepping up or down from 5. The paint is left at the last size tried.
	 */
	private float initTextSize(String text, Paint p) {
		float w = rectOk.width() * 2.0f / 3.0f;
		float ts = 5;
		p.setTextSize(ts++);
		if (p.measureText(text) < w) {
			do {
				p.setTextSize(ts++);
			} while (p.measureText(text) < w);
			// The loop overshoots by one tried size and one post-increment: if 19 fits but 20 does
			// not, it stops with ts at 21 and returns 19.
			ts -= 2;
		} else {
			do {
				p.setTextSize(ts--);
			} while (p.measureText(text) > w);
			// Stepping down stops after setting the first size that fits, with ts one below it: if
			// 3 is the first fitting size, ts is 2 and 3 is returned.
			ts++;
		}
		return ts;
	}

}
