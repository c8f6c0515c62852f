/*
 * Robolectric tests for the DT01800 area screen: its list of areas, the favourites and history
 * buttons, and the GPS button. Each of these starts DT01801 with either a params string or
 * location extras. The location test grants fine location, enables the network provider and then
 * feeds a fix through the shadow location manager. The refusal test grants nothing and answers the
 * permission request as denied.
 */
package jp.co.zallador.digitaljrtimetablesp.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationManager;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import jp.co.zallador.digitaljrtimetablesp.R;
import jp.co.zallador.digitaljrtimetablesp.TestSupport;

@RunWith(RobolectricTestRunner.class)
public class DT01800Test {

    private DT01800 open() {
        // The return value is ignored. The call is made before the activity is built, as the setUp
        // of the other test classes does.
        TestSupport.context();
        return Robolectric.buildActivity(DT01800.class).setup().get();
    }

    @Test
    public void areaOpensItsLines() {
        DT01800 screen = open();
        // Areas are plain TextViews in list order. Tapping the second sends areaid=2 with its name
        // and gamen_type=NORMAL.
        ListView list = screen.findViewById(R.id.listView);
        assertEquals("みなと地区", ((TextView) list.getChildAt(0)).getText().toString());
        assertEquals("うみかぜ地区", ((TextView) list.getChildAt(1)).getText().toString());

        list.getChildAt(1).performClick();
        Intent next = TestSupport.nextStarted();
        assertEquals(DT01801.class.getName(), next.getComponent().getClassName());
        assertEquals("gamenid=DT01801&areaid=2&areaname=うみかぜ地区&gamen_type=NORMAL",
                next.getStringExtra("params"));
    }

    @Test
    public void favouritesAndHistoryButtons() {
        DT01800 screen = open();
        screen.findViewById(R.id.dt01800_llBookmark).performClick();
        // Favourites and history both open DT01801 with empty areaid and areaname, and only
        // gamen_type tells them apart.
        assertEquals("gamenid=DT01801&areaid=&areaname=&gamen_type=FAVORITE",
                TestSupport.nextStarted().getStringExtra("params"));
        screen.findViewById(R.id.dt01800_history).performClick();
        assertEquals("gamenid=DT01801&areaid=&areaname=&gamen_type=HISTORY",
                TestSupport.nextStarted().getStringExtra("params"));
    }

    @Test
    public void nearbyByLocation() {
        Context context = TestSupport.context();
        // The permission and the provider are set up front. Without the grant the tap asks for the
        // permission instead, as locationRefusedGivesM0073 shows.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        LocationManager manager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        shadowOf(manager).setProviderEnabled(LocationManager.NETWORK_PROVIDER, true);
        DT01800 screen = Robolectric.buildActivity(DT01800.class).setup().get();

        screen.findViewById(R.id.base_btn_gps).performClick();
        Location here = new Location(LocationManager.NETWORK_PROVIDER);
        here.setLatitude(34.731);
        here.setLongitude(137.701);
        // The fix is delivered after the tap, so the screen must already be listening for it.
        // awaitStarted waits, with 10000 as its bound, for DT01801 to be started.
        shadowOf(manager).simulateLocation(here);
        Intent next = TestSupport.awaitStarted(10000);
        assertNotNull(next);
        assertEquals(DT01801.class.getName(), next.getComponent().getClassName());
        // start_from names the sending screen, and the coordinates arrive as strings in the same
        // decimal form as the fix.
        assertEquals("DT01800", next.getStringExtra("start_from"));
        assertEquals("34.731", next.getStringExtra("latitude"));
        assertEquals("137.701", next.getStringExtra("longitude"));
    }

    @Test
    public void locationRefusedGivesM0073() {
        DT01800 screen = open();
        // With no permission granted, the tap first requests ACCESS_FINE_LOCATION.
        screen.findViewById(R.id.base_btn_gps).performClick();
        assertEquals(Manifest.permission.ACCESS_FINE_LOCATION,
                shadowOf(screen).getLastRequestedPermission().requestedPermissions[0]);
        // The answer reuses the recorded request code, with both fine and coarse location denied,
        // which makes the screen show Message_M0073.
        screen.onRequestPermissionsResult(shadowOf(screen).getLastRequestedPermission().requestCode,
                new String[] {Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION},
                new int[] {PackageManager.PERMISSION_DENIED, PackageManager.PERMISSION_DENIED});
        assertEquals(screen.getString(R.string.Message_M0073),
                TestSupport.alertMessage());
    }
}
