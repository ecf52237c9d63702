/*
 * Shows a list of apps fetched in one request of up to 100 entries, headed by a fixed entry that
 * opens the assistant site. Tapping any other entry opens a download URL built from that app's id
 * and token, in whatever app handles the view intent. The response listener fills appItemList and
 * then posts adapter creation to a main-looper handler, so the list appears and the loading bar
 * hides together.
 */
package cn.lorvaria.thunderfighterassist;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import cn.lorvaria.thunderfighterassist.adapter.PhoneassistAdapter;
import cn.lorvaria.thunderfighterassist.data.AppListItemData;
import cn.lorvaria.thunderfighterassist.util.MessageHandler;
import cn.lorvaria.thunderfighterassist.util.NetAddress;
import cn.lorvaria.thunderfighterassist.view.DropDownListView;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class PhoneassistCollection extends Activity {
	private DropDownListView listView;
	private RequestQueue mQueue;
	private ProgressBar proLoading;
	private TextView tvTitle;
	private ImageView btn_back;
	private boolean next = true;
	private boolean isStatus = true;
	/**
	 * Filled once from the response; index 0 is the fixed entry added before the fetched apps, and
	 * tapped positions index into this list directly.
	 */
	private List<AppListItemData> appItemList = new ArrayList<AppListItemData>();
	private Handler messageHandler;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.phoneassistcollection);

		messageHandler = new MessageHandler(Looper.getMainLooper());
		mQueue = MainApplication.queue;
		findView();
		initView();
		initData();
	}

	private void findView() {

		listView = (DropDownListView) findViewById(R.id.listview);
		btn_back = (ImageView) findViewById(R.id.btn_back);
		tvTitle = (TextView) findViewById(R.id.tv_title);
		proLoading = (ProgressBar) findViewById(R.id.progress_list);

	}

	private void initView() {
		btn_back.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				AppListItemData appListItemData = appItemList.get(position);
				// The fixed entry is recognised by its name, so a fetched app with that same name
				// would also open the site.
				if (appListItemData.getName().equals("手游助手")) {
					Uri uri = Uri
							.parse("http://apps.sample-portal.example/");
					startActivity(new Intent(Intent.ACTION_VIEW, uri));
				} else {
					int tag = appListItemData.getId();
					String token = appListItemData.getToken();
					
					Uri uri = Uri
							.parse(getDownloadUrl(tag, token));
					Intent intent = new Intent(Intent.ACTION_VIEW, uri);
					startActivity(intent);
				}
			}
		});
	}
	
	/**
	 * Id and token are appended as given; for example, id 42 and token abc end the URL with
	 * aid=42&token=abc.
	 */
	public String getDownloadUrl(int appID, String token) {
		return "http://market.sample-portal.example/index.php"
				+ "?m=android&a=download&aid=" + appID + "&token=" + token;
	}

	private void initData() {
		getNetData();
	}
	
	private void getNetData() {
		// Asks for one page of up to 100 entries; NetAddress builds the query from these key/value
		// pairs.
		String url = NetAddress.getsubZhuanji(new String[][] { { "aid", "979321" }, {
				"pageSize", "100" } });
		JsonObjectRequest jrequest = new JsonObjectRequest(url, null,
				new Response.Listener<JSONObject>() {
					@Override
					public void onResponse(JSONObject response) {
						// A missing or non-boolean next field is only logged, and the list is
						// still built.
						try {
							next = response.getBoolean("next");
						} catch (JSONException e1) {
							e1.printStackTrace();
						}
						// fixed first entry that opens the assistant site
						AppListItemData item = new AppListItemData();
						item.setName("手游助手");
						appItemList.add(item);
						// Fetched apps follow the fixed entry in the order getAppList returns
						// them.
						appItemList.addAll(NetAddress.getAppList(response,
								getApplicationContext()));

						final Message message = Message.obtain();
						message.obj = new MessageHandler.HandlerMission() {
							@Override
							public void exec() {

								PhoneassistAdapter appListAdapter = new PhoneassistAdapter(
										PhoneassistCollection.this, appItemList);
								listView.setAdapter(appListAdapter);
								listView.setVisibility(View.VISIBLE);
								proLoading.setVisibility(View.GONE);

							}
						};
						messageHandler.sendMessage(message);
					}

				}, new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError error) {
						// The error path updates the views directly in the listener without going
						// through the handler, and no adapter is ever set on the list.
						proLoading.setVisibility(View.GONE);
						Toast.makeText(PhoneassistCollection.this, "请检查网络是否正常",
								Toast.LENGTH_LONG).show();
					}
				});
		mQueue.add(jrequest);
	}
	
	protected void onPause() {
		super.onPause();
	}

	protected void onResume() {
		super.onResume();
	}

}
