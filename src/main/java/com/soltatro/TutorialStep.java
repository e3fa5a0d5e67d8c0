/*
 * Holds the screen positions for one tutorial step and moves it through its states as touches
 * arrive. While the first point is shown, a press on it shows the second point; moving shows one
 * hint text over the second point's box and another elsewhere; releasing checks whether the line
 * ended on the second point and can cut. Success returns true in multitouch mode, but in
 * single-touch mode it shows the press-cut text and hides the tip points; failure returns to the
 * first point with its text. Single or multi touch is read from SettingsService on each event.
 */
package com.soltatro;

import android.graphics.Bitmap;
import android.graphics.PointF;
import android.view.MotionEvent;

import java.util.ArrayList;

public class TutorialStep {

	private static final float INTRO_OFFSET = Level.DISPLAY_HEIGHT / 10.0F;
	public static float INTRO_TIP_H = Level.DISPLAY_HEIGHT / 8.0F;
	/**
	 * These strings load when the class loads, so DefaultActivity.CONTEXT must be set before
	 * TutorialStep is first used.
	 */
	public static final String TEXT1 = DefaultActivity.CONTEXT.getResources().getString(R.string.drag_from_first_point);
	public static final String TEXT4 = DefaultActivity.CONTEXT.getResources().getString(R.string.press_cut);
	public static final String TEXT2 = DefaultActivity.CONTEXT.getResources().getString(R.string.touch_first_point);
	public static final String TEXT3 = DefaultActivity.CONTEXT.getResources().getString(R.string.RELEASE_FINGER);
	/**
	 * fPointX/fPointY and sPointX/sPointY are the top-left corners of the first and second point
	 * boxes, which reach right and down by the tip image size.
	 */
	public float fPointX, fPointY, fcpx, fcpy, sPointX, sPointY, stepTextY, stepArrowX, stepArrowY, scpx, scpy;
	public String currentText;
	/**
	 * Both flags false means the step has succeeded, or in single-touch mode is waiting for the
	 * cut button.
	 */
	public boolean isFirstPointShown = true;
	public boolean isSecondPointShown = false;

	public TutorialStep(float fPointX, float fPointY, float fcpx, float fcpy,
			float sPointX, float sPointY, float scpx, float scpy,
			float stepTextY, float stepArrowX, float stepArrowY) {
		super();
		this.fPointX = fPointX;
		this.fPointY = fPointY;
		this.fcpx = fcpx;
		this.fcpy = fcpy;
		this.sPointX = sPointX;
		this.sPointY = sPointY;
		this.scpx = scpx;
		this.scpy = scpy;
		this.stepTextY = stepTextY;
		this.stepArrowX = stepArrowX;
		this.stepArrowY = stepArrowY;
	}

	/**
	 * In single-touch mode, once the cut control is shown no touch counts as legal; otherwise only
	 * a touch inside the square of side pWidth at the first point's corner does.
	 */
	public boolean isLegalTouch(MotionEvent event, int pWidth) {
	
		if(SettingsService.i().getTouchMode() == SettingsService.MODE_SINGLE_TOUCH
				&& MyGroupView.INSTANCE.isCutDisplayed()){
			return false;
		}
		// Bounds are strict, so edges are outside: with fPointX 100 and pWidth 50, only x from
		// just above 100 to just below 150 counts.
		return event.getX() > fPointX && event.getX() < fPointX + pWidth
				&& event.getY() > fPointY && event.getY() < fPointY + pWidth;
	}

	public boolean touchEvent(MotionEvent event) {
		// Every hit box in this method is sized by AnimationView's tip bitmap.
		Bitmap tipPointImg = AnimationView.INSTANCE.tipPointImg;
		// A press inside the first point's box starts the drag phase.
		if (event.getAction() == MotionEvent.ACTION_DOWN && isFirstPointShown) {
			if (event.getX() > fPointX
					&& event.getX() < fPointX + tipPointImg.getWidth()
					&& event.getY() > fPointY
					&& event.getY() < fPointY + tipPointImg.getHeight()) {
				isFirstPointShown = false;
				isSecondPointShown = true;
				currentText = TEXT1;
			}
		}
		if (event.getAction() == MotionEvent.ACTION_UP && isSecondPointShown) {
			// Single touch succeeds only if the finger lifts inside the second box and
			// SingleTouchView reports a cuttable line.
			if (SettingsService.i().getTouchMode() == SettingsService.MODE_SINGLE_TOUCH) {
				if (!(event.getX() > sPointX
						&& event.getX() < sPointX + tipPointImg.getWidth() && event
						.getY() > sPointY
						&& event.getY() < sPointY + tipPointImg.getHeight())
						|| !SingleTouchView.M_INSTANCE.canCut()) {
					// Failure returns to the first point and clears the line drawn so far.
					currentText = TEXT2;
					isFirstPointShown = true;
					isSecondPointShown = false;
					if(SettingsService.i().getTouchMode() == SettingsService.MODE_SINGLE_TOUCH){
						SingleTouchView.INSTANCE.dismisPoints();
					}
				}else{
					isFirstPointShown = false;
					isSecondPointShown = false;
					if(SettingsService.i().getTouchMode() == SettingsService.MODE_SINGLE_TOUCH){
						// Single touch still needs the Cut button, so the step hides the tip points
						// and waits instead of reporting that it is finished.
						currentText = TEXT4;
						AnimationView.INSTANCE.hideTipPoints = true;
					}else{
						currentText = null;
						return true;
					}
				}
			} else {
				// Multitouch needs exactly two touch points, a cuttable line, and one point in
				// each box.
				ArrayList<PointF> touchPoints = MultitouchView.M_INSTANCE.getTouchPoints();
				if(touchPoints.size() != 2 ||  !MultitouchView.M_INSTANCE.canCut()){
					currentText = TEXT2;
					isFirstPointShown = true;
					isSecondPointShown = false;
					// This branch is reached only when the mode is not single touch, so the check
					// inside it is always false.
					if(SettingsService.i().getTouchMode() == SettingsService.MODE_SINGLE_TOUCH){
						SingleTouchView.INSTANCE.dismisPoints();
					}
				}else{
					PointF p1 = touchPoints.get(0);
					PointF p2= touchPoints.get(1);
					// && binds tighter than ||, so this accepts either order: p1 on the second
					// point with p2 on the first, or the reverse.
					if (    p1.x > sPointX && p1.x < sPointX + tipPointImg.getWidth() && 
							p1.y > sPointY && p1.y < sPointY + tipPointImg.getHeight() &&
							p2.x > fPointX && p2.x < fPointX + tipPointImg.getWidth() &&
							p2.y > fPointY && p2.y < fPointY + tipPointImg.getHeight() ||
							
							p2.x > sPointX && p2.x < sPointX + tipPointImg.getWidth() && 
							p2.y > sPointY && p2.y < sPointY + tipPointImg.getHeight() &&
							p1.x > fPointX && p1.x < fPointX + tipPointImg.getWidth() &&
							p1.y > fPointY && p1.y < fPointY + tipPointImg.getHeight()){
						isFirstPointShown = false;
						isSecondPointShown = false;
						if(SettingsService.i().getTouchMode() == SettingsService.MODE_SINGLE_TOUCH){
							currentText = TEXT4;
							AnimationView.INSTANCE.hideTipPoints = true;
						}else{
							currentText = null;
							return true;
						}
					}else{
						currentText = TEXT2;
						isFirstPointShown = true;
						isSecondPointShown = false;
						if(SettingsService.i().getTouchMode() == SettingsService.MODE_SINGLE_TOUCH){
							SingleTouchView.INSTANCE.dismisPoints();
						}
					}
				}
			}
		}
		
		// Moves update the text in any state: the release text over the second point's box, the
		// drag text elsewhere.
		if(event.getAction() == MotionEvent.ACTION_MOVE){
			if (event.getX() > sPointX && event.getX() < sPointX + tipPointImg.getWidth()
					&& event.getY() > sPointY
					&& event.getY() < sPointY + tipPointImg.getHeight()) {
				currentText = TEXT3;
			}else{
				currentText = TEXT1;
			}
		}
		// true is returned only when a multitouch step succeeds.
		return false;
	}
	
	public void showFirstMsg(){
	}

}
