/*
 * Opens a station PDF named by "ekimap" in the launch params. The file is copied from app files
 * into a dated cache folder and rendered with PdfRenderer in a PDFShowView. init parses the params
 * and logs a usage record, then initComponents copies and opens the file behind a modal busy
 * popup, which handlerPDFView dismisses when it gets a message. The activity owns the renderer and
 * the copy: onDestroy deletes the copy and starts taskRen to close the renderer. onPause and
 * onClickBookmark store the same station id, name and map path.
 */
package jp.co.zallador.digitaljrtimetablesp.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.ParcelFileDescriptor;
import android.util.Log;
import android.widget.LinearLayout;
import android.widget.Toast;

import androidPlus.graphics.pdf.PdfRenderer;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.Map;

import jp.co.zallador.digitaljrtimetablesp.R;
import jp.co.zallador.digitaljrtimetablesp.entity.Bookmark;
import jp.co.zallador.digitaljrtimetablesp.function.CommonUtility;
import jp.co.zallador.digitaljrtimetablesp.ui.PopupProcessBar;
import jp.co.zallador.digitaljrtimetablesp.ui.pdf.PDFPageAdapter;
import jp.co.zallador.digitaljrtimetablesp.ui.pdf.PDFShowView;

public class DT00701 extends BaseActivity {

	private LinearLayout container;
	private Context context;
	public static final String TAG = DT00701.class.getName();
	private String mFileName;
	private PdfRenderer renderer;
	/**
	 * Parsed from the "params" intent extra. ekiid, ekiname and ekimap are read from it.
	 */
	private Map<String, String> preParamsMap;
	private String preEkiId;
	private String preEkiName;
	private String preImagePath;
	private PopupProcessBar mBusyIndicator;
	private boolean showProgressBar = false;
	/**
	 * The copy of the PDF in the cache folder. It is null when the path check fails, so onDestroy
	 * then deletes nothing.
	 */
	private File destFile;
	

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState, R.layout.dt00701);
		init();
	}

	private Handler handlerRen = new Handler();

	/**
	 * Polls once a second. The renderer is closed only when getmCurrentPage returns null, with
	 * closeFlg set to "1" first. Otherwise the check runs again 1000 ms later, and when there is
	 * no renderer it stops.
	 */
	private Runnable taskRen = new Runnable() {

		@Override
		public void run() {

			if (renderer != null) {
				if (renderer.getmCurrentPage() == null) {
					renderer.closeFlg = "1";
					renderer.close();
					Log.v("renderer", "close");
				} else {
					handlerRen.postDelayed(this, 1000);
				}
			}
		}
	};
	
	@Override
	protected void onDestroy() {
		super.onDestroy();

		// Closing is left to taskRen so that a page still in use is not closed immediately. The
		// copied PDF is deleted right away.
		handlerRen.post(taskRen);
		
		if(destFile != null){
			destFile.delete();
		}
	}
	
	@Override
	protected void onStop() {
		if (mDocView != null) {
			mDocView.clearForStop();
		}
		java.lang.System.gc();
		super.onStop();
	}

	private void init() {
		super.checkValid();
		container = (LinearLayout) findViewById(R.id.container);
		context = this;
		preParamsMap = CommonUtility.getParamtersMap(getIntent()
				.getStringExtra("params"));
		preEkiId = preParamsMap.get("ekiid");
		preEkiName = preParamsMap.get("ekiname");
		preImagePath = preParamsMap.get("ekimap");

		saveRiyoHistory();
		
		Log.v(TAG, "[preImagePath]" + preImagePath);
		Log.v(TAG, "[preEkiName]" + preEkiName);
		initComponents();
	}

	/**
	 * Appends "gamenid=DT00701&ekiid=ID&os_type=4" plus the current date to the history file. A
	 * missing ekiid is written as "null".
	 */
	private void saveRiyoHistory() {
		StringBuilder sbParams = new StringBuilder();
        sbParams.append("gamenid");
        sbParams.append("=");
        sbParams.append("DT00701");
        sbParams.append("&");
        sbParams.append("ekiid");
        sbParams.append("=");
        sbParams.append(preEkiId);
        sbParams.append("&");
        sbParams.append("os_type");
		sbParams.append("=");
		sbParams.append("4");
        Log.v("DT00701RIYO", sbParams.toString());
    	
        CommonUtility.writeFile(this, R.string.Comm_Riyo_History_File,
                                           new String[] { sbParams.toString(), CommonUtility.getCurrentFormatDate2() },
                                           Context.MODE_APPEND);	
	}
	
	private void initComponents() {
		setHeaderTitle(getString(R.string.dt00701_title_suffix));

		if (mBusyIndicator == null) {
			mBusyIndicator = new PopupProcessBar(context);
			mBusyIndicator.setCancelable(false);
			showProgressBar = true;
		}

		// Each formatted date gets its own folder under files/digitalJikokuhyoPDFcache. mkdirs
		// creates any missing parents.
		String folderName = "PDFDownload701"
				+ CommonUtility.getCurrentFormatDate();
		String cachePath = getApplicationContext().getFilesDir()
				.getAbsolutePath()
				+ "/digitalJikokuhyoPDFcache/"
				+ folderName;
		File file = new File(cachePath);
		if (!file.exists()) {
			file.mkdirs();
		}
		File src = new File(getFilesDir() + "/" + preImagePath);
		// The copy keeps only the part of the path after the first "/", so "maps/a.pdf" becomes
		// cachePath + "/a.pdf". A path with no slash gives indexOf -1 and keeps the whole name.
		destFile = new File(cachePath
				+ "/"
				+ preImagePath.substring(preImagePath.indexOf("/") + 1,
						preImagePath.length()));
		// After canonicalization, the source must lie under the files dir and the copy under the
		// cache folder. If either lies outside, the popup is closed and nothing is rendered.
		if (!isWithinDir(getFilesDir(), src) || !isWithinDir(file, destFile)) {
			destFile = null;
			mBusyIndicator.colseDialog();
			return;
		}
		CommonUtility.copyFile(src, destFile);

		try {
			ParcelFileDescriptor descriptor = ParcelFileDescriptor.open(
					destFile, ParcelFileDescriptor.MODE_READ_ONLY);
			// If opening the file fails, its message is shown in a toast, the popup is closed, and
			// no view is added.
			renderer = new PdfRenderer(descriptor, destFile.length());

		} catch (FileNotFoundException e1) {
			e1.printStackTrace();
			Toast.makeText(DT00701.this, e1.getMessage(), Toast.LENGTH_LONG)
					.show();
			mBusyIndicator.colseDialog();
			return;
		} catch (IOException e2) {
			e2.printStackTrace();
			Toast.makeText(DT00701.this, e2.getMessage(), Toast.LENGTH_LONG)
					.show();
			mBusyIndicator.colseDialog();
			return;
		}

		mDocView = new PDFShowView(DT00701.this);

		// handlerPDFView goes to the adapter, and a message to it dismisses the busy popup.
		mDocView.setAdapter(new PDFPageAdapter(DT00701.this, renderer,
				handlerPDFView, true));
		mDocView.setDisplayedViewIndex(0);
		mDocView.setAlpha(1F);

		mDocView.setBackgroundColor(getResources().getColor(R.color.white));
		container.addView(mDocView);

	}
	
	private PDFShowView mDocView;

	/**
	 * Compares canonical paths and adds a trailing separator to the base, so "/a/files2/x" is not
	 * counted as inside "/a/files". An IOException counts as outside.
	 */
	private static boolean isWithinDir(File baseDir, File target) {
		try {
			String basePath = baseDir.getCanonicalPath();
			if (!basePath.endsWith(File.separator)) {
				basePath = basePath + File.separator;
			}
			return target.getCanonicalPath().startsWith(basePath);
		} catch (IOException e) {
			e.printStackTrace();
			return false;
		}
	}
	
	/**
	 * Dismisses the popup once and then clears it, so later messages do nothing.
	 */
	Handler handlerPDFView = new Handler() {
		public void handleMessage(Message msg) {
			if (!isFinishing() && mBusyIndicator != null && showProgressBar
					&& !isFinishing()) {
				mBusyIndicator.colseDialog();
				mBusyIndicator = null;
				showProgressBar = false;
			}
		}
	};

	@Override
	protected void onClickBack() {
		this.finish();
	}

	@Override
	protected void onClickBookmark() {
		Log.v(TAG, "invoke onClick() on btnBookMark");

		String direc = preEkiId;
		String name = preEkiName;
		String map = preImagePath;

		// The info string has the same query format that onPause writes to its history file.
		Bookmark bookmark = new Bookmark(DT00701.class.getSimpleName());
		bookmark.setBrief(getString(R.string.dt00701_bookmarkHint)
				+ preEkiName);
		bookmark.setInfo("gamenid=" + DT00701.class.getSimpleName() + "&"
				+ "ekiid=" + direc + "&" + "ekiname=" + name + "&" + "ekimap="
				+ map);
		CommonUtility
				.saveBookmark(this, getString(R.string.dt00701_bookmarkHint)
						+ preEkiName, bookmark);
		
	}

	@Override
	protected void onClickSetting() {
		Intent i = new Intent();
		i.setClass(this, DT00300.class);
		startActivity(i);
	}
	
	/**
	 * On every pause, appends the title, class name, query and current date to the history file.
	 */
	@Override
	protected void onPause() {
		super.onPause();
		
		String direc = preEkiId;
		String name = preEkiName;
		String map = preImagePath;
		
		CommonUtility.writeFile(this, R.string.Comm_DT00701_History_File,
                new String[] {
        		getString(R.string.dt00701_bookmarkHint) + preEkiName,
				DT00701.class.getSimpleName(),
				"gamenid=" + DT00701.class.getSimpleName() + "&"
				+ "ekiid=" + direc + "&" + "ekiname=" + name + "&" + "ekimap="
				+ map, CommonUtility.getCurrentFormatDate() },
				Context.MODE_APPEND, 15);
	}
}
