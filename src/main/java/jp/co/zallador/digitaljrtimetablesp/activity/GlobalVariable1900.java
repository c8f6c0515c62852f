/*
 * Static store for three JSE01900DTO slots and three numbered pairs of X and Y scroll offsets,
 * plus a DT01900Params that starts as a new instance rather than null.
 */
package jp.co.zallador.digitaljrtimetablesp.activity;

import jp.co.zallador.digitaljrtimetablesp.dto.JSE01900DTO;
import jp.co.zallador.digitaljrtimetablesp.entity.DT01900Params;

/**
 * 全局变量1900
 */
abstract class GlobalVariable1900 {

    public static JSE01900DTO jse1900dto_1;
    public static JSE01900DTO jse1900dto_2;
    public static JSE01900DTO jse1900dto_3;

    public static boolean scrollFlg;
    public static int scrollY1 = 0;
    public static int scrollY2 = 0;
    public static int scrollY3 = 0;
    public static int scrollX1 = 0;
    public static int scrollX2 = 0;
    public static int scrollX3 = 0;

    public static DT01900Params dt01900params = new DT01900Params();
}
