/*
 * A LinearLayout that shows a message on a cloud background at a given position and size. It fades
 * in over 500 ms, waits the show time, then clears the text, swaps to a second background and
 * fades out over 200 ms before going GONE. The view listens to its own animations: the end of the
 * fade-in posts the view itself as a Runnable, run starts the fade-out, and the end of the
 * fade-out hides it. The nested MyTextView picks the largest text size that fits its box and
 * centers each line.
 */
package com.soltatro;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

public class MyToastView extends LinearLayout implements Animation.AnimationListener,
		Runnable {

	private boolean hideOnTouch;
	private AlphaAnimation fadeIn, fadeOut;
	private MyTextView toastTextView;
	private String defaultMessage;
	private RectF margin = new RectF();
	private float toastWidth, toastHeight;
	private Handler handler;
	/**
	 * Static, so each showToast call sets the show time for every instance; it is read only when a
	 * fade-in ends.
	 */
	private static long SHOW_TIME = 1000;

	/**
	 * True while the fade-out started by run is playing, so hide() does not restart it; cleared
	 * when the fade-out ends or by hideImmediately.
	 */
	private boolean startedHide;

	private boolean isTransparent;

	public MyToastView(Context context, AttributeSet attrs) {
		super(context, attrs);

		toastTextView = new MyTextView(context);
		toastTextView.setLayoutParams(new LayoutParams(
				LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
		defaultMessage = "Prevd mega tost ot lorem ipsem";
		toastTextView.setText(defaultMessage);
		addView(toastTextView);

		fadeIn = new AlphaAnimation(0f, 1f);
		fadeIn.setDuration(500);
		fadeIn.setFillAfter(true);
		fadeIn.setAnimationListener(this);

		fadeOut = new AlphaAnimation(1f, 0f);
		fadeOut.setDuration(200);
		fadeOut.setFillAfter(true);
		fadeOut.setAnimationListener(this);

		// The no-argument Handler binds to the constructing thread's Looper, so the posted run
		// executes on that thread.
		handler = new Handler();
	}

	public synchronized void showToast(String text, long showTime, float x,
			float y, float width, float height, boolean hideOnTouch,
			boolean isTransparent) {
		this.isTransparent = isTransparent;
		this.hideOnTouch = hideOnTouch;
		MyToastView.SHOW_TIME = showTime;
		clearAnimation();
		// Drops a pending hide from an earlier toast so the new one gets its full show time; it
		// runs after clearAnimation, whose end of a fade-in posts one.
		handler.removeCallbacks(this);
		setVisibility(View.VISIBLE);
		setBackgroundResource(DefaultActivity.CONTEXT == ZGameActivity.INSTANCE && isTransparent ? R.drawable.cloud_tr
				: R.drawable.cloud);

		startAnimation(fadeIn);

		this.margin = new RectF(x, y, x + width, y + height);
		this.toastWidth = width;
		this.toastHeight = height;

		// The text box must be sized before setText, which fits the text to it; with width 400 and
		// height 200, padding is 50 on each side and the text box is 300 by 100.
		toastTextView.width = (int) (width * 0.75f);
		toastTextView.height = (int) (height * 0.5f);
		setText(text);

		setPadding((int) (width / 8), (int) (height / 4), (int) (width / 8),
				(int) (height / 4));

		// The cast needs the view to already have FrameLayout params; the top-left margins place
		// the toast at x, y.
		MarginLayoutParams lp = (MarginLayoutParams) getLayoutParams();
		((FrameLayout.LayoutParams) lp).gravity = Gravity.TOP;
		lp.width = (int) width;
		lp.height = (int) height;
		lp.setMargins((int) margin.left, (int) margin.top, 0, 0);
	}

	public void setText(String msg) {
		toastTextView.setText(msg);
	}

	@Override
	public void onAnimationEnd(Animation anim) {
		// Dropping the finished animation leaves the view fully opaque, which matches the end of a
		// fade-in and is hidden by GONE after a fade-out.
		clearAnimation();
		if (anim == fadeIn) {
			handler.postDelayed(this, MyToastView.SHOW_TIME);
		}
		if (anim == fadeOut) {
			startedHide = false;
			setVisibility(View.GONE);
		}
	}

	@Override
	public void onAnimationRepeat(Animation anim) {

	}

	@Override
	public void onAnimationStart(Animation anim) {

	}

	@Override
	public synchronized void run() {
		// Skips if the view is already gone, for example after hideImmediately.
		if (getVisibility() != View.GONE) {
			startedHide = true;
			setText("");
			setBackgroundResource(DefaultActivity.CONTEXT == ZGameActivity.INSTANCE && isTransparent  ? R.drawable.poup_cloud_tr
					: R.drawable.poup_cloud);
			startAnimation(fadeOut);
		}

	}

	public synchronized void hide() {
		if (getVisibility() != View.GONE && !startedHide) {
			// Cuts short a fade-in that is still playing and starts the fade-out now instead of
			// after the show time.
			clearAnimation();
			run();
		}
	}
	public synchronized void hideImmediately() {
		if (getVisibility() != View.GONE) {
			// Cancels the scheduled fade-out and resets startedHide so a later hide() still works.
			handler.removeCallbacks(this);
			clearAnimation();
			startedHide = false;
			setVisibility(View.GONE);
		}
	}

	public void hideOnTouch() {
		if (hideOnTouch) {
			this.hide();
		}
	}

	public static class MyTextView extends View {

		/**
		 * Horizontal inset on each side of the text box, one fortieth of the display width.
		 */
		private static final float PD = Level.DISPLAY_WIDTH / 40f;
		private Paint p;
		private float[] offsets;
		private String[] texts;

		public int width, height;
		private float startY;
		private int lineGap;

		public MyTextView(Context context) {
			super(context);
			p = new Paint();
			p.setTypeface(Utils.getToolTipFont());

			p.setColor(Color.DKGRAY);

			p.setStyle(Paint.Style.FILL);
			p.setAntiAlias(true);
		}

		public void setText(String text) {

			// An empty string still gives one empty line, so the divisions below never divide by
			// zero.
			this.texts = text.split("\n");

			boolean isBigger;
			float nt = 3;
			float w = width - 2 * PD;
			// Each line gets height / lines in integer math, four fifths for the glyphs and one
			// fifth as gap; height 100 with two lines gives h 40 and lineGap 10.
			float h = height / texts.length * 4 / 5;
			lineGap = (height / texts.length * 1) / 5;
			float fitTextSize = 0;
			// Grow the text size until a line no longer fits or the size limit is reached
			while (true) {
				isBigger = true;
				fitTextSize = nt++;
				p.setTextSize(fitTextSize);
				for (int i = 0; i < texts.length; i++) {
					float tw = p.measureText(texts[i]);
					if (w < tw) {
						isBigger = false;
						break;
					}
				}
				// Stops at the first size where a line overflows, or once the size would reach h.
				// An overflowing size falls back one step, so the result is never below 2.
				if (!isBigger || !(nt < h)) {
					// With h 40 and every line fitting, the loop ends at nt 40 and keeps 39; if a
					// line first overflows at size 20, nt is 21 and 19 is used.
					fitTextSize = isBigger ? nt - 1 : nt - 2;
					p.setTextSize(fitTextSize);
					break;
				}
			}

			offsets = new float[texts.length];

			for (int i = 0; i < offsets.length; i++) {
				float tw = p.measureText(texts[i]);
				// Centers each line within the inner width, then shifts it right by the left
				// inset.
				offsets[i] = (w - tw) / 2 + PD;
			}

			// Centers the block by its total glyph height; the gaps are left out of this sum.
			startY = (height - fitTextSize * texts.length) / 2;

			invalidate();
		}

		@Override
		protected void onDraw(Canvas canvas) {
			super.onDraw(canvas);

			// First baseline: the top of the block plus one text size, raised by one and a half
			// gaps.
			float y = startY + p.getTextSize() - 1.5f * lineGap;

			if (texts != null) {
				for (int i = 0; i < texts.length; i++) {
					canvas.drawText(texts[i], offsets[i], y, p);
					y += p.getTextSize() + lineGap;
				}
			}
		}
	}
}
