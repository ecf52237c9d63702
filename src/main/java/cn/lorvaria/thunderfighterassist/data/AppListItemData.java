package cn.lorvaria.thunderfighterassist.data;

/**
 * An app of the app collection. The list shows its name, icon and remark, and its id and token
 * make the download link; the other values the portal sends are not kept.
 */
public class AppListItemData {
	private int id;
	private String name;
	private String imageUrl;
	private String token;
	private String remark;

	/**
	 * This form leaves id at 0 and every string null.
	 */
	public AppListItemData() {
	}

	/**
	 * The argument order follows the portal's fields. Only five of them are stored, so the others
	 * may hold any value.
	 */
	public AppListItemData(int id, String name, String packageName,
			String imageUrl, String version, float size, int rank, int type,
			String token, String appkey, int versioncode, boolean zt,
			boolean ka, String typename, String remark, int did,
			String zhouqi, Object extra) {
		this.id = id;
		this.name = name;
		this.imageUrl = imageUrl;
		this.token = token;
		this.remark = remark;
	}

	public int getId() {
		return id;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getImageUrl() {
		return imageUrl;
	}

	public String getToken() {
		return token;
	}

	public String getRemark() {
		return remark;
	}
}
