/*
 * Shows a list of areas parsed from CSV data fetched with target JSE01800, and opens DT01801 for
 * the favourite, history or current-location views. onCreate first wires the views in init, then
 * loads and parses the area rows into maps for DT01800Adapter, and records a usage entry. The list
 * text size comes from the DT00300 settings file and is reapplied on every resume. Location
 * requests need either fine or coarse permission; after a permission prompt,
 * onRequestPermissionsResult repeats the location request.
 */
package jp.co.zallador.digitaljrtimetablesp.activity;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.location.Location;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;

import androidx.core.app.ActivityCompat;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import jp.co.zallador.digitaljrtimetablesp.R;
import jp.co.zallador.digitaljrtimetablesp.dto.JSE01800DTO;
import jp.co.zallador.digitaljrtimetablesp.entity.ErrorJoho;
import jp.co.zallador.digitaljrtimetablesp.function.CommonUtility;
import jp.co.zallador.digitaljrtimetablesp.ui.DT01800Adapter;
import jp.co.zallador.digitaljrtimetablesp.utils.ILocationListener;
import jp.co.zallador.digitaljrtimetablesp.utils.LocationUtils;

/**
 * The adapter is created only when area data loads and has at least one row, so it may stay null
 * for this activity's whole life.
 */
public class DT01800 extends BaseActivity {

    private ListView listView;
    private DT01800Adapter adapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState, R.layout.dt01800);
        setHeaderTitle(R.string.title_dt01800);
        setBtnBookmarkVisibility(View.INVISIBLE);
        init();

        // A null result (parse or error-code failure) and an empty list are treated alike: no
        // adapter is set and the list stays blank.
        List<Map<String, Object>> mapList = getAreaData();
        if (mapList != null && mapList.size() != 0) {
            adapter = new DT01800Adapter(this,  mapList);
            adapter.setTextSize(getTextSize());
            listView.setAdapter(adapter);
        }

        // 利用履歴に記録
        saveRiyoHistory();
    }

    private void saveRiyoHistory() {
        // Builds "gamenid=DT01800&os_type=4" and writes it with the current formatted date as one
        // two-field record.
        StringBuilder params = new StringBuilder();
        params.append("gamenid").append("=").append("DT01800");
        params.append("&");
        params.append("os_type").append("=").append("4");
        Log.v("DT01800RIYO", params.toString());
        String[] param = new String[2];
        param[0] = params.toString();
        param[1] = CommonUtility.getCurrentFormatDate2();
        // MODE_APPEND adds a new record on every creation of this screen instead of replacing the
        // file.
        CommonUtility.writeFile(this, R.string.Comm_Riyo_History_File, param, Context.MODE_APPEND);
    }

    @Override
    protected void onResume() {
        super.onResume();

        // Reapplies the size on each resume so a change made in the settings screen shows when the
        // user comes back; resetting the click flag and notifying redraws every row.
        if(adapter != null) {
            adapter.setTextSize(getTextSize());
            adapter.setClickFlg(false);
            adapter.notifyDataSetChanged();
        }
    }

    private int getTextSize() {
        String textSize = CommonUtility.getStrProperty(
                this,
                R.string.file_activity_dt00300_settings,
                this.getString(R.string.title_dt00300_size));
        // Any stored value not ending with the "large" label, including the default, gives 18; a
        // value ending with it gives 20.
        int size = 18;
        if (textSize.endsWith(this.getString(R.string.title_dt00300_large))) {
            size = 20;
        }
        return size;
    }

    private void init() {
        setActiveHeaderMenu(true, false, true, true, false);
        listView = (ListView) findViewById(R.id.listView);

        LinearLayout btnBookmark = findViewById(R.id.dt01800_llBookmark);
        btnBookmark.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The favourite and history buttons send the same params string with empty areaid
                // and areaname; only gamen_type differs, FAVORITE here and HISTORY below.
                Intent intent = new Intent();
                intent.setClass(DT01800.this, DT01801.class);
                intent.putExtra("params", new StringBuilder()
                    .append("gamenid").append("=").append("DT01801")
                    .append("&")
                    .append("areaid").append("=").append("")
                    .append("&")
                    .append("areaname").append("=").append("")
                    .append("&")
                        .append("gamen_type").append("=").append("FAVORITE")
                    .toString());
                DT01800.this.startActivity(intent);
            }
        });

        Button btnHistory = findViewById(R.id.dt01800_history);
        btnHistory.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent();
                intent.setClass(DT01800.this, DT01801.class);
                intent.putExtra("params", new StringBuilder()
                    .append("gamenid").append("=").append("DT01801")
                    .append("&")
                    .append("areaid").append("=").append("")
                    .append("&")
                    .append("areaname").append("=").append("")
                    .append("&")
                    .append("gamen_type").append("=").append("HISTORY")
                    .toString());
                DT01800.this.startActivity(intent);
            }
        });
    }

    private List<Map<String, Object>> getAreaData() {
        Map<String, String> params = new HashMap<>();
        params.put("target", "JSE01800");
        StringBuilder query = new StringBuilder();
        // With the single entry the loop yields "target=JSE01800&", and the deleteCharAt below
        // drops the trailing "&" to give "target=JSE01800".
        for (String key : params.keySet()) {
            query.append(key);
            query.append("=");
            query.append(params.get(key));
            query.append("&");
        }
        query.deleteCharAt(query.length() - 1);
        String csvData = CommonUtility.loadCsv(query.toString());
        JSE01800DTO jsonData = analyzeJSE01800Csv(csvData);

        if (jsonData == null) return null;
        // A non-zero code was already shown to the user inside analyzeJSE01800Csv, so this just
        // returns null without a second message.
        if (!"0".equals(jsonData.errorJoho.getErrCode())) return null;

        List<Map<String, Object>> mapList = new ArrayList<>();
        // Each row becomes a map with areaId, areaName and gamenType NORMAL, marking it as an
        // ordinary area row for the adapter.
        if (jsonData.count != 0) {
            Map<String, Object> map;
            for (int i = 0; i < jsonData.count; i++) {
                map = new HashMap<>();
                map.put("areaId", jsonData.areaId[i]);
                map.put("areaName", jsonData.areaName[i]);
                map.put("gamenType", "NORMAL");
                mapList.add(map);
            }
        }
        return mapList;
    }

    private JSE01800DTO analyzeJSE01800Csv(String csv) {
        String[] csvStr = csv.split("\n");
        if (csvStr.length < 2) return null;

        ErrorJoho errorJoho = new ErrorJoho(csvStr[1]);
        JSE01800DTO dto = new JSE01800DTO();
        dto.errorJoho = errorJoho;

        if (!"0".equals(errorJoho.getErrCode())) {
            CommonUtility.showErrorMessage(this, errorJoho.getErrMsg());
            return dto;
        }
        // Example: lines "x", error code "0", "2", "01,A", "02,B" give count 2 with areaId {01,02}
        // and areaName {A,B}.
        int count = Integer.valueOf(csvStr[2]);
        dto.count = count;
        dto.areaId = new String[count];
        dto.areaName = new String[count];
        for (int i = 0; i < count; i++) {
            String str = csvStr[3+i];
            // The -1 limit keeps trailing empty fields, so a row "05," still splits into id "05"
            // and an empty name.
            String[] line = str.split(",", -1);
            dto.areaId[i] = line[0];
            dto.areaName[i] = line[1];
        }
        return dto;
    }

    @Override
    protected void onClickBack() {
        this.finish();
    }

    @Override
    protected void onClickSetting() {
        Intent intent = new Intent();
        intent.setClass(this, DT00300.class);
        this.startActivity(intent);
    }

    @Override
    protected void onClickBookmark() {

    }

    @Override
    protected void onTravelGPSClick() {
        // The prompt is shown only when both fine and coarse permissions are denied; holding
        // either one is enough to request a location.
        if (ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED &&
                ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            doGeolocationPermissionsShowPrompt();
            return;
        }
        // On a location fix, DT01801 is opened with start_from DT01800 and the latitude and
        // longitude as strings; onTimeout is empty, so a timed-out request leaves the user on this
        // screen.
        LocationUtils.getInstance().requestCurrentLocation(this, new ILocationListener() {
            @Override
            public void onLocationChanged(Location location) {
                Bundle bundle = new Bundle();
                bundle.putString("start_from", "DT01800");
                bundle.putString("latitude", Double.toString(location.getLatitude()));
                bundle.putString("longitude", Double.toString(location.getLongitude()));
                Intent intent = new Intent();
                intent.putExtras(bundle);
                intent.setClass(DT01800.this, DT01801.class);
                DT01800.this.startActivity(intent);
            }

            @Override
            public void onTimeout() {
            }
        });
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        // Runs after the permission prompt from onTravelGPSClick; a granted result repeats that
        // same location request, and any other result shows message M0073.
        if(checkGPSPermissionsResultEnable(grantResults)) {
            LocationUtils.getInstance().requestCurrentLocation(this, new ILocationListener() {
                @Override
                public void onLocationChanged(Location location) {
                    Bundle bundle = new Bundle();
                    bundle.putString("start_from", "DT01800");
                    bundle.putString("latitude", Double.toString(location.getLatitude()));
                    bundle.putString("longitude", Double.toString(location.getLongitude()));
                    Intent intent = new Intent();
                    intent.putExtras(bundle);
                    intent.setClass(DT01800.this, DT01801.class);
                    DT01800.this.startActivity(intent);
                }

                @Override
                public void onTimeout() {
                }
            });
        }
        else {
            CommonUtility.showErrorMessage(this, R.string.Message_M0073);
        }
    }
}
