package jp.co.zallador.digitaljrtimetablesp.entity;

/**
 * Operator links read from a line of the form "expenseURL,termURL".
 */
public class BussinessInfo {

	/** 料金URL */
	private String expenseURL;

	/** 規約URL */
	private String termURL;

	/**
	 * コンストラクタ
	 * @param line CSV行
	 */
	public BussinessInfo(String line) {
		String[] conv = line.split(",", -1);
		expenseURL = conv[0];
		termURL = conv[1];
	}

	public String getExpenseURL() {
		return expenseURL;
	}

	public String getTermURL() {
		return termURL;
	}
}
