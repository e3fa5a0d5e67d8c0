package com.soltatro;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.DashPathEffect;
import android.graphics.Paint;
import android.graphics.PointF;
import android.util.AttributeSet;
import android.view.MotionEvent;

import java.util.ArrayList;

/**
 * Overlay that turns touches into a cut line across FigureView's figures. touchPoints holds the
 * line's two ends: the down point and the current point for one finger, or each pointer's position
 * for two. onDraw draws the line dashed and moving. On release, if two points exist and
 * AnimationView allows a cut, the line is passed to fView.cut. setFig must be called before a
 * two-point line is drawn or cut. Touches starting in the hint or goal corners are left unhandled.
 */
public class MultitouchView extends TouchView {
private FigureView fView;
	
	private int pathEffectPhase = 0;
	private PointF firstPoint;
	
	// used for styling the drawing tool
	private static final int STROKE_WIDTH = 2;
	private static final int CIRCLE_RADIUS = 20;
    // used for storing the touch points of the current touch event
	private ArrayList<PointF> touchPoints = null;
	private Paint drawingPaint = null;

	private boolean isMultiTouch = false;
	/**
	 * Set when one finger of a two-finger gesture lifts, so the next single-finger move reuses an
	 * existing end instead of the down point.
	 */
	private boolean isBeenMultyTouched;
	
	public static MultitouchView M_INSTANCE;

	public MultitouchView(Context context) {
		super(context);
		initialize(context);
	}

	public MultitouchView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		initialize(context);
	}

	public MultitouchView(Context context, AttributeSet attrs) {
		super(context, attrs);
		initialize(context);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		if(touchPoints.size() > 1){
		// Dashes 7 px on and 7 px off. The phase grows by one each draw, so the dashes crawl along
		// the line.
		DashPathEffect tt = new DashPathEffect(new float[]{7, 7}, this.pathEffectPhase);
		drawingPaint.setPathEffect(tt);
		boolean c = touchPoints.size() > 1&&fView.isLegalCut(touchPoints.get(0).x,
				touchPoints.get(0).y, touchPoints.get(1).x, touchPoints.get(1).y);
			this.drawTP(canvas, touchPoints.get(0), touchPoints.get(touchPoints.size()-1) ,c);
			for (int i = 1; i < touchPoints.size(); i++) {
			}
			pathEffectPhase+=1;
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
	
		boolean handled = true;
		super.onTouchEvent(event);
		if (isTouchable()) {
		super.onTouchEvent(event);
		// get masked (not specific to a pointer) action
		int maskedAction = event.getAction() & MotionEvent.ACTION_MASK;

		switch (maskedAction) {

		case MotionEvent.ACTION_DOWN:{
		
			touchPoints.clear();
			// Not legal in episode -1 blocks starting a line.
			if (!legal&&FigureView.INSTANCE.episode==-1) {
				touchPoints.clear();
				break;
			}
			// The areas above HINT_Y and right of HINT_X, or above GOAL_Y and right of GOAL_X,
			// return false so the touch is passed on.
			if(event.getY()<ZGameActivity.HINT_Y&&event.getX()>ZGameActivity.HINT_X||
					event.getY()<ZGameActivity.GOAL_Y&&event.getX()>ZGameActivity.GOAL_X){
				handled=false;
				break;
			}
			firstPoint = new PointF(event.getX(), event.getY());
			isBeenMultyTouched=false;
			break;
		}
		case MotionEvent.ACTION_UP:{
			isMultiTouch=false;
			if (touchPoints.size() > 1) {
				PointF p1 = touchPoints.get(0);
				PointF p2 = touchPoints.get(1);
				// Cleared before cutting, so the next draw shows no line.
				touchPoints.clear();
				if (AnimationView.INSTANCE.canCut()) {
					fView.cut(p1.x, p1.y, p2.x, p2.y);

				}
				invalidate();
			}
			handled=false;
			break;
		}
		case MotionEvent.ACTION_MOVE: {
            if (isMultiTouch){
                setPoints(event);
            }else{
            	if (!legal&&FigureView.INSTANCE.episode==-1) {
            		break;
                }
            	setPoints(new PointF(event.getX(), event.getY()));
            }            
			invalidate();
			break;

		}
		case MotionEvent.ACTION_POINTER_DOWN: {
						
			if (!legal&&FigureView.INSTANCE.episode==-1) {
				touchPoints.clear();
				break;
			}
			if(event.getY()<ZGameActivity.HINT_Y&&event.getX()>ZGameActivity.HINT_X||
					event.getY()<ZGameActivity.GOAL_Y&&event.getX()>ZGameActivity.GOAL_X){
				handled=false;
				break;
			}
			isMultiTouch=true;
			// With two fingers the ends come from the pointers, so the single-finger anchor is
			// dropped.
			firstPoint=null;
			setPoints(event);
			invalidate();
			break;
		}		
		case MotionEvent.ACTION_POINTER_UP: {
			isMultiTouch=false;
			isBeenMultyTouched=true;
			handled=false;
			break;
		}
		case MotionEvent.ACTION_POINTER_2_UP: {
			isMultiTouch=false;
			handled=false;
			break;
		}
		default:
			break;
		}
		}

		return handled;

	}
	

	private void setPoints(PointF secondPoint){
		// Keeps the stored end farther from the remaining finger as the fixed end. Example: finger
		// at (100,100) with ends (90,95) and (300,300) gives d1 below d2, so (300,300) stays
		// fixed.
		if (isBeenMultyTouched&&touchPoints.size()>1) {
			float d1 = Figure.dist2(secondPoint, touchPoints.get(0));
			float d2=Figure.dist2(secondPoint,touchPoints.get(1));
			if(d1>d2){
				firstPoint = touchPoints.get(0);
			}
			else firstPoint = touchPoints.get(1);
			
			
		}
		// Without an anchor, a single-finger move changes nothing.
		if (firstPoint != null) {
			touchPoints.clear();
			touchPoints.add(firstPoint);
			touchPoints.add(secondPoint);
		}
		
	}
	
	
	private void initialize(Context context) {
		
		M_INSTANCE=this;
		drawingPaint = new Paint();
	
		drawingPaint.setColor(Color.RED);
	
		drawingPaint.setStrokeWidth(2f);
		drawingPaint.setStyle(Paint.Style.STROKE);
		drawingPaint.setAntiAlias(true);
		touchPoints = new ArrayList<PointF>();
	}

	// collects the positions of all current pointers
	public void setPoints(MotionEvent event) {
		touchPoints.clear();
		for (int i = 0; i < event.getPointerCount(); i++) {
			// getX and getY take the pointer's index, whatever its id.
			touchPoints.add(new PointF(event.getX(i), event.getY(i)));
		}
		return;

	}

	private PointF getMidPoint(float x1, float y1, float x2, float y2) {
		PointF point = new PointF();
		float x = x1 + x2;
		float y = y1 + y2;
		point.set(x / 2, y / 2);
		return point;
	}


	public void setFig(FigureView fView) {
		this.fView = fView;
	}
	public ArrayList<PointF> getTouchPoints() {
		return touchPoints;
	}
    /**
     * Needs at least two points in touchPoints.
     */
    public boolean canCut(){
    	PointF p1 = touchPoints.get(0);
		PointF p2 = touchPoints.get(1);
		
    	return fView.isLegalCut(p1.x, p1.y, p2.x, p2.y);
    }
    
    public void clearPoints(){
    	touchPoints.clear();
    	firstPoint=null;
    }
}
