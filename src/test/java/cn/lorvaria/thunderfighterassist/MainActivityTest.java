package cn.lorvaria.thunderfighterassist;

import static org.junit.Assert.assertEquals;

import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.robolectric.Robolectric;

import android.support.v4.view.ViewPager;

public class MainActivityTest extends PortalTest {

	/** The texts of the TextViews under a view, in order. */
	static List<String> texts(View view) {
		List<String> texts = new ArrayList<String>();
		if (view instanceof TextView) {
			texts.add(((TextView) view).getText().toString());
		} else if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				texts.addAll(texts(((ViewGroup) view).getChildAt(i)));
			}
		}
		return texts;
	}

	@Test
	public void startsOnTheTwoMenuPages() {
		MainActivity main = Robolectric.setupActivity(MainActivity.class);
		ViewPager pager = (ViewPager) main.findViewById(R.id.pager);
		assertEquals(2, pager.getAdapter().getCount());
		System.out.println("First screen: " + texts(main.getWindow().getDecorView()));
		assertEquals(Arrays.asList("游戏新闻", "游戏经验", "礼包", "战机图鉴", "战甲图鉴",
				"僚机图鉴", "武器图鉴", "关卡攻略", "实用资料", "手游合集"), texts(pager));
	}
}
