/*
 * Runs a vertical timetable screen for one route. Requests go out on worker threads through
 * CommonUtility.loadCsv: JSEC0001 for the date list, JSE00900 for the timetable, and JSEC0003 for
 * the starting date after a route switch. Two CountDownLatch fields keep them in order:
 * initDateLatch holds the date request and latch holds the timetable request. Each CSV reply is
 * parsed into a DTO on the main thread and handed to two TableFixHeaders, the main table with
 * TableAdapter and an optional footer table with TableAdapter2. AdapterObserver keeps their scale
 * and scroll in step. The marked trains (cusColIds) and stations (cusRowIds) are written into
 * history, bookmarks and a back-search stack, and setGV/getGV park the whole state in
 * GlobalVariable across a stop.
 */
package jp.co.zallador.digitaljrtimetablesp.activity;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.GestureDetector;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CountDownLatch;

import jp.co.zallador.digitaljrtimetablesp.R;
import jp.co.zallador.digitaljrtimetablesp.adapter.SimpleArrayAdapter;
import jp.co.zallador.digitaljrtimetablesp.dto.JSE00900DTO;
import jp.co.zallador.digitaljrtimetablesp.dto.JSE02600DTO;
import jp.co.zallador.digitaljrtimetablesp.dto.JSEC0001DTO;
import jp.co.zallador.digitaljrtimetablesp.entity.Bookmark;
import jp.co.zallador.digitaljrtimetablesp.entity.DT00900ResourceSet;
import jp.co.zallador.digitaljrtimetablesp.entity.EkiToriJoho;
import jp.co.zallador.digitaljrtimetablesp.entity.ErrorJoho;
import jp.co.zallador.digitaljrtimetablesp.entity.RiyohiJoho;
import jp.co.zallador.digitaljrtimetablesp.entity.RiyohiTypeJoho;
import jp.co.zallador.digitaljrtimetablesp.entity.RouteAreaJoho;
import jp.co.zallador.digitaljrtimetablesp.entity.TimetableDisplayPos;
import jp.co.zallador.digitaljrtimetablesp.function.CommonUtility;
import jp.co.zallador.digitaljrtimetablesp.ui.PopupList;
import jp.co.zallador.digitaljrtimetablesp.ui.PopupProcessBar;
import jp.co.zallador.digitaljrtimetablesp.ui.TableCellTextView;
import jp.co.zallador.digitaljrtimetablesp.ui.tablefixheaders.TableFixHeaders;
import jp.co.zallador.digitaljrtimetablesp.ui.tablefixheaders.adapters.BaseTableAdapter;
import jp.co.zallador.digitaljrtimetablesp.ui.wheel.OnWheelChangedListener;
import jp.co.zallador.digitaljrtimetablesp.ui.wheel.WheelView;
import jp.co.zallador.digitaljrtimetablesp.wheel.adapters.AbstractWheelTextAdapter;

/**
 * [DT00900] 縦時刻表画面
 *
 * Timetable screen built from JSE00900 and JSEC0001 responses and shown in fixed-header tables.
 * Bookmark and history entries are rebuilt from the pre* fields.
 * Timetable screen that shows a table with fixed headers, keeps its scroll position in step with
 * sibling tables, and keeps the user's chosen trains and stations across rebuilds.
 * @className DT00900
 * @desc  縦型時刻表画面
 */
public class DT00900 extends BaseActivity implements View.OnTouchListener, TableFixHeaders.CurrentPosition,
        TableFixHeaders.onPointerSeekBar {
    /* データを保持するフィールド */
	/** * TAG */
	public static final String TAG = DT00900.class.getName();

    /**
     * Scale bounds and the default scale. A pinch clamps the current scale times the span ratio
     * into ZOOM_MIN..ZOOM_MAX. ZOOM_INIT is passed to setScale, which uses it only when no scale
     * has been stored.
     */
    private final float ZOOM_MAX = 2.2f;
    private final float ZOOM_INIT = 1.5f;
    private final float ZOOM_MIN = 0.75f;

    //変更前の日付
    private String preDate;
    //変更前の車内設備ボタン状態
    private int preRiyohiTypeId = -1;
    //変更前の列車ID
    private String preTrainId;
    //変更前の列車名
    private String preTrainName;
    //変更後の車内設備ボタン状態
    private int selectedRiyohiType = -1;
    //変更後の車内設備ボタン状態
    private int selectedRiyohi = -1;
    //ダイアログウィンドウ
    private AlertDialog dialog = null;
    //初期日付取得レイテント
    private CountDownLatch initDateLatch = new CountDownLatch(0);
    //乗車日時レイテント
    private CountDownLatch latch = new CountDownLatch(0);
	// data of table
    private JSE00900DTO jse00900dto;
    /**
     * Parsed JSEC0001 date list. callback001 assigns it before it posts the UI update.
     * setBtnRiyohi, the date wheel dialog and the bookmark and history labels read it, and setGV
     * keeps it across a stop.
     */
    private JSEC0001DTO jse0001dto;
    //再表示フラグ
    private boolean refeshFlg;
    //元戻すフラグ
    private boolean undoFlg;
    //時刻表スクロールロック
    // Listener currently holding the touch sequence
    private DT00900.ViewOnTouchListener lock = null;
    //パラメータ
    private String params;
    //バックデータList
    private List<Map> backDataList = new ArrayList<Map>();
    //列車名行
    private int trainRow = -1;
    /**
     * Index in ekiToriJohos of the last header row seen before the first footer row. It stays -1
     * when there is no header row. TableAdapter shifts every body row by lastHeader + 1.
     */
    private int lastHeader = -1;
    /**
     * Index of the first footer row, or -1. Any other value makes the handlers build TableAdapter2
     * and show fixedTable2; -1 hides the footer table.
     */
    private int firstBottom = -1;
    /**
     * Row list captured from the first response after DT00901 was opened (custmizeSetFlg).
     * TableAdapter keeps only the station marks found in it when the view is the route's
     * customised one.
     */
    private List<EkiToriJoho> ekiToriJohosCustmize = new ArrayList<EkiToriJoho>();
    /**
     * Revision date of the route as yyyyMMdd, taken from the route info. setBtnRiyohi compares it
     * with today and the chosen date to decide whether the date button turns red.
     */
    private String preModifyDate;
    /**
     * Text of the cell at the server's display position. saveRiyoHistory writes it as the time
     * value.
     */
    private String preRiyoTime;
    /**
     * Largest summed image height of a C01 cell over all columns, in pixels. When no cell has
     * images it falls back to half the A01 unit height. TableAdapter sizes the C01 body row as
     * scale × maxImageCount × 2.
     */
    private int maxImageCount = 0;
    //C01列番
    private int c01Num = -1;
    /**
     * Length of the longest train name in the train-name row, capped at textSizeB03DT0900. It
     * selects the B03 height tier and line count in TableAdapter.
     */
    private int maxB03Count = 0;
    private String blinkSpotName = "";
    /**
     * Reset to false in onCreate. When true and the language is set and not 0, the bookmark
     * registration name gets the language name as an extra "＞" part.
     */
    private boolean inboundFlg = false;
    /**
     * Horizontal offset last computed by scrollTo(int,int,int). The handler resets the seek bar to
     * it after a rebuild, and the main table's scroll listener snaps back to it once after a cell
     * touch.
     */
    private int initOffset = 0;
    /**
     * True while progressDialog is on screen. Every dismiss path checks it together with
     * isFinishing before it calls dismiss and clears the reference.
     */
    private boolean showProgressBar;

    /**
     * Built at the end of onCreate, after init has started the loaders. The response handlers run
     * later on the main looper and read every cell size and text size from it.
     */
    private DT00900ResourceSet mResourceSet;

    /**
     * Adapter of the main table. A new one is built for every response, and its scale field is the
     * value that saveTableScaleRate and setGV store.
     */
    private TableAdapter tableAdapter1;
    /**
     * Footer adapter. It stays null until a response has a footer row, so every use outside the
     * handlers checks it for null.
     */
    private TableAdapter2 tableAdapter2;
    //scroll　Flag
    /** scroll flag */
    private boolean scrollFlg;
    //表示位置を設定する。
    /** x scroll value */
    private int scrollX1;
    //表示位置を設定する。
    /** y scroll value */
    private int scrollY1;

    /**
     * False while the seek bar is being dragged or changed, true again when the touch tracking
     * stops.
     */
    boolean mSeekBarStatus = true;
    /**
     * Maps a C01 image file name to its decoded height, stored as a string, so getImagesH reads
     * each file's bounds once. setGV/getGV carry it across a stop.
     */
    private Map<String, String> cache = new HashMap<String, String>();
    private PopupProcessBar progressDialog;
    /**
     * Footer table showing the rows from firstBottom to the end. The response handlers look it up
     * by id before they use it, so it is null before the first response.
     */
    private TableFixHeaders fixedTable2;
	/**
	 * List view with horizontal and vertical scrolling synced headers.
	 */
    private TableFixHeaders fixedTable;
    /**
     * The progress of this bar tracks the main table's horizontal scroll position rather than a
     * zoom factor. onPositionCurent mirrors the table's position into it, and its change listener
     * calls setSeekBarScroll.
     */
    private SeekBar seekZoom;           //拡大縮小操作部分
    private View btnUpDown;
    private ImageView btnCustmize;
    /**
     * Set by every ViewOnTouchListener touch. On the next scroll of the main table, if that table
     * is not at initOffset, both tables are moved back to initOffset and the flag is cleared.
     */
    private boolean tapFlag = false;
    /**
     * Set when setBtnRiyohi shows the previous day because the hour is between 0 and 3. The next
     * response then skips the scroll to the current time and uses the server's display position.
     */
    private boolean beforeDayMoveFlg = false;
    /**
     * yyyyMMdd that setBtnRiyohi computes when no date is set. handler900 copies it into preDate
     * once and then clears it, so later requests and history carry that date.
     */
    private String iniDate = "";
    int scrollX = 0;
    int scrollY = 0;
    int scroollx = 0;
    /**
     * Scale carried over a reload started by a direction switch, date change or customise toggle.
     * -1 means none; handler900 applies any other value after its own setScale and resets it to
     * -1.
     */
    private float tempScale = -1;
    /**
     * Route id of the last JSE00906 popup request. getPopupMessage sends no new request while
     * preSenkuid is unchanged.
     */
    private String beforeSenkuid = "";
    private PopupList selectLanguageDialog = null;
    /**
     * The two language codes offered by onLanguageClick, Japanese then English. The position
     * picked in this list becomes preLang.
     */
    private String[] langCodeList =  null;
    //コメント
    private String commentText = "";
    /**
     * Pipe-separated comment segments, some of them link segments, that onInfoClick renders.
     * setTextComment clears it when the route has no comment link.
     */
    private String commentAndlink = "";

    /**
     * Last max value given to onPositionCurent. setPos scales the finger position by it, so a
     * value of 0 maps every position to 0.
     */
    int mAllMax = 0;

    /**
     * Rebuilt for each response. It holds the tables and adapters that scale together and scroll
     * together.
     */
    private DT00900.AdapterObserver observer;
    /**
     * True when the request carried mark lists. While it is true, TableAdapter does not auto-mark
     * preTrainId or add the merged station keys.
     */
    private boolean markFlg;
    /**
     * Number of ACTION_DOWN events that landed within 70 px of the previous one. Two in a row
     * toggle full screen.
     */
    private int countTouch = 0;
    /**
     * Last touch-down position. -1 means no previous touch, and getDistance then returns 0.
     */
    private float preX = -1;
    private float preY = -1;
    //ZOOM
    private float scaleSave;
	/**
	 * False after a direction or route switch, true after a back search, customise toggle or
	 * DT00901 visit. While it is true, TableAdapter does not auto-mark the requested train or the
	 * merged station keys.
	 */
	private boolean upDownFlg;
	Handler mHandler;
    // 列車ID
	private List<String> cusColIds;
    // 駅IDと種別
	private List<String> cusRowIds;
    /**
     * Saved and restored with the other state through GlobalVariable.
     */
    private boolean tvCommentVisibleFlg; // 行路解説の表示フラグ
    //防止两次点击的标志
	private boolean lockFlg;
	/**
	 * Back-search button. getSearchData dims it and makes it unclickable while backDataList is
	 * empty.
	 */
	private ImageView btnBackSearch;
    /**
     * Zoom panel holding seekZoom. A long press on a body cell places it near the finger, and
     * onLongClickEnd hides it.
     */
    private RelativeLayout rlZoom;      //拡大縮小操作領域
	/**
	 * True while DT00901 is open. onStop then skips saving to GlobalVariable and onResume skips
	 * the restart steps; onActivityResult arms aResultFlg so the next onResume clears this flag.
	 */
	private boolean setFlg = false;
	/**
	 * Becomes true after any user navigation. TableAdapter then stops auto-marking the origin and
	 * destination station rows.
	 */
	private boolean customFlg;
	private Button btnRiyohi;
	private ImageView btnDT00901;
    /** system parameter. */
	private Map<String, String> preParamsMap;
	// data of timetable
    // 画面パラメータのリスト
	private String preTime;
	/**
	 * preEkiMark and preTrainMark are the pipe-joined forms of cusRowIds and cusColIds. They are
	 * rebuilt from the lists before every history line, bookmark and back-stack entry, and they
	 * are set again whenever a long press changes a mark.
	 */
	private String preEkiMark;
	private String preSenkuid;
	private String preDestEkiId;
	private String preEkiId;
	private String preView;
    private String preLang;//语言
	private String preTrainMark;
    // data of timetable finish
	private boolean aResultFlg;
	/**
	 * Armed by onResume after a state-saving stop. The next onResume with it set runs reInit, and
	 * onStop skips saving while it is set.
	 */
	private boolean restartFlg;
	/**
	 * Set when DT00901 is opened. The next TableAdapter built from fresh data copies its rows into
	 * ekiToriJohosCustmize and clears this flag.
	 */
	private boolean custmizeSetFlg;
	private boolean mstTouch;
	/**
	 * Message codes. handlerLongTouch matches the literal 2, which equals WHAT_RESET_COUNT_TOUCH.
	 */
	private static final int WHAT_HIDE_ZOOM_CONTROL = 0;
	private static final int WHAT_SHOW_ZOOM_CONTROL = 1;
	private static final int WHAT_RESET_COUNT_TOUCH = 2;
	/**
	 * The long-press handlers use their own literal limit of 5 marked rows and 5 marked columns,
	 * the same value as these constants.
	 */
	public static final int MAX_FOCUS_ROW_COUNT = 5;
	public static final int MAX_FOCUS_COLUMN_COUNT = 5;
	// button
	private TextView tvLeft;
	private TextView tvRight;
	/**
	 * Receives the reset message that each touch-down schedules 250 ms ahead. Two downs therefore
	 * count as a double tap only if the second comes before that reset.
	 */
	private Handler handlerLongTouch;
	/**
	 * True only after the customise toggle. Together with customFlg, it makes TableAdapter filter
	 * the station marks against the active row list.
	 */
	private boolean saveFlg;
    /**
     * Bottom menu bar. Full screen sets its height to 0 and leaving full screen sets it back to 40
     * dp.
     */
    private LinearLayout lnBottomMenu;  //底部のバー
   	/**
   	 * Static, so it holds the longest first segment of column fields 4 and 92 seen by any
   	 * TableAdapter so far. It is only ever raised, never lowered.
   	 */
   	private static int maxLengthB13B14 = 3;
   	private RiyohiJoho selectedRiyohiJoho;
   	/**
   	 * These static copies of the wheel positions and the open flag outlive the activity instance,
   	 * so checkToShowDatePickerDialog can reopen the dialog with the same selection.
   	 */
   	private static int selectedRiyohiTemp = -1;
   	private static int selectedRiyohiTypeTemp = -1;
   	private static boolean isShowDatePickerDialog = false;
    private static final int SEEK_MAX_VALUE = 100;
    float param1Pointer;
    int param2Pointer;
    float progressPointer;

    /**
     * Parses the JSEC0001 reply on the caller's thread and then posts the wheel update to the main
     * thread. latch is counted down only after updateDateWheel has run, so the waiting timetable
     * request sees any preDate that this update set.
     */
    CommonUtility.Callback callback001 = new CommonUtility.Callback() {
        @Override
        public void invoke(final String res) {
            jse0001dto = analyzeJSEC0001Csv(res);
            handler_c001.post(new Runnable() {
                public void run() {
                    updateDateWheel(jse0001dto);
                    latch.countDown();
                };
            });
        }
    };

    /**
     * Created on the main thread with the activity, so runnables posted to it run on the UI
     * thread.
     */
    Handler handler_c001 = new Handler();

    /**
     * Runs on the main thread with a raw JSE00900 reply. It parses the reply and either shows an
     * error and hides the tables, or measures the special rows, builds both adapters, wires
     * scaling and scroll sync, and chooses the starting scroll position.
     */
    Handler handler900 = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            String res = (String) msg.obj;
            // The parsed DTO becomes the screen's data before any check, so bookmark, history and
            // setGV use it even when it carries an error.
            JSE00900DTO dto = analyzeJSE00900Csv(res);
            jse00900dto = dto;
            setTextComment();

            final ErrorJoho errorJaho = dto.errorJoho;
            // On an error the alert shows the server message, both tables are hidden, the up/down
            // button is disabled and undoFlg is reset, so the next load fetches fresh data.
            if(errorJaho.isError()){
                AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(
                        DT00900.this);
                alertDialogBuilder.setMessage(errorJaho.getErrMsg());
                alertDialogBuilder.setIcon(android.R.drawable.ic_dialog_alert);
                alertDialogBuilder.setCancelable(false);
                alertDialogBuilder.setPositiveButton(getString(R.string.ok),
                        new android.content.DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {
                            }
                        });
                AlertDialog alertDialog = alertDialogBuilder.create();
                alertDialog.show();
                btnUpDown.setEnabled(false);
                fixedTable.setVisibility(View.GONE);
                if (fixedTable2 != null) {
                    fixedTable2.setVisibility(View.GONE);
                }
                if (progressDialog != null) {
                    if((showProgressBar)&&(!isFinishing())) {
                        progressDialog.dismiss();
                        progressDialog = null;
                        showProgressBar = false;
                    }
                }

                undoFlg = false;
                return;
            }// エラー処理を終了

            //ボタンが有効
            btnUpDown.setEnabled(true);
            // カスタマイズボタンを表示
            btnCustmize.setVisibility(View.VISIBLE);
            fixedTable.setVisibility(View.VISIBLE);
            if (fixedTable2 != null) {
                fixedTable2.setVisibility(View.VISIBLE);
            }

            // Stored before setBtnRiyohi runs, so the red-button check uses this route's revision
            // date.
            preModifyDate = dto.routeAreaJoho.getModifyDate();
            //タイトルバーを設定
            setHeaderTitles(dto.routeAreaJoho.getRouteAreaName());

            //駅取リスト
            List<EkiToriJoho> ekiToriJohos = dto.ekiToriJohos;
            CommonUtility.halfToFull(dto.routeAreaJoho.getComment());

            //利用日ボタンを設定する。
            setBtnRiyohi(jse0001dto);

            // When no date was requested, the date that setBtnRiyohi derived is adopted once, so
            // the history line and later requests carry it.
            if((preDate == null || "".equals(preDate)) && (!"".equals(iniDate))) {
                preDate = iniDate;
                iniDate = "";
            }
            // カスタマイズの設定内容を取得する。
            getCustomizeDataState();

            // Layout values are measured only for fresh data. On a restored state (undoFlg) the
            // values that getGV read back are reused unchanged.
            if (!undoFlg) {
                trainRow = -1;
                lastHeader = -1;
                firstBottom = -1;
                c01Num=-1;
                maxImageCount=0;
                // c01Num becomes the index of the first C01 row. Every column array is indexed by
                // the same row numbers, so line[c01Num] is that row's cell for one train.
                for (int i = 0; i < ekiToriJohos.size(); i++) {
                    if ("C01".equals(ekiToriJohos.get(i).getType())) {
                        c01Num = i;
                        break;
                    }
                }

                if (c01Num != -1) {

                    int tempwidth;
                    // Each C01 cell lists image file names separated by encoded newlines.
                    // getImagesH sums their heights, and the largest sum over all columns is kept;
                    // cells summing to 40 and 64 give 64.
                    for (int i = 0; i < dto.timetableJohos.size(); i++) {
                        String[] line = dto.timetableJohos.get(i);
                        String ytemp = line[c01Num];
                        ytemp = ytemp.replace("%0a", "\n");
                        tempwidth = getImagesH(ytemp, DT00900.this);
                        maxImageCount = maxImageCount > tempwidth ? maxImageCount : tempwidth;
                    }
                    // With no images at all, half the A01 unit height keeps the C01 row visible.
                    if (maxImageCount == 0) {
                        maxImageCount = getResources().getDimensionPixelSize(R.dimen.unit_height_A01)/2;
                    }
                }

                int bodyEndRow;
                maxB03Count=0;
                // 最初のB03行を列車名行とする。時刻表が空の場合はその行を削除する。
                for (int i = 0; i < ekiToriJohos.size(); i++) {
                    if ("B03".equals(ekiToriJohos.get(i).getType())) {
                        // When there are columns, the first B03 row becomes the train-name row.
                        // When there are none, that row is removed from the list, so later indexes
                        // shift by one.
                        if (dto.timetableJohos.size() != 0) {
                            bodyEndRow = i;
                            trainRow = bodyEndRow;
                        } else {
                            ekiToriJohos.remove(i);
                        }
                        break;
                    }
                }

                // Takes the part before the "|" in each column's train-name cell and counts its
                // length. Names longer than textSizeB03DT0900 count as exactly that limit, so with
                // a limit of 8 a 12-character name counts 8.
                if (trainRow != -1) {
                    int wordCount = mResourceSet.textSizeB03DT0900;
                    for (int i = 0; i < dto.timetableJohos.size(); i++) {
                        int count ;
                        String name = dto.timetableJohos.get(i)[trainRow].split("\\|")[0];
                        count = name.length();
                        if (name.length() > wordCount) {
                            name = name.substring(0, wordCount - 1) + "...";
                            count =wordCount;
                        }
                        maxB03Count = maxB03Count > count ? maxB03Count : count;
                    }
                }

                Log.v(TAG , "[B03]" + maxB03Count + "-" + trainRow);
                // ヘッダー行の末尾とフッター行の先頭を取得する
                for (int i = 0; i < ekiToriJohos.size(); i++) {
                    // The scan stops at the first footer row. lastHeader is therefore the last
                    // header flag seen before it, and firstBottom is that footer row.
                    if (ekiToriJohos.get(i).isHeaderFlg()) {
                        lastHeader = i;
                    } else if (ekiToriJohos.get(i).isFootFlg()) {
                        firstBottom = i;
                        break;
                    }
                }
            }

            // ADAPTER
            observer = new DT00900.AdapterObserver();
            // The TableAdapter constructor also reconciles cusColIds and cusRowIds and clears
            // undoFlg. It has to run after the measurements above, which it receives as arguments.
            tableAdapter1 = new TableAdapter(DT00900.this, observer, dto, lastHeader, firstBottom, c01Num,  maxImageCount, maxB03Count, mResourceSet);
            fixedTable.setAdapter(tableAdapter1);

            TimetableDisplayPos pos = dto.timetableDisplayPos;
            if (pos != null) {

                // Converts the 1-based display position into body coordinates: row minus
                // lastHeader minus 2 and column minus 1. With row 10, lastHeader 4 and col 3, body
                // row 4 and column 2 map back to ekiToriJohos row 9.
                int displayRow = (Integer.parseInt(pos.getRow()) - tableAdapter1.lastHeaderIndex) - 2;
                int displayCol = Integer.parseInt(pos.getCol()) - 1;

                int chk_row = tableAdapter1.lastHeaderIndex + displayRow + 1;
                if( chk_row < dto.ekiToriJohos.size() && displayRow + tableAdapter1.lastHeaderIndex + 1 >= 0 ){
                    if (displayCol >= 0 && displayCol < dto.timetableJohos.size()) {
                        // Builds the cell once without a convert view, only to read the text it
                        // shows into preRiyoTime.
                        ViewGroup vfirst = (ViewGroup)tableAdapter1.getView( Integer.parseInt(pos.getRow()) - tableAdapter1.lastHeaderIndex - 2, Integer.parseInt(pos.getCol()) - 1, null, null);
                        final TableItemHolder holder = (TableItemHolder) vfirst.getTag();
                        preRiyoTime = holder.textView1.getText();
                    }
                }
            }

            // FIXED TABLE 2

            fixedTable2 = (TableFixHeaders) findViewById(R.id.fixedTable2);
            if(firstBottom != -1) {
                // A footer adapter exists only when a footer row was found. fixedTable2 keeps any
                // earlier adapter otherwise.
                tableAdapter2 = new TableAdapter2(DT00900.this, observer, dto, lastHeader, firstBottom, tableAdapter1, mResourceSet);
                fixedTable2.setAdapter(tableAdapter2);
            }
            // Both tables stay invisible until the delayed runnable below, so the rebuilt content
            // is not shown before its scroll position is set.
            fixedTable.setVisibility(View.INVISIBLE);
            fixedTable2.setVisibility(View.INVISIBLE);

            if( params.contains("trainmark") ){
                markFlg = true;
            }


            // After 500 ms the table has been measured. Its height-to-width ratio goes to setWh,
            // and the seek bar is set to initOffset.
            fixedTable.postDelayed(new Runnable(){
                @Override
                public void run() {
                    float wh = (float) fixedTable.getHeight()/ fixedTable.getWidth();
                    fixedTable.setWh(wh);
                    seekZoom.setProgress(initOffset);
                }
            }, 500);

            // After one second the tables are shown, the footer table is hidden when there is no
            // footer row, the progress dialog is dismissed and the seek bar is set to initOffset
            // again.
            new Handler().postDelayed(new Runnable(){
                public void run() {
                    //ボタンが有効
                    btnUpDown.setEnabled(true);
                    // カスタマイズボタンを表示
                    btnCustmize.setVisibility(View.VISIBLE);
                    fixedTable.setVisibility(View.VISIBLE);
                    if (fixedTable2 != null) {
                        fixedTable2.setVisibility(View.VISIBLE);
                    }
                    if(firstBottom != -1){
                        fixedTable2.setVisibility(View.VISIBLE);
                    } else{
                        fixedTable2.setVisibility(View.GONE);
                    }
                    if (progressDialog != null) {
                        if((showProgressBar)&&(!isFinishing())) {
                            progressDialog.dismiss();
                            progressDialog = null;
                            showProgressBar = false;
                        }
                    }
                    //タイムテーブルzoom
                    seekZoom.setProgress(initOffset);
                }
            }, 1000);

            // Only the end of a pinch changes the scale. Because onScale returns false, the
            // detector keeps accumulating, so the end span ratio covers the whole gesture: scale
            // 1.5 with spans 300 to 450 gives 2.25, clamped to 2.2.
            ScaleGestureDetector mScaleGestureDetector = new ScaleGestureDetector(DT00900.this, new ScaleGestureDetector.SimpleOnScaleGestureListener() {
                public boolean onScale(ScaleGestureDetector detector) { return false;}
                public void onScaleEnd(ScaleGestureDetector detector){
                    float sf = detector.getCurrentSpan()/detector.getPreviousSpan();
                    float scale_old = tableAdapter1.scale;
                    float scale_new = scale_old * sf;
                    if(scale_new>ZOOM_MAX){
                        scale_new = ZOOM_MAX;
                    }
                    if(scale_new<ZOOM_MIN){
                        scale_new = ZOOM_MIN;
                    }
                    tableAdapter1.scale = scale_new;
                    if(tableAdapter2!=null) {
                        tableAdapter2.scale = scale_new;
                    }
                    // Rebuilds the cells of every registered adapter at the new scale.
                    // adjustFooter runs 10 ms later, after the new sizes have been laid out.
                    observer.notifyInvalid();

                    new Handler().postDelayed(new Runnable(){
                        public void run() {
                            //表示位置調整
                            adjustFooter();
                        }
                    }, 10);
                }
            });

            fixedTable.setScaleGestureDetector(mScaleGestureDetector);

            // The observer scrolls every registered table except the one given as the source, so
            // the footer table only follows when it was registered.
            observer.add(fixedTable, tableAdapter1);
            if(firstBottom != -1) {
                observer.add(fixedTable2, tableAdapter2);
            }


            // A main-table scroll copies its x to the footer table with y 0. After a cell touch,
            // if the table has moved away from initOffset, both tables are sent back to initOffset
            // once.
            fixedTable.setOnScrollChangedListener(new TableFixHeaders.OnScrollChangedListener() {
                @Override
                public void onScroll(int l, int t) {
                    lock=null;
                    if ((tapFlag==true)&&(fixedTable.getActualScrollX()!=initOffset)) {
                        observer.scrollTo(fixedTable ,initOffset,0);
                        observer.scrollTo(fixedTable2 ,initOffset,fixedTable.getActualScrollY());
                        tapFlag=false;
                    } else {
                        observer.scrollTo(fixedTable ,fixedTable.getActualScrollX(),0);
                    }
                }
            }
            );

            // A footer scroll copies its x to the main table and keeps the main table's own y.
            fixedTable2.setOnScrollChangedListener(new TableFixHeaders.OnScrollChangedListener() {
                @Override
                public void onScroll(int l, int t) {
                    lock=null;
                    observer.scrollTo(fixedTable2 ,fixedTable2.getActualScrollX(),fixedTable.getActualScrollY());
                }
            }
            );


            // Both tables report pointer positions to setPos, which turns them into seek bar
            // progress.
            fixedTable.setonPointerSeekBar(DT00900.this);
            fixedTable2.setonPointerSeekBar(DT00900.this);

            // The stored or default scale is applied first. The restore branch below may override
            // it with scaleSave, and tempScale may override it at the end.
            setScale(ZOOM_INIT);

            requestUnkoJoho(dto);

            bindOtherEvents(dto);

            bindMenuEvents(dto);

            // 現在時刻の位置へスクロールするかどうか
            boolean refeshFlgTemp;
            // scrollFlg, set by a back search or restored from GlobalVariable, restores the saved
            // scale and offsets. Otherwise the table jumps to the current time, unless a train was
            // requested or the date was moved back a day; then the server's display position is
            // used.
            if(scrollFlg){
                tableAdapter1.scale = scaleSave;
                tableAdapter1.notifyDataSetChanged();
                fixedTable.scrollTo(scrollX1, scrollY1);
                if(tableAdapter2 != null) {
                    tableAdapter2.scale = scaleSave;
                    tableAdapter2.notifyDataSetChanged();
                    fixedTable2.scrollTo(scrollX1, scrollY1);
                }
                refeshFlgTemp = false;
            } else {
                refeshFlgTemp = true;
            }
            scrollFlg = false;
            if (CommonUtility.isNotEmpty(preTrainId) || CommonUtility.isNotEmpty(preTrainName)) {
                refeshFlgTemp = false;
            }
            if(beforeDayMoveFlg){
                beforeDayMoveFlg=false;
                refeshFlgTemp = false;
            }

            if(refeshFlgTemp) {
                scrollTo(new Date(), dto, tableAdapter1.lastHeaderIndex, false);
            }else {
                // The display position is 1-based; a blank row or column counts as 0. The position
                // is used only when both values lie inside the lists.
                TimetableDisplayPos pos2 = dto.timetableDisplayPos;
                if (pos2 != null) {
                    // 行の値
                    int row = 0;
                    if (!CommonUtility.isEmpty(pos2.getRow())) {
                        row = Integer.parseInt(pos2.getRow()) - 1;
                    }
                    // 列の値
                    int col = 0;
                    if (!CommonUtility.isEmpty(pos2.getCol())) {
                        col = Integer.parseInt(pos2.getCol()) - 1;
                    }
                    if (row < dto.ekiToriJohos.size() && col < dto.timetableJohos.size()) {
                        // 表示位置へスクロール
                        scrollTo(col, row, tableAdapter1.lastHeaderIndex);
                    }
                }
            }
            refeshFlg=false;
            // Each successful load appends a usage history line with the final date, marks and
            // display time.
            saveRiyoHistory();
            // A scale carried over a reload overrides the scale set above and is then cleared to
            // -1.
            if(tempScale > -1) {
                tableAdapter1.scale = tempScale;
                tableAdapter2.scale = tempScale;
                tempScale = -1;
            }
        }
    };

    /**
     * Hands the raw reply to handler900 as a message, so parsing and all view work run on the main
     * thread.
     */
    CommonUtility.Callback callback900 = new CommonUtility.Callback() {

        @Override
        public void invoke(String res) {
            Message msg = new Message();
            msg.obj = res;
            handler900.sendMessage(msg);
        }
    };


    /**
     * Receives the unko_umu reply. arg1 0 is treated as no data; otherwise the third character of
     * the reply is read as a 0/1 flag.
     */
    Handler handlerUnko = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            Log.v(TAG, "invoke handlerUnko");
            if (msg.arg1 == 0) {
            } else {
                String res = (String) msg.obj;
                String unkohBi = res.substring(2, 3);

                if("1".equals(unkohBi)){
                }else if("0".equals(unkohBi)){
                }
           }
        }
    };

    /**
     * 保存済みの拡大率があればそれを、なければ指定値を表に設定
     */
    private void setScale(float scale) {
        // A stored value below 0 is treated as nothing saved, so the scale passed in is used. The
        // value goes to both adapters and their cells are rebuilt.
        float savedScale = CommonUtility.getFloatProperty(this, R.string.Comm_DT00900_Setting_File,
                getString(R.string.dt00900_zoomScale));
        if (this.tableAdapter1 != null) {
            this.tableAdapter1.scale = savedScale < 0.0f ? scale : savedScale;
        }
        if (this.tableAdapter2 != null) {
            this.tableAdapter2.scale = savedScale < 0.0f ? scale : savedScale;
        }
        if (this.observer != null) {
            this.observer.notifyInvalid();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The layout is set through BaseActivity's two-argument onCreate. Language handling starts
        // with code 0, and inboundFlg is off.
        super.onCreate(savedInstanceState, R.layout.dt00900_phone);
        inboundFlg = false; preLang = "0";
        setActiveLanguage(true);
        langCodeList = new String[]
                        {getString(R.string.inbound_code_ja),getString(R.string.inbound_code_en)};

        this.mstTouch = false;
        this.mHandler = new Handler();
        // Message 2, sent 250 ms after each touch-down, resets the double-tap count and the last
        // touch point.
        this.handlerLongTouch = new Handler(){
            @Override
            public void handleMessage(Message msg) {
                if(msg.what==2){
                    countTouch = 0;
                    preX = -1;
                    preY = -1;
                }
            }
        };
        // A fresh start runs init. When dt00900flg says that state was parked by setGV, the parked
        // fields are read back and the globals are cleared. With setFlg false, init runs first in
        // that case too.
        if(dt00900flg && !setFlg){
            this.init();
        }
        if(!dt00900flg){
            this.init();
        }else{
            getGV();
            clearGV();
        }
        this.mHandler = new Handler();
        // Created after init, because init only starts the asynchronous loads whose handlers read
        // these sizes later.
        DT00900ResourceSet resSet = new DT00900ResourceSet(this.getApplicationContext());
        this.mResourceSet = resSet;
    }

    @Override
    public void onWindowFocusChanged (boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);

        adjustFooter();
    }

    /**
     * Lets the main table fill the remaining height only when its content reaches the bottom menu.
     * The distance is the footer table height plus 2 plus the bottom of the table's last child. If
     * the menu's top is at or above it, the table gets FILL_PARENT and weight 1; otherwise it
     * wraps its content.
     */
    private void adjustFooter() {
        LinearLayout fixTableErea = (LinearLayout)findViewById(R.id.fix_table_erea);
        TableFixHeaders v = (TableFixHeaders)fixTableErea.findViewById(R.id.fixedTable);
        TableFixHeaders vRow = (TableFixHeaders)fixTableErea.findViewById(R.id.fixedTable2);
        LinearLayout l = (LinearLayout)findViewById(R.id.lnMenu);
        LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) v.getLayoutParams();
        int childLimit = v.getChildCount()-1;
        View lastRow = null;// 最終行
        if(childLimit>0)	lastRow = v.getChildAt(childLimit);

        int distance = vRow.getHeight()+2;
        if(lastRow != null){
            distance = distance+lastRow.getTop()+lastRow.getHeight();
        }
        Log.d(TAG,"dist "+distance);
        Log.d(TAG,"l    "+l.getTop());
        if(l.getTop()<=distance){
            layoutParams.height = ViewGroup.LayoutParams.FILL_PARENT;
            layoutParams.weight = 1;
        }else{
            layoutParams.height = ViewGroup.LayoutParams.WRAP_CONTENT;
            layoutParams.weight = 0;
        }
        v.setLayoutParams(layoutParams);
    }

    @Override
    protected void onStop() {
        if (!setFlg && !restartFlg) {
            dt00900flg = true;
            setGV();
        }
        super.onStop();
    }

    /**
     * グローバル変数を設定
     */
    private void setGV() {
        GlobalVariable.preParamsMap = preParamsMap;
        GlobalVariable.preSenkuid = preSenkuid;
        GlobalVariable.preDate = preDate;
        GlobalVariable.preView = preView;
        GlobalVariable.preTrainId = preTrainId;
        GlobalVariable.preTrainName = preTrainName;
        GlobalVariable.preEkiId = preEkiId;
        GlobalVariable.preTime = preTime;
        GlobalVariable.preLang = preLang;
        GlobalVariable.preTrainMark = preTrainMark;
        GlobalVariable.preEkiMark = preEkiMark;
        GlobalVariable.preDestEkiId = preDestEkiId;

        GlobalVariable.preRiyohiTypeId = preRiyohiTypeId;
        GlobalVariable.preRiyoTime = preRiyoTime;
        GlobalVariable.selectedRiyohiType = selectedRiyohiType;
        GlobalVariable.selectedRiyohi = selectedRiyohi;

        GlobalVariable.selectedRiyohiJoho = selectedRiyohiJoho;

        GlobalVariable.jse00900dto = jse00900dto;
        GlobalVariable.jse0001dto = jse0001dto;

        GlobalVariable.cusRowIds = cusRowIds;
        GlobalVariable.cusColIds = cusColIds;// 列车ID

        GlobalVariable.refeshFlg = refeshFlg;
        GlobalVariable.lockFlg = lockFlg;
        GlobalVariable.preModifyDate = preModifyDate;
        GlobalVariable.customFlg = customFlg;
        GlobalVariable.params = params;

        if(this.tableAdapter1!=null){
            GlobalVariable.scrollX1 = fixedTable.getActualScrollX();
            GlobalVariable.scrollY1 = fixedTable.getActualScrollY();
            GlobalVariable.scrollFlg = true;
            GlobalVariable.scaleSave = tableAdapter1.scale;
        }
        GlobalVariable.backDataList = backDataList;
        GlobalVariable.tvCommentVisibleFlg = tvCommentVisibleFlg;
        GlobalVariable.upDownFlg = upDownFlg;
        GlobalVariable.saveFlg = saveFlg;
        GlobalVariable.custmizeSetFlg = custmizeSetFlg;
        GlobalVariable.markFlg = markFlg;
        GlobalVariable.trainRow = trainRow;
        GlobalVariable.ekiToriJohosCustmize = ekiToriJohosCustmize;
        GlobalVariable.undoFlg = true;
        GlobalVariable.lastHeader = lastHeader;
        GlobalVariable.firstBottom = firstBottom;
        GlobalVariable.maxB03Count = maxB03Count;
        GlobalVariable.c01Num = c01Num;
        GlobalVariable.maxImageCount = maxImageCount;
        GlobalVariable.cache = this.cache;
    }

    /**
     * グローバル変数を取得
     */
    private void getGV() {
        preParamsMap = GlobalVariable.preParamsMap;
        preSenkuid = GlobalVariable.preSenkuid;
        preDate = GlobalVariable.preDate;
        preView = GlobalVariable.preView;
        preTrainId = GlobalVariable.preTrainId;
        preTrainName = GlobalVariable.preTrainName;
        preEkiId = GlobalVariable.preEkiId;
        preTime = GlobalVariable.preTime;
        preLang = GlobalVariable.preLang;
        preTrainMark = GlobalVariable.preTrainMark;
        preEkiMark = GlobalVariable.preEkiMark;
        preDestEkiId = GlobalVariable.preDestEkiId;

        preRiyohiTypeId = GlobalVariable.preRiyohiTypeId;
        preRiyoTime = GlobalVariable.preRiyoTime;
        selectedRiyohiType = GlobalVariable.selectedRiyohiType;
        selectedRiyohi = GlobalVariable.selectedRiyohi;

        selectedRiyohiJoho = GlobalVariable.selectedRiyohiJoho;

        jse00900dto = GlobalVariable.jse00900dto;
        jse0001dto = GlobalVariable.jse0001dto;
        cusRowIds = GlobalVariable.cusRowIds;
        cusColIds = GlobalVariable.cusColIds;// 列车ID
        Log.v("cusRowIds", cusRowIds.toString());
        Log.v("cusColIds", cusColIds.toString());
        refeshFlg = GlobalVariable.refeshFlg;
        lockFlg = GlobalVariable.lockFlg;
        preModifyDate = GlobalVariable.preModifyDate;
        customFlg = GlobalVariable.customFlg;
        params = GlobalVariable.params;

        scrollX1 = GlobalVariable.scrollX1;
        scrollY1 = GlobalVariable.scrollY1;
        scrollFlg = GlobalVariable.scrollFlg;
        scaleSave = GlobalVariable.scaleSave;
        backDataList = GlobalVariable.backDataList;
        tvCommentVisibleFlg = GlobalVariable.tvCommentVisibleFlg;
        upDownFlg = GlobalVariable.upDownFlg;
        saveFlg = GlobalVariable.saveFlg;
        custmizeSetFlg = GlobalVariable.custmizeSetFlg;
        markFlg = GlobalVariable.markFlg;
        trainRow = GlobalVariable.trainRow;
        ekiToriJohosCustmize = GlobalVariable.ekiToriJohosCustmize;
        undoFlg = GlobalVariable.undoFlg;
        lastHeader = GlobalVariable.lastHeader;
        firstBottom = GlobalVariable.firstBottom;
        maxB03Count = GlobalVariable.maxB03Count;
        c01Num = GlobalVariable.c01Num;
        maxImageCount = GlobalVariable.maxImageCount;
        cache = GlobalVariable.cache;
    }

    /**
     * グローバル変数をクリア
     */
    private void clearGV() {
        GlobalVariable.preParamsMap = null;
        GlobalVariable.preSenkuid = null;
        GlobalVariable.preDate = null;
        GlobalVariable.preView = null;
        GlobalVariable.preTrainId = null;
        GlobalVariable.preTrainName = null;
        GlobalVariable.preEkiId = null;
        GlobalVariable.preTime = null;
        GlobalVariable.preLang = null;
        GlobalVariable.preTrainMark = null;
        GlobalVariable.preEkiMark = null;
        GlobalVariable.preDestEkiId = null;

        GlobalVariable.preRiyohiTypeId = 0;
        GlobalVariable.preRiyoTime = null;
        GlobalVariable.selectedRiyohiType = 0;
        GlobalVariable.selectedRiyohi = 0;

        GlobalVariable.selectedRiyohiJoho = null;

        GlobalVariable.jse00900dto = null;
        GlobalVariable.jse0001dto = null;

        GlobalVariable.cusRowIds = null;
        GlobalVariable.cusColIds = null;// 列车ID

        GlobalVariable.refeshFlg = false;
        GlobalVariable.lockFlg = false;
        GlobalVariable.preModifyDate = null;
        GlobalVariable.customFlg = false;
        GlobalVariable.params = null;

        GlobalVariable.scrollX1 = 0;
        GlobalVariable.scrollY1 = 0;
        GlobalVariable.scrollFlg = false;
        GlobalVariable.scaleSave = 0.0f;
        GlobalVariable.backDataList = null;
        GlobalVariable.tvCommentVisibleFlg = false;
        GlobalVariable.upDownFlg = false;
        GlobalVariable.saveFlg = false;
        GlobalVariable.custmizeSetFlg = false;
        GlobalVariable.markFlg = false;
        GlobalVariable.trainRow = -1;
        GlobalVariable.ekiToriJohosCustmize = null;
        GlobalVariable.undoFlg = false;
        GlobalVariable.lastHeader = 0;
        GlobalVariable.firstBottom = 0;
        GlobalVariable.maxB03Count = 0;
        GlobalVariable.c01Num = 0;
        GlobalVariable.maxImageCount = 0;
        GlobalVariable.cache = null;
    }

    /**
     * commentText gets the full-width form of the comment with each encoded newline ("%0a") turned
     * into a line break. setActiveInfo enables the info button only when a comment exists, and
     * commentAndlink is refreshed only in that case.
     */
    private void setTextComment() {
        if (this.jse00900dto != null && this.jse00900dto.routeAreaJoho != null
                && CommonUtility.isNotEmpty(this.jse00900dto.routeAreaJoho.getComment())) {
            this.commentText = CommonUtility.halfToFull(this.jse00900dto.routeAreaJoho.getComment());
            this.commentText = commentText.replace("%0a", "\n");
            if(CommonUtility.isNotEmpty(this.jse00900dto.routeAreaJoho.getCommentAndLink())) {
                // When the new link text is empty, the previous value is cleared.
                commentAndlink = this.jse00900dto.routeAreaJoho.getCommentAndLink();
            } else {
                commentAndlink = "";
            }
            this.setActiveInfo(true);
        } else {
            this.commentText = "";
            this.setActiveInfo(false);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        if(!setFlg){
            if(restartFlg){
                reInit();
                restartFlg = false;
            }
            if(dt00900flg){
                restartFlg = true;
                dt00900flg = false;
            }
        }
        if (aResultFlg) {
            setFlg = false;
            aResultFlg = false;
        }
        // Releases the guard that cell clicks set before opening another screen, so cells respond
        // again after returning.
        lockFlg = false;
        setTextComment();
        this.setActiveHeaderMenu(true, true, true, false, true);// 下のボタンの状態
        getCustomizeDataState();
    }

    /**
     * reInitialization
     */
    private void reInit() {
        Log.v("DT00900", "reInit");
        super.checkValid(true, this.preSenkuid);// api共通
        this.initComponents();
        this.bindInitEvents();
        this.fixedTable.setPositionCurrent(this);
    }

    /**
     * Reads the params query string from the intent into the pre* fields. senkuid may hold several
     * pipe-separated ids, and only the first one is kept.
     */
    private void init() {
        cusRowIds = new ArrayList<String>();
        cusColIds = new ArrayList<String>();
        Intent intent = getIntent();

        params = intent.getStringExtra("params");
        String tmpSenkuid = "";
        preParamsMap = CommonUtility.getParamtersMap(this.params);
        tmpSenkuid = preParamsMap.get("senkuid");
        if (!CommonUtility.isEmpty(tmpSenkuid)) {
            preSenkuid = tmpSenkuid.split("\\|")[0];
        } else {
            preSenkuid = "";
        }
        super.checkValid(true, this.preSenkuid);// api共通
        // The isAllDay extra replaces the date with the date-type id 0 instead of an 8-digit date.
        if(intent.getBooleanExtra("isAllDay", false)){
            preDate = "0";
        }else{
            preDate = (String) preParamsMap.get("date");
        }
        preView = (String) preParamsMap.get("view");
        preTrainId = (String) preParamsMap.get("trainid");
        preTrainName = (String) preParamsMap.get("trainname");
        String tmpEkiId = (String) preParamsMap.get("ekiid");
        if (!CommonUtility.isEmpty(tmpEkiId)) {
            preEkiId = tmpEkiId.split("\\|")[0];
            preEkiId = tmpEkiId;
        } else {
            // Without an ekiid parameter, the station saved in the DT00300 settings is used, or an
            // empty string.
            String kiJyonEkiId = CommonUtility.getStrProperty(this, R.string.file_activity_dt00300_settings,"kiJyonEkiId");
            if(kiJyonEkiId != null)
                preEkiId = kiJyonEkiId;
            else
                preEkiId = "";
        }
        String tmpDestEkiId = (String) preParamsMap.get("dest_ekiid");
        if (!CommonUtility.isEmpty(tmpDestEkiId)) {
            preDestEkiId = tmpDestEkiId.split("\\|")[0];
            preDestEkiId = tmpDestEkiId;
        } else {
            preDestEkiId = "";
        }
        preLang = (String) preParamsMap.get("lang");
        preTrainMark = (String) preParamsMap.get("trainmark");
        preEkiMark = (String) preParamsMap.get("ekimark");
        // trainmark and ekimark seed the marked columns and rows. Here only ekimark sets markFlg;
        // the response handler also sets it when params contains trainmark.
        if(CommonUtility.isNotEmpty(preTrainMark)) {
            for(String colId : preTrainMark.split("\\|")) {
                cusColIds.add(colId);
            }
        }
        if(CommonUtility.isNotEmpty(preEkiMark)) {
            for(String railId : preEkiMark.split("\\|")) {
                cusRowIds.add(railId);
            }
            markFlg = true;
        }
        this.initComponents();
        this.bindInitEvents();
        this.fixedTable.setPositionCurrent(this);
    }

    /**
     * 利用履歴保存
     */
    private void saveRiyoHistory(){
        StringBuilder riyoRireki =new StringBuilder();

        preTrainMark = CommonUtility.connect("|", cusColIds);
        preEkiMark = CommonUtility.connect("|", cusRowIds);
        riyoRireki.append("");
        riyoRireki.append("gamenid");
        riyoRireki.append("=");
        riyoRireki.append("DT00900");
        riyoRireki.append("&");
        riyoRireki.append("senkuid");
        riyoRireki.append("=");
        riyoRireki.append(preSenkuid);
        riyoRireki.append("&");
        riyoRireki.append("date");
        riyoRireki.append("=");
        riyoRireki.append(preDate);
        riyoRireki.append("&");
        riyoRireki.append("view");
        riyoRireki.append("=");
        if(CommonUtility.isEmpty(preView))
            riyoRireki.append("1");
        else
            riyoRireki.append(preView);
        riyoRireki.append("&");
        riyoRireki.append("trainid");
        riyoRireki.append("=");
        riyoRireki.append(preTrainId);
        // ekiid falls back to the station saved in the DT00300 settings and is left out when that
        // is empty too.
        if (CommonUtility.isNotEmpty(preEkiId)) {
            riyoRireki.append("&");
            riyoRireki.append("ekiid");
            riyoRireki.append("=");
            riyoRireki.append(preEkiId);
        }
        else {
            String kiJyonEkiId = CommonUtility.getStrProperty(this, R.string.file_activity_dt00300_settings,"kiJyonEkiId");
            if(CommonUtility.isNotEmpty(kiJyonEkiId)){
                riyoRireki.append("&");
                riyoRireki.append("ekiid");
                riyoRireki.append("=");
                riyoRireki.append(kiJyonEkiId);
            }
        }

        riyoRireki.append("&");
        riyoRireki.append("time");
        riyoRireki.append("=");
        riyoRireki.append(preRiyoTime);
        riyoRireki.append("&");
        riyoRireki.append("trainmark");
        riyoRireki.append("=");
        riyoRireki.append(preTrainMark);
        riyoRireki.append("&");
        riyoRireki.append("ekimark");
        riyoRireki.append("=");
        riyoRireki.append(preEkiMark);
        riyoRireki.append("&");
        riyoRireki.append("lang");
        riyoRireki.append("=");
        if(CommonUtility.isEmpty(preLang))
            riyoRireki.append("0");
        else
            riyoRireki.append(preLang);
        riyoRireki.append("&");
        riyoRireki.append("os_type");
        riyoRireki.append("=");
        riyoRireki.append("4");
        Log.v("DT00900RIYO", riyoRireki.toString());
        CommonUtility.writeFile(this, R.string.Comm_Riyo_History_File,
                new String[]{riyoRireki.toString(),CommonUtility.getCurrentFormatDate2()}, Context.MODE_APPEND);
    }

    private void initComponents() {
        setHeaderTitle(R.string.dt00900_title);
        rlZoom = (RelativeLayout) findViewById(R.id.rlZoom);

        btnDT00901 = (ImageView) findViewById(R.id.btnDT00901);
        seekZoom = (SeekBar) findViewById(R.id.seekZoom);
        lnBottomMenu = (LinearLayout) findViewById(R.id.lnMenu);
        // Initial max of 100. onPositionCurent replaces it with the table's scroll range once the
        // table reports one.
        seekZoom.setMax(100);
        tvLeft = (TextView) findViewById(R.id.tvLeft);
        tvRight = (TextView) findViewById(R.id.tvRight);
        seekZoom.setOnTouchListener(this);
        // Steps the position back by a tenth of the max and stops at 0: with max 100, progress 35
        // gives 25 and progress 8 gives 0.
        findViewById(R.id.imvNavLeft).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                int value = seekZoom.getProgress();
                value = (seekZoom.getProgress() > (seekZoom.getMax() / 10) ?
                        (seekZoom.getProgress() - (seekZoom.getMax() / 10)) : 0);
                seekZoom.setProgress(value);
                fixedTable.resetHideSeekBarHandler();
            }
        });

        // Steps forward by a tenth of the max. From 90% of the max or more it jumps to the max:
        // with max 100, progress 92 gives 100 and progress 40 gives 50.
        findViewById(R.id.imvNavRight).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                int value = seekZoom.getProgress();
                value = ((value >= (seekZoom.getMax() * 9 / 10)) ?
                        seekZoom.getMax() : value + (seekZoom.getMax() / 10));
                seekZoom.setProgress(value);
                fixedTable.resetHideSeekBarHandler();
            }
        });

        // Every progress change, from the user or from onPositionCurent, is sent back to the table
        // as a scroll position. The hide timer is paused while the bar is dragged and restarted
        // when the drag ends.
        seekZoom.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                mSeekBarStatus = false;
                Log.i(" scroollx ", "scroollx = Action progress");
                fixedTable.setSeekBarScroll(progress);
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
                fixedTable.removeHidekBarHandler();
                mSeekBarStatus = false;
                Log.i(" scroollx ", "scroollx = Action Start");
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                fixedTable.resetHideSeekBarHandler();
                Log.i(" scroollx ", "scroollx = Action Start");
                mSeekBarStatus = true;
                fixedTable.setSTATUS(true);
            }
        });
        btnUpDown = findViewById(R.id.btnUp);
        btnRiyohi = (Button) findViewById(R.id.btnRiyohi);
        btnCustmize = (ImageView) findViewById(R.id.btnCustmize);
        fixedTable = (TableFixHeaders) findViewById(R.id.fixedTable);
        fixedTable.setOnTouchListener(this);
        fixedTable._setOnLongClickLintener(new TableFixHeaders.OnLongListener() {
            @Override
            public void onLongClick(float x, float y) {
                // Ignore long presses on the fixed header row/column
                int headerWidth = tableAdapter1.getWidth(-1);
                int headerHeight = tableAdapter1.getHeight(-1);
                if (x < headerWidth || y < headerHeight) {
                    return;
                }

                rlZoom.setVisibility(View.VISIBLE);

                // The zoom panel is placed 60 dp above the press point and shifted left by 2 dp
                // per percent of progress, then clamped to the screen edges. Progress 50 of 100
                // shifts it 100 dp left.
                float offY = CommonUtility.getPixelsFromDP(60, DT00900.this);
                y -= offY;
                rlZoom.setY(y);

                int margin = CommonUtility.getPixelsFromDP((int)(2 * (seekZoom.getProgress() * 100 / seekZoom.getMax())), DT00900.this);
                x -= margin;
                if (x < 0) x = 0;

                int displayWidth = getScreenWidth();

                int seekWidth = getResources().getDimensionPixelSize(R.dimen.dt00900_seek_bar_width);
                if (x + seekWidth > displayWidth) {
                    x = displayWidth - seekWidth;
                }
                rlZoom.setX(x);
            }

            @Override
            public void onLongClickEnd() {
                rlZoom.setVisibility(View.GONE);
                fixedTable.setSTATUS(true);
            }
        });
        btnBackSearch = (ImageView) findViewById(R.id.btnBackSearch);

    }

    /**
     * Uses the system display metrics, so this is the width of the whole display rather than of
     * this window.
     */
    public int getScreenWidth() {
        Resources resources = Resources.getSystem();
        DisplayMetrics dm = resources.getDisplayMetrics();
        return dm.widthPixels;
    }

    public int getScreenHeight() {
        Resources resources = Resources.getSystem();
        DisplayMetrics dm = resources.getDisplayMetrics();
        return dm.heightPixels;
    }

    /**
     * Fresh data: latch is armed so the timetable thread waits for the date list, and both loaders
     * start. Restored data (undoFlg): after 100 ms the tables are rebuilt from the stored
     * jse00900dto and measurements, and no timetable request is sent.
     */
    private void bindInitEvents() {
        if (!undoFlg) {
            latch = new CountDownLatch(1);
            startGetDate();
            startSearchVerticalTimetable();
        } else {
            if (progressDialog == null) {
                progressDialog = new PopupProcessBar(this);
                progressDialog.setCanceledOnTouchOutside(false);
                progressDialog.setCancelable(false);
                progressDialog.show();
                showProgressBar = true;
            }

            refeshFlg = true;
            // This handler belongs to the main thread, so the delayed rebuild runs on the UI
            // thread once the current layout pass is done.
            new Handler() {
                public void handleMessage(Message msg) {
                    // In restore mode startGetDate only reapplies the stored date list to the date
                    // button and wheel.
                    startGetDate();

                    ErrorJoho errorJoho = jse00900dto.errorJoho;
                    if (errorJoho.isError()) {
                        AlertDialog.Builder builder = new AlertDialog.Builder(DT00900.this);
                        builder.setMessage(errorJoho.getErrMsg());
                        builder.setIcon(android.R.drawable.ic_dialog_alert);
                        builder.setCancelable(false);
                        builder.setPositiveButton(DT00900.this.getString(R.string.ok) , new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {

                            }
                        });
                        builder.create().show();

                        tvLeft.setEnabled(false);
                        tvRight.setEnabled(false);
                        tvLeft.setAlpha(0.5f);
                        tvRight.setAlpha(0.5f);
                        btnUpDown.setEnabled(false);
                        fixedTable.setVisibility(View.GONE);
                        if (fixedTable2 != null) {
                            fixedTable2.setVisibility(View.GONE);
                        }
                        if (progressDialog != null && showProgressBar) {
                            if (!isFinishing()) {
                                progressDialog.dismiss();
                                progressDialog = null;
                                showProgressBar = false;
                            }
                        }
                        undoFlg = false;
                        return;
                    }
                    btnUpDown.setEnabled(true);
                    tvLeft.setEnabled(true);
                    tvRight.setEnabled(true);
                    tvLeft.setAlpha(1f);
                    tvRight.setAlpha(1f);
                    btnCustmize.setVisibility(View.VISIBLE);
                    fixedTable.setVisibility(View.VISIBLE);
                    if (fixedTable2 != null) {
                        fixedTable2.setVisibility(View.VISIBLE);
                    }

                    preModifyDate = jse00900dto.routeAreaJoho.getModifyDate();

                    setHeaderTitles(jse00900dto.routeAreaJoho.getRouteAreaName());
                    CommonUtility.halfToFull(jse00900dto.routeAreaJoho.getComment());

                    observer = new AdapterObserver();
                    tableAdapter1 = new TableAdapter(DT00900.this, observer, jse00900dto, lastHeader, firstBottom, c01Num, maxImageCount, maxB03Count, mResourceSet);
                    fixedTable.setAdapter(tableAdapter1);


                    TimetableDisplayPos timetableDisplayPos = jse00900dto.timetableDisplayPos;
                    if (null != timetableDisplayPos) {
                        final String col = timetableDisplayPos.getCol();
                        final String row = timetableDisplayPos.getRow();

                        // Same conversion of the 1-based display position into body coordinates as
                        // in handler900. The cell text is read only when both coordinates fall
                        // inside the lists.
                        int j = Integer.parseInt(row) - tableAdapter1.lastHeaderIndex - 2;
                        int i = Integer.parseInt(col) - 1;

                        if (j + tableAdapter1.lastHeaderIndex + 1 >= jse00900dto.ekiToriJohos.size() ||
                                i < 0 || i >= jse00900dto.timetableJohos.size() || (j + tableAdapter1.lastHeaderIndex + 1) < 0) {

                        } else {
                            View view = tableAdapter1.getView(j, i, null, null);
                            TableItemHolder holder = (TableItemHolder) ((ViewGroup) view).getTag();
                            preRiyoTime = holder.textView1.getText();
                        }
                    }

                    fixedTable2 = (TableFixHeaders) findViewById(R.id.fixedTable2);
                    if (firstBottom != -1) {
                        tableAdapter2 = new TableAdapter2(DT00900.this, observer, jse00900dto, lastHeader, firstBottom, tableAdapter1, mResourceSet);
                        fixedTable2.setAdapter(tableAdapter2);
                        fixedTable2.setVisibility(View.VISIBLE);
                    } else {
                        fixedTable2.setVisibility(View.GONE);
                    }

                    if (params.contains("trainmark")) {
                        markFlg = true;
                    }
                    fixedTable.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            float oldWh = (float) fixedTable.getHeight() / (float) fixedTable.getWidth();
                            fixedTable.setWh(oldWh);
                        }
                    }, 500);

                    // Same pinch rule as in handler900, with the bounds written as literals equal
                    // to ZOOM_MAX and ZOOM_MIN.
                    ScaleGestureDetector scaleGestureDetector = new ScaleGestureDetector(DT00900.this, new ScaleGestureDetector.SimpleOnScaleGestureListener() {
                        @Override
                        public void onScaleEnd(ScaleGestureDetector detector) {
                            float scale = detector.getCurrentSpan() / detector.getPreviousSpan();
                            scale *= tableAdapter1.scale;

                            if (scale > 2.2f) scale = 2.2f;
                            if (scale < .75f) scale = .75f;

                            tableAdapter1.scale = scale;

                            if (tableAdapter2 != null)
                                tableAdapter2.scale = tableAdapter1.scale;

                            observer.notifyInvalid();

                            new Handler().postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    adjustFooter();
                                }
                            }, 10);

                        }

                        @Override
                        public boolean onScale(ScaleGestureDetector detector) {
                            return false;
                        }
                    });
                    fixedTable.setScaleGestureDetector(scaleGestureDetector);
                    observer.add(fixedTable, tableAdapter1);
                    if (firstBottom != -1) {
                        observer.add(fixedTable2, tableAdapter2);
                    }

                    // Unlike handler900, this scroll listener has no snap back to initOffset after
                    // a tap.
                    fixedTable.setOnScrollChangedListener(new TableFixHeaders.OnScrollChangedListener() {
                        public void onScroll(int left, int top) {
                            lock = null;
                            observer.scrollTo(fixedTable, fixedTable.getActualScrollX(), 0);
                        }
                    });
                    fixedTable2.setOnScrollChangedListener(new TableFixHeaders.OnScrollChangedListener() {
                        public void onScroll(int left, int top) {
                            lock = null;
                            observer.scrollTo(fixedTable2, fixedTable2.getActualScrollX(), fixedTable.getActualScrollY());
                        }
                    });
                    fixedTable.setonPointerSeekBar(DT00900.this);
                    fixedTable2.setonPointerSeekBar(DT00900.this);

                    setScale(1.5f);
                    requestUnkoJoho(jse00900dto);
                    bindOtherEvents(jse00900dto);
                    bindMenuEvents(jse00900dto);

                    // b1: scroll to the current time; b2: position already restored
                    boolean b1 = false, b2 = false;
                    if (scrollFlg) {
                        tableAdapter1.scale = scaleSave;
                        tableAdapter1.notifyDataSetChanged();
                        fixedTable.scrollTo(scrollX1, scrollY1);
                        if (tableAdapter2 != null) {
                            tableAdapter2.scale = scaleSave;
                            tableAdapter2.notifyDataSetChanged();
                            fixedTable2.scrollTo(scrollX1, scrollY1);
                        }
                        b2 = true;
                    } else {
                        b1 = true;
                    }
                    scrollFlg = false;
                    if (CommonUtility.isNotEmpty(preTrainId)) {
                        b1 = false;
                    }

                    // scrollTo(Date...) returns false only when no station row was found. The
                    // server's display position below is then used instead.
                    if (b1) {
                        if (!b2) {
                            b2 = scrollTo(new Date(), jse00900dto, tableAdapter1.lastHeaderIndex, false);
                        }
                    }
                    if (!b2) {
                        TimetableDisplayPos timetableDisplayPos1 = jse00900dto.timetableDisplayPos;
                        if (null != timetableDisplayPos1) {
                            int j = 0;
                            if (!CommonUtility.isEmpty(timetableDisplayPos1.getRow())) {
                                j = Integer.parseInt(timetableDisplayPos1.getRow()) - 1;
                            }
                            int i = 0;
                            if (!CommonUtility.isEmpty(timetableDisplayPos1.getCol())) {
                                i = Integer.parseInt(timetableDisplayPos1.getCol()) - 1;
                            }
                            if (j < jse00900dto.ekiToriJohos.size() && i < jse00900dto.timetableJohos.size()) {
                                scrollTo(i, j, tableAdapter1.lastHeaderIndex);
                            }
                        }
                    }
                    refeshFlg = false;
                    if (progressDialog != null && showProgressBar) {
                        if (!isFinishing()) {
                            progressDialog.dismiss();
                            progressDialog = null;
                            showProgressBar = false;
                        }
                    }
                    saveRiyoHistory();
                }
            }.sendMessageDelayed(new Message(), 100);
        }
        // scrollFlg makes the next response restore the scroll and scale stored in the entry that
        // backSearch pops.
        btnBackSearch.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                scrollFlg = true;
                backSearch();
                getSearchData();
            }
        });
        getSearchData();
    }

    private void getPopupMessage() {
        if (!beforeSenkuid.equals(preSenkuid)) {
            beforeSenkuid = preSenkuid;
            CommonUtility.loadCsv("target=JSE00906&senkuid=" + preSenkuid, new CommonUtility.Callback() {
                @Override
                public void invoke(String result) {
                    String msg = "";
                    String[] response = result.split("\n");
                    if (3 > response.length) {
                        return;
                    }
                    String[] array = response[1].split(",");
                    int count = Integer.parseInt(array[0]);
                    if (0 != count) {
                        return;
                    }
                    array = response[2].split(",");
                    msg = array[0].replace("%0a", "\n");
                    CommonUtility.showErrorMessage(DT00900.this, msg);
                }
            });
        }
    }

    private void getSearchData() {
        if (null == backDataList || 0 == backDataList.size()) {
            btnBackSearch.setAlpha(0.5f);
            btnBackSearch.setClickable(false);
        } else {
            btnBackSearch.setAlpha(1f);
            btnBackSearch.setClickable(true);
        }
    }

    /**
     * Keeps, in their order, only the back-stack entries whose stored view is 0. onActivityResult
     * calls it after DT00901 changes the customisation.
     */
    private void deleteCustmizeData() {
        List<Map> datas = new ArrayList<Map>();
        Map<String, String> backBrief;
        String brief;
        int i = 0;
        for (Map map : backDataList) {
            brief = (String) map.get("brief");
            backBrief = CommonUtility.getParamtersMap(brief);
            if ("0".equals(backBrief.get("view"))) {
                datas.add(backDataList.get(i));
            }
            i++;
        }
        backDataList.clear();
        backDataList.addAll(datas);
    }

	/**
	 * Pops the newest back-stack entry. Its query string replaces the pre* fields, both mark lists
	 * and the saved scroll and scale, and then both loaders restart. A date whose length is not 8
	 * is a date-type id, so it is also parsed into preRiyohiTypeId.
	 */
	private void backSearch(){
		if (backDataList.size() == 0)
			return;

		Map<String,String> _map = backDataList.get(backDataList.size() - 1);
		preParamsMap = CommonUtility.getParamtersMap(_map.get("brief"));
		String senkuid = preParamsMap.get("senkuid");
		if (!CommonUtility.isEmpty(senkuid)) {
			String[] arr = senkuid.split("\\|");
			preSenkuid = arr[0];
		} else {
			preSenkuid = "";
		}

		String date = preParamsMap.get("date");
		preDate="";
		if(date!=null && date.length() != 8) {
			preDate = date;
			preRiyohiTypeId = Integer.parseInt(preDate);
		} else {
			preDate = date;
		}

		String view = preParamsMap.get("view");
		preView = view;

		String trainid = preParamsMap.get("trainid");
		preTrainId = trainid;

		String ekiid = preParamsMap.get("ekiid");

		if (!CommonUtility.isEmpty(ekiid)) {
			String[] arr = ekiid.split("\\|");
			preEkiId = ekiid;
		} else {
			// judge accord to shared preference
			String stationId = CommonUtility.getStrProperty(this,
                    R.string.file_activity_dt00300_settings, "kiJyonEkiId");
			if (stationId != null) {
				preEkiId = stationId;
			} else {
				preEkiId = "";
			}
		}

		String dest_ekiid = preParamsMap.get("dest_ekiid");
		if (!CommonUtility.isEmpty(dest_ekiid)) {
			String[] arr = dest_ekiid.split("\\|");
			preDestEkiId = dest_ekiid;
		} else {
			preDestEkiId = "";
		}

		String lang = preParamsMap.get("lang");
		preLang = lang;

		// definition
		String trainmark = preParamsMap.get("trainmark");
		preTrainMark = trainmark;

		String ekimark = preParamsMap.get("ekimark");
		preEkiMark = ekimark;

		// analyze
		cusColIds.clear();
		if (CommonUtility.isNotEmpty(preTrainMark)) {
			String[] arr = preTrainMark.split("\\|");
			for (String temp : arr) {
				cusColIds.add(temp);
			}
		}

		cusRowIds.clear();
		if (CommonUtility.isNotEmpty(preEkiMark)) {
			String[] arr = preEkiMark.split("\\|");
			for (String temp : arr) {
				cusRowIds.add(temp);
			}
		}

		// saveSearchData always writes these three keys. Integer.valueOf and Float.valueOf reject
		// a missing value, so every entry must come from there.
		String scroll_X = preParamsMap.get("scroll_X");
		String scroll_Y = preParamsMap.get("scroll_Y");
		String scale = preParamsMap.get("scale");
		scrollX1 = Integer.valueOf(scroll_X);
		scrollY1 = Integer.valueOf(scroll_Y);
		scaleSave = Float.valueOf(scale);


		customFlg = true;
		upDownFlg = true;
		saveFlg = false;

		startGetDate();
        startSearchVerticalTimetable();

		// The entry is removed only after the loads have started. The loads read the pre* fields
		// that were copied out of it above.
		backDataList.remove(backDataList.size() - 1);

	}



	/**
	 *
	 * @description タイムテーブル情報を保存する
	 */
	private void saveSearchData() {
		// Stopping any fling first means the offsets saved below are the final resting position.
		fixedTable.setFlingerFinished();
		if (fixedTable2 != null) {
			fixedTable2.setFlingerFinished();
		}
		// check the data
		if(jse00900dto==null || jse00900dto.routeAreaJoho==null){
			return ;
		}
		// Saves the current offsets and scale into the fields that backSearch later restores from
		// the entry.
		scrollX1 = fixedTable.getActualScrollX();
		scrollY1 =  fixedTable.getActualScrollY();
		scaleSave = tableAdapter1.scale;
		Log.v("scrollY1",String.valueOf(scrollY1));

		String senkuName = this.jse00900dto.routeAreaJoho.getRouteAreaName();

		// update customize of train and station
		preTrainMark = CommonUtility.connect("|", cusColIds);
		preEkiMark = CommonUtility.connect("|", cusRowIds);

		StringBuilder params = new StringBuilder();


		// Only this query string goes into the back-stack entry, under the key brief. scroll_X,
		// scroll_Y and scale are what backSearch reads back.
		params.append("gamenid").append("=")
				.append("DT00900");

		params.append("&").append("senkuid").append("=")
				.append(preSenkuid);

		params.append("&").append("date").append("=")
				.append(preDate);

		// view: data customize
		params.append("&").append("view").append("=")
				.append(preView);

		// trainid
		params.append("&").append("trainid").append("=")
				.append(preTrainId);

		if (CommonUtility.isNotEmpty(preEkiId)) {
			params.append("&").append("ekiid").append("=")
					.append(preEkiId);
		} else {
			String stationId = CommonUtility.getStrProperty(this,
                    R.string.file_activity_dt00300_settings, "kiJyonEkiId");
			if (CommonUtility.isNotEmpty(stationId)) {
                params.append("&").append("ekiid")
						.append("=").append(stationId);
            }
		}

		params.append("&").append("dest_ekiid").append("=")
				.append(preDestEkiId);

		// time
		params.append("&").append("time").append("=")
				.append(preTime);

		//definition
		params.append("&").append("trainmark").append("=")
				.append(preTrainMark);

		params.append("&").append("ekimark").append("=")
				.append(preEkiMark);

		// 言語
		params.append("&").append("lang").append("=");
		if (CommonUtility.isEmpty(preLang)) {
			params.append("0");
		} else {
			params.append(preLang);
		}

		params.append("&").append("scroll_X").append("=").append(scrollX1);
		params.append("&").append("scroll_Y").append("=").append(scrollY1);
		params.append("&").append("scale").append("=").append(scaleSave);

		String riyohiName = "";
		// A preDate that is not 8 characters is a date-type id, so the label uses that type's
		// name; an 8-digit date is used as it is.
		if (this.jse0001dto != null  && preDate.length() != 8) {
			List<RiyohiTypeJoho> _riyohiTypeJohos = jse0001dto.riyohiTypeJohos;
			if(_riyohiTypeJohos != null) {
				for(int i = 0; i < _riyohiTypeJohos.size(); i ++) {
					if(preDate.equals(String.valueOf(_riyohiTypeJohos.get(i).getId()))) {
						riyohiName = _riyohiTypeJohos.get(i).getName();
						break;
					}
				}
			}
		} else {
			riyohiName = preDate;
		}

		String[] _brief = {getString(R.string.dt00900_bookmarkHint) + senkuName + "＞" + riyohiName , "DT00900", params.toString(),
				CommonUtility.getCurrentFormatDate()};

		Map<String, String> _map = new HashMap<>();
		_map.put("brief", _brief[2].replaceAll("%0a", "\n"));
		backDataList.add(_map);

        // Every back-stack save also stores the current scale as the default zoom.
        saveTableScaleRate();
	}

	/**
	 * draw the button
	 *
	 * @description リンクのビューを設定する
	 */
	private void bindMenuEvents(final JSE00900DTO dto) {
		// Opening DT00901 first saves a back-stack entry. It sets setFlg so onStop skips
		// GlobalVariable, and custmizeSetFlg so the next response captures ekiToriJohosCustmize.
		btnDT00901.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				StringBuilder params = new StringBuilder();
				params.append("gamenid").append("=").append("DT00901");
				params.append("&").append("senkuid").append("=") .append( preSenkuid );
				params.append("&").append("date").append("=").append( preDate );

				Log.v(TAG,"[params]"+params.toString());
				saveSearchData();
				setFlg = true;
				customFlg = true;
				upDownFlg = true;
				saveFlg = false;
				custmizeSetFlg = true;
				Intent intent = new Intent();
				intent.setClass(DT00900.this, DT00901.class);
				intent.putExtra("params", params.toString());
				startActivityForResult(intent, 1);
			}
		});

	}

    /**
	 *
	 * @description 上り・下りボタンの表示を設定する
	 */
	private void setButtomUp(RouteAreaJoho _routeAreaJoho) {

        // Route type 0 highlights the left button with this route's name and puts the opposite
        // route on the right; any other type mirrors that. Empty names show "-".
        if (_routeAreaJoho.getType().equals("0")) {
            tvLeft.setBackgroundResource(R.drawable.rad_left_on);
            tvLeft.setTextColor(Color.WHITE);
            String _item1= _routeAreaJoho.getRouteName();
            if (_item1==null || _item1.equals("")){
                _item1="-";
            }
            tvLeft.setText(_item1);

            tvRight.setBackgroundResource(R.drawable.rad_right_off);
            tvRight.setTextColor(Color.parseColor("#AAAAAA"));
            _item1 = _routeAreaJoho.getOppositeRouteName();
            if (_item1 ==null || _item1.equals("")) {
                _item1 = "-";
            }
            tvRight.setText(_item1);
        } else {
            tvLeft.setBackgroundResource(R.drawable.rad_left_off);
            tvLeft.setTextColor(Color.parseColor("#AAAAAA"));
            String _item1 = _routeAreaJoho.getOppositeRouteName();
            if (_item1==null || _item1.equals("")){
                _item1 = "-";
            }
            tvLeft.setText(_item1);

            tvRight.setBackgroundResource(R.drawable.rad_right_on);
            tvRight.setTextColor(Color.WHITE);
            _item1 = _routeAreaJoho.getRouteName();
            if (_item1==null || _item1.equals("")){
                _item1="-";
            }
            tvRight.setText(_item1);
        }
    }

	/**
	 * analyze the CSV result of JSE02600
	 */
	public JSE02600DTO analyzeJSE02600Csv(String sample) {
		// csv split
		String[] strs = sample.split("\n");
		ErrorJoho errorJoho = new ErrorJoho(strs[1]);
		JSE02600DTO jSE02600DTO = new JSE02600DTO();

		jSE02600DTO.errorJoho = errorJoho;
        jSE02600DTO.flag = strs[2];
		return jSE02600DTO;

	}

	/**
	 *
	 * @description アップダウンボタン・カスタマイズボタンのイベントを設定する
	 */
	private void bindOtherEvents(final JSE00900DTO dto) {
		// The direction buttons act only on the side that is not active: the right one on a type-0
		// route, the left one on a type-1 route. Dimmed buttons (alpha below 1) ignore clicks.
		final RouteAreaJoho routeAreaJoho = dto.routeAreaJoho;
		
		// up_down button setting
		tvRight.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (routeAreaJoho.getType().equals("1") || v.getAlpha() < 1f) {
					return;
				}

				// save data
				saveSearchData();

                // The old route id is kept so JSEC0003 can map the current date onto the opposite
                // route. initDateLatch holds the date request until that answer arrives, and latch
                // holds the timetable request until the date list is in.
                String oriSenkuId = preSenkuid;
				preSenkuid = routeAreaJoho.getOppositeRouteId();
				checkValid(true, preSenkuid);


				// Train marks are cleared because train ids belong to one direction. Station marks
				// are kept.
				cusColIds.clear();
				upDownFlg = false;
				customFlg = true;
				saveFlg = false;
				// Carries the current zoom over the reload through tempScale.
				if (tableAdapter2 != null) tempScale = tableAdapter2.scale;
				if(params.contains("trainmark")) {
					markFlg = false;
				}

				// load data
                initDateLatch = new CountDownLatch(1);
                latch = new CountDownLatch(1);

				startGetInitDate(oriSenkuId);
				startGetDate();
				startSearchVerticalTimetable();
                getSearchData();
			}
		});

		tvLeft.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (routeAreaJoho.getType().equals("0") || v.getAlpha() < 1f) {
					return;
				}

                // save data
                saveSearchData();

                String oriSenkuId = preSenkuid;
                preSenkuid = routeAreaJoho.getOppositeRouteId();
                checkValid(true, preSenkuid);

                cusColIds.clear();
                upDownFlg = false;
                customFlg = true;
                saveFlg = false;
				if (tableAdapter2 != null) tempScale = tableAdapter2.scale;
				if(params.contains("trainmark")) {
					markFlg = false;
				}

                // load data
                initDateLatch = new CountDownLatch(1);
                latch = new CountDownLatch(1);

                startGetInitDate(oriSenkuId);
                startGetDate();
                startSearchVerticalTimetable();
                getSearchData();
			}
		});

		setButtomUp(routeAreaJoho);

		// Without an opposite route, both direction buttons are dimmed, which also makes their
		// click handlers return early.
		if(CommonUtility.isEmpty(routeAreaJoho.getOppositeRouteName())) {
			btnUpDown.setClickable(false);
			tvLeft.setAlpha(0.5f);
			tvRight.setAlpha(0.5f);
		} else {
			btnUpDown.setClickable(true);
			tvLeft.setAlpha(1f);
			tvRight.setAlpha(1f);
		}

		btnCustmize.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (tableAdapter2 != null) tempScale = tableAdapter2.scale;
				saveSearchData();


				// An empty preView is first set from the route's customise value (0 gives 1,
				// anything else 0) and then flipped. The first press therefore ends on the route's
				// own value: customise 0 gives 1, flipped to 0.
				if (CommonUtility.isEmpty(preView)) {
					if ("0".equals(routeAreaJoho.getCustomize())) {
						preView = "1";
					} else {
						preView = "0";
					}
				}
				preView = "0".equals(preView) ? "1" : "0";
				if ("1".equals(preView)) {
					btnCustmize.setImageResource(R.drawable.dt00900_setting_open);
				} else if ("0".equals(preView)) {
					btnCustmize.setImageResource(R.drawable.dt00900_setting);
				}


				customFlg = true;
				upDownFlg = true;
				// saveFlg and customFlg together make the next TableAdapter filter the station
				// marks against the rows of the new view.
				saveFlg = true;
				startSearchVerticalTimetable();
                getSearchData();
			}
		});

		Log.v("Customize", routeAreaJoho.getCustomize());
		// The icon is changed only when preView is set; with an empty preView the icon is left as
		// it is.
		if (CommonUtility.isEmpty(preView)) {
            if ("0".equals(routeAreaJoho.getCustomize())) {

            } else if ("1".equals(routeAreaJoho.getCustomize())) {

            }
        } else {
            if ("1".equals(preView)) {
                btnCustmize.setImageResource(R.drawable.dt00900_setting_open);
            }
            if ("0".equals(preView)) {
                btnCustmize.setImageResource(R.drawable.dt00900_setting);
            }
        }
	}
	
	private void forceDismissDatePickerDialog() {
		if(dialog != null && dialog.isShowing()) {
			dialog.dismiss();
		}
	}
	
	/**
	 * Reopens the date dialog by clicking the button when the static flag says a dialog was open.
	 * It is called right after updateDateWheel has wired the button.
	 */
	private void checkToShowDatePickerDialog() {
		if(isShowDatePickerDialog == true) {
			if(btnRiyohi != null) {
				btnRiyohi.performClick();
			}
		}
	}
	
	private void resetSelectedRiyohiTemp() {
		isShowDatePickerDialog = false;
		selectedRiyohiTypeTemp = -1;
		selectedRiyohiTemp = -1;
	}
	
	/**
	 * search data
	 */
	private void startGetDate() {
		if(undoFlg) {
			updateDateWheel(jse0001dto);
		} else {
			new Thread(new Runnable() {
				@Override
				public void run() {
					try {
						initDateLatch.await();
					} catch (InterruptedException e) {}
					StringBuilder params = new StringBuilder();
					params.append("target").append("=")
							.append("JSEC0001");

					params.append("&").append("type").append("=")
							.append("0");

					params.append("&").append("senkuid")
							.append("=").append(preSenkuid);
					CommonUtility.loadCsv(params.toString(), callback001);
				}
			}).start();
		}
	}
	
	private void startGetInitDate(final String _fromSenkuId) {
		new Thread(new Runnable() {
			@Override
			public void run() {
				executeGetInitDate(_fromSenkuId);
			}
		}).start();

	}
	private void executeGetInitDate(String _fromSenkuId) {
		StringBuilder params = new StringBuilder();
		params.append("target=JSEC0003");

		// 現在選択している線区ID
		params.append("&").append("senkuid").append("=").append(preSenkuid);
		// 移動前の線区ID
		params.append("&").append("fromsenkuid").append("=").append(_fromSenkuId);
		if (!"".equals(preDate)) {
			params.append("&").append("fromdate").append("=").append(preDate);
		}
		CommonUtility.loadCsv(params.toString(), new CommonUtility.Callback() {

			@Override
			public void invoke(String result) {
				String[] lines = result.split("\n");
				// Both early returns and the success path count down initDateLatch, so the waiting
				// date request can go ahead after a failed reply.
				if (lines.length < 3) {
					initDateLatch.countDown();
					return;
				}

				if(Integer.parseInt(lines[1].split(",")[0]) != 0) {
					initDateLatch.countDown();
					return;
				}

				String[] subStrings = lines[2].split(",");
				preDate = subStrings[0];
				if(preDate.length() != 8) {
					preRiyohiTypeId = Integer.parseInt(preDate);
				}
				initDateLatch.countDown();
			}
		});
	}
	/**
	 * search timetable
	 */
	private void startSearchVerticalTimetable() {

		// The progress dialog is created only if none is showing, so overlapping loads share one
		// dialog.
		if (progressDialog == null) {
			progressDialog = new PopupProcessBar(this);
			progressDialog.setCanceledOnTouchOutside(false);
			progressDialog.setCancelable(false);
			progressDialog.show();

			showProgressBar = true;
		}

		new Thread(new Runnable() {
			@Override
			public void run() {
               executeSearchVerticalTimetable();
			}
		}).start();
		// The route popup check runs on the calling thread while the timetable request runs on the
		// worker.
		getPopupMessage();

	}
    /**
     * Waits on latch so preDate already holds any change made by the date list. trainid takes
     * precedence over trainname, and ekiid falls back to the station saved in the settings.
     */
    private void executeSearchVerticalTimetable() {
		try {
			latch.await();
		} catch (InterruptedException e) {}
		// refeshFlg is set from the worker thread and cleared again by the response handler.
		refeshFlg = true;
		StringBuilder params = new StringBuilder();
		params.append("target").append("=").append("JSE00900");

		params.append("&").append("senkuid")
				.append("=").append(preSenkuid);


		if (CommonUtility.isNotEmpty(preDate)) {
			params.append("&").append("date").append("=")
					.append(preDate);
		}

		if (CommonUtility.isNotEmpty(preView)) {
			params.append("&").append("view").append("=")
					.append(preView);
		}

		if (CommonUtility.isNotEmpty(preTrainId)) {
			params.append("&").append("trainid").append("=")
					.append(preTrainId);
		} else if(CommonUtility.isNotEmpty(preTrainName)) {
			params.append("&").append("trainname").append("=")
					.append(preTrainName);
		}
		if (CommonUtility.isNotEmpty(preEkiId)) {
			params.append("&").append("ekiid")
					.append("=").append(preEkiId);
		} else {
			String stationId = CommonUtility.getStrProperty(this,
                    R.string.file_activity_dt00300_settings,
                    "kiJyonEkiId");
			if (CommonUtility.isNotEmpty(stationId)) {
				params.append("&").append("ekiid")
						.append("=").append(stationId);
			}
		}

		if (CommonUtility.isNotEmpty(preTime)) {
			params.append("&").append("time").append("=")
					.append(preTime);
		}

		if (CommonUtility.isNotEmpty(preLang)) {
			params.append("&").append("lang").append("=")
					.append(preLang);
		}
		//タイムテーブルデータ取得
		CommonUtility.loadCsv(params.toString(), callback900);
    }

    /**
     * Sends the unko line names, URL-encoded, as linename with a 20-second timeout. The answer
     * arrives in handlerUnko, and any exception while sending is only printed.
     */
    private void requestUnkoJoho(final JSE00900DTO dto) {
        Log.v(TAG, "invoke requestUnkoJoho()");
        try {
            String params = "linename=" + CommonUtility.convertToURLParamWithEncode(dto.unkoJohos);
            CommonUtility.requestCsv(this, "https://sp.app-host.example/sp/digital/unko_umu.php",
                    params, 20000, handlerUnko, false);

        } catch (Exception exception) {
            exception.printStackTrace();
        }

    }

    /**
     * date wheelの日付設定
     */
    private void updateDateWheel(final JSEC0001DTO dto) {

        // When the date list has an error, the button shows today, preDate becomes today's
        // yyyyMMdd, and any tap only shows message M0001.
        if (dto.errorJoho.isError()){
            Date date = new Date();
            String dispDate = CommonUtility.getFormatYMDE(date, "yyyy年M月d日");

            preDate = CommonUtility.getFormatString(date, "yyyyMMdd");

            dispDate = dispDate.replace(" ", "");
            btnRiyohi.setText(dispDate);
            btnRiyohi.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    CommonUtility.showErrorMessage(DT00900.this, R.string.Message_M0001);
                }
            });
            return;
        }
        setBtnRiyohi(dto);
        btnRiyohi.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // lockFlg stops a second dialog while one is open. The dismiss listener releases
                // it.
                if (lockFlg) {
                    return;
                }
                lockFlg = true;

                LayoutInflater inflater = LayoutInflater.from(DT00900.this);
                View view = inflater.inflate(R.layout.riyohi_select_dialog, null);

                // Wheel 1 lists the date-type names. The type named 指定日 ("specific date") is the
                // default when nothing was chosen before.
                int size = dto.riyohiTypeJohos.size();
                String[] riyohiTypeItems = new String[size];
                int dateIndex = -1;
                for (int i = 0; i < size; i++) {
                    riyohiTypeItems[i] = dto.riyohiTypeJohos.get(i).getName();
                    if ("指定日".equals(riyohiTypeItems[i])) {
                        dateIndex = i;
                    }
                }
                final WheelView wheelView01 = (WheelView) view.findViewById(R.id.wheelView01);
                wheelView01.setVisibleItems(3);
                final WheelViewAdpater adapter01 = new WheelViewAdpater(DT00900.this, riyohiTypeItems);
                wheelView01.setViewAdapter(adapter01);
                if (selectedRiyohiType == -1) {
                    selectedRiyohiType = dateIndex;
                }
                wheelView01.setCurrentItem(selectedRiyohiType);

                String currentDate = btnRiyohi.getText().toString();

                // Wheel 2 lists the dates. The entry whose text without spaces equals the button
                // text becomes the default. Holidays and Sundays are red, Saturdays blue and the
                // rest black.
                int dateLength = dto.riyohiJohos.size();
                final String[] datas = new String[dateLength];
                String[] datas2 = new String[dateLength];
                final List<Integer[]> textColors = new ArrayList<Integer[]>();

                dateIndex = -1;
                for (int i = 0; i < dateLength; i++) {
                    RiyohiJoho j = dto.riyohiJohos.get(i);

                    datas[i] = j.toString();
                    datas2[i] = j.toString().replace(" ", "");

                    if (datas2[i].equals(currentDate)) {
                        dateIndex = i;
                    }

                    Integer[] rgb = new Integer[3];
                    if ("祝".equals(j.getYohi()) || "日".equals(j.getYohi())) {
                        rgb[0] = 255;
                        rgb[1] = 0;
                        rgb[2] = 0;
                    } else if ("土".equals(j.getYohi())) {
                        rgb[0] = 0;
                        rgb[1] = 0;
                        rgb[2] = 255;
                    } else {
                        rgb[0] = 0;
                        rgb[1] = 0;
                        rgb[2] = 0;
                    }
                    textColors.add(rgb);
                }
                final WheelView wheelView02 = (WheelView) view.findViewById(R.id.wheelView02);
                wheelView02.setVisibleItems(3);

                String[] datas3;
                boolean colorFlg = false;
                // With no earlier choice and the specific-date type, wheel 2 starts at the
                // button's date. Any other type shows a single "―" entry at index 0.
                if (selectedRiyohi == -1 && "指定日".equals(riyohiTypeItems[selectedRiyohiType])) {
                    selectedRiyohi = dateIndex;
                    datas3 = datas;
                    colorFlg = true;

                } else if (!"指定日".equals(riyohiTypeItems[selectedRiyohiType])) {
                    String[] temp = new String[1];
                    temp[0] = "―";
                    selectedRiyohi = 0;
                    datas3 = temp;

                } else {
                    datas3 = datas;
                    colorFlg = true;
                }

                WheelViewAdpater adapter02;
                if (colorFlg) {
                    adapter02 = new WheelViewAdpater(DT00900.this, datas3, textColors);
                } else {
                    adapter02 = new WheelViewAdpater(DT00900.this, datas3, null);
                }

                final WheelViewAdpater temp02 = adapter02;
                wheelView02.setViewAdapter(adapter02);
                wheelView02.setCurrentItem(selectedRiyohi);

                // Changing the type swaps wheel 2's adapter data in place. Back to dates, it shows
                // the earlier choice if the original type is selected again, otherwise today's
                // entry found by its formatted text. Any other type shows only "―".
                wheelView01.addChangingListener(new OnWheelChangedListener() {
                    @Override
                    public void onChanged(WheelView wheel, int oldValue, int newValue) {
                        selectedRiyohiTypeTemp = newValue;

                        if ("指定日".equals(adapter01.getItemText(newValue))) {
                            temp02.datas = datas;
                            temp02.textColors = textColors;

                            if (selectedRiyohiType == newValue) {
                                wheelView02.setCurrentItem(selectedRiyohi);

                            } else {
                                Date date = new Date();
                                String strDate = (new SimpleDateFormat("yyyy年M月d日")).format(date) + " (" + CommonUtility.getDispShortMonthStr(date) + ")";
                                int day = CommonUtility.getIndex(datas, strDate);

                                wheelView02.setCurrentItem(day);
                            }

                            wheelView02.invalidateWheel(true);

                        } else {
                            String[] temp = new String[1];
                            temp[0] = "―";
                            temp02.datas = temp;
                            temp02.textColors = null;

                            wheelView02.setCurrentItem(0);
                            wheelView02.invalidateWheel(true);
                        }
                    }
                });
                wheelView02.addChangingListener(new OnWheelChangedListener() {
                    @Override
                    public void onChanged(WheelView wheel, int oldValue, int newValue) {
                        selectedRiyohiTemp = newValue;
                    }
                });

                // After the activity was recreated, the dialog reopens at the wheel positions
                // saved in the static fields.
                if (isShowDatePickerDialog) {
                    wheelView01.setCurrentItem(selectedRiyohiTypeTemp);
                    wheelView02.setCurrentItem(selectedRiyohiTemp);
                }

                dialog = new AlertDialog.Builder(DT00900.this)
                        .setCustomTitle(view)
                        .create();
                dialog.setCancelable(false);
                dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                    @Override
                    public void onDismiss(DialogInterface dialog) {
                        lockFlg = false;
                    }
                });
                dialog.show();
                isShowDatePickerDialog = true;

                Button btnSetting = (Button) view.findViewById(R.id.btnSetting);
                Button btnCancel = (Button) view.findViewById(R.id.btnCancel);

                btnCancel.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        dialog.dismiss();
                        resetSelectedRiyohiTemp();
                    }
                });

                // For a specific date, preDate becomes yyyyMMdd with zero-padded month and day
                // (month 3 and day 5 become 03 and 05). For any other type, preDate becomes the
                // type id as text and the chosen date is cleared.
                btnSetting.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {

                        selectedRiyohiType = wheelView01.getCurrentItem();
                        selectedRiyohi = wheelView02.getCurrentItem();

                        // The back-stack entry is saved before preDate changes, so a back search
                        // returns to the old date.
                        saveSearchData();

                        if ("指定日".equals(adapter01.getItemText(selectedRiyohiType))) {
                            if(tableAdapter2 != null) {
                                tempScale = tableAdapter2.scale;
                            }
                            selectedRiyohiJoho = dto.riyohiJohos.get(selectedRiyohi);
                            preDate = selectedRiyohiJoho.getYear()
                                    + CommonUtility.addZero(selectedRiyohiJoho.getMonth(), 2)
                                    + CommonUtility.addZero(selectedRiyohiJoho.getDay(), 2);

                            startSearchVerticalTimetable();

                        } else {
                            if(tableAdapter2 != null) {
                                tempScale = tableAdapter2.scale;
                            }
                            preRiyohiTypeId = dto.riyohiTypeJohos.get(selectedRiyohiType).getId();
                            preDate = "" + preRiyohiTypeId;

                            // 指定日データをクリア
                            selectedRiyohiJoho = null;

                            startSearchVerticalTimetable();
                        }

                        getSearchData();

                        dialog.dismiss();
                        resetSelectedRiyohiTemp();
                    }
                });
            }
        });

        checkToShowDatePickerDialog();
    }

    /**
     * True when the date list has an entry for this yyyyMMdd whose text contains 祝 (holiday).
     */
    private boolean checkHoliday(String currentDate, JSEC0001DTO dto){
        boolean holidayFlg = false;
        for(RiyohiJoho j : dto.riyohiJohos) {
            String strMonth = String.format("%1$02d", j.getMonth());
            String strDay = String.format("%1$02d", j.getDay());
            String date = String.valueOf(j.getYear()) + strMonth + strDay;
            if(date.equals(currentDate) && j.toString().contains("祝")){
                // 祝日
                holidayFlg = true;

                break;
            }
        }
        return holidayFlg;
    }

    /**
     * btnRiyohi表示
     */
    private void setBtnRiyohi(final JSEC0001DTO dto) {
        btnRiyohi.setBackgroundResource(R.drawable.round_view_white_selector);
        btnRiyohi.setTextColor(Color.BLACK);

        String dispDate = null;

        if (CommonUtility.isEmpty(preDate)) {
            // 前回の値がない場合

            // 表示する日付を判断
            Calendar cal = Calendar.getInstance();

            Date currentDate = null;

            int hour = cal.get(Calendar.HOUR_OF_DAY);

            // The hours 0 to 3 belong to the previous service day, so the date moves back and
            // beforeDayMoveFlg suppresses the scroll to the current time.
            if(hour >= 0 && hour <= 3) {
                // 0時～3時台の場合は1日戻す
                cal.add(Calendar.DATE, -1);

                beforeDayMoveFlg = true;

            }
            int year = cal.get(Calendar.YEAR);
            int month = cal.get(Calendar.MONTH) + 1;
            int day = cal.get(Calendar.DAY_OF_MONTH);

            StringBuilder currentDateStr = new StringBuilder();
            currentDateStr = currentDateStr.append(year).append(String.format("%1$02d", month)).append(String.format("%1$02d", day));
            // 祝日チェック
            boolean holidayFlg = checkHoliday(currentDateStr.toString(), dto);

            if(holidayFlg){
                dispDate = CommonUtility.getFormatString(cal.getTime(), "yyyy年M月d日(祝)");

            }
            else {
                dispDate = CommonUtility.getFormatYMDE(cal.getTime(), "yyyy年M月d日");
            }
            currentDate = cal.getTime();

            iniDate = CommonUtility.getFormatString(currentDate, "yyyyMMdd");

            dispDate = dispDate.replace(" ", "");
            btnRiyohi.setText(dispDate);

        } else if (preDate.length() == 8) {

            int size = dto.riyohiJohos.size();
            int i = -1;
            for (i = 0; i < size; i++) {
                RiyohiJoho j = dto.riyohiJohos.get(i);
                String date = j.getYear() + CommonUtility.addZero(j.getMonth(), 2) + CommonUtility.addZero(j.getDay(), 2);
                if (date.equals(preDate)) {
                    dispDate = j.toString();
                    dispDate = dispDate.replace(" ", "");
                    btnRiyohi.setText(dispDate);
                    break;
                }
            }

            // 該当する日付がない場合
            if (i == size) {
                Calendar cal = Calendar.getInstance();
                int year = cal.get(Calendar.YEAR);
                int month = cal.get(Calendar.MONTH) + 1;
                int day = cal.get(Calendar.DAY_OF_MONTH);

                Date currentDate = null;

                if (CommonUtility.getHoliday(year, month, day) == 1){
                    dispDate = CommonUtility.getFormatString(cal.getTime(), "yyyy年M月d日 (祝)");
                } else {
                    dispDate = CommonUtility.getFormatYMDE(cal.getTime(), "yyyy年M月d日");
                }

                currentDate = cal.getTime();
                preDate = CommonUtility.getFormatString(currentDate, "yyyyMMdd");

                dispDate = dispDate.replace(" ", "");
                btnRiyohi.setText(dispDate);
            }

        } else {

            int size = dto.riyohiTypeJohos.size();
            int i = -1;
            for (i = 0; i < size; i++) {
                RiyohiTypeJoho j = dto.riyohiTypeJohos.get(i);
                if (j.getId() == preRiyohiTypeId || (preDate != null && preDate.equals(String.valueOf(j.getId())))) {
                    dispDate = j.getName().replace(" ", "");
                    btnRiyohi.setText(dispDate);
                    selectedRiyohiType = i;
                    break;
                }

            }

            // 該当する種別がない場合
            if (i == size) {

                Calendar cal = Calendar.getInstance();
                int year = cal.get(Calendar.YEAR);
                int month = cal.get(Calendar.MONTH) + 1;
                int day = cal.get(Calendar.DAY_OF_MONTH);

                StringBuilder currentDateStr = new StringBuilder();
                currentDateStr = currentDateStr.append(year).append(String.format("%1$02d", month)).append(String.format("%1$02d", day));
                // 祝日チェック
                boolean holidayFlg = checkHoliday(currentDateStr.toString(), dto);

                if(holidayFlg){
                    dispDate = CommonUtility.getFormatString(cal.getTime(), "yyyy年M月d日(祝)");
                }
                else {
                    dispDate = CommonUtility.getFormatYMDE(cal.getTime(), "yyyy年M月d日");
                }
                dispDate = dispDate.replace(" ", "");
                btnRiyohi.setText(dispDate);
            }
        }

        String date = btnRiyohi.getText().toString();
        // 祝 or (日) gives red text, (土) blue, anything else black.
        if (date.contains("祝") || date.contains("(日)")) {
            btnRiyohi.setTextColor(Color.RED);
        }
        else if (date.contains("(土)")) {
            btnRiyohi.setTextColor(Color.BLUE);
        }
        else {
            btnRiyohi.setTextColor(Color.BLACK);
        }

            // For date-type ids the button turns red for ids 4 and above before the revision date,
            // and for ids below 3 on or after it. Id 3 never turns red.
            if(preDate != null && preDate.length() != 8) {
                if( Integer.parseInt(preDate) >= 4) {
                    if(CommonUtility.isNotEmpty(preModifyDate)) {
                        Date modifyDate = CommonUtility.getDateByString(preModifyDate, "yyyyMMdd");
                        Date now = new Date();

                        if (now.before(modifyDate)) {
                            btnRiyohi.setBackgroundResource(R.drawable.round_view_red_selector);
                            btnRiyohi.setTextColor(Color.WHITE);
                        }
                    }
                }
                else if(Integer.parseInt(preDate) < 3) {
                    if (CommonUtility.isNotEmpty(preModifyDate)) {
                        Date modifyDate = CommonUtility.getDateByString(preModifyDate, "yyyyMMdd");
                        Date now = new Date();

                        if (now.after(modifyDate)) {
                            btnRiyohi.setBackgroundResource(R.drawable.round_view_red_selector);
                            btnRiyohi.setTextColor(Color.WHITE);
                        }
                    }
                }

        }
        else if (preDate != null && preDate.length() == 8) {
                // 修正日をまたいで利用日を参照する場合

                Date now = new Date();

                // For an 8-digit date the button turns red when today and the chosen date lie on
                // different sides of the revision date. With the revision on the 20th, today the
                // 10th and the 25th chosen, it is red.
                if(CommonUtility.isNotEmpty(preModifyDate) ) {

                    Date modifyDate = CommonUtility.getDateByString(preModifyDate, "yyyyMMdd");
                    Date refDate = CommonUtility.getDateByString(preDate, "yyyyMMdd");
                    boolean currentAfterFlg = now.before(modifyDate);
                    boolean refAfterFlg = refDate.after(modifyDate) || refDate.equals(modifyDate);

                    if (currentAfterFlg) {

                        // 現在日が修正日より前の場合
                        // 参照日が修正日以降の場合
                        if(refAfterFlg){
                            btnRiyohi.setBackgroundResource(R.drawable.round_view_red_selector);
                            btnRiyohi.setTextColor(Color.WHITE);
                        }
                    }
                    else {
                        // 現在日が修正日以降の場合

                        // 参照日が修正日より前の場合
                        if(!refAfterFlg) {
                            // 表記を変更
                            btnRiyohi.setBackgroundResource(R.drawable.round_view_red_selector);
                            btnRiyohi.setTextColor(Color.WHITE);
                        }
                    }
                }
            }
    }

    private void getCustomizeDataState() {

        CommonUtility.Callback callback = new CommonUtility.Callback() {
            @Override
            public void invoke(String response) {
                if(btnDT00901 == null) {
                    btnDT00901 = (ImageView) findViewById(R.id.btnDT00901);
                }

                // カスタマイズ管理データを取得
                String[] res = response.split("\n");
                if(res.length < 3) {
                    // データ取得失敗
                    btnDT00901.setImageResource(R.drawable.dt00900_clock);
                    return;
                }

                String[] results = res[1].split(",");

                if(!"0".equals(results[0])) {
                    btnDT00901.setImageResource(R.drawable.dt00900_clock);
                    return;
                }

                results = res[2].split(",");
                if("1".equals(results[0])) {
                    // カスタマイズしている場合
                    btnDT00901.setImageResource(R.drawable.dt00900_clock_open);

                }
                else {

                    // カスタマイズしていない場合
                    btnDT00901.setImageResource(R.drawable.dt00900_clock);
                }

            }
        };

        CommonUtility.loadCsv("target=JSE00905" + "&senkuid=" + preSenkuid, callback);
    }

    /**
     * Finds the station row to centre: the requested station when preEkiId is set, otherwise the
     * base-station row, and in initialised mode the first A01 row if there is no base station. It
     * then takes the first column whose time in that row is at or after now in Hmm form; 9:05 is
     * 905, so "910" matches. Cells that are not numbers count as 0.
     */
    private boolean scrollTo(Date targetDate, JSE00900DTO dto, int scrollOption, final boolean toInitializedPosition) {

        int row = 0;
        String targetTime = CommonUtility.getFormatString(targetDate, "Hmm");

        int xIndex = -1;
        int yIndex = -1;
        int eki = 0;

        int size = dto.ekiToriJohos.size();

        int base = Integer.parseInt(targetTime);

        if(CommonUtility.isNotEmpty(preEkiId) && !toInitializedPosition) {
            for (eki = 0; eki < size; eki++) {
                if (preEkiId.equals(dto.ekiToriJohos.get(eki).getId())) {
                    xIndex = eki;
                    break;
                }
            }

        } else if(toInitializedPosition) {
            int a01 = -1;

            for (eki = 0; eki < size; eki++) {
                if(toInitializedPosition && a01 == -1 && "A01".equals(dto.ekiToriJohos.get(eki).getType())) {
                    a01 = eki;
                }

                if (dto.ekiToriJohos.get(eki).isBaseEkiFlg()) {
                    xIndex = eki;
                    break;
                }
            }

            // 基準駅がない場合は最初のA01の列を使う
            if(xIndex == -1) {
                xIndex = a01;
            }

        } else {
            for (eki = 0; eki < size; eki++) {
                if (dto.ekiToriJohos.get(eki).isBaseEkiFlg()) {
                    xIndex = eki;
                    break;
                }
            }
        }


        if(xIndex == -1) {
            return false;
        }

        size = dto.timetableJohos.size();


        for (; row < size; row++) {
            int value = 0;
            try {
                value = Integer.parseInt(dto.timetableJohos.get(row)[xIndex]);
            } catch (NumberFormatException e) {}

            if (value >= base) {
                yIndex = row;
                break;
            }
        }

        // The column index goes to scrollTo as x and the station row as wayY. Returns false only
        // when no station row was found.
        if(yIndex > 0 || xIndex > 0) {
            scrollTo(yIndex, xIndex, scrollOption);
        }

        return true;
    }

    /**
     * 滚动表格，使指定列和行居中.
     */
    private void scrollTo(int x, int wayY, int trainLCountFromDetail) {
        Log.v(TAG, "centerXY:" + x + "-" + wayY);
        int offsetX = 0;
        int offsetY = 0;

        for (int i = 0; i < x; i++) {
            offsetX += tableAdapter1.getWidth(i);
        }

        int thisWayY = wayY - trainLCountFromDetail - 1;
        for (int i = 0; i < thisWayY; i++) {
            offsetY += tableAdapter1.getHeight(i);
        }

        // 部分的居中定位
        Rect rect = new Rect();
        getWindow().getDecorView().getWindowVisibleDisplayFrame(rect);
        int[] tableLocation = new int[2];
        fixedTable.getLocationOnScreen(tableLocation);

        offsetX += -(rect.right - tableAdapter1.getWidth(-1)) / 2 + tableAdapter1.getWidth(x) / 2;

        int statusBarLayout = 0;

        int btnUnkojohoHeight=0;
        // The usable height excludes the header block and the unko button height, plus the footer
        // strip when there is one.
        if (tableAdapter2 == null) {
            btnUnkojohoHeight = mResourceSet.dt00900BtnUnkojohoHeight;
        } else {
            int[] tableFixLoct = new int[2];
            fixedTable2.getLocationOnScreen(tableFixLoct);
            btnUnkojohoHeight = tableAdapter2.getHeight(-1) + mResourceSet.dt00900BtnUnkojohoHeight;
        }

        offsetY+=-(rect.bottom - tableLocation[1] - tableAdapter1.getHeight(-1)- statusBarLayout - btnUnkojohoHeight)/2 + tableAdapter1.getHeight(thisWayY) / 2;

        Log.v(TAG, "offset:" + offsetX + "-" + offsetY);
        // The x offset is kept as initOffset, so the seek bar and the tap snap return to it. Both
        // tables are moved through the observer with a null source.
        initOffset = offsetX;

        observer.scrollTo(null, offsetX, offsetY);
    }

    /**
     * JSE00900电文解析.
     * @param csv 供解析用文本内容
     * @return 值对象
     */
    private JSE00900DTO analyzeJSE00900Csv(String csv) {

        String[] lines = csv.split("\n");
        int linesLength = lines.length;
        String line;
        int unkoCount = -1;
        int lCount = 0;
        int s = 0;
        int e = 0;
        int tCount = 0;
        int colors = 0;
        JSE00900DTO jse00900dto = new JSE00900DTO();

        for (int i = 0; i < linesLength; i++) {
            line = lines[i];

            if (i == 1) {
                // 错误情报
                ErrorJoho errorJoho = new ErrorJoho(line);
                jse00900dto.errorJoho = errorJoho;
                // On an error, all later lines are appended to the message and parsing stops, so
                // the DTO has no route info.
                if (errorJoho.isError()) {
                    String errmsg = errorJoho.getErrMsg();
                    for (int j = 2; j < linesLength; j++) {
                        errmsg += "\n" + lines[j];
                    }
                    errorJoho.setErrMsg(errmsg);
                    return jse00900dto;
                }
            } else if (i == 2) {
                // 路线区域情报
                RouteAreaJoho routeAreaJoho = new RouteAreaJoho(line);
                jse00900dto.routeAreaJoho = routeAreaJoho;
            } else if (i == 3) {
                // 车站列车numbers
                lCount = Integer.parseInt(line);
                e = i + lCount;
                s = i;
            } else if (lCount > 0 && i > s && i <= e) {
                // 车站_列车情报
                EkiToriJoho eki = new EkiToriJoho(line);
                jse00900dto.ekiToriJohos.add(eki);
            } else if (lCount > 0 && i == e + 1) {
                // 列车停车时刻信息Numbers
                tCount = Integer.parseInt(line);
                e = i + tCount;
                lCount = 0;
                s = i;
            } else if (tCount > 0 && i > s && i <= e) {
                // 停车时刻情報
                if(line.endsWith(","))line = line+" ";
                String[] stops = line.split(",",-1);
                jse00900dto.timetableJohos.add(stops);
            } else if (tCount > 0 && i == e + 1) {
                jse00900dto.timetableDisplayPos = new TimetableDisplayPos(line);
            }

            else if (tCount >=0 && i == e+2) {
                // UNKOINFONumbers
                unkoCount = Integer.parseInt(line);
                e = i + unkoCount;
                tCount = 0;
                s = i;
            } else if (unkoCount > 0 && i > s && i <= e) {
                // UNKOINFO信息
                jse00900dto.unkoJohos.add(line);
            } else if (unkoCount != -1 && i == e + 1) {
                // 颜色Numbers
                colors = Integer.parseInt(line);
                e = i + colors;
                unkoCount = -1;
                s = i;
            } else if (colors > 0 && i > s && i <= e) {
                // 颜色情報
                String[] locs = line.split(",",-1);
                jse00900dto.colors.add(locs);
            }
        }
        return jse00900dto;
    }

    /**
     * JSEC0001电文解析.
     * @param csv 供解析用文本内容
     * @return 值对象
     */
    private JSEC0001DTO analyzeJSEC0001Csv(String csv) {
        String[] lines = csv.split("\n");
        int linesLength = lines.length;
        String line;
        int tCount = 0;
        int s = 0;
        int e = 0;
        int lCount = 0;
        JSEC0001DTO jsec0001dto = new JSEC0001DTO();

        for (int i = 0; i < linesLength; i++) {
            line = lines[i];
            if (i == 1) {
                // 错误情报
                ErrorJoho errorJoho = new ErrorJoho(line);
                jsec0001dto.errorJoho = errorJoho;
            } else if (i == 2) {
                tCount = Integer.parseInt(line);
                e = tCount + 2;
                s = 2;
            } else if (tCount > 0 && i > s && i <= e) {
                // 旅费种别情报
                RiyohiTypeJoho riyohiTypeJoho = new RiyohiTypeJoho(line);
                jsec0001dto.riyohiTypeJohos.add(riyohiTypeJoho);
            } else if (tCount > 0 && i == e + 1) {
                lCount = Integer.parseInt(line);
                e = i + lCount;
                tCount = 0;
                s = i;
            } else if (lCount > 0) {
                // 旅费信息
                RiyohiJoho riyohi = new RiyohiJoho(line);
                jsec0001dto.riyohiJohos.add(riyohi);
            }
        }
        return jsec0001dto;
    }

    @Override
    protected void onClickBack() {
        DT00900.this.finish();
    }

    @Override
    protected void onClickBookmark() {
        //保存书签.
        Log.v(TAG, "invoke onClick() on btnBookMark");

        if (jse00900dto == null
                || jse00900dto.routeAreaJoho == null) {
            return;
        }

        String routeAreaName = this.jse00900dto.routeAreaJoho.getRouteAreaName();
        preTrainMark = CommonUtility.connect("|", cusColIds);
        preEkiMark = CommonUtility.connect("|", cusRowIds);
        StringBuilder bookmarkParams = new StringBuilder();
        bookmarkParams.append("gamenid").append("=").append("DT00900")
                    .append("&").append("senkuid").append("=").append(preSenkuid);
        // preDate不是8位时才附加运转日
        if (preDate.length() != 8) {
            bookmarkParams.append("&").append("date").append("=").append(preDate);
        }
        bookmarkParams.append("&").append("view").append("=").append(preView);

        // 出发站初期值
        if (CommonUtility.isNotEmpty(preEkiId)) {
            bookmarkParams.append("&").append("ekiid").append("=").append(preEkiId);
        } else {
            String orginEkiId = CommonUtility.getStrProperty(this, R.string.file_activity_dt00300_settings,
                    "kiJyonEkiId");
            if (CommonUtility.isNotEmpty(orginEkiId)) {
                bookmarkParams.append("&").append("ekiid").append("=").append(orginEkiId);
            }
        }
        bookmarkParams.append("&").append("dest_ekiid").append("=").append(preDestEkiId)
                .append("&").append("trainmark").append("=").append(preTrainMark)
                .append("&").append("ekimark").append("=").append(preEkiMark)
                .append("&").append("lang").append("=").append(preLang);
        Log.v(TAG, "[params] " + bookmarkParams.toString());
        String name = "";
        if (jse0001dto != null) {
            // preDate不是8位时，取运转日名称作为书签的副标题
            if (preDate.length() != 8) {
                List<RiyohiTypeJoho> riyohiTypeJohos = jse0001dto.riyohiTypeJohos;
                if (riyohiTypeJohos != null) {
                    for (int i =0; i<riyohiTypeJohos.size(); i++) {
                        if (preDate.equals(String.valueOf(riyohiTypeJohos.get(i).getId()))) {
                            name = riyohiTypeJohos.get(i).getName();
                            break;
                        }
                    }
                }
            }
        }
        Bookmark bookmark = new Bookmark("DT00900");
        String bookmarkName = getString(R.string.dt00900_bookmarkHint) + routeAreaName;
        if (name != null && !name.equals("")) {
            bookmarkName += "＞" + name;
        }
        bookmark.setBrief(bookmarkName);
        bookmark.setInfo(bookmarkParams.toString());
        String regname = getString(R.string.dt00900_bookmarkHint) + routeAreaName;
        if (preDate.length() != 8) {//preDate不是8位时，附加运转日名称
            regname += "＞" + name;
        }
        if (inboundFlg && !TextUtils.isEmpty(preLang) && !"0".equals(preLang)) {
            regname += "＞" + getLangNameBookMarkHistory(preLang);
        }

        CommonUtility.saveBookmark(this, regname, bookmark);
    }

    @Override
    protected void onClickSetting() {
        // 打开设定画面
        Intent intent = new Intent();
        intent.setClass(this, DT00300.class);
        startActivityForResult(intent, 1);
    }

    /**
     * 保存/更新历史.
     */
    @Override
    protected void onPause() {
        super.onPause();
        saveTableScaleRate();// 缩放比例

        if (jse00900dto == null
                || jse00900dto.routeAreaJoho == null) {
            return;
        }
        String routeAreaName = this.jse00900dto.routeAreaJoho.getRouteAreaName();
        preTrainMark = CommonUtility.connect("|", cusColIds);
        preEkiMark = CommonUtility.connect("|", cusRowIds);
        StringBuilder histories = new StringBuilder();
        histories.append("gamenid").append("=").append("DT00900")
                    .append("&").append("senkuid").append("=").append(preSenkuid)
                    .append("&").append("date").append("=").append(preDate)
                    .append("&").append("view").append("=").append(preView)
                    .append("&").append("trainid").append("=").append(preTrainId);
        // 出发站初期值
        if (CommonUtility.isNotEmpty(preEkiId)) {
            histories.append("&").append("ekiid").append("=").append(preEkiId);
        } else {
            String orginEkiId = CommonUtility.getStrProperty(this, R.string.file_activity_dt00300_settings,
                    "kiJyonEkiId");
            if (CommonUtility.isNotEmpty(orginEkiId)) {
                histories.append("&").append("ekiid").append("=").append(orginEkiId);
            }
        }
        histories.append("&").append("dest_ekiid").append("=").append(preDestEkiId)
                .append("&").append("time").append("=").append(preTime)
                .append("&").append("trainmark").append("=").append(preTrainMark)
                .append("&").append("ekimark").append("=").append(preEkiMark)
                .append("&").append("lang").append("=").append(preLang);
        String name = "";
        if (this.jse0001dto != null && preDate.length() != 8) {
            // preDate不是8位时，取运转日名称作为历史的副标题
            List<RiyohiTypeJoho> riyohiTypeJohos = jse0001dto.riyohiTypeJohos;
            if (riyohiTypeJohos != null) {
                for (int i = 0; i < riyohiTypeJohos.size(); i++) {
                    if (preDate.equals(String.valueOf(riyohiTypeJohos.get(i).getId()))) {
                        name = riyohiTypeJohos.get(i).getName();
                        break;
                    }
                }
            }
        } else {
            name = preDate;
        }
        name = getString(R.string.dt00900_bookmarkHint) + routeAreaName + "＞" + name;
        String[] strs = {name, "DT00900", histories.toString(), CommonUtility.getCurrentFormatDate()};
        CommonUtility.writeFile(this, R.string.Comm_DT00900_History_File, strs, Context.MODE_APPEND, 15);

        // 关闭日期选择对话框
        forceDismissDatePickerDialog();
    }

    /**
     * The main adapter's scale is used when it exists, else the footer's. Only positive values are
     * stored, so an unbuilt screen keeps the old setting.
     */
    public void saveTableScaleRate() {
        float scale;
        if (tableAdapter1 != null) {
            scale = tableAdapter1.scale;
        } else if (tableAdapter2 != null) {
            scale = tableAdapter2.scale;
        } else {
            scale = -1;
        }

        if (scale > 0) {
            CommonUtility.setFloatProperty(this, R.string.Comm_DT00900_Setting_File,
                    getString(R.string.dt00900_zoomScale), scale);
        }
    }

    /**
     * 设定画面返回后重新检索.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        aResultFlg = true;
        undoFlg = false;
        if (resultCode == 1) {
            if (data == null) {
                return;
            }
            String paramStr = data.getStringExtra("params");
            Map<String, String> paramMap = CommonUtility.getParamtersMap(paramStr);

            if (CommonUtility.isNotEmpty(paramMap.get("view"))) {
                preView = paramMap.get("view");
            }

            String option = CommonUtility.isNotEmpty(paramMap.get("option")) ? paramMap.get("option") : "";
            if ("1".equals(option)) {
                btnCustmize.setImageResource(R.drawable.dt00900_setting_open);
            }
            startSearchVerticalTimetable();
            deleteCustmizeData();
            getSearchData();
        }
    }

    /**
     * 判断边界线是否为深色.
     */
    private boolean isBorderDark(EkiToriJoho eki1, EkiToriJoho eki2) {
        if ("A01".equals(eki1.getType()) && "A01".equals(eki2.getType())) {
            return eki1.getName().equals(eki2.getName());
        }
        return "B17".equals(eki1.getType()) || "B17".equals(eki2.getType())
                || "B13".equals(eki1.getType()) || "B13".equals(eki2.getType())
                || "B14".equals(eki1.getType()) || "B14".equals(eki2.getType())
                || "B15".equals(eki1.getType()) || "B15".equals(eki2.getType());
    }

    /**
     * Reads only the bounds of each file in the app's files directory (inJustDecodeBounds), so no
     * bitmap is kept. Each height is cached, and the result is the sum of the heights of all
     * listed names.
     */
    private int getImagesH(String parks, Context context) {
        int imgH = 0;

        if (CommonUtility.isNotEmpty(parks)) {

            String[] parkImgs = parks.split("\n");
            int parksH = parkImgs.length;

            BitmapFactory.Options options = new BitmapFactory.Options();
            options.inJustDecodeBounds = true;
            options.inPreferredConfig = Bitmap.Config.ARGB_8888;
            options.inPurgeable = true;
            options.inInputShareable = true;
            for (int i = 0; i < parksH; i++) {

                if (cache.containsKey(parkImgs[i])) {
                    imgH += Integer.parseInt(cache.get(parkImgs[i]));
                } else {
                    BitmapFactory.decodeFile(context.getFilesDir() + "/" + parkImgs[i], options);
                    imgH += options.outHeight;
                    cache.put(parkImgs[i], "" + options.outHeight);
                }

            }
        }

        return imgH;
    }

    /**
     * 列车公告.
     */
    @Override
    protected void onInfoClick() {
        if (commentText.equals("")) {
            return;
        }
        Dialog dialog = new Dialog(this);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
        dialog.setContentView(R.layout.dt00900_notice_dialog);
        dialog.setCancelable(false);
        final TextView noticeText = (TextView) dialog.findViewById(R.id.tvComment);

        TextView urlTextView = (TextView) dialog.findViewById(R.id.dt00900_tvUrl);
        TextView ekiDirTextView = (TextView) dialog.findViewById(R.id.dt00900_tvEkidori);
        // Segments are split on "|". Link segments take the form {url=target}label or
        // {ekidori=id}label; a link segment without "}" throws ArrayIndexOutOfBoundsException at
        // linkParts[1].
        String[] co = commentAndlink.split("\\|");
        LinearLayout linearlayout = (LinearLayout) dialog.findViewById(R.id.linearComment);
        for (int i = 0; i < co.length; i++) {
            if (co[i].indexOf("url=") != -1) {//链接
                String[] linkParts = co[i].split("\\}");
                final String urlStr = linkParts[0].replace("{url=", "");
                TextView urlTxt = new TextView(this);
                urlTxt.setText(linkParts[1]);
                urlTxt.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Uri uri = Uri.parse(urlStr);
                        Intent it = new Intent(Intent.ACTION_VIEW, uri);
                        startActivity(it);
                    }
                });
                urlTxt.setGravity(urlTextView.getGravity());
                urlTxt.setLayoutParams(noticeText.getLayoutParams());
                urlTxt.setPadding(urlTextView.getPaddingLeft(), 0, 0, 0);
                urlTxt.setTextColor(urlTextView.getTextColors());
                urlTxt.setWidth(urlTextView.getWidth());
                urlTxt.setPaintFlags(urlTextView.getPaintFlags() | Paint.UNDERLINE_TEXT_FLAG);
                linearlayout.addView(urlTxt);

            } else if (co[i].indexOf("ekidori=") != -1) {//切换线区
                String[] linkParts = co[i].split("\\}");
                final String dirIdStr = linkParts[0].replace("{ekidori=", "");
                TextView ekiDirTxt = new TextView(this);
                ekiDirTxt.setText(linkParts[1]);
                ekiDirTxt.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Switching route clears the train and both mark lists. The old route id
                        // goes to JSEC0003, and both latches are re-armed before the loads start.
                        saveSearchData();
                        String preSenku=preSenkuid;
                        preTrainId = "";
                        preSenkuid = dirIdStr;
                        cusColIds.clear();
                        cusRowIds.clear();
                        customFlg = true;
                        upDownFlg = false;
                        saveFlg = false;
                        if (params.contains("trainmark")) {
                            markFlg = false;
                        }
                        initDateLatch = new CountDownLatch(1);
                        latch = new CountDownLatch(1);

                        startGetInitDate(preSenku);
                        startGetDate();
                        startSearchVerticalTimetable();
                        getSearchData();
                        dialog.dismiss();
                    }
                });
                ekiDirTxt.setGravity(ekiDirTextView.getGravity());
                ekiDirTxt.setLayoutParams(noticeText.getLayoutParams());
                ekiDirTxt.setWidth(ekiDirTextView.getWidth());
                ekiDirTxt.setPadding(ekiDirTextView.getPaddingLeft(), 0, 0, 0);
                ekiDirTxt.setTextColor(ekiDirTextView.getTextColors());
                ekiDirTxt.setPaintFlags(ekiDirTextView.getPaintFlags() | Paint.UNDERLINE_TEXT_FLAG);

                linearlayout.addView(ekiDirTxt);

            } else {
                String text = co[i].replace("%0a", "\n");
                TextView tt = new TextView(this);
                tt.setGravity(noticeText.getGravity());
                tt.setText(text);
                tt.setLayoutParams(noticeText.getLayoutParams());
                tt.setWidth(noticeText.getWidth());
                tt.setGravity(noticeText.getGravity());
                tt.setTextColor(noticeText.getTextColors());
                tt.setPadding(noticeText.getPaddingLeft(), 0, 0, 0);
                linearlayout.addView(tt);
            }

        }
        noticeText.setText(commentText);
        dialog.findViewById(R.id.btnClose).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
               dialog.dismiss();
            }
        });
        dialog.show();
    }

    /**
     * リストの重複を除去する（順序は保持されない）
     * @param list
     * @return
     */
    public static List<String> removeDuplicate(List<String> list) {
        HashSet<String> set = new HashSet<>(list);
        list.clear();
        list.addAll(set);
        return list;
    }

    /**
     * 线段的距离
     * @param x1
     * @param y1
     * @param x2
     * @param y2
     * @return
     */
    private double getDistance(float x1, float y1, float x2, float y2) {
        // -1 stands for no previous touch and yields 0, so the first touch always counts toward a
        // double tap.
        if (x1 != -1 && y1 != -1) {
            return Math.sqrt(Math.pow(x2 - x1, 2) + Math.pow(y2 - y1, 2));
        } else {
            return 0;
        }
    }

    private void enableFullScreen() {
        hideTofullScreen();
        // Full screen removes the bottom menu by setting its height to 0. disableFullScreen sets
        // it back to 40 dp.
        lnBottomMenu.getLayoutParams().height = 0;
        lnBottomMenu.requestLayout();
    }

    private void disableFullScreen() {
        exitFullScreen();
        lnBottomMenu.getLayoutParams().height = CommonUtility.getPixelsFromDP(40, this);
        lnBottomMenu.requestLayout();
    }


    /**
     * adjustFooter runs 20 ms after the toggle, once the menu's new height has been laid out.
     */
    private void toggleScreen() {
        if (isFullScreen()) {
            disableFullScreen();
        } else {
            enableFullScreen();
        }

        Handler handler = new Handler();
        Runnable runnable = new Runnable() {
            @Override
            public void run() {
                adjustFooter();
            }
        };
        handler.postDelayed(runnable, 20);
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            float x = event.getX();
            float y = event.getY();
            double distance = getDistance(preX, preY, x, y);
            Log.w("TOUCH", "DISTANCE: " + distance);
            if (distance < 70) {
                countTouch++;
            }
            preX = x;
            preY = y;
            Log.w("TOUCH", "X: " + preX + "Y: " + preY);
            if (countTouch == 2) {
                countTouch = 0;
                toggleScreen();
            }

            Message msg = new Message();
            msg.what = 2; // 处理长按事件
            handlerLongTouch.sendMessageDelayed(msg, 250); // 延迟间隔

        }
        return false;
    }

    @Override
    public void onPositionCurent(final int position, int max) {
        //設定数量
        if (max != mAllMax) {
            seekZoom.setMax(max);
            mAllMax = max;
        }

        try {
            seekZoom.setProgress(position);
        } catch (Exception e) {
            seekZoom.post(new Runnable() {
                @Override
                public void run() {
                    seekZoom.setProgress(position);
                }
            });

        }
    }

    @Override
    public void setPos(int xRaw, int yRaw) {
        Log.i("AFTER ", xRaw + " : " + yRaw);
        Log.i("BEFORE : ", rlZoom.getX() + " : " + rlZoom.getY() + " : " + rlZoom.getWidth() + " : " + rlZoom.getHeight());
        if (rlZoom.getWidth() != 0) {
            param1Pointer = (xRaw - rlZoom.getX());

            if (param1Pointer < 0) {
                param1Pointer = 0;
            }
            if (param1Pointer > rlZoom.getWidth()) {
                param1Pointer = rlZoom.getWidth();
            }
            progressPointer = param1Pointer * mAllMax/ rlZoom.getWidth();

            seekZoom.setProgress(Math.round(progressPointer));
        }
    }

    /**
     * ヘッダーのタイトルを２行で表示
     * @param title
     */
    protected void setHeaderTitles(String title) {
        // The title always takes two lines, which fits route area names that need a second line.
        TextView tvTitle = (TextView) findViewById(R.id.head_title);
        tvTitle.setSingleLine(false);
        tvTitle.setLines(2);
        tvTitle.setText(title);
    }

    @Override
    protected void onLanguageClick() {
        if (TextUtils.isEmpty(preLang)) {
            preLang = "0";
        }
        selectLanguageDialog = new PopupList(this, R.style.dialog);
        selectLanguageDialog.setTitle(getString(R.string.select_language));

        String[] langNames = new String[langCodeList.length];
        for (int i = 0; i < langCodeList.length; i++) {
            langNames[i] = getLangName(langCodeList[i]);
        }

        ArrayAdapter<String> adapter = new ArrayAdapter<String>(this, R.layout.simple_language_item, langNames) {
            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                return (TextView) super.getView(position, convertView, parent);
            }
        };
        selectLanguageDialog.setListAdapter(adapter);
        selectLanguageDialog.show();

        selectLanguageDialog.setListItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                selectLanguageDialog.dismiss();
                if (preLang.equals("" + position)) {
                    return;
                }
                preLang = "" + position;
                startSearchVerticalTimetable();
            }
        });
    }

    /**
     * 言語コードから言語名を取得
     * @param langCode
     * @return
     */
    private String getLangName(String langCode) {
        if (getString(R.string.inbound_code_ja).equals(langCode)) {
            return getString(R.string.inbound_lang_ja);
        }
        if (getString(R.string.inbound_code_en).equals(langCode)) {
            return getString(R.string.inbound_lang_en);
        }
        if (getString(R.string.inbound_code_ch1).equals(langCode)) {
            return getString(R.string.inbound_lang_ch1);
        }
        if (getString(R.string.inbound_code_ch2).equals(langCode)) {
            return getString(R.string.inbound_lang_ch2);
        }
        if (getString(R.string.inbound_code_kr).equals(langCode)) {
            return getString(R.string.inbound_lang_kr);
        }
        return getString(R.string.inbound_lang_ja);
    }

    /**
     * 言語番号からブックマーク・履歴用の言語名を取得
     * @param langNo
     * @return
     */
    private String getLangNameBookMarkHistory(String langNo) {
        // Numbers 0 to 4 map to the bookmark and history language names; anything else falls back
        // to Japanese.
        if ("0".equals(langNo)) {
            return getString(R.string.inbound_lang_ja_bookmark_history);
        }
        if ("1".equals(langNo)) {
            return getString(R.string.inbound_lang_en_bookmark_history);
        }
        if ("2".equals(langNo)) {
            return getString(R.string.inbound_lang_ch1_bookmark_history);
        }
        if ("3".equals(langNo)) {
            return getString(R.string.inbound_lang_ch2_bookmark_history);
        }
        if ("4".equals(langNo)) {
            return getString(R.string.inbound_lang_kr_bookmark_history);
        }
        return getString(R.string.inbound_lang_ja_bookmark_history);
    }

    // Lets only one view at a time handle a touch sequence: the view that got ACTION_DOWN
    // holds the lock until its ACTION_UP, and ACTION_DOWN on other views is consumed meanwhile.
    class ViewOnTouchListener implements View.OnTouchListener {
    	@Override
    	public boolean onTouch(View v, MotionEvent event) {
    		// Every touch also sets tapFlag, which the main table's scroll listener checks.
    		tapFlag = true;
    		int action = event.getAction();
    		// Another view's ACTION_DOWN is consumed while one view holds the lock. The long-click
    		// handlers reset lock themselves.
    		if (lock != null && lock != this && action == MotionEvent.ACTION_DOWN) {
    			return true;
    		}
    		if (lock == null && action == MotionEvent.ACTION_DOWN) {
    			lock = this;
    		}
    		if (lock != null && lock == this && action == MotionEvent.ACTION_UP) {
    			lock = null;
    		}
    		return false;
    	}
    }

    /**
     * 見出しやデータの挿入先となるViewを格納する為のクラス<br>
     * findViewByIdを使わずにビュー要素を参照できるようにホルダとして使用されます。
     */
    static class TableItemHolder {
        LinearLayout parentView;
        TableCellTextView textView1;

        public TableItemHolder(View convertView) {
            parentView = (LinearLayout) convertView.findViewById(R.id.dt00900_item_table_parent);// 横に繋がったレイアウト
            textView1 = (TableCellTextView) convertView.findViewById(R.id.dt00900_item_table_textview1);

        }
    }

    /**
     * 見出しやデータの挿入先となるViewを格納する為のクラス<br>
     * findViewByIdを使わずにビュー要素を参照できるようにホルダとして使用されます。
     */
    static class TableFirstItemHolder {
        LinearLayout parentView;
        TableCellTextView textView1;
        TableCellTextView textView2;

        public TableFirstItemHolder(View convertView) {
            parentView = (LinearLayout) convertView.findViewById(R.id.dt00900_item_table_first_parent);// 横に繋がったレイアウト
            textView1 = (TableCellTextView) convertView.findViewById(R.id.dt00900_item_table_first_textview1);
            textView2 = (TableCellTextView) convertView.findViewById(R.id.dt00900_item_table_first_textview2);

        }
    }

	/**
	 * Adapter Observer
	 */
	class AdapterObserver{
		/** table adapter */
		private List<BaseTableAdapter> tableAdapters = new ArrayList<BaseTableAdapter>();
		/** table fix heards */
		private List<TableFixHeaders> tableFixHeaders = new ArrayList<TableFixHeaders>();

		/**
		 * add
		 * @param tfixhead TableFixHeaders
		 * @param adapter Adapter
		 */
		public void add(TableFixHeaders tfixhead, BaseTableAdapter adapter) {
			// The table and its adapter are kept at the same index, although scrollTo and
			// notifyInvalid each walk only one of the two lists.
			tableFixHeaders.add(tfixhead);
			tableAdapters.add(adapter);
		}

		/**
		 * notify
		 */
		public void notifyInvalid() {
			// The adapters rebuild their cells from their current scale and the shared mark lists,
			// which is how a scale or mark change reaches both tables.
			for (BaseTableAdapter adapter : tableAdapters) {
				adapter.notifyDataSetChanged();
			}
		}

		/**
		 * scroll tp
		 * @param source TableFixHeaders
		 * @param x X
		 * @param y Y
		 */
		public void scrollTo(TableFixHeaders source, int x, int y) {
			// responseScrollChanged is cleared on all tables while the targets are moved and set
			// again afterwards. Every table except the source is moved, so a null source moves all
			// of them.
			for (TableFixHeaders tableFixHeader : tableFixHeaders){ 
				tableFixHeader.responseScrollChanged = false;
			}
			for (TableFixHeaders tableFixHeader : tableFixHeaders) {
				if (source != tableFixHeader) {
					tableFixHeader.scrollTo(x, y);
				}
			}
			for (TableFixHeaders tableFixHeader : tableFixHeaders){ 
				tableFixHeader.responseScrollChanged = true;
			}
		}
	}

	/**
	 * Table Adapter
	 * This class is data provider for table.
	 */
	class TableAdapter extends BaseTableAdapter {
		public int selectedRow = -1;
		public int selectedColumn = -1;
		/** observer */
		private AdapterObserver observer;
		/** context */
		private Context context;
		/** ekiToriJohos */
		/**
		 * List of train stations and type
		 */
        private List<EkiToriJoho> ekiToriJohos; // 駅取り情報格納リスト
		/** timetableJohos */
        private List<String[]> timetableJohos; // 時刻表DB情報
		/** colors */
		private List<String[]> colors;
		/**
		 * Number of rows matching preEkiId, counted while the constructor adds marks. When it is
		 * below 2, unmarking a station also removes its fixed-suffix keys.
		 */
		private int ekiCount;
		/** resourceSet */
        private DT00900ResourceSet resourceSet; // 時刻表リソースセット
        /**
         * Row of the last B03 cell built by createTimetableView.
         */
        private int trainIdRow = -1;// 列車番号の行
        private int lastHeaderIndex = -1; // 見出しの一番下の行
		private int firstBottomIndex = -1;
        private int c01Row; // C01のある行
		/** Scale */
        public float scale = 1.0F; // 拡大縮小する時の率
		private int maxImageCount;
		private int maxB03Count;
		/**
		 * @param context
		 * @param observer
		 */
		public TableAdapter(Context context, AdapterObserver observer, JSE00900DTO jSE00900DTO, int lastHeaderIndex, int firstBottomIndex, int c01Row, int maxImageCount, int maxB03Count, DT00900ResourceSet resourceSet) {
			// Takes the row and column lists from the DTO by reference, so the adapter and the
			// activity share them. On fresh data it also reconciles the mark lists against this
			// reply.
			this.context = context;
			this.observer = observer;
			this.ekiToriJohos = jSE00900DTO.ekiToriJohos;
			this.timetableJohos = jSE00900DTO.timetableJohos;
			this.colors = jSE00900DTO.colors;
			this.lastHeaderIndex = lastHeaderIndex;
			this.firstBottomIndex = firstBottomIndex;
			this.c01Row = c01Row;
			this.maxImageCount = maxImageCount;
			this.maxB03Count = maxB03Count;
			Log.v(TAG,"init TableAdapter");
			Log.v(TAG, "[lastHeaderIndex] " + lastHeaderIndex);
			Log.v(TAG, "[firstBottomIndex] " + firstBottomIndex);
			// Only fresh data is reconciled. Restored data keeps the saved marks and only clears
			// undoFlg.
			if(!DT00900.this.undoFlg){
				// dynamic calculation length of screen
				for(int i = 0; i < timetableJohos.size(); i ++){
					if(trainRow == -1)
						break;
					String[] times = timetableJohos.get(i);
					String b13str = null;
					String b14str = null;
					
					// Raises the static maximum with the first "%0a" segment of column fields 4
					// and 92 when the array is long enough.
					if (times != null){
						if(times.length > 4){
							if(times[4] != null) {
								String[] split = times[4].split("%0a");
								b13str = split[0];
							}
						}
						
						if(times.length > 93){
							if(times[92] != null) {
								String[] split = times[92].split("%0a");
								b14str = split[0];
							}
						}
						if(b13str != null && b13str.length() > maxLengthB13B14){
							maxLengthB13B14 = b13str.length();
						}
						if(b14str != null && b14str.length() > maxLengthB13B14){
							maxLengthB13B14 = b14str.length();
						}
					}
					
					// Each train-name cell is "name|id". That id is marked automatically when it
					// equals preTrainId, unless marks came with the request or a direction switch
					// set upDownFlg to false.
					String postName = "";
					String trId = "";
					if (times != null && times.length > trainRow) {
						postName = times[trainRow];
						if (postName != null && postName.length() != 0) {
							String[] idAndName = postName.split("\\|");
							if (idAndName.length > 1) {
								trId = idAndName[1];
							}
						}
					}
					if (cusColIds != null && !cusColIds.contains(trId) && !DT00900.this.upDownFlg && !DT00900.this.markFlg) {
						if (preTrainId != null && preTrainId.equals(trId)) {
							cusColIds.add(trId);
						}
					}
				}

				// Station rows are keyed "id-depArv". Before any user navigation, the
				// destination's rows are marked. For the origin, the four fixed suffixes 発, 着, Dp.
				// and Ar. are added according to the markers that depArv contains.
				for(int i = 0; i < ekiToriJohos.size(); i ++){
					EkiToriJoho jo = ekiToriJohos.get(i);
					if (cusRowIds != null && (!cusRowIds.contains(jo.getId() + "-" + jo.getDepArv())
							 && !DT00900.this.customFlg  && params.contains("ekimark") == false)) {
						if (preDestEkiId != null && CommonUtility.isNotEmpty(jo.getId()) && preDestEkiId.contains(jo.getId())) {
							cusRowIds.add(jo.getId() + "-" + jo.getDepArv());
						}
						if (preEkiId != null && CommonUtility.isNotEmpty(jo.getId()) && preEkiId.contains(jo.getId())) {
							ekiCount ++;
							if (jo.getDepArv().contains("発")) {
								cusRowIds.add(jo.getId() + "-" + "発");
							}
							if (jo.getDepArv().contains("着")) {
								cusRowIds.add(jo.getId() + "-" + "着");
							}
							if (jo.getDepArv().contains("D")) {
								cusRowIds.add(jo.getId() + "-" + "Dp.");
							}
							if (jo.getDepArv().contains("A")) {
								cusRowIds.add(jo.getId() + "-" + "Ar.");
							}
						}
					}
				}

				//発着、DpAr併存処理
				if (!DT00900.this.upDownFlg && !DT00900.this.markFlg) {
					for (int i = 0; i < ekiToriJohos.size(); i++) {
						EkiToriJoho jo = ekiToriJohos.get(i);
						if (cusRowIds.contains(jo.getId() + "-" + "発") || cusRowIds.contains(jo.getId() + "-" + "着")) {
							cusRowIds.add(jo.getId() + "-" + jo.getDepArv());
						}
						if (cusRowIds.contains(jo.getId() + "-" + "Dp.") || cusRowIds.contains(jo.getId() + "-" + "Ar.")) {
							cusRowIds.add(jo.getId() + "-" + jo.getDepArv());
						}
					}
				}

				//表示言語切替後、選択営業駅をremove
				for(int i = 0; i < ekiToriJohos.size(); i ++){
					EkiToriJoho jo = ekiToriJohos.get(i);
					String removeFlg = null;
					if ("0".equals(DT00900.this.preLang)){
						if (jo.getDepArv().contains("発")) {
							removeFlg = jo.getId() + "-" + "Dp.";
						}
						if (jo.getDepArv().contains("着")) {
							removeFlg = jo.getId() + "-" + "Ar.";
						}
					}
					if ("1".equals(DT00900.this.preLang)){
						if (jo.getDepArv().contains("D")) {
							removeFlg = jo.getId() + "-" + "発";
						}
						if (jo.getDepArv().contains("A")) {
							removeFlg = jo.getId() + "-" + "着";
						}
					}
					if(removeFlg != null && cusRowIds.contains(removeFlg)){
						cusRowIds.remove(cusRowIds.indexOf(removeFlg));
						cusRowIds.add(jo.getId() + "-" + jo.getDepArv());
					}
				}

				// Removes the keys that no row in this reply produces, so marks from another route
				// or view do not remain.
				List<String> cusRowIdsNot = new ArrayList<String>();
				for (String str : cusRowIds) {
					boolean isSave = false;
					for (int i = 0; i < ekiToriJohos.size(); i ++) {
						EkiToriJoho jo = ekiToriJohos.get(i);
						if (str.equals(jo.getId() + "-" + jo.getDepArv())) {
							isSave = true;
						}
					}
					if (!isSave) {
						cusRowIdsNot.add(str);
					}
				}
				for (String strNot : cusRowIdsNot) {
					cusRowIds.remove(strNot);
				}

				if (DT00900.this.custmizeSetFlg) {
					ekiToriJohosCustmize = jSE00900DTO.ekiToriJohos;
					DT00900.this.custmizeSetFlg = false;
				}

				// After a customise toggle, keys are kept only when found in the reference rows.
				// These are this reply's rows for view 1, or for an empty view on a route with
				// customise 0; otherwise the captured ekiToriJohosCustmize, and the filter is
				// skipped when that list is empty.
				if(DT00900.this.customFlg && DT00900.this.saveFlg) {
					if (CommonUtility.isEmpty(DT00900.this.preView)) {
						//前に選択しない時
						if ("0".equals(jSE00900DTO.routeAreaJoho.getCustomize())) {
							for (int i = 0; i < cusRowIds.size(); i ++) {
								int isSave = -1;
								for (int j = 0; j < ekiToriJohos.size(); j ++) {
									EkiToriJoho jo = ekiToriJohos.get(j);
									if (cusRowIds.get(i).equals(jo.getId() + "-" + jo.getDepArv())) {
										isSave = i;
									}
								}
								if (isSave == -1) {
									cusRowIds.remove(i);
									i --;
								}
							}
						} else {
							if (ekiToriJohosCustmize.size() != 0) {
								for (int i = 0; i < cusRowIds.size(); i ++) {
									int isSave = -1;
									for (int j = 0; j < ekiToriJohosCustmize.size(); j ++) {
										EkiToriJoho jo = ekiToriJohosCustmize.get(j);
										if (cusRowIds.get(i).equals(jo.getId() + "-" + jo.getDepArv())) {
											isSave = i;
										}
									}
									if (isSave == -1) {
										cusRowIds.remove(i);
										i --;
									}
								}
							}
						}
					} else if ("1".equals(DT00900.this.preView)) {
						for (int i = 0; i < cusRowIds.size(); i ++) {
							int isSave = -1;
							for (int j = 0; j < ekiToriJohos.size(); j ++) {
								EkiToriJoho jo = ekiToriJohos.get(j);
								if (cusRowIds.get(i).equals(jo.getId() + "-" + jo.getDepArv())) {
									isSave = i;
								}
							}
							if (isSave == -1) {
								cusRowIds.remove(i);
								i --;
							}
						}
					//自カスタマイズ
					} else {
						if (ekiToriJohosCustmize.size() != 0) {
							for (int i = 0; i < cusRowIds.size(); i ++) {
								int isSave = -1;
								for (int j = 0; j < ekiToriJohosCustmize.size(); j ++) {
									EkiToriJoho jo = ekiToriJohosCustmize.get(j);
									if (cusRowIds.get(i).equals(jo.getId() + "-" + jo.getDepArv())) {
										isSave = i;
									}
								}
								if (isSave == -1) {
									cusRowIds.remove(i);
									i --;
								}
							}
						}
					}
				}
				// Removing duplicates through a HashSet also changes the order of the keys.
				DT00900.removeDuplicate(cusRowIds);
			} else {
				DT00900.this.undoFlg = false;
			}
			this.resourceSet = resourceSet;
		}

		/**
		 * @see jp.co.zallador.digitaljrtimetablesp.ui.tablefixheaders.adapters.BaseTableAdapter#getRowCount()
		 */
		@Override
		public int getRowCount() {
			// Body rows lie between the header block and the footer. With 30 rows, lastHeader 4
			// and firstBottom 27 there are 27 − 5 = 22 rows; without a footer, 30 − 5 = 25.
			if (ekiToriJohos != null) {
				return (firstBottomIndex != -1 ? ekiToriJohos.size() - (ekiToriJohos.size() - firstBottomIndex) : ekiToriJohos.size()) - (lastHeaderIndex + 1);
			} else {
				return 0;
			}
		}

		/**
		 * @see jp.co.zallador.digitaljrtimetablesp.ui.tablefixheaders.adapters.BaseTableAdapter#getColumnCount()
		 */
		@Override
		public int getColumnCount() {
			if (timetableJohos != null && timetableJohos.size() > 0) {
				return timetableJohos.size();
			} else {
				return 0;
			}
		}

		/**
		 * @see jp.co.zallador.digitaljrtimetablesp.ui.tablefixheaders.adapters.BaseTableAdapter#getView(int, int, android.view.View, android.view.ViewGroup)
		 */
		@Override
		public View getView(final int row, final int column, View convertView, ViewGroup parent) {
			// Cells are chosen by getItemViewType: the corner, the top header, the left label
			// column and the body.
			View view = null;
			switch (getItemViewType(row, column)){
			case 0:
				view = getFirstHeader(row, column, convertView, parent);
				break;
			case 1:
				view = getHeader(row, column, convertView, parent);
				break;
			case 2:
				view = getFirstBody(row, column, convertView, parent);
				break;
			case 3:
				view = getBody(row, column, convertView, parent);
				break;
			default:
				throw new RuntimeException("wtf?");
			}
			return view;
		}

		/**
		 * The corner stacks one station-label cell per header row. B03 rows get the train-name
		 * height plus the next row's scaled height, and B05 rows get 0. A recycled view is only
		 * refilled, child by child.
		 */
		private View getFirstHeader(final int row, int column, View convertView, ViewGroup parent) {
			LinearLayout parentLayout;

			// With no header rows, the corner is an empty view.
			if (lastHeaderIndex == -1) {
				if (convertView == null) {
					convertView = new View(context);
				}
				return convertView;
			}

			if (convertView == null) {
				parentLayout= new LinearLayout(context);
				int firstHeight = getHeight(-1);

				LinearLayout.LayoutParams parentParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, firstHeight);

				parentLayout.setOrientation(LinearLayout.VERTICAL);
				parentLayout.setLayoutParams(parentParams);
				convertView = parentLayout;

				for (int i = 0; i <= lastHeaderIndex; i ++) {
					View firstChild = DT00900.this.getLayoutInflater().inflate(R.layout.dt00900_item_table_first, parent, false);

					TableFirstItemHolder holder = new TableFirstItemHolder(firstChild);
					firstChild.setTag(holder);

					int firstChildHeight = 0;
					if ("B03".equals(ekiToriJohos.get(i).getType())) {
						//一重枠考慮
						firstChildHeight = getHeight(-3) + (int)(((float)getPixel(i + 1)) * scale);
						System.out.println("b03:" + firstChildHeight);
					} else if ("B05".equals(ekiToriJohos.get(i).getType())) {
						firstChildHeight = 0;
					} else {
						firstChildHeight = (int)(((float)getPixel(i)) * scale);
					}
					LinearLayout.LayoutParams firstChildParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, firstChildHeight);
					firstChildParams.height = firstChildHeight;
					firstChildParams.weight = 1;
					firstChild.setLayoutParams(firstChildParams);
					createToriView(firstChild, i, column);
					parentLayout.addView(firstChild);
				}
			} else {
				parentLayout = (LinearLayout)convertView;
				int childCount = parentLayout.getChildCount();
				for (int i = 0; i< childCount; i ++) {
					View child = parentLayout.getChildAt(i);
					createToriView(child, i, column);
				}
			}
			return convertView;
		}

		/**
		 * A column's top header stacks the timetable cells of all header rows, with the B03 row at
		 * the computed train-name height. Without header rows a new empty view is returned each
		 * time.
		 */
		private View getHeader(final int row, int column, View convertView, ViewGroup parent) {
			LinearLayout parentLayout;
			if (lastHeaderIndex == -1) {
				convertView = new View(context);
				return convertView;
			}
			if (convertView == null) {
				int firstHeight = getHeight(-1);
				parentLayout= new LinearLayout(context);
				LinearLayout.LayoutParams parentParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, firstHeight);
				parentLayout.setOrientation(LinearLayout.VERTICAL);
				parentLayout.setLayoutParams(parentParams);

				for (int i = 0; i <= lastHeaderIndex; i ++) {
					View threeChild = DT00900.this.getLayoutInflater().inflate(R.layout.dt00900_item_table, parent, false);

					TableItemHolder holder = new TableItemHolder(threeChild);
					threeChild.setTag(holder);

					int threeChildHeight = 0;
					if ("B03".equals(ekiToriJohos.get(i).getType())) {
						threeChildHeight = getHeight(-3);
					} else {
						threeChildHeight = (int)(((float)getPixel(i)) * scale);
					}
					LinearLayout.LayoutParams threeChildParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, threeChildHeight);
					threeChildParams.height = threeChildHeight;
					threeChildParams.weight = 1;
					threeChild.setLayoutParams(threeChildParams);
					createTimetableView(threeChild, i, column);
					parentLayout.addView(threeChild);
				}
				convertView = parentLayout;
			} else {
				parentLayout = (LinearLayout)convertView;
				int childCount = parentLayout.getChildCount();
				for (int i = 0; i< childCount; i ++) {
					View child = parentLayout.getChildAt(i);
					createTimetableView(child, i, column);
				}
			}
			return convertView;
		}

		private View getFirstBody(int row, final int column, View convertView, ViewGroup parent) {
			if (convertView == null) {
				convertView = DT00900.this.getLayoutInflater().inflate(R.layout.dt00900_item_table_first, parent, false);
				TableFirstItemHolder holder = new TableFirstItemHolder(convertView);
				convertView.setTag(holder);
			}
			// Body row numbers are shifted past the header block to reach the matching
			// ekiToriJohos row.
			createToriView(convertView, row + lastHeaderIndex + 1, column);			
			return convertView;
		}

		private View getBody(int row, final int column, View convertView, ViewGroup parent) {
			if (convertView == null) {
				convertView = DT00900.this.getLayoutInflater().inflate(R.layout.dt00900_item_table, parent, false);
				TableItemHolder holder = new TableItemHolder(convertView);
				convertView.setTag(holder);
			}
			createTimetableView(convertView, row + lastHeaderIndex + 1, column);
			return convertView;
		}

		/**
		 * Resets every property first because views are recycled between rows. Only A01 rows get
		 * click and long-press handling.
		 */
		private void createToriView(View convertView, final int row, int column) {
			TableFirstItemHolder holder = (TableFirstItemHolder)convertView.getTag();
			TableCellTextView textView1 = holder.textView1;
			textView1.setVisibility(View.VISIBLE);
			textView1.setText("");
			textView1.setLang(preLang);
			textView1.setClickable(false);
			textView1.setLongClickable(false);
			textView1.setOnTouchListener(null);
			textView1.setScale(scale);
			textView1.setColor("#000000");
			textView1.setBold(true);
			textView1.getLayoutParams().width = (int)(resourceSet.unitWidthA01Tv1 * scale);
			final EkiToriJoho joho = ekiToriJohos.get(row);

			// A tap opens DT00700 for this station with the time as yyyyMMdd plus HHmm: preDate
			// when it is an 8-digit date, otherwise today, followed by the current time.
			if ("A01".equals(joho.getType())) {
				textView1.setClickable(true);
				textView1.setLongClickable(true);
				textView1.setOnTouchListener(new ViewOnTouchListener());

				textView1.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						if (!lockFlg) {
							String date = "";
							lockFlg = true;
							if (CommonUtility.isEmpty(preDate) || preDate.length() != 8) {
								date = CommonUtility.getCurrentFormatDateYMD2();
							} else {
								date = preDate;
							}

							// Characters 8 to 11 of the current yyyyMMddHHmm stamp are HHmm.
							String time = CommonUtility.getCurrentFormatDateYMDHM().substring(8, 12);

							time = date + time;

							StringBuilder sbMessage = new StringBuilder();

							sbMessage.append("gamenid");
							sbMessage.append("=");
							sbMessage.append("DT00700");
							sbMessage.append("&");
							sbMessage.append("ekiid");
							sbMessage.append("=");
							sbMessage.append(joho.getId());
							sbMessage.append("&");
							sbMessage.append("time");
							sbMessage.append("=");
							sbMessage.append(time);

							Log.v(TAG, "[params]" + sbMessage.toString());
							Intent intent = new Intent();
							intent.setClass(DT00900.this, DT00700.class);
							intent.putExtra("params", sbMessage.toString());
							startActivityForResult(intent, 1);
						}

					}
				});

				textView1.setOnLongClickListener(new View.OnLongClickListener() {
					boolean isSameRunNumber;

					@Override
					public boolean onLongClick(View v) {
						Log.v(TAG, "invoke onLongClick() on A01");
						fixedTable.removeShowkBarHandler();
						lock = null;

						// A station can have at most 5 marked rows; message M0028 is shown beyond
						// that. Unmarking also removes the fixed-suffix keys unless another row of
						// the station carries the opposite direction marker.
						if (!cusRowIds.contains(joho.getId() + "-" + joho.getDepArv())) {
							String depArv = joho.getDepArv();
							if (cusRowIds.size() < 5) {
								cusRowIds.add(joho.getId() + "-" + depArv);
								observer.notifyInvalid();
							} else {
								CommonUtility.showErrorMessage(DT00900.this, R.string.Message_M0028);
							}

						} else {

							cusRowIds.remove(joho.getId() + "-" + joho.getDepArv());

							isSameRunNumber = false;

							// 着・発を削除する
							for (int iCount = 0; iCount < ekiToriJohos.size(); iCount++) {

								EkiToriJoho joho2 = ekiToriJohos.get(iCount);

								if (joho2.getId() != null && joho2.getId().equals(joho.getId())) {

									if (joho.getDepArv().contains("発")) {

										if (joho2.getDepArv().contains("着")) {
											isSameRunNumber = true;
										}

									} else if (joho.getDepArv().contains("着")) {

										if (joho2.getDepArv().contains("発")) {
											isSameRunNumber = true;
										}
									}

									if (joho.getDepArv().contains("D")) {

										if (joho2.getDepArv().contains("A")) {
											isSameRunNumber = true;
										}

									} else if (joho.getDepArv().contains("A")) {

										if (joho2.getDepArv().contains("D")) {
											isSameRunNumber = true;
										}
									}

								}

							}

							if (isSameRunNumber == false) {
								cusRowIds.remove(joho.getId() + "-" + "発");
								cusRowIds.remove(joho.getId() + "-" + "着");
								cusRowIds.remove(joho.getId() + "-" + "Dp.");
								cusRowIds.remove(joho.getId() + "-" + "Ar.");
							}

							// With fewer than 2 origin rows and this station in preEkiId, the
							// fixed-suffix keys of its kind are removed as well.
							if (ekiCount < 2) {
								if (preEkiId.contains(joho.getId())) {
									if (joho.getDepArv().contains("発") || joho.getDepArv().contains("着")) {
										cusRowIds.remove(joho.getId() + "-" + "発");
										cusRowIds.remove(joho.getId() + "-" + "着");
									}
									if (joho.getDepArv().contains("D") || joho.getDepArv().contains("A")) {
										cusRowIds.remove(joho.getId() + "-" + "Dp.");
										cusRowIds.remove(joho.getId() + "-" + "Ar.");
									}
								}
							}

							observer.notifyInvalid();
						}

						preEkiMark = CommonUtility.connect("|", cusRowIds);
						return true;
					}
				});
			}
			// Names longer than 5 characters are cut to 4 plus "…" unless the language is English
			// (1): "ABCDEF" becomes "ABCD…".
			String item = joho.getName();
			if (!"1".equals(preLang)) {
				if (item.length() > 5) {
					item = item.substring(0, 4) + "…";
				}
			}

			textView1.setText(item);
			textView1.setTextSize(getTextSize(row, column));
			// The sort base station is underlined.
			if (ekiToriJohos.get(row).isSortBaseEkiFlg()) {
				textView1.setUnLineflag(true);
			} else {
				textView1.setUnLineflag(false);
			}

			TableCellTextView textView2 = holder.textView2;
			textView2.getLayoutParams().width = (int)(resourceSet.unitWidthA01Tv2 * scale);
			textView2.setText(joho.getDepArv());
			textView2.setTextSize(getTextSize(row, column));

			if (joho.isNoPassageAreaFlg()) {
				textView2.setBackgroundResource(R.drawable.dt00900_table_button_4);
				textView1.setBackgroundResource(R.drawable.dt00900_table_button_4);
			} else {
				textView2.setBackgroundResource(R.drawable.dt00900_table_button_1);
				textView1.setBackgroundResource(R.drawable.dt00900_table_button_1);
			}
		}

        @Override
        public int getWidth(int column) {
            if (column == -1) {
                return ((int) ((resourceSet.unitWidthA01Tv1 + resourceSet.unitWidthA01Tv2) * scale));
            }
            return (int) (resourceSet.unitWidth * scale);
        }

        /**
         * Height tier by name length: below 5, below 7, below 9, else the tallest. A count of 6
         * picks unitHeightB0301.
         */
        private int getB03Height() {
            if (this.maxB03Count < 5)
                return resourceSet.unitHeightB0302;
            else if (this.maxB03Count < 7)
                return resourceSet.unitHeightB0301;
            else if (this.maxB03Count < 9)
                return resourceSet.unitHeightB0303;
            else
                return resourceSet.unitHeightB03;
        }

        /**
         * Lines reserved for the train name: length + 2 below 5, + 3 below 9, else + 4. So 4 gives
         * 6, 8 gives 11 and 10 gives 14.
         */
        private int getMaxLine() {
            if (this.maxB03Count < 5)
                return this.maxB03Count + 2;
            else if (this.maxB03Count < 9)
                return this.maxB03Count + 3;
            else
                return this.maxB03Count + 4;
        }

        /**
         * row is an ekiToriJohos index and col a timetable index. Each column array is one train,
         * indexed by station row. The colour entry's first field is the text colour and its second
         * the background.
         */
        private void createTimetableView(View convertView, final int row, final int col) {
            final String[] joho = timetableJohos.get(col);
            final EkiToriJoho tori = ekiToriJohos.get(row);
            final String[] colorJoh = colors.get(col);
            TableItemHolder holder = (TableItemHolder) convertView.getTag();

            final TableCellTextView textView1 = holder.textView1;

            // Resetting VIEW
            textView1.setText("");
            textView1.setImagePath("");
            textView1.setFlag("");
            textView1.setLang(preLang);
            textView1.setVisibility(View.VISIBLE);
            textView1.setClickable(false);
            textView1.setLongClickable(false);
            textView1.setOnTouchListener(null);
            textView1.setScale(scale);
            // Even and odd columns alternate between two backgrounds. Later steps may replace the
            // background.
            textView1.setBackgroundResource(col % 2 == 0 ? R.drawable.table_button_2 : R.drawable.table_button_3);

            // text size
            if ("B03".equals(tori.getType()) || "B05".equals(tori.getType())) {
                textView1.setTextSize(getTextSizeB03(row, col));
            } else {
                textView1.setTextSize(getTextSize(row, col));
            }
            textView1.setColor("#000000");
            if (colorJoh.length > 0 && CommonUtility.isNotEmpty(colorJoh[0])) {
                textView1.setColor("#" + colorJoh[0]);
            }
            if (colorJoh.length > 1 && CommonUtility.isNotEmpty(colorJoh[1])) {
                textView1.setBackgroundColor(Color.parseColor("#" + colorJoh[1]));
            }

            // No-passage area
            if (tori.isNoPassageAreaFlg()) {
                if (col % 2 == 0) {
                    textView1.setBackgroundColor(Color.parseColor("#ABABAB"));
                } else {
                    textView1.setBackgroundColor(Color.parseColor("#A3A3A3"));
                }
            }

            // Change border
            boolean isDarkBg = false;
            if ((row + 1) < ekiToriJohos.size()) {
                EkiToriJoho nor = ekiToriJohos.get(row + 1);
                isDarkBg = isBorderDark(tori, nor);
            }
            if (isDarkBg) {
                holder.parentView.setBackgroundResource(R.drawable.dt00900_table_bottom_divider_darker);
            } else {
                holder.parentView.setBackgroundResource(R.drawable.dt00900_table_bottom_divider);
            }

            if (tori.isNoPassageAreaFlg()) {
                holder.parentView.setBackgroundResource(R.drawable.dt00900_table_bottom_divider_darker);
            }

            // A cell is highlighted when its train (the id after "|" in the train-name cell) or
            // its station key is marked. The row mark is checked last.
            if (trainRow != -1) {
                if (joho != null && joho.length > trainRow) {
                    String trainIds = joho[trainRow];
                    if (trainIds != null) {
                        String[] trainId = trainIds.split("\\|");
                        if (trainId.length > 1) {
                            if (cusColIds.contains(trainId[1])) {
                                textView1.setBackgroundResource(R.drawable.table_button_selected);
                            }
                        }
                    }
                }
            }

            if (cusRowIds.contains(tori.getId() + "-" + tori.getDepArv())) {
                textView1.setBackgroundResource(R.drawable.table_button_selected);
            }

            // Cell content by row type
            if ("B03".equals(tori.getType())) {
                trainIdRow = row;
                textView1.setFlag("1");
                textView1.setClickable(true);
                textView1.setLongClickable(true);
                String[] split = joho[row].split("\\|");
                String title = split[0];

                // Shorten long title
                int maxLength = resourceSet.textSizeB03DT0900;
                if (title.length() > maxLength) {
                    title = title.substring(0, maxLength - 1) + "...";
                }

                textView1.setText(title);

                // Add touch & click event
                textView1.setOnTouchListener(new ViewOnTouchListener());
                // Opens DT00800 with the train id; date is included only when preDate is an
                // 8-digit date.
                textView1.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        if (lockFlg) {
                            return;
                        }

                        String j = joho[row];
                        if (j == null || j.trim().length() < 1) {
                            return;
                        }

                        lockFlg = true;

                        StringBuilder params = new StringBuilder();
                        params.append("gamenid").append("=DT00800").append("&");
                        params.append("trainid").append("=").append(j.split("\\|")[1]);
                        if (CommonUtility.isNotEmpty(preDate) && preDate
                                .length() == 8) {
                            params.append("&").
                                    append("date")
                                    .append("=")
                                    .append(preDate);
                        }
                        Log.v(TAG, "[params]" + params.toString());
                        Intent intent = new Intent();
                        intent.setClass(DT00900.this, DT00800.class);
                        intent.putExtra("params", params.toString());

                        DT00900.this.startActivityForResult(intent, 1);
                    }
                });

                // Long click toggles the train's column mark
                textView1.setOnLongClickListener(new View.OnLongClickListener() {

                    @Override
                    public boolean onLongClick(View v) {
                        Log.v(TAG, "invoke onLongClick() on B03");

                        fixedTable.removeShowkBarHandler();

                        lock = null;

                        String[] split = joho[row].split("\\|");
                        String trainid = split[1];
                        if (cusColIds.contains(trainid) == false) {
                            // At most 5 trains can be marked; message M0027 is shown beyond that.
                            int maxColumn = 5;

                            if (cusColIds.size() < maxColumn) {
                                cusColIds.add(trainid);

                                observer.notifyInvalid();
                            } else {
                                // Show Message
                                CommonUtility.showErrorMessage(DT00900.this, R.string.Message_M0027);
                            }
                        } else {
                            cusColIds.remove(trainid);
                            observer.notifyInvalid();
                        }
                        preTrainMark = CommonUtility.connect("|", cusColIds);

                        return true;
                    }
                });

                // Change color for cell
                int color = Color.parseColor((col % 2) == 0 ? "#FFFFFF" : "#F7F7F7");
                holder.parentView.setBackgroundColor(color);

            } else if ("B05".equals(tori.getType())) {

                textView1.setItalic("1");
                textView1.setText(joho[row]);

            } else if ("B08".equals(tori.getType())) {

                String[] arr = joho[row].split("\\|");
                if (arr.length == 1) {
                    textView1.setText(arr[0]);
                } else {
                    textView1.setClickable(true);
                    String title = arr[0];
                    textView1.setText(title);

                    // Add touch event
                    textView1.setOnTouchListener(new ViewOnTouchListener());
                    textView1.setOnClickListener(new View.OnClickListener() {

                        @Override
                        public void onClick(View v) {
                            final Dialog dialog = new Dialog(DT00900.this);
                            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                            dialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
                            dialog.setContentView(R.layout.header_title_dialog);
                            dialog.setCancelable(false);
                            TextView tvHeader = (TextView) dialog.findViewById(R.id.header_title);
                            tvHeader.setText("運転日注記");
                            String title = arr[1].replace("%0a", "\n");
                            TextView textView = (TextView) dialog.findViewById(R.id.tvTitle);
                            textView.setText(title);

                            // Close button
                            dialog.findViewById(R.id.btnClose).setOnClickListener(new View.OnClickListener() {

                                @Override
                                public void onClick(View v) {
                                    dialog.dismiss();
                                }
                            });

                            dialog.show();
                        }
                    });
                }

            } else if ("B11".equals(tori.getType()) || "B12".equals(tori.getType())) {

                String[] arr = joho[row].split("\\|");
                if (arr.length == 7 && CommonUtility.isNotEmpty(arr[5])) {
                    textView1.setClickable(true);
                    String title = arr[0];
                    textView1.setText(title);

                    // Add touch event for button
                    textView1.setOnTouchListener(new ViewOnTouchListener());

                    // Set Click event for button
                    textView1.setOnClickListener(new View.OnClickListener() {

                        @Override
                        public void onClick(View v) {
                            final String[] contents = new String[2];
                            contents[0] = arr[1];
                            contents[1] = arr[4];
                            final Dialog dialog = new Dialog(context);
                            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                            dialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
                            dialog.setContentView(R.layout.nearby_station_popup);
                            dialog.setCancelable(false);

                            // Button close
                            dialog.findViewById(R.id.tvClose).setOnClickListener(new View.OnClickListener() {

                                @Override
                                public void onClick(View v) {
                                    dialog.dismiss();
                                }
                            });

                            // Set Title
                            String title = "前の区間";
                            if ("B12".equals(tori.getType())) {
                                title = "次の区間";
                            }
                            ((TextView) dialog.findViewById(R.id.tvTitle)).setText(title);

                            // Set list
                            ListView listView = (ListView) dialog.findViewById(R.id.lvNearBy);

                            // Create adapter
                            SimpleArrayAdapter adapter = new SimpleArrayAdapter(contents, context);

                            // Set adapter
                            listView.setAdapter(adapter);

                            // Set item click
                            listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                                @Override
                                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                                    saveSearchData();
                                    String preSenkuid = DT00900.this.preSenkuid;
                                    preTrainId = position == 0 ? arr[3] : arr[6];
                                    DT00900.this.preSenkuid = position == 0 ? arr[2] : arr[5];

                                    checkValid(true, DT00900.this.preSenkuid);

                                    cusRowIds.clear();
                                    cusColIds.clear();

                                    customFlg = true;
                                    upDownFlg = false;
                                    saveFlg = false;
                                    if (params.contains("trainmark")) {
                                        markFlg = false;
                                    }
                                    initDateLatch = new CountDownLatch(1);
                                    latch = new CountDownLatch(1);

                                    startGetInitDate(preSenkuid);

                                    startGetDate();

                                    startSearchVerticalTimetable();

                                    getSearchData();

                                    dialog.dismiss();
                                }
                            });

                            dialog.show();
                        }
                    });
                } else if (arr.length != 7 && arr.length >= 2 && CommonUtility.isNotEmpty(arr[2])) {
                    textView1.setClickable(true);
                    String title = arr[0];
                    textView1.setText(title);

                    // Add touch event for button
                    textView1.setOnTouchListener(new ViewOnTouchListener());

                    // Set Click event for button
                    textView1.setOnClickListener(new View.OnClickListener() {

                        @Override
                        public void onClick(View v) {
                            saveSearchData();
                            String preSenkuid = DT00900.this.preSenkuid;
                            preTrainId = arr[3];
                            DT00900.this.preSenkuid = arr[2];

                            checkValid(true, DT00900.this.preSenkuid);

                            cusColIds.clear();
                            cusRowIds.clear();

                            customFlg = true;
                            upDownFlg = false;
                            saveFlg = false;
                            if (params.contains("trainmark")) {
                                markFlg = false;
                            }
                            initDateLatch = new CountDownLatch(1);
                            latch = new CountDownLatch(1);

                            startGetInitDate(preSenkuid);

                            startGetDate();

                            startSearchVerticalTimetable();

                            getSearchData();
                        }
                    });
                }
            } else if ("B16".equals(tori.getType())) {
                String[] split = joho[row].split("\\|");
                if (split.length == 2 && CommonUtility.isNotEmpty(split[1])) {
                    String title = split[0];
                    textView1.setText(title);
                    final String message = split[1];
                    textView1.setOnTouchListener(new ViewOnTouchListener());

                    textView1.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // Report dialog
                            CommonUtility.showErrorMessage(DT00900.this, message.replace("%0a", "\n"));
                        }
                    });
                } else {
                    String title = split[0];
                    textView1.setText(title);
                }
            } else if ("B13".equals(tori.getType()) || "B14".equals(tori.getType())) {

                textView1.setTextSize((int) (resourceSet.textSizeB13 * scale));

                String[] split = joho[row].split("%0a");
                String str = split[0];
                if (str.length() >= 5) {
                    textView1.setClickable(true);
                    String title = str.substring(0, 3) + "…\n" + joho[row].split("%0a")[1];
                    textView1.setText(title);
                    textView1.setOnTouchListener(new ViewOnTouchListener());

                    // Set Click event for button
                    textView1.setOnClickListener(new View.OnClickListener() {

                        @Override
                        public void onClick(View v) {
                            final Dialog dialog = new Dialog(DT00900.this);
                            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                            dialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
                            dialog.setContentView(R.layout.header_title_dialog);
                            dialog.setCancelable(false);

                            // Dialog header
                            String title = "始発駅";
                            if ("B14".equals(tori.getType())) {
                                title = "終着駅";
                            }

                            // Full station name
                            TextView textView = (TextView) dialog.findViewById(R.id.tvTitle);
                            textView.setText(joho[row].split("%0a")[0]);

                            // Header title
                            TextView tvHeader = (TextView) dialog.findViewById(R.id.header_title);
                            tvHeader.setText(title);

                            // Close button
                            dialog.findViewById(R.id.btnClose).setOnClickListener(new View.OnClickListener() {

                                @Override
                                public void onClick(View v) {
                                    dialog.dismiss();
                                }
                            });

                            dialog.show();
                        }
                    });
                } else {
                    String title = joho[row].replace("%0a", "\n");
                    textView1.setText(title);
                }
            } else if ("A01".equals(tori.getType())) {

                textView1.setText(joho[row]);
                if (CommonUtility.isNotEmpty(joho[row]) && !"レ".equals(joho[row]) && !"＝".equals(joho[row]) && !"||".equals(joho[row]) && !"・".equals(joho[row]) && !"┐".equals(joho[row])) {
                    textView1.setClickable(true);

                    // Create Gesture
                    final GestureDetector gestureDetector = new GestureDetector(DT00900.this, new GestureDetector.SimpleOnGestureListener() {
                        @Override
                        public boolean onSingleTapConfirmed(MotionEvent event) {

                            // Ignore while another screen is being opened
                            if (!lockFlg) {
                                lockFlg = true;

                                EkiToriJoho ekiTori = ekiToriJohos.get(row);
                                String val = preDate;
                                if (CommonUtility.isEmpty(preDate) || preDate.length() != 8) {
                                    val = CommonUtility.getCurrentFormatDateYMD2();
                                }

                                if (!CommonUtility.isEmpty(joho[row])) {
                                    if (joho[row].length() == 3) {
                                        val = val + "0" + joho[row];
                                    } else {
                                        val = val + joho[row];
                                    }
                                }

                                StringBuilder params = new StringBuilder();
                                params.append("gamenid").append("=DT00700").append("&");
                                params.append("ekiid").append("=").append(ekiTori.getId()).append("&");
                                params.append("time").append("=").append(val);

                                Log.v(TAG, "[params]" + params.toString());
                                Intent intent = new Intent();
                                intent.setClass(DT00900.this, DT00700.class);
                                intent.putExtra("params", params.toString());

                                DT00900.this.startActivityForResult(intent, 1);
                            }

                            Log.d("SINGLE TAP", " SINGLE TAP" + event.getAction());
                            return super.onSingleTapConfirmed(event);
                        }

                        @Override
                        public boolean onDoubleTap(MotionEvent event) {
                            toggleScreen();
                            return super.onDoubleTap(event);
                        }
                    });

                    // Add gesture method
                    textView1.setOnTouchListener(new View.OnTouchListener() {
                        @Override
                        public boolean onTouch(View v, MotionEvent event) {
                            return gestureDetector.onTouchEvent(event);
                        }
                    });
                } else {
                    textView1.setClickable(false);
                }

            } else if ("C01".equals(tori.getType())) {

                textView1.setImagePath(joho[row].replace("%0a", "\n"));
                textView1.setImageScale(scale);

            } else {

                textView1.setText(joho[row]);
                if (row == 0) {
                    textView1.setTextSize((int) (resourceSet.textSizeB13 * scale));
                }
            }
        }

        /**
         * 表テーブルの1行毎の高さを取得する（※見出しの行はマイナス値とすること）
         */
        @Override
        public int getHeight(int row) {
            if (row == -3) { // B03の行の場合は動的に高さを決める
                int maxLine = getMaxLine();
                double b03Area = (double) (scale * getB03Height() * maxLine) + resourceSet.unitHeightB03Blank * scale;
                return (int) Math.ceil(b03Area);
            } else if (row == -1 && lastHeaderIndex != -1) {
                // 見出しの行：B03の高さと、それ以外の行の高さの合計を足す
                int b0109 = 0;
                int headerSum = 0;
                for (int i = 0; i <= lastHeaderIndex; i++) {
                    if ("B03".equals(ekiToriJohos.get(i).getType())) { // B03の行の場合
                        b0109 = getHeight(-3);
                    } else { // それ以外の行の場合
                        headerSum = headerSum + getPixel(i);
                    }
                }
                return (int) (headerSum * scale + b0109);

            } else if (c01Row != -1 && c01Row - lastHeaderIndex - 1 == row) {// 座席表の行の場合

                return (int) (scale * maxImageCount * 2.0F);

            } else {
                return (int) (scale * getPixel(row + lastHeaderIndex + 1));

            }

        }


        /**
         * 見出しやデータを挿入すべきセルのViewのTypeを返す
         *
         * @param row 行番号
         * @param column 列番号
         */
        @Override
        public int getItemViewType(int row, int column) {
            if (row == -1 && column == -1) { // 隅の部分のセルのビュータイプ
                return 0;
            } else if (row == -1) { // 上部見出し部分のセルのビュータイプ
                return 1;
            } else if (column == -1) { // 左部見出し部分のセルのビュータイプ
                return 2;
            } else {
                return 3;
            }
        }

        /** ViewTypeの数を返す：上部見出し・左部見出し・左上の隅・データ */
        @Override
        public int getViewTypeCount() {
            return 4;
        }

        /**
         * 指定された行のフォントサイズを求める
         *
         * @param row 行番号
         * @param column 列番号
         * @return 指定された行のフォントサイズ
         */
        public int getTextSize(int row, int column) {
            return (int) (resourceSet.textSize * scale);
        }

        /**
         * B03のフォントサイズを求める
         *
         * @param row 行番号
         * @param column 列番号
         * @return B03のフォントサイズ
         */
        public int getTextSizeB03(int row, int column) {
            return (int) (Float.parseFloat(getResources().getString(R.string.textSize_B03)) * scale);
        }

        /**
         * 指定された行の駅取り情報の種類に応じた高さを取得する
         *
         * @param row 行番号
         */
        private int getPixel(int row) {
            // Unit height per row type. Types not listed give 0, and B03 uses its height tier.
            if ("C01".equals(ekiToriJohos.get(row).getType())) {
                return resourceSet.unitHeightC01;
            } else if ("B19".equals(ekiToriJohos.get(row).getType())) {
                return resourceSet.unitHeightB19;
            } else if ("B18".equals(ekiToriJohos.get(row).getType())) {
                return resourceSet.unitHeightB18;
            } else if ("B17".equals(ekiToriJohos.get(row).getType())) {
                return resourceSet.unitHeightB17;
            } else if ("B16".equals(ekiToriJohos.get(row).getType())) {
                return resourceSet.unitHeightB16;
            } else if ("B15".equals(ekiToriJohos.get(row).getType())) {
                return resourceSet.unitHeightB15;
            } else if ("B14".equals(ekiToriJohos.get(row).getType())) {
                return resourceSet.unitHeightB14;
            } else if ("B13".equals(ekiToriJohos.get(row).getType())) {
                return resourceSet.unitHeightB13;
            } else if ("B12".equals(ekiToriJohos.get(row).getType())) {
                return resourceSet.unitHeightB12;
            } else if ("B11".equals(ekiToriJohos.get(row).getType())) {
                return resourceSet.unitHeightB11;
            } else if ("B09".equals(ekiToriJohos.get(row).getType())) {
                return resourceSet.unitHeightB09;
            } else if ("B08".equals(ekiToriJohos.get(row).getType())) {
                return resourceSet.unitHeightB08;
            } else if ("B07".equals(ekiToriJohos.get(row).getType())) {
                return resourceSet.unitHeightB07;
            } else if ("B06".equals(ekiToriJohos.get(row).getType())) {
                return resourceSet.unitHeightB06;
            } else if ("B05".equals(ekiToriJohos.get(row).getType())) {
                return resourceSet.unitHeightB05;
            } else if ("B04".equals(ekiToriJohos.get(row).getType())) {
                return resourceSet.unitHeightB04;
            } else if ("B03".equals(ekiToriJohos.get(row).getType())) {
                int b03Height = getB03Height();
                Log.d("getB03Height():", String.valueOf(b03Height));
                return b03Height;
            } else if ("B02".equals(ekiToriJohos.get(row).getType())) {
                return resourceSet.unitHeightB02;
            } else if ("B01".equals(ekiToriJohos.get(row).getType())) {
                return resourceSet.unitHeightB01;
            } else if ("A01".equals(ekiToriJohos.get(row).getType())) {
                return resourceSet.unitHeightA01;
            } else if ("A00".equals(ekiToriJohos.get(row).getType())) {
                return resourceSet.unitHeightA00;
            } else {// その他の場合は0を返す
                return 0;
            }
        }

        /**
         * 列車番号の行の時刻表情報を取得する
         */
        public String[] getTrainJoho() {
            return timetableJohos.get(trainIdRow);
        }
	}

    /**
     * table adapter class
     */
    class TableAdapter2 extends BaseTableAdapter {

        //駅情報リスト
        private List<EkiToriJoho> ekiToriJohos;
        //时间表信息列表
        private List<String[]> timetableJohos;
        //时间表字体颜色信息列表
        private List<String[]> colors;

        /**
         * Footer adapter. It shares the DTO lists and the mark lists with TableAdapter and shows
         * rows from firstBottomIndex to the end.
         */
        private Context context;

        private DT00900ResourceSet resourceSet;

        // 時刻表示行が始める位置
        private int firstBottomIndex = -1;

        private int lastHeaderIndex = -1;

        private AdapterObserver observer;

        public int selectedRow = -1;
        public int selectedColumn = -1;
        public float scale = 1.0f;


        /**
         * The adapter argument is not stored; the scale is set afterwards by setScale and the
         * pinch handlers.
         */
        public TableAdapter2(Context con, AdapterObserver observer, JSE00900DTO dto,
                             int lastHeaderIndex, int firstBottomIndex,
                             TableAdapter adapter,
                             DT00900ResourceSet resourceSet) {
            context = con;
            this.observer = observer;

            ekiToriJohos = dto.ekiToriJohos;
            timetableJohos = dto.timetableJohos;
            colors = dto.colors;
            this.lastHeaderIndex = lastHeaderIndex;
            this.firstBottomIndex = firstBottomIndex;
            this.resourceSet = resourceSet;
        }

        @Override
        public int getColumnCount() {
            if (timetableJohos != null && timetableJohos.size() > 0) {
                return timetableJohos.size();
            }
            return 0;
        }

        /**
         * Column -1 gives the footer station labels; every other column gives that train's footer
         * cells.
         */
        @Override
        public View getView(int row, int column, View convertView, ViewGroup parent) {
            final int itemViewType = getItemViewType(row, column);

            View view = null;
            switch (itemViewType) {
                case 0:
                    view = getFirstHeader(row, column, convertView, parent);
                    break;
                default:
                    view = getHeader(row, column, convertView, parent);
                    break;
            }

            return view;
        }

        /**
         * Stacks one station-label cell per footer row. A recycled view is refilled, with each
         * child index mapped to firstBottomIndex + i.
         */
        private View getFirstHeader(int row, int column, View convertView, ViewGroup parent) {

            View v = convertView;
            if (convertView == null) {
                LinearLayout linearLayout = new LinearLayout(context);
                int height = getHeight(-1);
                LinearLayout.LayoutParams ly = new LinearLayout.LayoutParams(
                        LinearLayout.LayoutParams.WRAP_CONTENT, height);
                linearLayout.setOrientation(LinearLayout.VERTICAL);
                linearLayout.setLayoutParams(ly);

                for (int i = firstBottomIndex; i < ekiToriJohos.size(); i++) {
                    View child = getLayoutInflater().inflate(
                            R.layout.dt00900_item_table_first , parent, false);
                    TableFirstItemHolder holder = new TableFirstItemHolder(child);
                    child.setTag(holder);

                    int pxHeight = (int) (getPixel(i) * scale);
                    LinearLayout.LayoutParams layoutParams =
                            new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,pxHeight);
                    layoutParams.height = pxHeight;
                    child.setLayoutParams(layoutParams);
                    createToriView(child, i, column);
                    linearLayout.addView(child);
                }

                v = linearLayout;
            } else {
                LinearLayout linearLayout = (LinearLayout) v;
                int count = linearLayout.getChildCount();
                for (int i = 0; i < count; i++) {
                    createToriView(linearLayout.getChildAt(i), firstBottomIndex + i, column);
                }
            }

            return v;
        }

        /**
         * Builds a new layout on each call, ignoring convertView, with one cell per footer row.
         */
        private View getHeader(int row, int column, View convertView, ViewGroup parent) {

            int height = getHeight(-1);
            LinearLayout linearLayout = new LinearLayout(context);
            LinearLayout.LayoutParams ly = new LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.WRAP_CONTENT, height);
            linearLayout.setOrientation(LinearLayout.VERTICAL);
            linearLayout.setLayoutParams(ly);
            for (int i = firstBottomIndex; i < ekiToriJohos.size(); i++) {

                View child = getLayoutInflater().inflate(
                        R.layout.dt00900_item_table, parent,false);
                TableItemHolder holder = new TableItemHolder(child);
                child.setTag(holder);

                int pxHeight = (int) (getPixel(i) * scale);
                LinearLayout.LayoutParams layoutParams =
                        new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, pxHeight);

                layoutParams.height = pxHeight;

                child.setLayoutParams(layoutParams);
                createTimetableView(child, i, column);
                linearLayout.addView(child);
            }

            return linearLayout;
        }

        /**
         * 縦列順の駅セルの作成
         * @param view 表示対象レイアウト
         * @param row 行
         * @param column 列
         */
        private void createToriView(View view, int row, int column) {

            TableFirstItemHolder holder = (TableFirstItemHolder) view.getTag();

            TableCellTextView ttv1 = holder.textView1;
            ttv1.setLang(preLang);
            ttv1.setVisibility(View.VISIBLE);
            ttv1.setText("");
            ttv1.setClickable(false);
            ttv1.setLongClickable(false);
            ttv1.setOnTouchListener(null);
            ttv1.setScale(scale);
            ttv1.setColor("#000000");
            ttv1.setBold(true);
            ttv1.getLayoutParams().width  = (int) (resourceSet.unitWidthA01Tv1 * scale);

            final EkiToriJoho joho = ekiToriJohos.get(row);
            if ("A01".equals(joho.getType())) {
                ttv1.setClickable(true);
                ttv1.setLongClickable(true);

                ttv1.setOnTouchListener(new ViewOnTouchListener());

                ttv1.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (lockFlg) {
                            return ;
                        }
                        lockFlg = true;

                        String date = preDate;
                        if (CommonUtility.isEmpty(preDate) || preDate.length() != 8) {
                            date = CommonUtility.getCurrentFormatDateYMD2();
                        }
                        //現在時刻から検索用時刻を取得（yyyyMMddHHmm)
                        String hhmm = CommonUtility.getCurrentFormatDateYMDHM().substring(8, 12);
                        String datetime = date + hhmm;
                        //DT00700画面へ遷移
                        StringBuilder sb = new StringBuilder();
                        sb.append("gamenid").append("=").append("DT00700").append("&");
                        sb.append("ekiid").append("=").append(joho.getId()).append("&");
                        sb.append("time").append("=").append(datetime);

                        Log.v(TAG, "[params]" + sb.toString());

                        Intent intent = new Intent();
                        intent.setClass(DT00900.this, DT00700.class);
                        intent.putExtra("params", sb.toString());
                        startActivityForResult(intent, 1);
                    }
                });

                ttv1.setOnLongClickListener(new View.OnLongClickListener() {
                    @Override
                    public boolean onLongClick(View v) {
                        Log.v(TAG, "invoke onLongClick() on A01");
                        lock = null;
                        if (!cusRowIds.contains(joho.getId() + "-" + joho.getDepArv())) {
                            if (cusRowIds.size() < 5) {
                                cusRowIds.add(joho.getId() + "-" + joho.getDepArv());
                                observer.notifyInvalid();
                            } else {
                                CommonUtility.showErrorMessage(DT00900.this, R.string.Message_M0028);
                            }
                        } else {
                            cusRowIds.remove(joho.getId() + "-" + joho.getDepArv());
                            observer.notifyInvalid();
                        }
                        preEkiMark = CommonUtility.connect("|", cusRowIds);

                        return true;
                    }
                });
            }
            String staName = joho.getName();
            if (!"1".equals(preLang) && staName.length() > 5) {
                staName = staName.substring(0, 4) + "…";
            }
            ttv1.setText(staName);
            ttv1.setTextSize(getTextSize(row, column));

            TableCellTextView ttv2 = holder.textView2;
            ttv2.getLayoutParams().width  = (int) (resourceSet.unitWidthA01Tv2 * scale);
            ttv2.setText(joho.getDepArv());
            ttv2.setTextSize(getTextSize(row, column));

            if (joho.isNoPassageAreaFlg()) {
                ttv2.setBackgroundResource(R.drawable.dt00900_table_button_4);
                ttv1.setBackgroundResource(R.drawable.dt00900_table_button_4);
            } else {
                ttv2.setBackgroundResource(R.drawable.dt00900_table_button_1);
                ttv1.setBackgroundResource(R.drawable.dt00900_table_button_1);
            }
        }


        /**
         * Returns 0, so all footer content comes from the row -1 cells built by getFirstHeader and
         * getHeader.
         */
        @Override
        public int getRowCount() {
            return 0;
        }

        @Override
        public int getViewTypeCount() {
            return 2;
        }

        @Override
        public int getWidth(int index) {
            return (int) ((index == -1 ? (resourceSet.unitWidthA01Tv1 + resourceSet.unitWidthA01Tv2) : resourceSet.unitWidth)*scale);
        }

        /**
         * Returns the scaled sum of the footer row heights for any index, since the whole footer
         * is one strip.
         */
        @Override
        public int getHeight(int index) {
            int px = 0;

            for (int i = 0; i < ekiToriJohos.size() - firstBottomIndex; i++) {
                px += getPixel(firstBottomIndex + i);
            }

            return (int) (px * scale);
        }

        @Override
        public int getItemViewType(int row, int column) {
            return column == -1 ? 0 : 1;
        }

        /**
         * Unlike TableAdapter, a B03 row here uses unitHeightB03 directly, without the tier
         * choice.
         */
        private int getPixel(int index) {
            return ("C01".equals(ekiToriJohos.get(index).getType())) ? resourceSet.unitHeightC01
                    : ("B19".equals(ekiToriJohos.get(index).getType())) ? resourceSet.unitHeightB19
                    : ("B18".equals(ekiToriJohos.get(index).getType())) ? resourceSet.unitHeightB18
                    : ("B17".equals(ekiToriJohos.get(index).getType())) ? resourceSet.unitHeightB17
                    : ("B16".equals(ekiToriJohos.get(index).getType())) ? resourceSet.unitHeightB16
                    : ("B15".equals(ekiToriJohos.get(index).getType())) ? resourceSet.unitHeightB15
                    : ("B14".equals(ekiToriJohos.get(index).getType())) ? resourceSet.unitHeightB14
                    : ("B13".equals(ekiToriJohos.get(index).getType())) ? resourceSet.unitHeightB13
                    : ("B12".equals(ekiToriJohos.get(index).getType())) ? resourceSet.unitHeightB12
                    : ("B11".equals(ekiToriJohos.get(index).getType())) ? resourceSet.unitHeightB11
                    : ("B09".equals(ekiToriJohos.get(index).getType())) ? resourceSet.unitHeightB09
                    : ("B08".equals(ekiToriJohos.get(index).getType())) ? resourceSet.unitHeightB08
                    : ("B07".equals(ekiToriJohos.get(index).getType())) ? resourceSet.unitHeightB07
                    : ("B06".equals(ekiToriJohos.get(index).getType())) ? resourceSet.unitHeightB06
                    : ("B05".equals(ekiToriJohos.get(index).getType())) ? resourceSet.unitHeightB05
                    : ("B04".equals(ekiToriJohos.get(index).getType())) ? resourceSet.unitHeightB04
                    : ("B03".equals(ekiToriJohos.get(index).getType())) ? resourceSet.unitHeightB03
                    : ("B02".equals(ekiToriJohos.get(index).getType())) ? resourceSet.unitHeightB02
                    : ("B01".equals(ekiToriJohos.get(index).getType())) ? resourceSet.unitHeightB01
                    : ("A01".equals(ekiToriJohos.get(index).getType())) ? resourceSet.unitHeightA01
                    : ("A00".equals(ekiToriJohos.get(index).getType())) ? resourceSet.unitHeightA00 : 0;
        }

        private int getTextSize(int row, int column) {
            return (int) (resourceSet.textSize * scale);
        }

        /**
         * Same cell rules as TableAdapter's body cells. B08 notes appear through showErrorMessage,
         * and the B11/B12 popup title depends on the row type.
         */
        private void createTimetableView(View parentView, final int row, final int column) {
            final String[] joho = timetableJohos.get(column);
            final EkiToriJoho tori = ekiToriJohos.get(row);
            final String[] colorJohos = colors.get(column);

            TableItemHolder holder = (TableItemHolder) parentView.getTag();

            TableCellTextView tcTv = holder.textView1;
            tcTv.setText("");
            tcTv.setLang(preLang);
            tcTv.setImagePath("");
            tcTv.setFlag("");
            tcTv.setVisibility(View.VISIBLE);
            tcTv.setClickable(false);
            tcTv.setLongClickable(false);
            tcTv.setOnTouchListener(null);
            tcTv.setScale(scale);

            tcTv.setBackgroundResource((column % 2) == 0 ? R.drawable.table_button_2 : R.drawable.table_button_3);
            tcTv.setTextSize(getTextSize(row, column));
            tcTv.setColor("#000000");

            if (colorJohos.length > 0 && CommonUtility.isNotEmpty(colorJohos[0])) {
                tcTv.setColor("#" + colorJohos[0]);
            }

            // 区間背景色
            if (colorJohos.length > 1 && CommonUtility.isNotEmpty(colorJohos[1])) {
                tcTv.setBackgroundColor(Color.parseColor("#" + colorJohos[1]));
            }

            // 通過区間
            if (tori.isNoPassageAreaFlg()) {
                tcTv.setBackgroundColor(column % 2 == 0 ? Color.parseColor("#ABABAB") : Color.parseColor("#A3A3A3"));
            }

            boolean isDark = false;

            if (row + 1 < ekiToriJohos.size()) {
                EkiToriJoho tori2 = ekiToriJohos.get(row + 1);
                isDark = isBorderDark(tori, tori2);
            }

            if (isDark) {
                holder.parentView.setBackgroundResource(R.drawable.dt00900_table_bottom_divider_darker);
            } else {
                holder.parentView.setBackgroundResource(R.drawable.dt00900_table_bottom_divider);
            }

            if (tori.isNoPassageAreaFlg()) {
                holder.parentView.setBackgroundResource(R.drawable.dt00900_table_bottom_divider_darker);
            }

            if (trainRow != -1 && joho != null && joho.length > trainRow) {
                String str = joho[trainRow];

                if (str != null) {
                    String[] array = str.split("\\|");

                    if (array.length > 1) {
                        String trainId = array[1];
                        if (cusColIds.contains(trainId)) {
                            tcTv.setBackgroundResource(R.drawable.table_button_selected);
                        }
                    }
                }
            }

            if (cusRowIds.contains(tori.getId() + "-" + tori.getDepArv())) {
                tcTv.setBackgroundResource(R.drawable.table_button_selected);
            }

            if ("B03".equals(tori.getType())) {
                tcTv.setFlag("1");
                tcTv.setClickable(true);
                tcTv.setLongClickable(true);
                final String[] array = joho[row].split("\\|");
                String text = array[0];
                int textSizeB03DT0900 = resourceSet.textSizeB03DT0900;

                // A name over the limit is cut to limit − 1 characters plus "...": with a limit of
                // 8, a 10-character name keeps 7.
                text = text.length() > textSizeB03DT0900 ? text.substring(0, textSizeB03DT0900 - 1) + "..." : text;

                tcTv.setText(text);
                tcTv.setOnTouchListener(new ViewOnTouchListener());
                tcTv.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (!lockFlg) {
                            lockFlg = true;
                        } else {
                            return;
                        }

                        String param = joho[row];
                        StringBuilder builder = new StringBuilder();
                        builder.append("gamenid=DT00800");
                        builder.append("&trainid=");
                        builder.append(param.split("\\|")[1]);
                        if (CommonUtility.isNotEmpty(preDate) && preDate.length() == 8) {
                            builder.append("&date=");
                            builder.append(preDate);
                        }

                        String requestParams = builder.toString();
                        Log.v(TAG, "[params]" + requestParams);

                        Intent intent = new Intent();
                        intent.setClass(DT00900.this, DT00800.class);
                        intent.putExtra("params", requestParams);
                        startActivityForResult(intent, 1);
                    }
                });
                tcTv.setOnLongClickListener(new View.OnLongClickListener() {
                    @Override
                    public boolean onLongClick(View v) {
                        Log.v(TAG, "invoke onLongClick() on B03");
                        lock = null;
                        String trainId = joho[row].split("\\|")[1];

                        if (!cusColIds.contains(trainId)) {
                            if (cusColIds.size() < 5) {
                                cusColIds.add(trainId);
                                observer.notifyInvalid();
                            } else {
                                CommonUtility.showErrorMessage(DT00900.this, R.string.Message_M0027);
                            }
                        } else {
                            cusColIds.remove(trainId);
                            observer.notifyInvalid();

                        }

                        preTrainMark = CommonUtility.connect("|", cusColIds);

                        return true;
                    }
                });
            } else if ("B08".equals(tori.getType())) {
                String[] array = joho[row].split("\\|");
                if (array.length == 1) {
                    tcTv.setText(array[0]);
                } else {
                    tcTv.setClickable(true);
                    tcTv.setText(array[0]);
                    tcTv.setOnTouchListener(new ViewOnTouchListener());
                    tcTv.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            CommonUtility.showErrorMessage(DT00900.this, array[1].replace("%0a", "\n"));
                        }
                    });
                }
            } else if ("B11".equals(tori.getType()) || "B12".equals(tori.getType())) {
                String[] array = joho[row].split("\\|");
                if (array.length == 7 && CommonUtility.isNotEmpty(array[5])) {
                    tcTv.setClickable(true);
                    tcTv.setText(array[0]);
                    tcTv.setOnTouchListener(new ViewOnTouchListener());
                    tcTv.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            Dialog dialog = new Dialog(context);
                            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                            dialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
                            dialog.setContentView(R.layout.nearby_station_popup);
                            dialog.setCancelable(false);
                            View closeView = dialog.findViewById(R.id.tvClose);
                            closeView.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    dialog.dismiss();
                                }
                            });
                            ((TextView) dialog.findViewById(R.id.tvTitle)).setText("B11".equals(tori.getType()) ? "前の区間" : "次の区間");
                            ListView listView = (ListView) dialog.findViewById(R.id.lvNearBy);
                            listView.setAdapter(new SimpleArrayAdapter(new String[]{array[1], array[4]}, context));
                            listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                                @Override
                                public void onItemClick(AdapterView<?> parent, View itemView, int position, long id) {
                                    saveSearchData();
                                    final String oldSenkuid = preSenkuid;
                                    preTrainId = position == 0 ? array[3] : array[6];
                                    preSenkuid = position == 0 ? array[2] : array[5];
                                    checkValid(true, preSenkuid);

                                    cusRowIds.clear();
                                    cusColIds.clear();
                                    customFlg = true;
                                    upDownFlg = false;
                                    saveFlg = false;

                                    if (params.contains("trainmark")) {
                                        markFlg = false;
                                    }

                                    initDateLatch = new CountDownLatch(1);
                                    latch = new CountDownLatch(1);

                                    startGetInitDate(oldSenkuid);
                                    startGetDate();
                                    startSearchVerticalTimetable();
                                    getSearchData();

                                    dialog.dismiss();
                                }
                            });

                            dialog.show();
                        }
                    });
                } else if (array.length != 7 && array.length >= 2 && CommonUtility.isNotEmpty(array[2])) {
                    tcTv.setClickable(true);
                    tcTv.setText(array[0]);
                    tcTv.setOnTouchListener(new ViewOnTouchListener());
                    tcTv.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            saveSearchData();
                            final String oldSenkuid = preSenkuid;
                            preTrainId = array[3];
                            preSenkuid = array[2];
                            checkValid(true, preSenkuid);
                            cusColIds.clear();
                            cusRowIds.clear();
                            customFlg = true;
                            upDownFlg = false;
                            saveFlg = false;

                            if (params.contains("trainmark")) {
                                markFlg = false;
                            }

                            initDateLatch = new CountDownLatch(1);
                            latch = new CountDownLatch(1);

                            startGetInitDate(oldSenkuid);
                            startGetDate();
                            startSearchVerticalTimetable();
                            getSearchData();
                        }
                    });
                }

            } else if ("B16".equals(tori.getType())) {
                String[] array = joho[row].split("\\|");
                if (array.length == 2 && CommonUtility.isNotEmpty(array[1])) {
                    tcTv.setText(array[0]);
                    tcTv.setOnTouchListener(new ViewOnTouchListener());
                    tcTv.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            CommonUtility.showErrorMessage(DT00900.this, array[1].replace("%0a", "\n"));
                        }
                    });
                } else {
                    tcTv.setText(array[0]);
                }
            } else if ("B13".equals(tori.getType())
                    || "B14".equals(tori.getType())) {
                tcTv.setTextSize((int) (resourceSet.textSizeB13 * scale));
                String titleString = joho[row].split("%0a")[0];
                if (titleString.length() >= 5) {
                    tcTv.setClickable(true);
                    tcTv.setText(titleString.substring(0, 3) + "…" + "\n" + joho[row].split("%0a")[1]);
                    tcTv.setOnTouchListener(new ViewOnTouchListener());
                    tcTv.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            final Dialog alert = new Dialog(DT00900.this);
                            alert.requestWindowFeature(Window.FEATURE_NO_TITLE);
                            alert.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
                            alert.setContentView(R.layout.header_title_dialog);
                            alert.setCancelable(false);
                            String title = "B13".equals(tori.getType()) ? "始発駅" : "終着駅";
                            ((TextView) alert.findViewById(R.id.tvTitle)).setText(titleString);
                            ((TextView) alert.findViewById(R.id.header_title)).setText(title);
                            View btnClose = alert.findViewById(R.id.btnClose);
                            btnClose.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View view) {
                                    alert.dismiss();
                                }
                            });
                            alert.show();
                        }
                    });
                } else {
                    tcTv.setText(joho[row].replace("%0a", "\n"));
                }
            } else if ("A01".equals(tori.getType())) {
                tori.isSortBaseEkiFlg();

                tcTv.setText(joho[row]);
                if (CommonUtility.isNotEmpty(joho[row])
                        && !"レ".equals(joho[row])
                        && !"＝".equals(joho[row])
                        && !"||".equals(joho[row])
                        && !"・".equals(joho[row])
                        && !"┐".equals(joho[row])) {
                    tcTv.setClickable(true);
                    tcTv.setOnTouchListener(new ViewOnTouchListener());
                    tcTv.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            if (!lockFlg) {
                                lockFlg = true;
                            } else {
                                return;
                            }

                            // 駅データ
                            EkiToriJoho joho1 = ekiToriJohos.get(row);

                            String tempDate = preDate;

                            if (CommonUtility.isEmpty(preDate) || preDate.length() != 8) {
                                tempDate = CommonUtility.getCurrentFormatDateYMD2();
                            }

                            if (!CommonUtility.isEmpty(joho[row])) {
                                if (joho[row].length() == 3) {
                                    tempDate += "0" + joho[row];
                                } else {
                                    tempDate += joho[row];
                                }
                            }

                            StringBuilder builder = new StringBuilder();
                            builder.append("gamenid=DT00700");
                            builder.append("&ekiid=");
                            builder.append(joho1.getId());
                            builder.append("&time=");
                            builder.append(tempDate);

                            String requestParams = builder.toString();
                            Log.v(TAG, "[params]" + requestParams);

                            Intent intent = new Intent();
                            intent.setClass(DT00900.this, DT00700.class);
                            intent.putExtra("params", requestParams);
                            startActivityForResult(intent, 1);
                        }
                    });
                } else {
                    tcTv.setClickable(false);
                }

            } else if ("C01".equals(tori.getType())) {
                tcTv.setImagePath(joho[row].replace("%0a", "\n"));
                tcTv.setImageScale(scale);
            } else {
                tcTv.setText(joho[row]);
                if (row == 0) {
                    tcTv.setTextSize((int) (resourceSet.textSizeB13 * scale));
                }
            }
        }
    }

    /**
     * The three-argument constructor selects date mode: items are 170 dp wide and left-aligned,
     * with optional per-item RGB colours. datas and textColors are public, so the type wheel's
     * listener can swap them.
     */
    class WheelViewAdpater extends AbstractWheelTextAdapter {
        public Object datas[];
        public List<Integer[]> textColors;
        public boolean isDate;
        public int type;


        protected WheelViewAdpater(Context context, Object datas[], List<Integer[]> textColors) {
            super(context, R.layout.dialog_item, 0);
            this.datas = datas;
            this.textColors = textColors;
            this.isDate = true;

        }

        protected WheelViewAdpater(Context context, Object datas[]) {
            super(context, R.layout.dialog_item, 0);
            this.datas = datas;
            this.textColors = null;
            this.isDate = false;
        }


        @Override
        public int getItemsCount() {
            return datas.length;
        }

        @Override
        protected CharSequence getItemText(int index) {
            return datas[index].toString();
        }

        /**
         * 取得Text的颜色
         *
         * @param index
         * @param alpha
         * @return 文字色
         */
        public int getItemColor(int index, int alpha) {
            // Without colour data every item is black; otherwise each item's RGB triple is
            // combined with the alpha given.
            if (textColors == null) {
                return Color.BLACK;
            }
            Integer[] item = textColors.get(index);
            return Color.argb(alpha, item[0], item[1], item[2]);
        }

        @Override
        public View getItem(int index, View convertView, ViewGroup parent) {
            View view = super.getItem(index, convertView, parent);
            TextView item = (TextView) view.findViewById(R.id.text1);
            // Every item uses a fixed 12-unit text size. Colour and text are set for the index
            // given.
            item.setTextSize(12);
            if (isDate) {
                item.getLayoutParams().width = CommonUtility.dip2px(DT00900.this.getApplicationContext(), 170);
                item.setGravity(Gravity.LEFT | Gravity.CENTER_VERTICAL);
            }
            item.setTextColor(this.getItemColor(index, 0xff));

            item.setText(getItemText(index));
            return view;
        }

    }


    /**
     * Array adapter whose items come from datas. setData replaces them and refreshes the list.
     */
    class MenuAdapter extends ArrayAdapter<String> {
        public String datas[];

        public MenuAdapter(Context context, int resource, int textViewResourceId, String[] objects) {
            super(context, resource, textViewResourceId, objects);
            datas = objects;
        }

        @Override
        public int getCount() {
            return datas.length;
        }

        public void setData(String[] datas) {
            this.datas = datas;
            this.notifyDataSetChanged();
        }

        @Override
        public String getItem(int index) {
            return datas[index];
        }

    }
}
