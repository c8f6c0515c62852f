/*
 * Builds the parameter maps for two requests, user attributes and activity logs. A factory method
 * creates each builder from a Context, and the builder's constructor reads stored identity values
 * through DeviceIdentity. Chained setters then fill fields, and build() checks the required
 * fields, returning null if any is missing. Otherwise build() clears one map owned by the builder,
 * refills it and returns that same map, so a map from an earlier build is rewritten by the next
 * one. The activity-log build also reads the location-enabled preference and may add a mesh code
 * from the last known location.
 */
package jp.elberel.sdk.model.builder;

import android.content.Context;
import android.location.Location;
import android.support.annotation.NonNull;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import jp.elberel.sdk.constant.RequestParamConstant;
import jp.elberel.sdk.constant.SharedPreferenceConstant;
import jp.elberel.sdk.manager.SharedPreferenceManager;
import jp.elberel.sdk.response.UserAttributes;
import jp.elberel.sdk.util.DeviceIdentity;
import jp.elberel.sdk.util.LocationHelper;

/**
 * A helper for building request parameters.
 * Instances can be obtained from {@link #newUserAttributesBuilderInstance} and
 * {@link #newActivityLogBuilderInstance} methods.
 */
public class ElbeRelBuilders {

    /**
     * Identity values are read when the builder is created, so values stored later do not reach an
     * existing builder.
     */
    public static UserAttributesBuilder newUserAttributesBuilderInstance(
            @NonNull Context context) {
        return new UserAttributesBuilder(context);
    }

    /**
     * The log timestamp is fixed at this call, not at build time.
     */
    public static ActivityLogBuilder newActivityLogBuilderInstance(
            @NonNull Context context) {
        return new ActivityLogBuilder(context);
    }

    /**
     * UserAttributes Builder class, which builds the parameters for sending user attributes.
     */
    public static class UserAttributesBuilder {

        private Context mContext;
        /**
         * Every build call reuses this map and returns it to the caller itself, not a copy.
         */
        private Map<String, Object> mParams;
        private String mUserId;
        private String mServiceId;
        private String mAppKey;
        /**
         * -1 marks gender as unset; build sends it only when above -1, so 0 is sent.
         */
        private int mGender = -1;
        private Calendar mBirthday;
        /**
         * Group 0 entries, keyed like "attr_a_03"; null values are kept as entries.
         */
        private Map<String, Object> mAttrsA;
        /**
         * Group 1 entries, keyed like "attr_s_03"; null values are kept as entries.
         */
        private Map<String, Object> mAttrsS;
        private String mCountry;

        public Context getContext() { return mContext; }

        public Map<String, Object> getParams() { return mParams; }

        public String getUserId() { return mUserId; }

        public String getServiceId() { return mServiceId; }

        public String getAppKey() { return mAppKey; }

        public String getCountry() { return mCountry; }

        public int getGender() { return mGender; }

        public Calendar getBirthday() { return mBirthday; }

        public Map<String, Object> getAttrsA() { return mAttrsA; }

        public Map<String, Object> getAttrsS() { return mAttrsS; }

        /**
         * If DeviceIdentity returns null for any of these three values, every build of this
         * builder returns null.
         */
        private UserAttributesBuilder(@NonNull Context context) {
            mContext = context;
            mParams = new HashMap<>();
            mUserId = DeviceIdentity.getUserId(mContext);
            mServiceId = DeviceIdentity.getServiceId(mContext);
            mAppKey = DeviceIdentity.getAppKey(mContext);
            mAttrsA = new HashMap<>();
            mAttrsS = new HashMap<>();
        }

        public UserAttributesBuilder setGender(@UserAttributes.Gender int gender) {
            mGender = gender;
            return this;
        }

        public UserAttributesBuilder setBirthday(Calendar birthday) {
            mBirthday = birthday;
            return this;
        }

        public UserAttributesBuilder setCountry(String country) {
            mCountry = country;
            return this;
        }

        /**
         * Each overload casts its value to Object so it is boxed and goes through setAttribute;
         * storing again under the same group and number replaces the earlier value, whatever its
         * type.
         */
        public UserAttributesBuilder setAttributes(@UserAttributes.AttributesName int attribute,
                                                   int number, int value) {
            setAttribute(attribute, number, (Object) value);
            return this;
        }

        public UserAttributesBuilder setAttributes(@UserAttributes.AttributesName int attribute,
                                                   int number, int[] value) {
            setAttribute(attribute, number, (Object) value);
            return this;
        }

        public UserAttributesBuilder setAttributes(@UserAttributes.AttributesName int attribute,
                                                   int number, String value) {
            setAttribute(attribute, number, (Object) value);
            return this;
        }

        public UserAttributesBuilder setAttributes(@UserAttributes.AttributesName int attribute,
                                                   int number, String[] value) {
            setAttribute(attribute, number, (Object) value);
            return this;
        }

        /**
         * The range is kept as one long[] of {minValue, maxValue}; the order of the two values is
         * not checked.
         */
        public UserAttributesBuilder setAttributes(@UserAttributes.AttributesName int attribute,
                                                   int number, long minValue, long maxValue) {
            setAttribute(attribute, number, new long[]{minValue, maxValue});
            return this;
        }

        /**
         * A plain int argument picks the int overload instead, so this one stores a Long where
         * that one stores an Integer.
         */
        public UserAttributesBuilder setAttributes(@UserAttributes.AttributesName int attribute,
                                                   int number, long value) {
            setAttribute(attribute, number, (Object) value);
            return this;
        }

        /**
         * Get attribute
         * @param attribute Attribute group: 0 for the "a" attributes, 1 for the "s" attributes.
         * @param number User attribute number.
         * @return Object You can get attribute in Object class.
         */
        public Object getAttributes(@UserAttributes.AttributesName int attribute, int number) {
            // The "%s" format with "a" or "s" yields the same key that setAttribute builds; for
            // example, group 1 and number 7 give "attr_s_07". Null comes back for an unknown
            // group, an unset key, or a key set to null.
            String key;
            switch (attribute) {
                case 0:
                    key = String.format(Locale.JAPAN, "attr_%s_%02d", "a", number);
                    return mAttrsA.get(key);
                case 1:
                    key = String.format(Locale.JAPAN, "attr_%s_%02d", "s", number);
                    return mAttrsS.get(key);
                default:
                    return null;
            }
        }

        /**
         * The number is zero-padded to two digits: 3 gives "attr_a_03", 12 gives "attr_a_12" and
         * 123 gives "attr_a_123". Groups other than 0 and 1 are dropped silently.
         */
        private void setAttribute(@UserAttributes.AttributesName int attribute, int number, Object value) {
            String key;
            switch (attribute) {
                case 0:
                    key = String.format(Locale.JAPAN, "attr_a_%02d", number);
                    mAttrsA.put(key, value);
                    break;
                case 1:
                    key = String.format(Locale.JAPAN, "attr_s_%02d", number);
                    mAttrsS.put(key, value);
                    break;
                default:
                    break;
            }
        }

        public Map<String, Object> build() {
            // A missing user id, service id or app key yields null rather than an exception, so
            // callers must check the result.
            if (!isValid()) return null;

            // Clearing removes keys left over from an earlier build, such as an attribute cleared
            // since then.
            mParams.clear();
            mParams.put(RequestParamConstant.USER_ID, mUserId);
            mParams.put(RequestParamConstant.SERVICE_ID, mServiceId);
            mParams.put(RequestParamConstant.APP_KEY, mAppKey);

            if(mGender > -1) {
                mParams.put(RequestParamConstant.GENDER, String.valueOf(mGender));
            }

            if (mBirthday != null) {
                // Only year, month and day are sent, zero-padded as yyyy-MM-dd; the time of day is
                // dropped, and the formatter uses the default time zone, not the Calendar's.
                SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd", Locale.JAPAN);
                mParams.put(RequestParamConstant.BIRTHDAY, simpleDateFormat.format(mBirthday.getTime()));
            }

            // With no country set, the default locale's country code is sent, which may be empty
            // when the locale has none.
            Locale locale = Locale.getDefault();
            if (mCountry == null) {
                mParams.put(RequestParamConstant.COUNTRY, locale.getCountry());
            } else {
                mParams.put(RequestParamConstant.COUNTRY, mCountry);
            }

            // Attributes go in after the fixed keys; entries set to null by removeAttribute are
            // copied as null values, while cleared ones are absent.
            for (Map.Entry<String, Object> e : mAttrsA.entrySet()) {
                mParams.put(e.getKey(), e.getValue());
            }

            for (Map.Entry<String, Object> e : mAttrsS.entrySet()) {
                mParams.put(e.getKey(), e.getValue());
            }

            // This is the builder's own map, which the next build clears and refills.
            return mParams;
        }

        /**
         * Removes the attribute key from this builder.
         * @param attribute Attribute group: 0 for the "a" attributes, 1 for the "s" attributes.
         * @param number User attribute number.
         */
        public void clearAttribute(@UserAttributes.AttributesName int attribute, int number) {
            // Removing the entry leaves the key out of the next build entirely.
            String key;
            switch (attribute) {
                case 0:
                    key = String.format(Locale.JAPAN, "attr_a_%02d", number);
                    mAttrsA.remove(key);
                    break;
                case 1:
                    key = String.format(Locale.JAPAN, "attr_s_%02d", number);
                    mAttrsS.remove(key);
                    break;
                default:
                    break;
            }
        }

        /**
         * Sets the attribute to a null value.
         */
        public void removeAttribute(@UserAttributes.AttributesName int attribute, int number) {
            // The key stays with a null value, so build still sends it; getAttributes returns null
            // both here and after clearAttribute.
            setAttribute(attribute, number, null);
        }

        /**
         * Only the identity values are required; no attribute, gender or birthday is.
         */
        private boolean isValid() {
            return (mUserId != null) && (mServiceId != null) && (mAppKey != null);
        }
    }

    /**
     * ActivityLog Builder class, which builds the parameters for sending an activity log.
     */
    public static class ActivityLogBuilder {

        private Context mContext;
        private Map<String, Object> mParams;
        private String mUserId;
        /**
         * The constructor sets this field; a value of 0 fails isValid.
         */
        private long mTimestamp = 0;
        /**
         * -1 means unset and makes build return null; the same holds for mActivityStatus.
         */
        private int mActivityType = -1;
        /**
         * Only build writes this field, so getMesh can return a code from an earlier build when a
         * later one finds no location.
         */
        private String mMesh;
        private int mActivityStatus = -1;
        /**
         * This is boxed so that null can mean the key is omitted; build puts it as a Long, not as
         * a string.
         */
        private Long mSessionId;
        private String mMessageId;
        /**
         * These times default to -1; build sends them only when above 0, so 0 is omitted too.
         */
        private long mDeliverAt = -1;
        private long mBootAt = -1;
        private long mReachAt = -1;
        private long mActionAt = -1;
        private long mBuyAt = -1;
        private String mResponseStatus;

        public Context getContext() { return mContext; }

        public Map<String, Object> getParams() { return mParams; }

        public String getUserId() { return mUserId; }

        public long getTimestamp() { return mTimestamp; }

        public int getActivityType() { return mActivityType; }

        public String getMesh() { return mMesh; }

        public int getActivityStatus() { return mActivityStatus; }

        public Long getSessionId() { return mSessionId; }

        public String getMessageId() { return mMessageId; }

        public long getDeliverAt() { return mDeliverAt; }

        public long getBootAt() { return mBootAt; }

        public long getReachAt() { return mReachAt; }

        public long getActionAt() { return mActionAt; }

        public long getBuyAt() { return mBuyAt; }

        public String getResponseStatus() { return mResponseStatus; }

        private ActivityLogBuilder(@NonNull Context context) {
            mContext = context;
            mParams = new HashMap<>();
            mUserId = DeviceIdentity.getUserId(mContext);
            // No setter changes this value, so the log carries the builder's creation time even if
            // build runs much later.
            mTimestamp = System.currentTimeMillis();
        }

        public ActivityLogBuilder setActivityType(int activityType) {
            mActivityType = activityType;
            return this;
        }

        public ActivityLogBuilder setActivityStatus(int activityStatus) {
            mActivityStatus = activityStatus;
            return this;
        }

        public ActivityLogBuilder setSessionId(Long sessionId) {
            mSessionId = sessionId;
            return this;
        }

        public ActivityLogBuilder setMessageId(String messageId) {
            mMessageId = messageId;
            return this;
        }

        public ActivityLogBuilder setDeliverAt(long deliverAt) {
            mDeliverAt = deliverAt;
            return this;
        }

        public ActivityLogBuilder setBootAt(long bootAt) {
            mBootAt = bootAt;
            return this;
        }

        public ActivityLogBuilder setReachAt(long reachAt) {
            mReachAt = reachAt;
            return this;
        }

        public ActivityLogBuilder setActionAt(long actionAt) {
            mActionAt = actionAt;
            return this;
        }

        public ActivityLogBuilder setBuyAt(long buyAt) {
            mBuyAt = buyAt;
            return this;
        }

        public ActivityLogBuilder setResponseStatus(String responseStatus) {
            mResponseStatus = responseStatus;
            return this;
        }

        public Map<String, Object> build() {
            if (!isValid()) return null;

            mParams.clear();
            mParams.put(RequestParamConstant.USER_ID, mUserId);
            // Unlike the user id, the app key is read at build time and isValid does not check it,
            // so it may be put as null.
            mParams.put(RequestParamConstant.APP_KEY, DeviceIdentity.getAppKey(mContext));
            // Numbers are sent as decimal strings; for example, activity type 3 becomes "3".
            mParams.put(RequestParamConstant.TIMESTAMP, String.valueOf(mTimestamp));
            mParams.put(RequestParamConstant.ACTIVITY_TYPE, String.valueOf(mActivityType));
            mParams.put(RequestParamConstant.ACTIVITY_STATUS, String.valueOf(mActivityStatus));

            // This defaults to false when the preference was never stored, and then no location
            // lookup happens.
            boolean isEnabled = SharedPreferenceManager.getInstance(mContext).
                    getBoolean(SharedPreferenceConstant.KEY_IS_LOCATION_ENABLED, false);
            if (isEnabled) {
                // This is null when no last location is known, and the mesh code is then left out.
                Location l = LocationHelper.getLastLocation(mContext);
                if (l != null) {
                    // The mesh code is the "mesh_code" entry of the returned map, cast to String;
                    // a missing entry leaves it out.
                    mMesh = (String) LocationHelper.getMeshInfo(l.getLatitude(), l.getLongitude()).get("mesh_code");
                    if (mMesh != null) {
                        mParams.put(RequestParamConstant.MESH_CODE, mMesh);
                    }
                }
            }

            if (mSessionId != null) {
                mParams.put(RequestParamConstant.SESSION_ID, mSessionId);
            }

            if (mMessageId != null) {
                mParams.put(RequestParamConstant.MESSAGE_ID, mMessageId);
            }

            // Zero or negative times are omitted; for example, setDeliverAt(0) sends no deliver
            // time.
            if (mDeliverAt > 0) {
                mParams.put(RequestParamConstant.DELIVER_AT, String.valueOf(mDeliverAt));
            }

            if (mBootAt > 0) {
                mParams.put(RequestParamConstant.BOOT_AT, String.valueOf(mBootAt));
            }

            if (mReachAt > 0) {
                mParams.put(RequestParamConstant.REACH_AT, String.valueOf(mReachAt));
            }

            if (mActionAt > 0) {
                mParams.put(RequestParamConstant.ACTION_AT, String.valueOf(mActionAt));
            }

            if (mBuyAt > 0) {
                mParams.put(RequestParamConstant.BUY_AT, String.valueOf(mBuyAt));
            }

            if (mResponseStatus != null) {
                mParams.put(RequestParamConstant.RESPONSE_STATUS, mResponseStatus);
            }

            return mParams;
        }

        /**
         * mTimestamp is non-zero after the constructor unless the clock reads 0, so the activity
         * type and status are what decide validity.
         */
        private boolean isValid() {
            return (mUserId != null) && (mTimestamp != 0) && (mActivityStatus != -1) &&
                    (mActivityType != -1);
        }
    }
}
