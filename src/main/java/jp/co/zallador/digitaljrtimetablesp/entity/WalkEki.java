package jp.co.zallador.digitaljrtimetablesp.entity;

/**
 * Station within walking distance, read from a line of the form "id,name[,distance]". The
 * distance is in minutes; a two-field line leaves it null.
 */
public class WalkEki {

	/** 駅ID */
	private String id;

	/** 駅名 */
	private String name;

	/** 徒歩時間(分) */
	private String distance;

	/**
	 * コンストラクタ
	 * @param line CSV行
	 */
	public WalkEki(String line) {
		String[] conv = line.split(",", -1);
		id = conv[0];
		name = conv[1];
		if (conv.length >= 3) {
			distance = conv[2];
		}
	}

	public String getId() {
		return id;
	}

	public String getName() {
		return name;
	}

	public String getDistance() {
		return distance;
	}
}
