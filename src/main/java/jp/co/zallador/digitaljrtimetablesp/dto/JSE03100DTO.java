/*
 * Holds six string arrays, an int count and an error holder, with no constructor, so every array
 * starts null and count starts at zero. The filler must set count to match the arrays.
 */
package jp.co.zallador.digitaljrtimetablesp.dto;

import jp.co.zallador.digitaljrtimetablesp.entity.ErrorJoho;

public class JSE03100DTO {
    public String[] resshya; // 列車種別名
    public String[] resshyaId; //　列車種別ID
    public String[] resshyaSenkuId; // 列車種別の路線ID
    public String[] resshyaSenku; // 列車種別の路線名
    public String[] retuban; // 列車名
    public String[] bhFlag; // 最新号・終了号FLAG
    public int count;
    public ErrorJoho errorJoho;

}
