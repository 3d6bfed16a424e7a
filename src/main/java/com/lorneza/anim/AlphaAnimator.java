/*
 * Makes a view's alpha oscillate toward the given value count times within duration milliseconds,
 * via CycleInterpolator.
 */
package com.lorneza.anim;

import android.view.View;
import android.view.animation.CycleInterpolator;

public class AlphaAnimator {
	public static void animate(View v, int duration, int count, float alpha) {
		v.animate().alpha(alpha).setDuration(duration)
			.setInterpolator(new CycleInterpolator(count))
			.start();
	}
}
