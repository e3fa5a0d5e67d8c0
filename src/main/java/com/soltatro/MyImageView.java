/*
 * Draws a text label over the image, with the text, offsets and colour picked by the view id. On
 * the first draw, init creates a paint whose size is the view height divided by textSizeFactor. On
 * every draw, updateTexts re-centres the current text. For the hint button, the first draw may
 * also start a self-reposting loop that makes the label blink after a period without touches.
 * Through Blinkable, setBlinking decides whether the hint text is painted.
 */
package com.soltatro;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.widget.ImageView;

public class MyImageView extends ImageView implements Blinkable
{

   private Paint paint;
   /**
    * These static strings are read from DefaultActivity.CONTEXT when the class loads.
    * EPISODE_SELECT is an instance field, so it is read once per construction.
    */
   private static final String EPISODE_LV = DefaultActivity.CONTEXT.getResources().getString(R.string.EPISODE_LV_)+" ";
   private static final String HOW_TO  = DefaultActivity.CONTEXT.getResources().getString(R.string.HOW_TO);
   private static final String SETTINGS  = DefaultActivity.CONTEXT.getResources().getString(R.string.SETTINGS);
   private String EPISODE_SELECT  = DefaultActivity.CONTEXT.getResources().getString(R.string.EPISODE_SELECT);
   private static final String LEVEL_SELECT  = DefaultActivity.CONTEXT.getResources().getString(R.string.level_select);
   private static final String FAILED  = DefaultActivity.CONTEXT.getResources().getString(R.string.FAILED);
   private static final String HINT_X  = DefaultActivity.CONTEXT.getResources().getString(R.string.HINT_X_)+" ";
   private float x,y;
   /**
    * textSizeFactor divides the view height to give the text size. Each branch sets it before
    * init, because init sizes the paint through getTextSize.
    */
   private float textSizeFactor;
   private String text;

   private MyBlinkHandler blinkHandler;
   
   /**
    * Only the first draw runs init, so that draw's branch fixes the paint colour and size for the
    * life of the view.
    */
   private boolean notInited = true;
   
   public MyImageView(Context context, AttributeSet attrs)
   {
      super(context, attrs);
      setClickable(true);
   }
   
   @Override
   protected void onDraw(Canvas canvas)
   {
      super.onDraw(canvas);
      final int id = getId();
      if (id==R.id.hintButton)
      {
         if (notInited)
         {
            // When the episode is -1, the blink loop is not created and blinkHandler stays null.
            if (FigureView.INSTANCE. episode!=-1){
               blinkHandler = new MyBlinkHandler(this, 1000*60*2);
               // Periodically starts blinking the hint button after a period without touches
               new MyHandler()
               {
                  
                  @Override
                  public void run()
                  {
                     // On each pass, blinking starts when it is idle and no touch has come for
                     // over 12.5 s; otherwise it is stopped. For example, after 13 s idle it
                     // starts, 2.5 s later it is stopped, and 2.5 s after that it starts again.
                     // The loop ends once ZGameActivity.destroyed is true.
                     if (!ZGameActivity.destroyed){
                        if (!blinkHandler.isRunning() && System.currentTimeMillis()-TouchView.lasttouch>BLINK_HINT_TIMEOUT){
                           blinkHandler.start();
                        } else {
                           blinkHandler.stop();
                        }
                        postDelayed(this, BLINK_HINT_TIMEOUT/5);
                     }
                  }
               }.run();
            }
            textSizeFactor = 2.5f;
            // The text given to init is replaced straight away by updateTexts below, with the same
            // offsets.
            init( DefaultActivity.CONTEXT.getResources().getString(R.string.HINT_X_)+" "+SettingsService.i().getHintCount()
                    , getWidth() / 5.5f, -getHeight() / 6, Color.WHITE);
         }
         
         if (SettingsService.i().getHintCount()>0){
            // For example, a width of 220 and a height of 120 give px 40, py -20 and text size 48,
            // so y = 36 + 38.4 - 20 = 54.4.
            updateTexts(HINT_X+SettingsService.i().getHintCount(), getWidth() / 5.5f, -getHeight() / 6);
         } else {
            updateTexts("Free Hints!", getWidth() / 5.5f, -getHeight() / 6);
         }
         if (blink)
         {
            canvas.drawText(text, x, y, paint);
         }
      }
      else
      if (id==R.id.right_up1)
      {
         final Level level = FigureView.INSTANCE.getLevel();
         if (notInited)
         {
            textSizeFactor = 2.5f;
            init( DefaultActivity.CONTEXT.getResources().getString(R.string.EPISODE_LV_)+" " + (FigureView.INSTANCE.episode+1) + "-" + level.levelID
                    , getWidth() / 5.5f, -getHeight() / 6, Color.BLACK);
         }
         // The offsets given to init are overridden here with 0, so the label ends up centred.
         updateTexts("" + EPISODE_LV + (FigureView.INSTANCE.episode+1) + "-" + level.levelID, 0, 0);
         canvas.drawText(text, x, y, paint);
      }
      else
      if (id==R.id.episode_select_text)
      {
         if (notInited)
         {
            textSizeFactor = 2f;
            init(EPISODE_SELECT, 0, 0, Color.parseColor("#387aac"));
         }
         updateTexts(EPISODE_SELECT, 0, 0);
         canvas.drawText(text, x, y, paint);
      }
      else
      if (id==R.id.howto_text)
      {
         if (notInited)
         {
            textSizeFactor = 2f;
            init(HOW_TO, 0, 0, Color.parseColor("#387aac"));
         }
         
         updateTexts(HOW_TO, 0, 0);
         canvas.drawText(text, x, y, paint);
      }
      else
      if (id==R.id.settings_text)
      {
         if (notInited)
         {
            textSizeFactor = 2f;
            init(SETTINGS, 0, 0, Color.parseColor("#387aac"));
         }
         updateTexts(SETTINGS, 0, 0);
         canvas.drawText(text, x, y, paint);
      }
      else
      if (id==R.id.levels_text)
      {
         if (notInited)
         {
            textSizeFactor = 2f;
            init(LEVEL_SELECT, 0, 0, Color.parseColor("#387aac"));
         }
         updateTexts(LEVEL_SELECT, 0, 0);
         canvas.drawText(text, x, y, paint);
      }
      else
      if (id==R.id.stage_failed)
      {
         if (notInited)
         {
            // A factor of 1.1 makes the text nearly as tall as the view.
            textSizeFactor = 1.1f;
            init(FAILED, 0, 0, Color.BLACK);
         }
         updateTexts(FAILED, 0, 0);
         canvas.drawText(text, x, y, paint);
      }
      
      
      
   }
   

   private  void init(String text, float px, float py, int color)
   {
      notInited = false;
      paint = new Paint();
      paint.setColor(color);
      paint.setFlags(Paint.LINEAR_TEXT_FLAG);
      paint.setAntiAlias(true);
      // The paint size is fixed at the height seen on the first draw, while updateTexts recomputes
      // positions from the current height on every draw.
      paint.setTextSize(getTextSize());
      paint.setTypeface(Utils.getC1Font());
      updateTexts(text, px, py);
   }

   private  void updateTexts(String text, float px, float py)
   {
	  final float w = paint.measureText(text);
      // The text is centred horizontally and then moved by px. The baseline goes 0.8 of the text
      // size below the top of a vertically centred text box, then is moved by py.
      x = (getWidth()-w)/2+px;
      y = (getHeight()-getTextSize())/2+getTextSize()*0.8f+py;
      this.text = text;
   }

   private  float getTextSize()
   {
      return  getHeight() / textSizeFactor;
   }

   
   /**
    * Blinking starts as true, so the hint text is drawn until a blink handler clears it.
    */
   private boolean blink = true;
   @Override
   public void setBlinking(boolean flag)
   {
      blink = flag;
   }
   @Override
   public boolean getBlinking()
   {
      return blink;
   }


   /**
    * This is the 12.5 s idle threshold; the loop checks every fifth of it, which is 2.5 s.
    */
   protected static final long BLINK_HINT_TIMEOUT = 12500;

}
