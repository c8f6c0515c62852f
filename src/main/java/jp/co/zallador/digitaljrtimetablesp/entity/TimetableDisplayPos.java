package jp.co.zallador.digitaljrtimetablesp.entity;

/**
 * Cell to show first, read from a line of the form "row,col". Both are 1-based and may be
 * empty.
 */
public class TimetableDisplayPos {

	/** 行 */
	private String row;

	/** 列 */
	private String col;

	/**
	 * コンストラクタ
	 * @param line CSV行
	 */
	public TimetableDisplayPos(String line) {
		String[] conv = line.split(",", -1);
		row = conv[0];
		col = conv[1];
	}

	public String getRow() {
		return row;
	}

	public String getCol() {
		return col;
	}
}
