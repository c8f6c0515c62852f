/*
 * Start-up screen. It prepares local data, records and uploads usage history, and decides whether
 * the user may go on before it forwards to the next screen. onCreate clears the PDF cache, copies
 * bundled data files and starts loading the background image. Each onResume logs the visit,
 * uploads the history and runs the licence chain: dealFreeCheck, dealKakinCheck, handlerNowDate,
 * handlerCheckOriginExpireDate, then an error dialog or dealRetryCheck, which registers or looks
 * up purchases before intent() leaves the screen. Server and billing replies arrive as Messages or
 * callbacks. The steps share state through the DT02500 settings file and the fields buyTypeR,
 * userFinishDateStr, token, kakinType and waitingDialog.
 */
package jp.co.zallador.digitaljrtimetablesp.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.LocalActivityManager;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.util.Base64;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.HttpAuthHandler;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.viewpager.widget.PagerAdapter;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.ConsumeParams;
import com.android.billingclient.api.ConsumeResponseListener;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchasesResponseListener;
import com.android.billingclient.api.PurchasesUpdatedListener;
import com.android.billingclient.api.QueryPurchasesParams;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.Timer;

import jp.co.zallador.digitaljrtimetablesp.R;
import jp.co.zallador.digitaljrtimetablesp.dto.DT00100UNKO;
import jp.co.zallador.digitaljrtimetablesp.dto.JSE00101DTO;
import jp.co.zallador.digitaljrtimetablesp.dto.JSE00102DTO;
import jp.co.zallador.digitaljrtimetablesp.dto.JSE01200DTO;
import jp.co.zallador.digitaljrtimetablesp.entity.ErrorJoho;
import jp.co.zallador.digitaljrtimetablesp.entity.UnkouLine;
import jp.co.zallador.digitaljrtimetablesp.function.CommonUtility;
import jp.co.zallador.digitaljrtimetablesp.function.PurchaseUtility;
import jp.co.zallador.digitaljrtimetablesp.ui.DT00100ImageAdapter;
import jp.co.zallador.digitaljrtimetablesp.ui.DT00100ListViewAdapter;
import jp.co.zallador.digitaljrtimetablesp.ui.DT00100WebViewClient;
import jp.co.zallador.digitaljrtimetablesp.utils.DialogUtils;

import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.util.EntityUtils;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * トップページ
 *
 */
public class DT00100 extends Activity implements PurchasesUpdatedListener {

    /**
     * Intent extra key whose value names the activity class to open once the checks pass. intent()
     * accepts the name in Class.toString() form and strips the leading "class " before calling
     * Class.forName.
     */
    public static String ARGUMENT = "argument";

    /**
     * Built lazily by dealGooglePlayConnect and reused for every later connection, purchase query
     * and consume call in this activity.
     */
    private BillingClient mBillingClient;
    /**
     * Purchase token loaded from the settings file by dealRetryCheck. It is sent as purchase_token
     * to the registration request and as token to the expiry lookup.
     */
    private String token;
    private LocalActivityManager manager = null;
    private DT00100WebViewClient dT00100WebViewClient;
    private ADWebViewClient adWebViewClient;
    private WebSettings settings;

    private Context context;
    private View view100;
    private View view500;

    private TextView title;
    // 運行会社
    private String[][] area;
    private EditText edit1_2;
    private Button button13_1;
    private Bitmap bitMap;
    /**
     * Rows for the operating-status list, each [label, id or line name, "area" or "line", flag].
     * unkou() replaces the list, handlerListView fills it with area rows and handlerUnkouLine
     * appends line rows after them.
     */
    private List<String[]> unkouAdapterList = new ArrayList<String[]>();

    private SharedPreferences sharedPreferences;
    private SharedPreferences.Editor editor;
    private DT00100ListViewAdapter unkouAdapter;
    /**
     * Joined area IDs from getUnkouSettings, read by the GET worker that unkou() starts.
     */
    private String postUnkouID;
    private boolean postFlag;
    /**
     * Handles the subscription expiry lookup started by dealUpdateAutoRenewable. The reply is text
     * lines: line one is a status that must be "0", and line two starts with the expiry date
     * before its first comma. A reply with arg1 of 0, another status or fewer than two lines
     * counts as a communication failure and shows M0041.
     */
    Handler checkExpireDateHandler = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            String returnResult = msg.obj.toString();
            String[] datas = returnResult.split("\n");
            if (msg.arg1 == 0 || !"0".equals(datas[0]) || datas.length < 2) {
                // 通信エラー
                showErrMsg(getString(R.string.Message_M0041));
                return;
            }
            // A second line that begins with a comma gives an empty expiry field, which is treated
            // like a failure.
            String tokenExpired = datas[1].split(",")[0];
            if (tokenExpired.isEmpty()) {
                // 有償期限が取得できない
                showErrMsg(getString(R.string.Message_M0041));
                return;
            }

            // オートリニューアボードの期限をアップデート
            CommonUtility.setStrProperty(context, R.string.Comm_DT02500_Setting_File,
                    getString(R.string.dt02500_kakin_pay_endDate), tokenExpired);

            // 残り日数の計算
            String nowDate = CommonUtility.getStrProperty(context,
                    R.string.Comm_DT02500_Setting_File,
                    getString(R.string.dt02500_kakin_NowDate));
            try {
                // The fetched expiry replaces the paid end date above, and the count is computed
                // with mode 0, the mode this class uses for auto-renewing plans. The count is
                // stored so that dealFreeCheck reads the refreshed value on the next resume.
                long remainDays = CommonUtility.getDistanceDays(
                        tokenExpired, nowDate, 0);
                Log.v("remainDays", Long.toString(remainDays));
                // 残り日数をセット
                CommonUtility.setStrProperty(context,
                        R.string.Comm_DT02500_Setting_File,
                        context.getString(R.string.dt02500_kakin_remain_Days),
                        Long.toString(remainDays));

                // A count that is still negative means the fetched expiry is already before the
                // stored current date, so the purchase dialog is offered. Otherwise the normal
                // retry path continues.
                if (remainDays < 0) {
                    showErrMsg(getString(R.string.Message_M0041));
                } else {
                    dealRetryCheck();
                }
            } catch (Exception e) {
                e.printStackTrace();
                showErrMsg(getString(R.string.Message_M0041));
            }
        }
    };

    /**
     * Handles getSubscriptionExpireDate replies started from dealRetryCheck. A failed or malformed
     * reply, or an empty expiry field, closes the spinner, saves buyTypeR as the retry purchase
     * type and blanks the retry finish date, then shows M0050. Because the retry SKU stays stored,
     * the next dealRetryCheck repeats this same lookup.
     */
    Handler retryExpireDateHandler = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            String returnResult = msg.obj.toString();
            String[] datas = returnResult.split("\n");
            if (msg.arg1 == 0 || !"0".equals(datas[0]) || datas.length < 2) {
                // 通信エラー
                if(waitingDialog != null && !isFinishing()) {
                    waitingDialog.dismiss();
                }
                // 再試行用の情報を保存
                CommonUtility.setStrProperty(context, R.string.Comm_DT02500_Setting_File,
                        getString(R.string.dt02500_kakin_user_buyType_re), buyTypeR);
                CommonUtility.setStrProperty(context, R.string.Comm_DT02500_Setting_File,
                        getString(R.string.dt02500_kakin_user_finish_Date),"");
                showErrMsg(getString(R.string.Message_M0050));
                return;
            }

            // 期限を取得
            String[] purchaseInfo = datas[1].split(",");
            // userFinishDateStr is the shared field that handlerReg reads again when it stores the
            // new end date or saves retry data.
            userFinishDateStr = purchaseInfo[0];

            if(userFinishDateStr.isEmpty()) {
                // 期限切れ
                if(waitingDialog != null && !isFinishing()) {
                    waitingDialog.dismiss();
                }
                // 再試行用の情報を保存
                CommonUtility.setStrProperty(context, R.string.Comm_DT02500_Setting_File,
                        getString(R.string.dt02500_kakin_user_buyType_re), buyTypeR);
                CommonUtility.setStrProperty(context, R.string.Comm_DT02500_Setting_File,
                        getString(R.string.dt02500_kakin_user_finish_Date),"");
                showErrMsg(getString(R.string.Message_M0050));

            } else {
                // SKUをクリア
                CommonUtility.setStrProperty(context, R.string.Comm_DT02500_Setting_File,
                        getString(R.string.dt02500_kakin_user_sku_re), "");

                // サーバに登録
                String parameters = "os_type=1" + "&purchase_type=" + buyTypeR +
                        "&expire_date=" + userFinishDateStr + "&purchase_token=" + token;
                // The retry SKU was cleared just above because the expiry is now known. If this
                // registration fails, handlerReg saves buyTypeR and this finish date, so the next
                // dealRetryCheck goes straight to registration instead of another lookup.
                CommonUtility.requestCsv((Activity) context,
                        "https://service.example/reg/regPurchaseInfoSp.php",
                        parameters,
                        20000, handlerReg, false);
            }
        }
    };

    /**
     * Handles purchase registration replies from dealRetryCheck, retryExpireDateHandler and
     * checkPurchase. Line one "0" means success and line two carries the purchase ID. Both
     * branches close the spinner first and leave the screen through intent() only when the user
     * taps the dialog button.
     */
    Handler handlerReg = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            if(waitingDialog != null && !isFinishing()) {
                waitingDialog.dismiss();
            }

            String[] regResults = msg.obj.toString().split("\n");
            if (!regResults[0].equals(String.valueOf(0))) {
                // On failure both retry keys are filled, so the next dealRetryCheck, with type and
                // finish date present, resends exactly this registration.
                CommonUtility.setStrProperty(context, R.string.Comm_DT02500_Setting_File,
                        getString(R.string.dt02500_kakin_user_buyType_re), buyTypeR);
                CommonUtility.setStrProperty(context, R.string.Comm_DT02500_Setting_File,
                        getString(R.string.dt02500_kakin_user_finish_Date),userFinishDateStr);
                CommonUtility.showErrorMessage(context, R.string.Message_M0050,
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                // Leaves through the normal screen choice. Unlike showErrMsg, this
                                // dialog offers no purchase screen.
                                DT00100.this.intent();
                            }
                        });
                return;
            }
            // On success this purchase becomes the active plan: kakin_type, paid end date and
            // purchase ID are stored, and both retry keys are blanked so dealRetryCheck no longer
            // re-registers it.
            CommonUtility.setStrProperty(
                    context,
                    R.string.Comm_DT02500_Setting_File,
                    getString(R.string.dt02500_kakin_type), buyTypeR);
            CommonUtility.setStrProperty(context,
                    R.string.Comm_DT02500_Setting_File,
                    getString(R.string.dt02500_kakin_pay_endDate), userFinishDateStr);
            CommonUtility.setStrProperty(context, R.string.Comm_DT02500_Setting_File,
                    getString(R.string.dt02500_kakin_user_buyID),regResults[1]);
            CommonUtility.setStrProperty(context, R.string.Comm_DT02500_Setting_File,
                    getString(R.string.dt02500_kakin_user_buyType_re), "");
            CommonUtility.setStrProperty(context, R.string.Comm_DT02500_Setting_File,
                    getString(R.string.dt02500_kakin_user_finish_Date), "");
            // The dialog is non-blocking, so the remaining-day calculation below runs right after
            // it appears and the new count is stored before the user's tap calls intent().
            CommonUtility.showErrorMessage(context, R.string.Message_M0062,
                    new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            DT00100.this.intent();
                        }
                    });
            String nowDate = CommonUtility.getStrProperty(context,
                    R.string.Comm_DT02500_Setting_File,
                    getString(R.string.dt02500_kakin_NowDate));
            try {
                // Mode 1 is passed unless buyTypeR is "0", the auto-renewing code. Any failure of
                // the date calculation is only logged and leaves the previous count stored.
                boolean isPay = !"0".equals(buyTypeR);
                long remainDays = CommonUtility.getDistanceDays(userFinishDateStr, nowDate, isPay ? 1 : 0);
                Log.v("remainDays", Long.toString(remainDays));
                // 残り日数をセット
                CommonUtility.setStrProperty(context,
                        R.string.Comm_DT02500_Setting_File,
                        context.getString(R.string.dt02500_kakin_remain_Days),
                        Long.toString(remainDays));
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    };

    /**
     * Handles the trial-information reply requested by dealKakinCheck. Status "0", "5" or "6"
     * counts as success. Any other status, or arg1 of 0, shows M0066 and then falls back to
     * dealRetryCheck.
     */
    Handler handlerGetTrial = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            String[] resultDatas = msg.obj.toString().split("\n");
            if(msg.arg1 == 0
                    || !("0".equals(resultDatas[0])
                    || "5".equals(resultDatas[0])
                    || "6".equals(resultDatas[0])
            )) {
                CommonUtility.showErrorMessage(context, R.string.Message_M0066,
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dealRetryCheck();
                            }
                        });
                return;
            }

            // Status "6" does the same work as the other success codes, but only after the user
            // dismisses the M0038 alert.
            if ("6".equals(resultDatas[0])){
                DialogUtils.showSimpleAlert(
                        DT00100.this,
                        getString(R.string.Message_M0038),
                        new DialogInterface.OnClickListener() {

                            @Override
                            public void onClick(DialogInterface arg0, int arg1) {
                                CommonUtility.setStrProperty(context, R.string.Comm_DT02500_Setting_File,
                                        getString(R.string.dt02500_kakin_type), "-1");

                                try {
                                    // Line two holds a timestamp in yyyy-MM-dd HH:mm:ss form. It
                                    // is stored as the free end date in yyyyMMddHHmm form,
                                    // dropping the seconds. A parse failure is only logged and
                                    // leaves any earlier free end date in place.
                                    String startDate = resultDatas[1];
                                    SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                                    startDate = CommonUtility.getFormatString(sdf.parse(startDate),
                                            "yyyyMMddHHmm");
                                    CommonUtility.setStrProperty(context,
                                            R.string.Comm_DT02500_Setting_File,
                                            getString(R.string.dt02500_kakin_free_endDate),
                                            startDate);
                                } catch (ParseException e) {
                                    e.printStackTrace();
                                }

                                // Whether or not the date parsed, control moves to handlerNowDate
                                // with kakin_type set to "-1", so the free end date is the one
                                // checked next.
                                Message message = new Message();
                                handlerNowDate.sendMessage(message);
                            }
                        });
            } else {
                // The same steps as the status "6" path, run at once without the alert.
                CommonUtility.setStrProperty(context, R.string.Comm_DT02500_Setting_File,
                        getString(R.string.dt02500_kakin_type), "-1");

                try {
                    String startDate = resultDatas[1];
                    SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                    startDate = CommonUtility.getFormatString(sdf.parse(startDate),
                            "yyyyMMddHHmm");
                    CommonUtility.setStrProperty(context,
                            R.string.Comm_DT02500_Setting_File,
                            getString(R.string.dt02500_kakin_free_endDate),
                            startDate);
                } catch (ParseException e) {
                    e.printStackTrace();
                }

                Message message = new Message();
                handlerNowDate.sendMessage(message);
            }
        }
    };

    /**
     * Body of the last successful GET from sendHttpClientGETRequest. A worker thread writes it and
     * handlerListView reads it after that worker posts its message, so the read follows the write.
     */
    private static String unkouCSVData;
    // 運行路線の情報変数
    // 取得したデータ
    private static String unkouLineCSVData;

    private int scrollPos,scrollTop;
    private SharedPreferences sharedPreferencesIMG;

    private static String urlName_koshin;
    private static String urlPassword_koshin;

    private LinearLayout menu;
    private boolean menuClickFlag = false;

    private float density;
    // 運行会社情報取得
    private Handler handlerListView;
    private SharedPreferences sharedPreferencesUnkou;
    /**
     * buyTypeR and userFinishDateStr hold the purchase being registered. dealRetryCheck loads them
     * from the retry keys and checkPurchase derives them from a Play purchase. The reply handlers
     * write them back as retry data when a step fails.
     */
    private String buyTypeR;
    private String userFinishDateStr;

    private Timer timer;
    private boolean cancelFlag;

    /**
     * Handles the JSE00101 reply from MyThread. Line three of the reply is a local image file
     * path; the image is decoded into the background view and the path is saved in the IMG
     * preferences, so requestJRImageURL can show the image at once on the next start.
     */
    Handler handler00101 = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            if (isFinishing()) {
                return;
            }
            if (msg.arg1 == 0) {
                return;
            }
            String returnResult = (String) msg.obj;
            JSE00101DTO data = analyzeJSE00101Csv(returnResult);
            // エラーチェック
            if (!"0".equals(data.errorJoho.getErrCode())) {
                return;
            }
            // JR路線ImageURL
            jrURLStr = data.jrURL;
            // 背景を変える
            try {
                // An OutOfMemoryError while decoding only requests a garbage collection. The path
                // is still saved below.
                bitMap = BitmapFactory.decodeFile(jrURLStr);
                // 画像を取得
                BitmapDrawable d = new BitmapDrawable(getResources(), bitMap);
                ImageView vi = findViewById(R.id.back_bg);
                vi.setImageDrawable(d);
            } catch (OutOfMemoryError e) {
                System.gc();
            }
            // commit writes the preference synchronously on the main thread.
            sharedPreferencesIMG = context.getSharedPreferences("IMG",
                    Context.MODE_PRIVATE);
            sharedPreferencesIMG.edit().putString("imgURL", jrURLStr).commit();
        }
    };

    /**
     * Handles the JSE00102 data-update check. Every failure, including a null body, leads to
     * intent(). Only a successful reply whose flag field is "1" holds the user on a dialog, and
     * its button opens DT01200.
     */
    Handler handler00102 = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (isFinishing()) {
                return;
            }
            // An arg1 of 0 means the load failed; MyThread itself always sends 1.
            if (msg.arg1 == 0) {
                // 画面表示
                intent();
                return;
            }
            String returnResult = (String) msg.obj;
            // データが無いケース
            if (returnResult == null) {
                // 画面表示
                intent();
                return;
            }
            JSE00102DTO data = analyzeJSE00102Csv(returnResult);
            // エラーチェック
            if (!"0".equals(data.errorJoho.getErrCode())) {
                // 画面表示
                intent();
                return;
            }

            // Any flag other than "1", including an empty field, counts as no update and continues
            // normally.
            if (data.Flag.equals("1")) {
                showDataCheckMsg(getString(R.string.M0075_1));
            } else {
                // 画面表示
                intent();
            }
        }
    };

    /**
     * Image path from the latest JSE00101 reply.
     */
    private String jrURLStr;
    /**
     * Plan code read from kakin_type. "-1" makes the free end date the one checked, "0" and "-3"
     * are treated as auto-renewing, "-2" is written while trial information is being fetched, and
     * "3" can get the short-period notice in handlerCheckOriginExpireDate.
     */
    private String kakinType;
    private int count=0;
    /**
     * Spinner shown during purchase registration or an expiry lookup. Each handler that closes it
     * first checks that it is non-null and that the activity is not finishing.
     */
    private ProgressDialog waitingDialog;

    @Override
    // 初期化
    protected void onCreate(Bundle savedInstanceState) {

        // The window is made title-less and full screen before setContentView, because
        // requestWindowFeature must be called before content is set.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);

        // 潜在的な容量を確保するために
        // 起動時のクリアPDFキャッシュ
        checkPDFcache();
        // Copying density into scaledDensity makes sp sizes equal dp sizes for views using these
        // resources, so the system font-size setting does not enlarge text.
        getBaseContext().getResources().getDisplayMetrics().scaledDensity =
                getBaseContext().getResources().getDisplayMetrics().density;
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.dt00100_phone);
        context = this;
        // context must be set before init and requestJRImageURL, which read it. The licence checks
        // are left to onResume, so they also run when the screen returns from the background.
        init();
        requestJRImageURL();
    }

    /**
     * 起動時のclearPDFキャッシュ
     */
    private void checkPDFcache() {
        // The whole PDF cache directory under the app files directory is removed on every launch
        // to free storage.
        String pathName = this.getApplicationContext().getFilesDir().getAbsolutePath() + "/digitalJikokuhyoPDFcache";
        delete(new File(pathName));
    }

    /**
     * ファイルまたはフォルダを削除する
     * @param f ファイル
     */
    public static void delete(File f) {
        // Deletes a file, or a directory tree depth first. Each entry is first renamed by
        // appending the current milliseconds, so its original name is freed before any deleting
        // starts; children go through the same rename. A path that does not exist is a no-op.
        if (!f.exists()) {
            return;
        }
        //ファイルをリネーム
        File saveFile = new File(f.getAbsolutePath() + System.currentTimeMillis());
        // 名前変更を有効にする
        f.renameTo(saveFile);
        if (saveFile.isFile()) {
            saveFile.delete();
        } else if (saveFile.isDirectory()) {
            File[] files = saveFile.listFiles();
            if (files != null && files.length != 0) {
                // Children are removed first because File.delete only removes an empty directory.
                for (int i = 0; i < files.length; i++) {
                    delete(files[i]);
                }
                saveFile.delete();
            } else {
                saveFile.delete();
            }
        }
    }

    @Override
    // 登録終了後の処理。
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);

    }

    @Override
    protected void onStart() {
        super.onStart();
    }

    // アプリが再び前面に来る
    @Override
    protected void onResume() {


        super.onResume();

        // Runs on every return to the foreground. The visit is appended to the usage history
        // before sendLog reads that file, so this visit is part of the batch; then the licence
        // chain restarts.
        saveRiyoHistory();
        // ログを送信
        sendLog();

        //　イベント処理リスト
        dealForC();
    }

    /**
     *　イベント処理リスト
     */
    private void dealForC () {
        // dealFreeCheck starts the chain. handlerNowDate is replaced with a fresh handler below on
        // every call, and it is the step that dealKakinCheck and handlerGetTrial hand control to.
        dealFreeCheck();
        // Receives control from CommonUtility.updateNowTime. It recomputes the days left on the
        // current plan against the stored current date and stores the count. It then picks the
        // next step: a renewal check, a campaign check, a short-period notice or dealRetryCheck.
        final Handler handlerCheckOriginExpireDate = new Handler(){
            @Override
            public void handleMessage(Message msg) {
                String nowDate = CommonUtility.getStrProperty(context,
                        R.string.Comm_DT02500_Setting_File,
                        getString(R.string.dt02500_kakin_NowDate));

                String expiredDate;
                if ("-1".equals(kakinType)) {
                    // 無料
                    expiredDate = CommonUtility.getStrProperty(context,
                            R.string.Comm_DT02500_Setting_File,
                            getString(R.string.dt02500_kakin_free_endDate));
                } else {
                    // 有料
                    expiredDate = CommonUtility.getStrProperty(context,
                            R.string.Comm_DT02500_Setting_File,
                            getString(R.string.dt02500_kakin_pay_endDate));
                }

                // kakin_type "0" and "-3" are auto-renewing. They use mode 0 of getDistanceDays
                // and every other plan uses mode 1.
                boolean isAutoRenewable = "0".equals(kakinType) || "-3".equals(kakinType);
                try {
                    long remainDays = CommonUtility.getDistanceDays(
                            expiredDate, nowDate, isAutoRenewable ? 0 : 1);

                    CommonUtility.setStrProperty(context,
                            R.string.Comm_DT02500_Setting_File,
                            context.getString(R.string.dt02500_kakin_remain_Days),
                            Long.toString(remainDays));

                    // Expired. An auto-renewing plan asks Google Play for its current
                    // subscription. A setup result other than OK, or a disconnect, ends the chain
                    // here without a message.
                    if (remainDays < 0) {
                        if (isAutoRenewable) { // 自動更新
                            dealGooglePlayConnect(new BillingClientStateListener() {
                                @Override
                                public void onBillingSetupFinished(BillingResult billingResult) {
                                    int responseCode = billingResult.getResponseCode();
                                    if (responseCode == BillingClient.BillingResponseCode.OK) {
                                        dealUpdateAutoRenewable();
                                    }
                                }
                                @Override
                                public void onBillingServiceDisconnected() {
                                }
                            });
                        } else {
                            // キャンペーンは?ないか
                            String campaignDate1 = CommonUtility.getStrProperty(context,
                                    R.string.Comm_DT00100_Setting_File,
                                    context.getString(R.string.Comm_DT00100_freeStart));
                            String campaignDate2 = CommonUtility.getStrProperty(context,
                                    R.string.Comm_DT00100_Setting_File,
                                    context.getString(R.string.Comm_DT00100_freeEnd));
                            // Campaign start and end were stored by handlerCheckFreeCampaign. They
                            // and the current time are compared as long numbers, and an expired
                            // non-renewing user may continue only while start ≤ now ≤ end.
                            long nowDateLongForCompare = Long.parseLong(
                                    CommonUtility.getCurrentFormatDateYMDHM());
                            // キャンペーン設定ないとき
                            if (!CommonUtility.isNotEmpty(campaignDate1)) {
                                // With no campaign stored, the free plan ("-1") gets M0039 and
                                // every other plan gets M0041. Both dialogs come from showErrMsg.
                                if ("-1".equals(kakinType)){ // 無料
                                    showErrMsg(getString(R.string.Message_M0039));
                                } else {
                                    showErrMsg(getString(R.string.Message_M0041));
                                }
                                return;
                            }

                            // Example with plain numbers: start 100 and end 200 let now 150
                            // continue to dealRetryCheck, while now 250 or now 50 shows the
                            // expired message.
                            if (Long.parseLong(campaignDate1) > nowDateLongForCompare
                                    || nowDateLongForCompare > Long.parseLong(campaignDate2)) {
                                if ("-1".equals(kakinType)) { // 無料
                                    showErrMsg(getString(R.string.Message_M0039));
                                } else {
                                    showErrMsg(getString(R.string.Message_M0041));
                                }
                                return;
                            }

                            dealRetryCheck();
                        }
                    } else if (remainDays <= 7) {
                        // From zero to seven days left, only kakin_type "3" with a period value of
                        // 7 or less shows the M0040 notice. Every other plan proceeds, so 3 days
                        // left on a "3" plan with period 7 shows the notice, while the same days
                        // on plan "0" do not.
                        int periodOfPurchaseType = PurchaseUtility.getPeriodOfPurchaseType(kakinType);
                        if ("3".equals(kakinType) && periodOfPurchaseType <= 7) {
                            showErrMsg(getString(R.string.Message_M0040));
                        } else {
                            dealRetryCheck();
                        }
                    } else {
                        dealRetryCheck();
                    }
                } catch (Exception e) {
                    // Any failure, such as an unparsable date, skips the expiry decision and
                    // continues with dealRetryCheck.
                    e.printStackTrace();
                    dealRetryCheck();
                    Log.v("remainDays", e.toString());
                }
            }
        };

        // Entry point after the free and trial checks. It decides whether the stored current date
        // needs refreshing through updateNowTime, which leads to the expiry calculation in
        // handlerCheckOriginExpireDate. Otherwise it skips that calculation and goes to
        // dealRetryCheck.
        handlerNowDate = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                kakinType = CommonUtility.getStrProperty(context,
                        R.string.Comm_DT02500_Setting_File,
                        getString(R.string.dt02500_kakin_type));
                String presentDateStr = CommonUtility.getCurrentFormatDateYMDHM();
                String nowDate = CommonUtility.getStrProperty(context,
                        R.string.Comm_DT02500_Setting_File,
                        getString(R.string.dt02500_kakin_NowDate));
                String originExpireDate = CommonUtility.getStrProperty(
                        context,
                        R.string.Comm_DT02500_Setting_File,
                        getString(R.string.dt02500_kakin_pay_endDate));

                // The first eight characters are compared, the day part. A refresh is needed when
                // no date is stored, when the stored day differs from today's, or when an
                // auto-renewing plan's paid end date falls on the stored day.
                if(CommonUtility.isEmpty(nowDate)){
                    CommonUtility.updateNowTime(
                            (Activity) context, handlerCheckOriginExpireDate);
                } else if (!presentDateStr.substring(0, 8)
                        .equals(nowDate.subSequence(0, 8))) {
                    CommonUtility.updateNowTime(
                            (Activity) context, handlerCheckOriginExpireDate);
                } else {
                    boolean isAutoRenewable = "0".equals(kakinType) || "-3".equals(kakinType);
                    // On the same stored day, a non-renewing plan and a renewing plan that does
                    // not end that day both skip the expiry calculation.
                    if (isAutoRenewable) {  // 自動更新
                        if (originExpireDate.substring(0, 8).equals(
                                nowDate.subSequence(0, 8))) {
                            CommonUtility.updateNowTime(
                                    (Activity) context, handlerCheckOriginExpireDate);
                        } else {
                            // RB,SKUチェック
                            dealRetryCheck();
                        }
                    } else {
                        // RB,SKUチェック
                        dealRetryCheck();
                    }
                }
            }
        };
    }

    // Handlerオブジェクト
    private Handler handlerNowDate;

    /**
     * 無料キャンペーンのチェック
     */
    private void dealFreeCheck(){
        // Reads the stored remaining-day count. A negative, missing or unparsable value triggers a
        // fetch of the free campaign period, answered in handlerCheckFreeCampaign; zero or more
        // goes straight to dealKakinCheck.
        try {
            String remainDaysStr = CommonUtility.getStrProperty(context,
                    R.string.Comm_DT02500_Setting_File,
                    context.getString(R.string.dt02500_kakin_remain_Days));
            long remainDays = Integer.parseInt(remainDaysStr);
            if (remainDays < 0) {
                CommonUtility.requestCsv(this,
                        "http://service.example/free/free.html",
                        "",
                        20000,
                        handlerCheckFreeCampaign,
                        false);
            } else {
                dealKakinCheck();
            }
        } catch (Exception e) {
            CommonUtility.requestCsv(this,
                    "http://service.example/free/free.html",
                    "",
                    20000,
                    handlerCheckFreeCampaign,
                    false);
        }
    }

    /**
     * Handles the free-campaign reply, a comma-separated start and end. With arg1 of 0 or fewer
     * than two fields the campaign is ignored. Otherwise both values are stored for
     * handlerCheckOriginExpireDate, and while the current time lies inside the range the M0080
     * notice is shown first. Every path ends in dealKakinCheck.
     */
    Handler handlerCheckFreeCampaign = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            if(waitingDialog != null && !isFinishing()) {
                waitingDialog.dismiss();
            }

            String[] campaignDates = msg.obj.toString().split(",");
            // A one-field reply, or an empty one, counts as no campaign. Any stored campaign from
            // an earlier reply is left as it was.
            if (msg.arg1 == 0 || campaignDates.length <=1) {
                dealKakinCheck();
                return;
            }
            // Both values must be plain digits; they are compared with the current time as long
            // numbers.
            Long beginDate = Long.parseLong(campaignDates[0]);
            Long endDate = Long.parseLong(campaignDates[1]);

            // キャンペーン設定
            long nowDate = Long.parseLong(CommonUtility.getCurrentFormatDateYMDHM());

            CommonUtility.setStrProperty(context,
                    R.string.Comm_DT00100_Setting_File,
                    context.getString(R.string.Comm_DT00100_freeStart),
                    Long.toString(beginDate));
            CommonUtility.setStrProperty(context,
                    R.string.Comm_DT00100_Setting_File,
                    context.getString(R.string.Comm_DT00100_freeEnd),
                    Long.toString(endDate));

            // Outside the campaign, or before it starts, nothing is shown and the check goes on
            // directly.
            if (beginDate > nowDate || nowDate > endDate) {
                dealKakinCheck();
                return;
            }

            CommonUtility.showErrorMessage(context, R.string.Message_M0080,
                    new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface arg0, int arg1) {
                            dealKakinCheck();
                        }
                    });
        }
    };

    /**
     * 課金チェック
     */
    private void dealKakinCheck(){
        // A missing kakin_type, or "-2" left by an unfinished trial request, means trial
        // information must be fetched. Any other value continues in handlerNowDate.
        String payType = CommonUtility.getStrProperty(context,
                R.string.Comm_DT02500_Setting_File,
                getString(R.string.dt02500_kakin_type));

        if (CommonUtility.isEmpty(payType) || "-2".equals(payType)) {
            // The device's MAC address is sent encrypted as device_id. An empty address is sent as
            // an empty value.
            String macInfo = CommonUtility.getLocalMacAddress(context);
            String parameters = "device_id=";
            // 暗号化
            if (macInfo.length() != 0) {
                macInfo = CommonUtility.Encrypt(macInfo, null);
            }
            parameters += macInfo;
            // Until handlerGetTrial overwrites them, these two values send the next resume through
            // the campaign check and back to this trial request.
            CommonUtility.setStrProperty(context, R.string.Comm_DT02500_Setting_File,
                    context.getString(R.string.dt02500_kakin_remain_Days), "-1");
            // 体験版情報の取得中は-2
            CommonUtility.setStrProperty(context, R.string.Comm_DT02500_Setting_File,
                    getString(R.string.dt02500_kakin_type), "-2");

            // The reply is handled by handlerGetTrial, which always moves on to handlerNowDate or
            // dealRetryCheck.
            CommonUtility.requestCsv(this,
                    "https://service.example/reg/getTrialInfoSp.php",
                    parameters,
                    20000,
                    handlerGetTrial, false);

        } else {
            Message message = new Message();
            handlerNowDate.sendMessage(message);
        }
    }

    /**
     * 課金再チェック
     */
    private void dealRetryCheck() {
        // 再試行用の情報
        buyTypeR = CommonUtility.getStrProperty(context,
                R.string.Comm_DT02500_Setting_File,
                getString(R.string.dt02500_kakin_user_buyType_re));
        userFinishDateStr = CommonUtility.getStrProperty(context,
                R.string.Comm_DT02500_Setting_File,
                getString(R.string.dt02500_kakin_user_finish_Date));
        token = CommonUtility.getStrProperty(context,
                R.string.Comm_DT02500_Setting_File,
                getString(R.string.dt02500_kakin_user_buy_token));
        String skuRetry = CommonUtility.getStrProperty(context,
                R.string.Comm_DT02500_Setting_File,
                getString(R.string.dt02500_kakin_user_sku_re));

        // Decides the retry path. With both the retry type and the finish date present, the
        // purchase is registered. With the finish date missing but a retry SKU present, the
        // subscription expiry is looked up first. Every other combination, meaning no SKU or a
        // finish date without a type, asks Google Play for in-app purchases instead.
        if (CommonUtility.isEmpty(buyTypeR) ||
                CommonUtility.isEmpty(userFinishDateStr)) {
            if (CommonUtility.isEmpty(skuRetry) ||
                    !CommonUtility.isEmpty(userFinishDateStr)) {
                dealGooglePlayConnect(new BillingClientStateListener() {
                    @Override
                    public void onBillingSetupFinished(BillingResult billingResult) {
                        int responseCode = billingResult.getResponseCode();
                        if (responseCode == BillingClient.BillingResponseCode.OK) {
                            // A billing setup result other than OK does nothing further.
                            mBillingClient.queryPurchasesAsync(
                                    QueryPurchasesParams.newBuilder().setProductType("inapp").build(),
                                    new PurchasesResponseListener() {
                                        @Override
                                        public void onQueryPurchasesResponse(BillingResult result,
                                                                             List<Purchase> purchases) {
                                            // Only purchases whose first SKU is the seven-day
                                            // product are passed to checkPurchase. A non-empty
                                            // list ends here after those calls, and an empty or
                                            // null list leaves through intent().
                                            if (purchases != null && purchases.size() > 0) {
                                                for (Purchase purchase : purchases) {
                                                    if ("jp.co.zallador.digitaljrtimetablesp.7day"
                                                            .equals(purchase.getSkus().get(0))) {
                                                        checkPurchase(purchase);
                                                    }
                                                }
                                                return;
                                            }
                                            intent();
                                        }
                                    });
                        }
                    }

                    @Override
                    public void onBillingServiceDisconnected() {
                        // A lost billing connection leaves the screen without checking purchases.
                        intent();
                    }
                });
                return;
            }
        }
        // Both remaining cases contact the server, so a spinner that cannot be cancelled blocks
        // input until a reply handler closes it.
        waitingDialog = new ProgressDialog(context);
        waitingDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        waitingDialog.setTitle(R.string.Message_M0061_title);
        waitingDialog.setMessage(getString(R.string.Message_M0061_content));
        waitingDialog.setCancelable(false);
        waitingDialog.show();

        if (CommonUtility.isEmpty(userFinishDateStr)) {
            // With no finish date yet, the stored token and retry SKU identify the subscription.
            // retryExpireDateHandler then registers it.
            String parameters = "token=" + token + "&sku=" + skuRetry;
            CommonUtility.requestCsv(((Activity) context),
                    "https://service.example/reg/iab/getSubscriptionExpireDate.php",
                    parameters,
                    20000,
                    retryExpireDateHandler,
                    false);
        } else {
            String parameters = "os_type=1" + "&purchase_type=" + buyTypeR +
                    "&expire_date=" + userFinishDateStr + "&purchase_token=" + token;
            CommonUtility.requestCsv((Activity) context,
                    "https://service.example/reg/regPurchaseInfoSp.php",
                    parameters,
                    20000, handlerReg, false);
        }
    }

    /**
     * 画面遷移
     */
    private void intent() {
        // Target class passed by the screen that opened this one, under ARGUMENT.
        String gamenid = getIntent().getStringExtra(DT00100.ARGUMENT);
        if (gamenid != null && !gamenid.equals("")) {
            try {
                // A value in Class.toString() form such as "class a.b.C" loses its prefix.
                // CLEAR_TOP returns to an existing instance of that screen. A
                // ClassNotFoundException is only logged and the app stays here.
                String intentClassPath = gamenid.replace("class ", "");
                Class<?> cls = Class.forName(intentClassPath);
                Intent intent = new Intent();
                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                intent.setClass(DT00100.this, cls);
                startActivity(intent);
                finish();
            } catch (ClassNotFoundException e) {
                e.printStackTrace();
            }
        } else {
            // 画面表示
            intent("");
        }
    }

    /**
     * Opens the first content screen and closes this one. A saved bookmark is a comma list whose
     * third field is a screen ID and whose fourth field holds its parameters; when both exist, the
     * class name is made by replacing DT00100 in this class's name with the ID, so the screen must
     * be in the same package. Without a bookmark, DT00600 opens as the top screen.
     */
    private void intent(String currentGamenId) {
        String bookmark = CommonUtility.getStrProperty(DT00100.this, R.string.Comm_Top_Setting_File,
                getString(R.string.Comm_Top_bookmark));
        if (!TextUtils.isEmpty(bookmark)) {
            try {
                // Example: "1,2,DT00400,search_query=x" gives screen DT00400 with params
                // "search_query=x". A record with fewer than four fields leaves a value empty, so
                // nothing is started, yet this screen still finishes.
                String[] data = bookmark.split(",");
                //0,1 isSet,EffectNum
                String gamenid = "";
                String param = "";
                for (int i = 0; i < data.length; i++) {
                    //2 gamenid
                    if (i == 2) {
                        gamenid = data[2];
                    }
                    //3 params
                    if (i == 3) {
                        param = data[3];
                    }

                }
                if (!TextUtils.isEmpty(gamenid) && !TextUtils.isEmpty(param)) {
                    Class<?> cls = Class.forName(this.getClass().getName().replace("DT00100", gamenid));
                    Intent intent = new Intent(this, cls);
                    intent.putExtra("params", param);
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    startActivity(intent);
                }
            } catch (ClassNotFoundException e) {
                e.printStackTrace();
            }
        } else {
            Intent intent = new Intent();
            intent.setClass(DT00100.this, DT00600.class);
            intent.putExtra("isTop", true);
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            startActivity(intent);
        }
        // finish runs in every branch, including after a ClassNotFoundException.
        finish();
        // After the first screen, DT02500 or DT01200 is also started when the error or data-check
        // dialog asked for it. Any other ID starts nothing extra.
        if (!TextUtils.isEmpty(currentGamenId)) {
            if (TextUtils.equals("DT02500", currentGamenId)) {
                Intent intent = new Intent();
                intent.setClass(DT00100.this, DT02500.class);
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(intent);
            } else if (TextUtils.equals("DT01200", currentGamenId)) {
                Intent intent = new Intent();
                intent.setClass(DT00100.this, DT01200.class);
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(intent);
            }
        }
    }


    /**
     * アプリの使用ログを送信する
     */
    private void sendLog() {
        // The pending history is copied into a new file named after the history file plus a
        // timestamp, and the main file is emptied. Visits recorded during the upload therefore go
        // to the main file, and the snapshot in dataRiyoHistory is what gets sent.
        final List<String[]> dataRiyoHistory = CommonUtility.readFileLst(context,
                R.string.Comm_Riyo_History_File);

        final String fileTime = CommonUtility.getCurrentFormatDate();
        CommonUtility.writeFile(context,
                this.getString(R.string.Comm_Riyo_History_File) + fileTime,
                dataRiyoHistory, Context.MODE_APPEND);
        CommonUtility.writeFile(context, this.getString(R.string.Comm_Riyo_History_File),
                "", Context.MODE_PRIVATE);
        // On success only the snapshot file is deleted. On failure, every file whose name contains
        // the history file name, the main file included, is merged into the main file, and the
        // extra files are deleted, so unsent records are tried again on the next resume.
        final Handler handlerRiyo = new Handler(){
            @Override
            public void handleMessage(Message msg) {
                boolean result = (Boolean) msg.obj;
                if (result) {
                    //成功して、新しく作ったfileをデリートします。
                    deleteFile(getString(R.string.Comm_Riyo_History_File) + fileTime);
                } else {
                    List<String[]> dataList = new ArrayList<String[]>();
                    String[] fileList = fileList();
                    for (String fileName : fileList) {
                        if (fileName.contains(getString(R.string.Comm_Riyo_History_File))) {
                            dataList.addAll(CommonUtility.readFileLst(context,
                                    fileName));
                        }
                    }

                    CommonUtility.writeFile(context,
                            DT00100.this.getString(R.string.Comm_Riyo_History_File),
                            dataList, Context.MODE_PRIVATE);

                    for (String fileName : fileList) {
                        if (fileName.contains(getString(R.string.Comm_Riyo_History_File))
                                && !fileName.equals(getString(R.string.Comm_Riyo_History_File))) {
                            deleteFile(fileName);
                        }
                    }
                }
            }
        };

        // ログリスト
        new Thread(new Runnable() {

            @Override
            public void run() {
                boolean result = false;
                // Each record is [log text, timestamp]. The literal text "null" is removed from
                // the log, and the log is URL-encoded as UTF-8. A record that fails to encode is
                // skipped and the others are still sent.
                JSONArray jsonArr = new JSONArray();
                for (String tmpArr[] : dataRiyoHistory) {
                    try {
                        JSONObject logsJson = new JSONObject();
                        logsJson.put("log", URLEncoder.encode(tmpArr[0].replaceAll("null", ""), "UTF-8"));
                        logsJson.put("timestamp", tmpArr[1]);
                        jsonArr.put(logsJson);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    } catch (UnsupportedEncodingException e) {
                        e.printStackTrace();
                    }
                }
                Log.v("logs", jsonArr.toString());
                // 送信
                try {
                    //成功の場合、trueを返す
                    result = sendHttpClientPOSTRequest(
                            "http://service.example/log/log_reception.php", jsonArr, "UTF-8");
                    // A result always reaches handlerRiyo, false on any exception, so the file
                    // clean-up runs after every attempt.
                    Message message = new Message();
                    message.obj = result;
                    handlerRiyo.sendMessage(message);
                } catch (Exception e) {
                    Log.v("Exception", e.toString());
                    e.printStackTrace();
                    Message message = new Message();
                    message.obj = false;
                    handlerRiyo.sendMessage(message);
                }
            }
        }).start();
    }

    /**
     * httpclientによる送信
     *
     * @param code
     */
    private static boolean sendHttpClientPOSTRequest(String path,
                                                     JSONArray jsArray, String code) throws Exception {
        boolean result = false;
        String userName = "";
        String password = "";
        // Credentials embedded as user:password between // and @ are moved into a Basic
        // Authorization header and removed from the URL. The user part must contain a colon, and
        // the regex removes everything after // up to the last @.
        if (path.contains("@")) {
            String urlUserData = path.substring((path.indexOf("//") + 2),
                    path.indexOf("@"));
            userName = urlUserData.split(":")[0];
            password = urlUserData.split(":")[1];
            path = path.replaceAll("(?<=//).*@", "");
        }
        HttpPost httppost = new HttpPost(path);
        // The JSON array is the whole request body, labelled application/json with the given
        // content encoding.
        StringEntity entity = new StringEntity(jsArray.toString());
        // 对参数编码
        entity.setContentEncoding(code);
        entity.setContentType("application/json");
        httppost.setEntity(entity);

        // Connect and socket-read timeouts are both 20 seconds.
        BasicHttpParams httpParameters = new BasicHttpParams();
        // 设置连接超时
        HttpConnectionParams.setConnectionTimeout(httpParameters,
                20000);
        // 设置请求超时
        HttpConnectionParams.setSoTimeout(httpParameters, 20000);

        HttpClient httpClient = new DefaultHttpClient(httpParameters);
        if (CommonUtility.isNotEmpty(userName)) {
            String userPassword = userName + ":" + password;
            // URL_SAFE with NO_WRAP gives a single-line value that uses - and _ in place of + and
            // /.
            httppost.addHeader("Authorization", "Basic " + Base64.encodeToString(userPassword.getBytes(), Base64.URL_SAFE | Base64.NO_WRAP));
        }
        HttpResponse response = httpClient.execute(httppost);
        // Only status 200 counts as success; the response body is not read.
        if (response.getStatusLine().getStatusCode() == 200) {
            result = true;
        } else {
            Log.v("response", String.valueOf(response.getStatusLine()
                    .getStatusCode()));
        }
        return result;
    }


    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    /**
     * Handles a seven-day in-app purchase found by dealRetryCheck. A null purchase just leaves
     * through intent(). Otherwise an end date is derived from the purchase; if it is later than
     * the stored paid end date, or none is stored, the purchase is registered through handlerReg.
     * Otherwise the purchase adds no time and is consumed before the screen moves on.
     */
    private void checkPurchase(Purchase purchase) {
        if (purchase == null) {
            intent();
        } else {
            //buyType
            buyTypeR = PurchaseUtility.getPurchaseType(purchase.getSkus().get(0));

            //month
            int monthTime = PurchaseUtility.getPeriodOfPurchaseType(buyTypeR);

            //buyDate
            int tokenAppended = 0;
            // getPurchaseTime is milliseconds since the epoch. It is formatted as yyyyMMddHHmm and
            // combined with the fixed 0 and the product period by getAppendedDay.
            long buyTime = purchase.getPurchaseTime();
            String buyDate = PurchaseUtility.long2String(buyTime, "yyyyMMddHHmm");
            userFinishDateStr = PurchaseUtility.getAppendedDay(buyDate, tokenAppended, monthTime);
            final String payEndDate = CommonUtility.getStrProperty(context,
                    R.string.Comm_DT02500_Setting_File,
                    getString(R.string.dt02500_kakin_pay_endDate));
            // Both end dates are compared as long numbers, and an empty computed date goes
            // straight to consumption.
            if (!CommonUtility.isEmpty(userFinishDateStr)
                    && (CommonUtility.isEmpty(payEndDate) || Long.parseLong(userFinishDateStr) > Long.parseLong(payEndDate))) {
                // This is reached from a billing callback, and dialogs must be created on the UI
                // thread, so the spinner and the request run through runOnUiThread.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        waitingDialog = new ProgressDialog(context);
                        waitingDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
                        waitingDialog.setTitle(R.string.Message_M0061_title);
                        waitingDialog.setMessage(getString(R.string.Message_M0061_content));
                        waitingDialog.setCancelable(false);
                        waitingDialog.show();
                        String parameters = "os_type=1" + "&purchase_type=" + buyTypeR + "&expire_date=" + userFinishDateStr;
                        CommonUtility.requestCsv((Activity) context,
                                "https://service.example/reg/regPurchaseInfoSp.php",
                                parameters, 20000, handlerReg, false);
                    }
                });
            } else {
                // Consuming the purchase clears it from the in-app purchase list that
                // dealRetryCheck queries on later resumes.
                final ConsumeParams consumeParams =
                        ConsumeParams.newBuilder()
                                .setPurchaseToken(purchase.getPurchaseToken())
                                .build();

                ConsumeResponseListener listener = new ConsumeResponseListener() {
                    @Override
                    public void onConsumeResponse(BillingResult billingResult, String purchaseToken) {
                        intent();
                    }
                };

                // intent() runs once consumption reports back, whatever the result.
                mBillingClient.consumeAsync(consumeParams, listener);
            }
        }
    }

    /**
     * Purchase updates pushed by the billing client are not acted on; only the explicit queries
     * drive the flow.
     */
    @Override
    public void onPurchasesUpdated(BillingResult billingResult, List<Purchase> purchases) {

    }
    /**
     * Consumes a purchase and ignores the result. A null purchase does nothing.
     */
    private void consumeCoupon(Purchase purchase) {
        if (purchase == null) {
            return;
        } else {
            final ConsumeParams consumeParams =
                    ConsumeParams.newBuilder()
                            .setPurchaseToken(purchase.getPurchaseToken())
                            .build();

            ConsumeResponseListener listener = new ConsumeResponseListener() {
                @Override
                public void onConsumeResponse(BillingResult billingResult, String purchaseToken) {}
            };

            mBillingClient.consumeAsync(consumeParams, listener);
        }
    }

    /**
     * The back key does nothing on this screen.
     */
    @Override
    public void onBackPressed() {
    }

    private void touchEventRight() {
    }

    @Override
    protected void onRestart() {

        super.onRestart();
    }

    @Override
    // 当社のApplicationが一時的にバックグラウンドになる。
    protected void onPause() {


        super.onPause();
    }

    // すべてのlayoutを置いた
    private View getView(String id, Intent intent) {
        // Starts or resumes a child activity under id through the LocalActivityManager and returns
        // its window's decor view.
        return manager.startActivity(id, intent).getDecorView();
    }

    private void init() {
        // Writes the normal text size into the settings file on every creation. A failure is
        // ignored so start-up continues.
        try {
            // 最初ないファイルです。
            CommonUtility.setStrProperty(this, R.string.file_activity_dt00300_settings,
                    getString(R.string.title_dt00300_size),
                    getString(R.string.title_dt00300_normal)
            );
        } catch (Exception e) {

        }
        copyDatFile();
    }

    /**
     * assetsのデータファイルをコピーする
     */
    private void copyDatFile() {
        // Copies bundled data files into the app files directory. Only asset names containing
        // "version" and one of .dat, .add or .ext are copied, each only when no file of that name
        // exists yet, so an existing copy is never replaced. An IOException stops the remaining
        // copies.
        InputStream in = null;
        FileOutputStream out = null;
        try {
            // Lists only the top level of the assets.
            String[] assetFiles = getAssets().list("");
            String jseDataPath = getApplicationContext().getFilesDir().getAbsolutePath() + "/jse_data";
            File jseDataDir = new File(jseDataPath);
            if (!jseDataDir.exists() || !jseDataDir.isDirectory()) {
                jseDataDir.mkdirs();
            }
            String imgPath = getApplicationContext().getFilesDir().getAbsolutePath() + "/img_jr";
            File imgDir = new File(imgPath);
            if (!imgDir.exists() || !imgDir.isDirectory()) {
                imgDir.mkdirs();
            }
            if (assetFiles == null) {
                return;
            }
            for (String fileName : assetFiles) {
                if ((fileName.contains(".dat") || fileName.contains(".add") || fileName.contains(".ext"))
                        && fileName.contains("version")) {
                    // Removing "/jse_data" from the path targets the files directory itself, not
                    // the jse_data folder created above.
                    File outFile = new File(jseDataPath.replaceAll("/jse_data", "") + "/" + fileName);
                    // 未コピーのみ
                    if (!outFile.exists()) {
                        in = getAssets().open(fileName);
                        out = new FileOutputStream(outFile);
                        // Copies in 1 KB chunks until read returns -1. Streams are closed after
                        // each file and again in finally if an error interrupts a copy.
                        byte[] buffer = new byte[1024];
                        int read;
                        while ((read = in.read(buffer)) != -1) {
                            out.write(buffer, 0, read);
                        }
                        out.flush();
                        in.close();
                        out.close();
                    }
                }
            }
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            try {
                if (in != null) {
                    in.close();
                }
                if (out != null) {
                    out.close();
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * 利用履歴を保存する
     */
    private void saveRiyoHistory() {
        // Records a visit as a query string with gamenid=DT00100 and os_type=4. It also lists the
        // types of up to 12 recent bookmarks joined by |, so types A and B give
        // bookmark_gamenid=A|B, and no bookmarks give an empty value. The line is appended with
        // the current time for sendLog.
        List<Map<String, Object>> listData = getBoomarkData();
        StringBuilder bookmarkStringB = new StringBuilder();
        for (Map<String, Object> map : listData) {
            bookmarkStringB.append(map.get("type"));
            bookmarkStringB.append("|");
        }

        String bookmarkStr = bookmarkStringB.toString();

        if (bookmarkStr.endsWith("|")) {
            bookmarkStr = bookmarkStr.substring(0, bookmarkStr.length() - 1);
        }
        StringBuilder sb = new StringBuilder();
        sb.append("gamenid");
        sb.append("=");
        sb.append("DT00100");
        sb.append("&");
        sb.append("bookmark_gamenid");
        sb.append("=");
        sb.append(bookmarkStr);
        sb.append("&");
        sb.append("os_type");
        sb.append("=");
        sb.append("4");

        Log.v("DT00100RIYO", sb.toString());
        String currentDate = CommonUtility.getCurrentFormatDate2();
        CommonUtility.writeFile(this, R.string.Comm_Riyo_History_File,
                new String[]{sb.toString(), currentDate}, Context.MODE_APPEND);
    }

    /**
     * 検索画面へ遷移する
     */
    private void searchFunc(String type, String keyWord) {
        // Opens DT00400 with params gamenid=DT00400&search_query=<keyword>&search_type=<type>. The
        // keyword is inserted exactly as given.
        Intent intent = new Intent();
        intent.setClass(context, DT00400.class);
        intent.putExtra("params", "gamenid" + "=DT00400&" +
                "search_query=" + keyWord + "&" + "search_type" + "=" + type);
        context.startActivity(intent);
    }

    private void koshin() {
    }

    /**
     * Full-width spaces are removed before the emptiness check, so input made only of them is
     * rejected with the M0024 dialog and false.
     */
    private boolean editTextCheck() {
        if (CommonUtility.isNotEmpty(edit1_2.getText().toString()
                .replaceAll("　", ""))) {
            return true;
        } else {
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setMessage(getString(R.string.Message_M0024));
            builder.setCancelable(false);
            builder.setPositiveButton(getString(R.string.ok),
                    new android.content.DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                        }
                    });
            AlertDialog alert = builder.create();
            alert.show();

            return false;
        }
    }

    /**
     * Starts the JSE00101 load on a worker thread. It then shows the image saved by an earlier
     * handler00101 run at once, and the reply may replace it later.
     */
    private void requestJRImageURL() {
        Map<String, String> texts = new HashMap();
        texts.put("target", "JSE00101");
        try {
            testCSVload(texts, handler00101);
        } catch (Exception e) {
            e.printStackTrace();
        }
        sharedPreferencesIMG = context.getSharedPreferences("IMG", Context.MODE_PRIVATE);
        // An empty or unreadable path makes decodeFile return null, so the background stays
        // unchanged until the reply arrives.
        String jrURL = sharedPreferencesIMG.getString("imgURL", "");
        try {
            bitMap = BitmapFactory.decodeFile(jrURL);
        } catch (OutOfMemoryError e) {
            System.gc();
        }
        if (bitMap != null) {
            // 画像を取得
            BitmapDrawable d = new BitmapDrawable(getResources(), bitMap);
            // dt00200の背景画像
            ImageView vi = findViewById(R.id.back_bg);
            vi.setImageDrawable(d);
        }

    }

    /* 運行会社を表示するする **/
    private void unkou() {
        // Builds the operating-status list. A GET with the enabled area IDs fills unkouCSVData,
        // handlerListView turns the body into area rows, and initUunkouLine then adds line rows.
        // With no enabled areas it goes to the line step directly.
        unkouAdapterList = new ArrayList();
        handlerListView = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                if (!isFinishing()) {
                    boolean result = (Boolean) msg.obj;
                    if (result) {
                        // Area rows are used only when the body parses, its error code is "0" and
                        // it has at least one entry. Every outcome, failures included, still
                        // continues to the line step.
                        DT00100UNKO unko = analyzeUnkoCSVData(unkouCSVData);
                        if (unko != null) {
                            if ("0".equals(unko.errorJoho.getErrCode())) {
                                if (unko.unkouResult.size() != 0) {
                                    unkouAdapterList = getUnkouData(unko.unkouResult);
                                }
                            }
                        }
                    }
                    initUunkouLine();
                }
            }
        };
        postUnkouID = getUnkouSettings();
        if (CommonUtility.isNotEmpty(postUnkouID)) {
            // postFlag is shared with the worker in initUunkouLine. Each worker resets it before
            // its request and posts its own value in the message.
            new Thread(new Runnable() {
                @Override
                public void run() {
                    postFlag = false;
                    Map<String, String> values = new HashMap<String, String>();
                    values.put("areaid", postUnkouID);
                    try {
                        // The areaid parameter holds IDs joined by |, URL-encoded as UTF-8 by the
                        // helper.
                        postFlag = sendHttpClientGETRequest("https://info.example/sp/digital/unko_umu_fukusu.php",
                                values, "UTF-8");
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    Message message = new Message();
                    message.obj = postFlag;
                    handlerListView.sendMessage(message);
                }
            }).start();

        } else {
            initUunkouLine();
        }
    }

    /**
     * Adds the user's saved lines to the list. When line info is stored, a worker posts it as the
     * line parameter and handlerUnkouLine builds the adapter. Otherwise the adapter is built from
     * the area rows alone, and only when there are any.
     */
    private void initUunkouLine() {
        String lineInfo = getUnkouLineInfo();
        if (CommonUtility.isNotEmpty(lineInfo)) {
            new Thread(new Runnable() {
                @Override
                public void run() {
                    postFlag = false;
                    Map<String, String> values = new HashMap<String, String>();

                    values.put("line", lineInfo);
                    try {
                        postFlag = sendHttpClientPOSTRequest(
                                "https://info.example/sp/digital/diainfo_line/check_diainfo_line.php",
                                values, "Shift_JIS");
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    Message message = new Message();
                    message.obj = postFlag;
                    handlerUnkouLine.sendMessage(message);
                }
            }).start();
        } else {
            if (unkouAdapterList.size() > 0) {
                unkouAdapter = new DT00100ListViewAdapter(
                        context, unkouAdapterList);
                int textSize = 18;
                String size = CommonUtility.getStrProperty(context, R.string.file_activity_dt00300_settings,
                        getString(R.string.title_dt00300_size));
                // Text size is 18, or 21 when the stored size setting ends with the large label.
                if (size.endsWith(getString(R.string.title_dt00300_large))) {
                    textSize = 21;
                }
                unkouAdapter.setTextSize(textSize);
            }
        }
    }

    /**
     * Reply layout: status line "0", then a count, then that many rows of "area,company,line
     * name,flag". Example: "0\n1\nA,B,L,1" adds one row labelled L followed by the
     * ari_activity_dt00100 text. With no body the data is one empty string, which fails the status
     * test and falls back to the area rows.
     */
    Handler handlerUnkouLine = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            String[] unkouLineDatas = new String[]{""};
            if (unkouLineCSVData != null) {
                unkouLineDatas = unkouLineCSVData.split("\n", -1);
                Log.v("unkouLineCSVData", unkouLineCSVData);
            }
            int textSize = 18;
            String size = CommonUtility.getStrProperty(context, R.string.file_activity_dt00300_settings,
                    getString(R.string.title_dt00300_size));
            if (size.endsWith(getString(R.string.title_dt00300_large))) {
                textSize = 21;
            }
            boolean result = (Boolean) msg.obj;
            if (result && "0".equals(unkouLineDatas[0])) {
                // The count must match the number of rows that follow, since each index from 2 to
                // count+1 is read.
                int count = Integer.parseInt(unkouLineDatas[1]);
                List<UnkouLine> dataList = new ArrayList<UnkouLine>();

                for (int i = 0; i < count; i++) {
                    // The -1 limit keeps trailing empty fields, so a row such as "A,B,L," still
                    // has four fields with an empty flag.
                    String[] unkouLineDataArray = unkouLineDatas[2 + i].split(",", -1);
                    UnkouLine unkouLine = new UnkouLine();
                    unkouLine.setAreaID(unkouLineDataArray[0]);
                    unkouLine.setCompanyID(unkouLineDataArray[1]);
                    unkouLine.setLineName(unkouLineDataArray[2]);
                    unkouLine.setJoho(unkouLineDataArray[3]);
                    dataList.add(unkouLine);
                }
                // Line rows are appended after any area rows from handlerListView, so areas come
                // first in the list.
                unkouAdapterList.addAll(getUnkouLineData(dataList));
                unkouAdapter = new DT00100ListViewAdapter(
                        context, unkouAdapterList);
                unkouAdapter.setTextSize(textSize);
                Log.v("listViewPos", String.valueOf(scrollPos));
                Log.v("listViewTop", String.valueOf(scrollTop));
            } else {
                if (unkouAdapterList.size() > 0) {
                    unkouAdapter = new DT00100ListViewAdapter(
                            context, unkouAdapterList);
                    unkouAdapter.setTextSize(textSize);
                }
            }
        }
    };

    /**
     * Starts the JSE00102 data-update check with type 0; the reply goes to handler00102.
     */
    private void update() {
        Map<String, String> texts = new HashMap();
        texts.put("target", "JSE00102");
        texts.put("type", "0");
        testCSVload(texts, handler00102);
    }

    /**
     * Parses a JSE00102 reply. Index 1 is the error record, index 2 is "flag[,version]", index 3
     * the entry count, and each following line "label,size". For an error line with code 0
     * followed by "1,5", "2", "A,10" and "B,20", the result has flag 1, version 5 and two entries.
     * With any other code only errorJoho is filled.
     */
    public JSE00102DTO analyzeJSE00102Csv(String returnResult) {
        String[] array = returnResult.split("\n");

        JSE00102DTO data = new JSE00102DTO();
        data.errorJoho = new ErrorJoho(array[1]);

        if ("0".equals(data.errorJoho.getErrCode())) {
            String[] flags = array[2].split(",", -1);
            // A flag line without a comma sets only Flag and leaves version unset.
            if (flags.length < 2) {
                data.Flag = flags[0];
            } else {
                data.Flag = flags[0];
                data.version = flags[1];
            }

            int count = Integer.valueOf(array[3]);
            data.count = count;
            data.updateLabel = new String[count];
            data.updateSize = new String[count];
            for (int i = 0; i < count; i++) {
                String update = array[4 + i];
                String[] updates = update.split(",", -1);
                data.updateLabel[i] = updates[0];
                data.updateSize[i] = updates[1];
            }
        }
        return data;
    }

    /**
     * Parses a JSE00101 reply. Index 1 is the error record, and when its code is "0", index 2 is
     * the image path; the first line is not read.
     */
    private JSE00101DTO analyzeJSE00101Csv(String returnResult) {
        String[] array = returnResult.split("\n");

        JSE00101DTO data = new JSE00101DTO();
        data.errorJoho = new ErrorJoho(array[1]);

        if ("0".equals(data.errorJoho.getErrCode())) {
            data.jrURL = array[2];
        }
        return data;
    }

    // マルチスレッドによる起動
    public class MyThread extends Thread {
        private String paramsStr;
        private Handler handler;

        public MyThread(String paramsStr, Handler handler) {
            this.paramsStr = paramsStr;
            this.handler = handler;
        }

        /**
         * Runs loadCsv off the main thread and posts the result to the given handler. arg1 is set
         * to 1 for every message from this thread, and a null body is passed on unchanged as obj.
         */
        @Override
        public void run() {
            Message message = new Message();
            message.arg1 = 1;
            message.obj = CommonUtility.loadCsv(paramsStr);
            handler.sendMessage(message);
        }
    }

    // エラーメッセージ Dialogを表示
    private void showErrMsg(String message) {
        // Posts to the main looper so billing callbacks can raise the dialog too. The positive
        // button calls intent("DT02500"), which opens the usual first screen and then starts the
        // purchase screen. The negative button just leaves through intent().
        Handler handlerErrMsg = new Handler(Looper.getMainLooper());
        handlerErrMsg.post(()-> {
            new AlertDialog.Builder(context).setMessage(message)
                    .setCancelable(false)
                    .setPositiveButton("チケット購入画面", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            CommonUtility.getStrProperty(context, R.string.Comm_DT02700_Setting_File,
                                    getString(R.string.dt02700_riyou_flag));
                            intent("DT02500");
                            dialog.dismiss();
                        }
                    }).setNegativeButton("閉じる", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                    intent();
                }
            }).create().show();
        });
    }

    /**
     * Shown when handler00102 reports flag 1. The only button opens DT01200 the same way
     * intent("DT02500") opens the purchase screen.
     */
    private void showDataCheckMsg(String message){
        new AlertDialog
                .Builder(context, R.style.dialogDefault)
                .setMessage(message)
                .setCancelable(false)
                .setPositiveButton("OK", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        intent("DT01200");
                        dialog.dismiss();
                    }
                })
                .create()
                .show();
    }

    /**
     * Joins the stored area IDs of the enabled regions, in the order of the 11 labels below. Each
     * label is a boolean key in the settings file and a string key in the unkou ID file. Enabled
     * ones add their ID and a |, and the last | is cut. With only the second and fifth enabled and
     * IDs a and b, the result is "a|b"; with none enabled it is empty.
     */
    private String getUnkouSettings() {
        final int LENGTH = 11;
        String activityDT00300Settings = getString(R.string.file_activity_dt00300_settings);
        String[] units = new String[]{
                getString(R.string.title_dt00300_shinKanSen),
                getString(R.string.title_dt00300_hoKkaiDo),
                getString(R.string.title_dt00300_toHoKu),
                getString(R.string.title_dt00300_kanToKoShiNeTsu),
                getString(R.string.title_dt00300_shiNeTsu),
                getString(R.string.title_dt00300_toKai),
                getString(R.string.title_dt00300_hoKuRiKu),
                getString(R.string.title_dt00300_kinKi),
                getString(R.string.title_dt00300_chuGoKo),
                getString(R.string.title_dt00300_shiKoKu),
                getString(R.string.title_dt00300_kyuSyu),
        };
        boolean[] values = new boolean[LENGTH];
        sharedPreferencesUnkou = getSharedPreferences(getString(R.string.file_activity_dt00300_unkouID),
                Context.MODE_PRIVATE);
        sharedPreferences = getSharedPreferences(activityDT00300Settings,
                Context.MODE_PRIVATE);
        StringBuilder contentStringB = new StringBuilder();
        for (int i = 0; i < LENGTH; i++) {
            values[i] = sharedPreferences.getBoolean(units[i], false);
            if (values[i]) {
                String content = sharedPreferencesUnkou.getString(units[i], "");
                contentStringB.append(content);
                contentStringB.append("|");
            }
        }
        String contentStr = contentStringB.toString();
        if (contentStr.endsWith("|")) {
            contentStr = contentStr.substring(0, contentStr.length() - 1);
        }
        return contentStr;
    }

    private String getUnkouLineInfo() {
        String dt02600LineInfo = getString(R.string.dt02600_unkou_line_info);
        // Line info saved by the DT02600 settings. An empty value makes initUunkouLine skip the
        // line request.
        String str = CommonUtility.getStrProperty(context, R.string.Comm_DT02600_Setting_File, dt02600LineInfo);
        Log.v("getUnkouLineInfo", str);
        return str;
    }

    /**
     * 記録ファイル（unkou_id） 更新
     */
    private void writeFile(String fileName) {
        //sharedPreferencesをリセットします。
        sharedPreferencesUnkou = getSharedPreferences(fileName, Context.MODE_PRIVATE);
        // Stores each area pair as name to ID in the given preferences file, the form
        // getUnkouSettings reads back. commit writes synchronously.
        editor = sharedPreferencesUnkou.edit();
        for (int i = 0; i < area.length; i++) {
            editor.putString(area[i][0], area[i][1]);
        }
        editor.commit();
    }

    /**
     * Parses a JSE01200 reply whose first line is the error record. A non-zero code is shown to
     * the user, and only errorJoho is filled in the result.
     */
    private JSE01200DTO analyzeJSE01200Csv(String returnResult) {
        String[] array = returnResult.split("\n");
        ErrorJoho errorJoho = new ErrorJoho(array[0]);
        JSE01200DTO result = new JSE01200DTO();
        result.errorJoho = errorJoho;

        if (!"0".equals(errorJoho.getErrCode())) {
            CommonUtility.showErrorMessage(this, errorJoho.getErrMsg());
        }
        return result;
    }

    /**
     * The client is built once, with this activity as purchase listener and pending purchases
     * enabled. Each call then starts a connection that reports to the given listener.
     */
    private void dealGooglePlayConnect(BillingClientStateListener listener) {
        if(null == mBillingClient) {
            mBillingClient = BillingClient.newBuilder(this)
                    .setListener(DT00100.this)
                    .enablePendingPurchases()
                    .build();
        }
        mBillingClient.startConnection(listener);
    }

    private void dealUpdateAutoRenewable() {
        // Asks Google Play for subscriptions. A first pass records which of the two monthly
        // products are present; when only the campaign product is, kakin_type becomes "-3" and is
        // still treated as auto-renewing. A second pass takes the first purchase of either
        // product: a PURCHASED one has its expiry fetched for checkExpireDateHandler, and any
        // other state shows M0041.
        mBillingClient.queryPurchasesAsync(
                QueryPurchasesParams.newBuilder().setProductType("subs").build(),
                new PurchasesResponseListener() {
                    @Override
                    public void onQueryPurchasesResponse(BillingResult billingResult, List<Purchase> purchases) {
                        boolean hasValidPurchase= false;
                        boolean hasValidPurchaseCampaign= false;

                        if (purchases != null && purchases.size()>0) {
                            for (Purchase purchase : purchases) {
                                if ("jp.co.zallador.digitaljrtimetablesp.auto.1mon".equals(purchase.getSkus().get(0))) {
                                    hasValidPurchase = true;
                                } else if ("jp.co.zallador.digitaljrtimetablesp.auto.1mon.campaign"
                                        .equals(purchase.getSkus().get(0))) {
                                    hasValidPurchaseCampaign = true;
                                }
                            }

                            // キャンペーン版のみの場合
                            if (!hasValidPurchase) {
                                if (hasValidPurchaseCampaign) {
                                    kakinType = "-3";
                                    CommonUtility.setStrProperty(context, R.string.Comm_DT02500_Setting_File,
                                            getString(R.string.dt02500_kakin_type), kakinType);
                                }
                            }
                        }

                        if (purchases != null && purchases.size()>0) {
                            for (Purchase purchase : purchases) {
                                boolean isCheck = false;
                                if ("jp.co.zallador.digitaljrtimetablesp.auto.1mon".equals(purchase.getSkus().get(0))) {
                                    isCheck = true;
                                } else if ("jp.co.zallador.digitaljrtimetablesp.auto.1mon.campaign"
                                        .equals(purchase.getSkus().get(0))) {
                                    isCheck = true;
                                }
                                if (isCheck) {
                                    if (purchase.getPurchaseState() == Purchase.PurchaseState.PURCHASED) {
                                        String parameters = "token=" + purchase.getPurchaseToken() + "&sku="
                                                + purchase.getSkus().get(0);
                                        CommonUtility.requestCsv(((Activity) context),
                                                "https://service.example/reg/iab/getSubscriptionExpireDate.php",
                                                parameters,
                                                20000,
                                                checkExpireDateHandler,
                                                false);
                                    } else {
                                        showErrMsg(getString(R.string.Message_M0041));
                                    }
                                    // Only the first matching purchase is checked.
                                    break;
                                }
                            }
                        } else {
                            // A null or empty subscription list shows the purchase dialog.
                            showErrMsg(getString(R.string.Message_M0041));
                        }

                        // The spinner, if one is showing, is closed whatever the outcome.
                        if (null!=waitingDialog && !isFinishing()) {
                            waitingDialog.dismiss();
                        }
                    }
                });
    }

    /**
     * WebView client for the ad view. HTTP authentication is answered with the credentials given
     * through the setters. URLs containing "redirect" open in an outside app through ACTION_VIEW,
     * and URLs with a gamenid query parameter open that activity of this package with the whole
     * query as params.
     */
    public class ADWebViewClient extends WebViewClient {
        private String urlName;
        private String urlPassword;

        public void setUrlName(String urlName) {
            this.urlName = urlName;
        }

        public void setUrlPassword(String urlPassword) {
            this.urlPassword = urlPassword;
        }

        Context c;

        public ADWebViewClient(Context c) {
            this.c = c;
        }

        @Override
        public void onReceivedHttpAuthRequest(final WebView view, final HttpAuthHandler handler, final String host, final String realm) {

            // The same credentials answer every challenge, whatever the host or realm.
            handler.proceed(this.urlName, this.urlPassword);
        }

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            if (url.contains("redirect")) {

                Uri uri = Uri.parse(url);
                Intent intent = new Intent("android.intent.action.VIEW", uri);
                c.startActivity(intent);
                return true;

            } else {

                Uri uri = Uri.parse(url);
                String query = uri.getQuery();
                // A URL without a query is left to the default WebView handling.
                if (query == null) {
                    return super.shouldOverrideUrlLoading(view, url);
                }
                Map<String, String> paramMap = CommonUtility.getParamtersMap(uri.getQuery()
                        .toString());
                if (paramMap.get("gamenid") != null) {
                    String gamenid = paramMap.get("gamenid");
                    Intent intent = new Intent();
                    // Example: a query gamenid=DT00400&x=1 opens the DT00400 class in the
                    // package's activity subpackage, with params "gamenid=DT00400&x=1".
                    intent.setClassName(c, c.getPackageName() + ".activity." + gamenid);
                    intent.putExtra("params", uri.getQuery().toString());
                    c.startActivity(intent);
                    return true;
                } else {
                    return super.shouldOverrideUrlLoading(view, url);
                }
            }
        }

        @Override
        public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
            super.onReceivedError(view, errorCode, description, failingUrl);
            // A failed load hides the view instead of showing an error page.
            view.setVisibility(View.INVISIBLE);
        }
    }

    // ポジション置換
    public class MyViewPagerAdapter extends PagerAdapter {
        private List<View> mListViews;

        public MyViewPagerAdapter(List<View> mListViews) {
            this.mListViews = mListViews;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            container.removeView(mListViews.get(position));
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            // Pages are the fixed views given to the constructor. Each is added at index 0 when
            // shown and removed when destroyed, and isViewFromObject compares by identity because
            // the view itself serves as the page key.
            container.addView(mListViews.get(position), 0);
            return mListViews.get(position);
        }

        @Override
        public int getCount() {
            return mListViews.size();
        }

        @Override
        public boolean isViewFromObject(View arg0, Object arg1) {
            return arg0 == (arg1);
        }
    }

    private DT00100ImageAdapter adapter;

    /**
     * Reads bookmarks newest first, walking back from the last record and examining at most 12.
     * Only records with exactly five fields are kept, with %0a in title, type and info turned into
     * line breaks. The counter counts records examined, not kept, so fewer than 12 can come back
     * even when more exist.
     */
    private List<Map<String, Object>> getBoomarkData() {
        List<Map<String, Object>> bookmarkDatas = new ArrayList<Map<String, Object>>();
        List<String[]> fileData = CommonUtility.readFileLst(DT00100.this,
                R.string.Comm_BOOKMARK_File);
        if (fileData.size() != 0) {
            Integer startPosition = fileData.size() - 1;
            for (Integer i = 0; i < 12 && startPosition >= 0; i++, startPosition--) {
                Map<String, Object> map = new HashMap<String, Object>();

                String[] bookmarkLine = fileData.get(startPosition);
                String[] recordLine = fileData.get(startPosition);
                if (recordLine.length == 5) {
                    map.put("title", bookmarkLine[0].replaceAll("%0a", "\n"));
                    map.put("type", bookmarkLine[2].replaceAll("%0a", "\n"));
                    map.put("info", bookmarkLine[3].replaceAll("%0a", "\n"));
                    bookmarkDatas.add(map);
                }
            }
        }
        return bookmarkDatas;
    }


    // 運航会社CSVデータを解析する
    private DT00100UNKO analyzeUnkoCSVData(String uUnkoCSVData) {
        // Parses the area status body. Line one is the error record; when its code is "0", every
        // later line "id,flag" becomes a map entry, and a later duplicate replaces an earlier one.
        // An empty or null body returns null.
        DT00100UNKO unkouData = null;
        if (CommonUtility.isNotEmpty(uUnkoCSVData)) {
            String[] unkoCSVData = uUnkoCSVData.split("\n");
            unkouData = new DT00100UNKO();

            // エラー情報設置
            unkouData.errorJoho = new ErrorJoho(unkoCSVData[0]);
            // エラーコード
            String errCode = unkouData.errorJoho.getErrCode();
            if ("0".equals(errCode)) {
                HashMap<String, String> unkouResult = new HashMap<String, String>();
                // 運行情報（ハッシュ）
                for (int i = 0; i < unkoCSVData.length - 1; i++) {
                    String[] unkou = unkoCSVData[i + 1].split(",", -1);
                    unkouResult.put(unkou[0], unkou[1]);
                }
                unkouData.unkouResult = unkouResult;
            }
        }
        return unkouData;
    }

    // 運輸会社名一覧
    private List<String[]> getUnkouData(HashMap<String, String> unkouResult) {
        // Turns area statuses into list rows ordered by the area table. The first pass builds a
        // label for each matching area and records its ID in unkouInfo at the same index as the
        // label in result. The second pass walks the area table, and i counts the labels skipped,
        // so unkouInfo[i] is the ID of the label found.
        List<String> result = new ArrayList<String>();

        String[] unkouInfo = new String[unkouResult.size()];
        int j = 0;
        int i = 0;
        Set<String> keySet = unkouResult.keySet();
        for (String unkouID : keySet) {
            String keyValue = unkouResult.get(unkouID);
            for (j = 0; j < area.length; j++) {
                if (area[j][1].equals(unkouID)) {
                    unkouInfo[i] = unkouID;
                    i++;

                    StringBuilder builder = new StringBuilder();
                    builder.append(area[j][0]);
                    // Every area except the Shinkansen entry gets the area suffix appended to its
                    // name.
                    if (!getString(R.string.title_dt00300_shinKanSen).equals(area[j][0])) {
                        builder.append(getString(R.string.title_dt00300_area));
                    }
                    // Flag "1" appends the ari text and any other value appends the arimasen text.
                    // The row flag below is derived back from that text.
                    if (keyValue.equals("1")) {
                        String arii = getString(R.string.ari_activity_dt00100);
                        builder.append(" ");
                        builder.append(arii);
                    } else {
                        String arii = getString(R.string.arimasen_activity_dt00100);
                        builder.append(" ");
                        builder.append(arii);
                    }
                    result.add(builder.toString());
                }
            }
        }

        // 表示順序を変える
        List<String[]> changedResult = new ArrayList<String[]>();
        for (j = 0; j < area.length; j++) {
            i = 0;
            for (String temp : result) {
                if (!temp.startsWith(area[j][0])) {
                    i++;
                    continue;
                }
                if (temp.contains(getString(R.string.arimasen_activity_dt00100))) {
                    // Only the first label that starts with the area name is used, as the break
                    // below shows. The row layout [label, id, "area", flag] is shared with
                    // getUnkouLineData, which puts "line" and the line name in those places.
                    changedResult.add(new String[]{temp, unkouInfo[i], "area", "0"});
                } else {
                    changedResult.add(new String[]{temp, unkouInfo[i], "area", "1"});
                }
                //ループ終了。
                break;
            }
        }

        return changedResult;
    }

    // 運行路線表示
    private List<String[]> getUnkouLineData(List<UnkouLine> unkouLineList) {
        // Builds [label, line name, "line", flag] rows, where the label is the line name plus the
        // ari text for flag "1" or the arimasen text otherwise.
        List<String[]> changedResult = new ArrayList<String[]>();
        for (UnkouLine line : unkouLineList) {
            StringBuilder builder = new StringBuilder();
            builder.append(line.getLineName());
            if (line.getJoho().equals("1")) {
                String arii = getString(R.string.ari_activity_dt00100);
                builder.append(" ");
                builder.append(arii);
            } else {
                String arii = getString(R.string.arimasen_activity_dt00100);
                builder.append(" ");
                builder.append(arii);
            }
            changedResult.add(new String[]{builder.toString(), line.getLineName(), "line", line.getJoho()});
        }
        return changedResult;
    }

    /**
     * ネットワークを経由して、サーバからデータを取得する。
     *
     */
    private void testCSVload(Map<String, String> texts, Handler handler) {
        // Joins the map as key=value pairs separated by & and drops the final &. For example,
        // target=JSE00102 and type=0 give "target=JSE00102&type=0" or the reverse, because HashMap
        // order is not fixed. The map must not be empty, or deleting at index -1 throws.
        StringBuilder sb = new StringBuilder();
        Set<String> keys = texts.keySet();
        for (String key : keys) {
            sb.append(key);
            sb.append("=");
            sb.append(texts.get(key));
            sb.append("&");
        }
        sb.deleteCharAt(sb.length() - 1);

        String paramsStr = sb.toString();
        MyThread myThread = new MyThread(paramsStr, handler);
        myThread.start();
    }

    /**
     * GET 方式で取得
     *
     * @param path
     * @param params
     * @param encode
     * @throws Exception
     */
    private static boolean sendHttpClientGETRequest(String path,
                                                    Map<String, String> params, String encode) throws Exception {
        // Builds path?key=value&..., URL-encoding each value with the given charset and dropping
        // the final character; with an empty map that character is the ?. On status 200 the body,
        // decoded with the same charset, is left in unkouCSVData for handlerListView. The return
        // value only says whether that happened.
        boolean result = false;

        StringBuilder urlStringB = new StringBuilder(path);
        urlStringB.append("?");
        for (Map.Entry<String, String> entry : params.entrySet()) {
            urlStringB.append(entry.getKey()).append("=");
            urlStringB.append(URLEncoder.encode(entry.getValue(), encode));
            urlStringB.append("&");
        }
        urlStringB.deleteCharAt(urlStringB.length() - 1);
        String url = urlStringB.toString();
        String userName = "";
        String password = "";
        if (url.contains("@")) {
            String urlUserData = url.substring((url.indexOf("//") + 2),
                    url.indexOf("@"));
            userName = urlUserData.split(":")[0];
            password = urlUserData.split(":")[1];
            // Embedded user:password is moved into a Basic header as in the JSON POST helper, and
            // the same colon rule applies.
            url = url.replaceAll("(?<=//).*@", "");
        }

        HttpGet httpGet = new HttpGet(url);
        BasicHttpParams httpParams = new BasicHttpParams();

        HttpConnectionParams.setConnectionTimeout(httpParams,
                20000);
        HttpConnectionParams.setSoTimeout(httpParams, 20000);

        HttpClient httpClient = new DefaultHttpClient(httpParams);
        if (CommonUtility.isNotEmpty(userName)) {
            String userPassword = userName + ":" + password;
            httpGet.addHeader("Authorization", "Basic " + Base64.encodeToString(userPassword.getBytes(), Base64.URL_SAFE | Base64.NO_WRAP));
        }
        HttpResponse response = httpClient.execute(httpGet);
        // Any other status leaves unkouCSVData holding the previous body.
        if (response.getStatusLine().getStatusCode() == 200) {
            unkouCSVData = EntityUtils.toString(response.getEntity(),
                    encode);
            result = true;
        }

        return result;
    }

    private static boolean sendHttpClientPOSTRequest(String path,
                                                     Map<String, String> params, String encode) throws Exception {
        // Form POST used for the line status. The pairs become name=value form fields, and
        // embedded credentials are handled as in the other helpers.
        boolean result = false;
        List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();

        for (Map.Entry<String, String> entry : params.entrySet()) {
            nameValuePairs.add(new BasicNameValuePair(entry.getKey(), entry.getValue()));
        }
        String userName = "";
        String password = "";
        if (path.contains("@")) {
            String urlUserData = path.substring((path.indexOf("//") + 2),
                    path.indexOf("@"));
            userName = urlUserData.split(":")[0];
            password = urlUserData.split(":")[1];
            path = path.replaceAll("(?<=//).*@", "");
        }
        HttpPost httppost = new HttpPost(path);
        // The form body is encoded as Shift-JIS.
        httppost.setEntity(new UrlEncodedFormEntity(nameValuePairs, "shift-jis"));

        BasicHttpParams httpParameters = new BasicHttpParams();
        // 连接超时
        HttpConnectionParams.setConnectionTimeout(httpParameters,
                20000);
        // 请求超时
        HttpConnectionParams.setSoTimeout(httpParameters, 20000);

        HttpClient httpClient = new DefaultHttpClient(httpParameters);
        if (CommonUtility.isNotEmpty(userName)) {
            String userPassword = userName + ":" + password;
            httppost.addHeader("Authorization", "Basic " + Base64.encodeToString(userPassword.getBytes(), Base64.URL_SAFE | Base64.NO_WRAP));
        }
        HttpResponse response = httpClient.execute(httppost);

        // On status 200 the body is read with EntityUtils' default charset handling and left in
        // unkouLineCSVData for handlerUnkouLine. Any other status returns false and keeps the
        // earlier body.
        if (response.getStatusLine().getStatusCode() == 200) {
            unkouLineCSVData = EntityUtils.toString(response.getEntity());
            result = true;
        }

        return result;
    }
}
