package jp.co.zallador.digitaljrtimetablesp.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import jp.co.zallador.digitaljrtimetablesp.R;
import jp.co.zallador.digitaljrtimetablesp.dto.JSE00900DTO;
import jp.co.zallador.digitaljrtimetablesp.dto.JSEC0001DTO;
import jp.co.zallador.digitaljrtimetablesp.entity.DT00900ResourceSet;
import jp.co.zallador.digitaljrtimetablesp.entity.EkiToriJoho;
import jp.co.zallador.digitaljrtimetablesp.entity.RiyohiJoho;
import jp.co.zallador.digitaljrtimetablesp.function.CommonUtility;
import jp.co.zallador.digitaljrtimetablesp.ui.tablefixheaders.TableFixHeaders;

public class DT00900 extends BaseActivity implements View.OnTouchListener, TableFixHeaders.CurrentPosition,
        TableFixHeaders.onPointerSeekBar {

    public static final String TAG;

    private RiyohiJoho selectedRiyohiJoho;

    private DT00900ResourceSet mResourceSet;

    // 画面パラメータのリスト
    private int preRiyohiTypeId;
    private String preRiyoTime, params;
    private String preTrainId;
    private String preEkiId;
    private String preTrainName;
    private String preSenkuid;
    private String preDestEkiId;
    private String preTrainMark;
    private String preEkiMark;
    private boolean markFlg;
    private String preDate;
    private String preView;
    private String preTime;
    private String preLang;
    private int selectedRiyohiType;
    private int selectedRiyohi;

    private List<Map> backDataList;
    private boolean upDownFlg;
    /** y scroll value */
    private int scrollY1;
    /** x scroll value */
    private int scrollX1;
    /** scroll flag */
    private boolean scrollFlg;
    private float scaleSave;
    /** system parameter. */
    private Map<String, String> preParamsMap;
    private boolean customFlg;
    private boolean refeshFlg;
    private boolean lockFlg;
    private boolean tvCommentVisibleFlg; // 行路解説の表示フラグ
    private boolean saveFlg;
    private boolean setFlg;
    private boolean restartFlg;
    private boolean aResultFlg;
    private String preModifyDate;
    Handler mHandler;
    private Handler handlerLongTouch;

    private JSE00900DTO jse00900dto;
    private JSEC0001DTO jse0001dto;

    private List<String> cusRowIds;
    private List<String> cusColIds;
    private boolean custmizeSetFlg;
    private int trainRow;
    private List<EkiToriJoho> ekiToriJohosCustmize;// カスタマイズ停車駅情報
    private boolean undoFlg;
    private int lastHeader;
    private int firstBottom;
    private int maxB03Count;
    private int c01Num;
    private int maxImageCount;// 行路解説中画像の最大数
    private Map<String, String> cache;
    private boolean inboundFlg;
    private String[] langCodeList;

    private TableAdapter tableAdapter1;
    private TableAdapter2 tableAdapter2;
    private AdapterObserver observer;

    private boolean mstTouch;
    private int countTouch;
    private float preX;
    private float preY;

    /**
     * 保存済みの拡大率があればそれを、なければ指定値を表に設定
     */
    private void setScale(float scale) {
        float savedScale = CommonUtility.getFloatProperty(this, R.string.Comm_DT00900_Setting_File,
                getString(R.string.dt00900_zoomScale));
        if (this.tableAdapter1 != null) {
            // A negative stored scale counts as none saved, so the caller's value is used; both
            // adapters always get the same scale.
            this.tableAdapter1.scale = savedScale < 0.0f ? scale : savedScale;
        }
        if (this.tableAdapter2 != null) {
            this.tableAdapter2.scale = savedScale < 0.0f ? scale : savedScale;
        }
        if (this.observer != null) {
            // Both tables are redrawn through the observer so the new scale shows at once.
            this.observer.notifyInvalid();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState, R.layout.dt00900_phone);
        inboundFlg = false; preLang = "0";
        setActiveLanguage(true);
        langCodeList = new String[]
                        {getString(R.string.inbound_code_ja),getString(R.string.inbound_code_en)};

        this.mstTouch = false;
        this.mHandler = new Handler();
        this.handlerLongTouch = new Handler(){
            @Override
            public void handleMessage(Message msg) {
                // Message 2 ends a touch sequence: the counter goes to zero and -1 marks that
                // there is no previous touch point.
                if(msg.what==2){
                    countTouch = 0;
                    preX = -1;
                    preY = -1;
                }
            }
        };
        // A fresh instance always has setFlg false, so this runs whenever dt00900flg is set. The
        // getGV call below then overwrites the fields that init filled.
        if(dt00900flg && !setFlg){
            this.init();
        }
        if(!dt00900flg){
            this.init();
        }else{
            // Restores the state saved in onStop, then clears the globals so it is read back only
            // once.
            getGV();
            clearGV();
        }
        this.mHandler = new Handler();
        DT00900ResourceSet resSet = new DT00900ResourceSet(this.getApplicationContext());
        this.mResourceSet = resSet;
    }

    @Override
    public void onWindowFocusChanged (boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);

        adjustFooter();
    }

    private TableFixHeaders fixedTable;
    private void adjustFooter() {
        LinearLayout fixTableErea = (LinearLayout)findViewById(R.id.fix_table_erea);
        TableFixHeaders v = (TableFixHeaders)fixTableErea.findViewById(R.id.fixedTable);
        TableFixHeaders vRow = (TableFixHeaders)fixTableErea.findViewById(R.id.fixedTable2);
        LinearLayout l = (LinearLayout)findViewById(R.id.lnMenu);
        LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) v.getLayoutParams();
        int childLimit = v.getChildCount()-1;
        View lastRow = null;// 最終行
        // With fewer than two children there is no last row, and only the fixed header height is
        // measured.
        if(childLimit>0)	lastRow = v.getChildAt(childLimit);

        // Distance is the header table height plus 2 plus the bottom of the last row. For example
        // 40 + 2 + 300 + 50 = 392; a menu top of 380 is at or above that, so the table is
        // stretched.
        int distance = vRow.getHeight()+2;
        if(lastRow != null){
            distance = distance+lastRow.getTop()+lastRow.getHeight();
        }
        Log.d(TAG,"dist "+distance);
        Log.d(TAG,"l    "+l.getTop());
        // If the menu would overlap the rows, the table takes the remaining space with weight 1.
        // Otherwise it wraps its content so the menu sits right under it.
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
        // While restartFlg is set, the state restored in onCreate has not yet been rebuilt by
        // reInit, so it is not saved again.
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

        // Scroll and scale are saved only when a table adapter exists, and fixedTable must then be
        // non-null. Otherwise the previous global scroll values stay as they are.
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
        // Always saved as true whatever the field holds, so a restored screen always has undo
        // enabled.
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
        // Both lists must be non-null here; setGV copies the references that init created.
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
        // trainRow is reset to -1, not 0, so that no row counts as selected.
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

    private String commentText;
    private String commentAndlink;
    private void setTextComment() {
        if (this.jse00900dto != null && this.jse00900dto.routeAreaJoho != null
                && CommonUtility.isNotEmpty(this.jse00900dto.routeAreaJoho.getComment())) {
            this.commentText = CommonUtility.halfToFull(this.jse00900dto.routeAreaJoho.getComment());
            // The comment text encodes line breaks as the literal "%0a". It is converted after
            // width conversion, so the marker is matched in its half-width form.
            this.commentText = commentText.replace("%0a", "\n");
            if(CommonUtility.isNotEmpty(this.jse00900dto.routeAreaJoho.getCommentAndLink())) {
                // When the new link text is empty, the previous value is kept.
                commentAndlink = this.jse00900dto.routeAreaJoho.getCommentAndLink();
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
            // Runs on the resume after the one that followed a restore. It rebuilds the views from
            // the restored fields instead of rereading the intent.
            if(restartFlg){
                reInit();
                restartFlg = false;
            }
            // First resume after a restore: the rebuild is deferred to the next resume, and onStop
            // skips saving until it has run.
            if(dt00900flg){
                restartFlg = true;
                dt00900flg = false;
            }
        }
        // A returned result clears setFlg once, so later stops save state again.
        if (aResultFlg) {
            setFlg = false;
            aResultFlg = false;
        }
        // The lock is released on every resume.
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

    private void init() {
        // The mark lists must exist before the intent is parsed, because the trainmark and ekimark
        // values are added to them below.
        cusRowIds = new ArrayList<String>();
        cusColIds = new ArrayList<String>();
        Intent intent = getIntent();

        params = intent.getStringExtra("params");
        String tmpSenkuid = "";
        preParamsMap = CommonUtility.getParamtersMap(this.params);
        tmpSenkuid = preParamsMap.get("senkuid");
        if (!CommonUtility.isEmpty(tmpSenkuid)) {
            // Only the first pipe-separated segment of senkuid is used, e.g. "A|B" gives "A".
            preSenkuid = tmpSenkuid.split("\\|")[0];
        } else {
            preSenkuid = "";
        }
        // Runs with the line ID before any other parameter is read.
        super.checkValid(true, this.preSenkuid);// api共通
        // The all-day extra overrides any date parameter with "0".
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
            // With no ekiid parameter, the station stored by the DT00300 screen is used. Otherwise
            // it is empty, never null.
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
        // Pipe-separated IDs fill the mark lists, e.g. "T1|T2" gives two column IDs. Only station
        // marks set markFlg.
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
        // Same steps as reInit. They must come after the fields are filled from the intent.
        this.initComponents();
        this.bindInitEvents();
        this.fixedTable.setPositionCurrent(this);
    }

    /**
     * 利用履歴保存
     */
    private void saveRiyoHistory(){
        StringBuilder riyoRireki =new StringBuilder();

        // The marks are rebuilt from the current lists, so later customisation is recorded, and
        // the fields are updated as well.
        preTrainMark = CommonUtility.connect("|", cusColIds);
        preEkiMark = CommonUtility.connect("|", cusRowIds);
        // The line has the form
        // gamenid=DT00900&senkuid=..&date=..&view=..&trainid=..[&ekiid=..]&time=..&trainmark=..&ekimark=..&lang=..&os_type=4,
        // with values appended unencoded.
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
        // An empty view is recorded as "1".
        if(CommonUtility.isEmpty(preView))
            riyoRireki.append("1");
        else
            riyoRireki.append(preView);
        riyoRireki.append("&");
        riyoRireki.append("trainid");
        riyoRireki.append("=");
        riyoRireki.append(preTrainId);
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
        // An empty language is recorded as "0", the same default that onCreate sets.
        if(CommonUtility.isEmpty(preLang))
            riyoRireki.append("0");
        else
            riyoRireki.append(preLang);
        riyoRireki.append("&");
        riyoRireki.append("os_type");
        riyoRireki.append("=");
        riyoRireki.append("4");
        Log.v("DT00900RIYO", riyoRireki.toString());
        // The entry is appended together with the current formatted date. Earlier history lines
        // are kept.
        CommonUtility.writeFile(this, R.string.Comm_Riyo_History_File,
                new String[]{riyoRireki.toString(),CommonUtility.getCurrentFormatDate2()}, Context.MODE_APPEND);
    }
}
