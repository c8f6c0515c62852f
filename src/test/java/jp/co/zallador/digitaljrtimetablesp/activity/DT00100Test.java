package jp.co.zallador.digitaljrtimetablesp.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import jp.co.zallador.digitaljrtimetablesp.TestSupport;

@RunWith(RobolectricTestRunner.class)
public class DT00100Test {

    @Test
    public void startHandsOnToRouteSearchWhileUnpaid() {
        TestSupport.context();
        Robolectric.buildActivity(DT00100.class).setup();
        Intent next = TestSupport.awaitStarted(10000);
        assertNotNull(next);
        assertEquals(DT00600.class.getName(), next.getComponent().getClassName());
        assertTrue(next.getBooleanExtra("isTop", false));
    }
}
