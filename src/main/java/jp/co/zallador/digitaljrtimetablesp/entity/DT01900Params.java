package jp.co.zallador.digitaljrtimetablesp.entity;

/**
 * Parameters of the transfer timetable screen, held in GlobalVariable1900. Nothing reads or sets
 * one, so it has no members.
 */
public class DT01900Params {
}
