package jp.co.zallador.digitaljrtimetablesp.activity;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.res.Resources;
import android.os.Handler;
import android.os.Message;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.ScaleGestureDetector;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CountDownLatch;

import jp.co.zallador.digitaljrtimetablesp.R;
import jp.co.zallador.digitaljrtimetablesp.dto.JSE00900DTO;
import jp.co.zallador.digitaljrtimetablesp.entity.DT00900ResourceSet;
import jp.co.zallador.digitaljrtimetablesp.entity.ErrorJoho;
import jp.co.zallador.digitaljrtimetablesp.entity.TimetableDisplayPos;
import jp.co.zallador.digitaljrtimetablesp.function.CommonUtility;
import jp.co.zallador.digitaljrtimetablesp.ui.PopupProcessBar;
import jp.co.zallador.digitaljrtimetablesp.ui.TableCellTextView;
import jp.co.zallador.digitaljrtimetablesp.ui.tablefixheaders.TableFixHeaders;

public class DT00900 extends BaseActivity implements View.OnTouchListener, TableFixHeaders.CurrentPosition, TableFixHeaders.onPointerSeekBar {

    private TableAdapter tableAdapter1;
    private TableAdapter2 tableAdapter2;
    private TableFixHeaders fixedTable;
    private TableFixHeaders fixedTable2;
    private LinearLayout lnBottomMenu;
    private ImageView btnDT00901;

    private JSE00900DTO jse00900dto;

    private TextView tvLeft;
    private TextView tvRight;
    private View btnUpDown;

    private Button btnRiyohi;
    private ImageView btnCustmize;
    private RelativeLayout rlZoom;

    private AdapterObserver observer;
    private boolean showProgressBar;
    private boolean refeshFlg;
    private PopupProcessBar progressDialog;

    private boolean scrollFlg, undoFlg;
    private int scrollX1, scrollY1;
    private boolean markFlg;

    private SeekBar seekZoom;
    private ImageView btnBackSearch;

    boolean mSeekBarStatus;
    private float scaleSave;
    private DT00900ResourceSet mResourceSet;
    private String preTrainId;
    private String preRiyoTime;
    private String preModifyDate;
    private int maxImageCount;
    private String preSenkuid;
    private String params;

    private CountDownLatch latch;
    private ViewOnTouchListener lock;
    private List<Map> backDataList;
    private int lastHeader;
    private int firstBottom;
    private int maxB03Count;
    private int c01Num;
    private String beforeSenkuid;

    private void initComponents() {
        setHeaderTitle(R.string.dt00900_title);
        rlZoom = (RelativeLayout) findViewById(R.id.rlZoom);

        btnDT00901 = (ImageView) findViewById(R.id.btnDT00901);
        seekZoom = (SeekBar) findViewById(R.id.seekZoom);
        lnBottomMenu = (LinearLayout) findViewById(R.id.lnMenu);
        // The tenth-of-max steps in the nav buttons and the percent in the long-press margin rely
        // on this range.
        seekZoom.setMax(100);
        tvLeft = (TextView) findViewById(R.id.tvLeft);
        tvRight = (TextView) findViewById(R.id.tvRight);
        seekZoom.setOnTouchListener(this);
        findViewById(R.id.imvNavLeft).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                int value = seekZoom.getProgress();
                // Steps down by a tenth of max and floors at 0. With max 100, 35 becomes 25, and
                // anything up to 10 becomes 0.
                value = (seekZoom.getProgress() > (seekZoom.getMax() / 10) ?
                        (seekZoom.getProgress() - (seekZoom.getMax() / 10)) : 0);
                seekZoom.setProgress(value);
                fixedTable.resetHideSeekBarHandler();
            }
        });

        findViewById(R.id.imvNavRight).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                int value = seekZoom.getProgress();
                // Steps up by a tenth of max. From 90 or above it jumps straight to max, so 85
                // becomes 95 and 92 becomes 100.
                value = ((value >= (seekZoom.getMax() * 9 / 10)) ?
                        seekZoom.getMax() : value + (seekZoom.getMax() / 10));
                seekZoom.setProgress(value);
                fixedTable.resetHideSeekBarHandler();
            }
        });

        seekZoom.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // This also fires for programmatic setProgress, because fromUser is ignored, so
                // the nav buttons scroll the table through this path too.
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

                // Raises the zoom popup 60 dp above the touch point.
                float offY = CommonUtility.getPixelsFromDP(60, DT00900.this);
                y -= offY;
                rlZoom.setY(y);

                // progress * 100 / max is a whole percent from 0 to 100, so the popup shifts left
                // by 0 to 200 dp. For example, progress 50 of 100 gives a 100 dp shift.
                int margin = CommonUtility.getPixelsFromDP((int)(2 * (seekZoom.getProgress() * 100 / seekZoom.getMax())), DT00900.this);
                x -= margin;
                if (x < 0) x = 0;

                int displayWidth = getScreenWidth();

                int seekWidth = getResources().getDimensionPixelSize(R.dimen.dt00900_seek_bar_width);
                // Keeps the popup's right edge on screen. The left edge was already floored at 0
                // above.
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

    public int getScreenWidth() {
        // Uses the system display metrics, so the width is the full display in pixels.
        Resources resources = Resources.getSystem();
        DisplayMetrics dm = resources.getDisplayMetrics();
        return dm.widthPixels;
    }

    public int getScreenHeight() {
        Resources resources = Resources.getSystem();
        DisplayMetrics dm = resources.getDisplayMetrics();
        return dm.heightPixels;
    }

    static class TableItemHolder {
        TableCellTextView textView1;
        LinearLayout parentView;

        public TableItemHolder(View root) {
            parentView = (LinearLayout) root.findViewById(R.id.dt00900_item_table_parent);
            textView1 = (TableCellTextView) root.findViewById(R.id.dt00900_item_table_textview1);
        }
    }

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
            // The Handler binds to the calling thread's looper, and the table is built 100 ms
            // after the progress dialog is shown.
            new Handler() {
                public void handleMessage(Message msg) {
                    startGetDate();

                    ErrorJoho errorJoho = jse00900dto.errorJoho;
                    // On error, the method disables navigation, hides both tables, clears undoFlg
                    // and returns before any adapter is built.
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
                        // On the error path fixedTable2 can still be null, because it is first
                        // looked up only after a successful load.
                        if (fixedTable2 != null) {
                            fixedTable2.setVisibility(View.GONE);
                        }
                        // While the activity is finishing, the dialog is not dismissed and stays
                        // referenced.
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

                        // Row and column are 1-based. j is relative to the first body row, so j +
                        // lastHeaderIndex + 1 equals row - 1, the 0-based index into ekiToriJohos.
                        // For example, row 10 with lastHeaderIndex 3 gives j 5 and index 9.
                        int j = Integer.parseInt(row) - tableAdapter1.lastHeaderIndex - 2;
                        int i = Integer.parseInt(col) - 1;

                        // An out-of-range position leaves preRiyoTime unchanged and reads no cell.
                        if (j + tableAdapter1.lastHeaderIndex + 1 >= jse00900dto.ekiToriJohos.size() ||
                                i < 0 || i >= jse00900dto.timetableJohos.size() || (j + tableAdapter1.lastHeaderIndex + 1) < 0) {

                        } else {
                            View view = tableAdapter1.getView(j, i, null, null);
                            TableItemHolder holder = (TableItemHolder) ((ViewGroup) view).getTag();
                            preRiyoTime = holder.textView1.getText();
                        }
                    }

                    fixedTable2 = (TableFixHeaders) findViewById(R.id.fixedTable2);
                    // The second table gets an adapter only when firstBottom is not -1. Otherwise
                    // it stays hidden.
                    if (firstBottom != -1) {
                        tableAdapter2 = new TableAdapter2(DT00900.this, observer, jse00900dto, lastHeader, firstBottom, tableAdapter1, mResourceSet);
                        fixedTable2.setAdapter(tableAdapter2);
                        fixedTable2.setVisibility(View.VISIBLE);
                    } else {
                        fixedTable2.setVisibility(View.GONE);
                    }

                    // params must be non-null here.
                    if (params.contains("trainmark")) {
                        markFlg = true;
                    }
                    // The height/width ratio is taken 500 ms later, once layout has run. If the
                    // width is still 0, the float division yields Infinity or NaN.
                    fixedTable.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            float oldWh = (float) fixedTable.getHeight() / (float) fixedTable.getWidth();
                            fixedTable.setWh(oldWh);
                        }
                    }, 500);

                    ScaleGestureDetector scaleGestureDetector = new ScaleGestureDetector(DT00900.this, new ScaleGestureDetector.SimpleOnScaleGestureListener() {
                        @Override
                        public void onScaleEnd(ScaleGestureDetector detector) {
                            // onScale returns false, so the detector keeps the span from the start
                            // of the pinch and this ratio covers the whole gesture. The result
                            // multiplies the current scale and is clamped to 0.75–2.2. For
                            // example, 1.5 × (300 / 200) = 2.25, which becomes 2.2.
                            float scale = detector.getCurrentSpan() / detector.getPreviousSpan();
                            scale *= tableAdapter1.scale;

                            if (scale > 2.2f) scale = 2.2f;
                            if (scale < .75f) scale = .75f;

                            tableAdapter1.scale = scale;

                            // Both tables always share one scale so their columns stay aligned.
                            if (tableAdapter2 != null)
                                tableAdapter2.scale = tableAdapter1.scale;

                            observer.notifyInvalid();

                            // adjustFooter runs 10 ms later, after the invalidation has been
                            // posted.
                            new Handler().postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    adjustFooter();
                                }
                            }, 10);

                        }

                        @Override
                        public boolean onScale(ScaleGestureDetector detector) {
                            // Returning false makes the detector keep accumulating instead of
                            // resetting the previous span on every move.
                            return false;
                        }
                    });
                    fixedTable.setScaleGestureDetector(scaleGestureDetector);
                    observer.add(fixedTable, tableAdapter1);
                    if (firstBottom != -1) {
                        observer.add(fixedTable2, tableAdapter2);
                    }

                    // The top table pushes only its horizontal offset. The bottom one also passes
                    // the top table's vertical offset, so neither table drags the other
                    // vertically.
                    fixedTable.setOnScrollChangedListener(new TableFixHeaders.OnScrollChangedListener() {
                        public void onScroll(int left, int top) {
                            lock = null;
                            observer.scrollTo(fixedTable, fixedTable.getActualScrollX(), 0);
                        }
                    });
                    // fixedTable2 is bound even when hidden, because it is looked up
                    // unconditionally above.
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
                    // A restore reapplies the saved scale and scroll offsets to both tables. It
                    // overrides the setScale(1.5f) applied above.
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
                    // The flag is cleared so a saved position is restored only once per build.
                    scrollFlg = false;
                    // A pending train id suppresses the scroll to the current time.
                    if (CommonUtility.isNotEmpty(preTrainId)) {
                        b1 = false;
                    }

                    if (b1) {
                        if (!b2) {
                            b2 = scrollTo(new Date(), jse00900dto, tableAdapter1.lastHeaderIndex, false);
                        }
                    }
                    // This fallback runs only when no saved or current-time position was applied.
                    // Here row - 1 counts header rows, unlike the body-relative index used for
                    // preRiyoTime. An empty row or column becomes 0.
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
                    // The history is saved only after the table is built and the progress dialog
                    // is released.
                    saveRiyoHistory();
                }
            }.sendMessageDelayed(new Message(), 100);
        }
        btnBackSearch.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Setting scrollFlg first makes the next table build restore the saved scale and
                // scroll instead of jumping to the current time.
                scrollFlg = true;
                backSearch();
                getSearchData();
            }
        });
        // Sets the back button state for the current backDataList before any reload.
        getSearchData();
    }

    private void getPopupMessage() {
        // beforeSenkuid must be non-null. It is updated before the request, so repeated calls with
        // the same senkuid do not fetch again.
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
        // With no back data, null or empty, the button is dimmed and unclickable.
        if (null == backDataList || 0 == backDataList.size()) {
            btnBackSearch.setAlpha(0.5f);
            btnBackSearch.setClickable(false);
        } else {
            btnBackSearch.setAlpha(1f);
            btnBackSearch.setClickable(true);
        }
    }

    private void deleteCustmizeData() {
        List<Map> datas = new ArrayList<Map>();
        Map<String, String> backBrief;
        String brief;
        int i = 0;
        // Keeps only entries whose brief has view=0. The index i mirrors the for-each position.
        // The list is filtered in place, so other holders of backDataList see the result.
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
}
