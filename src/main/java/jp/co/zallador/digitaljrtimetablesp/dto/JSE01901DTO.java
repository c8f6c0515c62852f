/*
 * Holds a list of SenkuJyoho1901 entries, an int count and an error holder.
 */
package jp.co.zallador.digitaljrtimetablesp.dto;

import java.util.ArrayList;

import jp.co.zallador.digitaljrtimetablesp.entity.ErrorJoho;
import jp.co.zallador.digitaljrtimetablesp.entity.SenkuJyoho1901;

/**
 * 路線図24時限縦軸の地図表示の情報を取得する。
 */
public class JSE01901DTO {
    public ArrayList<SenkuJyoho1901> senkuJyoho1901;
    public int count;
    public ErrorJoho errorJoho;

    /**
     * The list starts empty, and count is not updated when entries are added.
     */
    public JSE01901DTO() {

        senkuJyoho1901 = new ArrayList<>();
    }


}
