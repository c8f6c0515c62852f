package jp.co.zallador.digitaljrtimetablesp.ui;

/**
 * Result of an In-app Billing operation: a response code and its message.
 */
public class IabResult {
    String mMessage;

    public IabResult(int response, String message) {
        mMessage = message;
    }

    public String getMessage() { return mMessage; }
}
