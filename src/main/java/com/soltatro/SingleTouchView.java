/*
 * A one-finger cut line: pressing outside the goal, hint and group areas puts both endpoints at
 * the finger, and dragging moves the second endpoint, or either endpoint if a later press lands
 * within tr of it. FigureView.isLegalCut is checked on every move to colour the line drawn by
 * drawTP, and again on release, where a legal line shows the cut control through
 * ZGameActivity.displayCut(true). cutSingle then hands both endpoints to FigureView.cut and
 * forgets them. setFigureView must be called before the first move, release or draw that needs
 * fView.
 */
package com.soltatro;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PointF;
import android.util.AttributeSet;
import android.view.MotionEvent;

import java.util.ArrayList;

public class SingleTouchView extends TouchView{

	/**
	 * Holds either no points or exactly two, because every path that adds clears first and then
	 * adds two.
	 */
	private ArrayList<PointF> tPoint = new ArrayList<PointF>();
	/**
	 * The endpoint being dragged, always the same object as one list entry, so moving it moves the
	 * drawn line; null once the finger lifts.
	 */
	private PointF movinPoint;
	public static SingleTouchView M_INSTANCE = null;
	public static SingleTouchView INSTANCE;
	private int hitRadius;

	private float pathEffectPhase = 0.0f;
	private Paint drawingPaint;
	private static final int STROKE_WIDTH = 2;
	
	private FigureView fView;
	private boolean cutLegal;
	/**
	 * Grab radius of one seventh of the display width, kept squared in tr2 to compare with
	 * Figure.dist2 results; for a 700 px width tr is 100 and tr2 is 10000.
	 */
	private int tr;
	private int tr2;

	public SingleTouchView(Context context, AttributeSet attrs) {
		super(context, attrs);
		M_INSTANCE = this;
		INSTANCE = this;

		drawingPaint = new Paint();
		drawingPaint.setColor(Color.RED);
		drawingPaint.setStrokeWidth(STROKE_WIDTH);
		drawingPaint.setStyle(Paint.Style.STROKE);
		drawingPaint.setAntiAlias(true);

		tr = (int) (Level.DISPLAY_WIDTH / 7.0f);
		tr2 = tr*tr;
	}
	
	/**
	 * Needs two points, otherwise get(1) throws IndexOutOfBoundsException; the view is not
	 * invalidated here, so the line stays on screen until the next redraw.
	 */
	public void cutSingle(){
		fView.cut(tPoint.get(0).x, tPoint.get(0).y, tPoint.get(1).x, tPoint.get(1).y);
		tPoint.clear();
	}

	@Override
	protected void onDraw(Canvas c) {
		super.onDraw(c);
		if(tPoint.size() == 2){
			drawTP(c, tPoint.get(0), tPoint.get(1), cutLegal);
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		super.onTouchEvent(event);
		// While FigureView is animating, touches are consumed but change nothing.
		if(!isTouchable()){
			return true;
		}
		float x = event.getX();
		float y = event.getY();
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:{
			// legal is set by TouchView.onTouchEvent on this same press when the episode is -1.
			if(!legal && FigureView.INSTANCE.episode == -1){
				return true;
			}
			// With a line already showing, a press within tr of an endpoint picks it for dragging;
			// otherwise movinPoint stays null from the last release and moves are ignored.
			if(tPoint.size() == 2){
				for(PointF p : tPoint){
					if( Figure.dist2(p.x, p.y, x, y) < tr2){
						movinPoint = p;
						break;
					}
				}
				if(!(( y < ZGameActivity.GOAL_Y && x > ZGameActivity.GOAL_X) ||
						( y < ZGameActivity.HINT_Y && x > ZGameActivity.HINT_X) || 
						(y > ZGameActivity.GROUP_Y))){
					ZGameActivity.displayCut(false);
				}
			}else{
				// A press in the goal corner, the hint corner or the group strip starts no line
				// and leaves any event handling to other views.
				if((y < ZGameActivity.GOAL_Y && x > ZGameActivity.GOAL_X) ||
						( y < ZGameActivity.HINT_Y && x > ZGameActivity.HINT_X) || 
						(y > ZGameActivity.GROUP_Y)){
					return false;
				}
				ZGameActivity.displayCut(false);
				tPoint.clear();
				// The first point stays fixed; the second is shared with movinPoint so it follows
				// the finger.
				tPoint.add(new PointF(x, y));
				movinPoint = new PointF(x, y);
				tPoint.add(movinPoint);
			}
			invalidate();
			break;
		}
		case MotionEvent.ACTION_MOVE:
			if(movinPoint != null){
				// Each coordinate is updated only while inside the allowed range, so the endpoint
				// stops at the left and right edges and above GROUP_Y instead of following the
				// finger out.
				if(x > 0 && x < Level.DISPLAY_WIDTH ){
					movinPoint.x = x;
				}
				if(y < ZGameActivity.GROUP_Y){
					movinPoint.y = y;
				}
				if(tPoint.size() == 2){
					cutLegal = fView.isLegalCut(tPoint.get(0).x, tPoint.get(0).y,
							tPoint.get(1).x, tPoint.get(1).y);
				}
				invalidate();
			}
			break;
		case MotionEvent.ACTION_UP:
			// Lifting the finger ends any drag; the cut control appears only if the final line is
			// a legal cut.
			movinPoint = null;
			if(tPoint.size() == 2 && fView.isLegalCut(tPoint.get(0).x, tPoint.get(0).y,
					tPoint.get(1).x, tPoint.get(1).y)){
				ZGameActivity.displayCut(true);
			}
			break;

		}
		// Over the hint or goal corner the event is claimed only while a dragged endpoint lies
		// within tr of the finger, so after a release it is never claimed there; everywhere else
		// it is always claimed.
		if( (y < ZGameActivity.HINT_Y && x > ZGameActivity.HINT_X) || 
				(y < ZGameActivity.GOAL_Y && x > ZGameActivity.GOAL_X) ){
			
			if(movinPoint != null){
				return Figure.dist2(movinPoint.x, movinPoint.y, x, y) < tr2;
			}else{
				return false;
			}
		}else{
			return true;
		}
	}
	public void setFigureView(FigureView fView){
		this.fView = fView;
	}
	public void dismisPoints(){
		tPoint.clear();
		invalidate();
	}

	public boolean isShowingPoints(){
		return tPoint.size() > 1;
	}

	public boolean canCut(){
		return tPoint.size() == 2 && fView.isLegalCut(tPoint.get(0).x, tPoint.get(0).y,
				tPoint.get(1).x, tPoint.get(1).y);
	}

}
