package jp.co.zallador.digitaljrtimetablesp.entity;

/**
 * Return route of the JSE01001 reply. Nothing in the tree builds or reads one, so it has no
 * members.
 */
public class BackRoad {
}
