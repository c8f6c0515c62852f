/*
 * Holds a list of WalkEki1902 entries, an int count and an error holder.
 */
package jp.co.zallador.digitaljrtimetablesp.dto;

import java.util.ArrayList;

import jp.co.zallador.digitaljrtimetablesp.entity.ErrorJoho;
import jp.co.zallador.digitaljrtimetablesp.entity.WalkEki1902;

/**
 * 路線詳細画面地図表示の情報を取得する。
 */
public class JSE01902DTO {
    public ArrayList<WalkEki1902> walkEki1902;
    public int count;
    public ErrorJoho errorJoho;


    /**
     * The list starts empty, and count stays zero until it is set separately.
     */
    public JSE01902DTO() {

        walkEki1902 = new ArrayList<>();
    }

}
