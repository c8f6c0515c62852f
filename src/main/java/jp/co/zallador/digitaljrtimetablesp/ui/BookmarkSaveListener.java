/*
 * Single-method callback that takes no arguments and returns nothing.
 */
package jp.co.zallador.digitaljrtimetablesp.ui;

public interface BookmarkSaveListener {
    void onBookmarkSave();
}
