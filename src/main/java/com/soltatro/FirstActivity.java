/*
 * Runs the main menu screen. It wires buttons that open the episode, how-to and settings screens,
 * a share-or-rate button and a rewards offer dialog, and it sizes the buttons from the display
 * size held in Level. onCreate builds a rewards context and page; their purchase callback raises
 * the purchase-complete dialog, and the page is handed to GoldItemDialog whenever that dialog is
 * created. Dialogs go through the managed showDialog, onCreateDialog and onPrepareDialog cycle,
 * keyed by the integer ids declared here. The back key raises the exit dialog, and the intentStart
 * flag set before each navigation keeps onPause from stopping the background music.
 */
package com.soltatro;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import com.cysarel.ExitDialog;
import com.getjar.sdk.GetJarContext;
import com.getjar.sdk.GetJarManager;
import com.getjar.sdk.GetJarPage;

public class FirstActivity extends DefaultActivity {
    /**
     * Protected so FirstActivityNew can raise the same dialog; the three dialog ids must stay
     * distinct because onCreateDialog dispatches on them.
     */
    protected static final int DIALOG_EXIT = 101;
    /**
     * Finishes the activity when the user confirms and does nothing when they refuse.
     */
    private CustomDialog.CustomDialogListener mCustomDialogListener = new CustomDialog.CustomDialogListener() {
        
        @Override
        public void onYesClicked() {
            finish();
        }
        
        @Override
        public void onNoClicked() {
            
        }
    };

    /**
     * Built once, on the first request for DIALOG_EXIT, and returned again on later requests.
     */
    private ExitDialog exitDialog;

	private static final int DIALOG_GOLd = 102;

	private static final int DIALOG_PURSHASE_COMPLETE = 103;
	
	GetJarContext mGjContext; // Context required to call GetJar APIs
	/**
	 * Stays null if setup in onCreate throws, and GoldItemDialog then answers every selection with
	 * a toast instead of opening a page.
	 */
	GetJarPage mRewardPage;
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.first);

        // Any exception during rewards setup is swallowed, so one or both fields may remain null
        // while the rest of onCreate still runs.
        try{
		// The Handler is created here on the UI thread, and the purchase listener reacts to a
		// completed item by raising DIALOG_PURSHASE_COMPLETE.
		mGjContext = GetJarManager
				.createContext(
						"YOUR_GETJAR_APP_ID",
						this, 
						new RewardsReceiver(
								new Handler(),
								getApplicationContext(), 
								new RewardsReceiver.ItemPurchaseListener()
								{
						public void onItemPurchase(String itemId) {
							showDialog(DIALOG_PURSHASE_COMPLETE);
						}
					})
				);
		
		mRewardPage = new GetJarPage(mGjContext);

        } catch(Exception ex) {}
		
		
        // The offer dialog opens on every creation of this activity; onPrepareDialog refreshes its
        // item list before each display.
        showDialog(DIALOG_GOLd);
        
        findViewById(R.id.btnFreeHints).setOnClickListener(new View.OnClickListener() {
			
			public void onClick(View v) {
				showDialog(DIALOG_GOLd);
			}
		});
        
        findViewById(R.id.start_game).setOnClickListener(new View.OnClickListener() {
            
            @Override
            public void onClick(View v) {
            
                // Set before startActivity so the onPause that follows treats the pause as in-game
                // navigation and keeps the music playing.
                intentStart = true;
                Intent i = new Intent(FirstActivity.this, EpisodeActivity.class);
                startActivity(i);
            }
        });
        
        findViewById(R.id.howto).setOnClickListener(new View.OnClickListener() {
            
            @Override
            public void onClick(View v) {
            
                intentStart = true;
                Intent i = new Intent(FirstActivity.this, HowToActivity.class);
                startActivity(i);
                
            }
        });
        
        findViewById(R.id.btnSettings).setOnClickListener(new View.OnClickListener() {
            
            @Override
            public void onClick(View v) {
                
                intentStart = true;
                Intent i = new Intent(FirstActivity.this, SettingsActivity.class);
                startActivity(i);
                
            }
        });
        
        // Final because the click listener reads its showShare flag and stops its blinking.
        final MySmallButton rateBtn = (MySmallButton)findViewById(R.id.btnRate);
        rateBtn.setOnClickListener(new View.OnClickListener() {
            
            @Override
            public void onClick(View v) {
                // showShare chooses between the share chooser and the store page, and each branch
                // records in settings which action was taken; blinking stops in both cases.
                if (rateBtn.showShare){
                    
                    SettingsService.i().setShared();
                    Intent share = new Intent(Intent.ACTION_SEND);
                    share.setType("text/plain");
                    share.putExtra(Intent.EXTRA_TEXT, "https://market.android.com/details?id=com.soltatro");

                    startActivity(Intent.createChooser(share, DefaultActivity.CONTEXT.getResources().getString(R.string.SHARE_WITH)));
                } else {
                    SettingsService.i().setRated();
                    startActivity(new Intent(Intent.ACTION_VIEW, 
                            Uri.parse("market://details?id=" + getPackageName())) );
                }
                rateBtn.stopBlinking();
            }
        });
        
        setBigButtonSize(findViewById(R.id.start_game));
        setBigButtonSize(findViewById(R.id.howto));
        setBigButtonSize(findViewById(R.id.btnFreeHints));
        initSmallButtons();
        
        
        //ADS
        View adView = findViewById(R.id.adView);
        // The ad view may be absent from the layout, so its height is set to Level.AD_HEIGHT only
        // when it is found.
        if (adView!=null){
            adView.getLayoutParams().height = (int) Level.AD_HEIGHT;
        }
        
        
    }
    
    @Override
    protected void onPause() {
        // The music stops only when the pause was not caused by this screen starting another
        // activity.
        if (!intentStart) SoundManager.getInstance(this).stopBgLoop();
        super.onPause();
        
    }
    
    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Releases the sound resources after the base teardown has run.
        SoundManager.getInstance(this).cleanup();
    }

    /**
     * Needs the inflated layout. Sizes come from the display: for a display of 800 by 480, the
     * container margins are 80 on each side, the button height is 53 (800/15 truncated), the text
     * size is 10.67 in scaled pixels and the left padding is 24.
     */
    private void initSmallButtons() {
        ViewGroup.MarginLayoutParams smallParams = (ViewGroup.MarginLayoutParams)findViewById(R.id.smallButtonsView).getLayoutParams();
        smallParams.setMargins((int)(Level.DISPLAY_HEIGHT/10.0F), 0, (int)(Level.DISPLAY_HEIGHT/10.0F), 0);
        
        Button btn = (Button)findViewById(R.id.btnRate);
        btn.getLayoutParams().height = (int)(Level.DISPLAY_HEIGHT/15.0F);
        btn.setTextSize(Level.DISPLAY_HEIGHT/75.0F);
        btn.setPadding((int)(Level.DISPLAY_WIDTH/20.0F), 0, 0, 0);
        
        btn = (Button)findViewById(R.id.btnSettings);
        btn.getLayoutParams().height = (int)(Level.DISPLAY_HEIGHT/15.0F);
        btn.setTextSize(Level.DISPLAY_HEIGHT/75.0F);
        btn.setPadding((int)(Level.DISPLAY_WIDTH/20.0F), 0, 0, 0);
        
    }

    /**
     * The layout params must be MarginLayoutParams or the cast throws. For a display height of
     * 800, the button is 80 high with 17.78 text size, 80 side margins and an 8 bottom margin.
     */
    private void setBigButtonSize(View item) {
        // 1/10 margin
        Button btn = (Button)item;

        btn.getLayoutParams().height = (int)(Level.DISPLAY_HEIGHT/10.0F);
        
        btn.setTextSize(Level.DISPLAY_HEIGHT/45.0F);
        
        ViewGroup.MarginLayoutParams params = (ViewGroup.MarginLayoutParams)btn.getLayoutParams();
        
        params.setMargins((int)(Level.DISPLAY_HEIGHT/10.0F), 0 , (int)(Level.DISPLAY_HEIGHT/10.0F), (int) (Level.DISPLAY_HEIGHT/100.0F));
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        
        // Only the first back event opens the exit dialog, so holding the key does not raise it
        // again. Volume keys go to the superclass so the system volume still works. Every other
        // key, including repeated back events, is consumed by returning true.
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
            showDialog(DIALOG_EXIT);
        } else if (keyCode == KeyEvent.KEYCODE_VOLUME_DOWN || keyCode == KeyEvent.KEYCODE_VOLUME_MUTE
                || keyCode == KeyEvent.KEYCODE_VOLUME_UP){
            return super.onKeyDown(keyCode, event);
        }
        return true;
    }
    
    @Override
    protected Dialog onCreateDialog(int id) {
        if(id == DIALOG_EXIT) {
            if (exitDialog == null){
                ExitDialog.ExitDialogListener lis = new ExitDialog.ExitDialogListener() {
                    
                    @Override
                    public void onYesClicked() {
                        finish();
                    }
                    
                    @Override
                    public void onNoClicked() {
                        
                    }
                };
                // The listener closes this activity on yes and does nothing on no.
                exitDialog = new ExitDialog(this, lis, getPackageName());
            }
            return exitDialog;
        } else if(id == DIALOG_GOLd){
        	// A new dialog is built for each creation; its items are filled in onPrepareDialog,
        	// not here.
        	return new GoldItemDialog(this, mRewardPage);        	
        } else if(id == DIALOG_PURSHASE_COMPLETE){
        	AlertDialog.Builder builder = new AlertDialog.Builder(this);
        	builder.setMessage("Congratulations! Free upgrade was successfully completed")
        	       .setCancelable(true)
        	       .setPositiveButton("OK", new DialogInterface.OnClickListener() {
        	           public void onClick(final DialogInterface dialog, final int id) {
        	                dialog.dismiss();
        	           }
        	       });
        	// A plain confirmation whose only button dismisses it.
        	return builder.create();
        } else {
        	// Ids this activity does not know are left to the superclass.
        	return super.onCreateDialog(id);
        }
    }
    
    @Override
    protected void onPrepareDialog(int id, Dialog dialog) {
    	super.onPrepareDialog(id, dialog);
    	// Runs before every display, so the item list reflects the current remove-ads setting each
    	// time.
    	if(id == DIALOG_GOLd){
    		GoldItemDialog goldItemDialog = (GoldItemDialog)dialog;
    		goldItemDialog.prepareDialog();
    	}
    }

}
