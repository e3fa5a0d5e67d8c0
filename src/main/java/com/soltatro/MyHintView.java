/*
 * Shows a timed hint panel that fades in and later fades out by itself. showHintDialog sizes and
 * places the view through its FrameLayout margin params and starts a 500 ms fade-in. When the
 * fade-in ends, onAnimationEnd posts this Runnable after SHOW_TIME, and run starts a 200 ms
 * fade-out whose end sets the view GONE; hide cancels the pending run and fades out early. onDraw
 * lays out the bitmaps and text from the view's size on the first draw, then paints the total hint
 * count and an " x 1" award line. destroy, registered with the activity, recycles the bitmaps.
 */
package com.soltatro;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.FrameLayout;

public class MyHintView extends View implements Animation.AnimationListener, Runnable, OnDestoyListener
{

   /**
    * These strings are resolved at class load from DefaultActivity.CONTEXT, so that context must
    * be set before this class is first touched.
    */
   private final static String TOTAL_ = DefaultActivity.CONTEXT.getResources().getString(R.string.TOTAL)+" ";
   private final static String YOU_GOT_A_HINT_POINT = DefaultActivity.CONTEXT.getResources().getString(R.string.YOU_GOT_A_HINT_POINT);
   private float h;
   private float w;
   private RectF margin = new RectF(); 
   /**
    * Layout is deferred to the first onDraw because init needs getWidth and getHeight, which are
    * only meaningful after the view has been laid out.
    */
   private boolean notInited = true;
   private float lampX,lampY, textY, lineY, textX, hintsX, brownTextY, brownTextX, 
	         upLampX, upLampY, upTextX, upTextY;
   private int lineX;
   private Bitmap lineImg,lampImgBig,lampImgSmall;
   private String msg2 = "Prevd mega tost ot lorem ipsem";
   private String text;
   private AlphaAnimation fadeIn = new AlphaAnimation(0,1);
   private AlphaAnimation fadeOut;
   private Handler handler;
   /**
    * The field is static, so the duration passed to the latest showHintDialog call applies to
    * every instance when its fade-in ends.
    */
   private static long SHOW_TIME = 1000;
   private Paint blackPaint,brownPaint,whitePaint;
  

   
   public MyHintView(Context context , AttributeSet psAttributeSet) 
   {
      super(context , psAttributeSet);
      fadeIn.setDuration(500);
      // fillAfter keeps the end alpha, and registering this as listener lets onAnimationEnd chain
      // fade-in, timer and fade-out.
      fadeIn.setFillAfter(true);
      fadeIn.setAnimationListener(this);
      fadeOut = new AlphaAnimation(1.0f, 0.0f);
      fadeOut.setDuration(200);
      fadeOut.setFillAfter(true);
      fadeOut.setAnimationListener(this);
      handler = new Handler();
      blackPaint = new Paint();
      blackPaint.setColor(Color.BLACK);
      blackPaint.setAntiAlias(true);
      blackPaint.setTypeface(Utils.getC1Font());
      brownPaint = new Paint();
      brownPaint.setColor(context.getResources().getColor(R.color.color_brown));
      brownPaint.setAntiAlias(true);
      brownPaint.setTypeface(Utils.getC1Font());
      whitePaint =  new Paint();
      whitePaint.setColor(Color.WHITE);
      whitePaint.setAntiAlias(true);
      whitePaint.setTypeface(Utils.getC1Font());
      
      ((DefaultActivity)context).addOnDestoyListener(this);
   }
   public void destroy()
   {
     dbmp(lineImg);lineImg = null;
     dbmp(lampImgBig);lampImgBig = null;
     dbmp(lampImgSmall);lampImgSmall=null;
   }
   /**
    * Any Throwable from recycling is swallowed, so destroy still nulls the remaining fields.
    */
   public static void dbmp(Bitmap b)
   {
      
      if (b!=null){
         try{
        	 Utils.rescycle(b);
         } catch (Throwable e){}
      }
   }

   public  synchronized void showHintDialog(String text, long showTime, float x, float y, float w, float h)
   {
      SHOW_TIME = showTime;
      setText(text);
      // The pending run is removed first so that a timer left by an earlier hint cannot fade this
      // one out early, and clearAnimation lets the fade-in restart from alpha 0.
      handler.removeCallbacks(this);
      clearAnimation();
      setVisibility(View.VISIBLE);
      setBackgroundResource(R.drawable.back_hint);
      startAnimation(fadeIn);
      margin = new RectF(x,y,x+w,y+h);
      this.w = w;
      this.h = h;
      // Padding is an eighth of the width on each side and a quarter of the height above and
      // below; for example, w=400 and h=200 give 50 on every side.
      setPadding((int)w/8,(int)h/4,(int)w/8,(int)h/4);
      // The cast to FrameLayout.LayoutParams requires the parent to be a FrameLayout.
      ViewGroup.MarginLayoutParams lp = (ViewGroup.MarginLayoutParams)getLayoutParams();
      ((FrameLayout.LayoutParams)lp).gravity = Gravity.TOP;
      lp.width = (int)w;
      lp.height = (int)h;
      lp.setMargins((int)margin.left,(int)margin.top, 0, 0);
   }

   @Override
   protected void onDraw(Canvas canvas)
   {
      if (notInited)
      {
         init();
      }
      // This draws the back_hint background that showHintDialog set.
      super.onDraw(canvas);
      canvas.drawBitmap(lineImg, lineX,lineY, null);

      canvas.drawText(TOTAL_, textX, textY, blackPaint);
      canvas.drawText("x " + SettingsService.i().getHintCount(), hintsX, textY, blackPaint);
      canvas.drawBitmap(lampImgSmall, lampX, lampY, null);

      canvas.drawText(YOU_GOT_A_HINT_POINT, brownTextX, brownTextY, brownPaint);
      canvas.drawBitmap(lampImgBig, upLampX, upLampY, null);
      // A black copy offset by one pixel down and right sits under the white text and acts as a
      // shadow.
      canvas.drawText(" x 1", upTextX + 1, upTextY + 1, blackPaint);
      canvas.drawText(" x 1", upTextX, upTextY, whitePaint);
   }

   /**
    * Positions are fractions of the view height; for example, a height of 210 gives lineY 120,
    * black and white text size 35, and brown text size 26.25.
    */
   private void init()
   {
      notInited = false;
      lineImg = Utils.getScaledBitmap(0.8f, R.drawable.line,this);
      lampImgBig = Utils.getScaledByHeightBitmap(1f/4,R.drawable.bulb,this);
      lampImgSmall = Utils.getScaledByHeightBitmap(0.17f,R.drawable.bulb,this);
      lineX = (getWidth() - lineImg.getWidth()) / 2;
      lineY = 4f*getHeight()/7f;
      blackPaint.setTextSize(getHeight() / 6f);
      whitePaint.setTextSize(getHeight() / 6f);
      brownPaint.setTextSize(getHeight() / 8f);
      // The label, small bulb and count are centred as one group: textX = (width - width of
      // TOTAL_X_14 - bulb width) / 2.
      final float textW = blackPaint.measureText(DefaultActivity.CONTEXT.getResources().getString(R.string.TOTAL_X_14));
      textX = (getWidth() - textW - lampImgSmall.getWidth()) / 2f;
      textY = lineY + 1.5f*lampImgSmall.getHeight();
      lampX = textX + blackPaint.measureText(DefaultActivity.CONTEXT.getResources().getString(R.string.TOTAL)+" ");
      // The bulb's bottom edge sits on the text baseline, and the count starts just after the
      // bulb.
      lampY = textY - lampImgSmall.getHeight();
      hintsX = lampX + lampImgSmall.getWidth(); 
      brownTextX = (getWidth()-brownPaint.measureText(DefaultActivity.CONTEXT.getResources().getString(R.string.YOU_GOT_A_HINT_POINT)))/2;
      brownTextY = lineY - 0.5f*lampImgSmall.getHeight();
      
      upLampX = (getWidth() - blackPaint.measureText(" x 1") - lampImgBig.getWidth()) / 2f;
      // The big bulb spans from 1.75 to 0.75 of its height above the brown line, and the " x 1"
      // baseline lies one bulb height above it.
      upLampY = brownTextY - 1.75f*lampImgBig.getHeight();
      upTextX = upLampX + lampImgBig.getWidth();
      upTextY = brownTextY - lampImgBig.getHeight();
   }

   public void setText(String msg)
   {
      this.text = msg;
      invalidate();
   }

   @Override
   public void onAnimationEnd(Animation animation)
   {
      // After the fade-in, the timer that calls run starts. The end of the fade-out makes the view
      // GONE, which is the state hide checks.
      clearAnimation();
      if (animation == fadeIn){
         handler.postDelayed(this, SHOW_TIME);
      }
      if (animation == fadeOut){
         setVisibility(View.GONE);
      }
   }

   @Override
   public void onAnimationRepeat(Animation animation)
   {

   }

   @Override
   public void onAnimationStart(Animation animation)
   {

   }

   @Override
   public void run()
   {
      // run executes on the looper of the thread that built the view, since the Handler was
      // created in the constructor.
      setText("");
      startAnimation(fadeOut);
   }
   
   public void hide()
   {
      handler.removeCallbacks(this);
      clearAnimation();
      // If the view is already GONE, the fade-out is skipped.
      if (getVisibility()!=View.GONE){
         startAnimation(fadeOut);
      }
   }
}
