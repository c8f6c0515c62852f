package jp.co.zallador.digitaljrtimetablesp.ui;

import static org.junit.Assert.assertEquals;

import android.content.Context;
import android.graphics.Paint;
import android.view.LayoutInflater;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import jp.co.zallador.digitaljrtimetablesp.R;
import jp.co.zallador.digitaljrtimetablesp.entity.DT00900ResourceSet;

/** DT00900's timetable cells, given the text sizes of DT00900ResourceSet as DT00900 gives them. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class TableCellTextViewTest {

    /** Height of one line of the cell with the size, as DT00900 sets it at scale 1. */
    private static int lineHeight(Context context, int size) {
        View row = LayoutInflater.from(context).inflate(R.layout.dt00900_item_table, null);
        TableCellTextView cell = (TableCellTextView) row.findViewById(R.id.dt00900_item_table_textview1);
        cell.setText("東京");
        cell.setTextSize(size);
        int unspecified = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
        cell.measure(unspecified, unspecified);
        return cell.getMeasuredHeight() - cell.getPaddingTop() - cell.getPaddingBottom();
    }

    /** Height of one line of text of the dimension's size. */
    private static int dimenLineHeight(Context context, int dimen) {
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setTextSize(context.getResources().getDimension(dimen));
        Paint.FontMetrics metrics = paint.getFontMetrics();
        return (int) Math.ceil(metrics.descent - metrics.ascent);
    }

    @Test
    @Config(qualifiers = "xxhdpi")
    public void textIsTheSizeOfItsDimenOnAHighDensityScreen() {
        Context context = RuntimeEnvironment.getApplication();
        DT00900ResourceSet sizes = new DT00900ResourceSet(context);
        assertEquals(dimenLineHeight(context, R.dimen.dt00900_text_size), lineHeight(context, sizes.textSize));
        assertEquals(dimenLineHeight(context, R.dimen.dt00900_text_size_B13), lineHeight(context, sizes.textSizeB13));
    }
}
