/*
 * Shows the saved bookmark list with an edit mode switched by the edit button, and adds line
 * direction data to bookmarks from the server. onCreate reads the launch parameters and records a
 * usage entry, while each onResume rebuilds the list from the bookmark file through init. init
 * gives the list to the adapter and sends one JSE01300 request for the bookmarks' line IDs; the
 * callback writes direction and houmen into the same maps and refreshes the adapter. bFlag tracks
 * edit mode and drives the button image, the list selector and the adapter's icon flags.
 */
package jp.co.zallador.digitaljrtimetablesp.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import jp.co.zallador.digitaljrtimetablesp.R;
import jp.co.zallador.digitaljrtimetablesp.dto.JSE01300DTO;
import jp.co.zallador.digitaljrtimetablesp.entity.ErrorJoho;
import jp.co.zallador.digitaljrtimetablesp.entity.SenkuJyohoJSE01300;
import jp.co.zallador.digitaljrtimetablesp.function.CommonUtility;
import jp.co.zallador.digitaljrtimetablesp.ui.DT01300DeletableAdapter;
import jp.co.zallador.digitaljrtimetablesp.ui.DT01300DragListView;

public class DT01300 extends BaseActivity {
	DT01300DeletableAdapter adapter;
	DT01300DragListView listView;
	/**
	 * Bookmark rows as maps; init replaces it on each resume and hands it to the adapter, so the
	 * JSE01300 callback changes what the list shows.
	 */
	List<Map<String,Object>> mList=new ArrayList<Map<String,Object>>();
	/**
	 * True while edit mode is on.
	 */
	boolean bFlag = false;
	/**
	 * Set when the launch parameters carry gamen_type=Sales; each bookmark row stores it as "on"
	 * or "off" under flag1500.
	 */
	private boolean flag1500;
	/**
	 * 初回起動時の処理
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState, R.layout.dt01300);
		
		String params=getIntent().getStringExtra("params");
		if(params!=null)
		{
		   String[] arr = params.split("&");
		   for (int i = 0; i < arr.length; i++) {
				String[] val = arr[i].split("=", -1);
				String key = val[0];
				if(key.equals("search_query")&&!(CommonUtility.isNotEmpty(val[1].replaceAll("　", "")))){
					break;
				}
				else if(key.equals("gamen_type")&&CommonUtility.isNotEmpty(val[1])&& val[1].equals("Sales")){
					flag1500=true;
					
				}
				
			}
		}
		//ブックマークボタンは、押下不可に設定
		this.setBtnBookmarkVisibility(View.INVISIBLE);
        // 画面名を表示
        this.setHeaderTitle(R.string.title_dt01300);

		saveRiyoHistory();
    
	}

	/**
	 * 利用履歴を保存
	 */
	private void saveRiyoHistory(){
		StringBuilder histStr = new StringBuilder();
		histStr.append("gamenid" + "=" + "DT01300");
		histStr.append("&");
		histStr.append("os_type" + "=" + "4");

		Log.v("DT01300RIYO",histStr.toString());
		CommonUtility.writeFile(this, R.string.Comm_Riyo_History_File,
		new String[]{histStr.toString(), CommonUtility.getCurrentFormatDate2()}, Context.MODE_APPEND);
	}
	


	@Override
	protected void onResume() {
		super.onResume();
		// init runs on every resume, so the list is reloaded from the file each time the screen
		// comes back to the front.
		init();
	}

	/**
	 * 字体サイズを取得する
	 * @return
	 */
	private int getTextSize(){
		// Text size defaults to 14; a saved size setting that ends with the large label gives 16.
		String retFiledSize = CommonUtility.getStrProperty(this,R.string.file_activity_dt00300_settings,getString(R.string.title_dt00300_size));
		
		//Settings设定画面から取得する
    	int retTextSize = 14;

    	//大きい
    	if (retFiledSize.endsWith(getString(R.string.title_dt00300_large))) {
    		retTextSize = 16;
    	}
    	//これは設定されるの字号を返す
    	return retTextSize;

	}

	/**
	 * 初期化する
	 */
	private void init() {

		// ヘッダの表示制御を-バ
		this.setActiveHeaderMenu(true, false, true, false, false);
		
		Intent in = getIntent();
		// An "Edit" extra opens the screen in edit mode; both branches remove the extra so later
		// resumes start in normal mode.
		String status = in.getStringExtra("DT01301");
		
		
		Button edit_button = (Button) findViewById(R.id.edit_button);
		listView = (DT01300DragListView) findViewById(R.id.listView);
		mList=getBoomarkData();
       
		// With bookmarks present, the adapter, the server lookup and the edit controls are set up;
		// otherwise an empty adapter is set and the edit button gets no listener.
		if(mList.size()!=0){
			adapter=new DT01300DeletableAdapter(this, mList);
			
			adapter.setTextSize(getTextSize());
			
			listView.setAdapter(adapter);
			
			requestJSE01300();
			
			//编辑状态
			if("Edit".equals(status)){
				edit_button.setBackgroundResource(R.drawable.keiro_date_finish);
				adapter.imgVisibility=true;
				in.removeExtra("DT01301");
				bFlag = true;
				adapter.notifyDataSetChanged();
				listView.setSelector(android.R.color.transparent);
			}else{
				edit_button.setBackgroundResource(R.drawable.bookmark01_x3);
				adapter.imgVisibility=false;
				adapter.imgDVisible=false;
				// Leaving edit mode hides the delete icons and resets per-row visibility to a new
				// all-false array sized to the current row count.
				adapter.imgVisible=new boolean[adapter.getCount()];
				edit_button.setPressed(false);
				in.removeExtra("DT01301");
				bFlag = false;
				adapter.notifyDataSetChanged();
				listView.setSelector(android.R.drawable.list_selector_background);
			}
			edit_button.setOnClickListener(new View.OnClickListener(){
				@Override
				public void onClick(View v) {
					
					// Toggles edit mode; entering it uses a transparent selector so tapped rows
					// show no highlight.
					if(bFlag == false){	
						edit_button.setBackgroundResource(R.drawable.keiro_date_finish);
						adapter.imgVisibility=true;
						edit_button.setPressed(true);
						bFlag = true;
						adapter.notifyDataSetChanged();
						listView.setSelector(android.R.color.transparent);
					}else{
						
						edit_button.setBackgroundResource(R.drawable.bookmark01_x3);
						adapter.imgVisibility=false;
						adapter.imgDVisible=false;
						adapter.imgVisible=new boolean[adapter.getCount()];
						edit_button.setPressed(false);
						bFlag = false;
						adapter.notifyDataSetChanged();
						listView.setSelector(android.R.drawable.list_selector_background);
					}		
				}			
			});	
			
			listView.setOnItemClickListener(new AdapterView.OnItemClickListener(){
				@Override
				public void onItemClick(AdapterView<?> parent, View view,
						int position, long id) {
					// In edit mode, a tap on any row while a delete button is shown hides all
					// delete buttons and does nothing else.
					if(bFlag==true&&adapter.imgDVisible){
						adapter.imgDVisible=false;
						adapter.imgVisible=new boolean[adapter.getCount()];
						adapter.notifyDataSetChanged();	
					}
				
				}	
			});
		}else{
			mList=new ArrayList<Map<String,Object>>();
			adapter=new DT01300DeletableAdapter(this, mList);
			listView.setAdapter(adapter);
		}
	}

	/**
	 * 読込ブックマーク情報
	 */
	private List<Map<String, Object>> getBoomarkData() {
		
		List<Map<String,Object>> mList=new ArrayList<Map<String,Object>>();
		
		List<String[]> setting=CommonUtility.readFileLst(this, R.string.Comm_BOOKMARK_File);
		
    	if(setting.size()!=0){

    		for (Integer i = 0; i < setting.size(); i++) {

    			Map<String, Object> map = new HashMap<String, Object>();
    			
    			// Only rows with exactly five fields are kept, and rows for the listed screen
    			// types are skipped. Fields map to title, brief, type, info and date, and %0a in
    			// the text fields becomes a line break.
    			String[] fields = setting.get(i);
    			//データの数はうまくない場合は処理しない
    			if((setting.get(i).length != 5) ||
    			   ("DT00610_18".equals(fields[2]))||
    			   ("DT00611_18".equals(fields[2]))||
    			   ("DT00610".equals(fields[2]))||
    			   ("DT00611".equals(fields[2]))||
    			   ("DT02100".equals(fields[2]))||
    			   ("DT02400".equals(fields[2]))
    			){
    				continue;
    			}

    			map.put("title", fields[0].replaceAll("%0a", "\n"));

    			map.put("brief", fields[1].replaceAll("%0a", "\n"));

    			map.put("type", fields[2]);

    			map.put("info", fields[3].replaceAll("%0a", "\n"));

    			map.put("date", fields[4]);

    			// Icon resources the adapter reads under img, imgD and imgDrag.
    			map.put("img", R.drawable.bookmark_delete);
    			
    			map.put("imgD", R.drawable.delete);
    			
    			map.put("imgDrag", R.drawable.bookmark_shift);
    			
    			if(flag1500){
    				map.put("flag1500","on");
    			}else{
    				map.put("flag1500","off");
    			}
    			
    			mList.add(map);
    		}
    	}
		return mList;
	}

	@Override
	protected void onClickBookmark() {
	}

	@Override
	protected void onClickBack() {
       finish();		
	}

	@Override
	protected void onClickSetting() {		
		Intent intent = new Intent();
		intent.setClass(this, DT00300.class);
		startActivity(intent);
	}
	
  /**
   * Collects senkuid from each bookmark whose info parameters have gamenid DT00900 and sends them
   * in one request: IDs A and B give target=JSE01300&senkuid=A|B, and with none the senkuid value
   * is empty.
   */
  private void requestJSE01300()  {
	   
		List<String> ids=new ArrayList<String>();
		for(Map<String,Object> map:mList)
		{
			String info=(String)map.get("info");
			if(CommonUtility.isNotEmpty(info))
			{
				Map<String,String> temp=CommonUtility.getParamtersMap(info);
				if(TextUtils.equals(temp.get("gamenid"), "DT00900"))
				{
					ids.add(temp.get("senkuid"));
				}
			}
		}
		
		String paramt = "target" + "=" + "JSE01300" + "&" +
						"senkuid" + "=" + String.join("|", ids);

	   // The reply is matched back to every bookmark by senkuid, not only the DT00900 ones,
	   // setting direction and houmen on its map before the adapter refreshes; an error code is
	   // only logged.
	   CommonUtility.loadCsv(paramt, new CommonUtility.Callback() {
		    
		    @Override
		    public void invoke(String data) {
		        try {
					JSE01300DTO dto = analyzeJSE01300Csv(data);
			        ErrorJoho  err	 = dto.errorJoho;

			        if(!"0".equals(err.getErrCode())){
			          Log.d("JSE01300", err.getErrCode());

			        }else{

				        for(Map<String,Object> map:mList)
						{
							for(SenkuJyohoJSE01300 e:dto.senkuJyohoJSE01300List)
							{
								String info=(String)map.get("info");
								if(CommonUtility.isNotEmpty(info))
								{
									 Map<String,String> temp=CommonUtility.getParamtersMap(info);
									 if(TextUtils.equals(temp.get("senkuid"), e.getSenkuId()))
									 {
										 map.put("direction", e.getDirection());
										 map.put("houmen", e.getSenkuHoumen());
									 }
								}
							}
						}
				        adapter.notifyDataSetChanged();
			        }
				} catch (Exception e) {

					// On a parse or matching failure the trace is printed and the adapter is not
					// refreshed.
					e.printStackTrace();
				}
		    }
		});
   }
  
	 private JSE01300DTO analyzeJSE01300Csv(String csv){

		 String[] lines = csv.split("\n");

		 // Starts below zero so no line before the count line is taken as an entry.
		 int cnt = -1;

		 int maxcnt = lines.length;

		 JSE01300DTO jseDTO= new JSE01300DTO();

		 for(int i = 0; i < maxcnt; i++){
			String line = lines[i];
			if(i == 1){
				jseDTO.errorJoho = new ErrorJoho(line);
			}
			else if(i == 2){
				cnt = Integer.parseInt(line);
			}
			//データ件数が1件以上の場合、以降の行を線区情報として追加
			else if(cnt > 0){
				SenkuJyohoJSE01300 e = new SenkuJyohoJSE01300(line);
				jseDTO.senkuJyohoJSE01300List.add(e);
			}
		 }

		 return jseDTO;
	 }
}
