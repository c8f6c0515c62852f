/*
 * Shows a progress dialog, which back presses cannot cancel, as soon as it is constructed.
 */
package jp.co.zallador.digitaljrtimetablesp.ui;

import android.app.Dialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;

import jp.co.zallador.digitaljrtimetablesp.R;

/**
 * ポップアッププログレッシュバア
 */
public class PopupProcessBar extends Dialog {

    public PopupProcessBar(Context context) {
        super(context, R.style.processbar_dialog);
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View view = inflater.inflate(R.layout.popup_processbar, null);
        setContentView(view);
        setCancelable(false);
        // The dialog is visible once the constructor returns, so callers must call colseDialog to
        // remove it.
        show();
    }

    public void colseDialog() {
        dismiss();
    }
}
