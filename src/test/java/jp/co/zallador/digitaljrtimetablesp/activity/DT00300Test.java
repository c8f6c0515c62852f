/*
 * Checks the settings screen DT00300: choosing a home station by name or from a location-based
 * list, resetting settings or data, text size, and the buttons that open other screens. file
 * creates empty files under the app's files folder. pick taps a row of the latest popup list.
 * answer returns the message of the alert now showing and confirms it, so a chain of alerts is
 * walked by calling answer once per alert. openNearNakagawa grants location, enables the network
 * provider and feeds a fix. Results are read back through setting from the DT00300 settings file.
 */
package jp.co.zallador.digitaljrtimetablesp.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import java.io.File;
import java.time.Duration;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;

import jp.co.zallador.digitaljrtimetablesp.R;
import jp.co.zallador.digitaljrtimetablesp.TestSupport;
import jp.co.zallador.digitaljrtimetablesp.function.CommonUtility;

@RunWith(RobolectricTestRunner.class)
public class DT00300Test {

    /**
     * Set again in setUp, because Robolectric gives each test a fresh application.
     */
    private Context context;

    @Before
    public void setUp() {
        context = TestSupport.context();
    }

    /**
     * Keys here are raw names such as "kiJyonEkiId", not string resource ids.
     */
    private String setting(String key) {
        return CommonUtility.getStrProperty(context, R.string.file_activity_dt00300_settings, key);
    }

    private File file(String path) throws Exception {
        // Parent folders are made first because createNewFile throws when the folder is missing.
        // An existing file is left as it is.
        File file = new File(context.getFilesDir(), path);
        file.getParentFile().mkdirs();
        file.createNewFile();
        return file;
    }

    /** Picks a row of the popup list shown last, as a tap on it does. */
    private static void pick(int position) {
        // The popup is looked up through the application's shadow, so this works for whichever
        // list the screen showed last.
        PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        assertTrue(popup.isShowing());
        ListView list = (ListView) popup.getContentView().findViewById(R.id.lv);
        // Passes the adapter's own row view and uses the position as the id too, which runs the
        // list's item-click listener just as a tap would.
        list.performItemClick(list.getAdapter().getView(position, null, list), position, position);
    }

    /** The message of the alert showing now; answers it with its positive button. */
    private static String answer() {
        // The first idle lets a posted alert appear. The second lets whatever the positive button
        // triggers, such as a following alert, show before the next call.
        shadowOf(Looper.getMainLooper()).idle();
        AlertDialog alert = TestSupport.showingAlert();
        String message = shadowOf(alert).getMessage().toString();
        alert.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        return message;
    }

    @Test
    public void homeStationByNameIsSavedAndUsedByRouteSearch() {
        DT00300 screen = Robolectric.buildActivity(DT00300.class).setup().get();
        EditText edit = (EditText) screen.findViewById(R.id.edit_dt00300_1);
        // Typing "中" opens a suggestion popup whose row 0 is 中川. Picking it fills the field.
        edit.setText("中");
        pick(0);
        assertEquals("中川", edit.getText().toString());
        screen.findViewById(R.id.button_dt00300_1).performClick();
        assertEquals(context.getString(R.string.Message_M0035), answer());
        // The saved name and id 1003 are what DT00600's home icon then puts into the arrival
        // field.
        assertEquals("中川", setting("kiJyonEki"));
        assertEquals("1003", setting("kiJyonEkiId"));

        DT00600 search = Robolectric.buildActivity(DT00600.class).setup().get();
        search.findViewById(R.id.iv_home).performClick();
        assertEquals("中川", ((TextView) search.findViewById(R.id.actvArvEki)).getText().toString());
    }

    /** Opens the screen with the location permission and the network fix near 中川 that it then lists. */
    private ActivityController<DT00300> openNearNakagawa(LocationManager locations) throws Exception {
        file("jse_data/update.dat");
        shadowOf((Application) context).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        shadowOf(locations).setProviderEnabled(LocationManager.NETWORK_PROVIDER, true);
        ActivityController<DT00300> controller = Robolectric.buildActivity(DT00300.class).setup();
        Location here = new Location(LocationManager.NETWORK_PROVIDER);
        // The fix is simulated after setup so that the screen's own listener receives it. idleFor
        // of two seconds lets the nearby list be built.
        here.setLatitude(34.7230);
        here.setLongitude(137.7230);
        // A current timestamp keeps the fix from looking stale.
        here.setTime(System.currentTimeMillis());
        shadowOf(locations).simulateLocation(here);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        return controller;
    }

    @Test
    public void homeStationByLocationFromTheNearbyList() throws Exception {
        LocationManager locations = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        DT00300 screen = openNearNakagawa(locations).get();

        Button spinner = (Button) screen.findViewById(R.id.spinner_button_dt00300_1);
        spinner.performClick();
        // Row 1 is 中川. Row 0 is the placeholder row, the only one left when no location is known,
        // as the last test shows.
        pick(1);
        assertEquals("中川", spinner.getText().toString());
        screen.findViewById(R.id.button_dt00300_1).performClick();
        assertEquals(context.getString(R.string.Message_M0035), answer());
        assertEquals("1003", setting("kiJyonEkiId"));
    }

    @Test
    public void deniedLocationPermissionSaysSo() {
        DT00300 screen = Robolectric.buildActivity(DT00300.class).setup().get();
        screen.findViewById(R.id.spinner_button_dt00300_1).performClick();
        // The spinner tap asks for permissions. The test answers the last request with two
        // PERMISSION_DENIED results, one per entry in the results array.
        ShadowActivity.PermissionsRequest request = shadowOf(screen).getLastRequestedPermission();
        screen.onRequestPermissionsResult(request.requestCode, request.requestedPermissions,
                new int[] {PackageManager.PERMISSION_DENIED, PackageManager.PERMISSION_DENIED});
        assertEquals(context.getString(R.string.Message_M0073), answer());
    }

    @Test
    public void unknownStationIsNotSavedAndAnEmptyFieldClearsIt() {
        // Seeds 中川 with id 1003 as the home station.
        CommonUtility.setStrProperty(context, R.string.file_activity_dt00300_settings, "kiJyonEki", "中川");
        CommonUtility.setStrProperty(context, R.string.file_activity_dt00300_settings, "kiJyonEkiId", "1003");
        DT00300 screen = Robolectric.buildActivity(DT00300.class).setup().get();
        EditText edit = (EditText) screen.findViewById(R.id.edit_dt00300_1);
        // "東京" matches no station, so saving shows M0017 and the stored id stays 1003.
        edit.setText("東京");
        screen.findViewById(R.id.button_dt00300_1).performClick();
        assertEquals(context.getString(R.string.Message_M0017), answer());
        assertEquals("1003", setting("kiJyonEkiId"));

        // An empty field is accepted and shows M0035. It clears the name to "" and sets the id to
        // "-1", whereas a settings reset leaves the id as "".
        edit.setText("");
        screen.findViewById(R.id.button_dt00300_1).performClick();
        assertEquals(context.getString(R.string.Message_M0035), answer());
        assertEquals("", setting("kiJyonEki"));
        assertEquals("-1", setting("kiJyonEkiId"));
    }

    @Test
    public void largeTextSizeScalesTheFrameOnce() {
        CommonUtility.setStrProperty(context, R.string.file_activity_dt00300_settings,
                context.getString(R.string.title_dt00300_size), context.getString(R.string.title_dt00300_large));
        // pause().resume() runs onResume a second time. The expected 18 × 1.2 × scaledDensity
        // (21.6 px when the density is 1) rather than 18 × 1.2 × 1.2 (25.92) shows that the scale
        // is applied only once.
        DT00300 screen = Robolectric.buildActivity(DT00300.class).setup().pause().resume().get();
        float sp = context.getResources().getDisplayMetrics().scaledDensity;
        assertEquals(18 * 1.2f * sp, ((TextView) screen.findViewById(R.id.head_title)).getTextSize(), 0.5f);
    }

    @Test
    public void resetSettingsClearsPrefsBookmarksAndTextSizeButKeepsData() throws Exception {
        CommonUtility.setStrProperty(context, R.string.file_activity_dt00300_settings,
                context.getString(R.string.title_dt00300_size), context.getString(R.string.title_dt00300_large));
        CommonUtility.setStrProperty(context, R.string.file_activity_dt00300_settings, "kiJyonEkiId", "1003");
        CommonUtility.setStrProperty(context, R.string.Comm_Top_Setting_File,
                context.getString(R.string.Comm_Top_bookmark), "a,b,DT00700,gamenid=DT00700&ekiid=1001,20250101000000");
        File bookmarks = file(context.getString(R.string.Comm_BOOKMARK_File));
        File data = file("jse_data/update.dat");
        DT00300 screen = Robolectric.buildActivity(DT00300.class).setup().get();

        // The reset asks to confirm with M0018, then shows M0019, then M0020. Each answer taps the
        // positive button.
        screen.findViewById(R.id.button_dt00300_setSyokika).performClick();
        assertEquals(context.getString(R.string.Message_M0018), answer());
        assertEquals(context.getString(R.string.Message_M0019), answer());
        assertEquals(context.getString(R.string.Message_M0020), answer());
        // The bookmark file goes but the data file stays. The home id and top bookmark become "",
        // the size returns to normal, and the header goes back to 18 sp.
        assertFalse(bookmarks.exists());
        assertTrue(data.exists());
        assertEquals("", setting("kiJyonEkiId"));
        assertEquals("", CommonUtility.getStrProperty(context, R.string.Comm_Top_Setting_File,
                context.getString(R.string.Comm_Top_bookmark)));
        assertEquals(context.getString(R.string.title_dt00300_normal),
                setting(context.getString(R.string.title_dt00300_size)));
        float sp = context.getResources().getDisplayMetrics().scaledDensity;
        assertEquals(18 * sp, ((TextView) screen.findViewById(R.id.head_title)).getTextSize(), 0.5f);
    }

    @Test
    public void resetDataEmptiesTheDataFoldersAndVersionFiles() throws Exception {
        File data = file("jse_data/update.dat");
        File image = file("img_jr/top_bg.png");
        File version = file("jse_version.dat");
        File bookmarks = file(context.getString(R.string.Comm_BOOKMARK_File));
        DT00300 screen = Robolectric.buildActivity(DT00300.class).setup().get();

        // The data reset shows M0025, then M0026, after each positive answer.
        screen.findViewById(R.id.button_dt00300_dataSyokika).performClick();
        assertEquals(context.getString(R.string.Message_M0025), answer());
        assertEquals(context.getString(R.string.Message_M0026), answer());
        // Files under jse_data and img_jr are deleted but their folders remain. jse_version.dat is
        // removed while the bookmark file is kept.
        assertFalse(data.exists());
        assertTrue(data.getParentFile().exists());
        assertFalse(image.exists());
        assertFalse(version.exists());
        assertTrue(bookmarks.exists());
    }

    @Test
    public void opensDataUpdateAndLineRegistration() {
        DT00300 screen = Robolectric.buildActivity(DT00300.class).setup().get();
        // Data update opens DT01200 with CLEAR_TOP, and the line button opens DT02600.
        screen.findViewById(R.id.button_dt00300_dataKoushin).performClick();
        Intent update = TestSupport.nextStarted();
        assertEquals(DT01200.class.getName(), update.getComponent().getClassName());
        assertTrue((update.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP) != 0);
        screen.findViewById(R.id.dt00300_lineBtn).performClick();
        assertEquals(DT02600.class.getName(), TestSupport.nextStarted().getComponent().getClassName());
    }

    @Test
    public void withoutLocationPermissionTheScreenOpensWithThePlaceholder() throws Exception {
        // The provider is on but the permission is not granted, so the spinner shows the
        // title_activity_dt00300_nothing text.
        file("jse_data/update.dat");
        LocationManager locations = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        shadowOf(locations).setProviderEnabled(LocationManager.NETWORK_PROVIDER, true);
        DT00300 screen = Robolectric.buildActivity(DT00300.class).setup().get();
        assertEquals(context.getString(R.string.title_activity_dt00300_nothing),
                ((Button) screen.findViewById(R.id.spinner_button_dt00300_1)).getText().toString());
    }

    @Test
    public void withLocationOffAfterANearbyListTheListHoldsOnlyThePlaceholder() throws Exception {
        LocationManager locations = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        ActivityController<DT00300> controller = openNearNakagawa(locations);
        // Both providers are turned off after a list was built. pause().resume() lets the screen
        // recheck on resume, after which the list holds one row.
        shadowOf(locations).setProviderEnabled(LocationManager.NETWORK_PROVIDER, false);
        shadowOf(locations).setProviderEnabled(LocationManager.GPS_PROVIDER, false);
        controller.pause().resume();
        controller.get().findViewById(R.id.spinner_button_dt00300_1).performClick();
        ListView list = (ListView) shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow()
                .getContentView().findViewById(R.id.lv);
        assertEquals(1, list.getAdapter().getCount());
    }
}
