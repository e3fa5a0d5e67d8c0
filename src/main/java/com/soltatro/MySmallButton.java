/*
 * Draws an icon on a Button, choosing it by the view's id on the first onDraw and placing it from
 * the view's size. Two-state buttons keep both images and pick one on every draw from the current
 * SettingsService value. The rate button becomes a share button when settings ask for it, and
 * starts a MyBlinkHandler unless the user has already shared or rated. setBlinking, from
 * Blinkable, hides that icon while false. A click sound plays on each press, and destroy recycles
 * the icons.
 */
package com.soltatro;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.Button;

public class MySmallButton extends Button implements Blinkable, OnDestoyListener {

	private boolean notInited = true;
	
	private Bitmap leftDrawble;
	private Bitmap[] leftDrawbles;
	private int leftDrawbleX;
	private int leftDrawbleY;
	/**
	 * Starts true, so the rate icon shows until setBlinking turns it off.
	 */
	private boolean blink = true;
	private MyBlinkHandler blinkHandler;
	
	boolean showShare;
	
	public MySmallButton(Context context, AttributeSet attrs) {
		super(context, attrs);
		setTypeface(Utils.getC1Font());
		((DefaultActivity) context).addOnDestoyListener(this);
	}

	@Override
	public void destroy() {
		dbmp(leftDrawble);
		leftDrawble = null;
		if (leftDrawbles != null) {
			for (int i = 0; i < leftDrawbles.length; i++) {
				dbmp(leftDrawbles[i]);
				leftDrawbles[i] = null;
			}
		}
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
	public boolean onTouchEvent(MotionEvent event) {
		if (event.getAction() == MotionEvent.ACTION_DOWN) {
			SoundManager.getInstance(DefaultActivity.CONTEXT).pClick();
		}
		return super.onTouchEvent(event);
	}
	
	@Override
	protected void onDraw(Canvas c) {
		super.onDraw(c);
		
		// Ids with no branch below get only the plain Button drawing.
		int id = getId();
		
		if (id == R.id.btnRate) {
			if (notInited) {
				// This is read once, on the first draw; the label and icon are not re-checked on
				// later draws.
				showShare = SettingsService.i().isToShowShare();
				
				if (showShare) {
					setText(DefaultActivity.CONTEXT.getResources().getString(R.string.SHARE));
					init(R.drawable.share_white);
					if (!SettingsService.i().isShared()) {
						blinkHandler = new MyBlinkHandler(this, 30000);
						blinkHandler.start();
					}
				} else {
					setText(DefaultActivity.CONTEXT.getResources().getString(R.string.RATE));				
					init(R.drawable.rate);
					if (!SettingsService.i().isRated()) {
						blinkHandler = new MyBlinkHandler(this, 30000);
						blinkHandler.start();
					}
				}
				
			}
			if (blink) {
				c.drawBitmap(leftDrawble, leftDrawbleX, leftDrawbleY, null);
			}
		}
		
		if (id == R.id.btnSettings) {
			if (notInited) {
				init(R.drawable.shesterenka);
			}
			c.drawBitmap(leftDrawble, leftDrawbleX, leftDrawbleY, null);
		}
		
		if (id == R.id.volumeMode) {
			if (notInited) {
				init(new int[] {R.drawable.zvuk_on, R.drawable.zvuk_off});
			}
			// Index 0 is the on image and 1 the off image.
			c.drawBitmap(leftDrawbles[SettingsService.getInstance(getContext()).isSoundOn() ? 0 : 1], leftDrawbleX, leftDrawbleY, null);
		}
		
		if (id == R.id.musicMode) {
			if (notInited) {
				init(new int[] {R.drawable.music_on, R.drawable.music_off});
			}
			c.drawBitmap(leftDrawbles[SettingsService.i().isMusicOn() ? 0 : 1], leftDrawbleX, leftDrawbleY, null);
		}
		if (id == R.id.gridMode) {
			if (notInited) {				
				init(new int[] {R.drawable.grid, R.drawable.grid_off});
			}
			c.drawBitmap(leftDrawbles[SettingsService.getInstance(getContext()).isGridOn() ? 0 : 1], leftDrawbleX, leftDrawbleY, null);
		}
		
		if (id == R.id.btnTouchMode) {
			if (notInited) {				
				init(new int[] {R.drawable.palez1, R.drawable.palez2});
			}
			// Index 0 is used for any touch mode other than MODE_MULTITOUCH.
			c.drawBitmap(leftDrawbles[SettingsService.getInstance(getContext()).getTouchMode() != SettingsService.MODE_MULTITOUCH ? 0 : 1], 
					leftDrawbleX, leftDrawbleY, null);
		}
		
		if (id == R.id.res_next_level || id == R.id.res_fail_skip) {
			if (notInited) {
				initRight(R.drawable.strelochki);
			}
			c.drawBitmap(leftDrawble, leftDrawbleX, leftDrawbleY, null);
		}
	}

	private void initRight(int imageID) {
		notInited = false;
		leftDrawble = Utils.getScaledByHeightBitmap(0.3f, imageID, this);
		// The icon is right-aligned with a margin of width / 14, and the skip button moves it in
		// by another width / 14, so at width 280 the icon ends 20 or 40 px from the edge.
		leftDrawbleX = getWidth() - getWidth() / 14 - leftDrawble.getWidth();
		if (getId() == R.id.res_fail_skip) {
			leftDrawbleX -= getWidth() / 14;
		}
		leftDrawbleY = (getHeight() - leftDrawble.getHeight()) / 2;
	}

	private void init(int imageID) {
		notInited = false;
		leftDrawble = Utils.getScaledByHeightBitmap(0.5f, imageID, this);
		// Single icons sit at width / 7, scaled to half the view height and centred vertically.
		leftDrawbleX = getWidth() / 7;
		leftDrawbleY = (getHeight() - leftDrawble.getHeight()) / 2;
	}

	private void init(int[] imageIDS) {
		notInited = false;
		
		leftDrawbles = new Bitmap[imageIDS.length];
		for (int i = 0; i < imageIDS.length; i++) {
			leftDrawbles[i] = Utils.getScaledByHeightBitmap(0.5f, imageIDS[i], this);
		}
		
		leftDrawbleX = getWidth() / 9;
		// Vertical centring uses the first image's height for the whole set.
		leftDrawbleY = (getHeight() - leftDrawbles[0].getHeight()) / 2;
		
	}

	@Override
	public void setBlinking(boolean blink) {
		this.blink = blink;
	}

	@Override
	public boolean getBlinking() {
		return blink;
	}

	/**
	 * Does nothing when no blink handler was started.
	 */
	public void stopBlinking() {
		if (blinkHandler != null) {
			blinkHandler.stop();
		}
	}
}
