/*
 * Controls an in-layout results panel with stars, figures and next-level, retry and undo buttons.
 * The constructor hides the panel, sets its margins from the screen size and wires the buttons so
 * they act on the shared FigureView and ZGameActivity instances. show fills the panel and makes it
 * visible, dismiss hides it and clears the game hint, and isHidden reads that visibility back as
 * the panel's only state.
 */
package com.soltatro;

import android.content.Context;
import android.view.Display;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;

import java.util.ArrayList;

public class FrameDialog {
    private View contentView;
    
    private View fb;
    
    private boolean showShare;
    
    public FrameDialog(View cv){
        contentView = cv;
        contentView.setVisibility(View.GONE);
        Display display = ((WindowManager)contentView.getContext().getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
        // Margins are a twentieth of the screen on the sides and top and a third of the top margin
        // at the bottom; a 480 by 800 screen gives 24, 40, 24 and 13.
        int sp = display.getWidth() / 20;
        int tp = display.getHeight() / 20;
        ViewGroup.MarginLayoutParams lp = ((ViewGroup.MarginLayoutParams)cv.getLayoutParams());
        lp.setMargins(sp, tp, sp, tp / 3);   
        
        findViewById(R.id.res_next_level).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Episode -1 at level 2 ends the tutorial path. It marks the tutorial done, posts
                // a message to the episode screen when that screen exists, hides the panel and
                // finishes the game activity.
                if (FigureView.INSTANCE.episode==-1 && FigureView.INSTANCE.getCurrentLevel()==2){
                    if (EpisodeActivity.INSTANCE != null){
                        SettingsService.i().setTutorialDone();
                        EpisodeActivity.INSTANCE.showMsg(DefaultActivity.CONTEXT.getResources().getString(R.string.FINISHED_TRAINING), 5000, true);
                    }
                    dismiss();
                    ZGameActivity.INSTANCE.finish();
                } else if(FigureView.INSTANCE.nextLevel()){
                    dismiss();
                } else {
                    ZGameActivity.INSTANCE.showMsg(DefaultActivity.CONTEXT.getResources().getString(R.string.SCENE_LOCKED),50000,0,0,Level.DISPLAY_WIDTH,(float) Level.DISPLAY_HEIGHT/3,true, false);
                }
            }
        });
        
        findViewById(R.id.res_retry).setOnClickListener(new View.OnClickListener() {
            
            @Override
            public void onClick(View v) {
                FigureView.INSTANCE.retry();
                dismiss();
            }
        });
        
        findViewById(R.id.res_undo).setOnClickListener(new View.OnClickListener() {
            
            @Override
            public void onClick(View v) {
                ZGameActivity.INSTANCE.showUndoPressed();
                FigureView.INSTANCE.undo();
                // In episode -1 the panel stays visible after an undo, while in other episodes it
                // closes.
                if (FigureView.INSTANCE.episode!=-1) dismiss();
            }
        });
        
    }
    
    public void dismiss(){
        contentView.setVisibility(View.GONE);
        // Hiding the panel also clears any hint shown in the game activity.
        ZGameActivity.INSTANCE.hideHint();
    }

    /**
     * The stars are set and reinitialised before the figure view receives the figures and score,
     * and only then does the panel become visible.
     */
    public void show(int score, ArrayList<Figure> figures) {
        ((StarsView) findViewById(R.id.stars_num)).setStarsNum(score);
        ((StarsView) findViewById(R.id.stars_num)).reinit();
        ((ResDialogFigureView)findViewById(R.id.res_dialogFigureView)).setFigures(figures, score);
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
