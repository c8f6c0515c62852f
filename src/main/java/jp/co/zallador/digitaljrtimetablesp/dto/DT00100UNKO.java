/*
 * Holds an error holder and a string-to-string result map, both null until a caller assigns them.
 */
package jp.co.zallador.digitaljrtimetablesp.dto;

import java.util.HashMap;

import jp.co.zallador.digitaljrtimetablesp.entity.ErrorJoho;

public class DT00100UNKO {
    public ErrorJoho errorJoho;
    public HashMap<String,String> unkouResult;
}
