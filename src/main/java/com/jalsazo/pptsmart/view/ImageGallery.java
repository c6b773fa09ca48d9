package com.jalsazo.pptsmart.view;

import android.content.Context;
import android.util.AttributeSet;

import us.feras.ecogallery.EcoGallery;

/**
 * The big slide of SlideShow, inflated from slide_show.
 */
public class ImageGallery extends EcoGallery {

	public ImageGallery(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}
