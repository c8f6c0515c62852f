package jp.co.zallador.digitaljrtimetablesp.entity;

/**
 * Line with its operation-info flag. Filled field by field through the setters; joho "1" means
 * there is operation info.
 */
public class UnkouLine {

	/** エリアID */
	private String areaID;

	/** 会社ID */
	private String companyID;

	/** 路線名 */
	private String lineName;

	/** 運行情報 */
	private String joho;

	public void setAreaID(String areaID) {
		this.areaID = areaID;
	}

	public void setCompanyID(String companyID) {
		this.companyID = companyID;
	}

	public String getLineName() {
		return lineName;
	}

	public void setLineName(String lineName) {
		this.lineName = lineName;
	}

	public String getJoho() {
		return joho;
	}

	public void setJoho(String joho) {
		this.joho = joho;
	}
}
