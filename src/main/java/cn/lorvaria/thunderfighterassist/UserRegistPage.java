/*
 * Registers an account from three fields. regist checks that none is empty, builds a signed portal
 * URL with the values encoded, and sends it through the app's Volley queue. A reply with status 1
 * returns the email and password to the caller and closes the page; any other reply only shows its
 * message.
 */
package cn.lorvaria.thunderfighterassist;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import cn.lorvaria.thunderfighterassist.util.Md5Tool;
import cn.lorvaria.thunderfighterassist.util.NetAddress;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;

import org.json.JSONObject;

/**
 * Registration: email, password and nickname. A new account goes back to the sign-in page as
 * result 1 with its "username" and "password".
 */
public class UserRegistPage extends BaseActivity {
	private EditText etEmail;
	private EditText etPassword;
	private EditText etNickname;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.user_main_regist_page);
		etEmail = (EditText) findViewById(R.id.et_usermanage_username);
		etPassword = (EditText) findViewById(R.id.et_regist_passwd);
		etNickname = (EditText) findViewById(R.id.et_usermanage_nickname);
		findViewById(R.id.btn_regist_back).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		findViewById(R.id.btn_usermanage_btn_reg).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				regist();
			}
		});
	}

	private void regist() {
		final String email = etEmail.getText().toString().trim();
		// The password is not trimmed, so spaces in it are kept and sent; only a fully empty one
		// is refused.
		final String password = etPassword.getText().toString();
		String nickname = etNickname.getText().toString().trim();
		// Fields are checked in the order email, password, nickname; the first empty one shows its
		// message and nothing is sent.
		if (email.equals("")) {
			Toast.makeText(this, "邮箱不能为空！", Toast.LENGTH_LONG).show();
			return;
		} else if (password.equals("")) {
			Toast.makeText(this, "密码不能为空！", Toast.LENGTH_LONG).show();
			return;
		} else if (nickname.equals("")) {
			Toast.makeText(this, "昵称不能为空！", Toast.LENGTH_LONG).show();
			return;
		}
		// Uri.encode keeps characters such as @ or & inside their own parameter. gamedogkey is the
		// MD5 of the key's MD5 with Md5Tool.time appended, and that same time is also sent as its
		// own parameter.
		String url = NetAddress.getUserRegist(new String[][] {
				{ "email", Uri.encode(email) },
				{ "password", Uri.encode(password) },
				{ "nickname", Uri.encode(nickname) },
				{ "gamedogkey", Md5Tool.md5(Md5Tool.md5(Md5Tool.keyvalue) + Md5Tool.time) },
				{ "time", Md5Tool.time } });
		JsonObjectRequest request = new JsonObjectRequest(url, null,
				new Response.Listener<JSONObject>() {
					@Override
					public void onResponse(JSONObject response) {
						Object[] result = NetAddress.getUserRegistData(response);
						Toast.makeText(UserRegistPage.this, (String) result[1],
								Toast.LENGTH_LONG).show();
						// result[0] is the status and result[1] the message shown above; only
						// status 1 hands back the account, with the email as its username.
						if ((Integer) result[0] == 1) {
							setResult(1, new Intent().putExtra("username", email)
									.putExtra("password", password));
							finish();
						}
					}
				}, new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError error) {
						Toast.makeText(UserRegistPage.this, "请检查网络是否正常,注册失败",
								Toast.LENGTH_LONG).show();
					}
				});
		// Volley neither serves this request from its cache nor stores the reply.
		request.setShouldCache(false);
		MainApplication.queue.add(request);
	}
}
