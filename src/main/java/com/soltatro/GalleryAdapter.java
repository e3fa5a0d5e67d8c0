/*
 * Supplies pages to a Gallery. Each page is a vertical stack of rows of LevelView cells,
 * ITEMS_ON_PAGE cells per page, and the page count is derived from the total level count. Each
 * cell's view id is its global level index. A touch listener on each cell records the down time
 * and the touched view, which the owner reads back through getLastDownTime and getLastTouchedView.
 * Recycled page views are returned as they are.
 */
package com.soltatro;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Paint;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Gallery;
import android.widget.LinearLayout;

import java.util.Random;

/**
 * Gallery adapter whose every page is a grid of level cells.
 */
public class GalleryAdapter extends BaseAdapter {

    private static final int ELEMENT_PADDING = 4;
    
    public static final int ITEMS_ON_PAGE = 20;

    private Context context;
    
    private int count; 
    
    private int columns;
    
    private Paint paint1;
    
    private Paint paint2;
    
    protected static float OX;
    
    protected static float DR;
    
    public static boolean rNotInitialized = true;
    
    public GalleryAdapter(Context ctx, int count, int columns) {
        context = ctx;
        // Integer division into whole pages: a count of 60 gives 3 pages and 59 gives 2.
        this.count = count/ITEMS_ON_PAGE;
        // Rows per page are ITEMS_ON_PAGE divided by this value: 4 columns give 5 rows, 3 give 6
        // rows of 18 cells, and 0 throws an ArithmeticException.
        this.columns = columns;

        paint1 = new Paint();
        paint1.setStyle(Paint.Style.STROKE);
        paint1.setColor(Color.RED);
        
        paint2 = new Paint();
        paint2.setStyle(Paint.Style.STROKE);
        paint2.setColor(Color.GREEN);

    }

    /**
     * Returns the number of pages.
     */
    public int getCount() {
        return count;
    }

    public Object getItem(int position) {
        return position;
    }

    public long getItemId(int position) {
        return position;
    }

    public View getView(final int position, View convertView, ViewGroup parent) {
        final LinearLayout res;
        if (convertView==null){
            res = new LinearLayout(context);
            Gallery.LayoutParams params = new Gallery.LayoutParams(Gallery.LayoutParams.FILL_PARENT, 
                    Gallery.LayoutParams.FILL_PARENT);
            res.setLayoutParams(params);
            res.setPadding(20, 0, 20, 0);
            res.setOrientation(LinearLayout.VERTICAL);
            
            for (int j=0;j<ITEMS_ON_PAGE/columns;j++){
                LinearLayout ll = new LinearLayout(context);
                ll.setOrientation(LinearLayout.HORIZONTAL);
                // Every row has the same base height of 20 and weight 1, so the rows split the
                // page height equally.
                LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT,
                        20);
                lp.weight = 1;
                ll.setLayoutParams(lp);
                
                res.addView(ll);
                for (int i=0;i<columns;i++){
                    final LevelView img = new LevelView(context);
                    // The equal base width and weight split each row's width evenly among the
                    // columns.
                    LinearLayout.LayoutParams lp2 = new LinearLayout.LayoutParams(20,
                            LinearLayout.LayoutParams.FILL_PARENT);
                    lp2.weight = 1;
                    img.setLayoutParams(lp2);

                    // Cell id is the global level index
                    final int id = position*ITEMS_ON_PAGE + j*columns + i;
                    img.setId(id);
                    img.setPadding(ELEMENT_PADDING, ELEMENT_PADDING, ELEMENT_PADDING, ELEMENT_PADDING);
                    ll.addView(img);
                    
                    img.setOnTouchListener(new View.OnTouchListener() {
                    
                        @Override
                        public boolean onTouch(View v, MotionEvent event) {
                            // Only ACTION_DOWN updates the record, and returning false lets the
                            // event continue to the view and the Gallery.
                            if (event.getAction()==MotionEvent.ACTION_DOWN){
                                lastDownTime = event.getDownTime();
                                lastTouchedView = v;
                            }
                            return false;
                        }

                    });
                }
            }
        } else {
            res = (LinearLayout) convertView;
        }
        return res;
    }
    
    Random r = new Random();
    
    private long lastDownTime;
    
    private View lastTouchedView;
    
    public long getLastDownTime() {
        return lastDownTime;
    }
    
    public View getLastTouchedView() {
        return lastTouchedView;
    }
}
