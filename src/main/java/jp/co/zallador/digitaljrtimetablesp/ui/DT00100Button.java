/*
 * Button that carries two extra strings, a type name and an info value, through plain accessors;
 * DT00100ImageAdapter fills them from each row's map.
 */
package jp.co.zallador.digitaljrtimetablesp.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.Button;

public class DT00100Button extends Button {

    private String typeName;
    private String info;

    public DT00100Button(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setTypeName(String typeName) {
        this.typeName = typeName;
    }

    public void setInfo(String info) {
        this.info = info;
    }

    public String getTypeName() {
        return typeName;
    }

    public String getInfo() {
        return info;
    }
}
