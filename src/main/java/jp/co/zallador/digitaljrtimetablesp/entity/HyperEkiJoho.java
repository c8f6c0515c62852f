package jp.co.zallador.digitaljrtimetablesp.entity;

/**
 * Station name used by the route search, read from the first field of a line.
 */
public class HyperEkiJoho {

	/** 駅名 */
	private String name;

	/**
	 * コンストラクタ
	 * @param line CSV行
	 */
	public HyperEkiJoho(String line) {
		String[] conv = line.split(",", -1);
		name = conv[0];
	}

	public String getName() {
		return name;
	}
}
