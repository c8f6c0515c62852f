/*
 * Plain result holder of four string arrays, a count and an error holder, with no constructor, so
 * every field starts null or zero. Nothing ties count to the arrays, so code that fills them must
 * set it as well.
 */
package jp.co.zallador.digitaljrtimetablesp.dto;

import jp.co.zallador.digitaljrtimetablesp.entity.ErrorJoho;

/**
 * 沿線一覧を取得する
 */
public class JSE00100DTO {
    public String[] eki;
    public String[] ekiId;		// 駅ID
    public String[] kana;
    public String[] hyperdiaEki;	// HyperDIA駅名
    public int count;			// 配列の数を保持する
    public ErrorJoho errorJoho;
}
