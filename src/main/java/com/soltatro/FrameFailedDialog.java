/*
 * Controls the in-layout panel shown for a failed result, with skip, retry and undo buttons. The
 * constructor hides the panel, sizes its margins from the screen and wires buttons that act on the
 * shared FigureView and ZGameActivity instances. show passes the figures and score to the panel's
 * figure view and reveals the panel, dismiss only hides it, and isHidden reads the visibility
 * back.
 */
package com.soltatro;

import android.content.Context;
import android.view.Display;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;

import java.util.ArrayList;

public class FrameFailedDialog {
    private View contentView;

    
    public FrameFailedDialog(View cv){
        contentView = cv;
        contentView.setVisibility(View.GONE);
        Display display = ((WindowManager)contentView.getContext().getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
        // A twentieth of the screen width for the sides and a twentieth of the height for the top,
        // with a third of that at the bottom; 480 by 800 gives 24, 40, 24 and 13.
        int sp = display.getWidth() / 20;
        int tp = display.getHeight() / 20;
        ViewGroup.MarginLayoutParams lp = ((ViewGroup.MarginLayoutParams)cv.getLayoutParams());
        lp.setMargins(sp, tp, sp, tp / 3);   
        
        findViewById(R.id.res_fail_skip).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Episode -1 at level 2 marks the tutorial done, notifies the episode screen if
                // present, hides the panel and finishes the game activity.
                if (FigureView.INSTANCE.episode==-1 && FigureView.INSTANCE.getCurrentLevel()==2){
                    if (EpisodeActivity.INSTANCE != null){
                        SettingsService.i().setTutorialDone();
                        EpisodeActivity.INSTANCE.showMsg(DefaultActivity.CONTEXT.getResources().getString(R.string.FINISHED_TRAINING), 5000, true);
                    }
                    dismiss();
                    ZGameActivity.INSTANCE.finish();
                } else if(FigureView.INSTANCE.skipLevel()){
                    dismiss();
                } else {
                    ZGameActivity.INSTANCE.showMsg(DefaultActivity.CONTEXT.getResources().getString(R.string.SCENE_LOCKED),50000,0,0,Level.DISPLAY_WIDTH,(float) Level.DISPLAY_HEIGHT/3,true, false);
                }
            }
        });
        
        findViewById(R.id.res_fail_retry).setOnClickListener(new View.OnClickListener() {
            
            @Override
            public void onClick(View v) {
                FigureView.INSTANCE.retry();
                dismiss();
            }
        });
        
        findViewById(R.id.res_fail_undo).setOnClickListener(new View.OnClickListener() {
            
            @Override
            public void onClick(View v) {
                ZGameActivity.INSTANCE.showUndoPressed();
                FigureView.INSTANCE.undo();
                // Unlike the results panel, undo always hides this panel.
                dismiss();
            }
        });
        
    }
    
    /**
     * Only hides the panel and leaves the game hint alone.
     */
    public void dismiss(){
        contentView.setVisibility(View.GONE);
    }

    public void show(int score, ArrayList<Figure> figures) {
        ((ResDialogFigureView)findViewById(R.id.res_fail_dialogFigureView)).setFigures(figures, score);
        contentView.setVisibility(View.VISIBLE);
        contentView.invalidate();
    }
     
    private View findViewById(int id) {
        return contentView.findViewById(id);
    }

    public boolean isHidden() {
        return (contentView.getVisibility()!=View.VISIBLE);
    }
}
