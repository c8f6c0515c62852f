/*
 * Pairs an EkiToriJyoho1900 with a JikokuTableJyoho. Both fields are public, can also be reached
 * through getters and setters, and start null.
 */
package jp.co.zallador.digitaljrtimetablesp.entity;

public class JikokuTable {

	public EkiToriJyoho1900 ekiToriJyoho;

	public JikokuTableJyoho jikokuTableJyoho;

	public EkiToriJyoho1900 getEkiToriJyoho() {
		return ekiToriJyoho;
	}

	public void setEkiToriJyoho(EkiToriJyoho1900 ekiToriJyoho) {
		this.ekiToriJyoho = ekiToriJyoho;
	}

	public JikokuTableJyoho getJikokuTableJyoho() {
		return jikokuTableJyoho;
	}

	public void setJikokuTableJyoho(JikokuTableJyoho jikokuTableJyoho) {
		this.jikokuTableJyoho = jikokuTableJyoho;
	}
}
