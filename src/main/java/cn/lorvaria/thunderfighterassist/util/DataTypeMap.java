/*
 * Holds the base addresses used for network requests. Each constant is a fixed prefix that callers
 * extend with query parameters. One method builds a prefix per call that includes a time-based
 * key.
 */
package cn.lorvaria.thunderfighterassist.util;

public class DataTypeMap {
	/**
	 * 请求api地址
	 */
	public static class NetHeadURL {

		public static final String HEAD_PIC = "http://db.service.example";// 攻略图片地址前缀
		public static final String HEAD_URL = "http://marketapi.service.example/index.php?";
		public static final String NEW_COMMENT = "http://pinglun.service.example/index.php?";// 评论
		public static final String NEW_PASS = "http://pass.service.example";// 通行证
		public static final String NEW_TONGJI = "http://statistics.service.example/api/index/?";// 游戏统计中心
		/**
		 * Builds a fresh prefix on each call. It takes the current Unix time in seconds and
		 * computes the key as md5 of (md5 of Md5Tool.keyvalue plus that time). The same time
		 * string goes into both the key and the "time" parameter. The trailing "&" lets callers
		 * append further parameters directly.
		 */
		public static final String NEW_HEAD_URL() {// 卡组
			String time = System.currentTimeMillis() / 1000 + "";
			String tem_key = Md5Tool.md5(Md5Tool.md5(Md5Tool.keyvalue)
					+ time);
			return "http://ka.service.example/index.php?gamedogkey=" + tem_key
					+ "&time=" + time + "&";
		}

		public static final String NEW_BBS = "http://bbs.service.example/member.php?";// 论坛

		public static final String NEW_COLLECT_URL = "http://zhushouapi.service.example"+"/index.php?";

	}
}
