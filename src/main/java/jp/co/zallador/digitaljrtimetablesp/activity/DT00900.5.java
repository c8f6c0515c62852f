package jp.co.zallador.digitaljrtimetablesp.activity;

import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Color;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CountDownLatch;

import jp.co.zallador.digitaljrtimetablesp.R;
import jp.co.zallador.digitaljrtimetablesp.dto.JSE00900DTO;
import jp.co.zallador.digitaljrtimetablesp.dto.JSE02600DTO;
import jp.co.zallador.digitaljrtimetablesp.dto.JSEC0001DTO;
import jp.co.zallador.digitaljrtimetablesp.entity.ErrorJoho;
import jp.co.zallador.digitaljrtimetablesp.entity.RiyohiTypeJoho;
import jp.co.zallador.digitaljrtimetablesp.entity.RouteAreaJoho;
import jp.co.zallador.digitaljrtimetablesp.function.CommonUtility;
import jp.co.zallador.digitaljrtimetablesp.ui.PopupProcessBar;
import jp.co.zallador.digitaljrtimetablesp.ui.tablefixheaders.TableFixHeaders;

public class DT00900 extends BaseActivity implements View.OnTouchListener,
		TableFixHeaders.CurrentPosition, TableFixHeaders.onPointerSeekBar {
	public static final String TAG;


	// data of timetable
	private boolean refeshFlg;

    private String params;
    private String preSenkuid;
    /**
     * Holds either an eight-character date or, when its length is not 8, a numeric riyohi type id.
     * backSearch, saveSearchData and executeGetInitDate all branch on that length.
     */
    private String preDate;
    private int preRiyohiTypeId;
    private String preView;
    private String preTrainId;
    private String preTrainName;
    private String preEkiId;
    private String preDestEkiId;
    private String preTime;
    private String preTrainMark;
    private String preEkiMark;
    private String preLang;
    private int scrollX1;
	private int scrollY1;
	private boolean markFlg = false;
	private Map<String, String> preParamsMap;
    private List<Map> backDataList;
    private float scaleSave;
    private float tempScale;
    private List<String> cusColIds;
    private List<String> cusRowIds;

    // data of timetable finish
	private boolean setFlg = false;

	// button
	private TextView tvLeft;
	private TextView tvRight;
	private View btnUpDown;
	private ImageView btnCustmize;
	private Button btnRiyohi;
	private boolean upDownFlg;
	private boolean customFlg;
	private ImageView btnDT00901;
	
	private boolean saveFlg;
	private boolean custmizeSetFlg;

	private TableFixHeaders fixedTable;
	private TableFixHeaders fixedTable2;
	// data of table
	private JSEC0001DTO jse0001dto;
	private JSE00900DTO jse00900dto;

	private PopupProcessBar progressDialog;
	private boolean showProgressBar;
	private AlertDialog dialog;
	private static boolean isShowDatePickerDialog = false;
	private static int selectedRiyohiTypeTemp = -1;
	private static int selectedRiyohiTemp = -1;

	private TableAdapter tableAdapter1;
	private TableAdapter2 tableAdapter2;
	private CountDownLatch latch;
	private CountDownLatch initDateLatch;


	private boolean undoFlg;

	CommonUtility.Callback callback001;
	CommonUtility.Callback callback900;


	private void backSearch(){
		if (backDataList.size() == 0)
			return;

		// Entries are used as a stack: the newest is restored, and it is removed only after the
		// reload has been started. Each "brief" must carry scroll_X, scroll_Y and scale, since
		// Integer.valueOf and Float.valueOf throw on null or non-numeric text.
		Map<String,String> _map = backDataList.get(backDataList.size() - 1);
		preParamsMap = CommonUtility.getParamtersMap(_map.get("brief"));
		String senkuid = preParamsMap.get("senkuid");
		if (!CommonUtility.isEmpty(senkuid)) {
			// Only the first "|"-separated segment is used, so "a|b" gives "a".
			String[] arr = senkuid.split("\\|");
			preSenkuid = arr[0];
		} else {
			preSenkuid = "";
		}

		String date = preParamsMap.get("date");
		preDate="";
		// A value whose length is not 8 is parsed as a riyohi type id. parseInt throws if it is
		// not numeric.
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

		backDataList.remove(backDataList.size() - 1);

	}



	/**
	 *
	 * @description タイムテーブル情報を保存する
	 */
	private void saveSearchData() {
		// Stops flings first so the scroll offsets read below are final rather than mid-animation.
		fixedTable.setFlingerFinished();
		if (fixedTable2 != null) {
			fixedTable2.setFlingerFinished();
		}
		// check the data
		if(jse00900dto==null || jse00900dto.routeAreaJoho==null){
			return ;
		}
		scrollX1 = fixedTable.getActualScrollX();
		scrollY1 =  fixedTable.getActualScrollY();
		scaleSave = tableAdapter1.scale;
		Log.v("scrollY1",String.valueOf(scrollY1));

		String senkuName = this.jse00900dto.routeAreaJoho.getRouteAreaName();

		// update customize of train and station
		preTrainMark = CommonUtility.connect("|", cusColIds);
		preEkiMark = CommonUtility.connect("|", cusRowIds);

		StringBuilder params = new StringBuilder();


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
		// Language defaults to "0" in the saved entry, while the search request omits it when
		// empty.
		if (CommonUtility.isEmpty(preLang)) {
			params.append("0");
		} else {
			params.append(preLang);
		}

		params.append("&").append("scroll_X").append("=").append(scrollX1);
		params.append("&").append("scroll_Y").append("=").append(scrollY1);
		params.append("&").append("scale").append("=").append(scaleSave);

		String riyohiName = "";
		// A preDate whose length is not 8 is labelled with the name of the riyohi type whose id
		// matches, or "" if none matches. An 8-character preDate is shown as is.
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
		// The back entry keeps the parameter string, with each "%0a" turned into a newline.
		_map.put("brief", _brief[2].replaceAll("%0a", "\n"));
		backDataList.add(_map);

        saveTableScaleRate();
	}

	/**
	 * draw the button
	 *
	 * @description リンクのビューを設定する
	 */
	private void bindMenuEvents(final JSE00900DTO dto) {
		btnDT00901.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				StringBuilder params = new StringBuilder();
				params.append("gamenid").append("=").append("DT00901");
				params.append("&").append("senkuid").append("=") .append( preSenkuid );
				params.append("&").append("date").append("=").append( preDate );

				Log.v(TAG,"[params]"+params.toString());
				// Saves the current state so it can be restored when DT00901 returns (request code
				// 1).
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

        // Type "0" puts this route on the highlighted left half and the opposite route dimmed on
        // the right. Any other type swaps the sides. A missing name shows as "-".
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
		final RouteAreaJoho routeAreaJoho = dto.routeAreaJoho;
		
		// up_down button setting
		tvRight.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Ignores the press when the right side is already the current route (type "1"),
				// or when the buttons are dimmed because no opposite route exists.
				if (routeAreaJoho.getType().equals("1") || v.getAlpha() < 1f) {
					return;
				}

				// save data
				saveSearchData();

                // saveSearchData ran first, so the pushed back entry still holds the old route.
                // The old id is kept before overwriting preSenkuid because it is sent as
                // fromsenkuid in the init-date lookup.
                String oriSenkuId = preSenkuid;
				preSenkuid = routeAreaJoho.getOppositeRouteId();
				checkValid(true, preSenkuid);


				// Only the train marks in cusColIds are dropped on a direction switch. The station
				// marks in cusRowIds are kept.
				cusColIds.clear();
				upDownFlg = false;
				customFlg = true;
				saveFlg = false;
				tempScale = tableAdapter2.scale;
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
				// Mirror of the right button. It is ignored when the left side is already the
				// current route (type "0") or the buttons are dimmed.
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
				tempScale = tableAdapter2.scale;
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

		// Alpha doubles as the enabled state, since both click handlers return early when alpha is
		// below 1.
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
				tempScale = tableAdapter2.scale;
				saveSearchData();


				// An empty preView is seeded as the inverse of the route's customize value, and
				// the toggle below flips it. So the first press turns customize "0" into view "0"
				// and any other value into view "1".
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
				// Only a customize toggle sets saveFlg. Route switches and back navigation clear
				// it.
				saveFlg = true;
				startSearchVerticalTimetable();
                getSearchData();
			}
		});

		Log.v("Customize", routeAreaJoho.getCustomize());
		if (CommonUtility.isEmpty(preView)) {
            if ("0".equals(routeAreaJoho.getCustomize())) {

            } else if ("1".equals(routeAreaJoho.getCustomize())) {

            }
        } else {
            // The icon is set only once preView is known. With an empty preView the current icon
            // stays.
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
	
	private void checkToShowDatePickerDialog() {
		// The flag is static, so it outlives this instance. A pending picker is reopened by
		// simulating a press on btnRiyohi.
		if(isShowDatePickerDialog == true) {
			if(btnRiyohi != null) {
				btnRiyohi.performClick();
			}
		}
	}
	
	private void resetSelectedRiyohiTemp() {
		// -1 marks that no temporary selection exists.
		isShowDatePickerDialog = false;
		selectedRiyohiTypeTemp = -1;
		selectedRiyohiTemp = -1;
	}
	
	/**
	 * search data
	 */
	private void startGetDate() {
		// With undoFlg the cached jse0001dto is reused and no request is made.
		if(undoFlg) {
			updateDateWheel(jse0001dto);
		} else {
			new Thread(new Runnable() {
				@Override
				public void run() {
					try {
						// An interrupt is swallowed and the request proceeds anyway.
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
		// fromdate is sent only for a non-empty preDate.
		if (!"".equals(preDate)) {
			params.append("&").append("fromdate").append("=").append(preDate);
		}
		CommonUtility.loadCsv(params.toString(), new CommonUtility.Callback() {

			@Override
			public void invoke(String result) {
				String[] lines = result.split("\n");
				// Each early return counts down initDateLatch so the waiting date thread is
				// released, leaving preDate unchanged.
				if (lines.length < 2) {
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

		// The progress popup is created once and made non-cancelable. Later searches reuse it.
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
		// Runs on the calling thread while the search thread may still be waiting or loading.
		getPopupMessage();

	}
    private void executeSearchVerticalTimetable() {
		try {
			// Blocks until latch is counted down. An interrupt is ignored and the request is sent
			// anyway.
			latch.await();
		} catch (InterruptedException e) {}
		refeshFlg = true;
		StringBuilder params = new StringBuilder();
		params.append("target").append("=").append("JSE00900");

		params.append("&").append("senkuid")
				.append("=").append(preSenkuid);


		// Optional parameters are sent only when non-empty.
		if (CommonUtility.isNotEmpty(preDate)) {
			params.append("&").append("date").append("=")
					.append(preDate);
		}

		if (CommonUtility.isNotEmpty(preView)) {
			params.append("&").append("view").append("=")
					.append(preView);
		}

		// trainid takes precedence, and trainname is sent only when no trainid is set.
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
}
