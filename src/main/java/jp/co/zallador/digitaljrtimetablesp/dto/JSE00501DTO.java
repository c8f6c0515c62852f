/*
 * Wraps a list of VetricalRouteJoho entries together with an error holder.
 */
package jp.co.zallador.digitaljrtimetablesp.dto;

import java.util.ArrayList;
import java.util.List;

import jp.co.zallador.digitaljrtimetablesp.entity.ErrorJoho;
import jp.co.zallador.digitaljrtimetablesp.entity.VetricalRouteJoho;

public class JSE00501DTO {
    public List<VetricalRouteJoho> vetricalRouteJohos;
    public ErrorJoho errorJoho;

    /**
     * The list is created here so callers can add entries at once, while errorJoho stays null.
     */
    public JSE00501DTO() {
        vetricalRouteJohos = new ArrayList<VetricalRouteJoho>();
    }

}
