package jp.co.zallador.digitaljrtimetablesp.entity;

/**
 * Name, start and end values are kept exactly as read. The line needs at least three fields or the
 * constructor throws.
 */
public class RouteNameJoho {

	private String name;

	private String startPos;

	private String endPos;

	public RouteNameJoho(String line) {
		String[] conv = line.split(",", -1);
		setName(conv[0]);
		setStartPos(conv[1]);
		setEndPos(conv[2]);

	}

	/**
	 * @return the name
	 */
	public String getName() {
		return name;
	}

	/**
	 * @return the startPos
	 */
	public String getStartPos() {
		return startPos;
	}

	/**
	 * @return the endPos
	 */
	public String getEndPos() {
		return endPos;
	}

	/**
	 * @param name the name to set
	 */
	public void setName(String name) {
		this.name = name;
	}

	/**
	 * @param startPos the startPos to set
	 */
	public void setStartPos(String startPos) {
		this.startPos = startPos;
	}

	/**
	 * @param endPos the endPos to set
	 */
	public void setEndPos(String endPos) {
		this.endPos = endPos;
	}

}
