package jp.elberel.sdk;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.android.volley.RequestQueue;
import com.android.volley.toolbox.Volley;

import jp.elberel.sdk.callback.OnDevicesApiListener;
import jp.elberel.sdk.callback.OnMessagesCountApiListener;
import jp.elberel.sdk.callback.OnMessagesDetailApiListener;
import jp.elberel.sdk.callback.OnMessagesListApiListener;
import jp.elberel.sdk.callback.OnUniqueCodeApiListener;
import jp.elberel.sdk.callback.OnUserApiListener;
import jp.elberel.sdk.callback.OnUserAttributesApiListener;
import jp.elberel.sdk.callback.OnUserAttributesSendListener;
import jp.elberel.sdk.callback.OnUserIdChangedListener;
import jp.elberel.sdk.model.builder.ElbeRelBuilders;

/**
 * Static facade over SdkManager; onCreate must run before any other call, since it creates the
 * request queue and initializes the SDK.
 */
public final class ElbeRel {

    /* Push通知のデータキー */
    public static final String FUNNEL_PUSH_MESSAGE_ID = "message_id";
    /**
     * These keys match the ones the push data bundle carries, so message handlers can read title
     * and body with them.
     */
    public static final String FUNNEL_PUSH_MESSAGE_TITLE = "gcm.notification.title";
    public static final String FUNNEL_PUSH_MESSAGE_BODY = "gcm.notification.body";
    public static final String FUNNEL_PUSH_MESSAGE_URL = "url";

    /* リクエストキュー */
    private static RequestQueue sRequestQueue;

    /**
     * Returns null before onCreate; callers fall back to their own queue in that case.
     */
    public static RequestQueue getRequestQueue() {
        return sRequestQueue;
    }

    /**
     * No instances; everything is static.
     */
    private ElbeRel() {}

    /**
     * このSDKを使用する前に必ずonCreateしてください
     *
     * @param context  コンテキスト
     * @param appId ファネルプッシュに登録しているアプリのID
     * @param appSecret ファネルプッシュに登録しているアプリのシークレット
     */
    public static void onCreate(@NonNull Context context, @NonNull String appId, @NonNull String appSecret) {

        // 通信の初期化
        sRequestQueue = Volley.newRequestQueue(context);
        sRequestQueue.start();

        // SDKの初期化
        SdkManager.initialize(context, appId, appSecret);
    }


    /**
     * 終了処理
     *
     * @param context
     */
    public static void onDestroy(@NonNull Context context) {
        // Requires a prior onCreate, otherwise sRequestQueue is null and this throws
        // NullPointerException. The stopped queue stays referenced, so getRequestQueue still
        // returns it afterwards.
        sRequestQueue.stop();
        SdkManager.terminate(context);
    }

    /**
     * ユーザ情報を取得します。
     *
     * @param context
     * @param listener
     */
    public static void getUser(@NonNull Context context, OnUserApiListener listener) {
        SdkManager.getUser(context, listener);
    }


    /**
     * 連携コードを送信します。
     *
     * @param context
     * @param code
     * @param type
     * @param listener
     * @param codeListener
     */
    public static void sendUniqueCode(@NonNull Context context, String code, UniqueCodeType type, OnUserIdChangedListener listener, OnUniqueCodeApiListener codeListener) {
        // The type tells the server how to treat the code; the first listener is told when the
        // user id changes as a result.
        SdkManager.sendUniqueCode(context, code, type, listener, codeListener);
    }


    /**
     * 連携コードによるユーザを解除します。
     *
     * @param context
     * @param listener
     * @param codeListener
     */
    public static void unlinkUniqueCode(@NonNull Context context, OnUserIdChangedListener listener, OnUniqueCodeApiListener codeListener) {
        // Undoes sendUniqueCode; the same two listeners are used for the id change and the API
        // result.
        SdkManager.unlinkUniqueCode(context, listener, codeListener);
    }


    /**
     * 連携コードを取得します。
     * @param context コンテキスト
     * @return  連携コード
     */
    public static String getUniqueCode(@NonNull Context context) {
        return SdkManager.getUniqueCode(context);
    }

    /**
     * ユーザIDを取得
     * @param context
     * @return
     */
    public static String getUserId(@NonNull Context context) {
        return SdkManager.getUserId(context);
    }

    /**
     * ユーザIDを設定
     * @param context
     * @param userId
     */
    public static void setUserId(@NonNull Context context, String userId) {
        SdkManager.setUserId(context, userId);
    }

    /**
     * 解析のログを記録します。
     * @param context コンテキスト
     * @param type アクティビティのログタイプ
     * @param result 処理結果
     */
    public static void writeActivityLog(@NonNull Context context, int type, int result) {
        SdkManager.writeActivityLog(context, type, result);
    }

    /**
     * 解析するアクティビティのセッションをセットします。
     * @param context コンテキスト
     */
    public static long pushActivitySession(@NonNull Context context) {
        // Paired with popActivitySession; each push should be matched by one pop, and
        // clearActivitySession drops the whole session.
        return SdkManager.pushActivitySession(context);
    }

    /**
     * 解析するアクティビティのセッションを取得します。
     *
     * @param context コンテキスト
     */
    public static long popActivitySession(@NonNull Context context) {
        return SdkManager.popActivitySession(context);
    }

    /**
     * セッションを破棄します。
     *
     * @param context コンテキスト
     */
    public static void clearActivitySession(@NonNull Context context) {
        SdkManager.clearActivitySession(context);
    }

    /**
     * 解析用のメッセージIDを破棄します。
     *
     * @param context コンテキスト
     */
    public static void clearActivityMessageId(@NonNull Context context) {
        // Clears the id stored by setActivityMessageId so later analysis logs are not tied to that
        // message.
        SdkManager.clearActivityMessageId(context);
    }

    /**
     * 解析用のメッセージIDを格納します。
     *
     * @param context コンテキスト
     */
    public static void setActivityMessageId(@NonNull Context context, String MessageId) {
        SdkManager.setActivityMessageId(context, MessageId);
    }

    /**
     * ユーザ属性データを送信します。
     *
     * @param context コンテキスト
     * @param builder ユーザ属性データ
     * @param listener ユーザ属性レスポンスリスナー
     */
    public static void sendUserAttributes(@NonNull Context context,
                ElbeRelBuilders.UserAttributesBuilder builder, @Nullable OnUserAttributesSendListener listener) {
        // The listener may be null when the caller does not need the result.
        SdkManager.sendUserAttributes(context, builder, listener);
    }

    /**
     * ユーザ属性を取得します。
     *
     * @param context コンテキスト
     * @param listener ユーザ属性データリスナー
     */
    public static void getUserAttribute(@NonNull Context context, OnUserAttributesApiListener listener) {
        SdkManager.getUserAttribute(context, listener);
    }

    /**
     * 該当ユーザに対して配信したメッセージ一覧を取得します。
     *
     * @param context コンテキスト
     * @param listener メッセージ一覧リスナー
     */
    public static void getMessagesList(@NonNull Context context, OnMessagesListApiListener listener) {
        SdkManager.getMessagesList(context, listener);
    }

    /**
     * 該当ユーザに対して配信したメッセージ数を取得します。
     *
     * @param context コンテキスト
     * @param listener メッセージカウントリスナー
     */
    public static void getMessagesCount(@NonNull Context context, OnMessagesCountApiListener listener) {
        SdkManager.getMessagesCount(context, listener);
    }

    /**
     * 該当ユーザのデバイス情報を取得します。
     *
     * @param context コンテキスト
     * @param listener デバイス情報取得リスナー
     */
    public static void getDevices(@NonNull Context context, OnDevicesApiListener listener) {
        SdkManager.getDevices(context, listener);
    }

    /**
     * メッセージ内容を取得します。
     *
     * @param context コンテキスト
     * @param messageId メッセージID
     * @param listener メッセージ内容リスナー
     */
    public static void getMessagesDetail(@NonNull Context context, String messageId, OnMessagesDetailApiListener listener) {
        SdkManager.getMessagesDetail(context, messageId, listener);
    }

    /**
     * Push通知の利用可否を設定
     *
     * @param context  コンテキスト
     * @param enabled Push通知を利用しない場合はfalseを指定
     */
    public static void enablePushNotification(@NonNull Context context, boolean enabled) {
        // Passing false turns push notifications off for this device.
        SdkManager.enablePushNotification(context, enabled);
    }

    /**
     * 位置情報の利用可否を設定
     *
     * @param context  コンテキスト
     * @param enabled 位置情報を利用しない場合はfalseを指定
     */
    public static void enableLocation(@NonNull Context context, boolean enabled) {
        SdkManager.enableLocation(context, enabled);
    }


    /**
     * 開発モードを有効化します<br />
     *
     * @param context コンテキスト
     * @param enabled 開発者モードの場合はtrue
     */
    public static void enableDevelopmentMode(@NonNull Context context, boolean enabled) {
        SdkManager.enableDevelopmentMode(context, enabled);
    }

    /**
     * 本メソッドは開発モードのチェックです。
     *
     * @param context
     * @return true - development false - not development
     */
    public static boolean isDevelopmentMode(@NonNull Context context) {
       return SdkManager.isDevelopmentMode(context);
    }

    /**
     * 連携コードのタイプ
     */
    public enum UniqueCodeType {
        FP_ORIGINAL,
        FP_FACEBOOK,
        FP_TWITTER,
        FP_SERVER
    }

}
