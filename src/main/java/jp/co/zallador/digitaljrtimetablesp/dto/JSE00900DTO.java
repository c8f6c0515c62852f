/*
 * Collects EkiToriJoho entries, timetable rows as string arrays, running entries, colour rows, a
 * RouteAreaJoho, a TimetableDisplayPos and an error holder. The constructor makes the four lists
 * empty and non-null. The other three fields start null and must be assigned before use.
 */
package jp.co.zallador.digitaljrtimetablesp.dto;

import java.util.ArrayList;
import java.util.List;

import jp.co.zallador.digitaljrtimetablesp.entity.EkiToriJoho;
import jp.co.zallador.digitaljrtimetablesp.entity.ErrorJoho;
import jp.co.zallador.digitaljrtimetablesp.entity.RouteAreaJoho;
import jp.co.zallador.digitaljrtimetablesp.entity.TimetableDisplayPos;

public class JSE00900DTO {

    public List<EkiToriJoho> ekiToriJohos;
    public List<String[]> timetableJohos; // 時刻表情報を貯めるString[]の配列。
    public List<String> unkoJohos; // 時刻表に対応した運行情報を貯めるための配列。
    public List<String[]> colors; // 時刻表の背景色が入った、String[]の配列。
    public RouteAreaJoho routeAreaJoho;
    public TimetableDisplayPos timetableDisplayPos; //縦軸時刻表示、更新ボタンの位置を変更するクラス。
    public ErrorJoho errorJoho;

    /**
     * Every list is created empty here, so appending is possible right after construction.
     */
    public JSE00900DTO() {
        ekiToriJohos = new ArrayList<>();
        timetableJohos = new ArrayList<>();
        unkoJohos = new ArrayList<>();
        colors = new ArrayList<>();
    }
}
