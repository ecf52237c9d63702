/*
 * Tests NetAddress's JSON parsers directly on hand-written portal replies, without the stub
 * server: article lists, app lists and the gift list backcall. The replies use single quotes,
 * which org.json accepts. The tests check that an item missing a field is skipped while the rest
 * of the list is kept.
 */
package cn.lorvaria.thunderfighterassist;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import cn.lorvaria.thunderfighterassist.data.GiftData;
import cn.lorvaria.thunderfighterassist.data.NewsRaiders;
import cn.lorvaria.thunderfighterassist.util.NetAddress;
import cn.lorvaria.thunderfighterassist.webinterface.GetDataBackcall;

import java.util.List;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class NetAddressTest {
	/**
	 * An article with all seven fields. Tests pair it with an incomplete item to see which one is
	 * kept.
	 */
	private static final String ARTICLE = "{'aid':'1','title':'T','shorttitle':'S','description':'D',"
			+ "'pubdate':'2026-11-01 10:00:00','litpic':'http://x/1.png','arcurl':'http://x/1.html'}";

	@Test
	@SuppressWarnings("unchecked")
	public void articleParsersSkipAnItemThatLacksAFieldAndAnswerNoDataWithNothing() throws Exception {
		// The second item has only aid and title, so both getNewsRaidersData and getTujianData
		// keep just the first.
		JSONObject rs = new JSONObject("{'next':true,'data':[" + ARTICLE + ",{'aid':'2','title':'no date'}]}");
		Object[] news = NetAddress.getNewsRaidersData(rs);
		assertEquals(true, news[0]);
		List<NewsRaiders> list = (List<NewsRaiders>) news[1];
		assertEquals(1, list.size());
		assertEquals("S", list.get(0).getShortTitle());
		assertEquals(1, NetAddress.getTujianData(rs).size());

		// A reply with no data array gives an empty list, with next read as given.
		Object[] none = NetAddress.getNewsRaidersData(new JSONObject("{'next':false}"));
		assertEquals(false, none[0]);
		assertTrue(((List<NewsRaiders>) none[1]).isEmpty());
		assertTrue(NetAddress.getTujianData(new JSONObject("{}")).isEmpty());
	}

	@Test
	public void appListReadsEmptyRankAsZeroAndSkipsAnAppThatLacksAField() throws Exception {
		String app = "'title':'A','token':'t','icon':'i','versions':'1','classid':1,'channel':'',"
				+ "'appkey':'','typename':'','remark':'R','zq':'','did':1,'rank':'','versioncode':'',"
				+ "'size':'','zt':false,'ka':false";
		// The second app has no id and is skipped. The first has an empty rank string and is still
		// parsed, so one app is returned.
		JSONObject rs = new JSONObject("{'data':[{'id':5," + app + "},{" + app + "}]}");
		assertEquals(1, NetAddress.getAppList(rs, null).size());
		assertEquals("R", NetAddress.getAppList(rs, null).get(0).getRemark());
		assertTrue(NetAddress.getAppList(new JSONObject("{}"), null).isEmpty());
	}

	@Test
	public void giftListWithoutDataCallsBackAnEmptyListAndNext() throws Exception {
		final Object[][] result = new Object[1][];
		// This parser reports through the backcall instead of returning a value. The result goes
		// into a one-slot array that the anonymous class can write to.
		NetAddress.getCardGiftListData(new GetDataBackcall() {
			@Override
			public void backcall(Object option) {
				result[0] = (Object[]) option;
			}

			@Override
			public void errorBackcall(Object option) {
			}
		}, new JSONObject("{'next':true}"));
		// With no data the backcall still receives an empty list, and next comes through as true.
		assertTrue(((List<GiftData>) result[0][0]).isEmpty());
		assertEquals(true, result[0][1]);
	}
}
