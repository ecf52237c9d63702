/*
 * Holds one gift's details. GiftPage lists these, and MyGiftAdapter shows the title, code and icon
 * of the gifts in the user's box.
 */
package cn.lorvaria.thunderfighterassist.data;

/**
 * A gift (礼包): its details, and for a code in the user's box, the code and its id there.
 */
public class GiftData {
	/**
	 * aid and id are separate numbers. id and cardNo are the only fields with setters, so both can
	 * be filled in after construction; the rest stay as built.
	 */
	private int aid;
	private String title;
	private String dateline;
	private String endline;
	private String operat;
	private String reward;
	private String intro;
	private int count;
	private int status;
	private int proportion;
	private String icon;
	/**
	 * Can be set after construction through setCardNo; MyGiftAdapter shows it as each row's code.
	 */
	private String cardNo;
	private int id;

	public GiftData(int aid, String title, String dateline, String endline,
			String operat, String reward, String intro, int count, int status,
			int proportion, String icon, String cardNo, int id) {
		this.aid = aid;
		this.title = title;
		this.dateline = dateline;
		this.endline = endline;
		this.operat = operat;
		this.reward = reward;
		this.intro = intro;
		this.count = count;
		this.status = status;
		this.proportion = proportion;
		this.icon = icon;
		this.cardNo = cardNo;
		this.id = id;
	}

	public int getAid() {
		return aid;
	}

	public String getTitle() {
		return title;
	}

	public String getDateline() {
		return dateline;
	}

	public String getEndline() {
		return endline;
	}

	public String getOperat() {
		return operat;
	}

	public String getReward() {
		return reward;
	}

	public String getIntro() {
		return intro;
	}

	public int getStatus() {
		return status;
	}

	public int getProportion() {
		return proportion;
	}

	public String getIcon() {
		return icon;
	}

	public String getCardNo() {
		return cardNo;
	}

	public void setCardNo(String cardNo) {
		this.cardNo = cardNo;
	}

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}
}
