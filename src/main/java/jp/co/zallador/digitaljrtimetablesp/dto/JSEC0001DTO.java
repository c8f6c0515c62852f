/*
 * Holds RiyohiTypeJoho and RiyohiJoho lists plus an error holder.
 */
package jp.co.zallador.digitaljrtimetablesp.dto;

import java.util.ArrayList;
import java.util.List;

import jp.co.zallador.digitaljrtimetablesp.entity.ErrorJoho;
import jp.co.zallador.digitaljrtimetablesp.entity.RiyohiJoho;
import jp.co.zallador.digitaljrtimetablesp.entity.RiyohiTypeJoho;

public class JSEC0001DTO {
    public List<RiyohiTypeJoho> riyohiTypeJohos;
    public List<RiyohiJoho> riyohiJohos;
    public ErrorJoho errorJoho;

    /**
     * Both lists start empty so callers can add entries without null checks, while errorJoho stays
     * null.
     */
    public JSEC0001DTO() {
        riyohiTypeJohos = new ArrayList<>();
        riyohiJohos = new ArrayList<>();
    }
}
