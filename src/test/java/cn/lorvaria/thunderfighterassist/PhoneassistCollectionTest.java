/*
 * Checks the app collection page against the local portal. Once its list has loaded, the page
 * shows four rows. A tap on the first row opens the portal's app site, and a tap on an app opens
 * its download link in a VIEW intent. With the portal stopped, the spinner goes away and a network
 * toast appears.
 */
package cn.lorvaria.thunderfighterassist;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

public class PhoneassistCollectionTest extends PortalTest {

	@Test
	public void listsTheFixedEntryAndThePortalsAppsAndOpensTheirLinks() throws Exception {
		PhoneassistCollection page = Robolectric.setupActivity(PhoneassistCollection.class);
		final ListView list = (ListView) page.findViewById(R.id.listview);
		// Both conditions are needed because rows exist only after the list answer has been
		// delivered on the main looper, which waitFor keeps running.
		waitFor(() -> list.getVisibility() == View.VISIBLE && list.getChildCount() > 0);
		// the portal's fourth app lacks fields and is left out; the list has no header or footer
		assertEquals(4, list.getAdapter().getCount());
		assertEquals("手游助手", ((TextView) list.getChildAt(0)
				.findViewById(R.id.app_list_item_name_text1)).getText().toString());
		assertEquals("空战射击", ((TextView) list.getChildAt(1).findViewById(R.id.remark))
				.getText().toString());

		list.performItemClick(list.getChildAt(0), 0, 0);
		assertEquals("http://apps.sample-portal.example/",
				shadowOf(page).getNextStartedActivity().getDataString());
		list.performItemClick(list.getChildAt(1), 1, 1);
		Intent download = shadowOf(page).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, download.getAction());
		assertEquals("http://market.sample-portal.example/index.php?m=android&a=download&aid=701&token=tk701",
				download.getDataString());
	}

	@Test
	public void aFailedListEndsTheSpinnerAndSaysSo() throws Exception {
		// stop() leaves http.proxyHost and http.proxyPort pointing at the closed port, so the
		// page's request fails instead of being answered.
		portal.stop();
		PhoneassistCollection page = Robolectric.setupActivity(PhoneassistCollection.class);
		final View spinner = page.findViewById(R.id.progress_list);
		waitFor(() -> spinner.getVisibility() == View.GONE);
		assertEquals("请检查网络是否正常", ShadowToast.getTextOfLatestToast());
	}
}
