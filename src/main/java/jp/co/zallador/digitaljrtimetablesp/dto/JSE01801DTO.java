/*
 * Holds an int count, a list of IndexArea entries and an error holder.
 */
package jp.co.zallador.digitaljrtimetablesp.dto;

import java.util.ArrayList;
import java.util.List;

import jp.co.zallador.digitaljrtimetablesp.entity.ErrorJoho;
import jp.co.zallador.digitaljrtimetablesp.entity.IndexArea;

public class JSE01801DTO {
    public int count;
    public List<IndexArea> indexArea;
    public ErrorJoho errorJoho;

    /**
     * The list starts empty, while count stays zero until it is set explicitly.
     */
    public JSE01801DTO() {
        indexArea = new ArrayList<>();
    }
}
