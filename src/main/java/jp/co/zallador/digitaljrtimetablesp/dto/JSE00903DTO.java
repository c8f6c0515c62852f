/*
 * Wraps a list of KakuEkiJoho entries, created empty in the constructor, together with an error
 * holder that starts null.
 */
package jp.co.zallador.digitaljrtimetablesp.dto;

import java.util.ArrayList;
import java.util.List;

import jp.co.zallador.digitaljrtimetablesp.entity.ErrorJoho;
import jp.co.zallador.digitaljrtimetablesp.entity.KakuEkiJoho;

public class JSE00903DTO {
    public List<KakuEkiJoho> kakuEkiJohos;
    public ErrorJoho errorJoho;

    public JSE00903DTO() {
        kakuEkiJohos	  = new ArrayList<>();
    }

}
