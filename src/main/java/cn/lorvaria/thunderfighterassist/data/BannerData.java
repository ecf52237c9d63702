/*
 * Holds one banner article's id, title, description, picture URL and publish date, all set once by
 * the constructor; the class has no setters.
 */
package cn.lorvaria.thunderfighterassist.data;

/**
 * An article shown in the banner.
 */
public class BannerData {
	private String aid;
	private String title;
	private String description;
	private String imageUrl;
	private String pubdate;

	public BannerData(String aid, String title, String description,
			String imageUrl, String pubdate) {
		this.aid = aid;
		this.title = title;
		this.description = description;
		this.imageUrl = imageUrl;
		this.pubdate = pubdate;
	}
}
