/*
 * Carries one URL string and an error holder, both null until assigned.
 */
package jp.co.zallador.digitaljrtimetablesp.dto;

import jp.co.zallador.digitaljrtimetablesp.entity.ErrorJoho;

/**
 * 運行情報一覧を取得する
 */
public class JSE00101DTO {
    public String jrURL;
    public ErrorJoho errorJoho;
}
