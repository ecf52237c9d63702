/*
 * Walks a view tree depth first and animates only its leaves, each starting 50 ms after the one
 * before.
 */
package cn.lorvaria.thunderfighterassist.util;

import android.view.View;
import android.view.ViewGroup;

import com.nineoldandroids.view.ViewHelper;
import com.nineoldandroids.view.ViewPropertyAnimator;

/**
 * Entrance animation for a page: each child of the view turns in, one after another.
 */
public class SwitchAnimationUtil {

	public enum AnimationType {
		FLIP_HORIZON
	}

	/**
	 * Shared by all calls on one instance and never reset, so a second call continues the stagger;
	 * for example, the third leaf overall waits 100 ms.
	 */
	private int delay = 0;

	public void startAnimation(View root, AnimationType type) {
		if (root instanceof ViewGroup) {
			ViewGroup group = (ViewGroup) root;
			for (int i = 0; i < group.getChildCount(); i++) {
				startAnimation(group.getChildAt(i), type);
			}
		} else if (type == AnimationType.FLIP_HORIZON) {
			ViewHelper.setRotationY(root, 90);
			ViewPropertyAnimator.animate(root).rotationY(0).setDuration(300)
					.setStartDelay(delay);
			delay += 50;
		}
	}
}
