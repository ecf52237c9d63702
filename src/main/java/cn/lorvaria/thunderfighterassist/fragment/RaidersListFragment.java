/*
 * Requests go out from GetDataTask, which only enqueues a Volley request, so the work that counts
 * happens in the listeners. An answer passes to setData, which parses it and applies it in a
 * HandlerMission through the main-looper handler. A refresh (first load, pull-down or setParams)
 * asks for page 1 and rebuilds the adapter. The bottom listener asks for the current pageNo and
 * appends to the list. pageNo goes up only after an answer with items that reports more pages.
 * isFromSearch and searchKey make later pull-downs repeat the last search.
 */
package cn.lorvaria.thunderfighterassist.fragment;

import android.annotation.SuppressLint;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;

import cn.lorvaria.thunderfighterassist.MainApplication;
import cn.lorvaria.thunderfighterassist.R;
import cn.lorvaria.thunderfighterassist.adapter.NewsRaidersAdapter;
import cn.lorvaria.thunderfighterassist.data.NewsRaiders;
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

/**
 * Fragment for one typeid's article list, shown in a pull-down list that pages 10 items at a time
 * and can switch to keyword search through setParams. The type id comes through a constructor
 * argument, which keeps it in the arguments too, so that a fragment the system restores has it.
 */
@SuppressLint("ValidFragment")
public class RaidersListFragment extends Fragment {
	private View raidersView;
	/**
	 * Replaced by each refresh that returns items; null until the first one does.
	 */
	private NewsRaidersAdapter newsRaidersAdapter;
	private List<NewsRaiders> newsList;// 实用数据
	private DropDownListView listView;// listview视图
	private ProgressBar pbLoading;// 动画视图
	private Handler messageHandler;
	private RequestQueue mQueue;
	/**
	 * Page the next request asks for; onCreateView, pull-down and setParams reset it to 1.
	 */
	public int pageNo = 1;
	private boolean next = false;
	/**
	 * Set only by setParams and never cleared, so from then on each pull-down repeats searchKey.
	 */
	private boolean isFromSearch = false;
	private String searchKey = "";
	/**
	 * Sent as arcenumid in the request URL.
	 */
	private int typeid;
	public RaidersListFragment() {
	}

	/**
	 * Stores typeid in the arguments, which onCreateView reads.
	 */
	public RaidersListFragment(int typeid) {
		this.typeid=typeid;
		Bundle args = new Bundle();
		args.putInt("typeid", typeid);
		setArguments(args);
	}
	
	@Override
	public void onPause() {
		super.onPause();
		// Page name matches onResume, so each start has its end.
		MobclickAgent.onPageEnd("FrushPersonFragment");
	}
	
	@Override
		public void onResume() {
			super.onResume();
			MobclickAgent.onPageStart("FrushPersonFragment");
		}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		raidersView = inflater.inflate(R.layout.shiyong_list, container, false);
		typeid = getArguments().getInt("typeid");
		messageHandler = new MessageHandler(Looper.getMainLooper());
		mQueue = MainApplication.queue;
		newsList = new ArrayList<NewsRaiders>();
		initView();
		initClick();
		// Resets the page in case this instance kept an older pageNo from an earlier view.
		pageNo = 1;
		new GetDataTask(true, false, "").execute();
		return raidersView;
	}

	private void initView() {
		listView = (DropDownListView) raidersView
				.findViewById(R.id.listview_raiders);
		pbLoading = (ProgressBar) raidersView
				.findViewById(R.id.progress_list_raiders);
	}

	private void initClick() {
		listView.setOnDropDownListener(new DropDownListView.OnDropDownListener() {

			@Override
			public void onDropDown() {
				// A pull-down always restarts from page 1.
				pageNo = 1;
				if (isFromSearch) {
					new GetDataTask(true, true, searchKey).execute();
				} else {
					new GetDataTask(true, false, "").execute();
				}

			}
		});
	}

	// 获取实用列表网络数据
	private class GetDataTask extends AsyncTask<Void, Void, String[]> {
		/**
		 * True for a refresh, which replaces the list; false for a bottom load, which appends.
		 */
		private boolean isDropDown;
		private boolean isSearch = false;
		private String keyWord;

		public GetDataTask(boolean isDropDown, boolean isSearch, String keyWord) {

			this.isDropDown = isDropDown;
			this.isSearch = isSearch;
			this.keyWord = keyWord;

		}

		@Override
		protected String[] doInBackground(Void... params) {
			// pageNo is read when the task runs; with typeid 3 and pageNo 1 the URL ends
			// "arcenumid=3&pageSize=10&page=1&keyword=", with the keyword percent-encoded by
			// Uri.encode.
			String raidersURL = "http://api.assistant.example/index.php?m=Article&a=lists&arcenumid="
					+ typeid
					+ "&pageSize=10&page="
					+ pageNo + "&keyword=" + Uri.encode(keyWord);
			JsonObjectRequest jrequest = new JsonObjectRequest(Request.Method.GET,
					raidersURL, null, new Response.Listener<JSONObject>() {
						@Override
						public void onResponse(JSONObject response) {

							// The flags and keyword of this task go with the answer, so setData
							// knows whether to replace or append.
							setData(isDropDown, isSearch, response, keyWord);
						}
					}, new Response.ErrorListener() {
						@Override
						public void onErrorResponse(VolleyError error) {
							Message message = Message.obtain();
							message.obj = new MessageHandler.HandlerMission() {
								@Override
								public void exec() {
									// A failed refresh has asked for page 1 already, so it offers no
									// more until a refresh succeeds; a failed load-more can be retried.
									pbLoading.setVisibility(View.GONE);
									if (isDropDown) {
										listView.onDropDownComplete("");
										listView.setHasMore(false);
									}
									listView.onBottomComplete();
									ToastUtils.show(getActivity(), "没有攻略");
								}
							};
							messageHandler.sendMessage(message);
						}
					}) {

				RetryPolicy retryPolicy = new DefaultRetryPolicy(2 * 1000, 10, 0f);
				@Override
				public RetryPolicy getRetryPolicy() {
					// 动态设置超时次数
					return retryPolicy;
				}

			};
			// The retry policy, one for the whole request, allows a 2-second timeout, up to 10
			// retries, and a backoff multiplier of 0, so the timeout never grows between attempts.
			jrequest.setShouldCache(true);
			mQueue.add(jrequest);
			// The result is always null; the data arrives through the listeners instead.
			return null;
		}

	}

	// 设置数据
	private void setData(final boolean isDropDown,
			final boolean isSearch, final JSONObject response,
			final String keyWord) {
		// Parsed before the mission is posted; object[0] holds the next flag and object[1] the
		// item list, which may be null.
		final Object object[] = NetAddress.getNewsRaidersData(response);
		Message message = Message.obtain();
		message.obj = new MessageHandler.HandlerMission() {
			@SuppressLint("SimpleDateFormat")
			@Override
			public void exec() {
				// next is written here, with the page it belongs to, so an answer that arrives
				// before this mission runs cannot change it.
				next= (Boolean) object[0];
				if (object[1] != null
						&& ((List<NewsRaiders>) object[1]).size() > 0) {
					pbLoading.setVisibility(View.GONE);
					listView.setOnBottomStyle(true);
					if (next) {
						pageNo++;
					} else {
						listView.setHasMore(false);
					}
					// A refresh replaces newsList and builds a new adapter over it.
					if (isDropDown) {
						listView.setDropDownStyle(true);
						newsList.clear();
						newsList.addAll((List<NewsRaiders>) object[1]);
						List<NewsRaiders> searchlist = ((List<NewsRaiders>) object[1]);
						// A page shorter than pageSize, for example 7 items, calls
						// setDropDownStyle(false).
						if (searchlist.size() < 10) {
							listView.setDropDownStyle(false);
						}
						// The listener keeps this refresh's isSearch and keyWord, so bottom loads
						// go on with the same query until the next refresh.
						listView.setOnBottomListener(new View.OnClickListener() {
							@Override
							public void onClick(View v) {
								if (isSearch) {
									new GetDataTask(false, true, keyWord)
											.execute();
								} else {
									new GetDataTask(false, false, "").execute();
								}
							}
						});
						newsRaidersAdapter = new NewsRaidersAdapter(
								getActivity(), newsList, listView,
								0);
						listView.setAdapter(newsRaidersAdapter);
						@SuppressLint("SimpleDateFormat")
						SimpleDateFormat dateFormat = new SimpleDateFormat(
								"MM-dd HH:mm:ss");
						listView.onDropDownComplete("更新于"
								+ dateFormat.format(new Date()));
						if (!next) {
							listView.setHasMore(false);
							listView.onBottomComplete();
						}
					} else {
						// A bottom load appends to the same list that the current adapter holds.
						newsList.addAll((List<NewsRaiders>) object[1]);
						newsRaidersAdapter.notifyDataSetChanged();
						listView.onBottomComplete();
					}
				} else {
					// An empty refresh or search empties the list and ends the refresh.
					pbLoading.setVisibility(View.GONE);
					if (isDropDown) {
						newsList.clear();
						// Null when no refresh has returned items yet.
						if (newsRaidersAdapter != null) {
							newsRaidersAdapter.notifyDataSetChanged();
						}
						listView.onDropDownComplete("");
					}
					listView.setHasMore(false);
					listView.onBottomComplete();
					ToastUtils.show(getActivity(), "没有攻略");
				}
			}
		};
		messageHandler.sendMessage(message);
	}

	/**
	 * Switches to search mode and refreshes from page 1 with the new key.
	 */
	public void setParams(String search) {
		pageNo = 1;
		searchKey = search;
		isFromSearch = true;
		new GetDataTask(true, true, search).execute();
		
	}

}
