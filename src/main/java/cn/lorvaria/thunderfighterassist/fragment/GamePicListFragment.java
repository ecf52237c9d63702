/*
 * Shows one sid's picture gallery as a grid of covers, fetched as JSON pages of 20 through the
 * shared Volley queue, and opens NewsDetailActivity with a cover's aid and title when it is
 * tapped. onCreateView must set up the arguments' sid, the main-looper handler, the queue and the
 * list before initView, initData and initClick use them. initData checks connectivity on a worker
 * thread and either calls getNetData for the first page or shows the empty view. Scrolling to the
 * last cell then appends further pages. Each response or error reaches the views as a
 * HandlerMission sent to messageHandler, and gamepicList is the one list the adapter shows.
 */
package cn.lorvaria.thunderfighterassist.fragment;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.RelativeLayout;

import cn.lorvaria.thunderfighterassist.MainApplication;
import cn.lorvaria.thunderfighterassist.NewsDetailActivity;
import cn.lorvaria.thunderfighterassist.R;
import cn.lorvaria.thunderfighterassist.adapter.TongYongListAdapter;
import cn.lorvaria.thunderfighterassist.data.NewsRaiders;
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

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 游戏图集
 *
 */
@SuppressLint("ValidFragment")
public class GamePicListFragment extends Fragment {
	/**
	 * Root view inflated in onCreateView; every findViewById in initView goes through it.
	 */
	private View gamepicView;
	// 封面视图列表
	private GridView gridView;
	/**
	 * Empty view, shown when there is no network, when the first page has no covers, or on an
	 * error while the list is empty.
	 */
	private RelativeLayout noResult;

	// 封面数据
	private List<NewsRaiders> gamepicList;
	private RequestQueue mQueue;
	/**
	 * True while no scroll load is in flight; it guards the scroll listener together with next.
	 */
	private boolean isStatus = true;
	/**
	 * Server's "next" flag from the latest answer; once false, scrolling loads nothing more. If an
	 * answer lacks the key, the JSONException is printed and the old value stays.
	 */
	private boolean next = true;
	/**
	 * Built only when a first-page answer arrives; scroll loads just notify it.
	 */
	private TongYongListAdapter gamepicAdapter;
	/**
	 * Page number sent in the URL; it starts at 1, so the first scroll load asks for page 2.
	 */
	private int pageNo = 1;
	private Handler messageHandler;
	private View loadingTishi;
	/**
	 * Footer shown when the first page reports more, and hidden when a later page reports none.
	 */
	private RelativeLayout loadMoreView;
	/**
	 * Keyword of the last getNetData call, reused by every scroll load.
	 */
	private String keyword = "";
	private int sid;
	public GamePicListFragment() {
	}

	/**
	 * Keeps sid in the arguments as well, because onCreateView reads it from there and not from
	 * the field.
	 */
	public GamePicListFragment(int sid) {
		this.sid=sid;
		Bundle args = new Bundle();
		args.putInt("sid", sid);
		setArguments(args);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		gamepicView = inflater.inflate(R.layout.gamepic_list, container, false);
		sid = getArguments().getInt("sid");
		// Missions sent here are handled on the main looper, so view changes made from network
		// callbacks go through it.
		messageHandler = new MessageHandler(Looper.getMainLooper());
		mQueue = MainApplication.queue;
		gamepicList = new ArrayList<NewsRaiders>();
		initView();
		initData();
		initClick();
		gridView.setOnScrollListener(new AbsListView.OnScrollListener() {
			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				// This is checked on every scroll-state change. isStatus stays false until the
				// request's answer or error arrives, so no second request starts while one is in
				// flight.
				if (view.getLastVisiblePosition() == view.getCount() - 1
						&& isStatus && next) {
					isStatus = false;

					// pageNo is incremented before the request, and set back if the request fails,
					// so that the next load asks for that page again.
					pageNo++;
					// With sid 5 and pageNo 2 the URL ends "&typeid=5&page=2&keyword=" followed by
					// the current keyword, which is not encoded.
					String req = "http://api.assistant.example/index.php?m=Article"
							+ "&a=lists&pageSize=20&page=1&typeid="+sid+"&page="
							+ pageNo+"&keyword="+keyword;
					JsonObjectRequest jor = new JsonObjectRequest(req, null,
							new Response.Listener<JSONObject>() {

								@Override
								public void onResponse(JSONObject response) {
									// 判断是否有加载更多
									try {
										// Read on the callback side before the mission is posted,
										// so exec and the scroll check both see the new value.
										next = response.getBoolean("next");
									} catch (JSONException e1) {
										e1.printStackTrace();
									}

									Message message = Message.obtain();
									message.obj = new MessageHandler.HandlerMission() {

										@Override
										public void exec() {
											// Reset inside the mission so the next load can start
											// only after this page's covers are in gamepicList.
											isStatus = true;
											gamepicList
													.addAll(NetAddress
															.getTujianData(response));
											if (!next) {
												loadMoreView
														.setVisibility(View.GONE);
											}
											gamepicAdapter
													.notifyDataSetChanged();
										}
									};
									messageHandler.sendMessage(message);
								}
							}, new Response.ErrorListener() {

								@Override
								public void onErrorResponse(VolleyError error) {
									pageNo--;
									isStatus = true;
									errorLogView(); // 若网络请求错误，加载能够加载错误的视图
								}
							}) {

						// One policy for the whole request: a 2-second timeout, up to 10 retries,
						// and a backoff multiplier of 0, so the timeout stays 2 seconds for every
						// attempt.
						RetryPolicy retryPolicy = new DefaultRetryPolicy(2 * 1000, 10, 0f);
						@Override
						public RetryPolicy getRetryPolicy() {
							// 动态设置超时次数
							return retryPolicy;
						}

					};
					// Volley may answer this request from its cache.
					jor.setShouldCache(true);
					mQueue.add(jor);
				}
			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem,
					int visibleItemCount, int totalItemCount) {

			}
		});
		return gamepicView;
	}

	private void initView() {
		loadMoreView = (RelativeLayout) gamepicView
				.findViewById(R.id.layout_loading);
		gridView = (GridView) gamepicView.findViewById(R.id.grid_gamepic);
		noResult = (RelativeLayout) gamepicView
				.findViewById(R.id.gamepic_none_result_layout);
		loadingTishi = gamepicView.findViewById(R.id.loading_tishi);
	}
	//初始化数据
	private void initData() {
		// The connectivity check runs off the main thread; getNetData only builds and enqueues a
		// request.
		Thread thread = new Thread() {
			@Override
			public void run() {
				if (NetTool.isConnecting(getActivity())) {
					getNetData(keyword);
				} else {
					Message msg = Message.obtain();
					msg.obj = new MessageHandler.HandlerMission() {
						@Override
						public void exec() {
							// Without a network, the grid and the loading hint are hidden and only
							// the empty view remains.
							gridView.setVisibility(View.GONE);
							loadingTishi.setVisibility(View.GONE);
							noResult.setVisibility(View.VISIBLE);
						}						
					};
					messageHandler.sendMessage(msg);
				}
			}
		};
		thread.start();
	}

	// 得到封面数据 
	public void getNetData(String keyword) {
		this.keyword = keyword;
		// The list is cleared before the request is sent, so the answer replaces any earlier
		// covers instead of adding to them.
		gamepicList.clear();
		String req = "http://api.assistant.example/index.php?m=Article" +
				"&a=lists&pageSize=20&page=1&typeid="+sid+"&page="
				+ pageNo+"&keyword="+keyword;
		JsonObjectRequest jor = new JsonObjectRequest(req, null,
				new Response.Listener<JSONObject>() {

					@Override
					public void onResponse(JSONObject response) {
						// 判断是否有加载更多
						try {
							next = response.getBoolean("next");
						} catch (JSONException e1) {
							e1.printStackTrace();
						}

						Message message = Message.obtain();
						message.obj = new MessageHandler.HandlerMission() {

							@Override
							public void exec() {
								gamepicList.addAll(NetAddress
										.getTujianData(response));
								// A new adapter is made over the same gamepicList for each
								// first-page answer.
								gamepicAdapter = new TongYongListAdapter(
										getActivity(), gamepicList);
								if (next) {
									loadMoreView
											.setVisibility(View.VISIBLE);
								}
								// An empty first page leaves the grid without an adapter and shows
								// the empty view.
								if (!gamepicAdapter.isEmpty()) {
									gridView.setAdapter(gamepicAdapter);
									gridView.setVisibility(View.VISIBLE);
									loadingTishi.setVisibility(View.GONE);
									noResult.setVisibility(View.GONE);
								} else {
									noResult.setVisibility(View.VISIBLE);
									loadingTishi.setVisibility(View.GONE);
								}
							}
						};
						messageHandler.sendMessage(message);
					}
				}, new Response.ErrorListener() {

					@Override
					public void onErrorResponse(VolleyError error) {
						errorLogView();  // 若网络请求错误，加载能够加载错误的视图
					}
				}) {

			RetryPolicy retryPolicy = new DefaultRetryPolicy(2 * 1000, 10, 0f);
			@Override
			public RetryPolicy getRetryPolicy() {
				// 动态设置超时次数
				return retryPolicy;
			}

		};
		jor.setShouldCache(true);
		mQueue.add(jor);
	}
	//出错的时候调用该方法展示无数据视图，已有封面时不遮住它们
	public void errorLogView() {
		// Both the first-page error and the scroll-load error end here.
		Message message = Message.obtain();
		message.obj = new MessageHandler.HandlerMission() {
			@Override
			public void exec() {
				loadingTishi.setVisibility(View.GONE);
				if (gamepicList.isEmpty()) {
					noResult.setVisibility(View.VISIBLE);
				}
			}
		};
		messageHandler.sendMessage(message);
	}

	private void initClick() {
		gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// The grid's item is the NewsRaiders object that the adapter holds at that
				// position.
				NewsRaiders data = (NewsRaiders) gridView
						.getItemAtPosition(position);
				Intent intent = new Intent(getActivity(),
						NewsDetailActivity.class);
				intent.putExtra("aid", data.getAid());
				intent.putExtra("title", data.getTitle());
				startActivity(intent);
			}

		});

	}

	@Override
	public void onPause() {
		super.onPause();
		// Page end and pause pair with onPageStart and onResume under the same page name in
		// onResume.
		MobclickAgent.onPageEnd("gamepicListFragment");
		MobclickAgent.onPause(getActivity());
	}

	@Override
	public void onResume() {
		super.onResume();
		MobclickAgent.onPageStart("gamepicListFragment");
		MobclickAgent.onResume(getActivity());
	}

}
