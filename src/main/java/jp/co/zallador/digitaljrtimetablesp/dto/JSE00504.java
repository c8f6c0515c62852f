/*
 * Loads CSV text in the background for a map value and hands its last line, with the commas
 * removed, to a callback. Android runs onPreExecute, then doInBackground off the main thread, then
 * onPostExecute back on it, so the progress dialog shows before the load and is dismissed after
 * it. Callers build it with a context and a callback, then call execute with the map value as the
 * first argument.
 */
package jp.co.zallador.digitaljrtimetablesp.dto;

import android.content.Context;
import android.os.AsyncTask;

import jp.co.zallador.digitaljrtimetablesp.R;
import jp.co.zallador.digitaljrtimetablesp.function.CommonUtility;
import jp.co.zallador.digitaljrtimetablesp.ui.MyProgressBar;

public class JSE00504 extends AsyncTask<String, Void, String> {

    public interface JSE00504Callback {
        /**
         * Receives the reduced last CSV line on the main thread.
         */
        void doSomething1(String csv);
    }
    private Context context;
    private MyProgressBar bar;
    private JSE00504Callback callback;

    public JSE00504(Context context, JSE00504Callback callback) {
        this.callback = callback;
        this.context = context;
        bar = new MyProgressBar(this.context, R.style.dialog);
    }

    @Override
    protected void onPreExecute() {
        bar.initDialog(false);
    }

    @Override
    protected String doInBackground(String... strings){
        // execute must be given at least one string, and only the first is used.
        String map = strings[0];

        // The map value is appended as given to form the parameters passed to
        // CommonUtility.loadCsv.
        String param = "target=JSE00504&map=" + map;

        String csv = CommonUtility.loadCsv(param);
        return csv;
    }

    @Override
    protected void onPostExecute(String subJoho) {
        // The dialog is dismissed even when no callback was supplied.
        bar.dismiss();
        if(callback != null) {
            String[] ts = subJoho.split("\n");

            // split drops trailing empty strings, so a final newline does not produce an empty
            // last line; e.g. "a,b\n1,2,3\n" gives "123".
            String last = ts[ts.length-1].replace(",","");
            callback.doSomething1(last);
        }
    }
}
