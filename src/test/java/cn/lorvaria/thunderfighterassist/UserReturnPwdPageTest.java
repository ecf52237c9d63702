/*
 * Checks the lost-password page. The server answers status 1 for an email found among its users,
 * which the page shows as a success toast, and a failure message for an unknown email, which the
 * toast repeats.
 */
package cn.lorvaria.thunderfighterassist;

import android.widget.EditText;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

public class UserReturnPwdPageTest extends PortalTest {

	private static void submit(UserReturnPwdPage page, String email) {
		((EditText) page.findViewById(R.id.usermanage_username_returnpwd)).setText(email);
		page.findViewById(R.id.btn_login_returnpwd_submit).performClick();
	}

	@Test
	public void aRegisteredEmailGetsTheMailAndAnUnknownOneTheMessage() throws Exception {
		UserReturnPwdPage page = Robolectric.setupActivity(UserReturnPwdPage.class);
		submit(page, "pilot@example.com");
		waitFor(() -> ShadowToast.getTextOfLatestToast() != null
				&& ShadowToast.getTextOfLatestToast().startsWith("密码成功发送您邮箱"));
		submit(page, "nobody@example.com");
		waitFor(() -> "该邮箱没有注册".equals(ShadowToast.getTextOfLatestToast()));
	}
}
