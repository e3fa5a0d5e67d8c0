/*
 * Hosts one game level screen. onCreate picks a layout by multitouch support, wires the figure
 * view to the touch views, the result overlays and the slide-out menu group, then loads the level
 * from the intent's "EPISODE" and "level" extras. The first window focus starts play and records
 * hint and goal view positions into static fields, while onResume switches touch views and the
 * grid to match the settings. The figure view's results arrive through showSuccess and
 * showFailure, and showGrayStripe decides whether an interstitial ad runs before play resumes. The
 * static INSTANCE, context and animateView fields point at the most recently created screen.
 */
package com.soltatro;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import com.getjar.sdk.GetJarContext;
import com.getjar.sdk.GetJarManager;
import com.getjar.sdk.GetJarPage;

import java.util.Locale;

public class ZGameActivity extends DefaultActivity {
	/**
	 * Set in onCreate and read by the static displayCut, so displayCut must not run before any
	 * instance has been created.
	 */
	public static ZGameActivity INSTANCE;

	private MyGroupView groupView;

	public static Context context;

	private FigureView figView;

	public static AnimationView animateView;

	private FrameFailedDialog failureDialog;

	private FrameDialog successDialog;

	private RateFrameDialog rateDialog;

	public static final int GOLD_DIALOG = 102;

	GetJarPage mRewardPage;

	protected static final int DIALOG_PURSHASE_COMPLETE = 103;

	private GetJarContext mGjContext;

	private boolean multiTouchSupported = false;

	private SingleTouchView stView;

	private Bitmap adBmp;

	/**
	 * Positions of the hint button and the goal area, refreshed on every window focus gain; they
	 * stay 0 until the first one.
	 */
	public static int HINT_Y;

	public static int HINT_X;

	static int GOAL_Y;

	static int GOAL_X;

	/**
	 * Together with showAd, limits the restart of play in onWindowFocusChanged to the first focus
	 * gain or to the focus gain after an ad.
	 */
	private boolean firsTime = true;

	public static float GROUP_Y;

	/**
	 * Starts true, turns false in onResume and back to true in onDestroy.
	 */
	public static boolean destroyed = true;

	/**
	 * When true, the next focus gain re-runs updateRegions and startPlaying but leaves firsTime
	 * untouched.
	 */
	public boolean showAd;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		INSTANCE = this;
		// Without multitouch the multitouch layout is not used; only the main2 layout has a
		// touchView, so every later touchView lookup is guarded by this flag.
		multiTouchSupported = SettingsService.MULTITOUCH_MODE != SettingsService.NO_MULTITOUCH;

		if (multiTouchSupported) {
			setContentView(R.layout.main2);
			figView = (FigureView) findViewById(R.id.figureView);
			MultitouchView touchView = (MultitouchView) findViewById(R.id.touchView);
			touchView.setFig(figView);
		} else { // single
			setContentView(R.layout.main2nm);
			figView = (FigureView) findViewById(R.id.figureView);
		}

		// Any exception here is swallowed, which leaves mGjContext and mRewardPage null, and
		// mRewardPage is what the gold dialog later receives.
		try {
			mGjContext = GetJarManager.createContext(
					"YOUR_GETJAR_APP_KEY", this,
					new RewardsReceiver(new Handler(),
							getApplicationContext(),
							new RewardsReceiver.ItemPurchaseListener() {

								@Override
								public void onItemPurchase(String itemId) {
									// Shows the purchase-complete alert that onCreateDialog builds
									// for this id.
									showDialog(DIALOG_PURSHASE_COMPLETE);

								}
							}));

			mRewardPage = new GetJarPage(mGjContext);
		} catch (Exception ex) {
		}

		// Episode -1 is handled as a special mode throughout: it gets its own background, undo is
		// disabled, and no hint points, rate prompt or ads are offered.
		episode = getIntent().getIntExtra("EPISODE", 0);
		View ad = findViewById(R.id.adView);

		if (ad != null) {
			ad.getLayoutParams().height = (int) Level.AD_HEIGHT;
			if (adBmp != null) {
				Utils.dbmp(adBmp);
				adBmp = null;
			}
			// Background choice: episode -1 gives bg_blue_zorro, 0 gives cardboard_fone, and any
			// other value gives cardboard_fone2. The bitmap is sized to the full display and
			// released in onDestroy.
			adBmp = Utils
					.createBitmapForGameAd(
							episode == -1 ? R.drawable.bg_blue_zorro
									: (episode == 0 ? R.drawable.cardboard_fone
											: R.drawable.cardboard_fone2),
							Level.DISPLAY_WIDTH, Level.DISPLAY_HEIGHT);
			ad.setBackgroundDrawable(new BitmapDrawable(adBmp));
		}
		failureDialog = new FrameFailedDialog(findViewById(R.id.dialog_la_failed));
		successDialog = new FrameDialog(findViewById(R.id.dialog_la_success));
		rateDialog = new RateFrameDialog(findViewById(R.id.dialog_la_rate));

		context = getApplicationContext();
		animateView = ((AnimationView) findViewById(R.id.animeView));

		// The episode's level list must be set before setLevel further down selects one level
		// within it.
		figView.setLevels(Level.getByEpisode(episode), episode);

		groupView = (MyGroupView) findViewById(R.id.animator);
		View fbLogo = findViewById(R.id.fb_logo);
		// The logo is a square one ninth of the display width, for example 80 by 80 on a 720 pixel
		// wide display.
		fbLogo.getLayoutParams().width = Level.DISPLAY_WIDTH / 9;
		fbLogo.getLayoutParams().height = Level.DISPLAY_WIDTH / 9;

		stView = (SingleTouchView) findViewById(R.id.singleTouchView);
		stView.setFigureView(figView);

		QuickTouchView qtView = (QuickTouchView) findViewById(R.id.quickTouchView);
		qtView.setFigureView(figView);

		findViewById(R.id.hintButton).setOnClickListener(
				new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						showMemory();
						boolean isNewHint = figView.showHint();
						if (isNewHint) {
							SoundManager.i().pHintClicked();
						} else {
							SoundManager.i().pOldHintClicked();
						}
						updateToptextImageViews();
					}
				});


		// The gray overlay becomes visible when the menu group opens, so tapping it calls play()
		// to close the group again.
		findViewById(R.id.grayOutView).setOnClickListener(
				new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						groupView.play();
					}
				});

		groupView.setMyClick( new MyGroupView.MyClick() {

			@Override
			public void settings() {
				groupView.play();
				findViewById(R.id.grayOutView).setVisibility(View.GONE);
				Intent in = new Intent(ZGameActivity.this,
						SettingsActivity.class);
				startActivity(in);
			}

			@Override
			public void retry() {
				// Pending single-touch points are cleared and the cut button hidden first, so the
				// retried level does not start with a half-made selection.
				SingleTouchView stView = (SingleTouchView) findViewById(R.id.singleTouchView);
				if (stView.getVisibility() == View.VISIBLE
						&& stView.isShowingPoints()) {
					stView.dismisPoints();
					displayCut(false);
				}

				findViewById(R.id.grayOutView).setVisibility(View.GONE);
				groupView.play();
				figView.retry();

			}

			@Override
			public void exit() {
				finish();
			}

			@Override
			public void cut() {
				// Reaches the single-touch view through its static INSTANCE instead of the stView
				// field.
				SingleTouchView.INSTANCE.cutSingle();
				displayCut(false);
			}

			@Override
			public void undo() {
				if(episode == -1){
					showMsg(CONTEXT.getResources().getString(R.string.UNDO_DISABLED),1500, true);
				}else{
					displayCut(false);
					SingleTouchView stView = (SingleTouchView) findViewById(R.id.singleTouchView);
					// While points are pending, undo only clears them and does not undo a move.
					if (stView.getVisibility() == View.VISIBLE
							&& stView.isShowingPoints()) {
						stView.dismisPoints();
					} else {
						figView.undo();
					}
				}

			}
		});

		groupView.setOnChangeListener(new MyGroupView.OnChangeListener() {

			@Override
			public void opened() {
				findViewById(R.id.grayOutView).setVisibility(View.VISIBLE);

			}

			@Override
			public void closed() {
				findViewById(R.id.grayOutView).setVisibility(View.GONE);
			}
		});


		int level = getIntent().getIntExtra("level", 0);
		figView.setLevel(level, false);
		initSizable();
		


		// soundID and volume are fields inherited from DefaultActivity.
		soundID = R.raw.avant_jazz;
		volume = 1;
	}

	@Override
	public boolean onKeyUp(int keyCode, KeyEvent event) {
		boolean handled = false;
		// Menu toggles the group through play(). Checking for a repeat count of 0 ignores
		// auto-repeat, and returning false for other keys leaves them to default handling.
		if (keyCode == KeyEvent.KEYCODE_MENU
				&& event.getRepeatCount() == 0) {

			groupView.play();

			handled = true;
		}
		return handled;
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean handled = false;

		// Back is consumed here, so the system default never finishes the screen. Leaving happens
		// through the menu's exit().
		if ((keyCode == KeyEvent.KEYCODE_BACK) && event.getRepeatCount() == 0) {
			onMyBackPressed();
			handled = true;
		}
		return handled;
	}

	
	
	@Override
	protected void onPause() {
		super.onPause();
		// Pending points are dropped on pause, so they never survive leaving the screen.
		if (stView.getVisibility() == View.VISIBLE
				&& stView.isShowingPoints()) {
			stView.dismisPoints();
			displayCut(false);
		}
		AnimationView.INSTANCE.stop();
		SoundManager.getInstance(CONTEXT).stopBgLoop();
	}

	private void initSizable() {
		// All sizes below come from the display size. On a 720 pixel wide display, for example,
		// buttons get 72 px of left padding and a text size of 720 / 29 = 24 by integer division,
		// or (int)(24 * 0.8) = 19 for Russian.
		findViewById(R.id.stars_num).getLayoutParams().height = Level.DISPLAY_HEIGHT / 20;
		((ViewGroup.MarginLayoutParams) findViewById(R.id.stars_num)
				.getLayoutParams()).topMargin = Level.DISPLAY_HEIGHT / 50;

		Button b = (Button) findViewById(R.id.res_retry);
		b.setPadding(Level.DISPLAY_WIDTH / 10, 0, 0, 0);
		if (Locale.getDefault().getLanguage().equals("ru")) {
			b.setTextSize((int) (Level.DISPLAY_WIDTH / 29 * RU_FACTOR));
		} else {
			b.setTextSize(Level.DISPLAY_WIDTH / 29);
		}

		b = (Button) findViewById(R.id.res_undo);
		b.setPadding(Level.DISPLAY_WIDTH / 10, 0, 0, 0);
		if (Locale.getDefault().getLanguage().equals("ru")) {
			b.setTextSize((int) (Level.DISPLAY_WIDTH / 29 * RU_FACTOR));
		} else {
			b.setTextSize(Level.DISPLAY_WIDTH / 29);
		}

		b = (Button) findViewById(R.id.res_next_level);
		b.getLayoutParams().height = Level.DISPLAY_WIDTH / 7;
		b.setTextSize(Level.DISPLAY_WIDTH / 40);
		b.setPadding(Level.DISPLAY_WIDTH / 25, 0,
				Level.DISPLAY_WIDTH / 10, 0);

		findViewById(R.id.stage_failed).getLayoutParams().height = Level.DISPLAY_HEIGHT / 20;
		((ViewGroup.MarginLayoutParams) findViewById(R.id.stage_failed)
				.getLayoutParams()).topMargin = Level.DISPLAY_HEIGHT / 50;

		b = (Button) findViewById(R.id.res_fail_retry);
		b.setPadding(Level.DISPLAY_WIDTH / 10, 0, 0, 0);
		b.setTextSize(Level.DISPLAY_WIDTH / 29);

		b = (Button) findViewById(R.id.res_fail_undo);
		b.setPadding(Level.DISPLAY_WIDTH / 10, 0, 0, 0);
		b.setTextSize(Level.DISPLAY_WIDTH / 29);

		b = (Button) findViewById(R.id.res_fail_skip);
		b.getLayoutParams().height = Level.DISPLAY_WIDTH / 7;
		b.setTextSize(Level.DISPLAY_WIDTH / 35);
		b.setPadding(Level.DISPLAY_WIDTH / 25, 0,
				Level.DISPLAY_WIDTH / 10, 0);

		findViewById(R.id.animator).getLayoutParams().height = Level.DISPLAY_HEIGHT / 10;

		findViewById(R.id.leftup).getLayoutParams().width = (int) (0.45f * Level.DISPLAY_WIDTH);
		// The height follows the width, for example 0.45 * 720 = 324 wide gives (int)(324 *
		// 0.37593985) = 121 high.
		findViewById(R.id.leftup).getLayoutParams().height = (int) (findViewById(
				R.id.leftup).getLayoutParams().width * 0.37593985f);

		findViewById(R.id.right_up1).getLayoutParams().width = (int) (0.45f * Level.DISPLAY_WIDTH);
		findViewById(R.id.hintButton).getLayoutParams().width = (int) (0.45f * Level.DISPLAY_WIDTH);

		// Top of the menu group, for example 9 * 1280 / 10 - 100 = 1052 for a 1280 pixel display
		// with a 100 pixel ad.
		GROUP_Y = 9 * Level.DISPLAY_HEIGHT / 10f - Level.AD_HEIGHT;

		ViewGroup.LayoutParams prms = findViewById(R.id.freeHintsOnGO).getLayoutParams();
		// For example 720 / 5 * 4 = 576 wide and 288 high.
		prms.width = Level.DISPLAY_WIDTH / 5 * 4;
		prms.height = prms.width / 2;

	}

	@Override
	public void onWindowFocusChanged(boolean hasFocus) {
		super.onWindowFocusChanged(hasFocus);
		if (hasFocus) {
			// If an ad is pending on the very first focus, firsTime stays true, so the next focus
			// gain restarts play again.
			if (firsTime || showAd) {
				if (!showAd) {
					firsTime = false;
				}
				showAd = false;
				figView.updateRegions();
				// startPlaying is posted 100 ms after updateRegions instead of being called at
				// once.
				new Handler().postDelayed(new Runnable() {

					@Override
					public void run() {
						figView.startPlaying();
					}
				}, 100L);
			}
			// Read here because view bounds are only valid after layout, and they are refreshed on
			// each focus gain.
			HINT_Y = findViewById(R.id.hintButton).getBottom();
			HINT_X = findViewById(R.id.hintButton).getLeft();
			GOAL_Y = findViewById(R.id.leftup).getBottom();
			GOAL_X = findViewById(R.id.leftup).getLeft();
		}
	}

	@Override
	protected void onResume() {
		super.onResume();

		// Any other touch mode leaves all visibilities as they were. quickTouchView is hidden in
		// both listed modes.
		switch (SettingsService.getInstance(this).getTouchMode()) {
		case SettingsService.MODE_MULTITOUCH:
			findViewById(R.id.singleTouchView).setVisibility(View.GONE);
			if (multiTouchSupported)
				findViewById(R.id.touchView).setVisibility(View.VISIBLE);
			findViewById(R.id.quickTouchView).setVisibility(View.GONE);
			break;
		case SettingsService.MODE_SINGLE_TOUCH:
			findViewById(R.id.singleTouchView).setVisibility(View.VISIBLE);
			if (multiTouchSupported)
				findViewById(R.id.touchView).setVisibility(View.GONE);
			findViewById(R.id.quickTouchView).setVisibility(View.GONE);
			break;
		default:
			break;
		}

		if (!SettingsService.getInstance(this).isGridOn()) {
			View gridView = findViewById(R.id.gridView);
			gridView.setVisibility(View.GONE);
			gridView.setBackgroundDrawable(null);
		} else {
			View gridView = findViewById(R.id.gridView);
			gridView.setVisibility(View.VISIBLE);
			gridView.setBackgroundResource(R.drawable.board_bg);
		}
		
		findViewById(R.id.grayOutView).setVisibility(View.GONE);
		
		destroyed = false;

	
	}

	public void showSuccess(int stars) {
		// Sound by stars: below 4 is low, 4 is medium, and 5 or more is high.
		if(stars < 4){
			SoundManager.getInstance(CONTEXT).pWinLevelLowScore();
		}else if(stars < 5){
			SoundManager.getInstance(CONTEXT).pWinLevelMediumScore();
		}else{
			SoundManager.getInstance(CONTEXT).pWinLevelHighScore();
		}
		
		boolean hintAdded = false;
		// A hint point can only be earned with 5 stars. The rate prompt then needs more than 3
		// stars, no hint granted, a regular episode, network access and showRate().
		if(stars == 5)
		hintAdded = addHint(figView.getCurrentLevel());

		if (stars > 3 && !hintAdded && (episode != -1) && (Utils.isNetworkAvailable())) {
			if (episode != -1
					&& SettingsService.i().showRate()) 
				rateDialog.show();
		}
		
		successDialog.show(stars, figView.getFigures());

	}

	private static int gamesPerAdd = 3;
	/**
	 * These are static, so the ad pacing carries over to later instances in the same process.
	 */
	private static int addsCounter = gamesPerAdd;
	private int episode;

	@SuppressWarnings("deprecation")
	private boolean addHint(final int currentLevel) {
		boolean res = false;
		if (episode != -1)
		res = SettingsService.i().addHint(episode,
				currentLevel);
		if (res) {
			new Handler().postDelayed(new Runnable() {

				@Override
				public void run() {
					SoundManager.i().pHint();

					float width = Level.DISPLAY_WIDTH * 0.85f;
					float height = 0.47666666f * width;
					float x = (Level.DISPLAY_WIDTH - width) / 2;
					float y = (Level.DISPLAY_HEIGHT - height) * 1 / 3;
					MyHintView hintView = ((MyHintView) findViewById(R.id.myHintView));

					hintView.showHintDialog(
							CONTEXT.getResources().getString(R.string.YOU_GOT_A_HINT_POINT), 4000,
							x, y, width, height);
				}
			}, 700l);
		}
		return res;
	}

	public static void displayCut(boolean display) {
		INSTANCE.groupView.setCutVisibility(display);
	}

	public void setMainBg(Drawable dr) {
		findViewById(R.id.mainGameLa).setBackgroundDrawable(dr);
	}

	public void onMyBackPressed() {
		// Back does nothing while either result overlay is visible.
		if(!(successDialog.isHidden() && failureDialog.isHidden())) return;
		
		displayCut(false);
		SingleTouchView stView = (SingleTouchView) findViewById(R.id.singleTouchView);
		if (stView.getVisibility() == View.VISIBLE
				&& stView.isShowingPoints()) {
			stView.dismisPoints();
		} else {
			// When there is nothing left to undo, a 2 second message tells the player to use the
			// menu to exit.
			if (!figView.undo()) {
				showMsg(CONTEXT.getResources().getString(R.string.PRESS_MENU_TO_EXIT), 2000, true);
			} else {
				showUndoPressed();
			}
		}
	}


	private CustomDialog.CustomDialogListener mCustomDialogListener = new CustomDialog.CustomDialogListener() {

		@Override
		public void onNoClicked() {

		}

		@Override
		public void onYesClicked() {
			ZGameActivity.this.finish();
		}
	};


	private static final int DIALOG_EXIT = 101;
	private static final float RU_FACTOR = 0.8f;

	@Override
	protected Dialog onCreateDialog(int id) {
		Dialog dialog = null;
		if (id == DIALOG_EXIT) {
			dialog = new CustomDialog(this, CONTEXT.getResources().getString(R.string.DO_YOU_WANT_TO_END_GAME),
					mCustomDialogListener, CustomDialog.DEFAULT_BUTTON.NO);
		} else if (id == GOLD_DIALOG) {
			dialog = new GoldItemDialog(this, mRewardPage);
		} else if (id == DIALOG_PURSHASE_COMPLETE) {
			final AlertDialog.Builder rewardBuilder = new AlertDialog.Builder(
					this);
			rewardBuilder
					.setMessage(
							"Congratulations! Free upgrade was successfully completed")
					.setCancelable(true)
					.setPositiveButton("OK",
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,
										int id) {
									dialog.dismiss();
								}
							});
			dialog = rewardBuilder.create();
		} else
			dialog = super.onCreateDialog(id);
		return dialog;
	}

	@Override
	protected void onPrepareDialog(int id, Dialog dialog) {
		super.onPrepareDialog(id, dialog);
		switch (id) {
		case GOLD_DIALOG:
			GoldItemDialog goldItemDialog = (GoldItemDialog) dialog;
			goldItemDialog.prepareDialog();
			break;

		default:
			break;
		}
	}

	public void showFailure() {
		SoundManager.getInstance(CONTEXT).pFailedLevel();
		// A failure is reported to the shared overlay as 0 stars.
		failureDialog.show(0, figView.getFigures());
	}

	public void hideHint() {
		MyHintView hintView = ((MyHintView) findViewById(R.id.myHintView));
		hintView.hide();
	}

	public void hideTip() {
		MyToastView toast = (MyToastView) findViewById(R.id.myToast);
		toast.hideImmediately();
	}

	public void hideTipOnTouch() {
		MyToastView toast = (MyToastView) findViewById(R.id.myToast);
		toast.hideOnTouch();
	}
	@Override
	protected void onDestroy() {
		super.onDestroy();
		destroyed = true;
		
		if (adBmp != null) {
			Utils.dbmp(adBmp);
			adBmp = null;
		}
		
	}
	public void startUndoBlinking() {
	groupView.startUndoBlinking();
}
	public void showUndoPressed() {
		groupView.showUndoPressed();
	}

	public void showGrayStripe() {
		// Ads are skipped if ads were removed, the SDK is absent, or the episode is -1. Counting
		// starts at 3, so the first three calls decrement the counter and the fourth tries an ad.
		// After an ad is shown, the interval grows by 2 (3, 5, 7, 9, 11) and stops at 11. If
		// displayAd returns false, the counter stays at 0, so the next call tries again. Every
		// path except a shown ad restarts play at once.
		if(!SettingsService.i().isRemoveAds() && (LoadingActivity.gsdk != null)&&(episode != -1)){
		if(addsCounter<=0){
			
			
			
	    if(!LoadingActivity.gsdk.displayAd(this)){
	    	showAd = false;
	    	figView.startPlaying();
	    	
	    }else{
			if(gamesPerAdd < 11) gamesPerAdd+=2;
				addsCounter = gamesPerAdd;	
		}
		}else {
			addsCounter --;
			showAd = false;
			figView.startPlaying();
		}
		}else{
			showAd = false;
	    	figView.startPlaying();
		}
	}
	
public void unPause() {
	groupView.play();		
}

/**
 * Redraws the two top views after the hint count changes. Any exception from the lookups is
 * swallowed.
 */
public void updateToptextImageViews(){
	try {
		findViewById(R.id.right_up1).invalidate();
		findViewById(R.id.hintButton).invalidate();
	} catch (Exception ex) {
		
	} 
}




}
