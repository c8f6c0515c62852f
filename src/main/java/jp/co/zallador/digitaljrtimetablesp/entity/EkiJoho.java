package jp.co.zallador.digitaljrtimetablesp.entity;

/**
 * Station read from a line of the form "name,kana,state".
 */
public class EkiJoho {

	/** 駅名 */
	private String name;

	/** 読み仮名 */
	private String kana;

	/** 状態 */
	private String state;

	/**
	 * コンストラクタ
	 * @param line CSV行
	 */
	public EkiJoho(String line) {
		String[] conv = line.split(",", -1);
		name = conv[0];
		kana = conv[1];
		state = conv[2];
	}

	public String getName() {
		return name;
	}

	public String getKana() {
		return kana;
	}

	public String getState() {
		return state;
	}
}
