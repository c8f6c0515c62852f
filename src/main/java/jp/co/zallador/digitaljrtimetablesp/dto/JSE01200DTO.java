/*
 * Carries only an error holder, which starts null.
 */
package jp.co.zallador.digitaljrtimetablesp.dto;

import jp.co.zallador.digitaljrtimetablesp.entity.ErrorJoho;

/**
 * 路線図のリンクをクリックした時の遷移先
 * 縦軸
 */
public class JSE01200DTO {
    public ErrorJoho errorJoho;
    public JSE01200DTO(){

    }
}
