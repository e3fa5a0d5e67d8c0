/*
 * Button that applies the shared font, ignoring any Exception while doing so, and plays the click
 * sound on each press before the normal button handling.
 */
package com.soltatro;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.Button;

public class MyButton extends Button {
	private String text;
	private boolean notInited;
	private float y;
	private float x;
	private Paint paint;

	public MyButton(Context context, AttributeSet attrs) {
		super(context, attrs);
		notInited = true;
		try{
		setTypeface(Utils.getC1Font());
		}catch(Exception e){
			
		}
	}
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (event.getAction() == MotionEvent.ACTION_DOWN) {
			SoundManager.i().pClick();
		}
		return super.onTouchEvent(event);
	}
	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		int id = this.getId();
	}

	/**
	 * Centres text in the button, shifted by px and py. With height 100 and text size 40, y is 30
	 * + 32 = 62, plus py.
	 */
	private void init(String text, float px, float py) {
		notInited = false;
		paint=new Paint();
		paint.setColor(Color.WHITE);
		paint.setFlags(Paint.FAKE_BOLD_TEXT_FLAG);
		paint.setAntiAlias(true);
		paint.setTextSize(this.getTextSize());
		paint.setTypeface(Utils.getC1Font());
		float w = paint.measureText(text);
		x = (this.getWidth() - w) / 2f + px;
		y = (this.getHeight() - this.getTextSize()) / 2f + this.getTextSize()
				* 0.8f + py;
		this.text = text;
	}

}
