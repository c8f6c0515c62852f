package jp.co.zallador.digitaljrtimetablesp.entity;

/**
 * Stop of a train read from a line of the form "ekiId,ekiName,arvTime,depTime,line,changed".
 * Times are "H:mm" or empty. Only "1" in the last field counts as changed.
 */
public class TrainTimetable {

	/** 駅ID */
	private String ekiId;

	/** 駅名 */
	private String ekiName;

	/** 着時刻 */
	private String arvTime;

	/** 発時刻 */
	private String depTime;

	/** 番線 */
	private String line;

	/** 変更フラグ */
	private boolean changed;

	/**
	 * コンストラクタ
	 * @param csv CSV行
	 */
	public TrainTimetable(String csv) {
		String[] conv = csv.split(",", -1);
		ekiId = conv[0];
		ekiName = conv[1];
		arvTime = conv[2];
		depTime = conv[3];
		line = conv[4];
		changed = "1".equals(conv[5]);
	}

	public String getEkiId() {
		return ekiId;
	}

	public String getEkiName() {
		return ekiName;
	}

	public String getArvTime() {
		return arvTime;
	}

	public String getDepTime() {
		return depTime;
	}

	public String getLine() {
		return line;
	}

	public boolean isChanged() {
		return changed;
	}
}
