/*
 * Lists news items of one type, ten per page, in a pull-to-refresh list whose footer loads further
 * pages. Each load runs a GetDataTask whose background step only queues a Volley request built
 * from the current pageNo. The response is parsed into a has-more flag and a page of items, and
 * that result is applied on the main looper. A refresh restarts at page 1 and replaces the list
 * and adapter, while a footer tap appends to the same list. pageNo and newsList are therefore
 * shared across loads, and pageNo advances only on a non-empty page.
 */
package cn.lorvaria.thunderfighterassist;

import android.app.Activity;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import cn.lorvaria.thunderfighterassist.adapter.NewsRaidersAdapter;
import cn.lorvaria.thunderfighterassist.data.NewsRaiders;
import cn.lorvaria.thunderfighterassist.util.AppManager;
import cn.lorvaria.thunderfighterassist.util.MessageHandler;
import cn.lorvaria.thunderfighterassist.util.NetAddress;
import cn.lorvaria.thunderfighterassist.util.ToastUtils;
import cn.lorvaria.thunderfighterassist.view.DropDownListView;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.RetryPolicy;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;

import com.umeng.analytics.MobclickAgent;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.json.JSONObject;

public class NewsListPage extends Activity {
	private DropDownListView listView;
	private List<NewsRaiders> newsList;
	/**
	 * The next page to request: it starts at 1, is reset to 1 on refresh and goes up after each
	 * non-empty page. For example, the first load asks for page=1 and moves it to 2, and the next
	 * footer tap asks for page=2.
	 */
	private int pageNo = 1;
	/** 是否拥有下一页 **/
	private boolean next = false;
	private RequestQueue mQueue;
	private Handler messageHandler;
	private ProgressBar proLoading;
	private TextView tvTitle;
	private ImageView btn_back;
	private String title;

	/**
	 * typeid and title come from the launching extras; typeid filters the list, and title labels
	 * both the header and the empty-result toast.
	 */
	private int typeid;
	private NewsRaidersAdapter newsRaidersAdapter;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.news_list);
		messageHandler = new MessageHandler(Looper.getMainLooper());
		mQueue = MainApplication.queue;
		newsList = new ArrayList<NewsRaiders>();
		Bundle bundle = getIntent().getExtras();
		typeid = bundle.getInt("typeid");
		title = bundle.getString("title");
		initView();
		initData();
		// The first load counts as a refresh, which creates the adapter and arms the footer
		// listener that later loads rely on.
		new GetDataTask(true).execute();
		AppManager.getAppManager().addActivity(this);
	}

	private void initView() {
		listView = (DropDownListView) findViewById(R.id.listview);
		btn_back = (ImageView) findViewById(R.id.btn_back);
		tvTitle = (TextView) findViewById(R.id.tv_title);
		proLoading = (ProgressBar) findViewById(R.id.progress_list);
		tvTitle.setText(title);
		btn_back.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}

	private void initData() {
		listView.setOnDropDownListener(new DropDownListView.OnDropDownListener() {
			@Override
			public void onDropDown() {
				pageNo = 1;
				new GetDataTask(true).execute();
			}
		});
	}

	/**
	 * isDropDown chooses between replacing the list (refresh) and appending to it (footer).
	 */
	private class GetDataTask extends AsyncTask<Void, Void, List<NewsRaiders>> {
		private boolean isDropDown = false;

		public GetDataTask(boolean isDropDown) {
			this.isDropDown = isDropDown;
		}

		@Override
		protected List<NewsRaiders> doInBackground(Void... params) {
			// pageNo is read when the request is built here and is changed only later, on the main
			// looper.
			String raidersURL = getUrl(typeid);
			JsonObjectRequest jrequest = new JsonObjectRequest(Request.Method.GET,
					raidersURL, null, new Response.Listener<JSONObject>() {
						@Override
						public void onResponse(JSONObject response) {
							// object[0] is read as the Boolean has-next flag and object[1] as the
							// page's list.
							final Object[] object = NetAddress
									.getNewsRaidersData(response);
							Message message = Message.obtain();
							message.obj = new MessageHandler.HandlerMission() {
								@Override
								public void exec() {
										next = (Boolean) object[0];
										if (object[1] != null
												&& ((List<NewsRaiders>) object[1])
														.size() > 0) {
											proLoading.setVisibility(View.GONE);
											// Advancing only after a non-empty page means an empty
											// or failed load asks for the same page again.
											pageNo++;
											if (isDropDown) {
												listView.setDropDownStyle(true);
												listView.setOnBottomStyle(true);
												listView.setOnBottomListener(new View.OnClickListener() {
													@Override
													public void onClick(
															View v) {
														new GetDataTask(false)
																.execute();
													}

												});
												// A refresh swaps in the response's list and a new
												// adapter; later footer loads append to this same
												// list object.
												newsList = ((List<NewsRaiders>) object[1]);
												newsRaidersAdapter = new NewsRaidersAdapter(
														NewsListPage.this,
														newsList, listView, 0);
												listView.setAdapter(newsRaidersAdapter);
												SimpleDateFormat dateFormat = new SimpleDateFormat(
														"MM-dd HH:mm:ss");
												listView.onDropDownComplete("更新于"
														+ dateFormat
																.format(new Date()));
											} else {
												// Appends to the list the current adapter was built
												// on, then notifies that adapter.
												newsList.addAll(((List<NewsRaiders>) object[1]));
												newsRaidersAdapter
														.notifyDataSetChanged();
												listView.onBottomComplete();
											}
										} else {
											// An empty refresh empties the list and ends the refresh.
											proLoading.setVisibility(View.GONE);
											if (isDropDown) {
												newsList.clear();
												if (newsRaidersAdapter != null) {
													newsRaidersAdapter.notifyDataSetChanged();
												}
												listView.onDropDownComplete("");
											}
											listView.setHasMore(false);
											listView.onBottomComplete();
											ToastUtils.show(
													getApplicationContext(),
													"没有" + title);
										}
									// A has-next flag of false disables the footer whatever the
									// page contained.
									if (!next) {
										listView.setHasMore(false);
										listView.onBottomComplete();
									}

								}
							};
							messageHandler.sendMessage(message);
						}

					}, new Response.ErrorListener() {
						@Override
						public void onErrorResponse(VolleyError error) {
							final Message message = Message.obtain();
							message.obj = new MessageHandler.HandlerMission() {
								@Override
								public void exec() {
									// A failed refresh offers no more until one succeeds; a failed
									// load-more can be retried.
									proLoading.setVisibility(View.GONE);
									if (isDropDown) {
										listView.onDropDownComplete("");
										listView.setHasMore(false);
									}
									listView.onBottomComplete();
									ToastUtils.show(NewsListPage.this, "没有"
											+ title);
								}
							};
							messageHandler.sendMessage(message);

						}
					}) {
				// Fixed 2000 ms timeout per attempt, which a multiplier of 0 keeps from growing,
				// with up to 10 retries before the error listener runs.
				RetryPolicy retryPolicy = new DefaultRetryPolicy(2000, 10, 0f);
				public RetryPolicy getRetryPolicy() {
					return retryPolicy;

				}
			};
			jrequest.setShouldCache(true);
			mQueue.add(jrequest);
			// The request completes later through its listeners; the list returned here is the
			// list as it stands before this load.
			return newsList;

		}

	}

	/**
	 * For example, pageNo 3 and typeid 12 end the query with pageSize=10&page=3&typeid=12.
	 */
	private String getUrl(int typeid) {
		return "http://api.sample-portal.example/index.php?m=Article&a=lists&pageSize=10&page="
				+ pageNo + "&typeid=" + typeid;
	}

	/**
	 * Pairs with the addActivity call in onCreate by reporting this activity to
	 * AppManager.finishActivity.
	 */
	protected void onDestroy() {
		super.onDestroy();
		AppManager.getAppManager().finishActivity(this);
	};

	/**
	 * Opens the analytics page span that onPause closes.
	 */
	protected void onResume() {
		super.onResume();
		MobclickAgent.onPageStart("NewsListPage");
		MobclickAgent.onResume(NewsListPage.this);
	};

	protected void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd("NewsListPage");
		MobclickAgent.onPause(NewsListPage.this);
	}
}
