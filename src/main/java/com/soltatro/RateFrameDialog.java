/*
 * Shows and hides a rate prompt by toggling the visibility of an existing view. The constructor
 * hides the view and pads it from the display size, and the newest instance is kept in a static
 * field.
 */
package com.soltatro;

import android.content.Context;
import android.view.Display;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;

public class RateFrameDialog {
	protected static RateFrameDialog INSTANCE;
	private View contentView;
	private boolean showShare;
	
	private View facebookLogo;
	
	public RateFrameDialog(View contentView) {
		this.contentView = contentView;
		this.contentView.setVisibility(View.GONE);
		
		Display display = ((WindowManager)this.contentView.getContext().getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
		int side = display.getWidth() / 15;
		int top = display.getHeight() / 4;
		int bottom = (int)(display.getWidth() / 1.4f);
		// The bottom padding is whatever height remains after the top padding and a block sized
		// from the width. For example, a 1080x1920 display gives side 72, top 480, block 771 and
		// bottom 669.
		int topMargin = display.getHeight() - top - bottom;
		
		
		ViewGroup.MarginLayoutParams params = (ViewGroup.MarginLayoutParams)findViewById(R.id.dialog_la_rate_dialog).getLayoutParams();
		
		INSTANCE = this;
		contentView.setPadding(side, top, side, topMargin);
	}
	
	public void dismiss() {
		this.contentView.setVisibility(View.GONE);
	
		// Dismissing also clears the game activity's hint, so that activity's static instance must
		// already be set.
		ZGameActivity.INSTANCE.hideHint();
	}

	public void show() {
		this.contentView.setVisibility(View.VISIBLE);
	}
	
	
	private View findViewById(int id) {
		return this.contentView.findViewById(id);
	}
	

	public boolean isHidden() {
		return this.contentView.getVisibility() != View.VISIBLE;
	}
	

}
