/*
 * Holds two lists, of ComeRoad and BackRoad entries, plus an error holder.
 */
package jp.co.zallador.digitaljrtimetablesp.dto;

import java.util.ArrayList;
import java.util.List;

import jp.co.zallador.digitaljrtimetablesp.entity.BackRoad;
import jp.co.zallador.digitaljrtimetablesp.entity.ComeRoad;
import jp.co.zallador.digitaljrtimetablesp.entity.ErrorJoho;

public class JSE01001DTO {
    public List<ComeRoad> ComeRoadJohos;
    public List<BackRoad> BackRoadJohos;
    public ErrorJoho errorJoho;

    /**
     * Both lists start empty so entries can be added immediately, while errorJoho stays null.
     */
    public JSE01001DTO() {
        ComeRoadJohos = new ArrayList<>();
        BackRoadJohos = new ArrayList<>();
    }

}
