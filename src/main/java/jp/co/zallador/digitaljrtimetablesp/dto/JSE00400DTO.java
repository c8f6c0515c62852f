/*
 * Flat holder of thirteen public string arrays and an error holder, with no constructor, so every
 * array stays null until assigned. count is a plain int that nothing links to the arrays, so code
 * filling them must keep it in step.
 */
package jp.co.zallador.digitaljrtimetablesp.dto;

import jp.co.zallador.digitaljrtimetablesp.entity.ErrorJoho;

/**
 * 列車ボタンの一覧表示
 */
public class JSE00400DTO {
    public String[] toDoufukenmei;
    public String[] eki;
    public String[] ekiId;		// 駅ID
    public String[] kana;
    public String[] resshyaType;
    public String[] senku;
    public String[] senkuId;
    public String[] resshya;
    public String[] road;
    public String[] resshyaSenku;
    public String[] roadId;
    public String[] resshyaId;
    public String[] resshyaSenkuId;
    public int count; //配列の数を保持する
    public ErrorJoho errorJoho;
}
