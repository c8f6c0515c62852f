/*
 * Holds four string arrays, an int count and an error holder, with no constructor, so all fields
 * start null or zero and count must be set alongside the arrays.
 */
package jp.co.zallador.digitaljrtimetablesp.dto;

import jp.co.zallador.digitaljrtimetablesp.entity.ErrorJoho;

public class JSE00703DTO {
    public String[] eki;
    public String[] ekiId;		// 駅ID
    public String[] kana;
    public String[] toDoufukenmei;
    public int count;			// 配列の数を保持する
    public ErrorJoho errorJoho;
}
