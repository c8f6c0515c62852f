package jp.co.zallador.digitaljrtimetablesp.entity;

import jp.co.zallador.digitaljrtimetablesp.function.CommonUtility;

/**
 * One row of the bookmark file: "name,brief,type,info,date". The date starts as the time the
 * bookmark is made (yyyyMMddHHmmss) unless setDate is called.
 */
public class Bookmark {

	/** 名前 */
	private String name;

	/** 概要 */
	private String brief;

	/** 種別 (画面ID) */
	private String type;

	/** 画面パラメータ */
	private String info;

	/** 登録日時 */
	private String date;

	/**
	 * コンストラクタ
	 * @param type 画面ID
	 */
	public Bookmark(String type) {
		this.type = type;
		this.date = CommonUtility.getCurrentFormatDate();
	}

	public String getType() {
		return type;
	}

	public void setName(String name) {
		this.name = name;
	}

	public void setBrief(String brief) {
		this.brief = brief;
	}

	public void setInfo(String info) {
		this.info = info;
	}

	public void setDate(String date) {
		this.date = date;
	}

	/**
	 * @return the five fields in file order: name, brief, type, info, date
	 */
	public String[] toArray() {
		return new String[] { name, brief, type, info, date };
	}
}
