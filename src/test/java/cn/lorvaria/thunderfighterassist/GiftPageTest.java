/*
 * Checks the gift list screen: the first page of gifts with one state button per row, the
 * load-more footer that fetches the final page and then goes away, and a row tap that opens the
 * detail screen with that gift's aid.
 */
package cn.lorvaria.thunderfighterassist;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.ListView;

import org.junit.Test;
import org.robolectric.Robolectric;

public class GiftPageTest extends PortalTest {

	/**
	 * Answers the id of the first visible button among the four state buttons, or 0 if none is
	 * visible, so a row's state can be compared as one int.
	 */
	private static int visibleButton(View row) {
		int[] buttons = { R.id.game_gift_item_btn, R.id.game_gift_item_btn_yellow,
				R.id.game_gift_item_btn_overtime, R.id.game_gift_item_btn_wait };
		for (int id : buttons) {
			if (row.findViewById(id).getVisibility() == View.VISIBLE) {
				return id;
			}
		}
		return 0;
	}

	@Test
	public void listsGiftsWithTheirStateLoadsTheNextPageAndOpensAGift() throws Exception {
		GiftPage page = Robolectric.setupActivity(GiftPage.class);
		final ListView list = (ListView) page.findViewById(R.id.lv_gift);
		// Ten gifts plus the load-more footer make 11 items. Requiring more than four children
		// means the first four rows are laid out before their buttons are read.
		waitFor(() -> list.getCount() == 10 + 1 && list.getChildCount() > 4);
		assertEquals(View.GONE, page.findViewById(R.id.progress_gift).getVisibility());
		assertEquals(R.id.game_gift_item_btn, visibleButton(list.getChildAt(0)));
		assertEquals(R.id.game_gift_item_btn_yellow, visibleButton(list.getChildAt(1)));
		assertEquals(R.id.game_gift_item_btn_wait, visibleButton(list.getChildAt(2)));
		assertEquals(R.id.game_gift_item_btn_overtime, visibleButton(list.getChildAt(3)));

		list.findViewById(R.id.gift_load_more).performClick();
		// Two more gifts make 12 items, and the footer count of 0 shows the footer was removed.
		waitFor(() -> list.getCount() == 12);
		assertEquals(0, list.getFooterViewsCount());

		// Position 2 is the third gift, the row with the wait button, and its aid is 503.
		list.performItemClick(null, 2, list.getItemIdAtPosition(2));
		Intent intent = shadowOf(page).getNextStartedActivity();
		assertEquals(GiftDetailActivity.class.getName(), intent.getComponent().getClassName());
		assertEquals(503, intent.getIntExtra("aid", -1));
	}
}
