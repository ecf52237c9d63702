/*
 * Holds an article's id, title, link and publish date, filled in through setters. Each field is
 * null until its setter runs, and only title and pubdate can be read back.
 */
package cn.lorvaria.thunderfighterassist.data;

/**
 * The head of an article page.
 */
public class NewsDetailInfo {
	private String aid;
	private String title;
	private String url;
	private String pubdate;

	public void setAid(String aid) {
		this.aid = aid;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public void setUrl(String url) {
		this.url = url;
	}

	public String getPubdate() {
		return pubdate;
	}

	public void setPubdate(String pubdate) {
		this.pubdate = pubdate;
	}
}
