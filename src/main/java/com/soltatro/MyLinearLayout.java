/*
 * Draws share, rate and free-hints buttons on top of the layout's children and handles touches on
 * them. The first dispatchDraw scales the normal and pressed bitmaps to 0.1 and computes their
 * positions. An ACTION_DOWN inside a button's rect swaps in the pressed image, plays a click, and
 * 30 ms later opens a share chooser, the store page or dialog 102. destroy recycles the bitmaps
 * under the same lock as drawing and sets recycled, so later draws paint nothing.
 */
package com.soltatro;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.RectF;
import android.net.Uri;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.LinearLayout;

public class MyLinearLayout extends LinearLayout implements OnDestoyListener
{

   private boolean notInited = true;
   private Bitmap shareImg,rateImg,fhintsImg,rate,share,shareDr,rateDr,fhintsDr,fhints;
   /**
    * shareRect and rateRect start empty, so they match no touch until init replaces them;
    * fhintsRect is only created in init.
    */
   private RectF shareRect = new RectF(), rateRect = new RectF(), fhintsRect;
   private float x,y1,y2;
   private int xLeft;
   public MyLinearLayout(Context context, AttributeSet attrs)
   {
      super(context, attrs);
      ((DefaultActivity)context).addOnDestoyListener(this);
   }
   public void destroy()
   {
	   // Locking on this matches dispatchDraw, so bitmaps are not recycled while they are being
	   // drawn.
	   synchronized (this) {
	      Utils.dbmp(rate);
	      rate=null;
	      Utils.dbmp(rateDr);
	      rateDr=null;
	      Utils.dbmp(share);
	      share=null;
	      Utils.dbmp(shareDr);
	      shareDr=null;
	      Utils.dbmp(fhintsImg);
	      fhintsImg=null;
	      Utils.dbmp(fhintsDr);
	      fhintsDr=null;
	      // These fields only point at bitmaps that were recycled above, so they are nulled
	      // without recycling them again.
	      shareImg=rateImg=fhints = null;
	      recycled = true;
	   }
   }
   
   private boolean recycled;

   @Override
   protected void dispatchDraw(Canvas canvas)
   {
      // The children are drawn first, so the buttons end up on top of them.
      super.dispatchDraw(canvas);
      synchronized (this) {
         if (recycled) return;
	      if (notInited) {
	         init();
	      }
	      canvas.drawBitmap(shareImg, x,y1, null);
	      canvas.drawBitmap(rateImg, x,y2, null);    
	      // The free-hints button is always drawn with the fhintsDr bitmap, offset by a tenth of
	      // the share bitmap's width.
	      canvas.drawBitmap(fhintsDr, share.getWidth()*0.1f,y1, null);
      }
   }

   private void init()
   {
      notInited = false;
      rateImg = rate = Utils.getScaledBitmap(0.1f, R.drawable.rate_2,this);
      shareImg = share = Utils.getScaledBitmap(0.1f, R.drawable.share,this);
	  fhintsImg =fhints = Utils.getScaledBitmap(0.1f, R.drawable.free_hints_b,this);
      rateDr = Utils.getScaledBitmap(0.1f, R.drawable.rate_2_dr,this);
      shareDr = Utils.getScaledBitmap(0.1f, R.drawable.share_dr,this);
      fhintsDr =  Utils.getScaledBitmap(0.1f, R.drawable.free_hints,this);
      // For example, a width of 500 and a height of 300 with 50x60 bitmaps give x = 445, y1 = (300
      // - 132) / 2 = 84 and y2 = 156, leaving a 12 px gap between the buttons.
      x = getWidth()-share.getWidth()*1.1f;
      y1 = (getHeight()-rate.getHeight()*2.2f)/2;
      y2 = y1 + rate.getHeight()*1.2f;
      // Both the share and rate hit rects are sized from the rate bitmap.
      shareRect = new RectF(x, y1, x+rate.getWidth(), y1+rate.getHeight());
      rateRect = new RectF(x, y2, x+rate.getWidth(), y2+rate.getHeight());   
      fhintsRect =  new RectF(0, y1, 0+fhints.getWidth(), y1+fhints.getHeight());
      
   }

   @Override
   public boolean onTouchEvent(MotionEvent event)
   {
      // Each rect is tested on its own, so one touch inside overlapping rects would trigger each
      // of their actions.
      if (event.getAction()==MotionEvent.ACTION_DOWN)
      {
         if (shareRect.contains(event.getX(), event.getY())){
            shareImg =shareDr;
            SoundManager.i().pClick();
            invalidate();
            // The action is posted 30 ms later, after the invalidate has had a chance to draw the
            // pressed image.
            new Handler().postDelayed(new Runnable()
            {
               public void run()
               {
      	          Intent sendIntent = new Intent(Intent.ACTION_SEND); 
                  sendIntent.setType("text/plain"); 
                  sendIntent.putExtra(android.content.Intent.EXTRA_TEXT,"https://market.android.com/details?id=com.soltatro");
                  
                  ZGameActivity.INSTANCE.startActivity( Intent.createChooser(sendIntent, DefaultActivity. CONTEXT.getResources().getString(R.string.SHARE_WITH)));
               }
            }, 30);
         }
         if (rateRect.contains(event.getX(), event.getY())){
            rateImg = rateDr;
            SoundManager.i().pClick();
            invalidate();
            new Handler().postDelayed(new Runnable()
            {
               public void run()
               {
                  // Opens a market: URI built from this app's package name.
                  ZGameActivity.INSTANCE.startActivity(new Intent(Intent.ACTION_VIEW,  Uri.parse("market://details?id="+ZGameActivity.INSTANCE.getPackageName())));
               }
            }, 30);
         }
         if (fhintsRect.contains(event.getX(), event.getY())){
	        		 fhintsImg = fhintsDr;
	        		 SoundManager.i().pClick();
	        		 invalidate();
	        		 
		           new Handler().postDelayed(new Runnable()
		           {
		              public void run()
		              {
		              	 ZGameActivity.INSTANCE.showDialog(102);
		              }
		           }, 30);
	     } 
      
      }
      // On release, the share and rate images go back to normal.
      if (event.getAction()==MotionEvent.ACTION_UP)
      {
         shareImg = share;
         rateImg = rate;
         invalidate();
      }
      return super.onTouchEvent(event);
   }

}
