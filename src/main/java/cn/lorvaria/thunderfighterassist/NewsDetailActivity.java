/*
 * Shows one news article: a JSON request fetches the article's title and publish time, and once it
 * arrives the header is filled in and the article page is loaded into a WebView. The request
 * callbacks pass their UI work to a handler on the main looper. The request is tagged with the
 * activity so that onDestroy can cancel it. A WebChromeClient subclass drives the loading bar and
 * moves full-screen video into a separate frame, forcing landscape while the video shows and
 * portrait when it hides. The back key closes that video before it closes the page.
 */
package cn.lorvaria.thunderfighterassist;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import cn.lorvaria.thunderfighterassist.data.NewsDetailInfo;
import cn.lorvaria.thunderfighterassist.util.AppManager;
import cn.lorvaria.thunderfighterassist.util.MessageHandler;
import cn.lorvaria.thunderfighterassist.util.NetAddress;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.RetryPolicy;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;

import com.umeng.analytics.MobclickAgent;

import org.json.JSONObject;

public class NewsDetailActivity extends Activity {
	/**
	 * url is the page loaded into the WebView, while the JSON metadata comes from a different
	 * endpoint built by getUrl; both are keyed by the same aid.
	 */
	private String url, aid;
	private WebView bodyView;
	private ProgressBar bar;
	private TextView tvStrategyDetailName, tvStrategyDetailTime;
	private ImageView imgBack, ivShare;
	private RequestQueue mQueue;
	private Handler messageHandler;
	private LinearLayout layoutStrategyHeader;
	private FrameLayout videoframe;
	/**
	 * Kept as a field on every API level, so hideCustomView always has a client to call.
	 */
	private ChromeClient client;

	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.news_detail);
		messageHandler = new MessageHandler(Looper.getMainLooper());
		mQueue = MainApplication.queue;
		// The launching intent must carry extras; if aid is absent, string concatenation puts the
		// text null into both URLs.
		aid = getIntent().getExtras().getString("aid");
		url = "http://api.sample-portal.example/index.php?m=Article&a=show2&aid=" + aid;
		// initView must run before getStrategyDetail, because the response path touches the views
		// it looks up.
		initView();

		getStrategyDetail();
		AppManager.getAppManager().addActivity(this);
	}

	@SuppressLint("NewApi")
	private void initView() {
		imgBack = (ImageView) findViewById(R.id.strategy_detail_back_img);
		ivShare = (ImageView) findViewById(R.id.strategy_detail_share_img);
		tvStrategyDetailName = (TextView) findViewById(R.id.strategy_detail_name_tv);
		tvStrategyDetailTime = (TextView) findViewById(R.id.strategy_detail_time_tv);
		bodyView = (WebView) findViewById(R.id.strategy_detail_content_wv);
		bar = (ProgressBar) findViewById(R.id.strategy_detail_loading);
		layoutStrategyHeader = (LinearLayout) findViewById(R.id.strategy_detail_main_msg);
		videoframe = (FrameLayout) findViewById(R.id.video_view);
		// The header stays hidden until setView has title and time to show.
		layoutStrategyHeader.setVisibility(View.GONE);

		bodyView.getSettings().setJavaScriptEnabled(true);
		bodyView.getSettings().setPluginState(WebSettings.PluginState.ON);
		bodyView.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);
		bodyView.getSettings().setAllowFileAccess(false);
		bodyView.getSettings().setDefaultTextEncodingName("UTF-8");
		bodyView.getSettings().setSupportMultipleWindows(true);
		bodyView.getSettings().setLoadWithOverviewMode(true);
		bodyView.getSettings().setUseWideViewPort(true);
		bodyView.getSettings()
				.setUserAgentString(
						"sampleportal/1.0 (Linux; Android 4.2.1; en-us; Nexus 4 Build/JOP40D) AppleWebKit/535.19 (KHTML, like Gecko) Chrome/18.0.1025.166 Mobile Safari/535.19");

		client = new ChromeClient();
		// Only API 14 and above get the custom client, so progress updates and full-screen video
		// apply only there; older versions get a plain client, which leaves xCustomView null so
		// the back key simply finishes.
		if (android.os.Build.VERSION.SDK_INT > android.os.Build.VERSION_CODES.HONEYCOMB_MR2) {
			bodyView.setWebChromeClient(client);
		} else {
			bodyView.setWebChromeClient(new WebChromeClient());
		}

		bodyView.setLayoutParams(new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));
		// Unlike the hardware back key, this image steps back through the WebView's history before
		// closing the activity.
		imgBack.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (bodyView.canGoBack()) {
					bodyView.goBack();
				} else {
					finish();
				}
			}
		});
	}

	/**
	 * Runs once from onCreate; a response posts setView, and an error posts hiding the bar plus a
	 * toast.
	 */
	private void getStrategyDetail() {

		String raidersURL = getUrl();
		JsonObjectRequest jrequest = new JsonObjectRequest(Request.Method.GET,
				raidersURL, null, new Response.Listener<JSONObject>() {
					@Override
					public void onResponse(JSONObject response) {
						final NewsDetailInfo newsDetailInfo = NetAddress
								.getNewsRaidersDetail(response);
						// The UI work is wrapped as a mission and sent to the main-looper handler
						// rather than run in the callback.
						final Message message = Message.obtain();
						message.obj = new MessageHandler.HandlerMission() {

							@Override
							public void exec() {
								setView(newsDetailInfo);
							}
						};
						messageHandler.sendMessage(message);

					}
				}, new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError error) {
						Message message = Message.obtain();
						message.obj = new MessageHandler.HandlerMission() {

							@Override
							public void exec() {
								bar.setVisibility(View.GONE);
								Toast.makeText(NewsDetailActivity.this,
										"网络状态不好哦,请检查网络是否正常", Toast.LENGTH_SHORT).show();
							}
						};
						messageHandler.sendMessage(message);
					}
				}) {
			// Fixed 2000 ms timeout per attempt, since a backoff multiplier of 0 keeps it from
			// growing, with up to 10 retries: at most 11 attempts, about 22 seconds, before the
			// error listener fires.
			RetryPolicy retryPolicy = new DefaultRetryPolicy(2000, 10, 0f);
			public RetryPolicy getRetryPolicy() {
				return retryPolicy;

			}
		};

		jrequest.setShouldCache(true);
		// The tag lets onDestroy drop this request with cancelAll(this).
		jrequest.setTag(this);
		mQueue.add(jrequest);
	}

	/**
	 * Runs on the main looper once metadata has arrived; the share button is armed only now, and
	 * the body is loaded from url rather than from the metadata response.
	 */
	private void setView(NewsDetailInfo newsDetailInfo) {

		ivShare.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				Intent intent = new Intent(Intent.ACTION_SEND);
				intent.setType("text/plain");
				intent.putExtra(Intent.EXTRA_SUBJECT, "分享");
				intent.putExtra(
						Intent.EXTRA_TEXT,
						"我在示例站（sample-portal.example）发现了三国之刃助手，觉得很好，推荐一下！http://www.sample-portal.example/sanguozhiren/zhushou.html");
				startActivity(Intent.createChooser(intent, "三国之刃助手"));
			}
		});
		tvStrategyDetailName.setText(newsDetailInfo.getTitle());
		tvStrategyDetailTime.setText(newsDetailInfo.getPubdate());
		bodyView.loadUrl(url);
		bar.setVisibility(View.GONE);
		layoutStrategyHeader.setVisibility(View.VISIBLE);
		bodyView.setWebViewClient(new WebViewClient() {
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				// Every link click is consumed by returning true: http or https links load in this
				// same WebView, and any other scheme, such as mailto or tel, is ignored rather
				// than handed to another app.
				if (isWebUrl(url)) {
					bodyView.loadUrl(url);
				}
				return true;
			}

			@Override
			public void onPageFinished(WebView view, String url) {
				super.onPageFinished(view, url);
			}

		});

	}

	private String getUrl() {

		return "http://api.sample-portal.example/index.php?m=Article&a=view&aid=" + aid;
	}

	private static boolean isWebUrl(String link) {
		if (link == null) {
			return false;
		}
		String scheme = android.net.Uri.parse(link).getScheme();
		return "http".equalsIgnoreCase(scheme) || "https".equalsIgnoreCase(scheme);
	}

	private boolean isPortrait;

	/**
	 * In landscape this hides the back row and the title and time views, and in portrait it
	 * restores them; isPortrait records which. The bar is hidden in both cases.
	 */
	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		// 检查屏幕方向
		if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE) {
			// 横屏
			Log.i("webview", "   现在是横屏1");
			findViewById(R.id.strategy_detail).setVisibility(View.GONE);
			findViewById(R.id.strategy_detail_name_tv).setVisibility(View.GONE);
			findViewById(R.id.strategy_detail_time_tv).setVisibility(View.GONE);
			bar.setVisibility(View.GONE);
			isPortrait = false;

		} else if (newConfig.orientation == Configuration.ORIENTATION_PORTRAIT) {
			// 竖屏
			Log.i("webview", "   现在是竖屏1");

			isPortrait = true;

			findViewById(R.id.strategy_detail).setVisibility(View.VISIBLE);
			findViewById(R.id.strategy_detail_name_tv).setVisibility(
					View.VISIBLE);
			findViewById(R.id.strategy_detail_time_tv).setVisibility(
					View.VISIBLE);

			bar.setVisibility(View.GONE);

		}
	}

	/**
	 * Cancels requests tagged with this activity before destroying the WebView, so a response not
	 * yet delivered never reaches setView.
	 */
	protected void onDestroy() {
		super.onDestroy();
		mQueue.cancelAll(this);
		bodyView.destroy();
		AppManager.getAppManager().finishActivity(this);
	};

	/**
	 * Pauses the WebView along with the activity and closes the analytics page span that onResume
	 * opens.
	 */
	protected void onPause() {
		super.onPause();
		if (bodyView != null) {
			bodyView.onPause();
		}
		MobclickAgent.onPageEnd("NewsDetailActivity");
		MobclickAgent.onPause(this);
	}

	protected void onResume() {
		super.onResume();
		if (bodyView != null) {
			bodyView.onResume();
		}
		MobclickAgent.onPageStart("NewsDetailActivity");
		MobclickAgent.onResume(this);

	}

	/**
	 * Non-null exactly while a full-screen video view sits in videoframe; inCustomView reads it.
	 */
	private View xCustomView;
	private WebChromeClient.CustomViewCallback xCustomViewCallback;

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back closes full-screen video first; otherwise it finishes the activity directly,
		// without stepping back through WebView history.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			if (inCustomView()) {
				hideCustomView();
			} else {
				finish();
			}
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	public boolean inCustomView() {
		return (xCustomView != null);
	}

	/**
	 * Delegates to the client, so the same teardown runs whether the WebView or the back key ends
	 * the video.
	 */
	public void hideCustomView() {
		client.onHideCustomView();

	}

	class ChromeClient extends WebChromeClient {
		/**
		 * Shows the bar and sets its progress on every update, hiding it again at 100; for
		 * example, updates of 40 then 100 leave the bar gone.
		 */
		@Override
		public void onProgressChanged(WebView view, int newProgress) {
			bar.setVisibility(View.VISIBLE);
			bar.setProgress(newProgress);
			if (newProgress == 100) {
				bar.setVisibility(View.GONE);
			}
			super.onProgressChanged(view, newProgress);
		}

		/**
		 * Forces landscape and hides the article before the check; a second video offered while
		 * one is showing is refused at once through its own callback, and the first stays in
		 * place.
		 */
		@Override
		public void onShowCustomView(View view, CustomViewCallback callback) {
			NewsDetailActivity.this
					.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
			bodyView.setVisibility(View.GONE);
			if (xCustomView != null) {
				callback.onCustomViewHidden();
			} else {
				videoframe.addView(view);
				xCustomView = view;
				xCustomViewCallback = callback;
				videoframe.setVisibility(View.VISIBLE);
			}
		}

		/**
		 * Does nothing unless a video is showing. Otherwise it restores portrait, removes and
		 * forgets the video view, tells the WebView through the stored callback, and then shows
		 * the article again.
		 */
		@Override
		public void onHideCustomView() {
			if (xCustomView != null) {
				NewsDetailActivity.this
						.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
				xCustomView.setVisibility(View.GONE);
				videoframe.removeView(xCustomView);
				xCustomView = null;
				videoframe.setVisibility(View.GONE);
				xCustomViewCallback.onCustomViewHidden();
				bodyView.setVisibility(View.VISIBLE);
			}
		}
	}

}
