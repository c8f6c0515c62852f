package jp.co.zallador.digitaljrtimetablesp.common;

/**
 * 共通定数
 */
public class Constants {

    /**
     * 画面遷移パラメータ
     */
    public static class Seniparams {

        /**
         * Which part of the date/time wheels an adapter serves.
         */
        public enum DateStatus {
            DATE, HOUR, MINUTE
        }
    }
}
