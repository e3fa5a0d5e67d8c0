/*
 * A button drawn as a tilted, wobbling banner with a blinking bulb and the "Free Hints" label,
 * where only taps inside a four-sided outline count. The constructor scales the bitmaps from the
 * display width, builds the outline path and starts a Handler loop every 100 ms that updates the
 * tilt and bulb frame and redraws. The first onDraw turns the path into a Region clipped to the
 * view. onTouchEvent records whether the touch fell inside that region, and onClick reads that
 * flag. destroy() releases the bitmaps, and the loop ends on its next tick once bg is null.
 */
package com.soltatro;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Region;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;

public class MyFreeHintsButton extends Button implements OnDestoyListener, View.OnClickListener {
    private Path path;
    private Bitmap bg;
    private Bitmap bulb;
    private Bitmap bulbOff;
    private Paint paint;
    private float strockWidth;
    private Paint paintText;

    public MyFreeHintsButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.setOnClickListener(this);

        // The label size is a ninth of the display width, and tw holds the label's width measured
        // with that paint.
        textHeight = Level.DISPLAY_WIDTH / 9f;
        paintText = new Paint();
        paintText.setColor(Color.BLACK);
        paintText.setStyle(Paint.Style.STROKE);
        paintText.setAntiAlias(true);
        paintText.setTypeface(Utils.getRealC1Font());
        paintText.setTextSize(textHeight);
        tw = paintText.measureText("Free Hints");

        ZGameActivity.CONTEXT.addOnDestoyListener(this);

        // The banner is 4/5 of the display width and keeps a 485:140 aspect ratio; e.g. a width of
        // 800 gives a height of about 230.9.
        float width = Level.DISPLAY_WIDTH / 5f * 4f, height = width / 485 * 140;

        bg = Utils.getScaledBitmap(R.drawable.settings_empty, width, height);

        path = new Path();

        // The outline is in the banner's coordinates and ends where it started. Points past the
        // view, such as height * 1.7f, are cut away when onDraw clips the region to the view
        // bounds.
        path.moveTo(width / 40, height * 0.9f);
        path.lineTo(width / 15, 0);
        path.lineTo(width - width / 30, height * 0.85f);
        path.lineTo(width - width / 10, height * 1.7f);
        path.lineTo(width / 40, height * 0.9f);

        // The bulb is half the banner height, and its width keeps a 56:71 ratio.
        float mHeight = height / 2;
        float mWidth = 56f * mHeight / 71f;
        bulb = Utils.getScaledBitmap(R.drawable.bulb, mWidth, mHeight);
        bulbOff = Utils.getScaledBitmap(R.drawable.bulb_off, mWidth, mHeight);
        currentBulb = bulb;

        handler = new Handler();
        handler.postDelayed(new Runnable() {

            @Override
            public void run() {

                // For counter values 0 to 19 the tilt flips between +2 and -2 on each tick, for 20
                // to 29 it is 0, and at 30 counter resets to 0 and is then incremented to 1. The
                // cycle is about 3 s.
                if (counter < 20) {
                    ang = ang > 0 ? -2 : 2;
                } else if (counter < 30) {
                    ang = 0;
                } else {
                    counter = 0;
                }

                counter++;

                // The bulb frame alternates every 5 ticks (about 0.5 s): counter values 0 to 4
                // show bulb, and 5 to 9 show bulbOff.
                if (counter / 5 % 2 == 0) {
                    currentBulb = bulb;
                } else {
                    currentBulb = bulbOff;
                }
                // destroy() nulls bg, so the loop returns here without reposting and stops.
                if (bg == null) {
                    return;
                }
                // Redraws only after the first onDraw has built the region.
                if (inited) {
                    invalidate();
                }

                postDelayed(this, 100);

            }
        }, 100);

    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    private Handler handler;
    private float tw;
    private Region region;
    private boolean inited;
    private float textHeight;
    protected int counter;
    private Bitmap currentBulb;
    protected float ang;
    private boolean inRegion;

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // The region is built on the first draw because the view size is 0 before layout.
        if (!inited) {
            region = new Region();
            region.setPath(path, new Region(0, 0, this.getWidth(), this.getHeight()));
            inited = true;
        }
        canvas.save();

        // The transforms sit between save() and restore(), so only the banner, bulb and label are
        // scaled by 0.9, rotated 15 degrees plus the current wobble around the view centre, and
        // shifted.
        canvas.scale(0.9f, 0.9f);

        canvas.rotate(15 + ang, getWidth() / 2, this.getHeight() / 2);

        canvas.translate(-getWidth() / 2.2f, -getHeight() / 4f);

        canvas.drawBitmap(bg, getWidth() / 2, getHeight() / 2, null);
        canvas.drawBitmap(currentBulb, getWidth() / 1.8f, getHeight() / 1.6f, null);
        canvas.drawText("Free Hints", getWidth() / 1.45f, getHeight() * 0.9f, paintText);
        canvas.restore();

    }

    @Override
    public void destroy() {
        // Nulling bg here is also what ends the animation loop started in the constructor.
        Utils.dbmp(bg);
        bg = null;

        Utils.dbmp(bulb);
        bulb = null;

        Utils.dbmp(bulbOff);
        bulbOff = null;

        currentBulb = null;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Only the inside-region flag is stored; onClick reads it once the click is recognised.
        inRegion = region.contains((int) event.getX(), (int) event.getY());
        return super.onTouchEvent(event);
    }

    @Override
    public void onClick(View v) {
        // unPause() runs on every click; only a click whose last touch lay inside the shaped
        // region opens the free-hints dialog.
        ZGameActivity.INSTANCE.unPause();
        if (inRegion) {
            ZGameActivity.INSTANCE.showDialog(ZGameActivity.GOLD_DIALOG);
        }
    }
}
