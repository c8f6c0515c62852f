/*
 * Two parallel-named string arrays and an error holder, all null until a caller fills them.
 */
package jp.co.zallador.digitaljrtimetablesp.dto;

import jp.co.zallador.digitaljrtimetablesp.entity.ErrorJoho;

/**
 * 運行会社一覧を取得する
 */
public class JSE00300DTO {
    public String[] eki;
    public String[] id;
    public ErrorJoho errorJoho;
}
