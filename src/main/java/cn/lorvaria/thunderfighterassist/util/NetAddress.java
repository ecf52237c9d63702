/*
 * Builds request URLs for a remote web API and turns its parsed JSON replies into data objects,
 * lists or Object[] tuples. The URL builders add each {key, value} row of a String[][] to a fixed
 * base, or to the base from DataTypeMap.NetHeadURL, as "&key=value". The parsers take an already
 * parsed JSONObject and read either a "data" array or a few top-level keys. Each list parser wraps
 * every array item in its own try, so an item with a missing or malformed field is dropped and the
 * rest are still read. The parsers share no state and log failed passes through LogUtil and Log.
 */
package cn.lorvaria.thunderfighterassist.util;

import android.content.Context;
import android.util.Log;

import cn.lorvaria.thunderfighterassist.data.AppListItemData;
import cn.lorvaria.thunderfighterassist.data.BannerData;
import cn.lorvaria.thunderfighterassist.data.GiftData;
import cn.lorvaria.thunderfighterassist.data.NewsDetailInfo;
import cn.lorvaria.thunderfighterassist.data.NewsRaiders;
import cn.lorvaria.thunderfighterassist.webinterface.GetDataBackcall;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class NetAddress {
    /**
     * 获得应用列表信息
     */
    public static List<AppListItemData> getAppList(JSONObject rs, Context context) {
        List<AppListItemData> appItemList = new ArrayList<AppListItemData>();
        boolean status = true;
        int r = 0;
        // The loop ends when the "data" array has been read. Otherwise r grows by two on each
        // failed pass (1, 3, 5, 7, 9 are logged), and on the sixth pass r reaches 11 and the loop
        // stops, returning an empty list.
        while (status) {
            r++;
            // The list is cleared so that a repeated pass does not keep items from an earlier one.
            appItemList.clear();
            try {
                JSONArray jsonArray = rs.getJSONArray("data");
                for (int i = 0; i < jsonArray.length(); i++) {


                    try {
                        JSONObject jsonObject = jsonArray.getJSONObject(i);

                        int id = jsonObject.getInt("id");
                        String name = jsonObject.getString("title");
                        // The package name is never read from the reply; every item gets an empty
                        // string.
                        String packageName = "";
                        String token = jsonObject.getString("token");
                        String imageUrl = jsonObject.getString("icon");
                        String version = jsonObject.getString("versions");
                        int type = jsonObject.getInt("classid");
                        // The value is discarded, but getString throws when "channel" is absent,
                        // so an item without it is skipped.
                        jsonObject.getString("channel");
                        String appkey = jsonObject.getString("appkey");
                        String typeName = jsonObject.getString("typename");
                        String remark = jsonObject.getString("remark");

                        String zhouqi = jsonObject.getString("zq");
                        int did = jsonObject.getInt("did");

                        String datarank = jsonObject.getString("rank");
                        int rank = 0;
                        // An empty "rank" gives 0; a non-numeric value makes parseInt throw, and
                        // the whole item is dropped by the catch below.
                        if (!"".equals(datarank)) {
                            rank = Integer.parseInt(datarank.trim());
                        }
                        String dataversioncode = jsonObject.getString("versioncode");
                        int versioncode = 0;
                        if (!"".equals(dataversioncode)) {
                            versioncode = Integer.parseInt(dataversioncode.trim());
                        }
                        String datasize = "";
                        float size = 0;
                        // Unlike rank, a missing or non-numeric "size" is caught here, so size
                        // stays 0 and the item is still added.
                        try {
                            datasize = jsonObject.getString("size");
                            if (!"".equals(datasize)) {
                                size = (float) jsonObject.getDouble("size");
                            }
                        } catch (Exception e) {
                        }

                        // "zt" and "ka" must both be present as booleans, or the item is dropped.
                        boolean zt = jsonObject.getBoolean("zt");
                        boolean ka = jsonObject.getBoolean("ka");

                        appItemList.add(new AppListItemData(id, name, packageName,
                                imageUrl, version, size, rank, type, token,
                                appkey, versioncode, zt, ka, typeName,
                                remark, did, zhouqi, null));
                    } catch (Exception e) {
                    }
                }
                // This is reached only after the "data" array was read; failed items inside it do
                // not cause another pass.
                status = false;
            } catch (Exception e) {
                if (r <= 10) {
                    LogUtil.error(e);
                    LogUtil.error("连接失败 进行第" + r + "次重连连接");
                    Log.i("出错啦!错误请看--->", e.toString());
                    r++;

                } else {
                    status = false;
                }
            }
        }
        return appItemList;
    }

    /**
     * 获取专辑完整地址
     */
    public static String getsubZhuanji(String[][] lis) {
        String sub = "http://zhushouapi.portal.example/index.php?m=heji&a=view";
        // lis must not be null, and each row needs at least two entries; keys and values are
        // joined as given.
        for (String[] strings : lis) {
            sub = sub + "&" + strings[0] + "=" + strings[1];
        }
        return sub;
    }

    /**
     * 获取轮播图数据
     *
     * @param rs json对象
     */
    public static List<BannerData> getBannerData(JSONObject rs) {
        List<BannerData> appItemList = new ArrayList<BannerData>();
        boolean status = true;
        int r = 0;
        while (status) {
            r++;
            appItemList.clear();
            try {
                // Each item needs all five keys read below; if any is missing, only that banner is
                // skipped.
                JSONArray jsonArray = rs.getJSONArray("data");
                for (int i = 0; i < jsonArray.length(); i++) {
                    try {
                        JSONObject jsonObject = jsonArray.getJSONObject(i);
                        String id = jsonObject.getString("aid");
                        String title = jsonObject.getString("title");
                        String description = jsonObject.getString("description");
                        String imageUrl = jsonObject.getString("litpic");
                        String saveTime = jsonObject.getString("pubdate");
                        appItemList.add(new BannerData(id, title, description,
                                imageUrl, saveTime));
                    } catch (Exception e) {
                    }
                }
                status = false;
            } catch (Exception e) {
                // The retry count works as in getAppList: at most six passes, then an empty list.
                if (r <= 10) {
                    LogUtil.error(e);
                    LogUtil.error("连接失败 进行第" + r + "次重连连接");
                    Log.i("出错啦!错误请看--->", e.toString());
                    r++;
                } else {
                    status = false;
                }
            }
        }
        return appItemList;
    }

    /**
     * 获得图鉴数据
     */
    public static List<NewsRaiders> getTujianData(JSONObject rs) {
        List<NewsRaiders> tujianDataList = new ArrayList<NewsRaiders>();
        boolean status = true;
        int r = 0;
        while (status) {
            // The outer loop makes exactly one pass, because status is set to false after the try
            // whether or not it failed.
            tujianDataList.clear();
            try {
                JSONArray jsonArray = rs.getJSONArray("data");
                for (int i = 0; i < jsonArray.length(); i++) {
                    try {
                        JSONObject jsonObject = jsonArray.getJSONObject(i);
                        String title = jsonObject.getString("title");
                        String shorttitle = jsonObject.getString("shorttitle");
                        String aid = "0";
                        // An empty "aid" becomes "0", but a missing one throws and drops the item.
                        if (jsonObject.getString("aid") != null
                                && !jsonObject.getString("aid").equals("")) {
                            aid = jsonObject.getString("aid");
                        }
                        String descriptions = jsonObject
                                .getString("description");
                        String litpic = jsonObject.getString("litpic");
                        String pubdate = jsonObject.getString("pubdate");
                        // "arcurl" is read only so that items without it are skipped; it is never
                        // stored.
                        jsonObject.getString("arcurl");
                        NewsRaiders tujian = new NewsRaiders();
                        tujian.setAid(aid);
                        tujian.setTitle(title);
                        tujian.setShortTitle(shorttitle);
                        tujian.setDesc(descriptions);
                        tujian.setLitpic(litpic);
                        tujian.setPubdate(pubdate);
                        tujianDataList.add(tujian);

                    } catch (Exception e) {
                    }
                }
            } catch (Exception e) {
                LogUtil.error("连接失败 进行第" + r + "次重连连接");
                Log.i("获取获取宠物大全数据错误请看======>", e.toString());
            }
            status = false;
            r++;
        }
        return tujianDataList;
    }

    /**
     * 获取新闻攻略信息
     *
     * @param rs json对象
     */
    public static Object[] getNewsRaidersData(JSONObject rs) {
        List<NewsRaiders> newsList = new ArrayList<NewsRaiders>();
        boolean status = true;
        int r = 0;
        boolean next = false;
        while (status) {
            r++;
            newsList.clear();
            try {
                // "next" is read before "data", so when it is missing the pass fails and the
                // result is {false, empty list}.
                next = rs.getBoolean("next");
                JSONArray jsonArray = rs.getJSONArray("data");
                for (int i = 0; i < jsonArray.length(); i++) {
                    try {
                        JSONObject jsonObject = jsonArray.getJSONObject(i);
                        String id = jsonObject.getString("aid");
                        String title = jsonObject.getString("title");
                        String shortTitle = jsonObject.getString("shorttitle");
                        String descrip = jsonObject.getString("description");
                        String saveTime = jsonObject.getString("pubdate");
                        String litpic = jsonObject.getString("litpic");
                        String arcurl = jsonObject.getString("arcurl");
                        // Every item needs all seven keys, including "arcurl", which the image-set
                        // parser above does not store.
                        newsList.add(new NewsRaiders(id, title, shortTitle,
                                descrip, saveTime, litpic, arcurl));
                    } catch (Exception e) {
                    }
                }
                status = false;
            } catch (Exception e) {
                if (r <= 10) {
                    LogUtil.error(e);
                    LogUtil.error("连接失败 进行第" + r + "次重连连接");
                    Log.i("出错啦!错误请看--->", e.toString());
                    r++;
                } else {
                    status = false;
                }
            }
        }
        // The tuple is {Boolean next, List<NewsRaiders>}; callers must cast by position.
        return new Object[]{next, newsList};
    }

    /**
     * 获取新闻攻略详情内容
     *
     * @param rs json对象
     */
    public static NewsDetailInfo getNewsRaidersDetail(JSONObject rs) {
        NewsDetailInfo newsDetailInfo = new NewsDetailInfo();
        boolean status = true;
        int r = 0;
        while (status) {
            r++;
            try {
                // The setters run in order. If a later key is missing, the fields set before it
                // stay set, so the object returned after the retries can be partly filled.
                newsDetailInfo.setAid(rs.getString("aid"));
                newsDetailInfo.setTitle(rs.getString("title"));
                newsDetailInfo.setUrl(rs.getString("url"));
                newsDetailInfo.setPubdate(rs.getString("pubdate"));
                status = false;
            } catch (Exception e) {
                if (r <= 10) {
                    LogUtil.error(e);
                    LogUtil.error("连接失败 进行第" + r + "次重连连接");
                    Log.i("出错啦!错误请看--->", e.toString());
                    r++;
                } else {
                    status = false;
                }
            }
        }
        return newsDetailInfo;
    }

    /**
     * 获取删除礼包地址
     */
    public static String cardDelete(String[][] paramMap) {
        // Only a relative query is given here; getNewFullUrl adds the current base and the
        // parameters.
        String url = "m=apizhushou&a=cardboxdele";
        url = NetAddress.getNewFullUrl(url, paramMap);
        return url;
    }

    /**
     * 删除礼包数据 T删除成功 F删除失败
     *
     * @param rs json对象
     */
    public static boolean cardDelete(JSONObject rs) {
        boolean status = false;
        boolean evalet = true;
        int r = 0;
        while (evalet) {
            try {
                // Only one pass is made: both branches set evalet to false. A missing or
                // non-boolean "result" leaves the answer false.
                status = rs.getBoolean("result");
                evalet = false;
            } catch (Exception e) {
                LogUtil.error("连接失败 进行第" + r + "次重连连接");
                Log.i("出错啦!礼包删除错误请看======>", e.toString());
                evalet = false;
            }
            r++;
        }
        return status;
    }

    /**
     * 获取我的礼包全部地址
     */
    public static String getMyCard(String[][] paramMap) {
        String url = "m=apizhushou&a=cardbox";
        url = NetAddress.getNewFullUrl(url, paramMap);
        return url;
    }

    /**
     * 获取完整地址
     */
    public static String getFullUrl(String url, String[][] arg) {
        String Head_url = "http://marketapi.portal.example/index.php?";
        url = Head_url + url;
        // A null arg gives just the base plus url; any other row needs at least two entries.
        if (arg != null) {
            for (String[] strings : arg) {
                url = url + "&" + strings[0] + "=" + strings[1];
            }
        }
        return url;
    }

    /**
     * 最新完整地址
     */
    public static String getNewFullUrl(String url, String[][] arg) {
        // The base is read from DataTypeMap on every call, so it follows whatever that method
        // returns at the time.
        String Head_url = DataTypeMap.NetHeadURL.NEW_HEAD_URL();
        url = Head_url + url;
        if (arg != null) {
            for (String[] strings : arg) {
                url = url + "&" + strings[0] + "=" + strings[1];
            }
        }
        return url;
    }

    /**
     * 获得礼包列表数据，通过回调返回 {列表, 是否有下一页}
     */
    public static void getCardGiftListData(GetDataBackcall getDataBackcall, JSONObject rs) {
        List<GiftData> appGiftNoDataList = new ArrayList<GiftData>();
        boolean next = false;
        try {
            // A missing "next" jumps to the catch below, and the callback still receives {empty
            // list, false}.
            next = rs.getBoolean("next");
            // Without a "data" key the callback is called here and the method returns, so on each
            // path shown the callback runs once.
            if (!rs.has("data")) {
                getDataBackcall.backcall(new Object[]{appGiftNoDataList, next});
                return;
            }
            JSONArray jsonArray = rs.getJSONArray("data");
            for (int i = 0; i < jsonArray.length(); i++) {
                try {
                    JSONObject jsonObject = jsonArray.getJSONObject(i);
                    int aid = jsonObject.getInt("aid");
                    String title = jsonObject.getString("title");
                    String icon = jsonObject.getString("icon");
                    int proportion = jsonObject.getInt("proportion");
                    String endline = jsonObject.getString("endline");
                    String beginline = jsonObject.getString("beginline");
                    int status = jsonObject.getInt("status");
                    // Only id, title, dates, status, proportion and icon come from the reply; the
                    // other GiftData fields are given as empty strings or zeros.
                    appGiftNoDataList.add(new GiftData(aid, title, beginline,
                            endline, "", "", "", 0, status, proportion, icon,
                            "", 0));
                } catch (Exception e) {
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        getDataBackcall.backcall(new Object[]{appGiftNoDataList, next});
    }

    /**
     * 获得我的礼包数据
     */
    public static List<GiftData> getMyCardData(JSONObject rs) {
        List<GiftData> appGiftNoDataList = new ArrayList<GiftData>();
        boolean status = true;
        int r = 0;
        while (status) {
            appGiftNoDataList.clear();
            try {
                // This loop also runs exactly once, since status becomes false after the try.
                JSONArray jsonArray = rs.getJSONArray("data");
                for (int i = 0; i < jsonArray.length(); i++) {
                    try {
                        JSONObject jsonObject = jsonArray.getJSONObject(i);
                        String ftitle = jsonObject.getString("ftitle");
                        String fid = "0";
                        // A missing "fid" drops the item; an empty one becomes "0", so it turns
                        // into gift id 0.
                        if (jsonObject.getString("fid") != null
                                && !jsonObject.getString("fid").equals("")) {
                            fid = jsonObject.getString("fid");
                        }
                        String number = jsonObject.getString("number");
                        String id = jsonObject.getString("id");
                        String icon = jsonObject.getString("icon");
                        // Integer.valueOf throws on a non-numeric fid, and the catch below then
                        // drops that item.
                        GiftData gift = new GiftData(Integer.valueOf(fid),
                                ftitle, "", "", "", "", "", 0, 0, 0, icon, "",
                                0);
                        gift.setCardNo(number);
                        // An empty "id" gives 0; a non-numeric one throws and drops the item.
                        gift.setId((id != null && !"".equals(id)) ? Integer
                                .valueOf(id) : 0);
                        appGiftNoDataList.add(gift);
                    } catch (Exception e) {
                    }
                }
            } catch (Exception e) {
                LogUtil.error("连接失败 进行第" + r + "次重连连接");
                Log.i("出错啦!获取我的礼包数据错误请看======>", e.toString());
            }
            status = false;
            r++;
        }
        return appGiftNoDataList;
    }

    /**
     * 获取完整用户登录地址
     */
    public static String getUserLogin(String[][] paramMap) {
        String url = "http://pass.portal.example/user/loginjsonp/?json=1";
        // paramMap must not be null, and each row needs at least two entries.
        for (String[] strings : paramMap) {
            url = url + "&" + strings[0] + "=" + strings[1];
        }
        return url;
    }

    /**
     * 获得登录服务器数据
     *
     * @param rs json对象
     */
    public static Object[] getUserLoginData(JSONObject rs) {
        int status = 0;
        String msg = "恭喜，您已经登录成功！";
        String uid = "";
        boolean e = true;
        int r = 0;
        while (e) {
            try {
                status = rs.getInt("status");
                // Only status 1 counts as success: uid comes from "info" and the default success
                // message is kept. For example, {"status":1,"info":{"uid":"42"}} yields {1, "42",
                // success message}, while {"status":2,"msg":"x"} yields {2, "", "x"}.
                if (status != 1) {
                    msg = rs.getString("msg");
                } else {
                    JSONObject info = rs.getJSONObject("info");
                    uid = info.getString("uid");
                }
                e = false;
            } catch (Exception er) {
                LogUtil.error("连接失败 进行第" + r + "次重连连接");
                Log.i("出错啦!用户登录数据错误请看======>", er.toString());
                status = 0;
                msg = "登录失败";
                e = false;
            }
            r++;
        }
        // The tuple is {Integer status, String uid, String msg}.
        return new Object[]{status, uid, msg};
    }

    /**
     * 获取完整用户注册地址
     */
    public static String getUserRegist(String[][] paramMap) {
        String url = "http://pass.portal.example/api2/reg/?json=1";
        for (String[] strings : paramMap) {
            url = url + "&" + strings[0] + "=" + strings[1];
        }
        return url;
    }

    /**
     * 获得注册服务器数据
     *
     * @param rs json对象
     */
    public static Object[] getUserRegistData(JSONObject rs) {
        int status = 0;
        String msg = "恭喜，您已注册成功！";
        boolean e = true;
        int r = 0;
        while (e) {
            try {
                status = rs.getInt("status");
                // Here any status of 0 or less counts as failure and takes the server's "msg"; a
                // positive status keeps the success text.
                if (status <= 0) {
                    msg = rs.getString("msg");
                }
                e = false;
            } catch (Exception er) {
                LogUtil.error("连接失败 进行第" + r + "次重连连接");
                Log.i("出错啦!用户注册数据错误请看======>", er.toString());
                status = 0;
                msg = "注册失败";
                e = false;
            }
            r++;
        }
        return new Object[]{status, msg};
    }

    /**
     * 获取找回密码完整地址
     *
     * @param email 邮箱
     * @return url
     */
    public static String getUserPwd(String email) {
        String url = "http://bbs.portal.example/member.php?mod=lostpasswd&lostpwsubmitzhushouapi=yes&email=";
        String kev = Md5Tool.keyvalue;
        String time = Md5Tool.time;
        // The key is md5(md5(Md5Tool.keyvalue) + Md5Tool.time). The same Md5Tool.time value is
        // sent as the time parameter, so both are read from Md5Tool's static fields at call time.
        String btn = Md5Tool.md5(Md5Tool.md5(kev) + time);
        // The email is appended as given.
        url = url + email + "&gamedogkey=" + btn + "&time=" + time;
        return url;
    }

    /**
     * 获得密码找回服务器数据
     *
     * @param rs json对象
     */
    public static Object[] getUserPwdData(JSONObject rs) {
        int status = 0;
        String msg = "密码成功发送您邮箱，请立即登录邮箱重置密码，三天内如不处理示为重置无效";
        try {
            // Unlike the login and register parsers there is no loop: a single try, and any error
            // gives {0, failure message}.
            status = rs.getInt("status");
            if (status <= 0) {
                msg = rs.getString("msg");
            }
        } catch (Exception er) {
            Log.i("出错啦!密码找回数据返回错误请看======>", er.toString());
            status = 0;
            msg = "密码找回失败";
        }
        return new Object[]{status, msg};
    }

}
