/*
 * Callbacks reporting whether a data download failed or finished successfully.
 */
package jp.co.zallador.digitaljrtimetablesp.utils;

public interface IDownloadDataListener {
    void onDownloadFailed();

    void onDownloadDone();
}
