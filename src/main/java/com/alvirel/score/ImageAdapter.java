/*
 * Pager adapter over a fixed array of ImageViews: each page is the array entry itself, added to
 * the ViewPager when the page is created and removed when it is destroyed. isViewFromObject
 * matches by identity because each view is also its own key.
 */
package com.alvirel.score;

import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ImageView;

/**
 * Pages the detail screen's screenshots.
 */
public class ImageAdapter extends PagerAdapter {
	private final ImageView[] images;

	public ImageAdapter(ImageView[] images) {
		this.images = images;
	}

	@Override
	public int getCount() {
		return images.length;
	}

	@Override
	public boolean isViewFromObject(View view, Object object) {
		return view == object;
	}

	@Override
	public Object instantiateItem(View container, int position) {
		((ViewPager) container).addView(images[position]);
		return images[position];
	}

	@Override
	public void destroyItem(View container, int position, Object object) {
		((ViewPager) container).removeView((View) object);
	}
}
