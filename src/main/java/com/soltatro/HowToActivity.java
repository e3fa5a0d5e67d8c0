/*
 * Shows a how-to screen that switches between a one-finger and a two-finger animated demo, each
 * with its own title and text. onCreate and initButton size every view from Level's display
 * dimensions and wire a switcher that stops and hides one animation view, then shows and starts
 * the other. onResume restarts whichever demo is visible and loads the text panel background, and
 * onPause stops both loops and drops that background. The inherited intentStart flag, set by the
 * back button and the back key, decides whether onPause stops the background music.
 */
package com.soltatro;

import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ScrollView;
import android.widget.TextView;

public class HowToActivity extends DefaultActivity {
	private HowToAnimationView animeView;
	private HowToAnimationMTView animeViewMT;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.howto);

		animeView = (HowToAnimationView) findViewById(R.id.how_to_anime);
		animeViewMT = (HowToAnimationMTView) findViewById(R.id.how_to_anime_mt);

		// Both demos get the same box, so swapping them doesn't move the layout; on an 800 px tall
		// display each is 400 px high with an 88 px top margin.
		animeView.getLayoutParams().height = (int) (Level.DISPLAY_HEIGHT / 2.0f);
		animeViewMT.getLayoutParams().height = (int) (Level.DISPLAY_HEIGHT / 2.0f);

		((ViewGroup.MarginLayoutParams) animeView.getLayoutParams()).setMargins(0,
				(int) (Level.DISPLAY_HEIGHT / 9.0f), 0, 0);
		((ViewGroup.MarginLayoutParams) animeViewMT.getLayoutParams()).setMargins(0,
				(int) (Level.DISPLAY_HEIGHT / 9.0f), 0, 0);

		initButton();
		
		// The ad view may be absent from this layout, so its height is set only when it is found.
		View ad = findViewById(R.id.adView);
		if(ad != null){
			ad.getLayoutParams().height = (int) Level.AD_HEIGHT; 
		}
	}

	private void initButton() {
		ViewGroup.LayoutParams lp;

		final Button b = (Button) findViewById(R.id.viewSitcher);
		lp = b.getLayoutParams();
		((ViewGroup.MarginLayoutParams) lp).setMargins(0, 0, (int) (Level.DISPLAY_WIDTH / 30.0f),
				(int) (Level.DISPLAY_HEIGHT / 2.5));
		lp.width = (int) (Level.DISPLAY_WIDTH / 9.0f);
		// The button's height stays about 1.608 times its width; with DISPLAY_WIDTH 720 it is 80
		// px wide and 128 px high.
		lp.height = (int) (1.6081082f * Level.DISPLAY_WIDTH / 9.0f);
		b.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				SoundManager.i().pClick();
				// Only the one-finger view's visibility decides which mode comes next, and the
				// button image is then set for the other mode.
				if (animeView.getVisibility() == View.VISIBLE) {
					animeView.setVisibility(View.GONE);
					animeView.stopAnime();
					animeViewMT.setVisibility(View.VISIBLE);
					animeViewMT.startAnime();
					b.setBackgroundResource(R.drawable.prev);
					((TextView) findViewById(R.id.how_to_text_title)).setText(R.string.howto_multi_title);
					((TextView) findViewById(R.id.how_to_text)).setText(R.string.howto_multitext);
				} else {
					animeView.setVisibility(View.VISIBLE);
					animeView.startAnime();
					animeViewMT.setVisibility(View.GONE);
					animeViewMT.stopAnime();
					b.setBackgroundResource(R.drawable.next);
					((TextView) findViewById(R.id.how_to_text_title)).setText(R.string.howto_single_title);
					((TextView) findViewById(R.id.how_to_text)).setText(R.string.howto_singletext);
				}
			}
		});

		ImageButton bbtn = (ImageButton) findViewById(R.id.btnBack);
		lp = bbtn.getLayoutParams();
		((ViewGroup.MarginLayoutParams) lp).setMargins((int) (Level.DISPLAY_HEIGHT / 30.0f), 0, 0,
				(int) (Level.DISPLAY_HEIGHT / 30.0f));
		lp.width = (int) (Level.DISPLAY_WIDTH / 6.0f);
		lp.height = (int) (Level.DISPLAY_WIDTH / 6.0f);
		bbtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				SoundManager.i().pClick();
				// Setting the flag first lets onPause keep the background loop playing.
				intentStart = true;
				finish();
			}
		});

		ScrollView sv = (ScrollView) findViewById(R.id.hsss);
		lp = sv.getLayoutParams();
		((ViewGroup.MarginLayoutParams) lp).setMargins(
				(int) (Level.DISPLAY_HEIGHT / 20.0f + Level.DISPLAY_WIDTH / 6.0f), 0, 0,
				(int) (Level.DISPLAY_HEIGHT / 40.0f));
		lp.height = (int) (Level.DISPLAY_HEIGHT / 2.7);

		TextView tv = (TextView) findViewById(R.id.how_to_text_title);
		tv.setTypeface(Utils.getTBFont());
		// setTextSize with a bare float uses scaled pixels, so the sizes follow the display width
		// in those units.
		tv.setTextSize(Level.DISPLAY_WIDTH / 15.0f);
		tv = (TextView) findViewById(R.id.how_to_text);
		tv.setTypeface(Utils.getTIFont());
		tv.setTextSize(Level.DISPLAY_WIDTH / 25.0f);
	}

	@Override
	protected void onResume() {
		super.onResume();
		if (animeView.getVisibility() == View.VISIBLE) {
			animeView.startAnime();
			((TextView) findViewById(R.id.how_to_text_title)).setText(R.string.howto_single_title);
			((TextView) findViewById(R.id.how_to_text)).setText(R.string.howto_singletext);
		} else {
			animeViewMT.startAnime();
			((TextView) findViewById(R.id.how_to_text_title)).setText(R.string.howto_multi_title);
			((TextView) findViewById(R.id.how_to_text)).setText(R.string.howto_multitext);
		}

		// A new drawable is decoded on every resume and cleared in onPause, so the panel holds the
		// image only while the screen is in front.
		findViewById(R.id.back_for_text)
				.setBackgroundDrawable(
						new BitmapDrawable(BitmapFactory.decodeResource(getResources(),
								R.drawable.back_for_text)));
	}

	@Override
	protected void onPause() {
		super.onPause();
		animeView.stopAnime();
		animeViewMT.stopAnime();
		findViewById(R.id.back_for_text).setBackgroundDrawable(null);
		// Music stops only while intentStart is still false, for example when the app is sent to
		// the background.
		if (!intentStart) {
			SoundManager.getInstance(this).stopBgLoop();
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// A repeat count of 0 reacts only to the first event of a held back key.
		if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
			intentStart = true;
		}
		return super.onKeyDown(keyCode, event);
	}
}
