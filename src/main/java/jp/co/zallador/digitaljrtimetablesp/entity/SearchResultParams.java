/*
 * Holds the settings of a route search in public fields and serializes them as an ampersand-joined
 * key=value string in toString. The constructor calls init to load defaults, including the current
 * time via setDate. setDate also splits the date into year, month, day, hour and minute fields,
 * which toString and the getters read.
 */
package jp.co.zallador.digitaljrtimetablesp.entity;

import java.util.Calendar;
import java.util.Date;

import jp.co.zallador.digitaljrtimetablesp.function.CommonUtility;

public class SearchResultParams {

	/** 画面ID */
	public String gamenid;

	/** 出発駅 */
	public String dep_node;

	/** 到着駅 */
	public String arv_node;

	/** 経由駅1 */
	public String via_node01;

	/** 経由駅2 */
	public String via_node02;

	/** 経由駅3 */
	public String via_node03;

	/** 日付情報 */
	public Date date;

	/**
	 * The fields year through minute are derived by setDate. Assigning date directly leaves them
	 * out of step with it.
	 */
	public int year;

	public int month;

	public int day;

	public int hour;

	public int minute;

	/** 検索種別 */
	public String search_type;

	/** 新幹線 */
	public boolean shinkansen;

	/** 飛行機 */
	public boolean airplane;

	/** 寝台 */
	public boolean shindai;

	/** 特急 */
	public boolean express;

	/** のぞみ・ひかり */
	public boolean nozomi;

	/** バス */
	public boolean bus;

	/** 航路 */
	public boolean ship;

	/** JR */
	public boolean jr;

	/** 民鉄 */
	public boolean privately;

	/** 並替順 */
	public String sort;

	/** 乗換 */
	public String transfer;

	/** 最大経路数 */
	public int max_route;

	public boolean nearexpress;

	/** 運賃種別 */
	public String faretype;

	/** 各種パス使用チェック */
	public boolean use_pass;

	/** JRパス使用チェック */
	public boolean jrpass;

	/** ジパング会員 */
	public boolean zipangu;

	/** 18きっぷ使用チェック */
	public boolean kippu18;

	public SearchResultParams() {
		init();
	}

	/**
	 * Resets most fields but not use_pass, jrpass, zipangu or kippu18. After construction those
	 * four are false, and a later init call keeps whatever they were set to.
	 */
	public void init() {

		gamenid = "DT00601";
		dep_node = "";
		arv_node = "";
		via_node01 = "";
		via_node02 = "";
		via_node03 = "";

		setDate(new Date());

		search_type = "";
		shinkansen = true;
		airplane = true;
		shindai = true;
		express = true;
		nozomi = true;
		bus = true;
		ship = true;
		jr = true;
		privately = true;
		sort = "";
		transfer = "";
		max_route = 5;
		nearexpress = true;
		faretype = "";
	}

	@Override
	public String toString() {
		StringBuilder sb = new StringBuilder();

		sb.append("gamenid=");
		sb.append(gamenid);

		sb.append("&dep_node=");
		sb.append(dep_node);

		sb.append("&arv_node=");
		sb.append(arv_node);

		sb.append("&via_node01=");
		sb.append(via_node01);

		sb.append("&via_node02=");
		sb.append(via_node02);

		sb.append("&via_node03=");
		sb.append(via_node03);

		// The date block is left out when date is null. The date parts still hold whatever setDate
		// last computed, and year is appended as a plain int while the others go through their
		// getters.
		if (date != null) {
			sb.append("&year=");
			sb.append(year);

			sb.append("&month=");
			sb.append(getMonth());

			sb.append("&day=");
			sb.append(getDay());

			sb.append("&hour=");
			sb.append(getHour());

			sb.append("&minute=");
			sb.append(getMinute());
		}

		// search_type is left out when it is null or empty, which is its state after init.
		if (search_type != null && !search_type.equals("")) {
			sb.append("&search_type=");
			sb.append(search_type);
		}

		sb.append("&shinkansen=");
		sb.append(getBooleanString(shinkansen));

		sb.append("&bus=");
		sb.append(getBooleanString(bus));

		sb.append("&ship=");
		sb.append(getBooleanString(ship));

		sb.append("&airplane=");
		sb.append(getBooleanString(airplane));

		sb.append("&shindai=");
		sb.append(getBooleanString(shindai));

		sb.append("&express=");
		sb.append(getBooleanString(express));

		sb.append("&nozomi=");
		sb.append(getBooleanString(nozomi));

		sb.append("&jr=");
		sb.append(getBooleanString(jr));

		sb.append("&privately=");
		sb.append(getBooleanString(privately));

		sb.append("&sort=");
		// String fields are appended as they are, so a null sort, transfer or faretype is written
		// as the text null.
		sb.append(sort);

		sb.append("&transfer=");
		sb.append(transfer);

		sb.append("&max_route=");
		sb.append(max_route);

		sb.append("&nearexpress=");
		sb.append(getBooleanString(nearexpress));

		sb.append("&faretype=");
		sb.append(faretype);

		sb.append("&use_pass=");
		sb.append(getBooleanString(use_pass));

		sb.append("&jrpass=");
		sb.append(getBooleanString(jrpass));

		sb.append("&zipangu=");
		sb.append(getBooleanString(zipangu));

		// The key for kippu18 is written as 18kippu.
		sb.append("&18kippu=");
		sb.append(getBooleanString(kippu18));

		return sb.toString();
	}

	public void setDate(Date date) {
		this.date = date;

		// Passing null clears date but keeps the previous year through minute values.
		if (date == null) return;

		Calendar cal = Calendar.getInstance();
		cal.setTime(date);

		year = cal.get(Calendar.YEAR);
		// Calendar.MONTH counts from 0, so January comes back as 0 and is stored as 1.
		// Calendar.getInstance uses the default time zone, which decides the hour and minute read
		// here.
		month = cal.get(Calendar.MONTH) + 1;
		day = cal.get(Calendar.DATE);

		hour = cal.get(Calendar.HOUR_OF_DAY);
		minute = cal.get(Calendar.MINUTE);
	}

	/** 日付文字列の取得：年+月+日 */
	public String getDateStr(){
		// The int year is concatenated with the month and day strings, giving one string with no
		// separators.
		return year + getMonth() + getDay();
	}

	public String getMonth() {
		return CommonUtility.addZero(month, 2);
	}

	public String getDay() {
		return CommonUtility.addZero(day, 2);
	}

	public String getHour() {
		return CommonUtility.addZero(hour, 2);
	}

	public String getMinute() {
		return CommonUtility.addZero(minute, 2);
	}

	/**
	 * boolean値の文字列化
	 * @param b true/false値
	 * @return 文字列： on/off
	 */
	private String getBooleanString(boolean b) {
		return b ? "on" : "off";
	}

}
