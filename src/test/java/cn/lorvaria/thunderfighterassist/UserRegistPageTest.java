/*
 * Checks the registration page. Each empty field is refused at once with its own toast, without
 * waiting on the looper. An email already held by a portal user gets the server's refusal message,
 * and the page stays open.
 */
package cn.lorvaria.thunderfighterassist;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.widget.EditText;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

public class UserRegistPageTest extends PortalTest {

	private static void register(UserRegistPage page, String email, String password, String nickname) {
		((EditText) page.findViewById(R.id.et_usermanage_username)).setText(email);
		((EditText) page.findViewById(R.id.et_regist_passwd)).setText(password);
		((EditText) page.findViewById(R.id.et_usermanage_nickname)).setText(nickname);
		page.findViewById(R.id.btn_usermanage_btn_reg).performClick();
	}

	@Test
	public void refusesEmptyFieldsAndShowsWhyATakenEmailFails() throws Exception {
		UserRegistPage page = Robolectric.setupActivity(UserRegistPage.class);
		register(page, "", "pw", "n");
		assertEquals("邮箱不能为空！", ShadowToast.getTextOfLatestToast());
		register(page, "a@example.com", "", "n");
		assertEquals("密码不能为空！", ShadowToast.getTextOfLatestToast());
		register(page, "a@example.com", "pw", "");
		assertEquals("昵称不能为空！", ShadowToast.getTextOfLatestToast());
		// PortalServer.register() fails with this message when findUser finds the email, so the
		// test relies on portal.json holding this address.
		register(page, "pilot@example.com", "pw", "n");
		waitFor(() -> "该邮箱已被注册".equals(ShadowToast.getTextOfLatestToast()));
		assertFalse(page.isFinishing());
	}
}
