package jp.co.zallador.digitaljrtimetablesp.entity;

/**
 * Route image name plus the four integers ltx, lty, rbx and rby, read from one CSV line.
 */
public class RouteMapJoho {

	private String routeImageName;

	private int ltx;

	private int lty;

	private int rbx;

	private int rby;

	public RouteMapJoho(String line) {
		String[] conv = line.split(",", -1);
		setRouteImageName(conv[0]);
		// Each of the four numeric columns must parse as an int. Blank or decimal text throws
		// NumberFormatException, and no object is built.
		setLtx(Integer.parseInt(conv[1]));
		setLty(Integer.parseInt(conv[2]));
		setRbx(Integer.parseInt(conv[3]));
		setRby(Integer.parseInt(conv[4]));

	}

	/**
	 * @return the routeImageName
	 */
	public String getRouteImageName() {
		return routeImageName;
	}

	/**
	 * @param routeImageName the routeImageName to set
	 */
	public void setRouteImageName(String routeImageName) {
		this.routeImageName = routeImageName;
	}

	/**
	 * @return the ltx
	 */
	public int getLtx() {
		return ltx;
	}

	/**
	 * @return the lty
	 */
	public int getLty() {
		return lty;
	}

	/**
	 * @param ltx the ltx to set
	 */
	public void setLtx(int ltx) {
		this.ltx = ltx;
	}

	/**
	 * @param lty the lty to set
	 */
	public void setLty(int lty) {
		this.lty = lty;
	}

	/**
	 * @return the rbx
	 */
	public int getRbx() {
		return rbx;
	}

	/**
	 * @return the rby
	 */
	public int getRby() {
		return rby;
	}

	/**
	 * @param rbx the rbx to set
	 */
	public void setRbx(int rbx) {
		this.rbx = rbx;
	}

	/**
	 * @param rby the rby to set
	 */
	public void setRby(int rby) {
		this.rby = rby;
	}

}
