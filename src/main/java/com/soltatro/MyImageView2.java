/*
 * Draws the level goal panel for the leftup view, using the pieces and cuts from
 * FigureView.INSTANCE. The static INSTANCE points to the most recently constructed view. On the
 * first draw, the view installs a click listener that shows the goal message, then creates the
 * paint and a 10 s MyBlinkHandler. On each draw, updateTexts rebuilds the strings and positions.
 * While blinking is off, only the now/goal label is painted.
 */
package com.soltatro;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;

public class MyImageView2 extends ImageView implements Blinkable
{

   private Paint paint;
   private float x,y;
   public static MyImageView2 INSTANCE;
   private String pieces,pieceCount,now,cutCount;
   private float px,py;
   private float countX,countY;
   private float nx,ny;
   private float cutsX,cutsY;
   private String text;
   private MyBlinkHandler shortHandler;
   private boolean notInited = true;
   
   public MyImageView2(Context context, AttributeSet attrs) {
      super(context, attrs);
      INSTANCE = this;
      setClickable(true);
   }

   @Override
   protected void onDraw(Canvas canvas)
   {
      super.onDraw(canvas);
      final int id = getId();
      if (id==R.id.leftup) {
            if ( notInited) {
                // The listener is attached on the first draw rather than in the constructor.
                setOnClickListener(new OnClickListener() {
                    public void onClick(View v) {
                        ZGameActivity.INSTANCE.showMsg(
	                              DefaultActivity.CONTEXT.getResources().getString(R.string.CUT_THE_CARTON_SHAPES)+" "+FigureView.INSTANCE.getPieces()+" "+
	                              DefaultActivity.CONTEXT.getResources().getString(R.string.EQUAL_PIECES)+" "+FigureView.INSTANCE.getTargetCuts()+" "+
	                              DefaultActivity.CONTEXT.getResources().getString(R.string.CUTS_EXACTLY),
	                              15000, 0, Level.DISPLAY_HEIGHT/8f, Level.DISPLAY_WIDTH, Level.DISPLAY_HEIGHT/4f, true, true);
                    }
                });
                init( getWidth() / 5.5f, -getHeight() / 6, Color.BLACK);
            }
            // updateTexts calls invalidate, and it is called from onDraw, so every draw schedules
            // the next and the counts are re-read each frame.
            updateTexts();
            if (isShowingText){
            canvas.drawText(pieces, px, py, paint);
            canvas.drawText(pieceCount, countX, countY, paint);
            canvas.drawText(cutCount, cutsX, cutsY, paint);
            }
            // The now/goal label is always drawn, while blinking hides only the other three texts.
            canvas.drawText(now, nx, ny, paint);
      }
      
   }

   private  void updateTexts()
   {
	   
	   // Whenever the level-start flag reads true, the 10 s blink is stopped and started again so
	   // that it runs from the beginning.
	   if (FigureView.INSTANCE.getLevelStartFlag()){
	      shortHandler.stop();shortHandler.start();
	   }
	   final String pieces = DefaultActivity.CONTEXT.getResources().getString(R.string.PIECES);
	   final String pieceCount = FigureView.INSTANCE.getFigureNum()+"";
	   final String goalPieces = FigureView.INSTANCE.getPieces()+"";
	   final String cutCount = "x " + FigureView.INSTANCE.getCuts();
	   // Example: width 240 and height 100 give px=20, text size 25, py=25, countX=30,
	   // countY=53.57, nx=10.
	   px = getWidth()/12;
	   py = (getHeight()-getTextSize())/3f;
	   countX = px + px/2f;
	   countY = py + getTextSize() + py/7f;
	   nx = px - px/2f;
	   // Continuing the example above, ny = 53.57 + 25 + 3.57 = 82.14, and cutsX = 240 - 68.57 =
	   // 171.43, on the same baseline as the count.
	   ny = countY + getTextSize() + py/7f;
	   cutsX = getWidth()-(getWidth()/3.5f);
	   cutsY = countY;
	   
	   this.pieces = pieces;
	   // The count string takes the form "current / goal".
	   this.pieceCount = pieceCount + " / " + goalPieces;
	   this.now = DefaultActivity.CONTEXT.getResources().getString(R.string.NOW_GOAL);
	   this.cutCount = cutCount;
      invalidate();

   }

   private  void init(float px, float py, int color)
   {
      notInited = false;
      paint = new Paint();
      paint.setColor(color);
      paint.setFlags(Paint.LINEAR_TEXT_FLAG);
      paint.setAntiAlias(true);
      paint.setTextSize(getTextSize());
      paint.setTypeface(Utils.getC1Font());
      // shortHandler exists only after the first leftup draw, and both updateTexts and
      // stopBlinking rely on it.
      shortHandler =  new MyBlinkHandler(this, 10000);
   }


   private  float getTextSize()
   {
      // The text is a quarter of the view height.
      return (float)getHeight() / 4;
   }

   
   private boolean isShowingText = true;
   @Override
   public void setBlinking(boolean flag)
   {
      isShowingText = flag;
   }
   @Override
   public boolean getBlinking()
   {
      return isShowingText;
   }

   public void stopBlinking()
   {
      shortHandler.stop();
   }
}
