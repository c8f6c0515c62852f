package jp.co.zallador.digitaljrtimetablesp.entity;

/**
 * Train header read from a line of thirteen fields: trainNo, trainNoKiji, trainType,
 * trainTypeKiji, trainName, trainNameKiji, runningDay, runningDayKiji, restDay, restDayKiji,
 * equip, equipKiji, kiji. The train name encodes line breaks as "%0a"; they become "\n" here.
 */
public class TrainJoho {

	/** 列車番号 */
	private String trainNo;

	/** 列車番号 記事 */
	private String trainNoKiji;

	/** 列車種別 */
	private String trainType;

	/** 列車種別 記事 */
	private String trainTypeKiji;

	/** 列車名 */
	private String trainName;

	/** 列車名 記事 */
	private String trainNameKiji;

	/** 運転日 */
	private String runningDay;

	/** 運転日 記事 */
	private String runningDayKiji;

	/** 運休日 */
	private String restDay;

	/** 運休日 記事 */
	private String restDayKiji;

	/** 設備 */
	private String equip;

	/** 設備 記事 */
	private String equipKiji;

	/** 記事 */
	private String kiji;

	/**
	 * コンストラクタ
	 * @param line CSV行
	 */
	public TrainJoho(String line) {
		String[] conv = line.split(",", -1);
		trainNo = conv[0];
		trainNoKiji = conv[1];
		trainType = conv[2];
		trainTypeKiji = conv[3];
		trainName = conv[4].replace("%0a", "\n");
		trainNameKiji = conv[5];
		runningDay = conv[6];
		runningDayKiji = conv[7];
		restDay = conv[8];
		restDayKiji = conv[9];
		equip = conv[10];
		equipKiji = conv[11];
		kiji = conv[12];
	}

	public String getTrainNo() {
		return trainNo;
	}

	public String getTrainNoKiji() {
		return trainNoKiji;
	}

	public String getTrainType() {
		return trainType;
	}

	public String getTrainTypeKiji() {
		return trainTypeKiji;
	}

	public String getTrainName() {
		return trainName;
	}

	public String getTrainNameKiji() {
		return trainNameKiji;
	}

	public String getRunningDay() {
		return runningDay;
	}

	public String getRunningDayKiji() {
		return runningDayKiji;
	}

	public String getRestDay() {
		return restDay;
	}

	public String getRestDayKiji() {
		return restDayKiji;
	}

	public String getEquip() {
		return equip;
	}

	public String getEquipKiji() {
		return equipKiji;
	}

	public String getKiji() {
		return kiji;
	}
}
