/*
 * A flag string and an error holder, both null after construction.
 */
package jp.co.zallador.digitaljrtimetablesp.dto;

import jp.co.zallador.digitaljrtimetablesp.entity.ErrorJoho;

public class JSE01500DTO {
    public String flag;
    public ErrorJoho errorJoho;

    public JSE01500DTO() {
    }

}
