/*
 * Looks up stations near the device's current position and offers them in a pop-up list.
 * showNearbyStation asks LocationUtils for a location, and the callback runs the rest.
 * getNearByEki builds a form query for target JSE00100 with the latitude and longitude, loads the
 * CSV reply through CommonUtility.loadCsv and parses it with analyzeJSE00100Csv2. When the reply's
 * error code is "0" and at least one entry comes back, a dialog lists the entries, and tapping one
 * dismisses it and passes that string to the IEkiClickListener.
 */
package jp.co.zallador.digitaljrtimetablesp.activity;

import android.app.Dialog;
import android.content.Context;
import android.location.Location;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ListView;

import java.util.HashMap;
import java.util.Map;

import jp.co.zallador.digitaljrtimetablesp.R;
import jp.co.zallador.digitaljrtimetablesp.adapter.SimpleArrayAdapter;
import jp.co.zallador.digitaljrtimetablesp.dto.JSE00100DTO;
import jp.co.zallador.digitaljrtimetablesp.entity.ErrorJoho;
import jp.co.zallador.digitaljrtimetablesp.function.CommonUtility;
import jp.co.zallador.digitaljrtimetablesp.utils.IEkiClickListener;
import jp.co.zallador.digitaljrtimetablesp.utils.ILocationListener;
import jp.co.zallador.digitaljrtimetablesp.utils.LocationUtils;

public abstract class SearchBaseActivity extends BaseActivity {

	/**CSV解析結果を取得*/
	public JSE00100DTO analyzeJSE00100Csv2(String result) {
		// The reply is read by line: row 1 holds the error info, row 2 the record count and rows
		// from 3 on the records, so a count of "2" reads rows 3 and 4.
		String[] rows = result.split("\n");
		String errJoho = rows[1];
		ErrorJoho eJoho = new ErrorJoho(errJoho);
		JSE00100DTO dto = new JSE00100DTO();
		dto.errorJoho = eJoho;

		// On a non-zero code the message is shown and the DTO comes back with only errorJoho set,
		// while count, eki and hyperdiaEki stay at their defaults.
		if(!"0".equals(eJoho.getErrCode())) {
			CommonUtility.showErrorMessage(this, eJoho.getErrMsg());
		} else {
			// A non-numeric row 2 throws NumberFormatException, and fewer than count + 3 rows
			// throws ArrayIndexOutOfBoundsException.
			int count = Integer.valueOf(rows[2]);
			dto.count = count;
			dto.eki = new String[count];
			dto.hyperdiaEki = new String[count];

			for (int i = 0; i < count; i++) {
				int startIndex = 3;
				// A limit of -1 keeps trailing empty fields, so a row ending in commas still keeps
				// its full column count.
				String[] cols = rows[i + startIndex].split(",", -1);
				dto.eki[i] = cols[1];

				Log.w("EKI", "EKI: " + cols[1]);

				// もし駅DIAコードとIDをもどる場合。
				if (cols.length > 3) {
					dto.hyperdiaEki[i] = cols[3];
					Log.w("EKI", "hyperdiaEki: " + cols[3]);
				}
			}
		}

		return dto;
	}

	/** 近辺駅 */
	private String[] getNearByEki(double latitude, double longitude) {
		// HashMap order is unspecified, so the three pairs may appear in any order in the query
		// string.
		Map<String, String> dataMap = new HashMap<String, String>();

		dataMap.put("target", "JSE00100");
		dataMap.put("latitude", Double.toString(latitude));
		dataMap.put("longitude", Double.toString(longitude));

		StringBuilder formData = new StringBuilder();
		for (String key : dataMap.keySet()) {
			formData.append(key);
			formData.append("=");
			formData.append(dataMap.get(key));

			formData.append("&");
		}

		// This removes the "&" added after the last pair; the map always holds three pairs, so the
		// buffer always ends with one.
		formData.deleteCharAt(formData.length() - 1);

		String result = CommonUtility.loadCsv(formData.toString());
		JSE00100DTO dto = analyzeJSE00100Csv2(result);
		// Returns null on an error code so the caller can skip the dialog. On success it returns
		// the fourth-column values rather than eki.
		return !"0".equals(dto.errorJoho.getErrCode()) ? null : dto.hyperdiaEki;
	}

	/** ダイアログ */
	public void showNearbyStation(final Context context, final IEkiClickListener listener) {
		// onTimeout is empty, so when no location arrives, no dialog and no message appear.
		final ILocationListener locationListener = new ILocationListener() {

			@Override
			public void onTimeout() {
			}

			@Override
			public void onLocationChanged(Location location) {

				final String[] eki = getNearByEki(location.getLatitude(), location.getLongitude());

				// An error (null) or an empty list shows nothing.
				if (eki == null || eki.length == 0) {
					return;
				}

				final Dialog dialog = new Dialog(context);

				dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
				dialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
				dialog.setContentView(R.layout.nearby_station_popup);
				// Not cancelable, so the back key does not close it; only tvClose or choosing a
				// row does.
				dialog.setCancelable(false);
				final SimpleArrayAdapter adapter = new SimpleArrayAdapter(eki, context);
				ListView listView = (ListView) dialog.findViewById(R.id.lvNearBy);
				listView.setAdapter(adapter);
				listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

					@Override
					public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
						String e = (String) adapter.getItem(position);
						// The dialog is closed before the listener runs, so the listener never
						// sees it open.
						dialog.dismiss();

						if (listener != null) {
							listener.onEkiClick(e);
						}
					}
				});

				// Closing here never calls the listener.
				dialog.findViewById(R.id.tvClose).setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						dialog.dismiss();
					}
				});

				dialog.show();
			}
		};

		// The activity itself is passed for the location request, while the dialog is built on the
		// context argument.
		LocationUtils.getInstance().requestCurrentLocation(this, locationListener);
	}
}
