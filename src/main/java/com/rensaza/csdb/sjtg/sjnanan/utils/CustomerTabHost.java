/*
 * A TabHost that can animate tab changes. When the open animation is on, setCurrentTab slides the
 * old content out and the new content in, in the direction of the index change. The animation
 * stays off until setOpenAnimation(true) is called, and selecting the tab already shown animates
 * nothing.
 */
package com.rensaza.csdb.sjtg.sjnanan.utils;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.AnimationUtils;
import android.widget.TabHost;

import com.rensaza.csdb.sjtg.sjnanan.R;

/**
 * TabHost that, with the open animation on, slides the new tab in from the side it lies on.
 */
public class CustomerTabHost extends TabHost {
	private boolean openAnimation = false;

	public CustomerTabHost(Context context) {
		super(context);
	}

	public CustomerTabHost(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setOpenAnimation(boolean openAnimation) {
		this.openAnimation = openAnimation;
	}

	@Override
	public void setCurrentTab(int index) {
		// The old index and view are read before super switches tabs, because afterwards
		// getCurrentView returns the new tab's content.
		int lastIndex = getCurrentTab();
		View lastView = getCurrentView();
		super.setCurrentTab(index);
		// A tab further right slides in from the right, one further left from the left.
		if (openAnimation && lastView != null && getCurrentTab() != lastIndex) {
			boolean toRight = getCurrentTab() > lastIndex;
			lastView.startAnimation(AnimationUtils.loadAnimation(getContext(),
					toRight ? R.anim.slide_left_out : R.anim.slide_right_out));
			getCurrentView().startAnimation(AnimationUtils.loadAnimation(getContext(),
					toRight ? R.anim.slide_left_in : R.anim.slide_right_in));
		}
	}
}
