/*
 * Shakes a view with a TranslateAnimation built from plus and minus deltax and deltay, whose
 * CycleInterpolator repeats the swing count times over duration milliseconds.
 */
package com.lorneza.anim;

import android.view.View;
import android.view.animation.CycleInterpolator;
import android.view.animation.TranslateAnimation;

public class ShakeAnimator {
	public static void shake(View v, int duration, int count, int deltax, int deltay) {
        TranslateAnimation anim = new TranslateAnimation(-deltax,deltax,-deltay,deltay);  
        anim.setInterpolator(new CycleInterpolator(count));  
        anim.setDuration(duration);
        v.startAnimation(anim);  
	}
}
