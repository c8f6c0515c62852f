/*
 * Holds a notice flag, which defaults to false, a notice time string and an error holder.
 */
package jp.co.zallador.digitaljrtimetablesp.dto;

import jp.co.zallador.digitaljrtimetablesp.entity.ErrorJoho;

/**
 * 注意事項を確認する
 */
public class JSE00103DTO {
    public boolean FlagNotice;
    public String NoticeTime;
    public ErrorJoho errorJoho;


}
