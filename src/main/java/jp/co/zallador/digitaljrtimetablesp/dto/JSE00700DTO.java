/*
 * Gathers one screen's data: a list of VetricalRouteJoho700 entries, an EkiJoho, an image path, a
 * HyperEkiJoho, a WalkEki list and an error holder. Only the two lists are created in the
 * constructor, so every other field stays null until a caller assigns it.
 */
package jp.co.zallador.digitaljrtimetablesp.dto;

import java.util.ArrayList;
import java.util.List;

import jp.co.zallador.digitaljrtimetablesp.entity.EkiJoho;
import jp.co.zallador.digitaljrtimetablesp.entity.ErrorJoho;
import jp.co.zallador.digitaljrtimetablesp.entity.HyperEkiJoho;
import jp.co.zallador.digitaljrtimetablesp.entity.VetricalRouteJoho700;
import jp.co.zallador.digitaljrtimetablesp.entity.WalkEki;

public class JSE00700DTO {
    public List<VetricalRouteJoho700> vetricalRouteJoho700s;
    public ErrorJoho errorJoho;
    public EkiJoho ekiJoho;
    public String imagePath;
    public HyperEkiJoho hyperEkiJoho;
    public List<WalkEki> walkEkiList;

    /**
     * Both lists start empty so callers can append to them without null checks.
     */
    public JSE00700DTO() {
        vetricalRouteJoho700s = new ArrayList<>();
        // 利用可能交通表示用歩行駅
        walkEkiList = new ArrayList<>();
    }
}
