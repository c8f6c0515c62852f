/*
 * Holds four string arrays, an int count and an error holder, all unset at first, and count must
 * be kept in step by the filler.
 */
package jp.co.zallador.digitaljrtimetablesp.dto;

import jp.co.zallador.digitaljrtimetablesp.entity.ErrorJoho;

/**
 * 経由路線を表示する
 */
public class JSE01000DTO {
    public String[] startKuukou;
    public String[] startKuukouId;
    public String[] endKuukou;
    public String[] endKuukouId;
    public int count; //配列の数を保持する
    public ErrorJoho errorJoho;
}
