/*
 * Checks the article page: title and time filled from the portal, the body loaded into the WebView
 * by URL, sharing through a chooser, key handling and the back button. It also checks that the
 * page gives up after repeated refused requests and says so.
 */
package cn.lorvaria.thunderfighterassist;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;

import com.sun.net.httpserver.HttpServer;

import java.net.InetSocketAddress;
import java.util.concurrent.atomic.AtomicInteger;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

public class NewsDetailActivityTest extends PortalTest {

	@Test
	public void showsTheArticleSharesAndGoesBack() throws Exception {
		final NewsDetailActivity page = Robolectric.buildActivity(NewsDetailActivity.class,
				new Intent().putExtra("aid", "10002")).setup().get();
		final TextView title = (TextView) page.findViewById(R.id.strategy_detail_name_tv);
		waitFor(() -> title.getText().length() > 0);
		assertEquals("游戏新闻第2期", title.getText().toString());
		assertEquals("2026-11-03 10:00:00",
				((TextView) page.findViewById(R.id.strategy_detail_time_tv)).getText().toString());
		WebView body = (WebView) page.findViewById(R.id.strategy_detail_content_wv);
		// The body is loaded from the portal's show page for this aid, so only the last loaded URL
		// is checked.
		assertEquals("http://api.sample-portal.example/index.php?m=Article&a=show2&aid=10002",
				shadowOf(body).getLastLoadedUrl());

		page.findViewById(R.id.strategy_detail_share_img).performClick();
		Intent chooser = shadowOf(page).getNextStartedActivity();
		assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
		Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_SEND, share.getAction());
		// Only the opening words of the share text are checked.
		assertTrue(share.getStringExtra(Intent.EXTRA_TEXT).startsWith("我在示例站"));

		// The page does not consume a volume key (it answers false), and the key leaves the page
		// open.
		assertFalse(page.onKeyDown(KeyEvent.KEYCODE_VOLUME_UP,
				new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_VOLUME_UP)));
		assertFalse(page.isFinishing());
		page.findViewById(R.id.strategy_detail_back_img).performClick();
		assertTrue(page.isFinishing());
	}

	@Test
	public void aDetailThatKeepsBeingRefusedStopsRetryingAndSaysSo() throws Exception {
		final AtomicInteger tries = new AtomicInteger();
		// A local server that answers every request with 403 and a two-byte body. Port 0 lets the
		// system pick a free port.
		HttpServer refusing = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		refusing.createContext("/", exchange -> {
			tries.incrementAndGet();
			exchange.sendResponseHeaders(403, 2);
			exchange.getResponseBody().write("{}".getBytes());
			exchange.close();
		});
		refusing.start();
		// Setting http.proxyPort to this server's port sends the page's requests here, as the
		// count of tries shows.
		System.setProperty("http.proxyPort", String.valueOf(refusing.getAddress().getPort()));
		try {
			NewsDetailActivity page = Robolectric.buildActivity(NewsDetailActivity.class,
					new Intent().putExtra("aid", "10002")).setup().get();
			final View bar = page.findViewById(R.id.strategy_detail_loading);
			waitFor(() -> bar.getVisibility() == View.GONE);
			// Exactly 11 requests reach the server before the page gives up, so any change to the
			// retry count shows up here.
			assertEquals(11, tries.get());
			assertEquals("网络状态不好哦,请检查网络是否正常", ShadowToast.getTextOfLatestToast());
		} finally {
			// Stopped in finally so a failed assertion does not leave the server bound to its
			// port.
			refusing.stop(0);
		}
	}
}
