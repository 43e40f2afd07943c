/*
 * Adds an optional slide-in animation to tab changes, and a tab count taken from the tab widget.
 */
package com.pelvivel.radio.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.animation.AnimationUtils;
import android.widget.TabHost;

import com.internet.radio.Hindi.R;

/**
 * A TabHost that, once setOpenAnimation(true) is called, slides the new tab in from the side the
 * move goes to.
 */
public class AnimationTabHost extends TabHost {
	private boolean isOpenAnimation = false;

	public AnimationTabHost(Context context) {
		super(context);
	}

	public AnimationTabHost(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setOpenAnimation(boolean isOpenAnimation) {
		this.isOpenAnimation = isOpenAnimation;
	}

	public int getTabCount() {
		return getTabWidget().getTabCount();
	}

	@Override
	public void setCurrentTab(int index) {
		// Read before super changes it, so the old and new index can be compared.
		int oldTab = getCurrentTab();
		super.setCurrentTab(index);
		// There is no animation when the flag is off, the tab is unchanged or there is no content
		// view. Moving from tab 1 to 3 uses push_left_in; from 3 to 1, push_right_in.
		if (isOpenAnimation && oldTab != index && getCurrentView() != null) {
			getCurrentView().startAnimation(AnimationUtils.loadAnimation(getContext(),
					index > oldTab ? R.anim.push_left_in : R.anim.push_right_in));
		}
	}
}
