/*
 * Builds a menu screen of nine tappable tiles, each of which opens another page after a short
 * click animation. onCreateView inflates the layout, starts a horizontal flip animation on newer
 * devices, and then has initView bind every tile to this fragment as its click listener. onClick
 * hands the tapped view to ButtonClickAnimationUtil, and the page is started only when that
 * animation ends. The callback picks the target page by comparing the view against the stored tile
 * fields. onResume and onPause bracket the screen with MobclickAgent page and session tracking.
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

import cn.lorvaria.thunderfighterassist.GiftPage;
import cn.lorvaria.thunderfighterassist.GongLueListPage;
import cn.lorvaria.thunderfighterassist.NewsListPage;
import cn.lorvaria.thunderfighterassist.R;
import cn.lorvaria.thunderfighterassist.ShiYongZlPage;
import cn.lorvaria.thunderfighterassist.TujianListPage;
import cn.lorvaria.thunderfighterassist.util.ButtonClickAnimationUtil;
import cn.lorvaria.thunderfighterassist.util.SwitchAnimationUtil;

import com.umeng.analytics.MobclickAgent;

public class FirstMenuFragment extends Fragment implements View.OnClickListener {
	private LinearLayout layoutLiaoji;
	private LinearLayout layoutZhanjia;
	private LinearLayout layoutZhanji;
	private LinearLayout layoutGuanka;
	private LinearLayout layoutWuqi;
	private LinearLayout layoutShiyong;
	private LinearLayout layoutNews;
	private LinearLayout layoutJingyan;
	private LinearLayout layoutGift;
	/**
	 * Inflated root of the menu; initView finds every tile through it, so it must be assigned
	 * before initView runs.
	 */
	private View firstView;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		firstView = View.inflate(getActivity(), R.layout.first_menu, null);
		// The flip animation runs only on API 14 or newer; older devices show the layout without
		// it.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
			SwitchAnimationUtil util = new SwitchAnimationUtil();
			util.startAnimation(firstView, SwitchAnimationUtil.AnimationType.FLIP_HORIZON);
		}
		// Runs after inflation, because every lookup below goes through firstView.
		initView();
		return firstView;
	}

	/**
	 * Finds the nine tiles by id and registers this fragment on each one. A missing id makes
	 * findViewById return null, so the following setOnClickListener throws. An id that is not a
	 * LinearLayout fails the cast.
	 */
	private void initView() {
		layoutLiaoji = (LinearLayout) firstView
				.findViewById(R.id.layout_liaojitujian);
		layoutZhanjia = (LinearLayout) firstView
				.findViewById(R.id.layout_zhanjiatujian);
		layoutZhanji = (LinearLayout) firstView
				.findViewById(R.id.layout_zhanjitujian);
		layoutGuanka = (LinearLayout) firstView
				.findViewById(R.id.layout_guanka);
		layoutWuqi = (LinearLayout) firstView
				.findViewById(R.id.layout_wuqitujian);
		layoutShiyong = (LinearLayout) firstView
				.findViewById(R.id.layout_shiyongziliao);
		layoutNews = (LinearLayout) firstView
				.findViewById(R.id.layout_gamenews);
		layoutJingyan = (LinearLayout) firstView
				.findViewById(R.id.layout_jingyan);
		layoutGift = (LinearLayout) firstView.findViewById(R.id.layout_gift);
		layoutLiaoji.setOnClickListener(this);
		layoutZhanjia.setOnClickListener(this);
		layoutZhanji.setOnClickListener(this);
		layoutGuanka.setOnClickListener(this);
		layoutWuqi.setOnClickListener(this);
		layoutShiyong.setOnClickListener(this);
		layoutNews.setOnClickListener(this);
		layoutJingyan.setOnClickListener(this);
		layoutGift.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		// Navigation waits for the scale-and-fade animation to finish. The callback receives the
		// same view that was tapped, so the identity checks below still match the tile fields.
		ButtonClickAnimationUtil.animateClickView(v, new ButtonClickAnimationUtil.ClickAnimation() {
			
			@Override
			public void onClick(View v) {
				// Views are matched by reference, not by id; a view equal to no tile field falls
				// through and nothing opens.
				if (v == layoutGuanka) {
					Intent intent = new Intent(getActivity(),
							GongLueListPage.class);
					// The "sid" extra tells the target list which category to load. For example,
					// the level tile sends sid 6545 to GongLueListPage. The four illustration
					// tiles all open TujianListPage and differ only in sid (4519, 4518, 4517,
					// 4520) and title.
					intent.putExtra("sid", 6545);
					intent.putExtra("title", "关卡攻略");
					startActivity(intent);
				} else if (v == layoutLiaoji) {
					Intent intent = new Intent(getActivity(),
							TujianListPage.class);
					intent.putExtra("sid", 4519);
					intent.putExtra("title", "僚机图鉴");
					startActivity(intent);

				} else if (v == layoutZhanjia) {
					Intent intent = new Intent(getActivity(),
							TujianListPage.class);
					intent.putExtra("sid", 4518);
					intent.putExtra("title", "战甲图鉴");
					startActivity(intent);
				} else if (v == layoutZhanji) {
					Intent intent = new Intent(getActivity(),
							TujianListPage.class);
					intent.putExtra("sid", 4517);
					intent.putExtra("title", "战机图鉴");
					startActivity(intent);
				} else if (v == layoutWuqi) {
					Intent intent = new Intent(getActivity(),
							TujianListPage.class);
					intent.putExtra("sid", 4520);
					intent.putExtra("title", "武器图鉴");
					startActivity(intent);
				} else if (v == layoutShiyong) {
					// The data page is opened with no extras.
					startActivity(new Intent(getActivity(),
							ShiYongZlPage.class));
				} else if (v == layoutNews) {
					Intent intent = new Intent(getActivity(),
							NewsListPage.class);
					// The news and experience tiles use the key "typeid" rather than "sid", with
					// 4364 and 4365 respectively.
					intent.putExtra("typeid", 4364);
					intent.putExtra("title", "游戏新闻");
					startActivity(intent);
				} else if (v == layoutJingyan) {
					Intent intent = new Intent(getActivity(),
							NewsListPage.class);
					intent.putExtra("typeid", 4365);
					intent.putExtra("title", "游戏经验");
					startActivity(intent);
				} else if (v == layoutGift) {
					startActivity(new Intent(getActivity(), GiftPage.class));
				}
			}
		});
		
	}

	@Override
	public void onPause() {
		super.onPause();
		// The page name must match the one passed to onPageStart in onResume so the start and end
		// pair up.
		MobclickAgent.onPageEnd("GudegFragmentone");
		MobclickAgent.onPause(this.getActivity());
	}

	@Override
	public void onResume() {
		super.onResume();
		MobclickAgent.onPageStart("GudegFragmentone"); // 统计页面
		MobclickAgent.onResume(this.getActivity());
	}
}
