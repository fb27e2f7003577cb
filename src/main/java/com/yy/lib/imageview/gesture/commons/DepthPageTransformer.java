/*
 * ViewPager page transformer giving a depth effect. A page between the current position and one
 * page to its right fades, stays in place and shrinks toward 75%, while every other page is drawn
 * at normal size and opacity. Nothing is changed before Honeycomb.
 */
package com.yy.lib.imageview.gesture.commons;

import android.os.Build;
import android.support.v4.view.ViewPager;
import android.view.View;

public class DepthPageTransformer implements ViewPager.PageTransformer {
	private static final float MIN_SCALE = 0.75f;

	public void transformPage(View view, float position) {
		int pageWidth = view.getWidth();

		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
			if (0 < position && position < 1) {
				// Fade out, hold in place and shrink while the page moves off
				view.setAlpha(1 - position);
				view.setTranslationX(pageWidth * -position);
				// At position 0.5 the scale is 1 - 0.25 × 0.5 = 0.875 and the alpha is 0.5. The
				// translation cancels the pager's offset so the page stays put.
				float scaleFactor = 1 - (1 - MIN_SCALE) * position;
				view.setScaleX(scaleFactor);
				view.setScaleY(scaleFactor);
			} else {
				view.setAlpha(1);
				view.setTranslationX(0);
				view.setScaleX(1);
				view.setScaleY(1);
			}
		}
	}

}
