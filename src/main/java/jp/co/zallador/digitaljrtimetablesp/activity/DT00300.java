/*
 * Screen for choosing a base station. The user can type a name with autocomplete, or pick from
 * stations near the current position. The chosen name, its id and a textFlg marker are saved in
 * this screen's private settings file. onCreate opens that file, init wires the views and both
 * popups, and buttonInit attaches the click handlers. Each onResume clears the stored fix and
 * calls getGPS, which either shows a lone "nothing" entry or starts getCurrentLocation. That
 * method's polling Runnable waits for locationListener to set hasGetLocation, then passes
 * currentBestLocation through setGPSEki, requestEkiData and setEkiList into the spinner popup. Two
 * reset paths, each behind confirmation dialogs, delete files under getFilesDir.
 */
package jp.co.zallador.digitaljrtimetablesp.activity;

import android.Manifest;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.drawable.BitmapDrawable;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.text.Editable;
import android.text.Selection;
import android.text.TextWatcher;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.Switch;
import android.widget.TextView;

import androidx.core.app.ActivityCompat;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import jp.co.zallador.digitaljrtimetablesp.R;
import jp.co.zallador.digitaljrtimetablesp.dto.JSE00100DTO;
import jp.co.zallador.digitaljrtimetablesp.dto.JSE00300DTO;
import jp.co.zallador.digitaljrtimetablesp.entity.ErrorJoho;
import jp.co.zallador.digitaljrtimetablesp.function.CommonUtility;
import jp.co.zallador.digitaljrtimetablesp.ui.DT00300ListView;

/**
 * DT00300_現在地・駅情報・画面
 */
public class DT00300 extends BaseActivity {
	
    // これ以上時間が経過した古いロケーションは削除します。
    private static final int TWO_MINUTES = 1000 * 60 * 2;
    // GPSタイムアウト時間(秒)
    private static final int GPS_TIMEOUT = 15;
    // オンラインタイムアウト時間(秒)
    private static final int NETWORK_TIMEOUT = 15;
    
    /**
     * Number of entries after the leading "nothing" slot in arrayString, so the array length is
     * sum + 1. It is 0 on the first init, which leaves a single empty slot until a station list
     * arrives.
     */
    private int sum = 0;
    /**
     * Seconds already waited for the current provider. The poll Runnable compares it with
     * NETWORK_TIMEOUT or GPS_TIMEOUT, and it is reset to 0 when polling starts and again when
     * polling switches to GPS.
     */
    private int timeout = 0;
    /**
     * 2 while the network provider is polled and 1 while GPS is polled. The poll Runnable branches
     * on this value and does nothing for any other value.
     */
    int methodType;
    
    // オンライン位置情報取得状態
	boolean hasGetLocation = false;
    
    /**
     * Settings file named by file_activity_dt00300_settings. It holds kiJyonEki, kiJyonEkiId and
     * textFlg, plus any boolean keys written by UnkouButton.
     */
    private SharedPreferences sharedPreferences;
    /**
     * Single editor shared by every writer in this class; each writer calls commit, so values are
     * on disk before the following dialog or lookup.
     */
    private SharedPreferences.Editor editor;
    
    // オートテキスト表示用
    private ArrayAdapter<String> autoTextAdapter;
    // 新幹線
    private String shinKanSenText;
    // 北海道
    private String hoKkaiDoText;
    // 東北
    private String toHoKuText;
    // 関東(高速新幹線
    private String kanToKoShiNeTsuText;
    // 信越
    private String shiNeTsuText;
    // 東海
    private String toKaiText;
    // 北陸
    private String hoKuRiKuText;
    // 近畿
    private String kinKiText;
    // 中国
    private String chuGoKoText;
    // 四国
    private String shiKoKuText;
    // 九州
    private String kyuSyuText;

    // 現在位置・駅情報を設定する（ボタン）
    private Button setKiJyonEki;
    // 現在位置・駅情報を設定する（編集）
    private EditText editText;
    // 駅リスト用
    private PopupWindow window;
    // リスト
    private ListView list;
    // データ初期化（テキスト）
    private TextView setSyokika;
    // データ初期化（テキスト）
    private TextView dataSyokika;
    // データ更新（ボタン）
    private Button dataUpdate;
    // 一覧登録のお願い（ボタン）
    private Button lineBtn;
    // 標準サイズ初期化フラグ
    private boolean initFlag = false;
    // テキストフラグ(編集)
    private boolean textFlag = false;
    // スピナー用ボタン
    private Button spinnerButton;
    /**
     * Spinner adapter, rebuilt every time arrayString is replaced.
     */
    private ArrayAdapter<Object> adapter;
    /**
     * Backing array of the spinner list. Whenever setEkiList or setGPSEki fills it, index 0 is the
     * "nothing" label and real stations start at index 1.
     */
    private String[] arrayString;
    /**
     * Label for "no station", read from resources in init and placed at index 0 of the spinner
     * list.
     */
    private String nothing;
    /**
     * Name that the setting button is resolving. setKiJyonEkiOnClick fills it from the edit box or
     * the spinner button, and setKiJyonEki compares the lookup results against it.
     */
    private String text;
    /**
     * Spinner list and its popup, both replaced on every popSpinnerWin call.
     */
    private DT00300ListView spinnerList;
    private PopupWindow spinnerWindow;
    private boolean spinnerFlg;
    //現在地用
    private Location location;
    /**
     * This activity, kept for permission checks and resource lookups inside anonymous listeners.
     */
    private Context context;
    // 現在地取得用LocationManager
    private LocationManager locationManager;
    // 北緯
    private double nowLat = 0.0;
    // 東経
    private double nowLng = 0.0;
    /**
     * Static, so it is shared by every instance of this screen. onResume and dataSyokikaDelete
     * reset it to null, and only locationListener replaces it, when isBetterLocation accepts a new
     * fix.
     */
    private static Location currentBestLocation;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The layout id goes to the base class's two-argument onCreate, which sets the content
        // view before any findViewById below runs.
        super.onCreate(savedInstanceState, R.layout.dt00300_phone);
        context = this;

        // 設定情報ファイルを取得
		sharedPreferences = getSharedPreferences(getString(R.string.file_activity_dt00300_settings), Context.MODE_PRIVATE);
		// The editor is created before init, because init, the dialogs and UnkouButton all write
		// through it.
		editor = sharedPreferences.edit();
		
		// init runs before buttonInit. init restores the saved name into the edit box before the
		// text watcher is attached, so that restore does not start an autocomplete lookup.
		init();
		
		buttonInit();

    }
    
	@Override
	protected void onResume() {
		// The fix is cleared on every resume, so the nearby list always comes from a new
		// measurement. The spinner is blanked and made unclickable until setGPSEki enables it
		// again.
		super.onResume();

		// 位置情報の初期化
		currentBestLocation = null;
		hasGetLocation = false;
		
		spinnerButton.setText("");
		spinnerButton.setClickable(false);
		
		// 現在地取得
		getGPS();
	}

    /**
     * The locals here have the same names as the fields that init already assigned. They only
     * receive listeners. The text watcher is attached here, after init has restored any saved
     * text.
     */
    private void buttonInit() {
        EditText ediText = (EditText) this.findViewById(R.id.edit_dt00300_1);
        ediText.addTextChangedListener(new myTextWatcher());

        Button setKiJyonEki = (Button) this.findViewById(R.id.button_dt00300_1);
        setKiJyonEki.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                setKiJyonEkiOnClick();
            }
        });

        TextView setSyokika = (TextView) this.findViewById(R.id.button_dt00300_setSyokika);
        setSyokika.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setSyokikaOnClick();
            }
        });

        TextView dataSyokika = (TextView) this.findViewById(R.id.button_dt00300_dataSyokika);
        dataSyokika.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dataSyokikaOnClick();
            }
        });
        
        Button dataUpdate = (Button) this.findViewById(R.id.button_dt00300_dataKoushin);
        dataUpdate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            	// FLAG_ACTIVITY_CLEAR_TOP brings an existing DT01200 in the back stack to the
            	// front and finishes the activities above it, instead of stacking a second copy.
            	Intent intent = new Intent();
                intent.setClass(DT00300.this, DT01200.class);
                // Activity情報をクリアする
                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(intent);
            }
        });

        Button lineBtn = (Button) this.findViewById(R.id.dt00300_lineBtn);
        lineBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            	Intent intent = new Intent();
                // DT02600 is started as a plain new activity on top of this screen.
                intent.setClass(DT00300.this, DT02600.class);
                startActivity(intent);
            }
        });

    }
    
	/**
	 * 初期化
	 */
	private void init() {

 		setActiveHeaderMenu(true, false, true, false, false);
        // Activityタイトルを設定する
 		setHeaderTitle(getString(R.string.title_activity_dt00300__title));
        // ブックマークを非表示にする
        setBtnBookmarkVisibility(View.INVISIBLE);
 		// 設定ボタンを非表示にする
        setBtnSettingVisibility(View.INVISIBLE);
 		// The data-update row is always hidden on this screen.
 		findViewById(R.id.ll_data_update).setVisibility(View.GONE);
		
 		setSyokika = (TextView) findViewById(R.id.button_dt00300_setSyokika);
 		dataSyokika = (TextView) findViewById(R.id.button_dt00300_dataSyokika);
 		dataUpdate = (Button) findViewById(R.id.button_dt00300_dataKoushin);
 		lineBtn = (Button) findViewById(R.id.dt00300_lineBtn);

        spinnerButton = (Button) findViewById(R.id.spinner_button_dt00300_1);
		editText = (EditText) findViewById(R.id.edit_dt00300_1);
		setKiJyonEki = (Button) findViewById(R.id.button_dt00300_1);
        // 利用履歴を保存する
        saveRiyoHistory();

		// 現在設定されている駅名
		String kiJyonEki = sharedPreferences.getString("kiJyonEki", "");
		// textFlg "1" means the station was saved while the edit box held text. Only then is the
		// box refilled, so a station saved from an empty box leaves the box empty.
		String textFlg = sharedPreferences.getString("textFlg","");
        if ("1".equals(textFlg)) {
            editText.setText(kiJyonEki);
		}

        // 駅スピナー
        spinnerButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // If neither fine nor coarse location is granted, the popup is not opened and the
                // permission prompt from the base class is shown instead. The answer arrives in
                // onRequestPermissionsResult, which calls getGPS again when permission is granted.
                if (ActivityCompat.checkSelfPermission(context, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED
                        && ActivityCompat.checkSelfPermission(context, Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
                    // 没有权限，申请权限。
                    doGeolocationPermissionsShowPrompt();

                    return;
                }
                // update picks up the adapter that setEkiList or setGPSEki replaced. The popup
                // then opens one pixel up, so it overlaps the button's bottom edge.
                spinnerWindow.update();
                spinnerWindow.showAsDropDown(spinnerButton, 0, -1);
            }
        });
        // クリック無効
        spinnerButton.setClickable(false);
        // 新幹線
		shinKanSenText = getString(R.string.title_dt00300_shinKanSen);
		// 北海道
		hoKkaiDoText = getString(R.string.title_dt00300_hoKkaiDo);
		// 東北
		toHoKuText = getString(R.string.title_dt00300_toHoKu);
		// 関東(高速新幹線
		kanToKoShiNeTsuText = getString(R.string.title_dt00300_kanToKoShiNeTsu);
		// 信越
		shiNeTsuText = getString(R.string.title_dt00300_shiNeTsu);
		// 東海
		toKaiText = getString(R.string.title_dt00300_toKai);
		// 北陸
		hoKuRiKuText = getString(R.string.title_dt00300_hoKuRiKu);
		// 近畿
		kinKiText = getString(R.string.title_dt00300_kinKi);
		// 中国
		chuGoKoText = getString(R.string.title_dt00300_chuGoKo);
		// 四国
		shiKoKuText = getString(R.string.title_dt00300_shiKoKu);
		// 九州
		kyuSyuText = getString(R.string.title_dt00300_kyuSyu);

 		nothing = getString(R.string.title_activity_dt00300_nothing);
        // Every call to init builds a fresh placeholder array. After setDataDelete calls init
        // again, sum keeps its last value, so the placeholder can be longer than one entry.
        arrayString = new String[sum + 1];

        // Every call to init replaces window, list, spinnerWindow and spinnerList and attaches a
        // new click listener to spinnerButton. Later handlers always use the most recent popups.
        popAwindow();
        popSpinnerWin();

 	}

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        //如果权限允许
        if (checkGPSPermissionsResultEnable(grantResults)) {
            // 现在地取得
            getGPS();
        } else {
            CommonUtility.showErrorMessage(context, R.string.Message_M0073);
        }
    }

    /**
     * Appends "gamenid=DT00300&os_type=4" and the current formatted date to the usage history file
     * in append mode. It is called from init, so a data reset adds another entry.
     */
    private void saveRiyoHistory() {
		StringBuilder historyData = new StringBuilder();
		historyData.append("gamenid");
		historyData.append("=DT00300");
		historyData.append("&");
		historyData.append("os_type");
		historyData.append("=");
		historyData.append("4");
		Log.v("DT00300RIYO", historyData.toString());
		CommonUtility.writeFile(this, R.string.Comm_Riyo_History_File, new String[]{historyData.toString(), CommonUtility.getCurrentFormatDate2()}, Context.MODE_APPEND);
	}

    /**
     * 現在地の駅リストを設定する
     *
     * @param location ロケーション
     */
    private void setGPSEki(Location location) {
        // A real fix starts the nearby-station lookup, which fills the spinner through setEkiList.
        // Without a fix, the list holds only the "nothing" label, with tag 0.
        if(location != null) {
            requestEkiData(location.getLatitude(), location.getLongitude());
        }else{
            arrayString = new String[1];
            arrayString[0] = getString(R.string.title_activity_dt00300_nothing);
            adapter = new ArrayAdapter<Object>(this, R.layout.simple_spinner_item, arrayString);
            spinnerList.setAdapter(adapter);
            spinnerButton.setText(arrayString[0]);
            // Tag 0 marks the placeholder. setKiJyonEkiOnClick reads the tag back as an int to
            // tell the placeholder from a real station.
            spinnerButton.setTag(0);
        }

        // クリック有効
        spinnerButton.setClickable(true);
    }

    /**
     * 現在地の駅情報を取得する
     */
    private void getGPS() {
        boolean serviceEnable = false;
        // The location search runs only when the local jse_data directory exists and contains at
        // least one entry.
        File jse_data = new File(getFilesDir(), "jse_data");

        if(jse_data.exists() && jse_data.listFiles().length != 0){
            serviceEnable = true;
        }

        // The empty type string means "GPS or network". If neither is enabled, or jse_data is
        // empty, the spinner gets only the "nothing" entry and no location listener is registered.
        if(!isGpsOrNerWorkEnabled("") || !serviceEnable){
            // GPSやオンライン利用不可&jse_dataディレクトリが空の場合
            setGPSEki(null);
        }else {
            // 現在地取得処理
            getCurrentLocation();
        }
    }
    /**
     * gpsまたはnetworkの有効化否判断
     *
     * @param type gps　or network
     * @return true　有効状態   false　無効状態
     */
    public boolean isGpsOrNerWorkEnabled(String type) {
        // getProviders(true) returns only enabled providers. Callers pass
        // LocationManager.GPS_PROVIDER or NETWORK_PROVIDER, whose values are "gps" and "network",
        // to test one provider; any other string tests for either of them.
        LocationManager locationManager = (LocationManager) this.getSystemService(Context.LOCATION_SERVICE);
        List<String> accessibleProviders = locationManager.getProviders(true);

        if (accessibleProviders.size() != 0 && accessibleProviders!=null) {
            if ("gps".equals(type)) {
                return accessibleProviders.contains(LocationManager.GPS_PROVIDER);
            } else if ("network".equals(type)) {
                return accessibleProviders.contains(LocationManager.NETWORK_PROVIDER);
            } else {
                return accessibleProviders.contains(LocationManager.GPS_PROVIDER) ||
                        accessibleProviders.contains(LocationManager.NETWORK_PROVIDER);
            }
        } else {
            return false;
        }
    }

	/**
	 * 現在地取得処理
	 */
	private void getCurrentLocation() {

        // Without location permission, no listener is registered and the spinner gets the
        // "nothing" entry. The permission request itself only starts from a tap on the spinner
        // button.
        if (ActivityCompat.checkSelfPermission(context, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED
                && ActivityCompat.checkSelfPermission(context, Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            setGPSEki(null);
            return;
        }

        // Coordinates and the second counter are cleared for a new poll. hasGetLocation and
        // currentBestLocation are cleared in onResume.
        nowLat = 0.0;
        nowLng = 0.0;
        timeout = 0;

        locationManager = (LocationManager)getSystemService(Context.LOCATION_SERVICE);

        // The network provider is tried first, and GPS is used only when the network provider is
        // disabled. A minTime and minDistance of 0 ask for every update the provider produces.
        if(isGpsOrNerWorkEnabled(LocationManager.NETWORK_PROVIDER)) {
            methodType = 2;
            locationManager.requestLocationUpdates(LocationManager.NETWORK_PROVIDER, 0, 0, locationListener);
        }else{
            methodType = 1;
            locationManager.requestLocationUpdates(LocationManager.GPS_PROVIDER, 0, 0, locationListener);
        }

        // Poll loop on the UI thread: the first check runs after 10 ms and later checks once a
        // second. Example with no fix at all: the network branch reposts while timeout is 0 to 14,
        // then gives up at about 15 s. If GPS is enabled, it resets timeout, switches to GPS and
        // waits up to about 15 s more, so setGPSEki is reached after about 30 s.
        spinnerButton.postDelayed(new Runnable() {
            @Override
            public void run() {
                if(methodType == 2){
                    // オンライン
                    if(hasGetLocation){
                        // ロケーションリスナー削除
                        locationManager.removeUpdates(locationListener);

                        // The listener is removed in every case, but the views are only touched
                        // while the activity is not finishing. finish() removes the listener too.
                        if (!isFinishing()) {
                            setGPSEki(currentBestLocation);
                        }
                    // 未取得
                    } else {
                        // 取得指令中
                        if(timeout < NETWORK_TIMEOUT){
                            timeout++;
                            spinnerButton.postDelayed(this, 1000);
                            // 取得時間超時間 (取得しない)
                        }else {
                            // ロケーションリスナー削除
                            locationManager.removeUpdates(locationListener);

                            // Fallback after the network timeout: the same Runnable continues with
                            // GPS. If GPS is disabled, setGPSEki receives whatever
                            // currentBestLocation holds, possibly null.
                            if(isGpsOrNerWorkEnabled(LocationManager.GPS_PROVIDER)){
                                methodType = 1;
                                timeout = 0;
                                locationManager.requestLocationUpdates(LocationManager.GPS_PROVIDER, 0, 0, locationListener);
                                spinnerButton.postDelayed(this, 10);
                            }else{
                                if (!isFinishing()) {
                                    // With no fix, currentBestLocation is still null here, and
                                    // setGPSEki shows the lone "nothing" entry.
                                    setGPSEki(currentBestLocation);
                                }
                            }
                        }
                    }
                // GPS測位時
                }else if(methodType == 1)	{
                    // 取得済
                    if(hasGetLocation) {
                        // ロケーションリスナー削除
                        locationManager.removeUpdates(locationListener);

                        // The GPS branch ends like the network branch but has no further fallback.
                        if (!isFinishing()) {
                            setGPSEki(currentBestLocation);
                        }
                        // 未取得
                    } else {
                        // 取得指令中
                        if(timeout < GPS_TIMEOUT) {
                            timeout++;
                            spinnerButton.postDelayed(this, 1000);
                            // 取得時間超時間 (取得しない)
                        } else {
                            // ロケーションリスナー削除
                            locationManager.removeUpdates(locationListener);
                            if (!isFinishing()) {
                                setGPSEki(currentBestLocation);
                            }
                        }
                    }
                }
            }

        }, 10);
	}

	/**
	 * ロケーションリスナー
	 */
	final LocationListener locationListener = new LocationListener() {

		// Updates arrive on the main looper, because the listener was registered from the UI
		// thread. The listener only records state, and the poll Runnable reads hasGetLocation on
		// its next tick.
		public void onLocationChanged(Location location) {

			// 有効な位置情報かを確認
			if (location != null) {
				// Here currentBestLocation is the static field. The parameter of isBetterLocation
				// that has the same name receives this value.
				if (isBetterLocation(location, currentBestLocation)) {
					// 取得状態
					hasGetLocation = true;
					// より有効な位置情報を設定
					currentBestLocation = location;
					// 緯線と軽点置換
					nowLat = location.getLatitude();
					// nowLat and nowLng mirror the accepted fix. The station lookup itself reads
					// currentBestLocation.
					nowLng = location.getLongitude();
					
				}
			}
		}

		// Empty callbacks required by LocationListener. Disabling a provider does not end the poll
		// early; the timeout does.
		public void onProviderDisabled(String provider) {
			
		}

		public void onProviderEnabled(String provider) {
			
		}

		public void onStatusChanged(String provider, int status, Bundle extras) {
			
		}
	};

    /**
     * より正確な場所を判定する
     *
     * @param location            新しい場所
     * @param currentBestLocation 今までの場所
     * @return 新しい場所の方がよい場合true
     */
    protected boolean isBetterLocation(Location location, Location currentBestLocation) {
        // The first fix is always accepted. After that, time decides first, then accuracy.
        // Example: a fix 30 s newer that is 50 m accurate, against one that is 20 m accurate, is
        // less accurate but not by more than 200. It is accepted only if both fixes come from the
        // same provider.
        if (currentBestLocation == null) {
            // 今まで場所が無い場合、新しい場所する
            return true;
        }

        // 2つの場所の時間差を判定
        long timeDelta = location.getTime() - currentBestLocation.getTime();
        // TWO_MINUTES is 120000 ms. A gap larger than that in either direction settles the choice
        // before accuracy is looked at.
        boolean isSignificantlyNewer = timeDelta > TWO_MINUTES;
        boolean isSignificantlyOlder = timeDelta < -TWO_MINUTES;
        boolean isNewer = timeDelta > 0;

        // check whether the new location fix is newer or older
        if (isSignificantlyNewer) {
            // 時間差は2分の場合
            return true;
        } else if (isSignificantlyOlder) {
            // 保存の位置は2分も前の場合
            return false;
        }

        // 2つの場所精度差を判定
        int accuracyDelta = (int) (location.getAccuracy() - currentBestLocation.getAccuracy());
        // The accuracy difference is truncated to int, so a difference below one metre, such as
        // 20.7 against 20.2, counts as equal accuracy.
        boolean isLessAccurate = accuracyDelta > 0;
        boolean isMoreAccurate = accuracyDelta < 0;
        boolean isSignificantlyLessAccurate = accuracyDelta > 200;

        // 2つの場所は同じ手蓋？
        boolean isFromSameProvider = isSameProvider(location
                .getProvider(), currentBestLocation.getProvider());

        // determine location quality using a combination of timeliness
        // and accuracy
        if (isMoreAccurate) {
            return true;
        } else if (isNewer && !isLessAccurate) {
            // A newer fix that is at least as accurate wins, whatever its provider.
            return true;
        } else if (isNewer && !isSignificantlyLessAccurate && isFromSameProvider) {
            return true;
        }

        return false;
    }

    /**
     * Null-safe comparison of provider names: two null names count as the same provider.
     */
    private boolean isSameProvider(String provider1, String provider2) {
        if (provider1 == null) {
            return provider2 == null;
        }
        return provider1.equals(provider2);
    }

	/**
	 * 現在地駅データを検索した
	 *
     * @param latitude 緯線
     * @param longitude 軽点
	 */
	private void requestEkiData(double latitude, double longitude) {
		//検索条件を設定する
		Map<String, String> paramMap = new HashMap<String, String>();
		// Builds "key=value&..." from the map. HashMap gives no fixed key order, so the order of
		// the parameters can differ between runs. The map always has three entries, so there is
		// always a trailing "&" for deleteCharAt to drop.
		paramMap.put("target", "JSE00100");
		paramMap.put("latitude", Double.toString(latitude));
		paramMap.put("longitude", Double.toString(longitude));

		// パラメータ文字列を作成
		StringBuilder param = new StringBuilder();
		for(String key_p : paramMap.keySet()) {
			param.append(key_p);
			param.append("=");
			param.append(paramMap.get(key_p));
			param.append("&");
		}
		param.deleteCharAt(param.length() - 1);

		String data  = CommonUtility.loadCsv(param.toString());
		JSE00100DTO dto  = analyzeJSE00100Csv(data);
		
		// analyzeJSE00100Csv has already shown the error message. Here the spinner is simply left
		// unchanged.
		if(!"0".equals(dto.errorJoho.getErrCode())) {
			return;
		}
		setEkiList(dto.eki);
	}

	/**
	 * オートテキストを検索した
	 *
	 * @param text 検索入力文字
	 */
	private void requestAutoText(String text) {
		// Empty input is ignored. Full-width spaces are removed again before the query, in
		// addition to the removal done by the text watcher.
		if(CommonUtility.isNotEmpty(text)) {
			// 検索条件を設定する
			Map<String, String> paramMap = new HashMap<String, String>();
			paramMap.put("target", "JSE00300");
			paramMap.put("node", text.replaceAll("　", ""));

            // パラメータ文字列を作成
            StringBuilder param = new StringBuilder();
            for(String key : paramMap.keySet()) {
                param.append(key);
                param.append("=");
                param.append(paramMap.get(key));
                param.append("&");
            }
            param.deleteCharAt(param.length() - 1);

            String data  = CommonUtility.loadCsv(param.toString());
            String[] dto  = analyzeJSE00300Csv(data).eki;

			// テキスト有効
			if(CommonUtility.isNotEmpty(dto[0])) {
				autoTextAdapter = new ArrayAdapter<String>(this, R.layout.simple_spinner_item, dto);
				list.setAdapter(autoTextAdapter);
				// The popup stays non-focusable while the user types, so the keyboard keeps
				// sending input to the edit box. Touching the list turns focus on.
				window.setFocusable(false);
				// With more than five entries, the height is 5.7 rows of the item dimension, so a
				// part of the sixth row shows and the rest of the list scrolls.
				if(dto.length > 5) {
					window.setHeight((int)(context.getResources().getDimensionPixelSize(R.dimen.dt00300_simple_spinner_item) * 5.7));
				} else {
					window.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
				}
				// The popup is 5 px narrower than the edit box and offset 3 px to the right, so it
				// lines up under the box.
				window.setWidth(editText.getWidth() - 5);
				window.update();
				window.showAsDropDown(editText, 3, -1);
			}
		}
	}

	/**
	 * Same JSE00300 query as the autocomplete, but used to resolve a name. Empty data passes nulls
	 * on, and setKiJyonEki then shows the not-found dialog.
	 */
	private void requestKiJyonEki(String ekiName) {
		// 検索条件を設定する
		Map<String, String> paramMap = new HashMap<String, String>();
		paramMap.put("target", "JSE00300");
		paramMap.put("node", ekiName.replaceAll("　", ""));

        // パラメータ文字列を作成
        StringBuilder param = new StringBuilder();
        for(String key : paramMap.keySet()) {
            param.append(key);
            param.append("=");
            param.append(paramMap.get(key));
            param.append("&");
        }
        param.deleteCharAt(param.length() - 1);

        String data  = CommonUtility.loadCsv(param.toString());
        String[] dto;
        String[] id_dto;

        if(CommonUtility.isEmpty(data)) {
            dto = null;
            id_dto = null;
        }else{
            JSE00300DTO responseDto  = analyzeJSE00300Csv(data);
            dto = responseDto.eki;
            id_dto = responseDto.id;
        }

		setKiJyonEki(dto, id_dto);
	}
	
	/**
	 * Looks for an exact match with text, and the first match wins. The id comes from the same
	 * index. Example: names ["A","B"] and ids ["10","20"] with text "B" save B and 20. No match,
	 * or null lists, gives dialog M0017.
	 */
	private void setKiJyonEki(String[] ekiList, String[] ekiIdList) {
		String ekiName = null;
        String ekiId = null;
        boolean isExist = false;

		if(ekiList != null && ekiList.length != 0) {
			for (int i = 0; i < ekiList.length; i++) {
				if (text.equals(ekiList[i])) {
					isExist = true;
                    ekiName = ekiList[i];
                    ekiId = ekiIdList[i];
					break;
				}
			}
		}
		if(isExist) {
			String determine = editText.getText().toString();
			editor.putString("kiJyonEki", ekiName);
            editor.putString("kiJyonEkiId", ekiId);
			// textFlg records whether the edit box held text, so init knows whether to refill the
			// box the next time the screen opens.
			if(CommonUtility.isNotEmpty(determine)) {
				editor.putString("textFlg", "1");
			}else{
                editor.putString("textFlg", "0");
            }
			// The commit finishes before the confirmation dialog M0035 is shown.
			editor.commit();

			setKiJyonEkiOnClick3();
		} else {
			setKiJyonEkiOnClick2();
		}
	}
	
	/**
	 * 駅リストを設定する
	 *
     * @param ekiList 駅リスト
	 */
	private void setEkiList(String[] ekiList) {
		// Builds the spinner array in three ways. Example with the list ["A","B","C"]: if "B" is
		// saved, the array is [nothing,A,B,C] and the button shows B. If "X" is saved, it is
		// [nothing,X,A,B,C] and the button shows X. If nothing is saved, the button shows the
		// placeholder with tag 0. A null or empty list changes nothing.
		if(ekiList != null && ekiList.length != 0) {
			// 設定されている駅取得
			String ekiName = sharedPreferences.getString("kiJyonEki", "");
			boolean hasEki = false;
			int ekiIndex = 0;
			if(CommonUtility.isNotEmpty(ekiName)) {
				// 駅リストに存在するかを確認する
				for (int i = 0; i < ekiList.length; i++) {
					if(ekiName.equals(ekiList[i])) {
						hasEki = true;
						ekiIndex = i;
						break;
					}
				}
				// 存在する場合
				if(hasEki) {
					sum = ekiList.length;
					arrayString = new String[sum + 1];
					arrayString[0] = nothing;
					for(int i = 0; i < ekiList.length; i++) {
						arrayString[i + 1] = ekiList[i];
					}
					adapter = new ArrayAdapter<Object>(this, R.layout.simple_spinner_item, arrayString);
					spinnerList.setAdapter(adapter);
					spinnerButton.setText(arrayString[ekiIndex + 1]);
                    spinnerButton.setTag(1);
				// 存在しない場合
				} else {
					sum = ekiList.length + 1;
					arrayString = new String[sum + 1];
					arrayString[0] = nothing;
					arrayString[1] = ekiName;
					for(int i = 0; i < ekiList.length; i++) {
						arrayString[i + 2] = ekiList[i];
					}
					adapter = new ArrayAdapter<Object>(this, R.layout.simple_spinner_item, arrayString);
					spinnerList.setAdapter(adapter);
					spinnerButton.setText(arrayString[0 + 1]);
                    spinnerButton.setTag(1);
				}
			}else{
				sum = ekiList.length;
				arrayString = new String[sum + 1];
				arrayString[0] = nothing;
				for(int i = 0; i < ekiList.length; i++) {
					arrayString[i + 1] = ekiList[i];
				}
				adapter = new ArrayAdapter<Object>(this, R.layout.simple_spinner_item, arrayString);
				spinnerList.setAdapter(adapter);
				spinnerButton.setText(arrayString[0]);
                spinnerButton.setTag(0);
			}
		}
	}

    /**
     * 駅データを解析する
     *
     * @param data 駅データ
     * @return 駅DTO
     */
    public JSE00100DTO analyzeJSE00100Csv(String data) {
        String[] record = data.split("\n");
        ErrorJoho errorJoho = new ErrorJoho(record[1]);
        JSE00100DTO dto = new JSE00100DTO();
        dto.errorJoho = errorJoho;

        if(!"0".equals(errorJoho.getErrCode())) {
            CommonUtility.showErrorMessage(this, errorJoho.getErrMsg());
        } else {
            // 駅データ取得
            int count = Integer.valueOf(record[2]);
            dto.count = count;
            String[] eki = new String[count];
            dto.eki = eki;

            String[] temp;

            for(int i = 0; i < count; i++) {
                temp = record[i + 3].split(",", -1);
                //駅
                eki[i] = temp[1];
            }
        }

        return dto;
    }

    /**
     * 駅データを解析する
     *
     * @param data 駅データ
     * @return 駅DTO
     */
    public JSE00300DTO analyzeJSE00300Csv(String data) {
        // Each line is read as "id,name,…", with no header. The arrays are sized to the line
        // count, and parsing stops at the first line with fewer than two fields, leaving the
        // remaining slots null.
        String[] record = data.split("\n");
        JSE00300DTO dto = new JSE00300DTO();

        // 駅データ取得
        String[] eki = new String[record.length];
        String[] id = new String[record.length];
        dto.eki = eki;
        dto.id = id;

        for(int i = 0; i < record.length; i++) {
            String[] temp = record[i].split(",", -1);
            if (temp.length < 2) {
                break;
            }

            //駅
            eki[i] = temp[1];
            id[i] = temp[0];
        }

        return dto;
    }

	/**
	 * 現在位置・駅情報を設定する（ボタン）クリック
	 */
	private void setKiJyonEkiOnClick() {
		// テキスト状態
		text = editText.getText().toString();
		if(text == null || "".equals(text)) {
            // The assignment inside the condition stores the spinner label in text, which
            // requestKiJyonEki and setKiJyonEki then use.
            if(!CommonUtility.isNotEmpty(text = (String) spinnerButton.getText()) || ((int)spinnerButton.getTag() == 0) || "未入力".equals(editText.getHint())) {
                // データなし
                editor.putString("kiJyonEki", "");
                editor.putString("kiJyonEkiId", "-1");
                editor.commit();
                setKiJyonEkiOnClick3();
            }else{
                // ボタン
                requestKiJyonEki(text);
            }
		} else {
			// テキスト
			requestKiJyonEki(text);
		}
	}

	/**
	 * 現在位置・駅情報を設定する（ボタン）クリックに対する対応（駅情報は存在しない場合）
	 */
	private void setKiJyonEkiOnClick2() {
		// Not-found dialog: it cannot be cancelled, and OK only closes it.
		AlertDialog.Builder alert = new AlertDialog.Builder(this);
		
		// メッセージ
		alert.setMessage(getString(R.string.Message_M0017));
		alert.setCancelable(false);
		alert.setPositiveButton(getString(R.string.ok), new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
			}
		});
		AlertDialog dialog = alert.create();
		dialog.show();
	}

	/**
	 * 現在位置・駅情報を設定する（ボタン）クリックに対する対応（　から選択した場合）
	 */
	private void setKiJyonEkiOnClick3() {
		// Confirmation dialog shown after a station is saved or cleared. It uses the dialogDefault
		// style and has no further action.
		AlertDialog.Builder alert = new AlertDialog.Builder(this, R.style.dialogDefault);

		// メッセージ
		alert.setMessage(getString(R.string.Message_M0035));
		alert.setCancelable(false);
		alert.setPositiveButton(getString(R.string.ok), new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
			}
		});
		AlertDialog dialog = alert.create();
		dialog.show();
	}
	
	/**
	 * データ初期化(テキスト)クリック
	 */
	private void setSyokikaOnClick() {
        // The first of two confirmations: OK on M0018 opens M0019, and only OK there runs
        // setDataDelete.
        AlertDialog.Builder alert = new AlertDialog.Builder(this);

        // メッセージ
        alert.setMessage(getString(R.string.Message_M0018));
        alert.setCancelable(false);
        alert.setPositiveButton(getString(R.string.ok), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                setSyokika2();
            }
        });
        alert.setNegativeButton(getString(R.string.cancel), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        AlertDialog dialog = alert.create();
        dialog.show();
	}


	/**
	 * 更新処理(テキスト)クリック
	 */
	private void setSyokika2() {
        AlertDialog.Builder alert = new AlertDialog.Builder(this);

        // メッセージ
        alert.setMessage(getString(R.string.Message_M0019));
        alert.setCancelable(false);
        alert.setPositiveButton(getString(R.string.ok), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                // データ削除
                setDataDelete();
            }
        });
        alert.setNegativeButton(getString(R.string.cancel), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        AlertDialog dialog = alert.create();
        dialog.show();
	}

	/**
	 * データ初期化(テキスト)クリック(データ削除)
	 */
	private void setDataDelete() {
		// Deletes every top-level entry in the files directory except jse_data, any name
		// containing "version" and the named data folders.
		File rootPath = getFilesDir();
		
		File[] files = rootPath.listFiles();
		
		for (int i = 0; i < files.length; i++) {
			// jse_data
			if (!files[i].getName().equals("jse_data")) {
				if (files[i].getName().contains("version")) {
					continue;
				}
				if (files[i].getName().equals("eigyo")) {
					continue;
				}
				if (files[i].getName().equals("img_jr")) {
					continue;
				}
				if (files[i].getName().equals("howto")) {
					continue;
				}
				if (files[i].getName().equals("about")) {
					continue;
				}
				if (files[i].getName().equals("jrnews")) {
					continue;
				}
				if (files[i].getName().equals("img_eki")) {
					continue;
				}
				if (files[i].getName().equals("img_hensei")) {
					continue;
				}
				if (files[i].getName().equals("img_icon")) {
					continue;
				}
				if (files[i].getName().equals("img_map")) {
					continue;
				}
				if (files[i].getName().equals("private")) {
					continue;
				}
				if (files[i].getName().equals("gravure")) {
					continue;
				}
				if (files[i].getName().equals("travel")) {
					continue;
				}
				delete(files[i]);
				continue;
			}
		}
		
		// This screen's settings are cleared first, then the settings files of the other listed
		// screens and of the top screen.
		sharedPreferences.edit().clear().commit();
		
		 SharedPreferences dt00400Preferences =  getSharedPreferences(getString(R.string.Comm_DT00400_Setting_File), Context.MODE_PRIVATE);
		 dt00400Preferences.edit().clear().commit();
		 
		 SharedPreferences dt00500Preferences =  getSharedPreferences(getString(R.string.Comm_DT00500_Setting_File), Context.MODE_PRIVATE);
		 dt00500Preferences.edit().clear().commit();
		 
		 SharedPreferences dt00600Preferences =  getSharedPreferences(getString(R.string.Comm_DT00600_Setting_File), Context.MODE_PRIVATE);
		 dt00600Preferences.edit().clear().commit();
		 
		 SharedPreferences dt00600_18Preferences =  getSharedPreferences(getString(R.string.Comm_DT00600_18_Setting_File), Context.MODE_PRIVATE);
		 dt00600_18Preferences.edit().clear().commit();

        SharedPreferences dt00900Preferences =  getSharedPreferences(getString(R.string.Comm_DT00900_Setting_File), Context.MODE_PRIVATE);
        dt00900Preferences.edit().clear().commit();

        SharedPreferences dt02600Preferences =  getSharedPreferences(getString(R.string.Comm_DT02600_Setting_File), Context.MODE_PRIVATE);
		 dt02600Preferences.edit().clear().commit();

		SharedPreferences topPreferences =  getSharedPreferences(getString(R.string.Comm_Top_Setting_File), Context.MODE_PRIVATE);
		topPreferences.edit().clear().commit();

		// メッセージ
		AlertDialog.Builder alert = new AlertDialog.Builder(this, R.style.dialogDefault);
        alert.setCancelable(false);
        alert.setMessage(getString(R.string.Message_M0020));
        alert.setPositiveButton(getString(R.string.ok), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        AlertDialog dialog = alert.create();
        dialog.show();

		// The screen layout is rescaled through CommonUtility, and the title's tag_flag is reset
		// to 0 before init rebuilds the views.
		ViewGroup viewGroup = (ViewGroup) findViewById(R.id.linear_layout);
		// タイトル
		TextView headTitle = (TextView) findViewById(R.id.head_title);
		CommonUtility.changeViewSize(this, viewGroup, 0.8333333f, false);
		headTitle.setTag(R.id.tag_flag, 0);
		
		// With the settings now empty, init finds no textFlg, so the edit box is not refilled.
		// init also adds another history entry and builds new popups.
		init();

		// This screen's file is cleared again after init. The size entry written next is then the
		// only value left in it.
		sharedPreferences.edit().clear().commit();
		
		CommonUtility.setStrProperty(this, R.string.file_activity_dt00300_settings, getString(R.string.title_dt00300_size), getString(R.string.title_dt00300_normal));
		
		// 現在地取得
		getGPS();
	}
	
	/**
	 * Recursive, depth-first delete. File.delete removes only empty directories, so the children
	 * go first. A missing target returns at once, and the delete results are not checked.
	 */
	public static void delete(File target) {
		//文件或文件夹是否存在
		if(!target.exists()){
			return;
		}
		//文件
		if(target.isFile()){
			target.delete();
			return;
		}
		//文件夹
		if(target.isDirectory()){
			File files[] = target.listFiles();
			// listFiles returns null for a path it cannot list. Either way, the directory itself
			// is deleted directly.
			if (files == null || files.length==0) {
				target.delete();
				return;
			}
			for(int i = 0; i < files.length; i ++){
				delete(files[i]);
			}
			target.delete();
		}
	}

	/**
	 * データ初期化クリック
	 */
	private void dataSyokikaOnClick() {
        // A single confirmation (M0025) leads to dataSyokikaDelete.
        AlertDialog.Builder alert = new AlertDialog.Builder(this);
        // メッセージ
        alert.setMessage(getString(R.string.Message_M0025));
        alert.setCancelable(false);
        alert.setPositiveButton(getString(R.string.ok), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                dataSyokikaDelete();
            }
        });
        alert.setNegativeButton(getString(R.string.cancel), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        AlertDialog dialog = alert.create();
        dialog.show();
	}

    /**
     * データ初期化クリック
     */
    private void dataSyokikaOnClick2() {
        // Variant of the data reset with message M0034 that can be cancelled. OK runs the same
        // dataSyokikaDelete.
        AlertDialog.Builder alert = new AlertDialog.Builder(this);
        // メッセージ
        alert.setMessage(getString(R.string.Message_M0034));
        alert.setPositiveButton(getString(R.string.ok), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                dataSyokikaDelete();
            }
        });
        alert.setNegativeButton(getString(R.string.cancel), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        AlertDialog dialog = alert.create();
        dialog.show();
    }

	/**
	 * データ初期化クリック(データ削除)
	 */
	private void dataSyokikaDelete() {

        // 位置情報の初期化
        hasGetLocation = true;
        // Setting hasGetLocation to true while clearing the fix makes a running poll stop at its
        // next tick and show the lone "nothing" entry.
        currentBestLocation = null;

		// jse_dataディレクトリ
		File rootPath = new File(getFilesDir(), "jse_data");
		if (rootPath.exists()) {
			 // Only the contents are deleted and each folder stays. Once jse_data is empty, getGPS
			 // skips the location search.
			 File[] jse_datas = rootPath.listFiles();
			 for (int i = 0; i < jse_datas.length; i++) {
				delete(jse_datas[i]);
			}
		}
		
		// eigyoディレクトリ
		rootPath = new File(getFilesDir(), "eigyo");
		if (rootPath.exists()) {
			 File[] eigyos = rootPath.listFiles();
			 for (int i = 0; i < eigyos.length; i++) {
				 delete(eigyos[i]);
			}
		}
		
		// img_jrディレクトリ
		rootPath = new File(getFilesDir(), "img_jr");
		if (rootPath.exists()) {
			 File[] img_jrs = rootPath.listFiles();
			 for (int i = 0; i < img_jrs.length; i++) {
				 delete(img_jrs[i]);
			}
		}
		
		// jrnewsディレクトリ
		rootPath = new File(getFilesDir(), "jrnews");
		if (rootPath.exists()) {
			 File[] jrnewss = rootPath.listFiles();
			 for (int i = 0; i < jrnewss.length; i++) {
				 delete(jrnewss[i]);
			}
		}
		
		// howtoディレクトリ
		rootPath = new File(getFilesDir(), "howto");
		if (rootPath.exists()) {
			 File[] howtos = rootPath.listFiles();
			 for (int i = 0; i < howtos.length; i++) {
				 delete(howtos[i]);
			}
		}
		
		// aboutディレクトリ
		rootPath = new File(getFilesDir(), "about");
		if (rootPath.exists()) {
			 File[] abouts = rootPath.listFiles();
			 for (int i = 0; i < abouts.length; i++) {
				 delete(abouts[i]);
			}
		}
		
		// versionファイル
		rootPath = getFilesDir();
		// Any top-level name containing "version" is deleted, whether it is a file or a folder.
		File[] flies = rootPath.listFiles();
		for (int i = 0; i < flies.length; i++) {
			if (flies[i].getName().contains("version")) {
				delete(flies[i]);
			}
		}
		
		// img_eki
		rootPath = new File(getFilesDir(), "img_eki");
		if (rootPath.exists()) {
			 File[] img_jrs = rootPath.listFiles();
			 for (int i = 0; i < img_jrs.length; i++) {
				 delete(img_jrs[i]);
			}
		}
		
		// img_hensei
		rootPath = new File(getFilesDir(), "img_hensei");
		if (rootPath.exists()) {
			 File[] img_jrs = rootPath.listFiles();
			 for (int i = 0; i < img_jrs.length; i++) {
				 delete(img_jrs[i]);
			}
		}
		
		// img_icon
		rootPath = new File(getFilesDir(), "img_icon");
		if (rootPath.exists()) {
			 File[] img_jrs = rootPath.listFiles();
			 for (int i = 0; i < img_jrs.length; i++) {
				 delete(img_jrs[i]);
			}
		}
		
		// img_map
		rootPath = new File(getFilesDir(), "img_map");
		if (rootPath.exists()) {
			File[] img_jrs = rootPath.listFiles();
			for (int i = 0; i < img_jrs.length; i++) {
				delete(img_jrs[i]);
			}
		}
		
		// private
		rootPath = new File(getFilesDir(), "private");
		if (rootPath.exists()) {
			 File[] img_jrs = rootPath.listFiles();
			 for (int i = 0; i < img_jrs.length; i++) {
				 delete(img_jrs[i]);
			}
		}
		// gravure
		rootPath = new File(getFilesDir(), "gravure");
		if (rootPath.exists()) {
			File[] img_jrs = rootPath.listFiles();
			for (int i = 0; i < img_jrs.length; i++) {
				delete(img_jrs[i]);
			}
		}
		// travel
		rootPath = new File(getFilesDir(), "travel");
		if (rootPath.exists()) {
			File[] img_jrs = rootPath.listFiles();
			for (int i = 0; i < img_jrs.length; i++) {
				delete(img_jrs[i]);
			}
		}

		// メッセージ
		AlertDialog.Builder alert = new AlertDialog.Builder(this, R.style.dialogDefault);
        alert.setMessage(getString(R.string.Message_M0026));
        alert.setCancelable(false);
        alert.setPositiveButton(getString(R.string.ok), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        AlertDialog dialog = alert.create();
        dialog.show();

	}
	
	/**
	 * Copies asset-root entries into the files directory. Existing targets are never overwritten,
	 * and the copy uses a 1 KB buffer.
	 */
	private void copyDatFile() {
		InputStream in = null;
        FileOutputStream out = null;
        try {
			String[] fileNames = getAssets().list("");
			// data/data以下
            String filePath = getApplicationContext().getFilesDir().getAbsolutePath() + "/jse_data";
            if(fileNames == null){
            	return;
            }
			for(int i = 0; i < fileNames.length; i++){
				// Skips a name unless it contains "version" and also one of ".dat", ".add" or
				// ".ext".
				if ((!fileNames[i].contains(".dat") && !fileNames[i].contains(".add") && !fileNames[i].contains(".ext")) 
						|| !fileNames[i].contains("version")) {
					continue;
				}
            	String copyName = fileNames[i];
                // Removing "/jse_data" from filePath places the copy directly in the files
                // directory, not in jse_data.
                File filePathCopy = new File(filePath.replaceAll("/jse_data", "") + "/" + copyName);
                if (filePathCopy.exists()) {
                	continue;
                }
                
                //アセットファイルをオープンし、FileInputStreamオブジェクトを取得。  
                in = getAssets().open(fileNames[i]);  
                //コピー先のファイルを新規作成。
                //FileOutputStreamオブジェクトを取得。
                out = new FileOutputStream(filePathCopy);
                // バッファサイズ
                final int buffSize = 1024;
                byte[] buff = new byte[buffSize];  
                int len;
                //もし読み取る内容が残っていたら、処理を繰り返す。    
                while ((len = in.read(buff)) != -1){  
                      //バッファからコピー先のファイルに内容を書き込む。 
                      out.write(buff, 0, len);  
                }     
                //バッファの内容をflush
                out.flush();  
                //入力ストリームを閉じる。
                in.close();  
                //出力ストリームを閉じる。
                out.close();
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
	 * ポップアップ表示用リストを設定する
	 */
	public void popAwindow() {
		// Builds the autocomplete popup. A background drawable is set so that touches outside the
		// popup dismiss it. The input method settings let the keyboard stay up and resize the
		// window below the popup.
		LayoutInflater layoutInflater = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
		View view = layoutInflater.inflate(R.layout.popupwindow, null);
		list = (ListView) view.findViewById(R.id.lv);
		list.setSelected(false);
		window = new PopupWindow(view, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		window.setBackgroundDrawable(new BitmapDrawable()); 
		window.setOutsideTouchable(true);
		window.setInputMethodMode(PopupWindow.INPUT_METHOD_NEEDED); 
		window.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE); 
		
		list.setOnTouchListener(new View.OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				// A touch on the list makes the popup focusable, so its items receive clicks, and
				// hides the keyboard. Returning false lets the ListView handle the touch as usual.
				window.setFocusable(true);
				// リスト更新
				window.update();
				// 現在フォーカスしているウィドウのバインドプロントを取得する:getCurrentFocus().getWindowToken()
				// 強制的にキーボード隠す
				((InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE)).hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
				
				return false;
			}
		});
		
		list.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				TextView textView = (TextView) view;
				// Setting the text fires the text watcher, which runs a new lookup for the chosen
				// name. The cursor is then moved to the end.
				editText.setText(textView.getText());
				Selection.setSelection(editText.getText(), editText.getText().length());
				window.dismiss();
			}
		});
	}

    /**
     * ポップアップ表示用リスト(スピナー)を設定する
     */
    public void popSpinnerWin() {
        LayoutInflater layoutInflater = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
        View view = layoutInflater.inflate(R.layout.popupwindow, null);
        // Reuses the popup layout, but casts its list to DT00300ListView. This popup is focusable
        // from the start.
        spinnerList = (DT00300ListView) view.findViewById(R.id.lv);
        spinnerWindow = new PopupWindow(view, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        spinnerWindow.setBackgroundDrawable(new BitmapDrawable());
        spinnerWindow.setOutsideTouchable(true);
        spinnerWindow.setInputMethodMode(PopupWindow.INPUT_METHOD_NEEDED);
        spinnerWindow.setFocusable(true);

        spinnerList.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                TextView textView = (TextView) view;
                spinnerButton.setText(textView.getText());
                // Row 0 is the placeholder. Before a real row's text is set, the edit box gets tag
                // -2, so the watcher skips one lookup. Picking row 0 empties the box, sets the
                // hint and marks the button with tag 0.
                if(position != 0){
                    editText.setTag(-2);
                    editText.setText(textView.getText());
                    spinnerButton.setTag(1);
                }else{
                    editText.setText("");
                    editText.setHint("未入力");
                    spinnerButton.setTag(0);
                }
                Selection.setSelection(editText.getText(), editText.getText().length());
                spinnerWindow.dismiss();
            }
        });
    }

	/**
	 * 戻るイベントの処理
	 */
	@Override
	protected void onClickBack() {
		this.finish();
	}
	
	/**
	 * Removing the listener here covers every exit that goes through finish. A poll still queued
	 * checks isFinishing before it touches the views.
	 */
	@Override
	public void finish() {
        // 現在地リスナー削除
		if (locationManager != null && locationListener != null) {
			locationManager.removeUpdates(locationListener);
		}
        super.finish();

	}
	
	/**
	 * 設定クリック
	 */
	@Override
	protected void onClickSetting() {

	}

	/**
	 * ブックマーククリック
	 */
	@Override
	protected void onClickBookmark() {
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			// Back closes the autocomplete popup and is still passed on to the base class.
			if (window.isShowing()) {
				window.dismiss();
			}
		}
	    return super.onKeyDown(keyCode, event);
	}
	
	/**
	 * 入力テキスト内容変更の監視処理Wrapper(オートコンプリート)
	 */
	private class myTextWatcher implements TextWatcher {
		/**
		 * Any edit closes the open completion list before a new lookup starts.
		 */
		public void afterTextChanged(Editable edt) { 
			// 表示中のポップアップを閉じる
			if (window != null && window.isShowing()) {
				window.dismiss();
			}
			// Tag -2 is consumed once: it is set by a spinner pick and reset to 0 here, so only
			// that programmatic setText skips the lookup.
			if (editText.getTag() != null && (int)editText.getTag() == -2) {
				editText.setTag(0);
			} else {
				try {
					// Lookup and parse exceptions are dropped, so typing continues without a
					// completion list.
					requestAutoText(edt.toString().replaceAll("　", ""));
				} catch (Exception e) {
				}
			}
			// The hint is set after every change. setKiJyonEkiOnClick reads it when the box is
			// empty.
			editText.setHint("未入力");
		}

		public void beforeTextChanged(CharSequence s, int start, int count, int after) {
		}

		public void onTextChanged(CharSequence s, int start, int before, int count) {

		}
 
	}
	
	/**
	 * Binds a Switch to a boolean in this screen's settings, keyed by the given text. The switch
	 * starts from the stored value, false when none is stored, and every toggle is committed at
	 * once. It is an inner class because it uses the activity's preferences and editor.
	 */
	public class UnkouButton {
		private Switch unkouButton;
		private String unkouText;
		private boolean unkouFlag;
		
		public UnkouButton(Switch unkouButton, String unkouText) {
			this.unkouButton = unkouButton;
			this.unkouText = unkouText;
			
			unkouFlag = sharedPreferences.getBoolean(this.unkouText, false);
			this.unkouButton.setChecked(unkouFlag);
			this.unkouButton.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
				
				@Override
				public void onCheckedChanged(CompoundButton buttonView,
						boolean isChecked) {

					editor.putBoolean(UnkouButton.this.unkouText, isChecked);
					editor.commit();
				}
			});
		}
	}



}
