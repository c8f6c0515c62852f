/*
 * Holds a list of HyperRouteJoho entries and an error holder.
 */
package jp.co.zallador.digitaljrtimetablesp.dto;

import java.util.ArrayList;
import java.util.List;

import jp.co.zallador.digitaljrtimetablesp.entity.ErrorJoho;
import jp.co.zallador.digitaljrtimetablesp.entity.HyperRouteJoho;

public class JSE01700DTO {
    public ErrorJoho errorJoho;
    public List<HyperRouteJoho> hyperRouteJohos;

    /**
     * Only the list is initialised here, and errorJoho stays null.
     */
    public JSE01700DTO() {
        hyperRouteJohos = new ArrayList<>();
    }
}
