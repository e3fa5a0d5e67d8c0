/*
 * A button that plays a click sound when pressed and, for the retry and undo ids, draws an arrow
 * bitmap at its left edge, centred vertically. The bitmap is loaded on the first draw, when the
 * view's height is known, and destroy() releases it.
 */
package com.soltatro;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.Button;

public class MyButton2 extends Button {

    private Bitmap leftDrawble;
    private Paint paint;
    private String text;
    private float x;
    private float y;
    private boolean notInited = true;
    private Paint paint2;
    private int leftDrawbleX;
    private int leftDrawbleY;

    public MyButton2(Context context, AttributeSet attrs) {
        super(context, attrs);
        setTypeface(Utils.getC1Font());
        paint2 = new Paint();
        paint2.setColor(Color.WHITE);
    }

    public void destroy() {
        dbmp(leftDrawble);
        leftDrawble = null;
    }

    /**
     * Releases a bitmap through Utils.rescycle; null is skipped and any Throwable from the release
     * is swallowed.
     */
    public static void dbmp(Bitmap b) {
        if (b != null)
            try {
                Utils.rescycle(b);
            } catch (Throwable e) {
            }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        
        // The sound plays only on ACTION_DOWN, so there is one sound per press; every event still
        // goes to Button so normal click handling keeps working.
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            SoundManager.getInstance(DefaultActivity.CONTEXT).pClick();
        }
        
        return super.onTouchEvent(event);
    }

    @Override
    protected void onDraw(Canvas canvas) {

        super.onDraw(canvas);

        int id = getId();

        // Views with any other id draw as a plain button with no arrow.
        if (id == R.id.res_retry || id == R.id.res_fail_retry) {
            if (notInited) {
                init(R.drawable.strelka_retry);
            }
            canvas.drawBitmap(leftDrawble, leftDrawbleX, leftDrawbleY, null);
        }

        if (id == R.id.res_undo || id == R.id.res_fail_undo) {
            if (notInited) {
                init(R.drawable.strelka_undo);
            }
            canvas.drawBitmap(leftDrawble, leftDrawbleX, leftDrawbleY, null);
        }
    }

    private void init(int imageID) {

        // Runs once per instance, on the first draw, because getHeight() is only valid after
        // layout; e.g. a height of 100 and a bitmap height of 50 give leftDrawbleY = 25.
        notInited = false;

        leftDrawble = Utils.getScaledByHeightBitmap(0.5f, imageID, this);

        leftDrawbleX = 0;
        leftDrawbleY = (getHeight() - leftDrawble.getHeight()) / 2;

    }

}
