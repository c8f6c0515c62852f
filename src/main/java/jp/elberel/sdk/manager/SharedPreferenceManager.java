/*
 * Wraps one private SharedPreferences file, named by NAME, behind a lazily created singleton.
 * getInstance must be called with a non-null Context before any other method, because that call
 * opens the file; later Contexts are ignored. The typed put and get methods reject a null key with
 * NullPointerException. Puts write through apply, while clear writes through commit.
 */
package jp.elberel.sdk.manager;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * SharedPreferences setting class
 */
public class SharedPreferenceManager {
    // Singleton instance
    private static SharedPreferenceManager sInstance;
    // Preferences name
    private static final String NAME = "ElbeRelSharedPreferences";
    // Preferences
    private SharedPreferences mSharedPreferences;

    // private constructor
    private SharedPreferenceManager() {
    }

    /**
     * Get instance
     *
     * @param context application context
     */
    public static SharedPreferenceManager getInstance(Context context) {
        // This check runs before the singleton test, so a null context throws even when an
        // instance already exists.
        if (context == null) {
            throw new NullPointerException("context is null.");
        }

        // Only the first call reaches this branch, so the preferences stay bound to that first
        // Context.
        if (sInstance == null) {
            sInstance = new SharedPreferenceManager();
            sInstance.mSharedPreferences = context.getSharedPreferences(NAME, Context.MODE_PRIVATE);
        }

        return sInstance;
    }

    /**
     * Save a string value.
     *
     * @param key   key
     * @param value value
     */
    public void putString(String key, String value) {
        if (key == null) {
            throw new NullPointerException("key is null.");
        }

        // apply updates memory at once and writes to disk in the background, so a read right after
        // sees the new value; a null value removes the key.
        mSharedPreferences.edit().putString(key, value).apply();
    }

    public String getString(String key, String defaultValue) {
        if (key == null) {
            throw new NullPointerException("key is null.");
        }

        // Returns defaultValue when the key is absent.
        return mSharedPreferences.getString(key, defaultValue);
    }

    public void putBoolean(String key, boolean value) {
        if (key == null) {
            throw new NullPointerException("key is null.");
        }

        mSharedPreferences.edit().putBoolean(key, value).apply();
    }

    public boolean getBoolean(String key, boolean defaultValue) {
        if (key == null) {
            throw new NullPointerException("key is null.");
        }

        return mSharedPreferences.getBoolean(key, defaultValue);
    }

    public void putInt(String key, int value) {
        if (key == null) {
            throw new NullPointerException("key is null.");
        }

        mSharedPreferences.edit().putInt(key, value).apply();
    }

    public int getInt(String key, int defaultValue) {
        if (key == null) {
            throw new NullPointerException("key is null.");
        }

        return mSharedPreferences.getInt(key, defaultValue);
    }

    public void clear() {
        // commit blocks until the cleared file is written, unlike the apply used by the put
        // methods.
        mSharedPreferences.edit().clear().commit();
    }
}
