package jp.elberel.sdk.callback;

/**
 * Notified when the user_id has changed.
 */
public interface OnUserIdChangedListener {
    /**
     * Receives the new user_id value.
     */
    void onUserIdChanged(String userId);
}
