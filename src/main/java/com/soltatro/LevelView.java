/*
 * Draws one level tile for the level grid: a locked or unlocked background, a tag image carrying
 * the level number, one star per earned score point, and, on unlocked tiles, the level's figures
 * scaled to fit inside the background. All layout sizes are static and are computed once, from the
 * first tile that draws. Every tile therefore shares them. setId must run before the first draw,
 * because it fills drawID, locked and starNum. The first onDraw of each tile then places the
 * number text and builds its scaled copy of the figures.
 */
package com.soltatro;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PointF;
import android.view.View;

import java.util.ArrayList;

public class LevelView extends View{
	/**
	 * Static, so initStatic runs once per process and every later tile reuses the sizes measured
	 * from the first tile's width and height.
	 */
	private static boolean initialized = false;
	private static Bitmap bgLocked;
	private static Bitmap bgUnLocked;
	private static Bitmap levelIdImg;
	private static float sidePadding;
	private static int topPadding;
	private static int height;
	private static int width;
	private static int levelIdImgW;
	private static int levelIdImgH;
	private static Bitmap starImg;
	private String drawID;
	private boolean locked;
	private Paint paint= new Paint();
	private float levelIdX,levelIdY;
	private boolean textInitialized;
	private int starNum;
	private static float starsWidth;
	private static float starsX;
	private static int starY;
	private static int starW;
	private ArrayList<Figure> figures;
	private Paint paint2;
	private static float starStep;
	public LevelView(Context context) {
		super(context);
		
		
		paint.setTypeface(Utils.getC1Font());
		paint.setAntiAlias(true);
		paint.setColor(Color.parseColor("#148727"));
		paint2= new Paint();
		paint2.setAntiAlias(true);
		paint2.setColor(Color.BLUE);
	}
	
	/**
	 * Backgrounds are scaled by 0.8 unless the height left under the tag padding and one star row
	 * is smaller than the width minus both side paddings. In that case the scale becomes that
	 * height over the width and the background is recentred. Example: width 200, height 180, tag
	 * height 60 gives topPadding 20. With stars 30 high, value is 130, which is below 160, so
	 * scale is 0.65 and sidePadding is 35.
	 */
	private static void initStatic(Context context, View view){
		initialized=true;
		levelIdImg=Utils.getScaledBitmap(0.3f, R.drawable.birka, view);
		width = view.getWidth();
		height= view.getHeight();
		levelIdImgW= levelIdImg.getWidth();
		levelIdImgH=levelIdImg.getHeight();
		sidePadding= width/10f;
		topPadding = levelIdImgH /3;
		starImg= Utils.getScaledBitmap(0.2222f, R.drawable.star, view);
		starsWidth=3*starImg.getWidth();
		starStep=starImg.getWidth()/2.f;
		// Three stars centred horizontally. Each star is stepped by half a star width, so the
		// stars overlap.
		starsX=(view.getWidth()-starsWidth)/2f+starImg.getWidth()/35f;
		float scale = 0.8f;
		float value=height-topPadding-starImg.getHeight();
		if(value<width-sidePadding*2){
			scale=(value)/width;
			sidePadding = (width-value)/2f;
		}
		bgLocked=Utils.getScaledBitmap(scale, R.drawable.level_locked, view);
		bgUnLocked=Utils.getScaledBitmap(scale, R.drawable.level_unlocked, view);
		
		starW=starImg.getWidth();
		// The star row sits directly under the background.
		starY= topPadding+ bgUnLocked.getHeight() ;
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		// Sizes are read here rather than in the constructor because the view has no width or
		// height until it is laid out.
		if(!initialized)initStatic(getContext(),this);
		
		if(locked)canvas.drawBitmap(bgLocked, sidePadding, topPadding, null);
		else canvas.drawBitmap(bgUnLocked, sidePadding, topPadding, null);
		canvas.drawBitmap(levelIdImg, width - levelIdImgW, 0, null);
		// Uses drawID, so setId must have been called before this view is first drawn.
		if(!textInitialized)initializeTexts();
		canvas.drawText(drawID, levelIdX, levelIdY, paint);
		
		for(int i=0; i < starNum;++i){
			canvas.drawBitmap(starImg, starsX+starStep*i, starY, null);
		}
		
		if(!locked){
			for (Figure f : figures) {
				f.drawSmall(canvas);
			}
		}
	}
	private void initializeTexts() {
		// The text is half the tag height with its baseline at 75/120 of the tag height. It is
		// centred on the tag's middle. Example: width 200 and tag 80 give a centre of 160, so a
		// 20-wide number starts at 150.
		paint.setTextSize(levelIdImgH /2  );
		textInitialized=true;
		float textWidth = paint.measureText(drawID);
		levelIdY=(75/120f)*levelIdImgH ;
		
		levelIdX=width-levelIdImgW/2-textWidth/2;
		initFigure();
	}
	@Override
	public void setId(int id) {
	
		super.setId(id);
		// Ids count from 0 but the label counts from 1.
		drawID = new StringBuilder().append(id+1).toString() ;
		// Levels are grouped twenty per scene, so id 45 is scene 2. The level is locked when its
		// id is above the unlocked level stored for that episode and scene.
		int sc = id/20;
		locked= id>SettingsService.getInstance(DefaultActivity.CONTEXT).getUnlockedLevel(LevelsActivity.INSTANCE.episode, sc);
		starNum = 		SettingsService.getInstance(DefaultActivity.CONTEXT).getLevelScore(id, LevelsActivity.INSTANCE.episode);
	}
	

	private void initFigure() {
		// The level's figures are copied, so moving their points for the thumbnail leaves the
		// level's own figures untouched.
		Level l = LevelsActivity.INSTANCE.getLevels().get(getId());
		
		
		figures = new ArrayList<Figure>();
		for (Figure figure : l.figures) {
			figures.add(figure.copy());
		}
		float minX, minY;
		float maxX, maxY;
		// Bounding box over every point of every figure.
		minX = minY = Float.MAX_VALUE;
		maxX = maxY = Float.MIN_VALUE;
		
		for (Figure f : figures) {
			for (PointF p : f.getPoints()) {
				if (p.x < minX)
					minX = p.x;
				if (p.x > maxX)
					maxX = p.x;
				if (p.y < minY)
					minY = p.y;
				if (p.y > maxY)
					maxY = p.y;
			}
		}
		float wf = maxX - minX;
		float hf = maxY - minY;
		// Fits the box into the background minus a fifth of its width on each side while keeping
		// the aspect ratio. Height is filled first, and width is clamped if too wide. Example: a
		// 100x100 background gives a 60x60 area; a 200x100 box has ratio 2, so nw is 120, clamped
		// to 60, and nh is 30.
		float ratio = wf / hf;
		float padding=bgLocked.getWidth()/5f;
		float width = bgLocked.getWidth()-2*padding, height= bgLocked.getHeight()-2*padding;
		
		float nw=ratio*height;
		float nh=height;
		if(nw>width){
			nw=width;
			nh=nw/ratio;
		}
		float offsetX=(bgLocked.getWidth() -nw)/2+sidePadding;
		float offsetY= (bgLocked.getHeight() -nh)/2+topPadding; 
		float totalArea=0f;
		for (Figure f : figures) {
			for (PointF p : f.getPoints()) {
				p.x=(p.x-minX)/wf*nw+offsetX;
				p.y=(p.y-minY)/hf*nh+offsetY;
				
			}
			// Each figure is refreshed after its points move, and the summed area is then handed
			// to every figure as its group area.
			f.refresh();
			totalArea+=f.getArea();
		}

		for (Figure f : figures) {
			f.setGroupArea(totalArea);
		}
	}
}
