/*
 * Result holder with three string arrays, an int count, a flag string, a version string and an
 * error holder. All of them start unset, and count is not derived from the arrays.
 */
package jp.co.zallador.digitaljrtimetablesp.dto;

import jp.co.zallador.digitaljrtimetablesp.entity.ErrorJoho;

/**
 * 更新が必要か否かを判断する
 */
public class JSE00102DTO {
    public String[] updateLabel;
    public String[] updateDetail;
    public String[] updateSize;
    public int count;
    public String Flag;
    public String version;
    public ErrorJoho errorJoho;
}
