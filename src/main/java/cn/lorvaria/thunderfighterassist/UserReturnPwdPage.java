/*
 * Asks the portal to start password recovery for an email. submit trims the typed email, encodes
 * it into the request URL and sends it through the shared Volley queue. The page shows the reply's
 * message or a network error, and stays open either way.
 */
package cn.lorvaria.thunderfighterassist;

import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import cn.lorvaria.thunderfighterassist.util.NetAddress;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;

import org.json.JSONObject;

/**
 * Password recovery: the portal mails a reset link to the account's email.
 */
public class UserReturnPwdPage extends BaseActivity {
	private EditText etEmail;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.user_main_login_returnpwd);
		etEmail = (EditText) findViewById(R.id.usermanage_username_returnpwd);
		findViewById(R.id.back_btn_returnpwd).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		findViewById(R.id.btn_login_returnpwd_submit).setOnClickListener(
				new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						submit();
					}
				});
	}

	private void submit() {
		// The email is not checked for being empty; whatever remains after trimming is sent.
		String email = etEmail.getText().toString().trim();
		String url = NetAddress.getUserPwd(Uri.encode(email));
		JsonObjectRequest request = new JsonObjectRequest(url, null,
				new Response.Listener<JSONObject>() {
					@Override
					public void onResponse(JSONObject response) {
						// Element 1 of the parsed reply is shown as the message; the page takes no
						// other action on the reply.
						Toast.makeText(UserReturnPwdPage.this,
								(String) NetAddress.getUserPwdData(response)[1],
								Toast.LENGTH_LONG).show();
					}
				}, new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError error) {
						Toast.makeText(UserReturnPwdPage.this, "请检查网络是否正常",
								Toast.LENGTH_LONG).show();
					}
				});
		// Volley neither serves this request from its cache nor stores the reply, so each tap asks
		// the portal again.
		request.setShouldCache(false);
		MainApplication.queue.add(request);
	}
}
