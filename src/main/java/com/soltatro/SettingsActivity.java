/*
 * Builds the settings screen: a back button, toggle buttons for touch mode, music, sound and grid,
 * and a credits text, all sized from Level.DISPLAY_WIDTH and DISPLAY_HEIGHT. Each toggle reads its
 * current value from SettingsService, stores the flipped value and relabels itself. Before the
 * touch toggle is shown, the device's multitouch support is probed into the static
 * SettingsService.MULTITOUCH_MODE. The back button and the back key set intentStart so that
 * onPause leaves the background music playing; any other pause stops it.
 */
package com.soltatro;

import android.graphics.Color;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.TextView;

public class SettingsActivity extends DefaultActivity {

	@Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.settings);
        ImageButton bbtn = ((ImageButton)findViewById(R.id.btnBack));
        ViewGroup.LayoutParams lp = bbtn.getLayoutParams();
        ((ViewGroup.MarginLayoutParams)lp).setMargins(Level.DISPLAY_HEIGHT/30, 0, 0, Level.DISPLAY_HEIGHT/30);
        lp.width = Level.DISPLAY_WIDTH/6;
        lp.height = Level.DISPLAY_WIDTH/6;
		bbtn.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
            	SoundManager.i().pClick();
        		// Marks this as an in-app exit, so onPause does not stop the music.
        		intentStart = true;
        		finish();
            }
        });
		final Button btn = ((Button)findViewById(R.id.btnTouchMode));
		// Reset before probing, so if the validator throws an Error the mode stays NO_MULTITOUCH
		// and the touch button gets hidden.
		SettingsService.MULTITOUCH_MODE = SettingsService.NO_MULTITOUCH;
		try {
			MultiTouchValidator validator = new MultiTouchValidator(this);
			SettingsService.MULTITOUCH_MODE = validator.getTouchMode(this);
		} catch (Error e) {			
		}

		// With no multitouch, getTouchMode always answers single touch, so the hidden button's
		// label would never change anyway.
		if (SettingsService.MULTITOUCH_MODE == SettingsService.NO_MULTITOUCH) {
			btn.setVisibility(View.GONE);
		}
		int textID = 0;
		switch (SettingsService.getInstance(this).getTouchMode()) {
			case SettingsService.MODE_MULTITOUCH:
				textID = R.string.multitouch;
				break;
			case SettingsService.MODE_SINGLE_TOUCH:
				textID = R.string.singleTouch;
				break;
		}
		btn.setText(getResources().getString(textID));
		initButtonSize(btn);
		// Flips between the two stored modes; setTouchMode also records that the user has chosen a
		// mode.
		btn.setOnClickListener(new View.OnClickListener() {			
			public void onClick(View v) {
				int textID = 0;
				switch (SettingsService.getInstance(SettingsActivity.this).getTouchMode()) {
					case SettingsService.MODE_MULTITOUCH:
						SettingsService.getInstance(SettingsActivity.this).setTouchMode(SettingsService.MODE_SINGLE_TOUCH);
						textID = R.string.singleTouch;
						break;
					case SettingsService.MODE_SINGLE_TOUCH:
						SettingsService.getInstance(SettingsActivity.this).setTouchMode(SettingsService.MODE_MULTITOUCH);
						textID = R.string.multitouch;
						break;
				}
				btn.setText(getResources().getString(textID));
			}
		});
		final Button musBtn = ((Button)findViewById(R.id.musicMode));
		boolean musicOn = SettingsService.i().isMusicOn();
		musBtn.setText(getResources().getString(musicOn?R.string.MUSIC_ON:R.string.MUSIC_OFF));
		initButtonSize(musBtn);
		musBtn.setOnClickListener(new View.OnClickListener() {			
			public void onClick(View v) {
				SettingsService service = SettingsService.i();
				// res is the new music state; music starts at volume 0.8 or stops at once, rather
				// than waiting for the next screen.
				boolean res = SettingsService.i().isMusicOn()?false:true;
				service.saveMusicOn(res);
				musBtn.setText(getResources().getString(SettingsService.i().isMusicOn()?R.string.MUSIC_ON:R.string.MUSIC_OFF));
				if (res) {
					SoundManager.getInstance(CONTEXT).playBgLoop(R.raw.beach_party, 0.8f);
				} else {
					SoundManager.getInstance(CONTEXT).stopBgLoop();
				}
			}
		});
		final Button volBtn = ((Button)findViewById(R.id.volumeMode));
		boolean soundOn = SettingsService.getInstance(this).isSoundOn();
		volBtn.setText(getResources().getString(soundOn?R.string.SOUND_ON:R.string.SOUND_OFF));
		initButtonSize(volBtn);
		volBtn.setOnClickListener(new View.OnClickListener() {			
			public void onClick(View v) {
				// Only the stored flag changes here; nothing is played or stopped.
				SettingsService.getInstance(SettingsActivity.this).saveSoundOn(!SettingsService.getInstance(SettingsActivity.this).isSoundOn());
				volBtn.setText(getResources().getString(SettingsService.getInstance(SettingsActivity.this).isSoundOn()?R.string.SOUND_ON:R.string.SOUND_OFF));
			}
		});
		final Button gridBtn = ((Button)findViewById(R.id.gridMode));
		boolean gridOn = SettingsService.getInstance(this).isGridOn();
		gridBtn.setText(getResources().getString(gridOn?R.string.GRID_ON:R.string.GRID_OFF));
		initButtonSize(gridBtn);
		gridBtn.setOnClickListener(new View.OnClickListener() {			
			public void onClick(View v) {
				SettingsService.getInstance(SettingsActivity.this).saveGridOn(!SettingsService.getInstance(SettingsActivity.this).isGridOn());
				gridBtn.setText(getResources().getString(SettingsService.getInstance(SettingsActivity.this).isGridOn()?R.string.GRID_ON:R.string.GRID_OFF));
			}
		});
		TextView cText = ((TextView)findViewById(R.id.credits));
		// Text size scales with width, e.g. 720 / 40 = 18.
		cText.setTextSize(Level.DISPLAY_WIDTH/40);
		cText.setTypeface(Utils.getC1Font());
		cText.setTextColor(Color.BLACK);
		ViewGroup.MarginLayoutParams clp = (ViewGroup.MarginLayoutParams)cText.getLayoutParams();
		clp.setMargins(0, 0, Level.DISPLAY_HEIGHT/30, Level.DISPLAY_HEIGHT/30);
		View ad = findViewById(R.id.adView);
		// The layout may lack an ad view, hence the null check; AD_HEIGHT is truncated to whole
		// pixels.
		if (ad != null) {
			ad.getLayoutParams().height = (int)Level.AD_HEIGHT;
		}
    }
	
	/**
	 * Shared sizing for the toggles: with width 720 the text size is 22 (integer division of 720 /
	 * 32) and each side margin is 80.
	 */
	private void initButtonSize(Button btn) {
		btn.setTextSize(Level.DISPLAY_WIDTH/32);
		ViewGroup.MarginLayoutParams lp1 = (ViewGroup.MarginLayoutParams)btn.getLayoutParams();
		lp1.setMargins(Level.DISPLAY_WIDTH/9, 0, Level.DISPLAY_WIDTH/9, 0);
	}
     
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
    	// Only the first back event counts, so an auto-repeated key does not set the flag again.
    	if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
    		intentStart = true;
    	}
        return super.onKeyDown(keyCode, event);
    }     

    
    @Override
	protected void onPause() {
    	// A pause that did not come from the back button or the back key means the app is leaving
    	// the foreground, so the music loop is stopped.
    	if (!intentStart) {
			SoundManager.getInstance(this).stopBgLoop();
		}
		super.onPause();
	}

}
