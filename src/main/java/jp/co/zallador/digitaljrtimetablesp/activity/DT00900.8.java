package jp.co.zallador.digitaljrtimetablesp.activity;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import java.util.HashSet;
import java.util.List;

import jp.co.zallador.digitaljrtimetablesp.R;
import jp.co.zallador.digitaljrtimetablesp.dto.JSE00900DTO;
import jp.co.zallador.digitaljrtimetablesp.entity.DT00900ResourceSet;
import jp.co.zallador.digitaljrtimetablesp.entity.EkiToriJoho;
import jp.co.zallador.digitaljrtimetablesp.function.CommonUtility;
import jp.co.zallador.digitaljrtimetablesp.ui.PopupList;
import jp.co.zallador.digitaljrtimetablesp.ui.TableCellTextView;
import jp.co.zallador.digitaljrtimetablesp.ui.tablefixheaders.TableFixHeaders;
import jp.co.zallador.digitaljrtimetablesp.ui.tablefixheaders.adapters.BaseTableAdapter;

/**
 * [DT00900] 縦時刻表画面
 *
 */
public class DT00900 extends BaseActivity implements View.OnTouchListener, TableFixHeaders.CurrentPosition, TableFixHeaders.onPointerSeekBar {
    public static final String TAG;

    //防止两次点击的标志
    private boolean lockFlg;

    private ViewOnTouchListener lock;

    private String params;

    private String preDate;

    private String preEkiMark;

    private String preLang;

    private PopupList selectLanguageDialog;

    private String[] langCodeList;

    private AlertDialog dialog;

    private AdapterObserver observer;

    private float preX;

    private float preY;

    private int countTouch = 0;

    private boolean tapFlag = false;

    private Handler handlerLongTouch;

    float progressPointer;

    float param1Pointer;

    int mAllMax; //分母

    private SeekBar seekZoom;           //拡大縮小操作部分
    private RelativeLayout rlZoom;      //拡大縮小操作領域
    private LinearLayout lnBottomMenu;  //底部のバー

    private List<String> cusRowIds;

    /**
     * Lets only one station cell handle a press at a time. The first instance to see ACTION_DOWN
     * takes the shared lock, and ACTION_DOWN on any other instance is swallowed until the owner
     * sees ACTION_UP. Returning false otherwise lets the cell's click and long-click listeners
     * still run.
     */
    class ViewOnTouchListener implements View.OnTouchListener {
        @Override
        public boolean onTouch(View v, MotionEvent event) {

            tapFlag = true;

            int eventCode = event.getAction();

            if (lock != null && lock != this) {
                if (eventCode == MotionEvent.ACTION_DOWN) {
                    return true;
                }
            }

            if (lock == null && eventCode == MotionEvent.ACTION_DOWN) {
                lock = this;
            }

            if (lock != null && lock == this && eventCode == MotionEvent.ACTION_UP) {
                lock = null;
            }

            return false;
        }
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
        // A coordinate of -1 means no previous touch. The distance is then 0, so the tap counts as
        // near.
        if (x1 != -1 && y1 != -1) {
            return Math.sqrt(Math.pow(x2 - x1, 2) + Math.pow(y2 - y1, 2));
        } else {
            return 0;
        }
    }

    private void enableFullScreen() {
        hideTofullScreen();
        // Collapsing the bar to height 0 hides it but keeps it in the layout. disableFullScreen
        // restores 40 dp.
        lnBottomMenu.getLayoutParams().height = 0;
        lnBottomMenu.requestLayout();
    }

    private void disableFullScreen() {
        exitFullScreen();
        lnBottomMenu.getLayoutParams().height = CommonUtility.getPixelsFromDP(40, this);
        lnBottomMenu.requestLayout();
    }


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
        // requestLayout only schedules a layout pass. The 20 ms delay lets adjustFooter run after
        // the bottom bar has taken its new height.
        handler.postDelayed(runnable, 20);
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            float x = event.getX();
            float y = event.getY();
            double distance = getDistance(preX, preY, x, y);
            Log.w("TOUCH", "DISTANCE: " + distance);
            // Each ACTION_DOWN within 70 px of the previous one adds one to countTouch. The second
            // such press resets the count and toggles full screen.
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
            // Posts message 2 to handlerLongTouch after 250 ms on every press.
            handlerLongTouch.sendMessageDelayed(msg, 250); // 延迟间隔

        }
        // Returns false so the touch still reaches the table's own handlers.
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
        // A width of 0 means rlZoom has not been laid out yet. Skipping it avoids dividing by
        // zero.
        if (rlZoom.getWidth() != 0) {
            param1Pointer = (xRaw - rlZoom.getX());

            if (param1Pointer < 0) {
                param1Pointer = 0;
            }
            if (param1Pointer > rlZoom.getWidth()) {
                param1Pointer = rlZoom.getWidth();
            }
            // Maps the clamped x offset onto 0..mAllMax. For example, with x=100, width=400,
            // mAllMax=200 and xRaw=300, the offset is 200 and the progress is 200*200/400=100.
            progressPointer = param1Pointer * mAllMax/ rlZoom.getWidth();

            seekZoom.setProgress(Math.round(progressPointer));
        }
    }

    /**
     * ヘッダーのタイトルを２行で表示
     * @param title
     */
    protected void setHeaderTitles(String title) {
        TextView tvTitle = (TextView) findViewById(R.id.head_title);
        tvTitle.setSingleLine(false);
        tvTitle.setLines(2);
        tvTitle.setText(title);
    }

    @Override
    protected void onLanguageClick() {
        // A missing language is treated as "0".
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
                // preLang stores the list position, not the language code, so the order of
                // langCodeList decides the language number. Picking the current language only
                // closes the dialog. Any other choice searches again.
                if (preLang.equals("" + position)) {
                    return;
                }
                preLang = "" + position;
                executeSearchVerticalTimetable();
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
        // Any unknown code is shown as Japanese.
        return getString(R.string.inbound_lang_ja);
    }

    /**
     * 言語番号からブックマーク・履歴用の言語名を取得
     * @param langNo
     * @return
     */
    private String getLangNameBookMarkHistory(String langNo) {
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
        // Language numbers 0 to 4 follow the same order as getLangName. Any other value falls back
        // to Japanese.
        return getString(R.string.inbound_lang_ja_bookmark_history);
    }

    /**
     * テーブルのヘッダー表示用
     */
    static class TableFirstItemHolder {
        LinearLayout parentView;
        TableCellTextView textView1;
        TableCellTextView textView2;

        public TableFirstItemHolder(View v) {
            parentView = (LinearLayout)v.findViewById(R.id.dt00900_item_table_first_parent);
            textView1 = (TableCellTextView)v.findViewById(R.id.dt00900_item_table_first_textview1);
            textView2 = (TableCellTextView)v.findViewById(R.id.dt00900_item_table_first_textview2);
        }
    }
    /**
     * 時刻表のセル表示用
     */
    static class TableItemHolder {
        LinearLayout parentView;
        TableCellTextView textView1;

        public TableItemHolder(View v) {
            parentView = (LinearLayout)v.findViewById(R.id.dt00900_item_table_parent);
            textView1 = (TableCellTextView)v.findViewById(R.id.dt00900_item_table_textview1);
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

        private Context context;

        private DT00900ResourceSet resourceSet;

        private int firstBottomIndex = -1;

        private int lastHeaderIndex = -1;

        private AdapterObserver observer;

        public int selectedRow = -1;
        public int selectedColumn = -1;
        public float scale = 1.0f;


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

        @Override
        public View getView(int row, int column, View convertView, ViewGroup parent) {
            final int itemViewType = getItemViewType(row, column);

            View view = null;
            switch (itemViewType) {
                // Item view type 0 is the station column. Every other type is a timetable column.
                case 0:
                    view = getFirstHeader(row, column, convertView, parent);
                    break;
                default:
                    view = getHeader(row, column, convertView, parent);
                    break;
            }

            return view;
        }

        private View getFirstHeader(int row, int column, View convertView, ViewGroup parent) {

            View v = convertView;
            if (convertView == null) {
                LinearLayout linearLayout = new LinearLayout(context);
                int height = getHeight(-1);
                LinearLayout.LayoutParams ly = new LinearLayout.LayoutParams(
                        LinearLayout.LayoutParams.WRAP_CONTENT, height);
                linearLayout.setOrientation(LinearLayout.VERTICAL);
                linearLayout.setLayoutParams(ly);

                // Stacks one cell per station row, from firstBottomIndex to the end of
                // ekiToriJohos. Each cell's height is getPixel(i) scaled by scale.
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
                // A recycled column already holds its cells, so they are only rebound with new
                // data.
                LinearLayout linearLayout = (LinearLayout) v;
                int count = linearLayout.getChildCount();
                for (int i = 0; i < count; i++) {
                    createToriView(linearLayout.getChildAt(i), i, column);
                }
            }

            return v;
        }

        private View getHeader(int row, int column, View convertView, ViewGroup parent) {

            // Timetable columns ignore convertView and are rebuilt on every call.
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

            // Cells are rebound on reuse, so every property set below is reset first. Otherwise a
            // former A01 cell could keep its listeners or its text.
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
            // Only A01 rows are tappable, which opens DT00700, and long-pressable, which marks the
            // row.
            if ("A01".equals(joho.getType())) {
                ttv1.setClickable(true);
                ttv1.setLongClickable(true);

                ttv1.setOnTouchListener(new ViewOnTouchListener());

                ttv1.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // lockFlg blocks a second tap from starting another DT00700 screen while
                        // the first transition is in progress.
                        if (lockFlg) {
                            return ;
                        }
                        lockFlg = true;

                        String date = preDate;
                        // Falls back to today's date when preDate is empty or is not exactly 8
                        // characters long.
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
                        // Clears the shared press lock here, so the next ACTION_DOWN on any
                        // station cell is accepted again.
                        lock = null;
                        // Toggles the key "id-depArv" in cusRowIds, keeping at most 5 entries.
                        // When the list is full, a new key is refused with message M0028, while
                        // removing an existing key is always allowed.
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
                        // Keeps preEkiMark in step with cusRowIds, joined with "|", for example
                        // "id1-depArv1|id2-depArv2".
                        preEkiMark = CommonUtility.connect("|", cusRowIds);

                        // Returning true consumes the long press, so the click listener does not
                        // also open DT00700.
                        return true;
                    }
                });
            }
            String staName = joho.getName();
            // Names longer than 5 characters are cut to 4 characters plus "…", except for language
            // "1". For example, a 6-character name becomes 5 characters.
            if (!"1".equals(preLang) && staName.length() > 5) {
                staName = staName.substring(0, 4) + "…";
            }
            ttv1.setText(staName);
            ttv1.setTextSize(getTextSize(row, column));

            TableCellTextView ttv2 = holder.textView2;
            ttv2.getLayoutParams().width  = (int) (resourceSet.unitWidthA01Tv2 * scale);
            ttv2.setText(joho.getDepArv());
            ttv2.setTextSize(getTextSize(row, column));

            // Stations in a no-passage area get the button_4 background. All others use button_1.
            if (joho.isNoPassageAreaFlg()) {
                ttv2.setBackgroundResource(R.drawable.dt00900_table_button_4);
                ttv1.setBackgroundResource(R.drawable.dt00900_table_button_4);
            } else {
                ttv2.setBackgroundResource(R.drawable.dt00900_table_button_1);
                ttv1.setBackgroundResource(R.drawable.dt00900_table_button_1);
            }
        }

    }
}
