/*
 * Bundles the lists of running-day calendars, train timetables and HenseiHyoJoho entries with one
 * TrainJoho, one BussinessInfo and an error holder. The constructor creates the three lists empty,
 * so they can be appended to at once. The single objects stay null until assigned.
 */
package jp.co.zallador.digitaljrtimetablesp.dto;

import java.util.ArrayList;
import java.util.List;

import jp.co.zallador.digitaljrtimetablesp.entity.BussinessInfo;
import jp.co.zallador.digitaljrtimetablesp.entity.ErrorJoho;
import jp.co.zallador.digitaljrtimetablesp.entity.HenseiHyoJoho;
import jp.co.zallador.digitaljrtimetablesp.entity.RunningDayCalendar;
import jp.co.zallador.digitaljrtimetablesp.entity.TrainJoho;
import jp.co.zallador.digitaljrtimetablesp.entity.TrainTimetable;

public class JSE00800DTO {
    public List<RunningDayCalendar> runningDayCalendars;
    public List<TrainTimetable> trainTimetables;
    public List<HenseiHyoJoho> henseiHyoJohos;
    public TrainJoho trainJoho;
    public BussinessInfo bussinessInfo;
    public ErrorJoho errorJoho;

    /**
     * The lists are initialised here, while trainJoho, bussinessInfo and errorJoho are left null.
     */
    public JSE00800DTO() {
        runningDayCalendars = new ArrayList<>();
        trainTimetables = new ArrayList<>();
        henseiHyoJohos = new ArrayList<>();
    }
}
