package com.evlazo.android.view;

import android.support.v4.view.ViewPager;
import android.view.View;

/**
 * "Depth" page transition: the page leaving to the left slides away as usual, while the page on
 * the right stays in place behind it, fading in and growing from 3/4 to full size.
 */
public class ViewPageTransformerDepth implements ViewPager.PageTransformer {

	private static final float MIN_SCALE = 0.75f;

	@Override
	public void transformPage(View page, float position) {
		if (position < -1 || position > 1) {
			// Off screen
			page.setAlpha(0f);
		} else if (position <= 0) {
			// The current page, moving out to the left: the default slide.
			page.setAlpha(1f);
			page.setTranslationX(0f);
			page.setScaleX(1f);
			page.setScaleY(1f);
		} else {
			// The next page: cancel the slide and fade and scale it in instead.
			page.setAlpha(1f - position);
			page.setTranslationX(page.getWidth() * -position);
			float scale = MIN_SCALE + (1f - MIN_SCALE) * (1f - position);
			page.setScaleX(scale);
			page.setScaleY(scale);
		}
	}
}
