/*
 * Wraps a list of SenkuJyohoJSE01300 entries and an error holder.
 */
package jp.co.zallador.digitaljrtimetablesp.dto;

import java.util.ArrayList;
import java.util.List;

import jp.co.zallador.digitaljrtimetablesp.entity.ErrorJoho;
import jp.co.zallador.digitaljrtimetablesp.entity.SenkuJyohoJSE01300;

/**
 * 路線図のリンクをクリックした時の遷移先
 * 路線図24時限
 */
public class JSE01300DTO {
    public List<SenkuJyohoJSE01300> senkuJyohoJSE01300List;
    public ErrorJoho errorJoho;

    /**
     * The list is created empty here so callers can append to it straight away.
     */
    public JSE01300DTO() {
        senkuJyohoJSE01300List = new ArrayList<>();
    }

}
