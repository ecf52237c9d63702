package cn.lorvaria.thunderfighterassist.webinterface;

import android.content.Context;

import cn.lorvaria.thunderfighterassist.data.GiftData;
import cn.lorvaria.thunderfighterassist.util.NetAddress;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Gift calls to the portal. Each call blocks, so call it off the main thread; the result, or the
 * failure, goes to the backcall.
 */
public class DataGetterImpl {

	/**
	 * The gift list page: backcall gets {List&lt;GiftData&gt;, Boolean next}.
	 */
	public void getCardGiftListData(String[][] params,
			GetDataBackcall backcall, Context context) {
		try {
			// Everything thrown while fetching or inside NetAddress.getCardGiftListData goes to
			// errorBackcall.
			NetAddress.getCardGiftListData(backcall,
					getJson("m=apizhushou&a=cardlist", params));
		} catch (Exception e) {
			backcall.errorBackcall(e);
		}
	}

	/**
	 * A gift's details: backcall gets a GiftData.
	 */
	public void getCardGiftDetailData(String[][] params,
			GetDataBackcall backcall, Context context) {
		GiftData gift;
		try {
			JSONObject rs = getJson("m=apizhushou&a=cardinfo", params);
			// A missing or mistyped field throws, so the caller gets an error and never a partly
			// filled gift.
			gift = new GiftData(rs.getInt("aid"), rs.getString("title"),
					rs.getString("dateline"), rs.getString("endline"),
					rs.getString("operat"), rs.getString("reward"),
					rs.getString("intro"), 0, rs.getInt("status"),
					rs.getInt("proportion"), "", "", 0);
		} catch (Exception e) {
			backcall.errorBackcall(e);
			return;
		}
		// This sits outside the try, so an exception from the backcall itself is not turned into
		// errorBackcall.
		backcall.backcall(gift);
	}

	/**
	 * Claims a code: backcall gets {String status, String number}.
	 */
	public void getCardNumber(String[][] params, GetDataBackcall backcall,
			Context context) {
		Object[] result;
		try {
			JSONObject rs = getJson("m=apizhushou&a=getcard", params);
			// Status stays a String here, unlike the Integer in getCardNumberTao.
			result = new Object[] { rs.getString("status"),
					rs.getString("number") };
		} catch (Exception e) {
			backcall.errorBackcall(e);
			return;
		}
		backcall.backcall(result);
	}

	/**
	 * Picks codes already handed out (淘号): backcall gets {Integer status, String[] numbers}.
	 */
	public void getCardNumberTao(String[][] params, GetDataBackcall backcall,
			Context context) {
		Object[] result;
		try {
			JSONObject rs = getJson("m=apizhushou&a=taocard", params);
			JSONArray array = rs.optJSONArray("numbers");
			// A missing numbers array gives an empty array rather than an error.
			String[] numbers = new String[array == null ? 0 : array.length()];
			for (int i = 0; i < numbers.length; i++) {
				numbers[i] = array.getString(i);
			}
			result = new Object[] { rs.getInt("status"), numbers };
		} catch (Exception e) {
			backcall.errorBackcall(e);
			return;
		}
		backcall.backcall(result);
	}

	private JSONObject getJson(String path, String[][] params) throws Exception {
		HttpURLConnection conn = (HttpURLConnection) new URL(
				NetAddress.getNewFullUrl(path, params)).openConnection();
		// Ten seconds to connect and ten more for each read; a stall ends in an exception.
		conn.setConnectTimeout(10000);
		conn.setReadTimeout(10000);
		try {
			InputStream in = conn.getInputStream();
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			byte[] buffer = new byte[4096];
			for (int n; (n = in.read(buffer)) != -1;) {
				out.write(buffer, 0, n);
			}
			// The body is decoded as UTF-8 whatever the server declares.
			return new JSONObject(out.toString("UTF-8"));
		} finally {
			// Runs on success and failure alike.
			conn.disconnect();
		}
	}
}
