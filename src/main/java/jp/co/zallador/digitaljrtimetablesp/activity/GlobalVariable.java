/*
 * Package-wide shared state: an abstract class holding only static fields that activities in this
 * package read and write directly to pass selections, parameters, scroll positions and flags
 * between screens. Values last as long as the process and are not saved or reset here, so each
 * screen must set what it later reads.
 */
package jp.co.zallador.digitaljrtimetablesp.activity;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import jp.co.zallador.digitaljrtimetablesp.dto.JSE00900DTO;
import jp.co.zallador.digitaljrtimetablesp.dto.JSEC0001DTO;
import jp.co.zallador.digitaljrtimetablesp.entity.EkiToriJoho;
import jp.co.zallador.digitaljrtimetablesp.entity.RiyohiJoho;

/**
 * 全局变量
 * 使用方法
 * this.test == GlobalVariable.test;
 */
abstract class GlobalVariable {

    public static JSE00900DTO jse00900dto;
    public static JSEC0001DTO jse0001dto;
    public static List<Map> backDataList = new ArrayList<Map>();
    /**
     * The three riyohi selection fields start at -1, which is outside any list position.
     */
    public static int selectedRiyohi=-1;
    public static int preRiyohiTypeId=-1;
    public static int selectedRiyohiType=-1;
    public static RiyohiJoho selectedRiyohiJoho;

    public static String preRiyoTime;
    public static boolean refeshFlg = false;

    public static float scaleSave;

    public static String preDate;
    public static String preTime;
    public static String preView;
    public static String preLang;
    public static String params;
    public static Map<String, String> preParamsMap;

    //列車在線位置を参照場合
    public static String preTrainName;
    public static String preTrainMark;

    //参照場合
    public static String preTrainId;

    //停車駅をクリック場合
    public static String preEkiId;
    public static String preDestEkiId;
    public static String preEkiMark;

    public static boolean scrollFlg;
    /**
     * Scroll offsets start at 0 until a screen stores its own.
     */
    public static int scrollY1 = 0;
    public static int scrollX1 = 0;

    public static boolean upDownFlg;

    public static boolean customFlg = false;
    public static boolean saveFlg = false;
    public static int trainRow = -1;
    public static boolean stopFlg = false;
    /**
     * Starts as an empty list, unlike cusColIds, cusRowIds and cache, which stay null until
     * assigned.
     */
    public static List<EkiToriJoho> ekiToriJohosCustmize = new ArrayList<EkiToriJoho>();
    public static Map<String, String> cache;
    public static boolean undoFlg = false;
    public static boolean markFlg = false;
    //テーブルが編集性がある場合
    public static boolean lockFlg = false;

    public static List<String> cusColIds;
    public static List<String> cusRowIds;

    public static int lastHeader = -1;
    public static int firstBottom = -1;

    public static int c01Num = -1;

    public static boolean tvCommentVisibleFlg = false;

    public static String preModifyDate;

    public static String preSenkuid;

    public static int maxImageCount = 0;
    //ＢＯＸ画像の最大値
    public static int maxB03Count = 0;

    public static boolean custmizeSetFlg;

}
