/*
 * Plays a click effect and then calls back. The view grows to twice its size and fades out through
 * nineoldandroids. When the animation ends, the view is reset and the given ClickAnimation
 * receives it.
 */
package cn.lorvaria.thunderfighterassist.util;

import android.view.View;

import com.nineoldandroids.animation.Animator;
import com.nineoldandroids.animation.AnimatorListenerAdapter;
import com.nineoldandroids.view.ViewHelper;
import com.nineoldandroids.view.ViewPropertyAnimator;

/**
 * 点击视图动画
 */
public class ButtonClickAnimationUtil {

	public static interface ClickAnimation{
		public void onClick(View v);
	}
	
	public static void animateClickView(final View v,final ClickAnimation callback) {
		ViewPropertyAnimator.animate(v).scaleX(2).scaleY(2).alpha(0).setListener(new AnimatorListenerAdapter() {
			@Override
			public void onAnimationEnd(Animator animation) {
				// Scale and alpha are restored before the callback runs, so the tile is visible
				// again if the user comes back to the screen.
				ViewHelper.setScaleX(v, 1);
				ViewHelper.setScaleY(v, 1);
				ViewHelper.setAlpha(v, 1);
				// A null callback is allowed; the view is then just animated and reset.
				if(callback != null){
					callback.onClick(v);
				}
				super.onAnimationEnd(animation);
			}
		});
    	
    }
}
