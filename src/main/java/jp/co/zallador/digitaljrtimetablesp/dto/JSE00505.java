/*
 * Loads CSV text in the background for a map value and passes its last line, with the commas
 * stripped, to a callback. It follows the same AsyncTask order as JSE00504, with a progress dialog
 * shown in onPreExecute and dismissed in onPostExecute. It sends target JSE00505 instead and opens
 * its dialog with true rather than false.
 */
package jp.co.zallador.digitaljrtimetablesp.dto;

import android.content.Context;
import android.os.AsyncTask;

import jp.co.zallador.digitaljrtimetablesp.R;
import jp.co.zallador.digitaljrtimetablesp.function.CommonUtility;
import jp.co.zallador.digitaljrtimetablesp.ui.MyProgressBar;

public class JSE00505 extends AsyncTask<String, Void, String> {

    public interface JSE00505Callback {
        void doSomething1(String csv);
    }
    private Context context;
    private MyProgressBar progressBar;
    private JSE00505Callback callback;

    public JSE00505(Context context, JSE00505Callback callback) {
        this.callback = callback;
        this.context = context;
        progressBar = new MyProgressBar(this.context, R.style.dialog);
    }

    @Override
    protected void onPreExecute() {
        // A new bar replaces the one made in the constructor, and this newer instance is the one
        // dismissed in onPostExecute.
        progressBar = new MyProgressBar(context, R.style.dialog);
        progressBar.initDialog(true);

    }

    @Override
    protected String doInBackground(String... strings){
        // At least one string must be passed to execute, and only the first is read.
        String map = strings[0];

        // The map value is concatenated as given into the parameter string for
        // CommonUtility.loadCsv.
        String param = "target=JSE00505&map=" + map;

        String csv = CommonUtility.loadCsv(param);
        return csv;
    }

    @Override
    protected void onPostExecute(String subJoho) {
        // Dismissal happens before the callback check, so the dialog closes even without a
        // callback.
        progressBar.dismiss();
        if(callback != null) {
            String[] ts = subJoho.split("\n");

            // Only the last non-empty line survives, because split discards trailing empty
            // strings; e.g. "x\n10,20" gives "1020".
            String last = ts[ts.length-1].replace(",","");
            callback.doSomething1(last);
        }
    }
}
