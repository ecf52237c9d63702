/*
 * Shows a second menu screen with a single tile that opens PhoneassistCollection. The tile is
 * reached through the same flow as the first menu: inflate, optional flip animation on API 14 or
 * newer, listener binding, then navigation after the click animation ends. onResume and onPause
 * record only page start and end with MobclickAgent, using a matching page name.
 */
package cn.lorvaria.thunderfighterassist.fragment;

import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import cn.lorvaria.thunderfighterassist.PhoneassistCollection;
import cn.lorvaria.thunderfighterassist.R;
import cn.lorvaria.thunderfighterassist.util.ButtonClickAnimationUtil;
import cn.lorvaria.thunderfighterassist.util.SwitchAnimationUtil;

import com.umeng.analytics.MobclickAgent;

public class SecondMenuFragment extends Fragment implements View.OnClickListener {
	private LinearLayout layoutCallcircle;
	private View secondView;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		secondView = View.inflate(getActivity(), R.layout.second_menu, null);
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
			SwitchAnimationUtil util = new SwitchAnimationUtil();
			util.startAnimation(secondView, SwitchAnimationUtil.AnimationType.FLIP_HORIZON);
		}
		// Must follow the inflate above, since the tile is looked up through secondView.
		initView();
		return secondView;

	}

	private void initView() {
		layoutCallcircle = (LinearLayout) secondView
				.findViewById(R.id.layout_callCircle);
		layoutCallcircle.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		// The activity starts only in the animation-end callback, after the tile has been scaled
		// and faded back.
		ButtonClickAnimationUtil.animateClickView(v, new ButtonClickAnimationUtil.ClickAnimation() {
			
			@Override
			public void onClick(View v) {
				if (v == layoutCallcircle) {
					Intent intent = new Intent(getActivity(), PhoneassistCollection.class);
					startActivity(intent);
				}
			}
		});
		
	}

	@Override
	public void onPause() {
		super.onPause();
		// Only page tracking is done here; no session onPause or onResume call is made for this
		// fragment.
		MobclickAgent.onPageEnd("GudgeFragmentwo");
	}

	@Override
	public void onResume() {
		super.onResume();
		MobclickAgent.onPageStart("GudgeFragmentwo"); // 统计页面
	}
}
