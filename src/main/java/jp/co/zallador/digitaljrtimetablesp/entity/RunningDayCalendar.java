package jp.co.zallador.digitaljrtimetablesp.entity;

/**
 * Year, month and bit are kept as raw strings. Nothing is parsed or checked here, so malformed
 * values only show up where they are used.
 */
public class RunningDayCalendar {
	private String year;

	private String month;

	private String bit;

	public RunningDayCalendar(String line) {
		String[] conv = line.split(",", -1);
		setYear(conv[0]);
		setMonth(conv[1]);
		setBit(conv[2]);
	}

	/**
	 * @return the year
	 */
	public String getYear() {
		return year;
	}

	/**
	 * @return the month
	 */
	public String getMonth() {
		return month;
	}

	/**
	 * @return the bit
	 */
	public String getBit() {
		return bit;
	}

	/**
	 * @param year
	 *            the year to set
	 */
	public void setYear(String year) {
		this.year = year;
	}

	/**
	 * @param month
	 *            the month to set
	 */
	public void setMonth(String month) {
		this.month = month;
	}

	/**
	 * @param bit
	 *            the bit to set
	 */
	public void setBit(String bit) {
		this.bit = bit;
	}

}
