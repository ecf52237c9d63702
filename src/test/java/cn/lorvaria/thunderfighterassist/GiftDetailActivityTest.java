/*
 * Drives the gift detail screen against the portal stub inherited from PortalTest. Each test
 * stores a sign-in in the app's shared preferences, or leaves it out, then builds the page for one
 * aid and waits for the button that matches that gift's state. It then taps the button and checks
 * the toast, the code dialog, the clipboard or the next started activity. Other tests import the
 * static preferences and signIn helpers, so the file name and keys used here must match what the
 * app reads.
 */
package cn.lorvaria.thunderfighterassist;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.view.View;
import android.widget.TextView;

import java.util.Arrays;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

public class GiftDetailActivityTest extends PortalTest {

	/**
	 * Opens the private preference file that the sign-in page writes, so a test can seed the
	 * sign-in state or check it.
	 */
	static SharedPreferences preferences() {
		return RuntimeEnvironment.getApplication().getSharedPreferences("thunderfighterassist",
				Context.MODE_PRIVATE);
	}

	/**
	 * commit writes synchronously, so the activity sees uid 1001 and the sign-in time as soon as
	 * it starts.
	 */
	static void signIn(long loginTime) {
		preferences().edit().putInt("uid", 1001).putLong("logintime", loginTime).commit();
	}

	/**
	 * setup runs the activity to resumed. Which button becomes visible depends on the gift details
	 * the page loads, so waiting for the button also waits for that load.
	 */
	private static GiftDetailActivity open(int aid, final int button) throws Exception {
		final GiftDetailActivity page = Robolectric.buildActivity(GiftDetailActivity.class,
				new Intent().putExtra("aid", aid)).setup().get();
		waitFor(() -> page.findViewById(button).getVisibility() == View.VISIBLE);
		return page;
	}

	private static String text(View parent, int id) {
		return ((TextView) parent.findViewById(id)).getText().toString();
	}

	/** Taps the button and waits for the dialog with the code; answers the dialog's view. */
	private static View codeDialog(GiftDetailActivity page, int button) throws Exception {
		// Keeps the dialog that was newest before the tap, so the wait can tell a new dialog from
		// one left over by an earlier claim in the same test.
		final Dialog before = ShadowDialog.getLatestDialog();
		page.findViewById(button).performClick();
		waitFor(() -> ShadowDialog.getLatestDialog() != before
				&& ShadowDialog.getLatestDialog().isShowing());
		// Climbs from the code's text view to its root, so callers can find any of the dialog's
		// views by id.
		return ShadowDialog.getLatestDialog().findViewById(R.id.copy_number_value_tv).getRootView();
	}

	@Test
	public void showsDetailsClaimsACodeOnceADayAndCopiesIt() throws Exception {
		// A sign-in stamped now is well inside the thirty-day limit, so the claim goes ahead.
		signIn(System.currentTimeMillis());
		GiftDetailActivity page = open(501, R.id.get_card_btn);
		assertEquals("新手礼包", text(page.getWindow().getDecorView(), R.id.card_title_tv));
		assertEquals("100%", text(page.getWindow().getDecorView(), R.id.card_proportion_value_tv));
		assertEquals("示例运营", text(page.getWindow().getDecorView(), R.id.card_company_value_tv));

		View dialog = codeDialog(page, R.id.get_card_btn);
		assertEquals("新手礼包", text(dialog, R.id.copy_number_name_tv));
		assertEquals("XS0001", text(dialog, R.id.copy_number_value_tv));
		dialog.findViewById(R.id.copy_number_btn).performClick();
		ClipboardManager clipboard = (ClipboardManager) page.getSystemService(Context.CLIPBOARD_SERVICE);
		assertEquals("XS0001", clipboard.getPrimaryClip().getItemAt(0).getText().toString());
		assertEquals("已复制到剪贴板", ShadowToast.getTextOfLatestToast());

		// A second claim on the same day changes the name line, but the dialog shows the same
		// code, XS0001, and not a new one.
		dialog = codeDialog(page, R.id.get_card_btn);
		assertEquals("你今天已经领取的卡号", text(dialog, R.id.copy_number_name_tv));
		assertEquals("XS0001", text(dialog, R.id.copy_number_value_tv));
	}

	@Test
	public void claimingWithoutSignInOpensSignIn() throws Exception {
		// No signIn call, so no uid is stored. Because the toast and the started activity are
		// asserted straight after the click, this refusal must happen on the click itself.
		GiftDetailActivity page = open(501, R.id.get_card_btn);
		page.findViewById(R.id.get_card_btn).performClick();
		assertEquals("请登录", ShadowToast.getTextOfLatestToast());
		assertEquals(LoginActivity.class.getName(),
				shadowOf(page).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void aSignInOlderThanThirtyDaysIsClearedAndOpensSignIn() throws Exception {
		// 31L × 24 × 60 × 60 × 1000 = 2,678,400,000 ms. That is more than Integer.MAX_VALUE, so
		// the L suffix is what stops the product from overflowing.
		signIn(System.currentTimeMillis() - 31L * 24 * 60 * 60 * 1000);
		GiftDetailActivity page = open(501, R.id.get_card_btn);
		page.findViewById(R.id.get_card_btn).performClick();
		assertEquals("验证超时，请重新登陆", ShadowToast.getTextOfLatestToast());
		// The stale sign-in is cleared by writing uid -1, not by removing the key. Otherwise
		// getInt would answer the default 0.
		assertEquals(-1, preferences().getInt("uid", 0));
		assertEquals(LoginActivity.class.getName(),
				shadowOf(page).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void taoPicksOneOfThreeHandedOutCodes() throws Exception {
		// Gift 502 shows the tao button. Its code is one of three handed-out codes, so any of the
		// three is accepted.
		GiftDetailActivity page = open(502, R.id.amoy_card_btn);
		View dialog = codeDialog(page, R.id.amoy_card_btn);
		assertTrue(Arrays.asList("ZZ0002", "ZZ0003", "ZZ0004")
				.contains(text(dialog, R.id.copy_number_value_tv)));
	}

	@Test
	public void taoWithFewerThanThreeHandedOutCodesFails() throws Exception {
		// Gift 505 has fewer than three handed-out codes. Its failure toast comes after the portal
		// replies, so the test waits for it.
		GiftDetailActivity page = open(505, R.id.amoy_card_btn);
		page.findViewById(R.id.amoy_card_btn).performClick();
		waitFor(() -> "淘号失败, 请检查是否短时间内连续淘号.".equals(ShadowToast.getTextOfLatestToast()));
	}

	@Test
	public void expiredAndNotYetOpenGiftsSayWhy() throws Exception {
		// The expired gift (504) and the not-yet-open gift (503) each have their own button, and
		// tapping it shows its toast at once.
		open(504, R.id.over_time_card_btn).findViewById(R.id.over_time_card_btn).performClick();
		assertEquals("该激活码已过期", ShadowToast.getTextOfLatestToast());
		open(503, R.id.wait_open_card_btn).findViewById(R.id.wait_open_card_btn).performClick();
		assertEquals("该激活码尚未开启", ShadowToast.getTextOfLatestToast());
	}
}
