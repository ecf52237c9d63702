/*
 * Exercises sign-in and registration against the portal stub. Each test fills the two fields and
 * taps sign-in, then checks the toast, whether the page finishes, and what was stored in the
 * shared preferences read through GiftDetailActivityTest.preferences. To force a network failure,
 * some tests stop the stub, then start a new one and assign it back to the inherited portal field.
 */
package cn.lorvaria.thunderfighterassist;

import static cn.lorvaria.thunderfighterassist.GiftDetailActivityTest.preferences;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.SharedPreferences;
import android.widget.CheckBox;
import android.widget.EditText;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import portalstub.PortalServer;

public class LoginActivityTest extends PortalTest {

	/**
	 * Empty-field checks run on the tap itself. A real attempt ends only when the portal replies,
	 * so callers wait when they need its outcome.
	 */
	static void signIn(LoginActivity page, String name, String password) {
		((EditText) page.findViewById(R.id.usermanage_username)).setText(name);
		((EditText) page.findViewById(R.id.usermanage_passwd)).setText(password);
		page.findViewById(R.id.usermanage_btn_login).performClick();
	}

	@Test
	public void signsInStoresTheUserAndCloses() throws Exception {
		final LoginActivity page = Robolectric.setupActivity(LoginActivity.class);
		((CheckBox) page.findViewById(R.id.check_autologin)).setChecked(true);
		signIn(page, "pilot@example.com", "secret123");
		waitFor(() -> page.isFinishing());
		assertEquals("恭喜，您已经登录成功！", ShadowToast.getTextOfLatestToast());
		SharedPreferences preferences = preferences();
		assertEquals(1001, preferences.getInt("uid", -1));
		assertEquals("pilot@example.com", preferences.getString("userName", ""));
		assertTrue(preferences.getBoolean("isRemember", false));
		assertEquals("secret123", preferences.getString("password", ""));
		assertTrue(preferences.getBoolean("isAutoLogin", false));
		// The stored logintime must be a current timestamp, within a minute of now, because the
		// gift page measures the thirty-day limit from it.
		assertTrue(System.currentTimeMillis() - preferences.getLong("logintime", 0) < 60000);
	}

	@Test
	public void onlyAutoSignInOutlastsTheNextLaunch() throws Exception {
		// Runs once without auto sign-in and once with it. Calling the application's onCreate
		// again simulates the next launch.
		for (boolean auto : new boolean[] { false, true }) {
			final LoginActivity page = Robolectric.setupActivity(LoginActivity.class);
			((CheckBox) page.findViewById(R.id.check_autologin)).setChecked(auto);
			signIn(page, "pilot@example.com", "secret123");
			waitFor(() -> page.isFinishing());
			RuntimeEnvironment.getApplication().onCreate();
			// Only with auto sign-in does uid 1001 survive. Otherwise the launch resets it to -1.
			assertEquals(auto ? 1001 : -1, preferences().getInt("uid", -1));
		}
	}

	@Test
	public void refusesAnEmptyNameOrPasswordAndShowsTheServersMessage() throws Exception {
		final LoginActivity page = Robolectric.setupActivity(LoginActivity.class);
		// An empty name or password is refused locally with a toast, so the assertion directly
		// follows the click.
		signIn(page, "", "secret123");
		assertEquals("用户名不能为空！", ShadowToast.getTextOfLatestToast());
		signIn(page, "pilot@example.com", "");
		assertEquals("密码不能为空！", ShadowToast.getTextOfLatestToast());
		// A wrong password reaches the portal, and the portal's own message becomes the toast. The
		// page stays open and no uid is stored.
		signIn(page, "pilot@example.com", "wrong");
		waitFor(() -> "密码错误".equals(ShadowToast.getTextOfLatestToast()));
		assertFalse(page.isFinishing());
		assertEquals(-1, preferences().getInt("uid", -1));
	}

	@Test
	public void aFailedOrCancelledSignInCanBeTriedAgain() throws Exception {
		final LoginActivity page = Robolectric.setupActivity(LoginActivity.class);
		// With the stub stopped the request fails: the failure toast appears and the progress
		// dialog is dismissed, not left showing.
		portal.stop();
		signIn(page, "pilot@example.com", "secret123");
		waitFor(() -> "请检查网络是否正常,登录失败".equals(ShadowToast.getTextOfLatestToast()));
		assertFalse(ShadowDialog.getLatestDialog().isShowing());

		portal = PortalServer.start();
		signIn(page, "pilot@example.com", "secret123");
		// Cancelling the progress dialog does not stop the request. The uid is still stored when
		// the reply arrives, but the page stays open and a later sign-in still works.
		ShadowDialog.getLatestDialog().cancel();
		waitFor(() -> preferences().getInt("uid", -1) == 1001);
		assertFalse(page.isFinishing());
		signIn(page, "pilot@example.com", "secret123");
		waitFor(() -> page.isFinishing());
	}

	@Test
	public void registeringFillsInTheNewAccount() throws Exception {
		LoginActivity login = Robolectric.setupActivity(LoginActivity.class);
		login.findViewById(R.id.usermanage_btn_reg).performClick();
		Intent started = shadowOf(login).getNextStartedActivity();
		final UserRegistPage page = Robolectric.buildActivity(UserRegistPage.class, started)
				.setup().get();
		((EditText) page.findViewById(R.id.et_usermanage_username)).setText("new@example.com");
		((EditText) page.findViewById(R.id.et_regist_passwd)).setText("pw123");
		((EditText) page.findViewById(R.id.et_usermanage_nickname)).setText("新人");
		page.findViewById(R.id.btn_usermanage_btn_reg).performClick();
		waitFor(() -> page.isFinishing());
		// Registration finishes with result code 1. Passing that result back to the sign-in page
		// fills in the new account's name and password.
		assertEquals(1, shadowOf(page).getResultCode());
		shadowOf(login).receiveResult(started, shadowOf(page).getResultCode(),
				shadowOf(page).getResultIntent());
		assertEquals("new@example.com", ((EditText) login.findViewById(R.id.usermanage_username))
				.getText().toString());
		assertEquals("pw123", ((EditText) login.findViewById(R.id.usermanage_passwd))
				.getText().toString());

		// The filled-in account can sign in straight away.
		login.findViewById(R.id.usermanage_btn_login).performClick();
		waitFor(() -> login.isFinishing());
	}
}
