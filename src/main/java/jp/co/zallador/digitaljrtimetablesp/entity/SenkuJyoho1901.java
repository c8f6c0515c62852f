/*
 * Plain holder for a route-section name, its direction label and its ID. All three are strings
 * that stay null until set, since there is no parsing constructor.
 */
package jp.co.zallador.digitaljrtimetablesp.entity;

public class SenkuJyoho1901 {
	/** 線区名 */
	private String senkuName;

	/** 線区方面 */
	private String senkuHoumen;

	/** 線区ID */
	private String senkuId;

	public String getSenkuName() {
		return senkuName;
	}

	public void setSenkuName(String senkuName) {
		this.senkuName = senkuName;
	}

	public String getSenkuId() {
		return senkuId;
	}

	public void setSenkuId(String senkuId) {
		this.senkuId = senkuId;
	}

	public String getSenkuHoumen() {
		return senkuHoumen;
	}

	public void setSenkuHoumen(String senkuHoumen) {
		this.senkuHoumen = senkuHoumen;
	}

}
