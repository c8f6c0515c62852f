package jp.co.zallador.digitaljrtimetablesp.entity;

/**
 * Route area row holding a name, a type and an optional modification date.
 */
public class RouteAreaJoho902 {

	private String routeAreaName;

	private String type;

	private String modifyDate;

	public RouteAreaJoho902(String line) {
		String[] conv = line.split(",", -1);
		setRouteAreaName(conv[0]);
		setType(conv[1]);
		// modifyDate is set only when the line has exactly three fields. With two fields, or with
		// four or more, it stays null.
		if(conv.length == 3) {
			setModifyDate(conv[2]);
		}


	}

	/**
	 * @return the routeAreaName
	 */
	public String getRouteAreaName() {
		return routeAreaName;
	}

	/**
	 * @return the type
	 */
	public String getType() {
		return type;
	}

	/**
	 * @return the modifyDate
	 */
	public String getModifyDate() {
		return modifyDate;
	}

	/**
	 * @param routeAreaName
	 *            the routeAreaName to set
	 */
	public void setRouteAreaName(String routeAreaName) {
		this.routeAreaName = routeAreaName;
	}

	/**
	 * @param type
	 *            the type to set
	 */
	public void setType(String type) {
		this.type = type;
	}


	/**
	 * @param modifyDate
	 *            the modifyDate to set
	 */
	public void setModifyDate(String modifyDate) {
		this.modifyDate = modifyDate;
	}

}
