/*
 * Static helpers that load an animation resource through AnimationUtils and start it on a view.
 * The overloads differ only in which flags they set on it. fillAfter decides whether the view
 * keeps the final animated state, and repeatCount sets how many extra runs follow the first.
 */
package cn.lorvaria.thunderfighterassist.util;

import android.content.Context;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;

public class AnimationUtil {
	/**
	 * repeatCount is applied as given. Zero plays once, and Animation.INFINITE loops until the
	 * animation is cancelled.
	 */
	public static void loadanim(View v, int repeatCount, boolean fillAfter, Context context,
			int animation) {
		Animation anim = AnimationUtils.loadAnimation(context, animation);
		anim.setFillAfter(fillAfter);
		anim.setRepeatCount(repeatCount);
		v.startAnimation(anim);
	}

	public static void loadanim(View v, boolean fillAfter, Context context,
			int animation) {
		Animation anim = AnimationUtils.loadAnimation(context, animation);
		anim.setFillAfter(fillAfter);
		v.startAnimation(anim);
	}

	public static void loadanim(View v, Context context, int animation) {
		Animation anim = AnimationUtils.loadAnimation(context, animation);
		anim.setFillAfter(true);// 设置动画播放完后，是保留之前的状
		v.startAnimation(anim);
	}

	/**
	 * No fillAfter is set, so the view returns to its original state when the animation ends.
	 */
	public static void loadanim2(View v, Context context, int animation) {
		Animation anim = AnimationUtils.loadAnimation(context, animation);
		v.startAnimation(anim);
	}

}
