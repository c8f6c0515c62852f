package jp.co.zallador.digitaljrtimetablesp.entity;

/**
 * Train type of the JSE00902 reply. Nothing in the tree builds or reads one, so it has no members.
 */
public class TrainTypeJoho {
}
