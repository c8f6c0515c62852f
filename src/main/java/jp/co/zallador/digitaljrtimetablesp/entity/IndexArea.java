/*
 * Parses one comma-separated line into route-section, direction and ID fields plus a bookmark
 * value. The two constructors differ only in which column supplies the bookmark and in how a short
 * line is handled. Neither constructor sets ekiId, direction or senkuHoumen, so they stay null
 * until their setters are called.
 */
package jp.co.zallador.digitaljrtimetablesp.entity;

public class IndexArea {

	private String ekiId;

	/**
	 * 線区
	 */

	private String senku;

	/**
	 * 方面1
	 */
	private String houmen1;

	/**
	 * 方面2
	 */
	private String houmen2;

	/**
	 * 線区ID1
	 */
	private String senkuId1;

	/**
	 * 線区ID2
	 */
	private String senkuId2;

	/**
	 * しおり
	 */
	private String isBookmark;

	/**
	 * 方向
	 */
	private String direction;

	/**
	 * 線区方面
	 */
	private String senkuHoumen;

	/**
	 * コンストラクタ
	 * @param line CSV行
	 */
	public IndexArea(String line) {
		// The -1 limit keeps trailing empty fields, so a line that ends in a comma still yields an
		// empty last column. Fewer than six columns throws ArrayIndexOutOfBoundsException.
		String[] conv = line.split(",", -1);
		setSenku(conv[0]);
		setHoumen1(conv[1]);
		setHoumen2(conv[2]);
		setSenkuId1(conv[3]);
		setSenkuId2(conv[4]);
		setIsBookmark(conv[5]);
	}

	/**
	 * コンストラクタ
	 * @param line CSV行
	 * @param isBookmark trueの場合、しおりを7列目から取得
	 */
	public IndexArea(String line, boolean isBookmark) {
		String[] conv = line.split(",", -1);
		setSenku(conv[0]);
		setHoumen1(conv[1]);
		setHoumen2(conv[2]);
		setSenkuId1(conv[3]);
		setSenkuId2(conv[4]);

		// Only the bookmark lookup is guarded. With isBookmark true and a six-column line, conv[6]
		// is out of range, so the stack trace is printed and isBookmark stays null. A line shorter
		// than five columns still throws above this block.
		try {
			if (isBookmark) {
				setIsBookmark(conv[6]);
			} else {
				setIsBookmark(conv[5]);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public String getEkiId() {
		return ekiId;
	}

	public void setEkiId(String ekiId) {
		this.ekiId = ekiId;
	}

	public String getSenku() {
		return senku;
	}

	public void setSenku(String senku) {
		this.senku = senku;
	}

	public String getHoumen1() {
		return houmen1;
	}

	public void setHoumen1(String houmen1) {
		this.houmen1 = houmen1;
	}

	public String getSenkuId1() {
		return senkuId1;
	}

	public void setSenkuId1(String senkuId1) {
		this.senkuId1 = senkuId1;
	}

	public String getHoumen2() {
		return houmen2;
	}

	public void setHoumen2(String houmen2) {
		this.houmen2 = houmen2;
	}

	public String getSenkuId2() {
		return senkuId2;
	}

	public void setSenkuId2(String senkuId2) {
		this.senkuId2 = senkuId2;
	}

	public String getIsBookmark() {
		return isBookmark;
	}

	public void setIsBookmark(String isBookmark) {
		this.isBookmark = isBookmark;
	}

	public String getDirection() {
		return direction;
	}

	public void setDirection(String direction) {
		this.direction = direction;
	}

	public String getSenkuHoumen() {
		return senkuHoumen;
	}

	public void setSenkuHoumen(String senkuHoumen) {
		this.senkuHoumen = senkuHoumen;
	}

}
