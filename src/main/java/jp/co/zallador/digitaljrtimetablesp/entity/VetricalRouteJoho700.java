package jp.co.zallador.digitaljrtimetablesp.entity;

/**
 * One direction of a line at a station, read from a line of the form
 * "id,name,areaName,type,homenName". The last character of the id is the direction. Type "0"
 * is the down direction; homenName "-" means no direction label.
 */
public class VetricalRouteJoho700 {

	/** 線区ID */
	private String id;

	/** 路線名 */
	private String name;

	/** エリア名 */
	private String areaName;

	/** 上下種別 */
	private String type;

	/** 方面名 */
	private String homenName;

	/**
	 * コンストラクタ
	 * @param line CSV行
	 */
	public VetricalRouteJoho700(String line) {
		String[] conv = line.split(",", -1);
		id = conv[0];
		name = conv[1];
		areaName = conv[2];
		type = conv[3];
		homenName = conv[4];
	}

	public String getId() {
		return id;
	}

	public String getName() {
		return name;
	}

	public String getAreaName() {
		return areaName;
	}

	public String getType() {
		return type;
	}

	public String getHomenName() {
		return homenName;
	}
}
