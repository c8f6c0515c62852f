/*
 * Shows one route map image and, when a station name comes in the params extra, centres and
 * flashes that station. onCreate builds the MapView, logs the visit, asks JSE00502 for route maps
 * for the station and picks one, preferring the map shown last. prepareMap makes sure the image
 * file is present and current before showMap draws it. showMap stores the map name for the next
 * visit, and onPause appends the screen to its history file.
 */
package jp.co.zallador.digitaljrtimetablesp.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.RectF;
import android.os.Bundle;
import android.view.ViewGroup;

import java.io.File;

import jp.co.zallador.digitaljrtimetablesp.R;
import jp.co.zallador.digitaljrtimetablesp.dto.JSE00502DTO;
import jp.co.zallador.digitaljrtimetablesp.dto.JSE00504;
import jp.co.zallador.digitaljrtimetablesp.dto.JSE00505;
import jp.co.zallador.digitaljrtimetablesp.entity.Bookmark;
import jp.co.zallador.digitaljrtimetablesp.entity.ErrorJoho;
import jp.co.zallador.digitaljrtimetablesp.entity.RouteMapJoho;
import jp.co.zallador.digitaljrtimetablesp.function.CommonUtility;
import jp.co.zallador.digitaljrtimetablesp.ui.IMapViewMoveListener;
import jp.co.zallador.digitaljrtimetablesp.ui.MapView;
import jp.co.zallador.digitaljrtimetablesp.ui.MiniMapImageView;
import jp.co.zallador.digitaljrtimetablesp.utils.DownloadDataHelper;
import jp.co.zallador.digitaljrtimetablesp.utils.IDownloadDataListener;

/**
 * 路線図画面
 * <br>
 * 路線図を表示する。駅名(ekiname)が渡された場合は、その駅を中央に表示して点滅させる。
 */
public class DT00500 extends BaseActivity {

    /**
     * 路線図の切り替え中 (MapViewはtrueの間タッチを受け付けない)
     * <br>
     * 隣の路線図の情報が無いため、切り替えは起きず常にfalse。
     */
    public boolean isMapScroll = false;

    /**
     * 最後に表示した路線図のキー (Comm_DT00500_Setting_File)
     */
    private static final String KEY_MAP = "map";

    private MapView mapView;
    private MiniMapImageView miniMap;

    /**
     * 表示する駅名 (無い場合はnull)
     */
    private String ekiname;

    /**
     * 表示する路線図と駅の位置
     */
    private RouteMapJoho routeMapJoho;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState, R.layout.dt00500);
        setHeaderTitle(R.string.dt01300_500);
        setActiveHeaderMenu(true, false, true, false, true);

        // Only ekiname is taken from the params; without it the map is shown without centring or
        // flashing.
        String params = getIntent().getStringExtra("params");
        if (CommonUtility.isNotEmpty(params)) {
            ekiname = CommonUtility.getParamtersMap(params).get("ekiname");
        }

        init();

        // 利用履歴に記録
        saveRiyoHistory();

        // A null station is sent as an empty value, for example "target=JSE00502&ekiname=".
        JSE00502DTO dto = analyzeJSE00502Csv(CommonUtility.loadCsv(
                "target=JSE00502&ekiname=" + (ekiname == null ? "" : ekiname)));
        // On an error or an empty list, routeMapJoho stays null and nothing is loaded. onPause and
        // onDestroy do not use it, so leaving the screen still works.
        if (dto.errorJoho.isError() || dto.routeMapJohos.size() == 0) {
            return;
        }
        // 前回の路線図に駅があればその路線図、無ければ先頭の路線図を表示する
        String lastMap = CommonUtility.getStrProperty(this, R.string.Comm_DT00500_Setting_File,
                KEY_MAP, dto.routeMapJohos.get(0).getRouteImageName());
        routeMapJoho = dto.chooseRouteMapJoho(lastMap);
        prepareMap();
    }

    private void init() {
        // init runs before any early return in onCreate, which onDestroy relies on when it
        // recycles mapView.
        mapView = new MapView(this);
        ((ViewGroup) findViewById(R.id.dt00500_map)).addView(mapView);
        miniMap = (MiniMapImageView) findViewById(R.id.dt00500_miniMap);

        mapView.setOnMapMoveListener(new IMapViewMoveListener() {
            @Override
            public void onPositionChanged(float x, float y) {
                miniMap.setPosition(x, y);
            }
        });
        // タップで全画面表示を切り替える
        mapView.setOnSingleTapListener(new MapView.OnSingleTapListener() {
            @Override
            public void onClick() {
                if (isFullScreen()) {
                    exitFullScreen();
                } else {
                    hideTofullScreen();
                }
                mapView.ReSze();
            }
        });
    }

    /**
     * 路線図ファイルを用意してから表示する。
     * <br>
     * ファイルが無い場合はダウンロードし、ある場合は更新の有無を確認して、更新があれば更新する。
     */
    private void prepareMap() {
        final String mapName = routeMapJoho.getRouteImageName();
        // The file is looked up by image name in the app's files directory. When it is missing it
        // is downloaded and showMap runs from the callback; a failed download leaves the map
        // empty.
        if (!new File(getFilesDir(), mapName).exists()) {
            DownloadDataHelper helper = new DownloadDataHelper(this);
            helper.setDownloadListener(new IDownloadDataListener() {
                @Override
                public void onDownloadFailed() {
                }

                @Override
                public void onDownloadDone() {
                    showMap();
                }
            });
            helper.downloadMap(mapName);
            return;
        }
        // For an existing file, JSE00504 is asked about updates first. Any answer other than "0"
        // runs JSE00505 for the same name, and showMap follows whatever that returns.
        new JSE00504(this, new JSE00504.JSE00504Callback() {
            @Override
            public void doSomething1(String csv) {
                // "0": 更新なし
                if ("0".equals(csv)) {
                    showMap();
                    return;
                }
                new JSE00505(DT00500.this, new JSE00505.JSE00505Callback() {
                    @Override
                    public void doSomething1(String csv) {
                        showMap();
                    }
                }).execute(mapName);
            }
        }).execute(mapName);
    }

    /**
     * 路線図を表示し、駅名が渡された場合はその駅を中央に点滅表示する。
     */
    private void showMap() {
        String mapName = routeMapJoho.getRouteImageName();
        // Returning here before the name is saved keeps an unloadable map from becoming the next
        // default.
        if (!mapView.loadImage(mapName)) {
            return;
        }
        miniMap.setImageBitmap(mapView.getMiniBitmap());
        CommonUtility.setStrProperty(this, R.string.Comm_DT00500_Setting_File, KEY_MAP, mapName);

        if (CommonUtility.isNotEmpty(ekiname)) {
            // The view is centred on the station rectangle's middle, for example left 100 and
            // right 140 give x 120, and the same rectangle is flashed.
            RectF rect = new RectF(routeMapJoho.getLtx(), routeMapJoho.getLty(),
                    routeMapJoho.getRbx(), routeMapJoho.getRby());
            mapView.moveCenterTo(rect.centerX(), rect.centerY());
            mapView.startFlashPoint(rect);
            mapView.enableFlashPoint();
        }
    }

    /**
     * JSE00502の結果を解析する。
     * <br>
     * 1行目: エラー情報、2行目: 件数、3行目以降: 路線図ごとの「画像名,駅の左上x,左上y,右下x,右下y」
     */
    private JSE00502DTO analyzeJSE00502Csv(String csv) {
        // Split element 0 is not read: the error comes from index 1, the count from index 2 and
        // map rows from index 3 on, so a count of 2 reads indexes 3 and 4. A count larger than the
        // rows present throws ArrayIndexOutOfBoundsException.
        String[] rows = csv.split("\n");
        JSE00502DTO dto = new JSE00502DTO();
        dto.errorJoho = new ErrorJoho(rows[1]);
        if (dto.errorJoho.isError()) {
            CommonUtility.showErrorMessage(this, dto.errorJoho.getErrMsg());
            return dto;
        }
        int count = Integer.parseInt(rows[2]);
        for (int i = 0; i < count; i++) {
            dto.routeMapJohos.add(new RouteMapJoho(rows[3 + i]));
        }
        return dto;
    }

    /**
     * 画面のパラメータ (ブックマーク・履歴から同じ表示を開く)
     */
    private String getGamenParams() {
        StringBuilder params = new StringBuilder();
        // With station A this gives "gamenid=DT00500&ekiname=A"; without a station only the
        // gamenid pair remains.
        params.append("gamenid").append("=").append("DT00500");
        if (CommonUtility.isNotEmpty(ekiname)) {
            params.append("&").append("ekiname").append("=").append(ekiname);
        }
        return params.toString();
    }

    private void saveRiyoHistory() {
        String[] param = new String[2];
        // Each visit appends the screen params plus os_type=4, together with a timestamp.
        param[0] = getGamenParams() + "&" + "os_type" + "=" + "4";
        param[1] = CommonUtility.getCurrentFormatDate2();
        CommonUtility.writeFile(this, R.string.Comm_Riyo_History_File, param, Context.MODE_APPEND);
    }

    private String getTitleName() {
        return getString(R.string.dt00500_bookmarkHint) + (ekiname == null ? "" : ekiname);
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Runs on every pause, so each return and leave appends another entry.
        CommonUtility.writeFile(this, R.string.Comm_DT00500_History_File, new String[] {
                getTitleName(), "DT00500", getGamenParams(), CommonUtility.getCurrentFormatDate() },
                Context.MODE_APPEND, 15);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        mapView.recycle();
    }

    /**
     * 全画面表示中か (MapViewから呼ばれる)
     */
    @Override
    public boolean isFullScreen() {
        // Widened to public so that MapView can call it.
        return super.isFullScreen();
    }

    /**
     * 路線図の端を越えるフリングで、その方向の路線図に切り替える。
     * <br>
     * 隣の路線図の情報が無いため切り替えず、フリングはMapViewが処理する。
     *
     * @param direction "left", "up", "right", "down"
     * @return フリングを処理した場合true
     */
    public boolean scrollMapToDirection(String direction) {
        return false;
    }

    @Override
    protected void onClickBack() {
        finish();
    }

    @Override
    protected void onClickBookmark() {
        Bookmark item = new Bookmark("DT00500");
        item.setBrief(getTitleName());
        item.setInfo(getGamenParams());
        CommonUtility.saveBookmark(this, getTitleName(), item);
    }

    @Override
    protected void onClickSetting() {
        Intent intent = new Intent();
        intent.setClass(this, DT00300.class);
        startActivity(intent);
    }
}
