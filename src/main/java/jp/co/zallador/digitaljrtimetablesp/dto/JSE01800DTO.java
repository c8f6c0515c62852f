/*
 * Two string arrays, an int count and an error holder, all unset until filled by the caller.
 */
package jp.co.zallador.digitaljrtimetablesp.dto;

import jp.co.zallador.digitaljrtimetablesp.entity.ErrorJoho;

/**
 * 地方一覧を取得する
 */
public class JSE01800DTO {
    public String[] areaId;
    public String[] areaName;
    public int count;			// 配列の数を保持する
    public ErrorJoho errorJoho;
}
