/*
 * Signs a user in. The login button checks that both fields are filled and shows a progress
 * dialog, which also blocks repeat taps. It then sends the URL-encoded name and password, with a
 * time-based MD5 key, through the shared Volley queue. A successful reply is written to the shared
 * preferences file, then a local login broadcast is sent and the screen closes. The registration
 * page's returned values are put back into the fields.
 */
package cn.lorvaria.thunderfighterassist;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.support.v4.content.LocalBroadcastManager;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import cn.lorvaria.thunderfighterassist.util.Md5Tool;
import cn.lorvaria.thunderfighterassist.util.MessageHandler;
import cn.lorvaria.thunderfighterassist.util.NetAddress;
import cn.lorvaria.thunderfighterassist.util.NetTool;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.RetryPolicy;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;

import com.umeng.analytics.MobclickAgent;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

import org.json.JSONObject;

public class LoginActivity extends BaseActivity {
	/**
	 * 用户名
	 */
	private EditText txtUserName;
	/**
	 * 用户密码
	 */
	private EditText txtUserPwd;
	/**
	 * 记住密码
	 */
	private CheckBox cb_remember;
	/**
	 * 自动登录
	 */
	private CheckBox cb_autoLogin;
	/**
	 * 返回
	 */
	private ImageView back_btn;
	/**
	 * 注册
	 */
	private TextView btnRegist;
	/**
	 * 登录
	 */
	private Button btnLogin;
	/**
	 * 忘记密码
	 */
	private TextView tvForgetPwd;
	/**
	 * 存储登录信息
	 */
	private SharedPreferences preferences;
	/**
	 * 用于编辑登录信息
	 */
	private SharedPreferences.Editor ed;

	/**
	 * Captured when the activity object is created, so the saved login time is the moment this
	 * screen opened, not the moment the server answered.
	 */
	private long time = System.currentTimeMillis();
	/**
	 * Null until the first login attempt. It stays non-null while a request runs, so a second tap
	 * finds it showing and returns. A reply or error that closes it sets it back to null, so the
	 * next tap builds a new one.
	 */
	private ProgressDialog mProDialog;
	private RequestQueue queue;
	private Handler messageHandler;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.login_activity);

		localBroadcastManager = LocalBroadcastManager.getInstance(this);
		messageHandler = new MessageHandler(Looper.getMainLooper());
		queue = MainApplication.queue;
		// Same file name that MainApplication and MyGiftActivity use, so the uid written here is
		// the one they read.
		preferences = getSharedPreferences("thunderfighterassist",
				Activity.MODE_PRIVATE);
		ed = preferences.edit();
		// findView must run first because initView dereferences every field it fills.
		findView();
		initView();
	}

	private LocalBroadcastManager localBroadcastManager;

	/**
	 * 查找view
	 */
	private void findView() {
		txtUserName = (EditText) findViewById(R.id.usermanage_username);
		txtUserPwd = (EditText) findViewById(R.id.usermanage_passwd);
		cb_remember = (CheckBox) findViewById(R.id.check_rememberpwd);
		cb_autoLogin = (CheckBox) findViewById(R.id.check_autologin);
		back_btn = (ImageView) findViewById(R.id.back_btn);
		btnRegist = (TextView) findViewById(R.id.usermanage_btn_reg);
		btnLogin = (Button) findViewById(R.id.usermanage_btn_login);
		tvForgetPwd = (TextView) findViewById(R.id.tv_login_fogatepwd);
	}

	private void initView() {
		// 加载用户名
		txtUserName.setText(preferences.getString("userName", ""));
		// On focus the hint is parked in the view tag and cleared; on blur it is restored from
		// that tag, which relies on an earlier focus gain having stored it.
		txtUserName.setOnFocusChangeListener(new View.OnFocusChangeListener() {
			public void onFocusChange(View v, boolean hasFocus) {
				if (!hasFocus) {
					txtUserName.setHint(txtUserName.getTag().toString());
				} else {
					String str = txtUserName.getHint().toString();
					txtUserName.setTag(str);
					txtUserName.setHint("");
				}
			}
		});
		txtUserPwd.setOnFocusChangeListener(new View.OnFocusChangeListener() {
			public void onFocusChange(View v, boolean hasFocus) {
				if (!hasFocus) {
					txtUserPwd.setHint(txtUserPwd.getTag().toString());
				} else {
					String str = txtUserPwd.getHint().toString();
					txtUserPwd.setTag(str);
					txtUserPwd.setHint("");
				}
			}
		});

		if (preferences.getBoolean("isRemember", false)) {// 如果是选择记住密码的保持密码登录
			txtUserPwd.setText(preferences.getString("password", ""));
		}

		back_btn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				LoginActivity.this.finish();
			}
		});

		// 跳转到注册
		btnRegist.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				Intent intent = new Intent(LoginActivity.this,
						UserRegistPage.class);
				// Request code 0; onActivityResult switches on the result code instead, where 1
				// means a completed registration.
				startActivityForResult(intent, 0);
			}
		});
		// 忘记密码
		tvForgetPwd.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				startActivity(new Intent(LoginActivity.this,
						UserReturnPwdPage.class));
			}
		});
		// 开始登录
		btnLogin.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (txtUserName.getText().toString().equals("")) {
					Toast.makeText(LoginActivity.this, "用户名不能为空！",
							Toast.LENGTH_LONG).show();
				} else if (txtUserPwd.getText().toString().equals("")) {
					Toast.makeText(LoginActivity.this, "密码不能为空！",
							Toast.LENGTH_LONG).show();
				} else {
					// The first tap creates a cancelable, indeterminate dialog. A tap while it is
					// showing is ignored, which keeps one request in flight. A later tap reuses a
					// non-null instance that is no longer showing.
					if (mProDialog == null) {
						mProDialog = ProgressDialog.show(LoginActivity.this,
								null, "正在登录,请稍等...", true, true);
					} else if (mProDialog.isShowing()) {
						return;
					} else {
						mProDialog.show();
					}
					if (NetTool.isConnecting(LoginActivity.this)) {
						String username = "";
						String password = "";
						// UTF-8 is always available in Java, so the catch is not reached in
						// practice; if it were, empty strings would be sent.
						try {
							username = URLEncoder.encode(txtUserName.getText()
									.toString(), "UTF-8");
							password = URLEncoder.encode(txtUserPwd.getText()
									.toString(), "UTF-8");
						} catch (UnsupportedEncodingException e) {
							e.printStackTrace();
						}
						// The key is the MD5 of the MD5 of Md5Tool.keyvalue joined with
						// Md5Tool.time, and that same time value is sent alongside it.
						String url = NetAddress
								.getUserLogin(new String[][] {
										{ "passUserid", username },
										{ "passPwd", password },
										{
												"gamedogkey",
												Md5Tool.md5(Md5Tool
														.md5(Md5Tool.keyvalue)
														+ Md5Tool.time) },
										{ "time", Md5Tool.time + "" } });
						JsonObjectRequest jor = new JsonObjectRequest(url,
								null, new Response.Listener<JSONObject>() {
									@Override
									public void onResponse(JSONObject response) {
										setLoginData(response);
									}
								}, new Response.ErrorListener() {

									@Override
									public void onErrorResponse(VolleyError arg0) {
										// Nulling the dialog lets the next tap create a fresh one
										// instead of reusing this instance.
										if (mProDialog != null) {
											mProDialog.dismiss();
											mProDialog = null;
										}
										Toast.makeText(LoginActivity.this,
												"请检查网络是否正常,登录失败", Toast.LENGTH_LONG)
												.show();
									}
								}) {
							/*
							 * timeout 超时时间 retry 超时重连次数 backoffMultiper 连接超时增长趋势
							 */
							RetryPolicy retryPolicy = new DefaultRetryPolicy(2000, 10, 0f);
							// The policy field above uses a 2000 ms timeout, up to 10 retries and
							// a backoff multiplier of 0, so every attempt keeps the 2000 ms limit.
							// An unreachable server is reported after about 11 × 2 s = 22 s.
							public RetryPolicy getRetryPolicy() {
								return retryPolicy;
							}
						};
						// Login replies are kept out of the Volley cache, so every attempt goes to
						// the network.
						jor.setShouldCache(false);
						queue.add(jor);
					} else {
						// The dialog was just shown above, so this branch runs: it closes the
						// dialog and hands the failure toast to MessageHandler.
						if (mProDialog == null || mProDialog.isShowing()) {
							if (mProDialog != null) {
								mProDialog.dismiss();
								mProDialog = null;
							}
							Message msg = Message.obtain();
							msg.obj = new MessageHandler.HandlerMission() {
								@Override
								public void exec() {
									Toast.makeText(LoginActivity.this,
											"请检查网络是否正常,登录失败", Toast.LENGTH_LONG)
											.show();
								}
							};
							messageHandler.sendMessage(msg);
						}
					}
				}
			}
		});

	}

	/**
	 * Reads NetAddress.getUserLoginData as state, uid string and message, where state 1 means
	 * success. Only a success updates and synchronously commits the preferences, sends the local
	 * cn.lorvaria.LOGIN broadcast and finishes. Other states just show the server message so the
	 * user can try again.
	 */
	private void setLoginData(JSONObject response) {
		Object[] object = NetAddress.getUserLoginData(response);

		int state = (Integer) object[0];
		final String msg = (String) object[2];
		int uid = 0;
		if (state == 1) {
			uid = Integer.valueOf((String) object[1]);
			if (cb_remember.isChecked()) {// 是否记住密码
				ed.putBoolean("isRemember", true);
				ed.putString("password", txtUserPwd.getText().toString());
			} else {
				ed.putBoolean("isRemember", false);
			}
			if (cb_autoLogin.isChecked()) {
				ed.putBoolean("isAutoLogin", true);
			} else {
				ed.putBoolean("isAutoLogin", false);
			}
			ed.putString("userName", txtUserName.getText().toString());
			ed.putInt("uid", uid);
			ed.putLong("logintime", time);
			// commit writes before returning, so the stored values are in place before the
			// broadcast below is sent.
			ed.commit();
		}
		// If the user cancelled the dialog, it is non-null but not showing. The result above is
		// still saved, but no toast, broadcast or finish follows.
		if (mProDialog == null || mProDialog.isShowing()) {
			if (mProDialog != null) {
				mProDialog.dismiss();
				mProDialog = null;
			}
			final int status = state;
			Message message = Message.obtain();
			message.obj = new MessageHandler.HandlerMission() {
				@Override
				public void exec() {
					Toast.makeText(getApplicationContext(), msg,
							Toast.LENGTH_LONG).show();
					if (status == 1) {
						localBroadcastManager
								.sendBroadcast(new Intent()
										.setAction("cn.lorvaria.LOGIN"));
						LoginActivity.this.finish();
					}
				}
			};
			messageHandler.sendMessage(message);
		}
	}

	/**
	 * Fills both fields from the extras only for result code 1; any other code, including a
	 * registration page left with back, leaves them unchanged.
	 */
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		switch (resultCode) {
		case 1:// 成功注册
			Bundle b = data.getExtras();
			txtUserName.setText(b.getString("username"));
			txtUserPwd.setText(b.getString("password"));
			break;

		default:
			break;
		}

	}

	@Override
	protected void onResume() {
		super.onResume();
		// Page start and end are paired across onResume and onPause so the analytics agent times
		// this screen.
		MobclickAgent.onPageStart("LoginActivity");
		MobclickAgent.onResume(this);
	}

	protected void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd("LoginActivity");
		MobclickAgent.onPause(this);
	}
}
