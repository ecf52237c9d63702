/*
 * Checks the home screen: the pager's two menu pages and their tile labels, that each tile starts
 * its screen with the right id extra and title, and that the popup from the menu button opens the
 * gift box and sign-in screens.
 */
package cn.lorvaria.thunderfighterassist;

import static org.junit.Assert.assertEquals;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.robolectric.Robolectric;

import android.support.v4.view.ViewPager;

public class MainActivityTest extends PortalTest {

	/** The texts of the TextViews under a view, in order. */
	static List<String> texts(View view) {
		// Collects depth first in child order. A TextView, Buttons included, adds its own text,
		// and a ViewGroup adds the texts of its children.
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
		// Prints every text on the screen to the test output to help read a failure. The assertion
		// below covers only the pager.
		System.out.println("First screen: " + texts(main.getWindow().getDecorView()));
		// Ten tile labels across both pages, in layout order.
		assertEquals(Arrays.asList("游戏新闻", "游戏经验", "礼包", "战机图鉴", "战甲图鉴",
				"僚机图鉴", "武器图鉴", "关卡攻略", "实用资料", "手游合集"), texts(pager));
	}

	/** Taps a view and lets its click animation end. */
	static void tap(View view) {
		view.performClick();
		// Idles the main looper through two seconds of virtual time so delayed work, such as
		// starting the next screen, runs before the caller checks getNextStartedActivity.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
	}

	@Test
	public void menuTilesOpenTheirPagesWithTheirExtras() {
		MainActivity main = Robolectric.setupActivity(MainActivity.class);
		// Each row holds the tile id, the expected screen, the extra's key, its value and the
		// title extra. In rows with a null key only the started screen is checked.
		Object[][] tiles = {
				{ R.id.layout_gamenews, NewsListPage.class, "typeid", 4364, "游戏新闻" },
				{ R.id.layout_jingyan, NewsListPage.class, "typeid", 4365, "游戏经验" },
				{ R.id.layout_zhanjitujian, TujianListPage.class, "sid", 4517, "战机图鉴" },
				{ R.id.layout_zhanjiatujian, TujianListPage.class, "sid", 4518, "战甲图鉴" },
				{ R.id.layout_liaojitujian, TujianListPage.class, "sid", 4519, "僚机图鉴" },
				{ R.id.layout_wuqitujian, TujianListPage.class, "sid", 4520, "武器图鉴" },
				{ R.id.layout_guanka, GongLueListPage.class, "sid", 6545, "关卡攻略" },
				{ R.id.layout_shiyongziliao, ShiYongZlPage.class, null, null, null },
				{ R.id.layout_gift, GiftPage.class, null, null, null },
				{ R.id.layout_callCircle, PhoneassistCollection.class, null, null, null } };
		for (Object[] tile : tiles) {
			tap(main.findViewById((Integer) tile[0]));
			Intent intent = shadowOf(main).getNextStartedActivity();
			assertEquals(((Class<?>) tile[1]).getName(), intent.getComponent().getClassName());
			if (tile[2] != null) {
				// The default of -1 makes a missing extra fail the comparison instead of matching
				// 0.
				assertEquals(tile[3], intent.getIntExtra((String) tile[2], -1));
				assertEquals(tile[4], intent.getStringExtra("title"));
			}
		}
	}

	@Test
	public void menuButtonOpensMyGiftsAndSignIn() {
		MainActivity main = Robolectric.setupActivity(MainActivity.class);
		main.findViewById(R.id.btn_mode).performClick();
		// The popup is found through the application's shadow. Its content view is kept and
		// clicked again after the second menu tap.
		View menu = shadowOf(main.getApplication()).getLatestPopupWindow().getContentView();
		menu.findViewById(R.id.pop_gift).performClick();
		assertEquals(MyGiftActivity.class.getName(),
				shadowOf(main).getNextStartedActivity().getComponent().getClassName());
		main.findViewById(R.id.btn_mode).performClick();
		menu.findViewById(R.id.pop_logon).performClick();
		assertEquals(LoginActivity.class.getName(),
				shadowOf(main).getNextStartedActivity().getComponent().getClassName());
	}
}
