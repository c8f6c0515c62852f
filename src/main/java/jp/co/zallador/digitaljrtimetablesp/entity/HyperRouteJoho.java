package jp.co.zallador.digitaljrtimetablesp.entity;

/**
 * Route link read from one CSV line. ltx, lty, rbx and rby are not read by the constructor, so
 * they stay 0 until their setters are called.
 */
public class HyperRouteJoho {

	/** 経路系統 */
	private String lineName;

	/** 方面名 */
	private String homenName;

	/** 次ノードID */
	private String nextNodeId;

	/**
	 * 左上X
	 */
	private int ltx;

	/**
	 * 左上ｙ
	 */
	private int lty;

	/**
	 * 右下X
	 */
	private int rbx;

	/**
	 * 右下ｙ
	 */
	private int rby;

	public HyperRouteJoho(String line) {
		// The -1 limit keeps trailing empty fields, so a blank third field becomes "". A line with
		// fewer than three fields throws ArrayIndexOutOfBoundsException.
		String[] conv = line.split(",", -1);

		setLineName(conv[0]);
		setHomenName(conv[1]);
		setNextNodeId(conv[2]);
	}

	/**
	 * @return the lineName
	 */
	public String getLineName() {
		return lineName;
	}

	/**
	 * @param lineName
	 *            the lineName to set
	 */
	public void setLineName(String lineName) {
		this.lineName = lineName;
	}

	/**
	 * @return the homenName
	 */
	public String getHomenName() {
		return homenName;
	}

	/**
	 * @param homenName
	 *            the homenName to set
	 */
	public void setHomenName(String homenName) {
		this.homenName = homenName;
	}

	/**
	 * @return the nextNodeId
	 */
	public String getNextNodeId() {
		return nextNodeId;
	}

	/**
	 * @param nextNodeId
	 *            the nextNodeId to set
	 */
	public void setNextNodeId(String nextNodeId) {
		this.nextNodeId = nextNodeId;
	}


	public int getLtx() {
		return ltx;
	}


	public void setLtx(int ltx) {
		this.ltx = ltx;
	}


	public int getLty() {
		return lty;
	}


	public void setLty(int lty) {
		this.lty = lty;
	}


	public int getRbx() {
		return rbx;
	}


	public void setRbx(int rbx) {
		this.rbx = rbx;
	}


	public int getRby() {
		return rby;
	}


	public void setRby(int rby) {
		this.rby = rby;
	}
}
