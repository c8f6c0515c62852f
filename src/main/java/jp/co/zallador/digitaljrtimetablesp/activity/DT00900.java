package jp.co.zallador.digitaljrtimetablesp.activity;

import android.app.AlertDialog;
import android.os.Handler;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CountDownLatch;
import jp.co.zallador.digitaljrtimetablesp.dto.JSE00900DTO;
import jp.co.zallador.digitaljrtimetablesp.dto.JSEC0001DTO;
import jp.co.zallador.digitaljrtimetablesp.entity.DT00900ResourceSet;
import jp.co.zallador.digitaljrtimetablesp.entity.EkiToriJoho;
import jp.co.zallador.digitaljrtimetablesp.entity.RiyohiJoho;
import jp.co.zallador.digitaljrtimetablesp.function.CommonUtility;
import jp.co.zallador.digitaljrtimetablesp.ui.PopupList;
import jp.co.zallador.digitaljrtimetablesp.ui.PopupProcessBar;
import jp.co.zallador.digitaljrtimetablesp.ui.tablefixheaders.TableFixHeaders;

public class DT00900 extends BaseActivity implements View.OnTouchListener, TableFixHeaders.CurrentPosition,
        TableFixHeaders.onPointerSeekBar {
	public static final String TAG = DT00900.class.getName();

	private AdapterObserver observer;
	private AlertDialog dialog;
	private JSE00900DTO jse00900dto;
	private boolean upDownFlg;
	private TableFixHeaders fixedTable;
	private TableFixHeaders fixedTable2;
	private TableAdapter tableAdapter1;
	private TableAdapter2 tableAdapter2;
	private ViewOnTouchListener lock;
	private boolean tapFlag;
	Handler mHandler;

	private List<EkiToriJoho> ekiToriJohosCustmize;

	private List<String> cusColIds;
	private List<String> cusRowIds;

	private int lastHeader;
	private int firstBottom;
	private List<Map> backDataList;
	private int trainRow;
	private boolean inboundFlg;
	private int maxB03Count;
	private boolean tvCommentVisibleFlg;
	private SeekBar seekZoom;
	private boolean lockFlg;
	private int c01Num;
	private ImageView btnCustmize;
	private ImageView btnBackSearch;
	private View btnUpDown;
	private RelativeLayout rlZoom;
	private int maxImageCount;
	private boolean setFlg;
	private Map<String, String> cache;
	private boolean customFlg;
	private boolean beforeDayMoveFlg;
	private Button btnRiyohi;
	private String iniDate;
	private int preRiyohiTypeId;
	private ImageView btnDT00901;
	private boolean scrollFlg;
	private int initOffset;
	private int scrollX1;
	private int scrollY1;
	private String params;
	private Map<String, String> preParamsMap;
	private String preTrainName;
	private String preTrainId;
	private String preModifyDate;
	private String preDate;
	private String preTime;
	private String preEkiMark;
	private String preSenkuid;
	private String preDestEkiId;
	private String preEkiId;
	private String preView;
	private String preLang;
	private String preTrainMark;
	private String preRiyoTime;
	private boolean aResultFlg;
	private boolean undoFlg;

	private boolean restartFlg;
	private String beforeSenkuid;
	private PopupList selectLanguageDialog;
	private String[] langCodeList;
	private PopupProcessBar progressDialog;
	private boolean showProgressBar;
	private String blinkSpotName;
	private DT00900ResourceSet mResourceSet;
	private CountDownLatch latch;
	private boolean custmizeSetFlg;
	private boolean mstTouch;
	private String commentText;
	private String commentAndlink;
	private JSEC0001DTO jse0001dto;
	private CountDownLatch initDateLatch;
	private static final int WHAT_HIDE_ZOOM_CONTROL = 0;
	private static final int WHAT_SHOW_ZOOM_CONTROL = 1;
	private static final int WHAT_RESET_COUNT_TOUCH = 2;
	public static final int MAX_FOCUS_ROW_COUNT = 5;
	public static final int MAX_FOCUS_COLUMN_COUNT = 5;
	private TextView tvLeft;
	private TextView tvRight;
	private Handler handlerLongTouch;
	private boolean markFlg;
	private boolean saveFlg;
	private float scaleSave;
	int scrollY;
	int scrollX;
	int scroollx;
	private float tempScale;
	private boolean refeshFlg;
    private LinearLayout lnBottomMenu;
    /**
     * These blank finals must be assigned exactly once in every constructor.
     */
    private final float ZOOM_MAX;
    private final float ZOOM_INIT;
    private final float ZOOM_MIN;
   	private int selectedRiyohi;
   	private int selectedRiyohiType;
   	private static int maxLengthB13B14 = 3;
   	private RiyohiJoho selectedRiyohiJoho;
   	/**
   	 * Static, so the value is shared by every instance of this activity and outlives a recreated
   	 * instance in the same process; it starts at -1.
   	 */
   	private static int selectedRiyohiTemp = -1;
   	private static int selectedRiyohiTypeTemp = -1;
   	private static boolean isShowDatePickerDialog = false;
    private static final int SEEK_MAX_VALUE = 100;
    float param1Pointer;
    int param2Pointer;
    float progressPointer;
    boolean mSeekBarStatus;
    Handler handler_c001;
    CommonUtility.Callback callback001;
    Handler handler900;
    CommonUtility.Callback callback900;
    Handler handlerUnko;
    private int countTouch;
    private float preX;
    private float preY;
    int mAllMax;

    // Lets only one view at a time handle a touch sequence: the view that got ACTION_DOWN
    // holds the lock until its ACTION_UP, and ACTION_DOWN on other views is consumed meanwhile.
    class ViewOnTouchListener implements View.OnTouchListener {
    	@Override
    	public boolean onTouch(View v, MotionEvent event) {
    		// Set on every event, including downs consumed by the lock check.
    		tapFlag = true;
    		// getAction() keeps the pointer-index bits, so ACTION_POINTER_DOWN and
    		// ACTION_POINTER_UP match neither check and leave the lock alone.
    		int action = event.getAction();
    		// Another listener owns the sequence, so this down is consumed and its view never sees
    		// the gesture. Ownership is by listener instance, so views sharing one instance never
    		// block each other.
    		if (lock != null && lock != this && action == MotionEvent.ACTION_DOWN) {
    			return true;
    		}
    		if (lock == null && action == MotionEvent.ACTION_DOWN) {
    			lock = this;
    		}
    		// Only the owner can release the lock, so an up reaching a different listener leaves
    		// it held.
    		if (lock != null && lock == this && action == MotionEvent.ACTION_UP) {
    			lock = null;
    		}
    		// Returning false lets the view handle the event as usual; the lock only filters the
    		// first down.
    		return false;
    	}
    }
}
