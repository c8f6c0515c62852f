package jp.co.zallador.digitaljrtimetablesp.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import jp.co.zallador.digitaljrtimetablesp.R;
import jp.co.zallador.digitaljrtimetablesp.TestSupport;

/** The screens that show only their header: each opens with its title and backs out. */
@RunWith(RobolectricTestRunner.class)
public class PlainScreensTest {

    @Test
    public void eachOpensWithItsTitleAndBacksOut() {
        Object[][] screens = {
                {DT00702.class, R.string.dt01300_702}, {DT00703.class, R.string.title_dt00703},
                {DT01000.class, R.string.dt01300_1000}, {DT01500.class, R.string.dt01300_1500},
                {DT01600.class, R.string.title_dt01600}, {DT01700.class, R.string.dt01300_1700},
                {DT01900.class, R.string.dt01300_1900}, {DT02000.class, R.string.title_dt02000},
                {DT02100.class, R.string.dt01300_2100}, {DT02200.class, R.string.dt01300_2200},
                {DT02300.class, R.string.dt01300_2300}, {DT02400.class, R.string.dt01300_2400},
                {DT02500.class, R.string.title_dt02500}, {DT02901.class, R.string.title_dt02901},
                {DT03200.class, R.string.title_dt03200}};
        for (Object[] screen : screens) {
            @SuppressWarnings("unchecked")
            Class<? extends Activity> type = (Class<? extends Activity>) screen[0];
            String id = type.getSimpleName();
            Intent intent = new Intent(TestSupport.context(), type);
            // what the bookmarks, history and the push notification pass
            intent.putExtra("params", "gamenid=" + id);
            Activity shown = Robolectric.buildActivity(type, intent).setup().get();
            assertEquals(id, shown.getString((Integer) screen[1]),
                    ((TextView) shown.findViewById(R.id.head_title)).getText().toString());
            shown.findViewById(R.id.base_imv_back).performClick();
            assertTrue(id, shown.isFinishing());
        }
    }
}
