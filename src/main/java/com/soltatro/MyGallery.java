package com.soltatro;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.Gallery;

/**
 * The page gallery of the episode and level select screens.
 */
@SuppressWarnings("deprecation")
public class MyGallery extends Gallery {

	/**
	 * The constructor with attrs, which layout inflation calls.
	 */
	public MyGallery(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}
