/*
 * Checks the signed-in user's gift box: loading pages of codes, pull-down refresh, copy and delete
 * through the long-press menu, and recovery when the portal is down or refuses a delete. It uses
 * items and pull from NewsListPageTest and signIn from GiftDetailActivityTest. The list's header
 * sits at position 0, so codes start at position 1.
 */
package cn.lorvaria.thunderfighterassist;

import static cn.lorvaria.thunderfighterassist.GiftDetailActivityTest.signIn;
import static cn.lorvaria.thunderfighterassist.NewsListPageTest.items;
import static cn.lorvaria.thunderfighterassist.NewsListPageTest.pull;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Looper;
import android.view.View;
import android.widget.HeaderViewListAdapter;

import cn.lorvaria.thunderfighterassist.data.GiftData;
import cn.lorvaria.thunderfighterassist.view.DropDownListView;

import java.net.HttpURLConnection;
import java.net.URL;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import portalstub.PortalServer;

public class MyGiftActivityTest extends PortalTest {

	/**
	 * Signs in first, because the page loads the user's own codes, then waits for the first page
	 * of ten.
	 */
	private MyGiftActivity open() throws Exception {
		signIn(System.currentTimeMillis());
		MyGiftActivity page = Robolectric.setupActivity(MyGiftActivity.class);
		final DropDownListView list = list(page);
		waitFor(() -> items(list) == 10);
		return page;
	}

	private static DropDownListView list(MyGiftActivity page) {
		return (DropDownListView) page.findViewById(R.id.mycard_gift_list_view);
	}

	private static String firstCode(DropDownListView list) {
		// Position 1 is used because the header takes position 0 in the wrapping
		// HeaderViewListAdapter.
		return ((GiftData) ((HeaderViewListAdapter) list.getAdapter()).getItem(1)).getCardNo();
	}

	/** Long-presses the first code and picks the menu's item. */
	private static void longPressFirst(DropDownListView list, int item) {
		// Calls the long-click listener directly with position 1 (the first code) instead of a
		// touch. The view argument is null, so this works only while the listener reads nothing
		// from it.
		list.getOnItemLongClickListener().onItemLongClick(list, null, 1, 0);
		// In the menu, item 0 copies and item 1 deletes.
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(item);
		// Runs pending main-thread work so the chosen action takes effect before the caller goes
		// on.
		shadowOf(Looper.getMainLooper()).idle();
	}

	private static void deleteFirst(DropDownListView list) {
		// Delete asks for confirmation, so the newest dialog's positive button is pressed.
		longPressFirst(list, 1);
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE)
				.performClick();
	}

	@Test
	public void showsTheCodesPagesRefreshesCopiesAndDeletes() throws Exception {
		MyGiftActivity page = open();
		final DropDownListView list = list(page);
		list.findViewById(R.id.drop_down_list_footer_button).performClick();
		waitFor(() -> items(list) == 12);
		// Refresh goes back to the first page and drops the two extra codes: 12 becomes 10.
		pull(list);
		waitFor(() -> items(list) == 10);
		assertEquals("BX9001", firstCode(list));

		longPressFirst(list, 0);
		ClipboardManager clipboard = (ClipboardManager) page.getSystemService(Context.CLIPBOARD_SERVICE);
		assertEquals("BX9001", clipboard.getPrimaryClip().getItemAt(0).getText().toString());

		deleteFirst(list);
		// The deleted code leaves the list at once, 10 to 9. The next refresh again brings ten
		// codes, now starting at BX9002, which shows the delete reached the portal.
		waitFor(() -> items(list) == 9);
		assertEquals("礼包卡号删除成功", ShadowToast.getTextOfLatestToast());
		pull(list);
		waitFor(() -> items(list) == 10);
		assertEquals("BX9002", firstCode(list));
	}

	@Test
	public void aFailedLoadEndsItsSpinnersAndCanBeTriedAgain() throws Exception {
		signIn(System.currentTimeMillis());
		portal.stop();
		MyGiftActivity page = Robolectric.setupActivity(MyGiftActivity.class);
		final View spinner = page.findViewById(R.id.loading_tishi);
		// With the stub down the first load fails but the spinner still hides. After restarting
		// the stub, a pull loads normally.
		waitFor(() -> spinner.getVisibility() == View.GONE);
		portal = PortalServer.start();
		final DropDownListView list = list(page);
		pull(list);
		waitFor(() -> items(list) == 10);

		portal.stop();
		View more = list.findViewById(R.id.drop_down_list_footer_button);
		// Reset so the wait below accepts only the toast from this failed load-more, not an
		// earlier one.
		ShadowToast.reset();
		more.performClick();
		waitFor(() -> "没有礼包".equals(ShadowToast.getTextOfLatestToast()));
		portal = PortalServer.start();
		more.performClick();
		waitFor(() -> items(list) == 12);
	}

	@Test
	public void aDeleteTheServerRefusesKeepsTheCode() throws Exception {
		final DropDownListView list = list(open());
		// Deletes code 9001 directly first, so the page's own delete of the same code is refused.
		// The page then shows the failure toast and keeps all ten codes.
		HttpURLConnection gone = (HttpURLConnection) new URL(
				"http://ka.service.example/index.php?m=apizhushou&a=cardboxdele&uid=1001&id=9001")
				.openConnection();
		gone.getInputStream().close();
		deleteFirst(list);
		waitFor(() -> "礼包卡号删除失败".equals(ShadowToast.getTextOfLatestToast()));
		assertEquals(10, items(list));
	}
}
