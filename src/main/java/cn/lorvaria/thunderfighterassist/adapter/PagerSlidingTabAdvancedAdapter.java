/*
 * Supplies four pages and their tab titles to a pager; the titles array sets both the page count
 * and the labels. getItem lazily builds one RaidersListFragment per page with its own numeric
 * argument and caches it in a field, so later calls return the same instance.
 */
package cn.lorvaria.thunderfighterassist.adapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import cn.lorvaria.thunderfighterassist.fragment.RaidersListFragment;

public class PagerSlidingTabAdvancedAdapter extends FragmentPagerAdapter {

	private final String[] titles = { "新手攻略", "搭配攻略", "装备排行", "更新重点" };
	private RaidersListFragment xinshou;
	private RaidersListFragment master;
	private RaidersListFragment zhuangbei;
	private RaidersListFragment gengxin;

	public PagerSlidingTabAdvancedAdapter(FragmentManager fm) {
		super(fm);
	}

	@Override
	public CharSequence getPageTitle(int position) {
		return titles[position];
	}

	@Override
	public int getCount() {
		return titles.length;
	}

	@Override
	public Fragment getItem(int position) {
		switch (position) {
		case 0:
			if (xinshou == null) {
				xinshou = new RaidersListFragment(1661);
			}
			return xinshou;
		case 1:
			if (master == null) {
				master = new RaidersListFragment(1711);
			}
			return master;
		case 2:
			if (zhuangbei == null) {
				zhuangbei = new RaidersListFragment(1712);
			}

			return zhuangbei;
		case 3:
			if (gengxin == null) {
				gengxin = new RaidersListFragment(1707);
			}

			return gengxin;
		}
		// Positions outside 0 to 3 return null; getCount keeps the pager within that range.
		return null;
	}
}
