package jp.co.zallador.digitaljrtimetablesp.entity;

/**
 * Composition table row read from a line of the form
 * "title,leftSide,rightSide,comment,imagePath". The image path is relative to
 * files/img_hensei/.
 */
public class HenseiHyoDetailJoho {

	/** 車両 */
	private String title;

	/** 左側 */
	private String leftSide;

	/** 右側 */
	private String rightSide;

	/** 最後尾 */
	private String comment;

	/** 編成画像パス */
	private String imagePath;

	/**
	 * コンストラクタ
	 * @param line CSV行
	 */
	public HenseiHyoDetailJoho(String line) {
		String[] conv = line.split(",", -1);
		title = conv[0];
		leftSide = conv[1];
		rightSide = conv[2];
		comment = conv[3];
		imagePath = conv[4];
	}

	public String getTitle() {
		return title;
	}

	public String getLeftSide() {
		return leftSide;
	}

	public String getRightSide() {
		return rightSide;
	}

	public String getComment() {
		return comment;
	}

	public String getImagePath() {
		return imagePath;
	}
}
