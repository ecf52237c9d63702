/*
 * Shows the signed-in user's gift card numbers, fetched page by page for the uid stored at
 * sign-in. A pull-down refresh resets to page 1 and replaces the list, while reaching the bottom
 * requests the next page. A long press offers copying the card number or deleting it on the
 * server. Each GetDataTask only enqueues a Volley request; its callbacks hand the update to
 * MessageHandler, which changes giftDataList (the list the adapter displays) and the shared pageNo
 * and next fields.
 */
package cn.lorvaria.thunderfighterassist;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.Toast;

import cn.lorvaria.thunderfighterassist.adapter.MyGiftAdapter;
import cn.lorvaria.thunderfighterassist.data.GiftData;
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

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 我的礼包
 * 
 */
public class MyGiftActivity extends BaseActivity {
	private DropDownListView listView;
	private List<GiftData> giftDataList;
	private MyGiftAdapter myGiftAdapter;
	private ImageView backBtn;
	private ProgressBar progressBar;
	/**
	 * Read once in onCreate; -1 is the signed-out value MainApplication writes.
	 */
	private int uid = -1;
	/**
	 * The server's flag for more pages after the latest reply; it keeps its previous value if the
	 * reply lacks the key.
	 */
	private boolean next = false;
	/**
	 * Next page to request. It starts at 1, returns to 1 on pull-down, and advances only after a
	 * page that arrives with next true and at least one item.
	 */
	private int pageNo = 1;
	private SharedPreferences preferences;
	private Handler messageHandler;
	private RequestQueue queue;
	/**
	 * Dialog choice 0 copies, 1 deletes.
	 */
	private final String copyOrdelItem[] = { "复制", "删除" };

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.my_gift_activity);

		preferences = getSharedPreferences("thunderfighterassist",
				Activity.MODE_PRIVATE);
		uid = preferences.getInt("uid", -1);
		messageHandler = new MessageHandler(Looper.getMainLooper());
		queue = MainApplication.queue;
		giftDataList = new ArrayList<GiftData>();
		findView();
		initView();
		// The adapter gets the same list instance, so later changes appear after
		// notifyDataSetChanged.
		myGiftAdapter = new MyGiftAdapter(this, giftDataList, listView);
		listView.setAdapter(myGiftAdapter);

		// The first load runs as a refresh, so the list is cleared before the first page is added.
		new GetDataTask(true).execute();
	}

	/**
	 * 查找View
	 */
	private void findView() {
		backBtn = (ImageView) findViewById(R.id.btn_back);
		// 我的礼包列表
		listView = (DropDownListView) this
				.findViewById(R.id.mycard_gift_list_view);

		progressBar = (ProgressBar) this.findViewById(R.id.loading_tishi);
	}

	/**
	 * 初始化View
	 */
	private void initView() {
		backBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				MyGiftActivity.this.finish();
			}
		});
		listView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
			@Override
			public boolean onItemLongClick(AdapterView<?> parent, View view,
					final int position, long id) {
				final GiftData data;
				// Adapter positions count header views; with a header row, position 3 maps to list
				// index 2.
				if (listView.getHeaderViewsCount() == 0) {
					data = giftDataList.get(position);
				} else {
					data = giftDataList.get(position - 1);
				}
				AlertDialog ad = new AlertDialog.Builder(MyGiftActivity.this)
						.setItems(copyOrdelItem,
								new DialogInterface.OnClickListener() {
									@Override
									public void onClick(DialogInterface dialog,
											int which) {
										// Deletion asks for confirmation first; copying happens at
										// once.
										if (which == 0) {
											copyCardNo(data);
										} else {
											new AlertDialog.Builder(
													MyGiftActivity.this)
													.setIcon(
															R.drawable.float_icon)
													.setTitle("温馨提示")
													.setMessage(
															"您确定要删除此礼包卡号?")
													.setPositiveButton(
															"确定",
															new DialogInterface.OnClickListener() {
																@Override
																public void onClick(
																		DialogInterface dialog,
																		int which) {
																	// Same index translation as above, so the item
																	// removed after a successful delete is the one that
																	// was pressed.
																	if (listView.getHeaderViewsCount() == 0) {
																		getcardDelete(
																				data.getId(),
																				position);
																	} else {
																		getcardDelete(
																				data.getId(),
																				position - 1);
																	}

																}

															})
													.setNegativeButton(
															"取消",
															new DialogInterface.OnClickListener() {
																@Override
																public void onClick(
																		DialogInterface arg0,
																		int arg1) {
																	arg0.dismiss();
																}
															}).show();
										}
									}
								}).setInverseBackgroundForced(true).create();
				ad.show();
				return true;
			}
		});
		listView.setOnBottomListener(new View.OnClickListener() {
			public void onClick(View v) {
				new GetDataTask(false).execute();
			}
		});
		listView.setOnDropDownListener(new DropDownListView.OnDropDownListener() {
			@Override
			public void onDropDown() {
				pageNo = 1;
				new GetDataTask(true).execute();
			}
		});

	}

	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd("MyGiftActivity");
		MobclickAgent.onPause(this);
	}

	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onPageStart("MyGiftActivity");
		MobclickAgent.onResume(this);
	}

	@SuppressWarnings("deprecation")
	@SuppressLint("NewApi")
	public void copyCardNo(GiftData data) {
		// API 11 and above use the ClipData clipboard; older devices only have the text clipboard.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
			ClipboardManager cm = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
			ClipData cd = ClipData.newPlainText("cardNo", data.getCardNo());
			cm.setPrimaryClip(cd);
			Toast.makeText(MyGiftActivity.this, "已复制到剪贴板",
					Toast.LENGTH_LONG).show();
		} else {
			android.text.ClipboardManager cm = (android.text.ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
			cm.setText(data.getCardNo());
			Toast.makeText(MyGiftActivity.this, "已复制到剪贴板",
					Toast.LENGTH_LONG).show();
		}
	}

	/**
	 * appId is the gift record id, sent as id together with the uid. Volley delivers the reply on
	 * the main thread, so the listener removes the item from the list directly and only the toast
	 * goes through MessageHandler. A failed delete leaves the list unchanged.
	 */
	private void getcardDelete(int appId, final int position) {
		String url = NetAddress.cardDelete(new String[][] {
				{ "uid", String.valueOf(uid) },
				{ "id", String.valueOf(appId) }, });
		JsonObjectRequest jrequest = new JsonObjectRequest(Request.Method.GET,
				url, null, new Response.Listener<JSONObject>() {
					@Override
					public void onResponse(JSONObject response) {
						boolean status = NetAddress.cardDelete(response);
						String msg;
						if (status) {
							msg = "礼包卡号删除成功";
							giftDataList.remove(position);
							myGiftAdapter.notifyDataSetChanged();
						} else {
							msg = "礼包卡号删除失败";
						}
						final String text = msg;
						Message message = Message.obtain();
						message.obj = new MessageHandler.HandlerMission() {
							@Override
							public void exec() {
								Toast.makeText(MyGiftActivity.this, text,
										Toast.LENGTH_LONG).show();

							}
						};
						messageHandler.sendMessage(message);
					}
				}, new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError arg0) {
						Message errorMessage = Message.obtain();
						errorMessage.obj = new MessageHandler.HandlerMission() {
							@Override
							public void exec() {
								ToastUtils.show(MyGiftActivity.this,
										"没有礼包");
							}
						};
						messageHandler.sendMessage(errorMessage);
					}
				}) {
			/*
			 * timeout 超时时间 retry 超时重连次数 backoffMultiper 连接超时增长趋势
			 */
			public RetryPolicy getRetryPolicy() {
				// One attempt with a 2000 ms timeout and no retries; each call returns a new
				// policy object.
				return new DefaultRetryPolicy(2000, 0, 1.0f);
			}
		};
		jrequest.setShouldCache(true);
		queue.add(jrequest);
	}

	/**
	 * The background step only builds the URL for the current pageNo and enqueues a request. It
	 * returns null, and the Volley callbacks handle the result. isDropDown decides whether the
	 * arriving page replaces the list or extends it.
	 */
	private class GetDataTask extends AsyncTask<Void, Void, List<GiftData>> {

		private boolean isDropDown;

		public GetDataTask(boolean isDropDown) {
			this.isDropDown = isDropDown;
		}

		@Override
		protected List<GiftData> doInBackground(Void... params) {
			String raidersURL = NetAddress.getMyCard(new String[][] {
					{ "uid", String.valueOf(uid) },
					{ "page", String.valueOf(pageNo) } });
			JsonObjectRequest jrequest = new JsonObjectRequest(
					Request.Method.GET, raidersURL, null,
					new Response.Listener<JSONObject>() {
						@Override
						public void onResponse(final JSONObject response) {
							Message message = Message.obtain();
							message.obj = new MessageHandler.HandlerMission() {
								@Override
								@SuppressLint("SimpleDateFormat")
								public void exec() {
									try {
										// If the key is missing, the exception is caught and next
										// keeps its previous value.
										next = response.getBoolean("next");
									} catch (JSONException e1) {
										e1.printStackTrace();
									}
									progressBar.setVisibility(View.GONE);
									List<GiftData> list = NetAddress
											.getMyCardData(response);
									// A refresh clears only when the reply arrives, so the old
									// items stay visible until then.
									if (isDropDown) {
										giftDataList.clear();
									}
									// Example: page 1 with next true and 10 items sets pageNo to 2
									// and shows 10. Page 2 with next false and 3 items shows 13,
									// leaves pageNo at 2 and turns off further loading.
									if (next) {
										if (list != null && list.size() > 0) {
											pageNo++;
											giftDataList.addAll(list);
											if (isDropDown) {
												myGiftAdapter
														.notifyDataSetChanged();
												SimpleDateFormat df = new SimpleDateFormat(
														"MM-dd HH:mm:ss");
												listView.onDropDownComplete("更新于"
														+ df.format(new Date()));
											} else {
												myGiftAdapter
														.notifyDataSetChanged();
												listView.onBottomComplete();
											}
										} else {
											// next is true but the page is empty, so this is
											// treated as the end of the list and pageNo is not
											// advanced.
											listView.setHasMore(false);
											listView.onBottomComplete();
										}
									} else {
										// Last page: its items are appended without advancing
										// pageNo. Loading more is then switched off, whether the
										// request came from a refresh or a bottom load.
										giftDataList.addAll(list);
										if (isDropDown) {
											myGiftAdapter
													.notifyDataSetChanged();
											SimpleDateFormat df = new SimpleDateFormat(
													"MM-dd HH:mm:ss");
											listView.onDropDownComplete("更新于"
													+ df.format(new Date()));
										} else {
											myGiftAdapter
													.notifyDataSetChanged();
											listView.onBottomComplete();
										}
										listView.setHasMore(false);
										listView.onBottomComplete();
									}
								}
							};
							messageHandler.sendMessage(message);
						}
					}, new Response.ErrorListener() {
						@Override
						public void onErrorResponse(VolleyError arg0) {
							Message errorMessage = Message.obtain();
							errorMessage.obj = new MessageHandler.HandlerMission() {
								@Override
								public void exec() {
									// A failed refresh offers no more until one succeeds; a failed
									// load-more can be retried.
									progressBar.setVisibility(View.GONE);
									if (isDropDown) {
										listView.onDropDownComplete("");
										listView.setHasMore(false);
									}
									listView.onBottomComplete();
									ToastUtils.show(MyGiftActivity.this,
											"没有礼包");
								}
							};
							messageHandler.sendMessage(errorMessage);
						}
					}) {
				/*
				 * timeout 超时时间 retry 超时重连次数 backoffMultiper 连接超时增长趋势
				 */
				RetryPolicy retryPolicy = new DefaultRetryPolicy(2000, 10, 0f);
				// The policy field above allows 10 retries at a fixed 2000 ms timeout (backoff 0),
				// so a failure reaches the error listener after about 22 s.
				public RetryPolicy getRetryPolicy() {
					return retryPolicy;
				}
			};
			// Cached responses are allowed here, unlike the login request.
			jrequest.setShouldCache(true);
			queue.add(jrequest);
			return null;
		}

	}
}
