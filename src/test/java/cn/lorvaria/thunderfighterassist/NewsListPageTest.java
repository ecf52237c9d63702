/*
 * Covers the news list: paged loading into a DropDownListView, the load-more footer, pull-down
 * refresh, article taps, failed loads and retries, one-page and empty categories, and image
 * caching. Other tests reuse the static items, pull and open helpers.
 */
package cn.lorvaria.thunderfighterassist;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.HeaderViewListAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import cn.lorvaria.thunderfighterassist.view.DropDownListView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

import portalstub.PortalServer;

public class NewsListPageTest extends PortalTest {

	static int items(DropDownListView list) {
		// Counts only the wrapped adapter's items, leaving out the header and footer rows. Before
		// the first load there is no adapter, so the count is 0.
		return list.getAdapter() == null ? 0
				: ((HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter().getCount();
	}

	/** Pulls the list down past the header's release distance and lets go. */
	static void pull(DropDownListView list) {
		// The drag runs from y 10 to y 300, which is 290 pixels. Event times 0, 1 and 2 keep the
		// three events in order.
		int[] actions = { MotionEvent.ACTION_DOWN, MotionEvent.ACTION_MOVE, MotionEvent.ACTION_UP };
		float[] ys = { 10, 300, 300 };
		for (int i = 0; i < 3; i++) {
			list.dispatchTouchEvent(MotionEvent.obtain(0, i, actions[i], 50, ys[i], 0));
		}
	}

	/**
	 * typeid selects the category to load, and title is shown in the title bar.
	 */
	static NewsListPage open(int typeid, String title) {
		return Robolectric.buildActivity(NewsListPage.class,
				new Intent().putExtra("typeid", typeid).putExtra("title", title)).setup().get();
	}

	@Test
	public void newsLoadsPagesRefreshesAndOpensAnArticle() throws Exception {
		NewsListPage page = open(4364, "游戏新闻");
		final DropDownListView list = (DropDownListView) page.findViewById(R.id.listview);
		assertEquals("游戏新闻", ((TextView) page.findViewById(R.id.tv_title)).getText().toString());
		waitFor(() -> items(list) == 10);

		Button more = (Button) list.findViewById(R.id.drop_down_list_footer_button);
		more.performClick();
		waitFor(() -> items(list) == 12);
		// After the two-item second page, the footer reads "no more" and is disabled.
		assertEquals("没有更多了", more.getText().toString());
		assertFalse(more.isEnabled());

		// Refresh reloads the first page, 12 back to 10. It stamps the header's second line with
		// an update time and enables the footer again.
		pull(list);
		waitFor(() -> items(list) == 10);
		assertTrue(((TextView) list.findViewById(R.id.drop_down_list_header_second_text))
				.getText().toString().startsWith("更新于"));
		assertTrue(more.isEnabled());

		// the header is row 0, so row 1 is the first article
		list.performItemClick(null, 1, 1);
		Intent intent = shadowOf(page).getNextStartedActivity();
		assertEquals(NewsDetailActivity.class.getName(), intent.getComponent().getClassName());
		// Here the aid is passed as a String extra, while the gift screens pass an int.
		assertEquals("10001", intent.getStringExtra("aid"));
	}

	@Test
	public void aFailedLoadEndsItsSpinnersAndCanBeTriedAgain() throws Exception {
		// Starting with the stub down makes the first load fail. The spinner must still hide so
		// that a pull can retry.
		portal.stop();
		NewsListPage page = open(4364, "游戏新闻");
		final DropDownListView list = (DropDownListView) page.findViewById(R.id.listview);
		final View spinner = page.findViewById(R.id.progress_list);
		waitFor(() -> spinner.getVisibility() == View.GONE);
		portal = PortalServer.start();
		pull(list);
		waitFor(() -> items(list) == 10);

		portal.stop();
		Button more = (Button) list.findViewById(R.id.drop_down_list_footer_button);
		// Cleared so that only this load-more's failure toast, which names the category, can end
		// the wait.
		ShadowToast.reset();
		more.performClick();
		waitFor(() -> "没有游戏新闻".equals(ShadowToast.getTextOfLatestToast()));
		portal = PortalServer.start();
		more.performClick();
		waitFor(() -> items(list) == 12);
	}

	@Test
	public void aOnePageCategoryShowsItsItemsAndNoMore() throws Exception {
		// Category 4365 has three items on its only page, so the footer reads "no more" from the
		// start.
		final DropDownListView list = (DropDownListView) open(4365, "游戏经验")
				.findViewById(R.id.listview);
		waitFor(() -> items(list) == 3);
		Button more = (Button) list.findViewById(R.id.drop_down_list_footer_button);
		assertEquals("没有更多了", more.getText().toString());
	}

	@Test
	public void anEmptyCategorySaysSoAndEndsTheSpinner() throws Exception {
		ShadowToast.reset();
		// Category 4399 has no items. The toast names it using the title extra, and the spinner is
		// hidden.
		final View spinner = open(4399, "游戏视频").findViewById(R.id.progress_list);
		waitFor(() -> "没有游戏视频".equals(ShadowToast.getTextOfLatestToast()));
		assertEquals(View.GONE, spinner.getVisibility());
	}

	@Test
	public void listImagesComeThroughTheImageCache() throws Exception {
		final DropDownListView list = (DropDownListView) open(4364, "游戏新闻")
				.findViewById(R.id.listview);
		// More than one child means the header and at least the first article row are laid out.
		waitFor(() -> items(list) == 10 && list.getChildCount() > 1);
		final ImageView icon = (ImageView) list.getChildAt(1).findViewById(R.id.iv_icon);
		waitFor(() -> icon.getDrawable() != null);
		// The image cache has written at least one file into the inherited imageFolder.
		assertTrue(imageFolder.getRoot().list().length > 0);
	}
}
