/*
 * Holds one HyperEkiJoho and an error holder, both null after construction.
 */
package jp.co.zallador.digitaljrtimetablesp.dto;

import jp.co.zallador.digitaljrtimetablesp.entity.ErrorJoho;
import jp.co.zallador.digitaljrtimetablesp.entity.HyperEkiJoho;

public class JSEC0002DTO {
    public HyperEkiJoho hyperEkiJoho;
    public ErrorJoho errorJoho;

    public JSEC0002DTO() {
    }

}
