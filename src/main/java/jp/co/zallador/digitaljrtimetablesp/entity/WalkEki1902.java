package jp.co.zallador.digitaljrtimetablesp.entity;

/**
 * Walking-distance station of the JSE01902 reply. Nothing in the tree builds or reads one, so it
 * has no members.
 */
public class WalkEki1902 {
}
