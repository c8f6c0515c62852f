package jp.co.zallador.digitaljrtimetablesp.entity;

/**
 * Date with a day-of-week label, read from a line of the form "year,month,day,label".
 */
public class RiyohiJoho {

	/** 年 */
	private int year;

	/** 月 */
	private int month;

	/** 日 */
	private int day;

	/** 曜日 **/
	private String yohi;

	/**
	 * コンストラクタ
	 * @param csv
	 */
	public RiyohiJoho(String csv) {
		String[] conv = csv.split(",", -1);
		// The first three fields must parse as integers or NumberFormatException is thrown. No
		// range check is made.
		setYear(Integer.parseInt(conv[0]));
		setMonth(Integer.parseInt(conv[1]));
		setDay(Integer.parseInt(conv[2]));
		setYohi(conv[3]);
	}

	/**
	 * @return the year
	 */
	public int getYear() {
		return year;
	}

	/**
	 * @return the month
	 */
	public int getMonth() {
		return month;
	}

	/**
	 * @return the day
	 */
	public int getDay() {
		return day;
	}

	/**
	 * @return the yohi
	 */
	public String getYohi() {
		return yohi;
	}

	/**
	 * @param year
	 *            the year to set
	 */
	public void setYear(int year) {
		this.year = year;
	}

	/**
	 * @param month
	 *            the month to set
	 */
	public void setMonth(int month) {
		this.month = month;
	}

	/**
	 * @param day
	 *            the day to set
	 */
	public void setDay(int day) {
		this.day = day;
	}

	/**
	 * @param yohi
	 *            the yohi to set
	 */
	public void setYohi(String yohi) {
		this.yohi = yohi;
	}

	/**
	 * 文字列化
	 */
	@Override
	public String toString() {
		return getDateStr() + " (" + yohi + ")";
	}

	public String getDateStr() {
		// Numbers are not padded, so month 4 and day 1 appear as 4月1日.
		return year + "年" + month + "月" + day + "日";
	}

}
