/*
 * Shows gifts in a list that grows a page at a time. onCreate wires the footer button and starts
 * the first load. loadPage asks DataGetterImpl for page pageNo on a background thread. backcall
 * then posts a mission to the handler built on the main looper, and that mission appends the page,
 * advances pageNo and re-enables the footer, or removes it after the last page.
 */
package cn.lorvaria.thunderfighterassist;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.View;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import cn.lorvaria.thunderfighterassist.adapter.GiftAdapter;
import cn.lorvaria.thunderfighterassist.data.GiftData;
import cn.lorvaria.thunderfighterassist.util.MessageHandler;
import cn.lorvaria.thunderfighterassist.webinterface.DataGetterImpl;
import cn.lorvaria.thunderfighterassist.webinterface.GetDataBackcall;

import java.util.ArrayList;
import java.util.List;

/**
 * The gift list, a page at a time; the footer loads the next page.
 */
public class GiftPage extends BaseActivity {
	private final List<GiftData> giftList = new ArrayList<GiftData>();
	private GiftAdapter giftAdapter;
	private ListView listView;
	private ProgressBar progressBar;
	private TextView tvNoResult;
	private View loadMore;
	private View loadMoreButton;
	private Handler messageHandler;
	/**
	 * The next page to ask for. It starts at 1 and rises only when a page arrives, so a failed
	 * load asks for the same page again.
	 */
	private int pageNo = 1;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.gift_page);
		messageHandler = new MessageHandler(Looper.getMainLooper());
		listView = (ListView) findViewById(R.id.lv_gift);
		progressBar = (ProgressBar) findViewById(R.id.progress_gift);
		tvNoResult = (TextView) findViewById(R.id.tv_noResult);
		loadMore = getLayoutInflater().inflate(R.layout.loadmore_gift, null);
		loadMoreButton = loadMore.findViewById(R.id.gift_load_more);
		loadMoreButton.setOnClickListener(
				new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						// Disabling the button stops a second tap from starting another load of
						// the same page until the reply re-enables it.
						v.setEnabled(false);
						loadPage();
					}
				});
		listView.addFooterView(loadMore);
		giftAdapter = new GiftAdapter(this, giftList, listView);
		listView.setAdapter(giftAdapter);
		loadPage();
	}

	private void loadPage() {
		new Thread() {
			@Override
			public void run() {
				// pageNo is read when the thread runs, and the reply comes back through backcall.
				new DataGetterImpl().getCardGiftListData(
						new String[][] { { "page", String.valueOf(pageNo) } },
						backcall, GiftPage.this);
			}
		}.start();
	}

	private final GetDataBackcall backcall = new GetDataBackcall() {
		@Override
		@SuppressWarnings("unchecked")
		public void backcall(Object option) {
			// The option is an array: element 0 holds the page's gifts, element 1 says whether
			// another page follows.
			final List<GiftData> page = (List<GiftData>) ((Object[]) option)[0];
			final boolean next = (Boolean) ((Object[]) option)[1];
			post(new MessageHandler.HandlerMission() {
				@Override
				public void exec() {
					pageNo++;
					giftList.addAll(page);
					giftAdapter.notifyDataSetChanged();
					progressBar.setVisibility(View.GONE);
					// The empty text shows only while no gift has arrived at all, for example when
					// the first page has no items.
					tvNoResult.setVisibility(giftList.isEmpty() ? View.VISIBLE : View.GONE);
					loadMoreButton.setEnabled(true);
					if (!next) {
						// Removing the footer ends paging, and nothing here adds it back.
						listView.removeFooterView(loadMore);
					}
				}
			});
		}

		@Override
		public void errorBackcall(Object option) {
			post(new MessageHandler.HandlerMission() {
				@Override
				public void exec() {
					progressBar.setVisibility(View.GONE);
					tvNoResult.setVisibility(giftList.isEmpty() ? View.VISIBLE : View.GONE);
					loadMoreButton.setEnabled(true);
				}
			});
		}
	};

	private void post(MessageHandler.HandlerMission mission) {
		Message msg = Message.obtain();
		msg.obj = mission;
		messageHandler.sendMessage(msg);
	}
}
