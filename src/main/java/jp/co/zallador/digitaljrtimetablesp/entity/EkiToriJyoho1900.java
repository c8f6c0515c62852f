package jp.co.zallador.digitaljrtimetablesp.entity;

/**
 * Station row of a transfer timetable. Nothing in the tree fills it, so every field stays null.
 * An ekiType of "B03" marks the train-name row.
 */
public class EkiToriJyoho1900 {

	/** 駅名 */
	private String ekiName;

	/** 行種別 */
	private String ekiType;

	/** 始発・終着種別 */
	private String startEndType;

	public String getEkiName() {
		return ekiName;
	}

	public String getEkiType() {
		return ekiType;
	}

	public String getStartEndType() {
		return startEndType;
	}
}
