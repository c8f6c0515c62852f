package jp.co.zallador.digitaljrtimetablesp.entity;

/**
 * Route area row. The first seven columns are required, the eighth and ninth are optional, and any
 * further columns are ignored.
 */
public class RouteAreaJoho {

	private String routeAreaName;

	private String type;

	private String customize;

	private String oppositeRouteId;

	private String comment;

	private String modifyDate;

	private String oppositeRouteName;

	private String routeName;

	private String commentAndLink;

	public RouteAreaJoho(String line) {
		// The -1 limit keeps trailing empty fields, so a line ending in "," still counts toward
		// conv.length.
		String[] conv = line.split(",", -1);
		setRouteAreaName(conv[0]);
		setType(conv[1]);
		setCustomize(conv[2]);
		setOppositeRouteId(conv[3]);
		setComment(conv[4]);
		setModifyDate(conv[5]);
		// A line with fewer than seven fields throws ArrayIndexOutOfBoundsException before this
		// point is passed.
		setOppositeRouteName(conv[6]);
		// A seven-field line leaves routeName and commentAndLink null. A present but empty field
		// gives "" instead, so callers must handle both null and "".
		if(conv.length >= 8) {
			setRouteName(conv[7]);
		}
		if(conv.length >= 9) {
			setCommentAndLink(conv[8]);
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
	 * @return the customize
	 */
	public String getCustomize() {
		return customize;
	}

	/**
	 * @return the oppositeRouteId
	 */
	public String getOppositeRouteId() {
		return oppositeRouteId;
	}

	/**
	 * @return the comment
	 */
	public String getComment() {
		return comment;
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
	 * @param customize
	 *            the customize to set
	 */
	public void setCustomize(String customize) {
		this.customize = customize;
	}

	/**
	 * @param oppositeRouteId
	 *            the oppositeRouteId to set
	 */
	public void setOppositeRouteId(String oppositeRouteId) {
		this.oppositeRouteId = oppositeRouteId;
	}

	/**
	 * @param comment
	 *            the comment to set
	 */
	public void setComment(String comment) {
		this.comment = comment;
	}

	/**
	 * @param modifyDate
	 *            the modifyDate to set
	 */
	public void setModifyDate(String modifyDate) {
		this.modifyDate = modifyDate;
	}

	/**
	 * @return the oppositeRouteName
	 */
	public String getOppositeRouteName() {
		return oppositeRouteName;
	}

	/**
	 * @param oppositeRouteName the oppositeRouteName to set
	 */
	public void setOppositeRouteName(String oppositeRouteName) {
		this.oppositeRouteName = oppositeRouteName;
	}

	/**
	 * @return the routeName
	 */
	public String getRouteName() {
		return routeName;
	}

	/**
	 * @param routeName the routeName to set
	 */
	public void setRouteName(String routeName) {
		this.routeName = routeName;
	}

	/**
	 * @return the commentAndLink
	 */
	public String getCommentAndLink() {
		return commentAndLink;
	}

	/**
	 * @param commentAndLink the commentAndLink to set
	 */
	public void setCommentAndLink(String commentAndLink) {
		this.commentAndLink = commentAndLink;
	}


}
