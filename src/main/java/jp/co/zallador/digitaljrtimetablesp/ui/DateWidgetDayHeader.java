/*
 * Draws a single weekday name as a calendar column heading, in a view whose pixel size is fixed by
 * the constructor through LinearLayout parameters. setData stores the weekday number and asks for
 * a redraw, and onDraw takes the name from DayStyle, so the view draws nothing while DayStyle
 * gives null for the stored number. Sunday is painted red, Saturday blue and every other day
 * black.
 */
package jp.co.zallador.digitaljrtimetablesp.ui;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.view.View;
import android.widget.LinearLayout;

import java.util.Calendar;

import jp.co.zallador.digitaljrtimetablesp.R;

/**
 * カレンダーの曜日見出しクラス
 */
public class DateWidgetDayHeader extends View {

    /**
     * 画面描画ペイント
     */
    private Paint paint = new Paint();
    /**
     * 曜日(1=日曜日 … 7=土曜日)
     */
    private int iWeekDay = 0;

    /**
     * コンストラクタ
     * @param context
     * @param width
     * @param height
     */
    public DateWidgetDayHeader(Context context, int width, int height) {
        super(context);
        setLayoutParams(new LinearLayout.LayoutParams(width, height));
    }

    /**
     * 曜日を設定
     * @param iWeekDay 曜日(1=日曜日 … 7=土曜日)
     */
    public void setData(int iWeekDay) {
        this.iWeekDay = iWeekDay;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        String name = DayStyle.getWeekDayName(iWeekDay);
        if (name == null) {
            return;
        }
        paint.setAntiAlias(true);
        paint.setFakeBoldText(true);
        // Half the header height, so the name fits every header size the calendars use.
        paint.setTextSize(getHeight() / 2);
        // 日曜日は赤、土曜日は青
        if (iWeekDay == Calendar.SUNDAY) {
            paint.setColor(getResources().getColor(R.color.red));
        } else if (iWeekDay == Calendar.SATURDAY) {
            paint.setColor(getResources().getColor(R.color.blue));
        } else {
            paint.setColor(getResources().getColor(R.color.black));
        }
        // Centres horizontally: a view 100 wide with a name 40 wide starts the text at 30.
        float xPos = (getWidth() - paint.measureText(name)) / 2;
        // Ascent is negative, so this puts the middle of the glyphs at the middle of the view;
        // with height 40, ascent -18 and descent 5 the baseline is (40 - 5 + 18) / 2 = 26.5.
        float yPos = (getHeight() - paint.descent() - paint.ascent()) / 2;
        canvas.drawText(name, xPos, yPos, paint);
    }
}
