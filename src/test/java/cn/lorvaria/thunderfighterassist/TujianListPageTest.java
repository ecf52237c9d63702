/*
 * Checks the picture catalogue page, which is opened with sid and title extras. The page shows the
 * title and fills its grid from the local portal twenty items at a time. When scrolling stops at
 * the end it asks once for the next page, and it opens a clicked item in NewsDetailActivity with
 * its aid and title. Further tests check that a recreated page loads its catalogue again and that
 * the empty view shows when there is no active network.
 */
package cn.lorvaria.thunderfighterassist;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.view.View;
import android.widget.AbsListView;
import android.widget.GridView;
import android.widget.TextView;

import com.android.volley.RequestQueue;

import java.util.concurrent.atomic.AtomicInteger;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

public class TujianListPageTest extends PortalTest {

	static TujianListPage open(int sid, String title) {
		return Robolectric.buildActivity(TujianListPage.class,
				new Intent().putExtra("sid", sid).putExtra("title", title)).setup().get();
	}

	@Test
	public void showsTheGridLoadsMoreAtTheEndAndOpensAnArticle() throws Exception {
		TujianListPage page = open(4517, "战机图鉴");
		assertEquals("战机图鉴", ((TextView) page.findViewById(R.id.tv_title)).getText().toString());
		final GridView grid = (GridView) page.findViewById(R.id.grid_gamepic);
		final View loadMore = page.findViewById(R.id.layout_loading);
		// The first page holds twenty items, and the load-more view is visible at this point.
		waitFor(() -> grid.getVisibility() == View.VISIBLE && grid.getCount() == 20);
		assertEquals(View.VISIBLE, loadMore.getVisibility());

		grid.setSelection(19);
		waitFor(() -> grid.getLastVisiblePosition() == 19);
		// The listener is read from the grid's private mOnScrollListener field, so that scroll
		// stops can be fed to it directly without a real fling.
		AbsListView.OnScrollListener scroll = ReflectionHelpers.getField(grid, "mOnScrollListener");
		final AtomicInteger pages = new AtomicInteger();
		// Counts each request whose URL holds a=lists as it enters the Volley queue, which tells
		// the catalogue's page requests apart from other requests such as images.
		MainApplication.queue.addRequestEventListener((request, event) -> {
			if (event == RequestQueue.RequestEvent.REQUEST_QUEUED
					&& request.getUrl().contains("a=lists")) {
				pages.incrementAndGet();
			}
		});
		// A second stop at the end while the page is on its way asks for nothing more.
		scroll.onScrollStateChanged(grid, AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
		scroll.onScrollStateChanged(grid, AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
		// The second page adds two items (20 to 22), and afterwards the load-more view is hidden.
		waitFor(() -> grid.getCount() == 22);
		assertEquals(1, pages.get());
		assertEquals(View.GONE, loadMore.getVisibility());

		// Position 21 is the last item, from the second page, and its aid and title travel as
		// string extras.
		grid.performItemClick(null, 21, 21);
		Intent intent = shadowOf(page).getNextStartedActivity();
		assertEquals(NewsDetailActivity.class.getName(), intent.getComponent().getClassName());
		assertEquals("10056", intent.getStringExtra("aid"));
		assertEquals("战机第22期", intent.getStringExtra("title"));
	}

	@Test
	public void aRecreatedPageShowsItsCatalogueAgain() throws Exception {
		TujianListPage page = Robolectric.buildActivity(TujianListPage.class,
				new Intent().putExtra("sid", 4518).putExtra("title", "战甲图鉴")).setup().recreate()
				.get();
		final GridView grid = (GridView) page.findViewById(R.id.grid_gamepic);
		waitFor(() -> grid.getVisibility() == View.VISIBLE && grid.getCount() == 3);
	}

	@Test
	public void withoutANetworkShowsTheEmptyView() throws Exception {
		ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication()
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		// With no active network info, the page is expected to show its empty-result layout.
		shadowOf(cm).setActiveNetworkInfo(null);
		final View empty = open(4518, "战甲图鉴").findViewById(R.id.gamepic_none_result_layout);
		waitFor(() -> empty.getVisibility() == View.VISIBLE);
	}
}
