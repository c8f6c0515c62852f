/*
 * Checks the server for timetable data updates, lists each update with its size and a total, and
 * downloads them on request while a progress dialog is shown. On creation it sends a JSE00102
 * request, and the parsed reply either shows a no-update message or builds the table rows and
 * gives the update button the summed size. A click checks for Wi-Fi and, off Wi-Fi above 10 MB,
 * asks first; download then starts a fetch thread and a polling thread that runs once a second.
 * The fetch result reaches the screen through handler01200, while cancelFlag, progress and
 * mProgressDlg are shared by the click handler, dialog, poller, handler and onDestroy to stop
 * polling and ignore late results.
 */
package jp.co.zallador.digitaljrtimetablesp.activity;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.io.File;
import java.io.FileInputStream;
import java.util.HashMap;
import java.util.Map;

import jp.co.zallador.digitaljrtimetablesp.R;
import jp.co.zallador.digitaljrtimetablesp.dto.JSE00102DTO;
import jp.co.zallador.digitaljrtimetablesp.dto.JSE01200DTO;
import jp.co.zallador.digitaljrtimetablesp.entity.ErrorJoho;
import jp.co.zallador.digitaljrtimetablesp.function.CommonUtility;
import jp.co.zallador.digitaljrtimetablesp.ui.DT01200ProgressBar;

public class DT01200 extends BaseActivity {

	private TextView updateTitle;
	private LinearLayout table;
	private TextView sum;
	private Context context;
	private Button updateButton;
	/**
	 * Running total of the update sizes in MB, added to once per listed row; the update button's
	 * listener keeps its own copy of the value it had when the listener was created.
	 */
	private float sumnum = 0;	
	private int progress = 0; // 0から100まで変化するプログレス値
	/**
	 * Set to 1 by handler01200 on the first successful download result.
	 */
	private int count = 0;
	/**
	 * Set by any dismissal of the progress dialog, by its cancel button and by onDestroy; the
	 * poller stops on it and handler01200 skips screen changes while it is set. The update click
	 * clears it before each download.
	 */
	private boolean cancelFlag;
	/**
	 * Null while no dialog is open; the cancel button, handler01200 after closing, and onDestroy
	 * clear it, so the poller copies it to a local before use.
	 */
	private MyProgressBar mProgressDlg; // 進捗バーダイアログのインスタンス
	
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState, R.layout.dt01200);

		// ヘッダの表示制御を-バ
		this.setActiveHeaderMenu(true, false, true, false, false);
		// 画面名を表示
		this.setHeaderTitle(R.string.title_dt01200);

		// Views must be looked up before updateCheck, which changes their visibility and fills the
		// table.
		init();
		updateCheck();

		saveRiyoHistory();
	}

	/**
	 * 利用履歴を保存
	 */
	private void saveRiyoHistory(){
		// Appends a usage entry of the form gamenid=DT01200&os_type=4 together with the current
		// formatted date to the history file.
		StringBuilder histStr = new StringBuilder();
		histStr.append("gamenid" + "=" + "DT01200");
		histStr.append("&");
		histStr.append("os_type" + "=" + "4");

		Log.v("DT01200RIYO",histStr.toString());
		CommonUtility.writeFile(this, R.string.Comm_Riyo_History_File,
		new String[]{histStr.toString(), CommonUtility.getCurrentFormatDate2()}, Context.MODE_APPEND);
	}
	
	/**
	 * 初期化
	 */
	private void init()
	{
		
		context = this;
		
		updateTitle = (TextView)this.findViewById(R.id.dt01200_updateTitle);
		
		table = (LinearLayout)this.findViewById(R.id.dt01200_table);
		
		sum = (TextView)this.findViewById(R.id.dt01200_sum);
		
		updateButton = (Button)this.findViewById(R.id.dt01200_updateButton);
	}
	
	/**
	 * アップデートのが有りかチェックする
	 */
	private void updateCheck()
	{
		
		// Parameters pass through a HashMap, so their order in the query is not fixed; the result
		// may as well be type=0&target=JSE00102.
		Map<String,String> param = new HashMap<String,String>();
		
		param.put("target", "JSE00102");
		param.put("type", "0");
		
		StringBuilder requestStr = new StringBuilder();
		for(String key:param.keySet())
		{
			requestStr.append(key)
			.append("=")
			.append(param.get(key))
			.append("&");
		}
		// Drops the trailing ampersand left by the loop.
		requestStr.deleteCharAt(requestStr.length() - 1);
		
		String request = requestStr.toString();
		
		// Loading runs on the calling thread, here inside onCreate; any exception, including a
		// parse failure, is only printed and leaves the views as the layout set them.
		try{
			// サーバから読み込む
			String csvData = CommonUtility.loadCsv(request);
			// 解析する
			JSE00102DTO pDto = analyzeJSE00102Csv(csvData);			
			
			// analyzeJSE00102Csv has already shown the error message, so the screen is left
			// untouched.
			if(!"0".equals(pDto.errorJoho.getErrCode()))
			{
				//エラー処理
				return;
			}
			
			//アップデートがあるかチェック
			if(pDto.Flag.equals("0"))
			{
				// A flag of "0" means no update: the table, total and button are hidden and only
				// the message stays visible.
				table.setVisibility(View.GONE);
		        sum.setVisibility(View.GONE);
		        updateButton.setVisibility(View.GONE);
		        updateTitle.setText(getString(R.string.Message_M0004));
		        updateTitle.setVisibility(View.VISIBLE);
			}
			else{
				// Any other flag shows the update list, the total and the update button.
				table.setVisibility(View.VISIBLE);
		        sum.setVisibility(View.VISIBLE);
		        updateButton.setVisibility(View.VISIBLE);
		        updateTitle.setText(getString(R.string.Message_M0005));
		        updateTitle.setVisibility(View.VISIBLE);
		        
		        LayoutInflater inflater = LayoutInflater.from(context);
		        LinearLayout view;
		        
		        TextView textView;
		        
		        if(pDto.count != 0)
		        {
		        	for(int i = 0; i < pDto.count; i++)
		        	{
		        		 view = (LinearLayout) inflater.inflate(R.layout.dt01200_update, null);
		        		 // Rows alternate white and silver backgrounds, starting with white at
		        		 // index 0.
		        		 if(i % 2 == 0)
		        		 {
		        			 view.setBackgroundResource(R.drawable.dt01000_tablerow_white);
		        		 }
		        		 else{
		        			 view.setBackgroundResource(R.drawable.dt01000_tablerow_silver);
		        		 }
		        		 
		        		 View topView = (View)view.findViewById(R.id.topline);
		        		 
		        		 // Only the first row shows its top separator line.
		        		 if(i == 0)
		        		 {
		        			 topView.setVisibility(View.VISIBLE);
		        		 }
		        		 
		        		 textView = (TextView)view.findViewById(R.id.updateLabel);
		        		 textView.setText(pDto.updateLabel[i]);
		        		 
		        		 textView = (TextView)view.findViewById(R.id.updateSize);
		        		 textView.setText(pDto.updateSize[i] + "MB");
		        		 
		        		 table.addView(view);
		        		 
		        		 // Sizes are parsed as floats in MB; a non-numeric size throws and ends
		        		 // the rest of the check through the catch below.
		        		 sumnum += Float.parseFloat(pDto.updateSize[i]);
		        	}
		        	
		        	// One decimal place: sizes 3.25 and 7.5 give 10.75, shown as 10.8MB.
		        	String sumnumstr = String.format("%.1fMB", sumnum);
		        	
		        	sum.setText(getString(R.string.dt01200_sum) + sumnumstr);
		        }
		        // The listener receives the total by value; with a count of zero the total stays
		        // 0, so no size prompt is shown on click.
		        updateButton.setOnClickListener(
                        new updateOnClickListener(sumnum));
			}
			
		}
		catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Starts the download when the update button is pressed, choosing whether to confirm first
	 * from the network type and the summed size.
	 */
	public class updateOnClickListener implements Button.OnClickListener {

		
		private float sum;
		
		public updateOnClickListener(float sum){
			
			this.sum = sum;
		}
		
        public void onClick(View v) {
        	
        	// Clears cancel state left from an earlier download so the new poller and the handler
        	// act on results.
        	cancelFlag = false;
        	
        	ConnectivityManager cMgr = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        	
        	NetworkInfo networkInfo = cMgr.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
			// A missing Wi-Fi interface is treated as disconnected.
			NetworkInfo.State wifi = networkInfo != null ? networkInfo.getState() : NetworkInfo.State.DISCONNECTED;
			
			// A connection that is still being made counts as Wi-Fi as well.
			if((wifi == NetworkInfo.State.CONNECTED) || (wifi == NetworkInfo.State.CONNECTING)){
				//处于wifi环境下
				download();
				
        	
			}
			else{
				// 処于非wifi环境下，大于10M则提示
				
				if( sum > 10 ){
					// Off Wi-Fi with more than 10 MB, a non-cancelable dialog asks first; OK
					// downloads and Cancel only closes it. Exactly 10 MB downloads at once.
					AlertDialog.Builder builder = new AlertDialog.Builder(context);
					 builder.setMessage(getString(R.string.Message_M0033));
					 builder.setCancelable(false);
					 builder.setPositiveButton(getString(R.string.ok), 
							 new DialogInterface.OnClickListener(){
						 
									public void onClick(DialogInterface dialog, int which) {
										
										download();
										
										dialog.dismiss();
									}
					 });
					 
					 builder.setNegativeButton(getString(R.string.cancel), 
							 new DialogInterface.OnClickListener(){
						 
									public void onClick(DialogInterface dialog, int which) {
										
										dialog.dismiss();
									}
					 });
					 
					 builder.create().show(); 
				}
				else{
					download();
				}
			}
        }       
    }
	
	/**
	 * Builds the JSE01200 request the same way as updateCheck, then starts the fetch thread, opens
	 * the progress dialog and starts the poller.
	 */
	private void download(){
		Map<String,String> param = new HashMap<String,String>();
		param.put("target", "JSE01200");
		param.put("type", "0");
		StringBuilder requestStr = new StringBuilder();
		for(String key:param.keySet())
		{
			requestStr.append(key)
			.append("=")
			.append(param.get(key))
			.append("&");
		}
		requestStr.deleteCharAt(requestStr.length() - 1);
		String request = requestStr.toString();
		//开启线程下载数据
		MyThread mythread = new MyThread(request,handler01200);
		mythread.start();
	
		//显示进度条
		mProgressDlg = new MyProgressBar(this, R.style.dialog);
		// initDialog shows the dialog and resets progress to 0, so the poller does not stop at
		// once on a 100 left from a previous run.
		mProgressDlg.initDialog();
		
		mProgressDlg.setCanceledOnTouchOutside(false);
		mProgressDlg.setCancelable(false);
		//开线程取得进度
		updateThread uThread = new updateThread();
		// mProgressDlg is assigned before the poller starts, so the first poll can already update the
		// dialog.
		uThread.start();
		//关闭对话框时
		mProgressDlg.setOnDismissListener(new DialogInterface.OnDismissListener() {
			@Override
			public void onDismiss(DialogInterface dialog) {
				// Any dismissal, including the close by handler01200 after a result, sets
				// cancelFlag and so ends the poller loop.
				cancelFlag = true;
			}
		});
	}
	
		
	/**
	 * Progress dialog built on the dt01200_dialog2 layout, with a bar from 0 to 100 and a cancel
	 * button; initDialog must be called once after construction, since it sets the content, wires
	 * the button and shows the dialog.
	 */
	public class MyProgressBar extends Dialog{
		
		DialogInterface.OnCancelListener onCancelListener 
		= new DialogInterface.OnCancelListener() {
			
			public void onCancel(DialogInterface dialog) {
				// Dismissing here also fires the dismiss listener that download sets.
				dialog.dismiss();
			}
		};
		
		private Context context;
		private DT01200ProgressBar pro1;
		private Button cancel;
		
		

		public MyProgressBar(Context context, int theme) {
			super(context, theme);
			this.context = context;
			setOnCancelListener(onCancelListener);
		}

		public void initDialog(){
        	// R.layout.dt01200_dialog2を読み込む
        	setContentView(((LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE))
        							.inflate(R.layout.dt01200_dialog2, null));
		
        	// レイアウトに存在するみたんプログレスバーを取得する
        	pro1 = (DT01200ProgressBar)findViewById(R.id.progressBar1);
        	// A fixed scale of 0 to 100 matches the percentage the poller computes.
        	pro1.setIndeterminate(false);
        	pro1.setMax(100);
        	pro1.setProgress(0);
        	// 設定クリア
        	progress = 0;
        	  
        	cancel = (Button)findViewById(R.id.dt01200_cancel); 
        	cancel.setOnClickListener( new View.OnClickListener() { 
        		public void onClick(View v) { 
        			
        			// Dismissing alone does not stop work. Setting cancelFlag ends the poll loop
        			// and makes the handler ignore the late result. Clearing mProgressDlg stops further
        			// progress updates.
        			mProgressDlg.dismiss();
        			cancelFlag = true;
					mProgressDlg = null;
	        	} 
        	}); 
         
        	setCancelable(false);

        	show();
		}
		
		/**
		 * 进度条
		 * @param pro1
		 */
		public void setProgress(int pro1){
			
			// Needs initDialog to have run first, because pro1 is only looked up there.
			this.pro1.setProgress(pro1);
		}
		
		/**
		 * 关闭进度条
		 */
		public void colseDialog()
		{
			this.dismiss();
		}
		
		/**
		 * 判断是否在显示
		 */
		public boolean isShowing(){
			
			if(super.isShowing()){
				
				return true;
			}
			
			return false;
		}
	}
	
	 /**
	 * 解析jseGetDownloadSize字符串
	 * @param getDownloadSize
	 * @return
	 */
	private String[] analyzeJseGetDownloadSize(String getDownloadSize){
		// Returns null when CommonUtility.isNotEmpty rejects the input, otherwise the
		// comma-separated fields; the poller needs exactly three, with the current size at index 1
		// and the total at index 2.
		String[] val = null;

		if(CommonUtility.isNotEmpty(getDownloadSize)){
			val = getDownloadSize.split(",");
		}

		return val;
	}
						
	/**
	 * Fetches the given request on a background thread and posts the raw reply to the handler with
	 * arg1 set to 1, so handler01200 processes it.
	 */
	public class MyThread extends Thread {
		private String paramsStr;
		private Handler handler;

		public MyThread(String paramsStr, Handler handler) {

				this.paramsStr = paramsStr;
				this.handler = handler;
		}

		public void run() {

			Message msg =  new Message();

			msg.arg1 = 1;

			msg.obj = CommonUtility.loadCsv(paramsStr);

			handler.sendMessage(msg);

		}
	}

	//获取进度,更新进度条和进度
	public class updateThread extends Thread 
	{
		  
		  @Override 
		  public void run() 
		  {
		   do{
			   String size = CommonUtility.jseGetDownloadSize();
			   String downloadSize[] = analyzeJseGetDownloadSize(size);

			   if (downloadSize != null && downloadSize.length == 3)
			   {
				   long nowfileSize = Long.parseLong(downloadSize[1]);
				   long totalfileSize =Long.parseLong(downloadSize[2]);
				   // Multiplying first keeps precision: 512 now and 2048 total give 51200 / 2048 =
				   // 25, while dividing first would give 0.
				   progress = (int)(nowfileSize * 100/totalfileSize);
				   
				   if (!cancelFlag) {
					   // The local copy keeps a clear by the cancel button or the handler from
					   // nulling the dialog between the check and the call.
					   MyProgressBar dlg = mProgressDlg;
					   if (dlg != null) {
						   dlg.setProgress(progress);
					   }
				   }
			   }
			   try {
				// The loop always sleeps before its exit test, which ends it once progress reaches
				// 100 or cancelFlag is set.
				Thread.sleep(1000);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
			//do while 退出条件为 进度达到100或取消
			}while(!(progress >= 100) && (!cancelFlag)); 
		  }
	}
	/**
	 * Created on the UI thread with the activity, so it turns the fetch result into screen changes
	 * there.
	 */
	Handler handler01200 = new Handler() {

		public void handleMessage(Message msg) {

			//　更新実行を取消
			if (msg.arg1 == 0) return;

			String data = (String) msg.obj;

			// The reply is parsed, and any error message shown, even after a cancel; only the
			// screen changes below depend on cancelFlag.
			JSE01200DTO jseDTO = analyzeJSE01200Csv(data);

			ErrorJoho errorjoho = jseDTO.errorJoho;

			if (!cancelFlag) {
				if ("0".equals(errorjoho.getErrCode())) {
					
					if(count == 0)
					{
						count = 1;
					}

					// A successful download switches to the no-update message and hides the list,
					// total and button.
					updateTitle.setText(getString(R.string.Message_M0004));
			        updateButton.setVisibility(View.GONE);
			        table.setVisibility(View.GONE);
			        sum.setVisibility(View.GONE);
				}

				//　ダウンロード完了後
				if(mProgressDlg != null)
				{
					// Closing fires the dismiss listener, which sets cancelFlag and stops the
					// poller even if progress never reached 100.
					mProgressDlg.colseDialog();
					mProgressDlg = null;
				}
			}
		}
	};
	/**
	 * Only the first reply line is used, as the error record; later lines are counted but not
	 * read. A code other than "0" shows its message.
	 */
	private JSE01200DTO analyzeJSE01200Csv(String csv)
	{


		String[] lines = csv.split("\n");

		ErrorJoho errorjoho;

		JSE01200DTO jseDTO = new JSE01200DTO();

		//　取得データを退避
		int cnt = 0;
		for(String line:lines)
		{
			//　エラーデータ
			if (cnt == 0){
				errorjoho = new ErrorJoho(line);
				jseDTO.errorJoho = errorjoho;
			}
			cnt ++;
		}

		errorjoho = jseDTO.errorJoho;

		if(!"0".equals(errorjoho.getErrCode()))
		{
			//エラー処理
			CommonUtility.showErrorMessage(DT01200.this, errorjoho.getErrMsg());
		}

		return jseDTO;
	}
	/**
	 * 获取文件的大小
	 * @param f
	 * @return
	 * @throws Exception
	 */
	private static long getFileSize(File f) throws Exception {
		// Takes available() of a stream on an existing file as its size; a missing file is created
		// empty and reported as 0.
		long size = 0;
		if(f.exists())
		{
			FileInputStream fis = null;fis = new FileInputStream(f);
			size = fis.available();
		}
		else
		{
			f.createNewFile();
		}

		return size;
	}
	private static boolean allowParentIntercept(TextView textView, View variableHeightHeader, MotionEvent motionEvent) {
	    // Lets the parent intercept the touch again; returns false so the event is not consumed.
	    textView.getParent().requestDisallowInterceptTouchEvent(false);
	    return false;
	}
	private static boolean disallowParentIntercept(TextView textView, View variableHeightHeader, MotionEvent motionEvent) {
	    // Stops the parent from intercepting the touch; returns false so the event is not
	    // consumed.
	    textView.getParent().requestDisallowInterceptTouchEvent(true);
	    return false;
	}
	/**
	 * 更新のがあるかチェックする
	 * @param melody
	 * @return
	 */
	public JSE00102DTO analyzeJSE00102Csv(String melody)
	{
		JSE00102DTO download = null;
		download = new JSE00102DTO();
		
		//改行コードで配列作成
		String[] lines = melody.split("\n");

		//エラー情報
		ErrorJoho errorjoho = new ErrorJoho(lines[1]);

		download.errorJoho = errorjoho;

		if(!"0".equals(errorjoho.getErrCode()))
		{
			//エラー処理
			CommonUtility.showErrorMessage(DT01200.this, errorjoho.getErrMsg());
		}
		else{
			 // A limit of -1 keeps trailing empty fields, so "1," gives flag 1 and an empty
			 // version.
			 String[] fields = lines[2].split(",",-1);
		     if(fields.length < 2){
		    	 download.Flag = fields[0];
				}
		     else{
		    	download.Flag = fields[0];
		    	download.version = fields[1];
		     }
		     
		     int count = Integer.valueOf(lines[3]);
		     
		     download.count = count;
		     
		     String[] arrayName = new String[count];
		     String[] arraySize = new String[count];
		     String[] arrayDetail = new String[count];
		     
		     download.updateLabel = arrayName;
		     download.updateSize = arraySize;
		     download.updateDetail = arrayDetail;
		     
		     for(int i = 0; i < count; i ++)
		     {
		    	 fields = lines[i + 4].split(",",-1);
		    	 
		    	 arrayName[i] = fields[0];
		    	 
		    	 arraySize[i] = fields[1];
		     }
		}

		return download;
	}
	
	@Override
	protected void onClickBookmark() {
	}

	@Override
	protected void onClickBack() {
		// Returns to the previous screen.
		finish();		
	}

	@Override
	protected void onClickSetting() {		
		Intent intent = new Intent();
		// Opens the settings screen.
		intent.setClass(this, DT00300.class);
		startActivity(intent);
	}
	
	@Override
	protected void onDestroy()
	{
		super.onDestroy();
		
        // Closing the dialog fires the dismiss listener; cancelFlag is set afterwards as well, so
        // the poller stops and a late result is ignored even when no dialog was open.
        if (mProgressDlg != null) {
        	mProgressDlg.colseDialog();
			mProgressDlg = null;
        }
		cancelFlag = true;
	}
}
