/*
 * Asks the server whether data needs updating and, if so, downloads it while polling the download
 * size into a progress dialog. checkDataUpdated fetches the JSE00102 reply on the calling thread;
 * when its flag is not "0" it downloads straight away on Wi-Fi or after the user confirms.
 * download then starts MyThread, which fetches JSE01200 and posts the reply to handler01200, and
 * updateThread, which polls progress once a second. cancelFlag, progress and mProgressDlg are
 * shared by these threads: the handler or a dialog dismissal sets cancelFlag, which ends the poll
 * loop. Each path of the flow ends with the optional ContinueListener being called.
 */
package jp.co.zallador.digitaljrtimetablesp.utils;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import java.util.HashMap;
import java.util.Map;

import jp.co.zallador.digitaljrtimetablesp.R;
import jp.co.zallador.digitaljrtimetablesp.dto.JSE00102DTO;
import jp.co.zallador.digitaljrtimetablesp.dto.JSE01200DTO;
import jp.co.zallador.digitaljrtimetablesp.entity.ErrorJoho;
import jp.co.zallador.digitaljrtimetablesp.function.CommonUtility;
import jp.co.zallador.digitaljrtimetablesp.ui.MyProgressBar;

public class DownloadDataHelper {

    private Context context;

    /**
     * Percentage that updateThread computes from the downloaded and total sizes; the poll loop
     * ends once it reaches 100.
     */
    private int progress = 0;
    /**
     * True stops the poll loop and makes handler01200 ignore a reply; set by a handled reply and
     * by dismissing the dialog, and cleared by downloadData.
     */
    private boolean cancelFlag;
    private float sumnum = 0;
    private IDownloadDataListener listener;
    private MyProgressBar mProgressDlg;
    /**
     * Set to 1 after the first successful reply and never reset, so onDownloadDone fires at most
     * once per helper.
     */
    private int count = 0;
    /**
     * When false, download() runs without a dialog; downloadMap always shows one.
     */
    private boolean isShowProgress = true;

    public DownloadDataHelper(Context context) {
        this.context = context;
    }

    public DownloadDataHelper(Context context, boolean isShowProgress) {
        this.context = context;
        this.isShowProgress = isShowProgress;
    }

    public void setDownloadListener(IDownloadDataListener listener) {
        this.listener = listener;
    }


    /**
     * Created without a Looper, so it binds to the looper of the thread that constructs the
     * helper, and replies from MyThread are handled there. The continue listener runs first, for
     * every message, before any check.
     */
    Handler handler01200 = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (mContinueListener != null) {
                mContinueListener.continueExecution();
            }

            // MyThread always sets arg1 to 1; a message with 0 carries no reply and ends here.
            if (msg.arg1 == 0) {
                return;
            }
            String csvData = (String) msg.obj;
            // Parsed before the cancel check, so a server error message is still shown for a reply
            // that arrives after the dialog was dismissed.
            JSE01200DTO jse01200 = analyzeJSE01200Csv(csvData);
            ErrorJoho ej = jse01200.errorJoho;
            // A reply that arrives after a cancel is otherwise ignored: no done callback and no
            // dialog change.
            if (cancelFlag == false) {
                if ("0".equals(ej.getErrCode())) {
                    if (count == 0) {
                        if (listener != null) {
                            listener.onDownloadDone();
                        }
                    }
                    count = 1;
                }
                if (mProgressDlg != null) {
                    mProgressDlg.colseDialog();
                    mProgressDlg = null;
                }
                // The reply ends the progress poll, also without a dialog or below 100%.
                cancelFlag = true;
            }
        }
    };


    /**
     * Reads only the first line, as the error status; a non-"0" code shows the server's message at
     * once.
     */
    private JSE01200DTO analyzeJSE01200Csv(String csvStr) {
        String rowDatas[] = csvStr.split("\n"); // csvを改行で分ける
        ErrorJoho ej = new ErrorJoho(rowDatas[0]);

        JSE01200DTO jse01200 = new JSE01200DTO();
        jse01200.errorJoho = ej;

        if (!"0".equals(ej.getErrCode())) {
            //エラーメッセージダイアログの表示
            CommonUtility.showErrorMessage(context, ej.getErrMsg());
        }
        return jse01200;
    }

    public JSE00102DTO analyzeJSE00102Csv(String csvStr) {
        String rowData[] = csvStr.split("\n");// csvを改行で分ける
        JSE00102DTO jse00102 = new JSE00102DTO();
        ErrorJoho ej = new ErrorJoho(rowData[1]);
        jse00102.errorJoho = ej;
        // データの更新があるかないかのフラグ
        if ("0".equals(ej.getErrCode())) {
            // A limit of -1 keeps trailing empty fields, so "1," yields two fields with an empty
            // version.
            String temp[] = rowData[2].split(",", -1);
            // With no comma there is one field and version stays unset.
            if (temp.length < 2) {
                jse00102.Flag = temp[0];
            } else {
                jse00102.Flag = temp[0];
                jse00102.version = temp[1];
            }

            int updateCount = Integer.valueOf(rowData[3]);
            jse00102.count = updateCount;
            jse00102.updateLabel = new String[updateCount];
            jse00102.updateSize = new String[updateCount];

            for (int i = 0; i < updateCount; i++) {
                String temp2[] = rowData[i + 4].split(",", -1);
                jse00102.updateLabel[i] = temp2[0];
                jse00102.updateSize[i] = temp2[1];
            }
        }

        return jse00102;
    }


    /**
     * Blocks on the network through CommonUtility.loadCsv on the calling thread. Returns true only
     * when the server reports no update (Flag "0"); returns false on an error code or when an
     * update is offered. The continue listener is still called on every path: directly, from a
     * dialog button, or from handler01200 when the download reply arrives.
     */
    public boolean checkDataUpdated() {

        Map<String, String> params = new HashMap<String, String>();

        params.put("target", "JSE00102");

        StringBuilder buff = new StringBuilder();

        for (String key : params.keySet()) {

            buff.append(key).append("=").append(params.get(key)).append("&");

        }
        // The map holds one entry, so the query is "target=JSE00102"; this drops the trailing "&".
        buff.deleteCharAt(buff.length() - 1);

        String param = buff.toString();

        String str = CommonUtility.loadCsv(param);

        JSE00102DTO jse00102 = analyzeJSE00102Csv(str);

        ErrorJoho ej = jse00102.errorJoho;

        if (!"0".equals(ej.getErrCode())) {
            //エラーメッセージダイアログの表示
            CommonUtility.showErrorMessage(
                    context,
                    ej.getErrMsg(),
                    new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface arg0, int arg1) {
                            if (mContinueListener != null) {
                                mContinueListener.continueExecution();
                            }
                        }
                    });
            return false;
        }

        // Flag is set only when the error code is "0", which the return above ensures here.
        if (jse00102.Flag.equals("0")) {
            if (mContinueListener != null) {
                mContinueListener.continueExecution();
            }
            return true;
        } else {
            showAlertConfirmDataDownload(sumnum);
        }
        return false;
    }

    /**
     * Downloads straight away when Wi-Fi is connected or connecting; otherwise asks first with
     * Message_M0033, where OK downloads and Cancel only lets the caller continue.
     */
    private void showAlertConfirmDataDownload(float sumnum) {
        ConnectivityManager cm = (ConnectivityManager) context
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo wifiInfo = cm
                .getNetworkInfo(ConnectivityManager.TYPE_WIFI);
        NetworkInfo.State state = wifiInfo.getState();

        if (state == NetworkInfo.State.CONNECTED
                || state == NetworkInfo.State.CONNECTING) {
            downloadData();
        } else {
            AlertDialog.Builder builder = new AlertDialog.Builder(context);
            builder.setMessage(context.getString(R.string.Message_M0033));
            builder.setCancelable(false);
            builder.setPositiveButton(context.getString(R.string.ok),
                    new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            downloadData();
                        }
                    });

            builder.setNegativeButton(context.getString(R.string.cancel),
                    new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface arg0, int arg1) {
                            if (mContinueListener != null) {
                                mContinueListener.continueExecution();
                            }
                        }
                    });

            AlertDialog alert = builder.create();
            alert.show();
        }
    }

    private void downloadData() {
        // Clears a cancel left from an earlier run, so the new poll loop keeps running and the
        // reply is handled.
        cancelFlag = false;
        download();

    }


    private void download() {

        Map<String, String> params = new HashMap<String, String>();

        params.put("target", "JSE01200");

        StringBuilder buff = new StringBuilder();

        for (String key : params.keySet()) {

            buff.append(key).append("=").append(params.get(key)).append("&");

        }
        buff.deleteCharAt(buff.length() - 1);

        String param = buff.toString();

        // The reply arrives through the handler's looper, so when download() runs on that same
        // thread the reply cannot be handled before this method returns and mProgressDlg is in
        // place.
        MyThread myThread = new MyThread(param, handler01200);
        myThread.start();

        if (isShowProgress) {
            mProgressDlg = new MyProgressBar(context, R.style.dialog);
            mProgressDlg.initDialog(true);
            mProgressDlg.setCanceledOnTouchOutside(false);
            mProgressDlg.setCancelable(false);

            // Dismissing the dialog, including by handler01200 closing it, stops polling and makes
            // a later reply be ignored.
            mProgressDlg.setOnDismissListener(new DialogInterface.OnDismissListener() {
                @Override
                public void onDismiss(DialogInterface dialog) {
                    cancelFlag = true;
                }
            });
        }

        // Polls on its own thread until progress reaches 100 or cancelFlag is set.
        updateThread updateThread = new updateThread();
        updateThread.start();
    }

    /**
     * Fetches the reply for paramsStr off the calling thread and passes it to the handler as obj,
     * with arg1 = 1 to mark that a payload is present.
     */
    public class MyThread extends Thread {
        private String paramsStr = "";
        private Handler handler;

        public MyThread(String paramsStr, Handler handler) {
            this.paramsStr = paramsStr;
            this.handler = handler;
        }


        @Override
        public void run() {
            Message msg = new Message();
            msg.arg1 = 1;
            msg.obj = CommonUtility.loadCsv(paramsStr);
            handler.sendMessage(msg);
        }
    }

    /**
     * Polls CommonUtility.jseGetDownloadSize about once a second. A reply of three comma-separated
     * fields gives the downloaded size (field 1) and the total size (field 2); other replies leave
     * progress unchanged.
     */
    public class updateThread extends Thread {

        @Override
        public void run() {

            long nowDonSize = 0;
            long AllsumnumSize = 0;
            do {

                String csvStr = CommonUtility.jseGetDownloadSize();
                String temp[] = analyzeJseGetDownloadSize(csvStr);
                if (temp != null) {
                    if (temp.length == 3) {
                        Log.w("SIZE", "NOW SIZE:" + temp[1]);

                        Log.w("SIZE", "TOTAL SIZE:" + temp[2]);
                        // A parse failure keeps the sizes from the previous poll, initially 0, so
                        // progress repeats its last value.
                        try {
                            nowDonSize = Long.parseLong(temp[1]);
                            AllsumnumSize = Long.parseLong(temp[2]);
                        } catch (Exception e) {
                        }
                        // A zero total gives 0% instead of dividing by zero.
                        if (AllsumnumSize == 0) {
                            progress = 0;
                        } else {
                            // Multiplying before dividing keeps integer precision: 250 of 1000
                            // gives 25000 / 1000 = 25.
                            progress = (int) ((nowDonSize * 100) / AllsumnumSize);
                        }

                        // Skips dialog updates after a cancel, or when no dialog is shown.
                        if (cancelFlag == false && mProgressDlg != null) {
                            mProgressDlg.setProgress(progress);
                        }
                    }
                }
                try {
                    Thread.sleep(1000);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            } while (progress < 100 && cancelFlag == false);

        }
    }

    /**
     * Returns null for a reply that CommonUtility.isNotEmpty rejects, and the poll loop skips that
     * round.
     */
    private String[] analyzeJseGetDownloadSize(String csvStr) {
        String temp[] = null;
        if (CommonUtility.isNotEmpty(csvStr)) {
            temp = csvStr.split(",");
        }
        return temp;
    }

    /**
     * Requests JSE00505 for the given map through the same MyThread, handler01200 and updateThread
     * path as download(), always with a progress dialog.
     */
    public void downloadMap(String mapName) {
        Map<String, String> params = new HashMap<String, String>();

        params.put("target", "JSE00505");
        params.put("map", mapName);

        StringBuilder buff = new StringBuilder();

        // HashMap iteration order is unspecified, so the target and map pairs may appear in either
        // order in the query.
        for (String key : params.keySet()) {

            buff.append(key).append("=").append(params.get(key)).append("&");

        }
        buff.deleteCharAt(buff.length() - 1);

        String param = buff.toString();
        MyThread myThread = new MyThread(param, handler01200);
        myThread.start();

        mProgressDlg = new MyProgressBar(context, R.style.dialog);
        mProgressDlg.initDialog(true);
        mProgressDlg.setCanceledOnTouchOutside(false);
        mProgressDlg.setCancelable(false);
        updateThread updateThread = new updateThread();
        updateThread.start();
        mProgressDlg.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                cancelFlag = true;
            }
        });
    }

    /**
     * Optional; called when the check or download flow is over, whatever its outcome.
     */
    private ContinueListener mContinueListener;

    public void setContinueListener(ContinueListener continueListener) {
        mContinueListener = continueListener;
    }

    /**
     * Lets the caller resume its own work once the update flow has finished.
     */
    public interface ContinueListener {
        void continueExecution();
    }


}
