/*
 * Static helpers for the app's ads, toasts, fonts and bitmaps. Most of them reach resources,
 * assets and the window through DefaultActivity.CONTEXT, which must be non-null when they run.
 * Bitmap helpers decode a resource, scale it to a size taken from the display, a view or explicit
 * arguments, and recycle the decoded source once a separate scaled copy exists. The game variants
 * then cut the scaled image into a play area and an ad strip of Level.AD_HEIGHT rows. Fonts and
 * the display size are loaded once and cached in static fields, and showToast, notify and
 * closeToast share lastToast, so each new toast cancels the one still showing.
 */
package com.soltatro;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Bitmap.Config;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.Typeface;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.ads.AdRequest;
import com.google.ads.AdSize;
import com.google.ads.AdView;

import java.util.HashSet;
import java.util.Locale;
import java.util.Random;

public class Utils {

	/**
	 * Passed as the publisher ID to every AdView built in initAdView.
	 */
	public static final String PUB_ID = "YOUR_ADMOB_PUBLISHER_ID";
	public static final int DIGIT_LEVEL_SIZE = 7;
	public static final int LEVELS = 99;

	public static final int BLUE = 0;
	public static final int RED = 1;
	public static final int GREEN = 2;
	public static final int YELLOW = 3;

	public static int SWAP_COUNT = 20;
	public static Random r = new Random();

	/**
	 * Filled lazily by initPrefferedAdSize the first time initAdView builds an ad.
	 */
	private static AdSize adSize;
	/**
	 * Shared by showToast, notify and closeToast, so a new toast of either kind cancels the
	 * previous one.
	 */
	private static Toast lastToast;
	private static TextView toastTextView;
	private static TextView notifyTextView;
	private static LinearLayout notifyLayout;

	private static Typeface tbFont;
	private static Typeface tiFont;

	public static AdSize getPrefferedAdSize(Activity activity) {
		return AdSize.BANNER;
	}

	/**
	 * Returns null when the current layout has no view with id adView. Otherwise it builds the
	 * banner, requests an ad with the keyword set filled in the static block, and adds the banner
	 * to that container. The class is fully initialised before this runs, so keywords is already
	 * filled.
	 */
	public static AdView initAdView(Activity activity) {
		LinearLayout layout = (LinearLayout) activity.findViewById(R.id.adView);
		AdView adView = null;
		if(layout == null) {
			// no ad container in this layout
		}else {
			if(adSize == null) {
				initPrefferedAdSize();
			}
			adView = new AdView(activity, adSize, Utils.PUB_ID);
			AdRequest ad = new AdRequest();
			ad.setKeywords(keywords);
			ad.addTestDevice("826E3B77A45C5ED7CC7DA2209860B906");
			ad.addTestDevice("6C9F40AB4E8E79BD75F66699C2A1DFA1");
			ad.addTestDevice("B764372E144118E00DB46D9487296666");
			ad.addTestDevice("5189E55F71391FC8C656D82C2A75BBC8");
			ad.addTestDevice(AdRequest.TEST_EMULATOR);
			ad.addTestDevice("AE563AB9AC835A1AE6034091A53CDAEC");
			ad.addTestDevice("961990C2C391194DF58DDF1D28DE9189");
			ad.addTestDevice("5E8F0C3672303CA4F45EE3C88B64B453");
			adView.loadAd(ad);
			layout.addView(adView);
		}
		return adView;
	}

	public static void initPrefferedAdSize() {
		adSize = AdSize.BANNER;
	}

	/**
	 * The bkgr argument is a colour resource ID that is resolved through the activity's resources,
	 * not a raw colour value. One text view is created on the first call and reused afterwards,
	 * with only its text and background changed.
	 */
	public static void showToast(Activity parent, String msg, int bkgr, int duration) {
		if(toastTextView == null) {
			toastTextView = new TextView(parent);
			toastTextView.setTextColor(Color.WHITE);
			toastTextView.setPadding(10, 10, 10, 10);
			toastTextView.setGravity(Gravity.CENTER);
			toastTextView.setTextSize(40);
		}
		toastTextView.setText(msg);
		toastTextView.setBackgroundColor(parent.getResources().getColor(bkgr));

		if(lastToast != null) {
			lastToast.cancel();
		}

		Toast toastView = new Toast(parent);
		toastView.setView(toastTextView);
		toastView.setDuration(duration);
		toastView.setGravity(Gravity.CENTER, 0, 0);
		toastView.show();
		lastToast = toastView;
	}

	public static void closeToast() {
		if(lastToast != null) {
			lastToast.cancel();
		}
	}

	/**
	 * scalePercent is a fraction of the display width. For example, on a 480 px wide display 0.25
	 * gives outW 120, and a 240x160 resource then gets a factor of 0.5, so the result is 120x80
	 * with its aspect ratio kept.
	 */
	public static Bitmap  getScaledBitmap(float scalePercent, int resID) {
		Display display = DefaultActivity.CONTEXT.getWindowManager().getDefaultDisplay();
		int width = display.getWidth();
		Bitmap bmp = BitmapFactory.decodeResource(DefaultActivity.CONTEXT.getResources(), resID);
		int w = bmp.getWidth();
		float outW = width*scalePercent;
		float scaleCoeffW = outW/w;
		float h = bmp.getHeight();
		float outH = h*scaleCoeffW;
		Bitmap rescaledBmp = Bitmap.createScaledBitmap(bmp, (int)outW, (int)outH, true);
		// createScaledBitmap hands back the source itself when the size is unchanged.
		if (rescaledBmp != bmp) bmp.recycle();
		return rescaledBmp;
	}

	@SuppressWarnings("deprecation")
	public static Bitmap  getScaledBitmap(float scalePercent, int resID, View view) {
		int width = view.getWidth();
		Bitmap bmp = BitmapFactory.decodeResource(DefaultActivity.CONTEXT.getResources(), resID);
		int w = bmp.getWidth();
		float outW = width*scalePercent;
		float scaleCoeffW = outW/w;
		float h = bmp.getHeight();
		float outH = h*scaleCoeffW;
		Bitmap rescaledBmp = Bitmap.createScaledBitmap(bmp, (int)outW, (int)outH, true);
		// createScaledBitmap hands back the source itself when the size is unchanged.
		if (rescaledBmp != bmp) bmp.recycle();
		return rescaledBmp;
	}

	@SuppressWarnings("deprecation")
	public static Bitmap  getScaledByHeightBitmap(float scalePercent, int resID, View view) {
		int h = view.getHeight();
		Bitmap bmp = BitmapFactory.decodeResource(DefaultActivity.CONTEXT.getResources(), resID);
		int oh = bmp.getHeight();
		float outH = h*scalePercent;
		float scaleCoeffH = outH/oh;
		float w = bmp.getWidth();
		float outW = w*scaleCoeffH;
		Bitmap rescaledBmp = Bitmap.createScaledBitmap(bmp, (int)outW, (int)outH, true);
		// createScaledBitmap hands back the source itself when the size is unchanged.
		if (rescaledBmp != bmp) bmp.recycle();
		return rescaledBmp;
	}

	private static Typeface ttFont;
	public static Typeface getToolTipFont() {
		if(ttFont == null) {
			ttFont = Typeface.createFromAsset(DefaultActivity.CONTEXT.getAssets(),
					"fonts/segoeprb.ttf");
		}
		return ttFont;
	}

	private static Typeface c1Font;
	public static Typeface getC1Font() {
		// Under a Russian default locale the tooltip font is returned in place of c1.ttf.
		if(Locale.getDefault().getLanguage().equals("ru")) {
			return getToolTipFont();
		}else {
			if(c1Font == null) {
				c1Font = Typeface.createFromAsset(DefaultActivity.CONTEXT.getAssets(),
						"fonts/c1.ttf");
			}
			return c1Font;
		}
	}

	/**
	 * Ignores the locale and shares the c1Font cache with getC1Font.
	 */
	public static Typeface getRealC1Font() {
		if(c1Font == null) {
			c1Font = Typeface.createFromAsset(DefaultActivity.CONTEXT.getAssets(),
					"fonts/c1.ttf");
		}
		return c1Font;
	}

	
	public static Typeface getTBFont() {
		if(tbFont == null) {
				tbFont = Typeface.createFromAsset(DefaultActivity.CONTEXT.getAssets(),
						"fonts/treb.ttf");
		}
		return tbFont;
	}

	public static Typeface getTIFont() {
		if(tiFont == null) {
				tiFont = Typeface.createFromAsset(DefaultActivity.CONTEXT.getAssets(),
						"fonts/trei.ttf");
		}
		return tiFont;
	}

	private static final float DEFAULT_DISPLAY_HEIGHT = 800;
	/**
	 * A value of -1 marks the display size as not yet read. getTextSize and the int overload of
	 * getScaledByHeightBitmap both fill it on first use and reuse it afterwards.
	 */
	private static int DISPLAY_WIDTH = -1;
	private static int DISPLAY_HEIGHT = -1;
	public static float getTextSize(float defSize) {
		if(DISPLAY_WIDTH < 0) {
			Display display = DefaultActivity.CONTEXT.getWindowManager().getDefaultDisplay();
			DISPLAY_WIDTH = display.getWidth();
			DISPLAY_HEIGHT = display.getHeight();
		}
		// Text scales linearly against an 800 px tall display. For example, a 1280 px display
		// height with defSize 20 gives 1.6 * 20 = 32. The float constant forces floating-point
		// division.
		return (DISPLAY_HEIGHT/DEFAULT_DISPLAY_HEIGHT)*defSize;
	}

	private static final DisplayMetrics metrics = new DisplayMetrics();
	private static boolean metricInit = false;

	public static final Random random = new Random();

	private static final HashSet<String> keywords;

	static {
		keywords = new HashSet<String>();
		keywords.add("game");
		keywords.add("fun");
		keywords.add("cola");
		keywords.add("music");
		keywords.add("social");
		keywords.add("puzzle");
	}

	/**
	 * Stretches the resource to the full cached display width and height, so the image's aspect
	 * ratio is not kept.
	 */
	public static Bitmap getScaledByHeightBitmap(int scalePercent, int resID) {
		if(DISPLAY_WIDTH < 0) {
			Display display = DefaultActivity.CONTEXT.getWindowManager().getDefaultDisplay();
			DISPLAY_WIDTH = display.getWidth();
			DISPLAY_HEIGHT = display.getHeight();
		}

		Bitmap bmp = BitmapFactory.decodeResource(DefaultActivity.CONTEXT.getResources(), resID);
		Bitmap rescaledBmp = Bitmap.createScaledBitmap(bmp, DISPLAY_WIDTH, DISPLAY_HEIGHT, true);
		if (rescaledBmp != bmp) bmp.recycle();
		return rescaledBmp;
	}

	/**
	 * Width-based scaling that computes its result exactly as the View overload of getScaledBitmap
	 * does.
	 */
	public static  Bitmap getScaledByWidthBitmap(float scalePercent, int resID, View view) {
		int w = view.getWidth();
		Bitmap bmp = BitmapFactory.decodeResource(DefaultActivity.CONTEXT.getResources(), resID);
		int ow = bmp.getWidth();
		float outW = w*scalePercent;
		float scaleCoeffH = outW/ow;
		float outH = bmp.getHeight()*scaleCoeffH;
		Bitmap rescaledBmp = Bitmap.createScaledBitmap(bmp, (int)outW, (int)outH, true);
		// createScaledBitmap hands back the source itself when the size is unchanged.
		if (rescaledBmp != bmp) bmp.recycle();
		return rescaledBmp;
	}

	/**
	 * Fills the view exactly, so the image's aspect ratio is not kept.
	 */
	public static Bitmap getScaledBitmap(int resID, View view) {
		Bitmap bmp = BitmapFactory.decodeResource(DefaultActivity.CONTEXT.getResources(), resID);
		Bitmap rescaledBmp = Bitmap.createScaledBitmap(bmp, view.getWidth(), view.getHeight(), true);
		if (rescaledBmp != bmp) bmp.recycle();
		return rescaledBmp;
	}

	public static Bitmap getScaledBitmap(int resID, float width, float height) {
		Bitmap bmp = BitmapFactory.decodeResource(DefaultActivity.CONTEXT.getResources(), resID);
		Bitmap rescaledBmp = Bitmap.createScaledBitmap(bmp, (int)width, (int)height, true);
		if (rescaledBmp != bmp) bmp.recycle();
		return rescaledBmp;
	}

	/**
	 * Keeps everything below the top Level.AD_HEIGHT rows. For example, with height 800 and
	 * AD_HEIGHT 75, the output is 725 rows tall and starts at scaled row 75, because of the
	 * negative drawing offset.
	 */
	public static Bitmap createBitmapForGame(int resID, float width, float height) {
		Bitmap bmp = BitmapFactory.decodeResource(DefaultActivity.CONTEXT.getResources(), resID);
		Bitmap tmpBmp = Bitmap.createScaledBitmap(bmp, (int)width, (int)height, true);
		if (tmpBmp != bmp) bmp.recycle();
		System.gc();
		Bitmap outBmp = Bitmap.createBitmap((int)width, (int)(height - Level.AD_HEIGHT), Config.ARGB_8888);
		Canvas canvas = new Canvas(outBmp);
		canvas.drawBitmap(tmpBmp, 0, -Level.AD_HEIGHT, null);
		// The pixels have been copied into outBmp, so the scaled intermediate is no longer needed.
		tmpBmp.recycle();
		System.gc();
		return outBmp;
	}

	/**
	 * Keeps only the top Level.AD_HEIGHT rows of the scaled image. The height is raised to at
	 * least 1 because createBitmap rejects a height of 0.
	 */
	public static Bitmap createBitmapForGameAd(int resID, float width, float height) {
		Bitmap bmp = BitmapFactory.decodeResource(DefaultActivity.CONTEXT.getResources(), resID);
		Bitmap tmpBmp = Bitmap.createScaledBitmap(bmp, (int)width, (int)height, true);
		if (tmpBmp != bmp) bmp.recycle();
		System.gc();
		Bitmap outBmp = Bitmap.createBitmap((int)width, (int)(Level.AD_HEIGHT > 0 ? Level.AD_HEIGHT : 1), Config.ARGB_8888);
		Canvas canvas = new Canvas(outBmp);
		canvas.drawBitmap(tmpBmp, 0, 0, null);
		tmpBmp.recycle();
		System.gc();
		return outBmp;
	}

	@SuppressWarnings("deprecation")
	public static void notify(String msg) {
		// A new Toast is created on each call, but the cloud layout and its text view are created
		// only once and reused.
		final Toast toastView = new Toast(DefaultActivity.CONTEXT);

		// The text view's onDraw captures the paint from the call that first created it, so that
		// paint stays in use on later calls.
		final Paint paint = new Paint();
		paint.setColor(Color.RED);

		// The cloud layout and its text view are built once; showToast keeps a text view of its own.
		if(notifyTextView == null) {
			notifyLayout = new LinearLayout(DefaultActivity.CONTEXT) {

				@Override
				protected void onMeasure(int widthMeasureSpec,
						int heightMeasureSpec) {
					super.onMeasure(widthMeasureSpec, heightMeasureSpec);
					// Padding is recomputed after every measure from the size: one fifth of the
					// width on the left and right, one quarter of the height on the top and bottom.
					setPadding((int)(getWidth()/5.0f), (int)(getHeight()/4.0f),
							(int)(getWidth()/5.0f), (int)(getHeight()/4.0f));
				}
			};
			notifyLayout.setBackgroundResource(R.drawable.cloud);
			notifyLayout.setPadding(10, 10, 10, 10);
			notifyLayout.setGravity(Gravity.CENTER);

			notifyTextView = new TextView(DefaultActivity.CONTEXT) {

				@Override
				protected void onDraw(Canvas canvas) {
					// The rectangle goes under the text, which stays readable.
					RectF rect = new RectF(0, 0, getWidth(), getHeight());
					canvas.drawRect(rect, paint);
					super.onDraw(canvas);
				}

				@SuppressWarnings("unused")
				private String[] getLines(String msg, RectF screenRect) {
					String[] res = null;

					paint.setTextSize(screenRect.height());
					float w = paint.measureText(msg);
					float k = w/screenRect.width();
					if(k <= 1) {
						res = new String[]{msg};
					}else if(k <= 1.5){
						paint.setTextSize(screenRect.height()/k);
						res = new String[]{msg};
					}else {
						int kk = (int)(k+1);
						paint.setTextSize(screenRect.height()/kk);
						TextView tv = new TextView(DefaultActivity.CONTEXT);
						tv.setWidth((int)(screenRect.width()));
						tv.setHeight((int)(screenRect.height()));
						tv.setTextSize(30);
						tv.setText("kasjdhkasjdn askhdnaskjdn kasdnsakjdn aisuh qwkldkdlm dscdsfvdscflsdfsdlfsdfsdf dnasjkdbn kdhn asdjkasdn askjdasjdn");
						tv.measure((int)screenRect.width(), (int)screenRect.height());
						tv.getLineCount();
						res = new String[]{msg};
					}
					return res;
				}

			};
			notifyTextView.setLayoutParams(new LinearLayout.LayoutParams(
					LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT));
			notifyTextView.setPadding(10, 10, 10, 10);
			notifyTextView.setGravity(Gravity.CENTER);
			notifyTextView.setTextSize(30);

			notifyLayout.addView(notifyTextView);
		}
		// Only the text changes on later calls, and the layout built on the first call is shown
		// again.
		notifyTextView.setText(msg);


		// Cancels any toast still showing, including one opened by showToast.
		if(lastToast != null) {
			lastToast.cancel();
		}
		toastView.setView(notifyLayout);
		toastView.setDuration(Toast.LENGTH_LONG);
		// Centred, offset down by half of Level.DISPLAY_HEIGHT.
		toastView.setGravity(Gravity.CENTER, 0, (int)(Level.DISPLAY_HEIGHT/2.0f));
		toastView.show();
		lastToast = toastView;
	}

	private static int gcCounter;
	/**
	 * Ignores null and swallows anything thrown while recycling, so callers can pass any bitmap
	 * without checks.
	 */
	public static void dbmp(Bitmap bitmap) {
		if(bitmap != null) {
			try {
				rescycle(bitmap);
			} catch (Throwable e) {

			}
		}
	}


	/**
	 * Reports true whenever the system has any active network entry, without checking whether it
	 * is actually connected.
	 */
	public static boolean isNetworkAvailable() {
		ConnectivityManager connectivityManager = (ConnectivityManager)
				DefaultActivity.CONTEXT.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo activeNetworkInfo = connectivityManager.getActiveNetworkInfo();
		return activeNetworkInfo != null;
	}

	public static void rescycle(Bitmap bm) {
		try {
			// bitmaps are recycled explicitly only before Gingerbread MR1
			if(Build.VERSION.SDK_INT < Build.VERSION_CODES.GINGERBREAD_MR1) {
				bm.recycle();
			}
		} catch(Throwable e) {

		}
	}

}
