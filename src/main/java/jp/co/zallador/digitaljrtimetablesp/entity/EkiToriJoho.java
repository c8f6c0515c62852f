package jp.co.zallador.digitaljrtimetablesp.entity;

/**
 * Row of the vertical timetable read from a line of the form
 * "type,id,name,depArv,headerFlg,footFlg,baseEkiFlg,noPassageAreaFlg,sortBaseEkiFlg".
 * The type is the row kind (A00, A01, B01 to B19, C01). Only "1" in a flag field counts as true.
 */
public class EkiToriJoho {

	/** 行種別 */
	private String type;

	/** 駅ID */
	private String id;

	/** 駅名 */
	private String name;

	/** 発着 */
	private String depArv;

	/** ヘッダー行フラグ */
	private boolean headerFlg;

	/** フッター行フラグ */
	private boolean footFlg;

	/** 基準駅フラグ */
	private boolean baseEkiFlg;

	/** 通過不可区間フラグ */
	private boolean noPassageAreaFlg;

	/** ソート基準駅フラグ */
	private boolean sortBaseEkiFlg;

	/**
	 * コンストラクタ
	 * @param line CSV行
	 */
	public EkiToriJoho(String line) {
		String[] conv = line.split(",", -1);
		type = conv[0];
		id = conv[1];
		name = conv[2];
		depArv = conv[3];
		headerFlg = "1".equals(conv[4]);
		footFlg = "1".equals(conv[5]);
		baseEkiFlg = "1".equals(conv[6]);
		noPassageAreaFlg = "1".equals(conv[7]);
		sortBaseEkiFlg = "1".equals(conv[8]);
	}

	public String getType() {
		return type;
	}

	public String getId() {
		return id;
	}

	public String getName() {
		return name;
	}

	public String getDepArv() {
		return depArv;
	}

	public boolean isHeaderFlg() {
		return headerFlg;
	}

	public boolean isFootFlg() {
		return footFlg;
	}

	public boolean isBaseEkiFlg() {
		return baseEkiFlg;
	}

	public boolean isNoPassageAreaFlg() {
		return noPassageAreaFlg;
	}

	public boolean isSortBaseEkiFlg() {
		return sortBaseEkiFlg;
	}
}
