/*
 * Static helpers that build a dialog on the given context, show it at once and, for the progress
 * helpers, return it so the caller can dismiss it later. showSimpleAlert shows a message that
 * cannot be cancelled, with one OK button wired to the caller's listener, which may run the
 * follow-up step.
 */
package jp.co.zallador.digitaljrtimetablesp.utils;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.Window;

import jp.co.zallador.digitaljrtimetablesp.R;

public class DialogUtils {


    public static void showSimpleAlert(final Context ctx, final String msg, DialogInterface.OnClickListener okeEvent) {
        AlertDialog.Builder builder = new AlertDialog.Builder(ctx);
        builder.setMessage(msg);
        builder.setCancelable(false);
        builder.setPositiveButton("OK", okeEvent);
        AlertDialog alert = builder.create();
        alert.show();
    }

    /**
     * Spinner with the getting_nearStation string; not cancelable, so it stays until the caller
     * dismisses the returned dialog.
     */
    public static ProgressDialog showProgressDialog(final Context ctx) {
        ProgressDialog gpsDlg = new ProgressDialog(ctx);
        gpsDlg.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        gpsDlg.setMessage(ctx.getString(R.string.getting_nearStation));
        gpsDlg.setCancelable(false);
        gpsDlg.show();
        return gpsDlg;
    }

    /**
     * Shows the loading_progress layout with no title bar; the caller decides whether a touch
     * outside closes it.
     */
    public static Dialog showProgressDialogWithoutText(final Context ctx, boolean isCanceledOnTouchOutside) {
        Dialog dialog = new Dialog(ctx);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.loading_progress);
        dialog.setCancelable(false);
        dialog.setCanceledOnTouchOutside(isCanceledOnTouchOutside);

        dialog.show();

        return dialog;
    }

}
