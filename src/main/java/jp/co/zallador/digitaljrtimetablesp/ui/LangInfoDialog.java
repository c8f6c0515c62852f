/*
 * Shows a dialog that lists a name in Japanese, English, traditional and simplified Chinese and
 * Korean, with optional rows of numbering icons, under a title chosen by type. The constructor
 * inflates the layout, sizes the window to 80% of the screen width, finds each view and hides
 * every name row. The setters return this so calls can be chained, and each one reveals its row
 * only when it gets non-empty input. Text sizes come from the size setting, read once in the
 * constructor.
 */
package jp.co.zallador.digitaljrtimetablesp.ui;

import android.app.Dialog;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import jp.co.zallador.digitaljrtimetablesp.R;
import jp.co.zallador.digitaljrtimetablesp.function.CommonUtility;

/**
 * 多言語の駅名・路線名をダイアログで表示するクラス
 * <br><br>
 */
public class LangInfoDialog extends Dialog {

    /**
     * 端末サイズ取得用
     */
    private Context context;

    /**
     * タイトル部分
     */
    private TextView titleText;

    /**
     * 和名
     */
    private TextView jaNameText;

    /**
     * 駅ナンバーアイコン部分
     */
    private LinearLayout stationNumberingImageLayout;

    /**
     * 英語
     */
    private TextView enNameText;

    /**
     * 中国語（繁体字）
     */
    private TextView ch1NameText;

    /**
     * 中国語（簡体字）
     */
    private TextView ch2NameText;

    /**
     * 韓国語
     */
    private TextView krNameText;

    /**
     * 閉じるボタン
     */
    private Button closeButton;

    /**
     * ダイアログの幅
     */
    private int dialogWidth;

    /**
     * 駅ナンバーアイコン
     */
    private Bitmap bitMap;

    /**
     *
     * @param context   コンテキスト
     * @param themeResId    スタイル
     */
    public LangInfoDialog(Context context, int themeResId) {
        super(context, themeResId);
        // Kept because later calls use it to build icon views and read settings.
        this.context = context;
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View view = inflater.inflate(R.layout.lang_info_dialog, null);
        setContentView(view);

        // 幅を画面サイズの80%にする
        Resources resources = context.getApplicationContext().getResources();
        // Example: a screen 1080 pixels wide gives a dialogWidth of 864; the icon rows are sized
        // from this value too.
        dialogWidth = (int)(resources.getDisplayMetrics().widthPixels * 0.8f);
        WindowManager.LayoutParams lp = this.getWindow().getAttributes();
        lp.width = dialogWidth;
        this.getWindow().setAttributes(lp);

        titleText = (TextView)view.findViewById(R.id.langInfo_title);
        jaNameText = (TextView)view.findViewById(R.id.langInfo_jaNameText);
        stationNumberingImageLayout = (LinearLayout)view.findViewById(R.id.langInfo_stationNumImageLayout);
        enNameText = (TextView)view.findViewById(R.id.langInfo_enNameText);
        ch1NameText = (TextView)view.findViewById(R.id.langInfo_ch1NameText);
        ch2NameText = (TextView)view.findViewById(R.id.langInfo_ch2NameText);
        krNameText = (TextView)view.findViewById(R.id.langInfo_krNameText);
        closeButton = (Button)view.findViewById(R.id.langInfo_closeButton);

        // This must run after all the findViewById calls, since it hides and resizes those views.
        viewInitialize();
    }

    /**
     * ダイアログのタイトルの設定
     *
     * @param type  "0"=駅名、"1"=路線名、"2"=空港名
     * @return  このクラス
     */
    public LangInfoDialog setType(String type){
        // A type other than "0", "1" or "2" leaves the title text empty.
        int drawableId = -1;
        String titleText = "";
        if("0".equals(type)){
            drawableId = R.drawable.langinfo_station_header_corner_radius;
            titleText = "駅名";
        }else if("1".equals(type)){
            drawableId = R.drawable.langinfo_line_header_corner_radius;
            titleText = "路線名";
        }else if("2".equals(type)){
            drawableId = R.drawable.langinfo_airport_header_corner_radius;
            titleText = "空港名";
        }
        this.titleText.setText(titleText);
        this.titleText.setBackgroundResource(drawableId);
        return this;
    }

    /**
     * 和名の設定
     *
     * @param name  和名
     * @return  このクラス
     */
    public LangInfoDialog setJaName(String name){
        jaNameText.setText(name);
        // name must not be null; an empty name leaves the row hidden, as viewInitialize set it.
        if(name.length() > 0){
            jaNameText.setVisibility(View.VISIBLE);
        }
        return this;
    }

    /**
     * 駅ナンバーの設定
     *
     * @param numbering 駅ナンバーのコード
     * @return  このクラス
     */
    public LangInfoDialog setStationNumbering(String numbering){
        // Null or empty input adds no icons and leaves the icon area hidden.
        if(TextUtils.isEmpty(numbering)){
            return this;
        }
        // "|"を区切り文字に配列に格納
        String[] iconPath = numbering.split("\\|");
        // アイコン個数が10個より多い場合は10個ごとに改行表示するためループ
        for(int i = 0; i < (iconPath.length + 9) / 10; i++){
            // The loop bound (length + 9) / 10 rounds up: 23 icons give 3 rows holding 10, 10 and
            // 3 icons.
            LinearLayout imageLayout = new LinearLayout(context);
            imageLayout.setOrientation(LinearLayout.HORIZONTAL);
            // Each row is 80% of the dialog width; rows are added to the icon area, and rows from
            // an earlier call stay in place.
            LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
                    (int)(dialogWidth * 0.8), ViewGroup.LayoutParams.WRAP_CONTENT);
            layoutParams.bottomMargin = 5;
            imageLayout.setLayoutParams(layoutParams);
            imageLayout.setGravity(Gravity.CENTER);

            for(int j = 0; j < iconPath.length - (i * 10); j++){
                ImageView imageView = new ImageView(context);
                // Ten icons and nine 5-pixel gaps fill a row: a row width of 691 gives (691 - 45)
                // / 10 = 64-pixel squares.
                int imageWidth = (((int)(dialogWidth * 0.8)) - (10 - 1) * 5) / 10;
                LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(imageWidth, imageWidth);
                // Only icons after the first get a left gap, so a full row has nine gaps.
                if(j != 0){
                    params.leftMargin = 5;
                }
                params.gravity = Gravity.CENTER;
                imageView.setLayoutParams(params);
                imageLayout.addView(imageView);

                // 駅ナンバーアイコンを設定
                String path = context.getApplicationContext().getFilesDir().getAbsolutePath() + "/" + iconPath[i * 10 + j];
                // Each '|'-separated entry is a path under the app's files directory, found by
                // index i * 10 + j. decodeFile gives null for a missing or unreadable file. An
                // OutOfMemoryError is caught and leaves that icon blank.
                try {
                    bitMap = BitmapFactory.decodeFile(path);
                } catch (OutOfMemoryError e) {
                    bitMap = null;
                    System.gc();
                }
                // bitMapがnullの場合は表示しない（端末ストレージ上にアイコンが無い場合）
                if (bitMap != null) {
                    imageView.setImageBitmap(bitMap);
                }

                // 1行は10個まで
                if(j == 9 || j == iconPath.length - (i * 10)){
                    // j == 9 ends a full row of ten; a shorter last row ends through the loop
                    // condition.
                    break;
                }
            }
            stationNumberingImageLayout.addView(imageLayout);
        }
        if(numbering.length() > 0)
        {
            stationNumberingImageLayout.setVisibility(View.VISIBLE);
        }
        return this;
    }

    /**
     * 英語の設定
     *
     * @param name  英語名
     * @return  このクラス
     */
    public LangInfoDialog setEnName(String name){
        enNameText.setText(name);
        // As with the other language setters, an empty string keeps this row hidden.
        if(name.length() > 0){
            enNameText.setVisibility(View.VISIBLE);
        }
        return this;
    }

    /**
     * 中国語（繁体字）の設定
     *
     * @param name  中国語（繁体字）の名前
     * @return  このクラス
     */
    public LangInfoDialog setCh1Name(String name){
        ch1NameText.setText(name);
        if(name.length() > 0){
            ch1NameText.setVisibility(View.VISIBLE);
        }
        return this;
    }

    /**
     * 中国語（簡体字）の設定
     *
     * @param name  中国語（簡体字）の名前
     * @return  このクラス
     */
    public LangInfoDialog setCh2Name(String name){
        ch2NameText.setText(name);
        if(name.length() > 0){
            ch2NameText.setVisibility(View.VISIBLE);
        }
        return this;
    }

    /**
     * 韓国語の設定
     *
     * @param name  韓国語の名前
     * @return  このクラス
     */
    public LangInfoDialog setKrName(String name){
        krNameText.setText(name);
        if(name.length() > 0){
            krNameText.setVisibility(View.VISIBLE);
        }
        return this;
    }

    /**
     * 各画面コンポーネントの初期化処理
     * <br><br>
     */
    private void viewInitialize(){
        // Every optional row starts hidden and is revealed only by its setter, so a row that is
        // never set stays out of the dialog.
        jaNameText.setVisibility(View.GONE);
        stationNumberingImageLayout.setVisibility(View.GONE);
        enNameText.setVisibility(View.GONE);
        ch1NameText.setVisibility(View.GONE);
        ch2NameText.setVisibility(View.GONE);
        krNameText.setVisibility(View.GONE);

        // 画面設定から文字サイズを設定する
        setTextSize();
        // The close button only dismisses the dialog and passes no result back.
        closeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
    }

    /**
     * 画面設定から文字サイズを設定
     * <br><br>
     */
    private void setTextSize(){
        boolean isLarge = false;
        // 設定画面より文字サイズ取得
        if (CommonUtility.getStrProperty(context,
                R.string.file_activity_dt00300_settings, context.getString(R.string.title_dt00300_size))
                .endsWith(context.getString(R.string.title_dt00300_large)))
        {
            // The stored size value counts as large when it ends with the large label string.
            isLarge = true;
        }

        // The large setting adds 2sp to each size: 18 instead of 16 for the title and Japanese
        // name, and 16 instead of 14 for the other languages.
        int titleSize = isLarge ? 18 : 16;
        int jaTextSize = isLarge ? 18 : 16;
        int otherTextSize = isLarge ? 16 : 14;

        titleText.setTextSize(TypedValue.COMPLEX_UNIT_SP, titleSize);
        jaNameText.setTextSize(TypedValue.COMPLEX_UNIT_SP, jaTextSize);
        enNameText.setTextSize(TypedValue.COMPLEX_UNIT_SP, otherTextSize);
        ch1NameText.setTextSize(TypedValue.COMPLEX_UNIT_SP, otherTextSize);
        ch2NameText.setTextSize(TypedValue.COMPLEX_UNIT_SP, otherTextSize);
        krNameText.setTextSize(TypedValue.COMPLEX_UNIT_SP, otherTextSize);
    }
}
