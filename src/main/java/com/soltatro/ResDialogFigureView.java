/*
 * Draws a result snapshot of figures. setFigures copies the figures and marks the layout as not
 * initialized. onDraw then rescales the copies to fit the view, paints each result, marks the
 * smallest piece on a low score and draws the areas on top.
 */
package com.soltatro;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.PointF;
import android.util.AttributeSet;
import android.view.View;

import java.util.ArrayList;

public class ResDialogFigureView extends View {
	private ArrayList<Figure> figures;
	private boolean initialized;
	private int score;

	public ResDialogFigureView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setFigures(ArrayList<Figure> figures, int score) {
		// Copies are needed because init rewrites point coordinates in place.
		this.figures = new ArrayList<Figure>();
		for (Figure f: figures) {
			this.figures.add(f.copy());
		}
		this.score = score;
		initialized = false;
		invalidate();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		if (figures != null) {
			if (!initialized) {
				init();
			}
			Figure minFig = null;
			float minArea = Float.MAX_VALUE;
			// Ties keep the earlier figure, since only a strictly smaller area replaces it.
			for (Figure f: figures) {
				if (f.getArea() < minArea) {
					minArea = f.getArea();
					minFig = f;
				}
				f.drawResult(canvas);
			}
			
			// highlight the smallest piece when the result is below five stars
			if (score < 5 && minFig != null) {
				minFig.drawFailed(canvas);
			}
			for (Figure f: figures) {
				f.drawArea(canvas);
			}
		}
	}
	
	/**
	 * Finds the bounding box of all points and scales it uniformly into the view, minus padding of
	 * one twelfth of the shorter side. It centres the result, then gives each figure the summed
	 * area of every rescaled figure.
	 */
	private void init() {
		float minx, miny, maxx, maxy;
		minx = miny = Float.MAX_VALUE;
		maxx = maxy = Float.MIN_VALUE;
		for (Figure f: figures) {
			for (PointF pnt : f.getPoints()) {
				
				if (pnt.x < minx) {
					minx = pnt.x;
				}
				if (pnt.x > maxx) {
					maxx = pnt.x;
				}
				if (pnt.y < miny) {
					miny = pnt.y;
				}
				if (pnt.y > maxy) {
					maxy = pnt.y;
				}
			}
		}
		
		float ratio = (maxx - minx) / (maxy - miny);
		int PADDING = Math.min(getWidth() / 12, getHeight() / 12);
		float availWidth = getWidth() - PADDING * 2;
		float newHeight = getHeight() - PADDING * 2;
		// fit the figures into the padded area, keeping their aspect ratio
		float newWidth = ratio * newHeight;
		// For example, 200 by 100 bounds in a 600 by 600 view give padding 50 and height 500,
		// which would need width 1000. The width is capped at 500, so the height becomes 250 and
		// the offsets are 50 and 175.
		if (newWidth > availWidth) {
			newWidth = availWidth;
			newHeight = newWidth / ratio;
		}

		float dx = (getWidth() - newWidth) / 2;
		float dy = (getHeight() - newHeight) / 2;
		float area = 0;
		
		for (Figure f: figures) {
			for (PointF pnt : f.getPoints()) {
				pnt.x = ((pnt.x - minx) / (maxx - minx)) * newWidth + dx;
				pnt.y = ((pnt.y - miny) / (maxy - miny)) * newHeight + dy;
			}
			f.refresh();
			area += f.getArea();
		}
		
		for (Figure f: figures) {
			f.setGroupArea(area);
		}
		
	}

}
