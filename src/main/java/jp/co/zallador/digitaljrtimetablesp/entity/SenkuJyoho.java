/*
 * Plain holder for a route-section name, its direction, a category kept in the field named
 * customize, and a header flag, all stored as strings. It has only the default constructor, so
 * every field is null until its setter runs.
 */
package jp.co.zallador.digitaljrtimetablesp.entity;

public class SenkuJyoho {

	/** 線区名称 */
	private String senkuName;

	/** 方面 */
	private String direction;

	/** カテゴリ */
	private String customize;

	/** ヘッダーフラグ */
	private String headerFlag;

	public String getSenkuName() {
		return senkuName;
	}

	public void setSenkuName(String senkuName) {
		this.senkuName = senkuName;
	}

	public String getDirection() {
		return direction;
	}

	public void setDirection(String direction) {
		this.direction = direction;
	}

	public String getCustomize() {
		return customize;
	}

	public void setCustomize(String customize) {
		this.customize = customize;
	}

	public String getHeaderFlag() {
		return headerFlag;
	}

	public void setHeaderFlag(String headerFlag) {
		this.headerFlag = headerFlag;
	}

}
