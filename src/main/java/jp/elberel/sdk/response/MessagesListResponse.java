/*
 * Models the server reply for a message list: Gson fills a List of MessageSummary from "messages"
 * and a ResultResponse from "result". MessagesResponse reuses MessageSummary for a single message.
 * Besides the plain accessors, getFormatDeliverAtString turns the seconds-based deliver_at into a
 * label relative to the current day. It uses the device's default time zone through
 * Calendar.getInstance.
 */
package jp.elberel.sdk.response;

import com.google.gson.annotations.SerializedName;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;

/**
 * メッセージ情報の結果レスポンス用のモデルクラス
 */
public class MessagesListResponse {

    /**
     * The setter stores and the getter returns the same list reference, so a caller that changes
     * the list changes this response; it is null, not empty, when the key is absent.
     */
    @SerializedName("messages")
    private List<MessageSummary> mMessageList;
    @SerializedName("result")
    private ResultResponse mResult;

    /**
     * メッセージ一覧を設定
     *
     * @param messages メッセージ一覧
     */
    public void setMessageList(final List<MessageSummary> messages) {
        mMessageList = messages;
    }

    /**
     * Sdkサーバからの処理結果をセット
     *
     * @param result Sdkサーバからの処理結果
     */
    public void setResult(ResultResponse result) {
        mResult = result;
    }

    /**
     * Sdkサーバからの処理結果を取得
     *
     * @return Sdkサーバからの処理結果
     */
    public ResultResponse getResult() {
        return mResult;
    }

    /**
     * メッセージ一覧を取得
     *
     * @return メッセージ一覧
     */
    public List<MessageSummary> getMessageList() {
        return mMessageList;
    }

    /**
     * Static nested so both Gson and MessagesResponse can use it without an enclosing list
     * response.
     */
    public static class MessageSummary {

        @SerializedName("id")
        private String mId;
        @SerializedName("title")
        private String mTitle;
        @SerializedName("body")
        private String mBody;
        @SerializedName("url")
        private String mUrl;
        @SerializedName("category_a")
        private String mCategoryA;
        @SerializedName("category_b")
        private String mCategoryB;
        /**
         * A boolean defaults to false, so a reply without is_read marks the message as unread.
         */
        @SerializedName("is_read")
        private boolean mIsRead;
        /**
         * Seconds since the epoch: the formatter multiplies it by 1000 before handing it to
         * Calendar, and it treats 0 as no delivery time.
         */
        @SerializedName("deliver_at")
        private long mDeliverAt;

        /**
         * メッセージの本文を設定します。
         *
         * @param body メッセージの本文
         */
        public void setBody(final String body) {
            mBody = body;
        }

        /**
         * カテゴリAを設定します。
         *
         * @param category カテゴリA
         */
        public void setCategoryA(final String category) {
            mCategoryA = category;
        }

        /**
         * カテゴリBを設定します。
         *
         * @param category カテゴリB
         */
        public void setCategoryB(final String category) {
            mCategoryB = category;
        }

        /**
         * メッセージを配信した時間を設定します。
         *
         * @param deliverAt メッセージを配信した時間
         */
        public void setDeliverAt(final long deliverAt) {
            mDeliverAt = deliverAt;
        }

        /**
         * メッセージのIDを設定
         *
         * @param id メッセージのID
         */
        public void setId(final String id) {
            mId = id;
        }

        /**
         * メッセージが既読であるか否かを設定します。
         *
         * @param isRead 既読ならばtrue
         */
        public void setRead(final boolean isRead) {
            mIsRead = isRead;
        }

        /**
         * メッセージのタイトルをセットします。
         *
         * @param title メッセージのタイトル
         */
        public void setTitle(final String title) {
            mTitle = title;
        }

        /**
         * メッセージに関連するURLを設定します。
         *
         * @param url メッセージに関連するURL
         */
        public void setUrl(final String url) {
            mUrl = url;
        }

        /**
         * メッセージのIDを取得
         *
         * @return メッセージのID
         */
        public String getId() {
            return mId;
        }

        /**
         * メッセージのタイトルを取得
         *
         * @return メッセージのタイトル
         */
        public String getTitle() {
            return mTitle;
        }

        /**
         * メッセージの本文を取得
         *
         * @return メッセージの本文
         */
        public String getBody() {
            return mBody;
        }

        /**
         * メッセージに関連するURLを取得
         *
         * @return メッセージに関連するURL
         */
        public String getUrl() {
            return mUrl;
        }

        /**
         * カテゴリAを取得
         *
         * @return カテゴリA
         */
        public String getCategoryA() {
            return mCategoryA;
        }

        /**
         * カテゴリBを取得
         *
         * @return カテゴリB
         */
        public String getCategoryB() {
            return mCategoryB;
        }

        /**
         * 既読ならばtrue
         *
         * @return 既読ならばtrue
         */
        public boolean isRead() {
            return mIsRead;
        }

        /**
         * メッセージを配信した時間を取得
         *
         * @return メッセージを配信した時間
         */
        public long getDeliverAt() {
            return mDeliverAt;
        }

        /**
         * TextViewでの表示用にフォーマットした配信時刻を取得
         *
         * @return メッセージを配信した時間
         */
        public String getFormatDeliverAtString() {
            // 0 is also the value Gson leaves when deliver_at is missing; it returns null here, so
            // a TextView caller must handle null.
            if (mDeliverAt == 0) {
                return null;
            }
            Calendar nowCalendar = Calendar.getInstance();
            Calendar deliverCalendar = Calendar.getInstance();
            // Converts seconds to milliseconds; for example 1000 seconds becomes 1000000 ms.
            deliverCalendar.setTimeInMillis(mDeliverAt * 1000);

            // Calendar fields are compared instead of milliseconds, so "today" means the same
            // local date, not within 24 hours. MONTH is zero-based on both sides, so the
            // comparison still holds.
            int todayYear = nowCalendar.get(Calendar.YEAR);
            int todayMonth = nowCalendar.get(Calendar.MONTH);
            int todayDay = nowCalendar.get(Calendar.DAY_OF_MONTH);

            int deliverYear = deliverCalendar.get(Calendar.YEAR);
            int deliverMonth = deliverCalendar.get(Calendar.MONTH);
            int deliverDay = deliverCalendar.get(Calendar.DAY_OF_MONTH);

            // For example, a message delivered at 9:05 local time on the current date yields "今日
            // 09:05"; HH is the 24-hour clock, so 21:30 stays "21:30".
            if (todayYear == deliverYear
                    && todayMonth == deliverMonth
                    && todayDay == deliverDay) {
                return String.format("今日 %s",
                        (new SimpleDateFormat("HH:mm", Locale.JAPAN)).format(deliverCalendar.getTime()));
            }

            // Subtracting a day with add rolls the month and year back as needed, so on the first
            // of a month "yesterday" is the last day of the previous month.
            Calendar yesterdayCalendar = Calendar.getInstance();
            yesterdayCalendar.add(Calendar.DAY_OF_MONTH, -1);
            int yesterdayYear = yesterdayCalendar.get(Calendar.YEAR);
            int yesterdayMonth = yesterdayCalendar.get(Calendar.MONTH);
            int yesterdayDay = yesterdayCalendar.get(Calendar.DAY_OF_MONTH);

            if (yesterdayYear == deliverYear
                    && yesterdayMonth == deliverMonth
                    && yesterdayDay == deliverDay) {
                // For example, delivery at 23:59 on the previous day yields "昨日 23:59".
                return String.format("昨日 %s",
                        (new SimpleDateFormat("HH:mm", Locale.JAPAN)).format(deliverCalendar.getTime()));
            }

            // Any other time, including one later than today, falls back to year/month/day with a
            // 24-hour time. Each call builds a new SimpleDateFormat, so no formatter instance is
            // shared between threads.
            return (new SimpleDateFormat("yyyy/MM/dd HH:mm", Locale.JAPAN)).format(deliverCalendar.getTime());
        }
    }
}
