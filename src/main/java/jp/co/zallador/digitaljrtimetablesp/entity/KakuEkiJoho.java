package jp.co.zallador.digitaljrtimetablesp.entity;

/**
 * Per-station row built from one CSV line with at least six fields.
 */
public class KakuEkiJoho {

	/**
	 * 駅ID
	 */
	private String id;

	/**
	 * 駅名
	 */
	private String name;

	/**
	 * 読み仮名
	 */
	private String kana;

	/**
	 * 到着時刻 フラグ
	 */
	private boolean showArvTimeFlg;

	/**
	 * 発車時刻 フラグ
	 */
	private boolean showDepTimeFlg;

	/**
	 * 路線名表示 フラグ
	 */
	private String showLineFLg;

	/**
	 * コンストラクタ
	 * @param csv
	 */
	public KakuEkiJoho(String csv) {

		// The -1 limit keeps trailing empty fields, so a blank sixth column becomes "" instead of
		// causing ArrayIndexOutOfBoundsException.
		String[] conv = csv.split(",",-1);

		setId(conv[0]);
		setName(conv[1]);
		setKana(conv[2]);
		// Only the exact text "1" counts as true. "0", "", " 1" or anything else gives false.
		setShowArvTimeFlg("1".equals(conv[3]) ? true : false);
		setShowDepTimeFlg("1".equals(conv[4]) ? true : false);
		// The line-name flag is kept as raw text, unlike the two time flags, which become
		// booleans.
		setShowLineFlg(conv[5]);
	}

	/**
	 * @return the id
	 */
	public String getId() {
		return id;
	}

	/**
	 * @return the name
	 */
	public String getName() {
		return name;
	}

	/**
	 * @return the kana
	 */
	public String getKana() {
		return kana;
	}

	/**
	 * @return the showArvTimeFlg
	 */
	public boolean isShowArvTimeFlg() {
		return showArvTimeFlg;
	}

	/**
	 * @return the showDepTimeFlg
	 */
	public boolean isShowDepTimeFlg() {
		return showDepTimeFlg;
	}

	/**
	 * @return the showLineFLg
	 */
	public String getShowLineFLg() {
		return showLineFLg;
	}

	/**
	 * @param id
	 *            the id to set
	 */
	public void setId(String id) {
		this.id = id;
	}

	/**
	 * @param name
	 *            the name to set
	 */
	public void setName(String name) {
		this.name = name;
	}

	/**
	 * @param kana
	 *            the kana to set
	 */
	public void setKana(String kana) {
		this.kana = kana;
	}

	/**
	 * @param showArvTimeFlg
	 *            the showArvTimeFlg to set
	 */
	public void setShowArvTimeFlg(boolean showArvTimeFlg) {
		this.showArvTimeFlg = showArvTimeFlg;
	}

	/**
	 * @param showDepTimeFlg
	 *            the showDepTimeFlg to set
	 */
	public void setShowDepTimeFlg(boolean showDepTimeFlg) {
		this.showDepTimeFlg = showDepTimeFlg;
	}

	/**
	 * @param showLineFlg
	 *            the showLineFlg to set
	 */
	public void setShowLineFlg(String showLineFlg) {
		this.showLineFLg = showLineFlg;
	}

}
