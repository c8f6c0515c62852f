package jp.co.zallador.digitaljrtimetablesp.entity;

/**
 * Route element of the JSE00501 reply. Nothing in the tree builds or reads one, so it has no
 * members.
 */
public class VetricalRouteJoho {
}
