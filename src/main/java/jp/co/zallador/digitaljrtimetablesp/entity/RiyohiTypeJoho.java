package jp.co.zallador.digitaljrtimetablesp.entity;

/**
 * Usage-date type read from a line of the form "id,name".
 */
public class RiyohiTypeJoho {

	/** 利用日種別ID */
	private int id;

	/** 利用日種別名 */
	private String name;

	/**
	 * コンストラクタ
	 * @param line CSV行
	 */
	public RiyohiTypeJoho(String line) {
		String[] conv = line.split(",", -1);
		// The first field must parse as an integer or NumberFormatException is thrown.
		id = Integer.parseInt(conv[0]);
		name = conv[1];
	}

	public int getId() {
		return id;
	}

	public String getName() {
		return name;
	}
}
