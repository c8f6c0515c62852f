/*
 * Carries the sorting and display data for one route: six lists of type, name, destination, stop,
 * base and KakuEkiJoho entries, a RouteAreaJoho902 and an error holder. It also holds a boolean
 * tempSortJoho, which defaults to false, and a string excp_hensei. The constructor creates all six
 * lists empty and sets excp_hensei to an empty string, so those can be read without null checks.
 * routeAreaJoho and errorJoho remain null until assigned.
 */
package jp.co.zallador.digitaljrtimetablesp.dto;

import java.util.ArrayList;
import java.util.List;

import jp.co.zallador.digitaljrtimetablesp.entity.DestSortJoho;
import jp.co.zallador.digitaljrtimetablesp.entity.ErrorJoho;
import jp.co.zallador.digitaljrtimetablesp.entity.KakuEkiJoho;
import jp.co.zallador.digitaljrtimetablesp.entity.RouteAreaJoho902;
import jp.co.zallador.digitaljrtimetablesp.entity.SortBaseEkiJoho;
import jp.co.zallador.digitaljrtimetablesp.entity.StopSortJoho;
import jp.co.zallador.digitaljrtimetablesp.entity.TrainNameJoho;
import jp.co.zallador.digitaljrtimetablesp.entity.TrainTypeJoho;

public class JSE00902DTO {
    public List<TrainTypeJoho> trainTypeJohos;
    public List<TrainNameJoho> trainNameJohos;
    public List<DestSortJoho> destSortJohos;
    public List<StopSortJoho> stopSortJohos;
    public List<SortBaseEkiJoho> sortBaseEkiJohos;
    public List<KakuEkiJoho> kakuEkiJohos;
    public RouteAreaJoho902 routeAreaJoho;
    public ErrorJoho errorJoho;

    /**
     * No constructor assignment, so it starts false.
     */
    public boolean tempSortJoho;
    public String excp_hensei;

    /**
     * コンストラクタ
     */
    public JSE00902DTO() {
        // Starts as an empty string rather than null, so string calls on it are valid right after
        // construction.
        excp_hensei = "";

        // Each list starts empty and non-null.
        trainTypeJohos	  = new ArrayList<>();
        trainNameJohos    = new ArrayList<>();
        destSortJohos 	  = new ArrayList<>();
        stopSortJohos 	  = new ArrayList<>();
        sortBaseEkiJohos  = new ArrayList<>();
        kakuEkiJohos	  = new ArrayList<>();
    }
}
