/*
 * Splash screen that shows a progress bar while a worker thread picks the touch mode, prepares
 * figure bitmaps, generates the levels and creates the sound manager. Real progress lives in
 * progres, which the worker and the sound callbacks raise. A handler tick every 100 ms moves the
 * displayed pseudoProgres toward it by at most 10. Once loaded is true and the display has caught
 * up, the tick starts FirstActivity and finishes this screen.
 */
package com.soltatro;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.ViewGroup;
import android.widget.TextView;

import com.greystripe.android.sdk.GSSDK;

public class LoadingActivity extends DefaultActivity implements SoundManager.LoadListener{
	protected static final long SLEEP_TIME = 100;
	private int progress = 0;
	private MyProgresBar progressBar;
	private int progres;
	private int pseudoProgres;
	private boolean loaded;
	public static GSSDK gsdk;
	
	
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		loaded=false;
		setContentView(R.layout.loading);
		
		TextView tv= (TextView) findViewById(R.id.loadingText);
		tv.setTextSize(Level.DISPLAY_HEIGHT/25f);
		tv.setTypeface(Utils.getC1Font());
		final Handler handler = new Handler();

		progressBar = (MyProgresBar) findViewById(R.id.myprogress);

		ViewGroup.MarginLayoutParams parameters = (ViewGroup.MarginLayoutParams) progressBar
				.getLayoutParams();
		parameters.setMargins((int) (Level.DISPLAY_HEIGHT / 10.f), 0,
				(int) (Level.DISPLAY_HEIGHT / 10.f), 0);
		progressBar.getLayoutParams().height = (int) (Level.DISPLAY_HEIGHT / 20.f);

		
		
		SoundManager.loadListener=this;
		
		// Starts at 10 so the bar moves on the first tick.
		progres=10;
		pseudoProgres=0;
		handler.postDelayed(new Runnable() {
			@Override
			public void run() {
				// Back on the splash finishes it; then the ticker ends and starts nothing.
				if (isFinishing()) {
					return;
				}
				int pos = pseudoProgres;
				if (pos < progres) {
					// Example: display at 20 and progres at 55 gives 30. Display at 50 gives 55,
					// since 60 is not below 55.
					if(pos+10<progres)pseudoProgres+=10;
					else pseudoProgres=progres;
					if (pseudoProgres >= 100) {
						pseudoProgres = 100;
						if (loaded) {
							startActivity(new Intent(LoadingActivity.this,
									FirstActivity.class));
	
							finish();
						}else{
							handler.postDelayed(this, SLEEP_TIME);
						}
					}else{
							handler.postDelayed(this, SLEEP_TIME);
					}
				} else {
					// Already caught up, so only loaded decides whether to leave or tick again.
					pseudoProgres=progres;
					if (loaded) {
						startActivity(new Intent(LoadingActivity.this,
								FirstActivity.class));

						finish();
					}else{
						handler.postDelayed(this, SLEEP_TIME);
					}
				}
				progressBar.setProgres(pseudoProgres);	
			}
		}, 20);
		
		Thread t=new Thread() {
			@Override
			public void run() {
				progres=20;
				 
				// Default mode is single touch, which stays in place if probing the multitouch
				// feature throws an Error.
				SettingsService.MULTITOUCH_MODE=SettingsService.NO_MULTITOUCH;
				try{
				MultiTouchValidator mv = new MultiTouchValidator(LoadingActivity.this);
				SettingsService.MULTITOUCH_MODE=mv.getTouchMode(LoadingActivity.this);
				}catch(Error e){}
				
				progres=30;		
				Figure.initBitmpas();
				
				progres=55;
				if(Level.notInited)Level.generateLevels();
				
				SoundManager.getInstance(CONTEXT);
				// Posted to the UI thread, so loaded and the final 100 are set there, after all
				// the loading steps above.
				progressBar.post(new Runnable() {
					@Override
					public void run() {
						gsdk = GSSDK.initialize(getApplicationContext(), "YOUR_GREYSTRIPE_APP_ID");
						if(gsdk!=null){
						gsdk.setOrientation(1);
						}
						System.gc();
						progres=100;
						loaded=true;
					}
				});
			}
		};
		t.start();
	}

	@Override
	public void soundLoaded(boolean loaded) {
		// Each sound load report adds 3. Once a report says loading is done, the listener is
		// released.
		progres+=3;
		if(loaded){
			SoundManager.destroyListener();
		}
	}

}
