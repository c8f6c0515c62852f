/*
 * Collects the lines of one timetable section, keyed by a type code fixed at construction, and
 * then turns them into arrays. Callers construct it with a type, pass each line to
 * JikokuTableJyohoCsv, then call listToArray before reading getJyoho, getTrainName or getTrainId.
 * Until listToArray runs, those arrays are null.
 */
package jp.co.zallador.digitaljrtimetablesp.entity;

import java.util.ArrayList;
import java.util.List;

public class JikokuTableJyoho {

	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}


	public String [] getTrainName() {
		return trainName;
	}

	public void setTrainName(String [] trainName) {
		this.trainName = trainName;
	}

	public String [] getTrainId() {
		return trainId;
	}

	public void setTrainId(String [] trainId) {
		this.trainId = trainId;
	}

	private String [] trainName;

	private String [] trainId;


	/** 各列車の情報 */
	private String [] jyoho;

	/**
	 * 種別
	 */
	private String type;

	public String[] getJyoho() {
		return jyoho;
	}

	public void setJyoho(String[] jyoho) {
		this.jyoho = jyoho;
	}



	private List<String> jyohoList;

	private List<String> trainNameList;

	private List<String> trainIdList;

	/**
	 * Lists are created only for A01, B03, B04 and B05. For any other code they stay null and both
	 * later methods do nothing. A null type throws NullPointerException here.
	 */
	public JikokuTableJyoho(String type) {

		setType(type);

		if(type.equals("A01")) {
			this.jyohoList = new ArrayList<>();
		}
		if(type.equals("B03")) {
			this.jyohoList = new ArrayList<>();
			this.trainNameList = new ArrayList<>();
			this.trainIdList = new ArrayList<>();
		}
		if(type.equals("B04")) {
			this.jyohoList = new ArrayList<>();
		}
		if(type.equals("B05")) {
			this.jyohoList = new ArrayList<>();
		}

	}


	/**
	 * Rebuilds the arrays from the whole list on every call, so a second call after more lines
	 * includes every line added so far.
	 */
	public void listToArray(){

		if(type.equals("A01")) {
			jyoho = new String[jyohoList.size()];
			jyohoList.toArray(jyoho);
		}
		if(type.equals("B03")) {
			jyoho = new String[jyohoList.size()];
			jyohoList.toArray(jyoho);

			trainName = new String[trainNameList.size()];
			trainId = new String[trainIdList.size()];

			trainNameList.toArray(trainName);
			trainIdList.toArray(trainId);

		}
		if(type.equals("B04")) {
			jyoho = new String[jyohoList.size()];
			jyohoList.toArray(jyoho);
		}
		if(type.equals("B05")) {
			jyoho = new String[jyohoList.size()];
			jyohoList.toArray(jyoho);
		}
	}


	public void JikokuTableJyohoCsv(String line){

		if(type.equals("A01")) {
			jyohoList.add(line);
		}

		if(type.equals("B03")) {

			jyohoList.add(line);
			// 「列車名|列車ID」形式。IDが無い場合は空文字
			String [] conv = line.split("\\|", -1);
			// A trailing bar, as in "X|", gives two parts and an empty ID. That is the same result
			// as a line with no bar.
			if(conv.length > 1) {
				trainNameList.add(conv[0]);
				trainIdList.add(conv[1]);
			} else {
				trainNameList.add(conv[0]);
				trainIdList.add("");
			}
		}

		if(type.equals("B04")) {
			jyohoList.add(line);
		}



		if(type.equals("B05")) {
			jyohoList.add(line);
		}
	}

}
