package jp.co.zallador.digitaljrtimetablesp.entity;

/**
 * Direction label of a section, read from a line of the form "senkuId,direction,senkuHoumen".
 * Direction is "0" or "1".
 */
public class SenkuJyohoJSE01300 {

	/** 線区ID */
	private String senkuId;

	/** 方向 */
	private String direction;

	/** 線区方面 */
	private String senkuHoumen;

	/**
	 * コンストラクタ
	 * @param line CSV行
	 */
	public SenkuJyohoJSE01300(String line) {
		String[] conv = line.split(",", -1);
		senkuId = conv[0];
		direction = conv[1];
		senkuHoumen = conv[2];
	}

	public String getSenkuId() {
		return senkuId;
	}

	public String getDirection() {
		return direction;
	}

	public String getSenkuHoumen() {
		return senkuHoumen;
	}
}
