/*
 * Base for the app's screens. onCreate(Bundle, int) puts the subclass layout inside a shared frame
 * with a header and a bottom button row, caches the button views and sends every button through
 * one click listener to abstract or overridable hooks or to the slide-menu fragment. Subclasses
 * must call that overload instead of setContentView, because every helper below reads the cached
 * views. onResume applies the large-text setting once per view tree. checkValid sends the user to
 * the startup screen when neither remaining paid days nor a free period apply. The full-screen
 * helpers use the header's visibility as their only state.
 */
package jp.co.zallador.digitaljrtimetablesp.activity;

import android.Manifest;
import android.app.Activity;
import android.app.FragmentTransaction;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.app.ActivityCompat;

import jp.co.zallador.digitaljrtimetablesp.Fragment.MenuFragment;
import jp.co.zallador.digitaljrtimetablesp.R;
import jp.co.zallador.digitaljrtimetablesp.function.CommonUtility;

/**
 * 共通画面クラス
 * <br>
 * ヘッダー(戻る、タイトル、ブックマーク、設定と下のボタン)の下に画面ごとのレイアウトを表示する。
 * 下のボタン: メニュー(スライドメニュー)、運行情報、履歴、現在地、言語、お知らせ。
 */
public abstract class BaseActivity extends Activity {

    /**
     * DT00900の状態復元フラグ
     */
    public static boolean dt00900flg = false;

    /**
     * DT01900の状態復元フラグ
     */
    public static boolean dt01900flg = false;

    /**
     * 位置情報の権限要求コード。1はDT00600が自宅駅の検索に使う。
     */
    private static final int REQUEST_LOCATION = 2;

    /**
     * 戻るボタン
     */
    protected ImageView imvBack;

    /**
     * View references filled in by onCreate(Bundle, int); they are null until then, so the setters
     * below work only after super.onCreate has run.
     */
    private View header;
    private TextView headTitle;
    private View btnBookmark;
    private View btnSetting;
    private View btnUnkou;
    private View btnGps;
    private View btnLanguage;
    private View btnInfo;
    private MenuFragment menuFragment;

    /**
     * 共通の画面枠を設定し、画面のレイアウトをその中に表示する。
     *
     * @param savedInstanceState 保存状態
     * @param layoutResID 画面のレイアウト
     */
    protected void onCreate(Bundle savedInstanceState, int layoutResID) {
        // The frame layout has to be set before the screen layout is inflated into base_content
        // and before any findViewById, because all these ids live in base_activity or in the
        // inflated child.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.base_activity);
        getLayoutInflater().inflate(layoutResID, (ViewGroup) findViewById(R.id.base_content), true);

        header = findViewById(R.id.base_header);
        headTitle = (TextView) findViewById(R.id.head_title);
        imvBack = (ImageView) findViewById(R.id.base_imv_back);
        btnBookmark = findViewById(R.id.base_btn_bookmark);
        btnSetting = findViewById(R.id.base_btn_setting);
        btnUnkou = findViewById(R.id.base_btn_unkou);
        btnGps = findViewById(R.id.base_btn_gps);
        btnLanguage = findViewById(R.id.base_btn_language);
        btnInfo = findViewById(R.id.base_btn_info);

        int[] buttonIds = {R.id.base_imv_back, R.id.base_btn_bookmark, R.id.base_btn_setting,
                R.id.base_btn_menu, R.id.base_btn_unkou, R.id.base_btn_history, R.id.base_btn_gps,
                R.id.base_btn_language, R.id.base_btn_info};
        // headerClickListener is a field initializer, so it already exists when it is registered
        // here; the menu and history buttons have no fields and are reached only through it.
        for (int id : buttonIds) {
            findViewById(id).setOnClickListener(headerClickListener);
        }

        // スライドメニューは閉じた状態で置く (復元時はFragmentManagerが戻したものを使う)
        menuFragment = (MenuFragment) getFragmentManager().findFragmentById(R.id.base_menu);
        // After a configuration change the FragmentManager has already restored the fragment, so a
        // new one is added hidden only when none is found; adding unconditionally would put a
        // second menu into base_menu.
        if (menuFragment == null) {
            menuFragment = new MenuFragment();
            getFragmentManager().beginTransaction().add(R.id.base_menu, menuFragment)
                    .hide(menuFragment).commit();
        }
    }

    /**
     * ヘッダーボタンのクリック
     */
    private final View.OnClickListener headerClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Dispatches on the clicked view's id: the operation-info and history buttons go
            // straight to the menu fragment, the rest to this class's hooks, and unknown ids do
            // nothing.
            switch (v.getId()) {
                case R.id.base_imv_back:
                    onClickBack();
                    break;
                case R.id.base_btn_bookmark:
                    onClickBookmark();
                    break;
                case R.id.base_btn_setting:
                    onClickSetting();
                    break;
                case R.id.base_btn_menu:
                    onMenuClick();
                    break;
                case R.id.base_btn_unkou:
                    menuFragment.dealUnkouClick();
                    break;
                case R.id.base_btn_history:
                    menuFragment.switchScreen(DT01400.class);
                    break;
                case R.id.base_btn_gps:
                    onTravelGPSClick();
                    break;
                case R.id.base_btn_language:
                    onLanguageClick();
                    break;
                case R.id.base_btn_info:
                    onInfoClick();
                    break;
                default:
                    break;
            }
        }
    };

    @Override
    protected void onResume() {
        super.onResume();
        // 文字サイズ「大」の場合は一度だけ1.2倍にする (DT00300の初期化で元に戻す)
        String size = CommonUtility.getStrProperty(this, R.string.file_activity_dt00300_settings,
                getString(R.string.title_dt00300_size));
        // The equals test is false while the tag is unset, so the first resume with the large
        // setting scales by 1.2. The tag then blocks later resumes, which would otherwise compound
        // to 1.44 and beyond. A recreated activity has new views without the tag, so it scales
        // once again.
        if (size.endsWith(getString(R.string.title_dt00300_large))
                && !Integer.valueOf(1).equals(headTitle.getTag(R.id.tag_flag))) {
            CommonUtility.changeViewSize(this, (ViewGroup) findViewById(R.id.linear_layout), 1.2f, true);
            headTitle.setTag(R.id.tag_flag, 1);
        }
    }

    /**
     * スライドメニューの表示/非表示を切り替える。
     */
    private void onMenuClick() {
        FragmentTransaction transaction = getFragmentManager().beginTransaction();
        // menuClickFlag mirrors the menu's visibility, where true means shown, so this click hides
        // it. commit only schedules the transaction, and the flag is flipped right away so it
        // holds the requested state.
        if (menuFragment.menuClickFlag) {
            transaction.hide(menuFragment);
        } else {
            transaction.show(menuFragment);
        }
        transaction.commit();
        menuFragment.menuClickFlag = !menuFragment.menuClickFlag;
    }

    /**
     * ヘッダータイトルを設定
     */
    protected void setHeaderTitle(int resId) {
        headTitle.setText(resId);
    }

    /**
     * ヘッダータイトルを設定
     */
    protected void setHeaderTitle(String title) {
        headTitle.setText(title);
    }

    /**
     * ヘッダーボタンの表示設定
     * <br>
     * 引数の意味は各画面の呼び出しから決めた (missing.md §1)。DT00600のローカル変数名は別の順を示すが、それには従わない。
     *
     * @param isUseTab 運行情報ボタン
     * @param isShowBtnInfo お知らせボタン (押せるかはsetActiveInfo)
     * @param isShowBtnBack 戻るボタン
     * @param isShowBtnGps 現在地ボタン
     * @param isShowBtnBookmark ブックマークボタン
     */
    protected void setActiveHeaderMenu(boolean isUseTab, boolean isShowBtnInfo,
            boolean isShowBtnBack, boolean isShowBtnGps, boolean isShowBtnBookmark) {
        // Back and bookmark become INVISIBLE and keep their space, while the others use GONE and
        // collapse. DT00500's call (true, false, true, false, true) shows operation info, back and
        // bookmark and removes info and current location.
        btnUnkou.setVisibility(isUseTab ? View.VISIBLE : View.GONE);
        btnInfo.setVisibility(isShowBtnInfo ? View.VISIBLE : View.GONE);
        imvBack.setVisibility(isShowBtnBack ? View.VISIBLE : View.INVISIBLE);
        btnGps.setVisibility(isShowBtnGps ? View.VISIBLE : View.GONE);
        btnBookmark.setVisibility(isShowBtnBookmark ? View.VISIBLE : View.INVISIBLE);
    }

    /**
     * ブックマークボタンの表示設定
     */
    protected void setBtnBookmarkVisibility(int visibility) {
        btnBookmark.setVisibility(visibility);
    }

    /**
     * 設定ボタンの表示設定
     */
    protected void setBtnSettingVisibility(int visibility) {
        btnSetting.setVisibility(visibility);
    }

    /**
     * 言語ボタンの表示設定
     */
    protected void setActiveLanguage(boolean active) {
        btnLanguage.setVisibility(active ? View.VISIBLE : View.GONE);
    }

    /**
     * お知らせボタンの活性設定
     */
    protected void setActiveInfo(boolean active) {
        // A disabled button gets no clicks, so onInfoClick is not reached; alpha 0.5 greys it
        // while it stays visible.
        btnInfo.setEnabled(active);
        btnInfo.setAlpha(active ? 1f : 0.5f);
    }

    /**
     * 戻るボタンクリック
     */
    protected abstract void onClickBack();

    /**
     * ブックマークボタンクリック
     */
    protected abstract void onClickBookmark();

    /**
     * 設定ボタンクリック
     */
    protected abstract void onClickSetting();

    /**
     * 現在地ボタンクリック
     */
    protected void onTravelGPSClick() {
    }

    /**
     * 言語ボタンクリック
     */
    protected void onLanguageClick() {
    }

    /**
     * お知らせボタンクリック
     */
    protected void onInfoClick() {
    }

    /**
     * 利用期間のチェック
     * <br>
     * 課金残り日数も無料キャンペーン期間もない場合は、起動画面で課金状態を確認し直す。
     */
    protected void checkValid() {
        // The current screen is finished after starting DT00100, so back does not return to it;
        // DT00600.class.toString() yields "class " followed by the fully qualified name.
        if (!isValidPeriod()) {
            Intent intent = new Intent();
            intent.setClass(this, DT00100.class);
            // 再チェックの後は利用期間を確認しない経路検索へ (TOPのお気に入りに戻ると繰り返すため)
            intent.putExtra(DT00100.ARGUMENT, DT00600.class.toString());
            startActivity(intent);
            finish();
        }
    }

    /**
     * 利用期間のチェック (api共通)
     * <br>
     * 線区ごとの条件は無いため、checkValid()と同じチェックを行う。
     *
     * @param flg 呼び出し元は常にtrue
     * @param senkuId 表示する線区ID
     */
    protected void checkValid(boolean flg, String senkuId) {
        // Both arguments are ignored, so every caller gets exactly the checkValid() result.
        checkValid();
    }

    /**
     * 課金残り日数が0以上、または無料キャンペーン期間中か (DT00601.checkDisplayArrowButtonと同じ判定)
     */
    private boolean isValidPeriod() {
        //課金残り日数 (未保存は未課金)
        int kakinRemainDays = Integer.parseInt(CommonUtility.getStrProperty(this,
                R.string.Comm_DT02500_Setting_File,
                getString(R.string.dt02500_kakin_remain_Days), "-1"));
        //無料会員期間か確認
        String freeStartDate = CommonUtility.getStrProperty(this,
                R.string.Comm_DT00100_Setting_File,
                getString(R.string.Comm_DT00100_freeStart));
        String freeEndDate = CommonUtility.getStrProperty(this,
                R.string.Comm_DT00100_Setting_File,
                getString(R.string.Comm_DT00100_freeEnd));
        // 現在日時取得
        long systemDate = Long.parseLong(CommonUtility.getCurrentFormatDateYMDHM());
        // 無料会員期間の場合
        boolean isFree = CommonUtility.isNotEmpty(freeStartDate)
                && Long.parseLong(freeStartDate) <= systemDate
                && systemDate <= Long.parseLong(freeEndDate);
        // Both free-period bounds are inclusive longs compared with the current time. A missing
        // remaining-days value defaults to -1, so with no free period the result is false, while 0
        // remaining days still counts as valid; non-numeric stored values throw
        // NumberFormatException.
        return kakinRemainDays >= 0 || isFree;
    }

    /**
     * 位置情報の権限を要求する。
     */
    protected void doGeolocationPermissionsShowPrompt() {
        doGeolocationPermissionsShowPrompt(REQUEST_LOCATION);
    }

    /**
     * 位置情報の権限を要求する。
     *
     * @param requestCode onRequestPermissionsResultに渡るコード
     */
    protected void doGeolocationPermissionsShowPrompt(int requestCode) {
        // Asks for fine and coarse location together; the answer arrives asynchronously in this
        // activity's onRequestPermissionsResult with the given code.
        ActivityCompat.requestPermissions(this, new String[]{
                Manifest.permission.ACCESS_FINE_LOCATION,
                Manifest.permission.ACCESS_COARSE_LOCATION}, requestCode);
    }

    /**
     * 位置情報の権限が一つでも許可されたか
     */
    protected boolean checkGPSPermissionsResultEnable(int[] grantResults) {
        // Returns true as soon as either permission is granted, for example coarse only; an empty
        // array gives false.
        for (int result : grantResults) {
            if (result == PackageManager.PERMISSION_GRANTED) {
                return true;
            }
        }
        return false;
    }

    /**
     * 全画面表示 (ヘッダーとステータスバーを隠す)
     */
    protected void hideTofullScreen() {
        // isFullScreen reads only the header visibility, so these two methods must change the
        // header and the window flag together.
        header.setVisibility(View.GONE);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
    }

    /**
     * 全画面表示を解除
     */
    protected void exitFullScreen() {
        header.setVisibility(View.VISIBLE);
        getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
    }

    /**
     * 全画面表示中か
     */
    protected boolean isFullScreen() {
        return header.getVisibility() == View.GONE;
    }
}
