/*
 * Drives the four-tab guide page. Each tab's fragment list fills from the local portal, loads
 * further pages through its footer button, reloads on a pull and follows the search field's
 * keyword. The helpers reach a tab's list through the pager's adapter, and every check waits
 * through waitFor, because answers arrive on the main looper. Further tests cover a failed load
 * that is retried, a tab shown again, a recreated activity and a short list without a header.
 */
package cn.lorvaria.thunderfighterassist;

import static cn.lorvaria.thunderfighterassist.NewsListPageTest.items;
import static cn.lorvaria.thunderfighterassist.NewsListPageTest.pull;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.support.v4.app.Fragment;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.HeaderViewListAdapter;

import cn.lorvaria.thunderfighterassist.data.NewsRaiders;
import cn.lorvaria.thunderfighterassist.view.DropDownListView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import portalstub.PortalServer;

public class ShiYongZlPageTest extends PortalTest {
	private ShiYongZlPage page;
	private ViewPager pager;

	/** Shows the tab and gives its list, from the fragment that the pager shows. */
	private DropDownListView tab(int position) throws Exception {
		// The jump is made without smooth scrolling, and the idle then runs what the switch posted
		// to the main looper before the fragment is looked up.
		pager.setCurrentItem(position, false);
		shadowOf(android.os.Looper.getMainLooper()).idle();
		PagerAdapter adapter = pager.getAdapter();
		// instantiateItem asks the adapter for the fragment of the position, and finishUpdate
		// closes the update that the call began, as PagerAdapter expects the two to pair.
		Fragment shown = (Fragment) adapter.instantiateItem(pager, position);
		adapter.finishUpdate(pager);
		return (DropDownListView) shown.getView().findViewById(R.id.listview_raiders);
	}

	private void search(String keyword) {
		EditText field = (EditText) page.findViewById(R.id.et_search);
		field.setText(keyword);
		field.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
	}

	private static String firstTitle(DropDownListView list) {
		// The cast assumes the list wraps its adapter for header or footer views, so item 0 here
		// is the first data row and not a header.
		return ((NewsRaiders) ((HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter()
				.getItem(0)).getTitle();
	}

	private void open() {
		page = Robolectric.setupActivity(ShiYongZlPage.class);
		pager = (ViewPager) page.findViewById(R.id.pager);
	}

	@Test
	public void fourTabsOfGuidesWithMoreRefreshAndSearch() throws Exception {
		open();
		assertEquals(4, pager.getAdapter().getCount());
		assertEquals("新手攻略", pager.getAdapter().getPageTitle(0));
		assertEquals("更新重点", pager.getAdapter().getPageTitle(3));
		final DropDownListView first = tab(0);
		waitFor(() -> items(first) == 10);
		// The footer button loads the next page, which adds two rows (10 to 12). A pull then
		// reloads from page one, so the count falls back to ten.
		first.findViewById(R.id.drop_down_list_footer_button).performClick();
		waitFor(() -> items(first) == 12);
		pull(first);
		waitFor(() -> items(first) == 10);

		// The search acts on the tab on show and leaves two rows, and the first title is checked
		// to be a match.
		search("金币");
		waitFor(() -> items(first) == 2);
		assertEquals("金币获取技巧3", firstTitle(first));

		// Tab 3 holds its own category, so both its count and its first title differ from those of
		// tab 0.
		final DropDownListView last = tab(3);
		waitFor(() -> items(last) == 2);
		assertEquals("更新重点第1期", firstTitle(last));
	}

	@Test
	public void aSearchWithoutMatchesEmptiesTheListAndAnEmptyOneShowsAllAgain() throws Exception {
		open();
		final DropDownListView first = tab(0);
		waitFor(() -> items(first) == 10);
		search("金币");
		waitFor(() -> items(first) == 2);
		// A keyword with no match must empty the list rather than keep the earlier results. An
		// empty keyword then brings back the unfiltered first page of ten.
		search("无此攻略");
		waitFor(() -> items(first) == 0);
		search("");
		waitFor(() -> items(first) == 10);
	}

	@Test
	public void aFailedLoadEndsItsSpinnersAndCanBeTriedAgain() throws Exception {
		// Because the server is stopped before the page opens, the first load fails. The wait only
		// proves that the failure path hides the spinner.
		portal.stop();
		open();
		final DropDownListView first = tab(0);
		final View spinner = ((View) first.getParent()).findViewById(R.id.progress_list_raiders);
		waitFor(() -> spinner.getVisibility() == View.GONE);
		// start() binds a new free port and points the proxy properties at it, so the pull reaches
		// a server holding fresh data.
		portal = PortalServer.start();
		pull(first);
		waitFor(() -> items(first) == 10);

		portal.stop();
		final View more = first.findViewById(R.id.drop_down_list_footer_button);
		// Earlier toasts are cleared so that the wait sees only the toast raised by this failed
		// page request.
		ShadowToast.reset();
		more.performClick();
		waitFor(() -> "没有攻略".equals(ShadowToast.getTextOfLatestToast()));
		portal = PortalServer.start();
		// The same button is clicked again after the failure and must now load page two, which
		// brings the count to twelve.
		more.performClick();
		waitFor(() -> items(first) == 12);
	}

	@Test
	public void aTabThatComesBackShowsItsFirstPage() throws Exception {
		open();
		final DropDownListView first = tab(0);
		waitFor(() -> items(first) == 10);
		String top = firstTitle(first);
		// The list is looked up again after moving to tab 3 and back, because tab 0's view may
		// have been rebuilt. It must show the first page with the same first title.
		tab(3);
		final DropDownListView again = tab(0);
		waitFor(() -> items(again) > 0);
		assertEquals(10, items(again));
		assertEquals(top, firstTitle(again));
	}

	@Test
	public void aRecreatedPageKeepsItsTabsAndItsSearch() throws Exception {
		// recreate() destroys and rebuilds the activity after setup, so the pager and the lists
		// checked below belong to the new instance.
		ActivityController<ShiYongZlPage> controller = Robolectric.buildActivity(ShiYongZlPage.class)
				.setup().recreate();
		page = controller.get();
		pager = (ViewPager) page.findViewById(R.id.pager);
		final DropDownListView second = tab(1);
		waitFor(() -> items(second) == 3);
		final DropDownListView first = tab(0);
		// The search field of the recreated page must still drive tab 0's list.
		search("金币");
		waitFor(() -> items(first) == 2);
	}

	@Test
	public void aShortListDropsItsHeaderAndClicksCountFromTheFirstRow() throws Exception {
		open();
		final DropDownListView list = tab(1);
		waitFor(() -> items(list) == 3);
		// With only three rows the list has no header view, so position 0 given to
		// performItemClick is the first data row, whose aid extra is checked.
		assertEquals(0, list.getHeaderViewsCount());
		list.performItemClick(null, 0, 0);
		assertEquals("10028", shadowOf(page).getNextStartedActivity().getStringExtra("aid"));
	}
}
