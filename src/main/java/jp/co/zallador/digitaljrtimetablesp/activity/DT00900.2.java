package jp.co.zallador.digitaljrtimetablesp.activity;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.ScaleGestureDetector;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CountDownLatch;

import jp.co.zallador.digitaljrtimetablesp.R;
import jp.co.zallador.digitaljrtimetablesp.dto.JSE00900DTO;
import jp.co.zallador.digitaljrtimetablesp.dto.JSEC0001DTO;
import jp.co.zallador.digitaljrtimetablesp.entity.DT00900ResourceSet;
import jp.co.zallador.digitaljrtimetablesp.entity.EkiToriJoho;
import jp.co.zallador.digitaljrtimetablesp.entity.ErrorJoho;
import jp.co.zallador.digitaljrtimetablesp.entity.TimetableDisplayPos;
import jp.co.zallador.digitaljrtimetablesp.function.CommonUtility;
import jp.co.zallador.digitaljrtimetablesp.ui.PopupList;
import jp.co.zallador.digitaljrtimetablesp.ui.PopupProcessBar;
import jp.co.zallador.digitaljrtimetablesp.ui.TableCellTextView;
import jp.co.zallador.digitaljrtimetablesp.ui.tablefixheaders.TableFixHeaders;

public class DT00900 extends BaseActivity implements View.OnTouchListener,
        TableFixHeaders.CurrentPosition, TableFixHeaders.onPointerSeekBar {

    public static final String TAG;

    /**
     * These are the zoom limits and the start value for the table scale.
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
    private JSE00900DTO jse00900dto;
    private JSEC0001DTO jse0001dto;
    //再表示フラグ
    private boolean refeshFlg;
    //元戻すフラグ
    private boolean undoFlg;
    //時刻表スクロールロック
    private DT00900.ViewOnTouchListener lock = null;
    //パラメータ
    private String params;
    //バックデータList
    private List<Map> backDataList = new ArrayList<Map>();
    //列車名行
    private int trainRow = -1;
    private int lastHeader = -1;
    private int firstBottom = -1;
    private List<EkiToriJoho> ekiToriJohosCustmize = new ArrayList<EkiToriJoho>();
    private String preModifyDate;
    private String preRiyoTime;
    private int maxImageCount = 0;
    //C01列番
    private int c01Num = -1;
    private int maxB03Count = 0;
    private String blinkSpotName = "";
    private boolean inboundFlg = false;
    private int initOffset = 0;
    private boolean showProgressBar;

    private DT00900ResourceSet mResourceSet;

    /**
     * Holds the cell views of a table item. It is stored as the view's tag.
     */
    static class TableItemHolder {
        LinearLayout parentView;
        TableCellTextView textView1;

        public TableItemHolder(View convertView) {
            parentView = (LinearLayout)convertView.findViewById(R.id.dt00900_item_table_parent);
            textView1 = (TableCellTextView)convertView.findViewById(R.id.dt00900_item_table_textview1);
        }
    }

    private TableAdapter tableAdapter1;
    private TableAdapter2 tableAdapter2;
    //scroll　Flag
    private boolean scrollFlg;
    //表示位置を設定する。
    private int scrollX1;
    //表示位置を設定する。
    private int scrollY1;

    boolean mSeekBarStatus = true;
    private Map<String, String> cache = new HashMap<String, String>();
    private PopupProcessBar progressDialog;
    private TableFixHeaders fixedTable2;
    private TableFixHeaders fixedTable;
    private SeekBar seekZoom;
    private View btnUpDown;
    private ImageView btnCustmize;
    private boolean tapFlag = false;
    private boolean beforeDayMoveFlg = false;
    private String iniDate = "";
    int scrollX = 0;
    int scrollY = 0;
    int scroollx = 0;
    private float tempScale = -1;
    private String beforeSenkuid = "";
    private PopupList selectLanguageDialog = null;
    private String[] langCodeList =  null;
    //コメント
    private String commentText = "";
    private String commentAndlink = "";

    int mAllMax = 0;

    private DT00900.AdapterObserver observer;

    /**
     * The date wheel is updated on the handler before the latch is released, so a waiter sees the
     * updated wheel.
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

    Handler handler_c001 = new Handler();

    Handler handler900 = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            String res = (String) msg.obj;
            JSE00900DTO dto = analyzeJSE00900Csv(res);
            jse00900dto = dto;
            setTextComment();

            final ErrorJoho errorJaho = dto.errorJoho;
            // On error, the tables are hidden, the up/down button is disabled, and undoFlg is
            // cleared before returning.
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

            preModifyDate = dto.routeAreaJoho.getModifyDate();
            //タイトルバーを設定
            setHeaderTitles(dto.routeAreaJoho.getRouteAreaName());

            //駅取リスト
            List<EkiToriJoho> ekiToriJohos = dto.ekiToriJohos;
            CommonUtility.halfToFull(dto.routeAreaJoho.getComment());

            //利用日ボタンを設定する。
            setBtnRiyohi(jse0001dto);

            // iniDate fills preDate only when preDate is empty. It is then cleared, so it is used
            // at most once.
            if((preDate == null || "".equals(preDate)) && (!"".equals(iniDate))) {
                preDate = iniDate;
                iniDate = "";
            }
            // カスタマイズの設定内容を取得する。
            getCustomizeDataState();

            // While undoFlg is set, the row and column indices from the previous load are kept as
            // they are.
            if (!undoFlg) {
                trainRow = -1;
                lastHeader = -1;
                firstBottom = -1;
                c01Num=-1;
                maxImageCount=0;
                for (int i = 0; i < ekiToriJohos.size(); i++) {
                    if ("C01".equals(ekiToriJohos.get(i).getType())) {
                        c01Num = i;
                        break;
                    }
                }

                if (c01Num != -1) {

                    int tempwidth;
                    for (int i = 0; i < dto.timetableJohos.size(); i++) {
                        String[] line = dto.timetableJohos.get(i);
                        // Each timetable row is indexed by ekiToriJohos position. "%0a" becomes a
                        // newline before the image height is measured.
                        String ytemp = line[c01Num];
                        ytemp = ytemp.replace("%0a", "\n");
                        tempwidth = getImagesH(ytemp, DT00900.this);
                        maxImageCount = maxImageCount > tempwidth ? maxImageCount : tempwidth;
                    }
                    // With no images in the C01 column, the height falls back to half of
                    // unit_height_A01.
                    if (maxImageCount == 0) {
                        maxImageCount = getResources().getDimensionPixelSize(R.dimen.unit_height_A01)/2;
                    }
                }

                int bodyEndRow;
                maxB03Count=0;
                // 最初のB03行を列車名行とする。時刻表が空の場合はその行を削除する。
                for (int i = 0; i < ekiToriJohos.size(); i++) {
                    if ("B03".equals(ekiToriJohos.get(i).getType())) {
                        if (dto.timetableJohos.size() != 0) {
                            bodyEndRow = i;
                            trainRow = bodyEndRow;
                        } else {
                            // The removal is safe inside the loop only because the loop breaks
                            // right after it.
                            ekiToriJohos.remove(i);
                        }
                        break;
                    }
                }

                if (trainRow != -1) {
                    int wordCount = mResourceSet.textSizeB03DT0900;
                    for (int i = 0; i < dto.timetableJohos.size(); i++) {
                        int count ;
                        // Only the text before the first "|" counts as the train name. Its width
                        // is capped at wordCount: a 10-character name with wordCount 8 counts as
                        // 8.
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
            tableAdapter1 = new TableAdapter(DT00900.this, observer, dto, lastHeader, firstBottom, c01Num,  maxImageCount, maxB03Count, mResourceSet);
            fixedTable.setAdapter(tableAdapter1);

            TimetableDisplayPos pos = dto.timetableDisplayPos;
            if (pos != null) {

                // pos row and col are 1-based. For row "10" and lastHeaderIndex 3, displayRow is 5
                // and chk_row below is 9, the 0-based row index.
                int displayRow = (Integer.parseInt(pos.getRow()) - tableAdapter1.lastHeaderIndex) - 2;
                int displayCol = Integer.parseInt(pos.getCol()) - 1;

                int chk_row = tableAdapter1.lastHeaderIndex + displayRow + 1;
                // Reads the cell only when the 0-based row lies inside ekiToriJohos and the column
                // inside timetableJohos. Otherwise preRiyoTime keeps its earlier value.
                if( chk_row < dto.ekiToriJohos.size() && displayRow + tableAdapter1.lastHeaderIndex + 1 >= 0 ){
                    if (displayCol >= 0 && displayCol < dto.timetableJohos.size()) {
                        ViewGroup vfirst = (ViewGroup)tableAdapter1.getView( Integer.parseInt(pos.getRow()) - tableAdapter1.lastHeaderIndex - 2, Integer.parseInt(pos.getCol()) - 1, null, null);
                        // The view is expected to carry a TableItemHolder as its tag.
                        final TableItemHolder holder = (TableItemHolder) vfirst.getTag();
                        preRiyoTime = holder.textView1.getText();
                    }
                }
            }

            // FIXED TABLE 2

            fixedTable2 = (TableFixHeaders) findViewById(R.id.fixedTable2);
            // The second table gets an adapter only when a footer row exists.
            if(firstBottom != -1) {
                tableAdapter2 = new TableAdapter2(DT00900.this, observer, dto, lastHeader, firstBottom, tableAdapter1, mResourceSet);
                fixedTable2.setAdapter(tableAdapter2);
            }
            // Both tables stay invisible until the 1000 ms task below shows them.
            fixedTable.setVisibility(View.INVISIBLE);
            fixedTable2.setVisibility(View.INVISIBLE);

            if( params.contains("trainmark") ){
                markFlg = true;
            }


            // The height/width ratio is taken 500 ms later, once the table has been laid out.
            fixedTable.postDelayed(new Runnable(){
                @Override
                public void run() {
                    float wh = (float) fixedTable.getHeight()/ fixedTable.getWidth();
                    fixedTable.setWh(wh);
                    seekZoom.setProgress(initOffset);
                }
            }, 500);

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
                    // The second table stays visible only when there is a footer. Otherwise it is
                    // removed from layout.
                    if(firstBottom != -1){
                        fixedTable2.setVisibility(View.VISIBLE);
                    } else{
                        fixedTable2.setVisibility(View.GONE);
                    }
                    if (progressDialog != null) {
                        // The progress bar is dismissed only while it is showing and the activity
                        // is not finishing.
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

            // onScale returns false, so the detector keeps the span from the start of the gesture.
            // The ratio in onScaleEnd is therefore the whole pinch, applied once at the end.
            ScaleGestureDetector mScaleGestureDetector = new ScaleGestureDetector(DT00900.this, new ScaleGestureDetector.SimpleOnScaleGestureListener() {
                public boolean onScale(ScaleGestureDetector detector) { return false;}
                public void onScaleEnd(ScaleGestureDetector detector){
                    float sf = detector.getCurrentSpan()/detector.getPreviousSpan();
                    float scale_old = tableAdapter1.scale;
                    float scale_new = scale_old * sf;
                    // The scale stays within ZOOM_MIN..ZOOM_MAX. From 1.5 with spans 300/200 the
                    // result is 2.25, which is cut to 2.2.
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
                    observer.notifyInvalid();

                    // adjustFooter runs 10 ms later, after the invalidation has been posted.
                    new Handler().postDelayed(new Runnable(){
                        public void run() {
                            //表示位置調整
                            adjustFooter();
                        }
                    }, 10);
                }
            });

            fixedTable.setScaleGestureDetector(mScaleGestureDetector);

            observer.add(fixedTable, tableAdapter1);
            if(firstBottom != -1) {
                observer.add(fixedTable2, tableAdapter2);
            }


            fixedTable.setOnScrollChangedListener(new TableFixHeaders.OnScrollChangedListener() {
                @Override
                public void onScroll(int l, int t) {
                    lock=null;
                    // After a tap, the first scroll snaps back once to initOffset. The second
                    // table follows at the first table's vertical position.
                    if ((tapFlag==true)&&(fixedTable.getActualScrollX()!=initOffset)) {
                        observer.scrollTo(fixedTable ,initOffset,0);
                        observer.scrollTo(fixedTable2 ,initOffset,fixedTable.getActualScrollY());
                        tapFlag=false;
                    } else {
                        // Only the horizontal position is propagated from the first table.
                        observer.scrollTo(fixedTable ,fixedTable.getActualScrollX(),0);
                    }
                }
            }
            );

            fixedTable2.setOnScrollChangedListener(new TableFixHeaders.OnScrollChangedListener() {
                @Override
                public void onScroll(int l, int t) {
                    lock=null;
                    // The second table always takes its vertical position from the first table.
                    observer.scrollTo(fixedTable2 ,fixedTable2.getActualScrollX(),fixedTable.getActualScrollY());
                }
            }
            );


            fixedTable.setonPointerSeekBar(DT00900.this);
            fixedTable2.setonPointerSeekBar(DT00900.this);

            setScale(ZOOM_INIT);

            // The unko request is sent only after the adapters and observers are wired.
            requestUnkoJoho(dto);

            bindOtherEvents(dto);

            bindMenuEvents(dto);

            // 現在時刻の位置へスクロールするかどうか
            boolean refeshFlgTemp;
            // A pending scroll restore reapplies the saved scale and position, and it suppresses
            // the jump to the current time.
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
            // A remembered train, or a move to the day before, also suppresses the jump to the
            // current time.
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
                TimetableDisplayPos pos2 = dto.timetableDisplayPos;
                if (pos2 != null) {
                    // 行の値
                    int row = 0;
                    // An empty row or column defaults to 0. Values are 1-based and become 0-based
                    // here.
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
            saveRiyoHistory();
            // -1 means no pending scale. A pending scale is applied once and then cleared.
            if(tempScale > -1) {
                tableAdapter1.scale = tempScale;
                tableAdapter2.scale = tempScale;
                tempScale = -1;
            }
        }
    };

    CommonUtility.Callback callback900 = new CommonUtility.Callback() {

        @Override
        public void invoke(String res) {
            // Parsing and all view work run on handler900's thread rather than on the thread that
            // delivers the response.
            Message msg = new Message();
            msg.obj = res;
            handler900.sendMessage(msg);
        }
    };


    Handler handlerUnko = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            Log.v(TAG, "invoke handlerUnko");
            if (msg.arg1 == 0) {
            } else {
                String res = (String) msg.obj;
                // The third character of the response is read as the flag, so the response must be
                // at least three characters long.
                String unkohBi = res.substring(2, 3);

                if("1".equals(unkohBi)){
                }else if("0".equals(unkohBi)){
                }
           }
        }
    };

    private boolean markFlg;
    private int countTouch = 0;
    private float preX = -1;
    private float preY = -1;
    //ZOOM
    private float scaleSave;

}
