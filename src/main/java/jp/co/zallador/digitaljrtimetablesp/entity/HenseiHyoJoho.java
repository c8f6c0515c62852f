/*
 * Holds one header record parsed from a comma-separated line, plus a list of HenseiHyoDetailJoho
 * rows that is appended to after construction. The constructor reads the classification from
 * column 0 and the record count from column 1.
 */
package jp.co.zallador.digitaljrtimetablesp.entity;

import java.util.ArrayList;
import java.util.List;

public class HenseiHyoJoho {


	private List<HenseiHyoDetailJoho> henseiHyoDetailJohos;


	/** 分類項目名 */
	private String classification;

	/**
	 * 件数
	 */
	private int recordCount;


	public HenseiHyoJoho(String line) {
		this.henseiHyoDetailJohos = new ArrayList<>();

		String[] convertLine = line.split(",", -1);

		setClassification(convertLine[0]);

		// Throws NumberFormatException if column 1 is not an integer. A line with no comma fails
		// one step earlier with ArrayIndexOutOfBoundsException. The count is never checked against
		// how many details are added later.
		int selectDateNum    = Integer.parseInt(convertLine[1]);
		setRecordCount(selectDateNum);
	}


	public void addDetailJoho(HenseiHyoDetailJoho e){
		henseiHyoDetailJohos.add(e);
	}

	public void addDetailJoho(String line) {
		addDetailJoho(new HenseiHyoDetailJoho(line));
	}


	public List<HenseiHyoDetailJoho> getHenseiHyoDetailJohos() {
		return henseiHyoDetailJohos;
	}


	public void setHenseiHyoDetailJohos(
			List<HenseiHyoDetailJoho> henseiHyoDetailJohos) {
		this.henseiHyoDetailJohos = henseiHyoDetailJohos;
	}

	public String getClassification() {
		return classification;
	}

	public void setClassification(String classification) {
		this.classification = classification;
	}

	public int getRecordCount() {
		return recordCount;
	}

	public void setRecordCount(int recordCount) {
		this.recordCount = recordCount;
	}

}
