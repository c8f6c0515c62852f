/*
 * Holds a user-attributes response that Gson builds from JSON: a result block plus one user
 * record. The record carries profile strings, a list of per-app attribute sets and one service
 * attribute set, and each set has fifty untyped slots. Callers read slots through UserAttribute's
 * index-based getters, and every one of them goes through the private getAttribute lookup, which
 * maps a target constant and a 1-to-50 index onto one slot and returns its raw value. Each getter
 * then converts that value according to the shape Gson produced, a Double for a JSON number and an
 * ArrayList for an array, and falls back to 0 or null when the shape does not match. The three
 * birthday getters each parse a yyyy-MM-dd string on every call.
 */
package jp.elberel.sdk.response;

import android.content.Context;
import android.util.Log;

import com.google.gson.annotations.SerializedName;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import jp.elberel.sdk.util.DeviceIdentity;

/**
 * User attributes response.
 */
public class UserAttributes {
    /**
     * Declares no elements and no meta-annotations, so it adds no compile-time or lint checks of
     * its own; gender values are still plain ints at every use.
     */
    public @interface Gender {
    }

    /**
     * Tags the target parameter of the attribute getters. It has no IntDef or other
     * meta-annotation here, so any int compiles; values other than ATTR_A and ATTR_S simply make
     * getAttribute return null.
     */
    public @interface AttributesName {
    }

    /**
     * Selects the app-side slots a01 to a50 in getAttribute. They are read from the first
     * AppAttribute in the list, not from the entry matched by app key.
     */
    public static final int ATTR_A = 0;
    /**
     * Selects the service-side slots s01 to s50 in getAttribute. They are read from the single
     * ServiceAttribute object.
     */
    public static final int ATTR_S = 1;

    /**
     * mGender holds a String, so these int values are not compared with it anywhere in this class;
     * a caller must convert one side before matching.
     */
    public static final int MALE = 1;
    public static final int FEMALE = 2;

    /**
     * Tag for the Log.e lines written when a typed getter's cast fails; getSimpleName gives the
     * bare class name without the package.
     */
    private static final String LOG_TAG = UserAttributes.class.getSimpleName();

    /**Response Result*/
    @SerializedName("result")
    private ResultResponse mResult;

    /**UserAttribute Response*/
    @SerializedName("attribute")
    private UserAttribute mUserAttribute;

    /**
     * The setters only swap references. Gson fills these fields by reflection from the JSON keys
     * result and attribute, so the setters matter only when building a response by hand, for
     * example in tests.
     */
    public void setResult(ResultResponse result) {
        mResult = result;
    }

    public void setUserAttribute(UserAttribute userAttribute) {
        mUserAttribute = userAttribute;
    }

    /**
     * Null when the JSON had no result key, since Gson leaves a missing field at its default.
     */
    public ResultResponse getResult() {
        return mResult;
    }

    /**
     * Null when the attribute key was absent; check it before calling any UserAttribute method,
     * all of which assume an object is present.
     */
    public UserAttribute getUserAttribute() {
        return mUserAttribute;
    }

    /**
     * The user record under the attribute key. Profile fields are kept as the raw strings sent.
     * The app and service sets are reached either directly through getAppAttribute and
     * getServiceAttribute, or by slot number through the getAttributeTo methods, which all resolve
     * slots through getAttribute at the end of this class.
     */
    public static class UserAttribute {
        /**AppAttributes*/
        @SerializedName("app_attrs")
        private List<AppAttribute> mAppAttributes;

        /**birthday*/
        @SerializedName("birthday")
        private String mBirthday;

        /**country*/
        @SerializedName("country")
        private String mCountry;

        /**gender*/
        @SerializedName("gender")
        private String mGender;

        /**service attribute*/
        @SerializedName("service_attr")
        private ServiceAttribute mServiceAttribute;

        /**service id*/
        @SerializedName("service_id")
        private String mServiceId;

        /**user id*/
        @SerializedName("user_id")
        private String mUserId;

        /**
         * Replacing the list changes both what getAppAttribute scans and what getAttribute reads
         * as its first entry. ATTR_A lookups call get(0), so when building by hand the list needs
         * at least one entry for indexes 1 to 50.
         */
        public void setAppAttributes(List<AppAttribute> appAttributes) {
            mAppAttributes = appAttributes;
        }

        /**
         * The three birth getters expect yyyy-MM-dd here. A null value or text they cannot parse
         * makes each of them return 0.
         */
        public void setBirthday(String birthday) {
            mBirthday = birthday;
        }

        public void setCountry(String country) {
            mCountry = country;
        }
        /**
         * Stored as given; nothing checks it against MALE or FEMALE, and no conversion to int
         * happens here.
         */
        public void setGender(String gender) {
            mGender = gender;
        }

        /**
         * Every ATTR_S lookup with an index from 1 to 50 dereferences this object, so it must be
         * non-null before such calls.
         */
        public void setServiceAttribute(ServiceAttribute serviceAttribute) {
            mServiceAttribute = serviceAttribute;
        }

        /**
         * Plain assignment with no format check; the value is returned unchanged by getServiceId.
         */
        public void setServiceId(String serviceId) {
            mServiceId = serviceId;
        }

        public void setUserId(String userId) {
            mUserId = userId;
        }

        /**
         * Get user id
         * @return user id
         */
        public String getUserId() {
            return mUserId;
        }

        /**
         * Get service id
         * @return service id
         */
        public String getServiceId() {
            return mServiceId;
        }

        /**
         * Get user gender
         * @return user gender
         */
        public String getGender() {
            // Returned as the raw JSON string, not as one of the int constants above.
            return mGender;
        }

        /**
         * Get user country
         * @return user country
         */
        public String getCountry() {
            return mCountry;
        }

        /**
         * Get service-side UserAttribute
         * @return ServiceAttribute
         */
        public ServiceAttribute getServiceAttribute() {
            // Null when the JSON had no service_attr key; the ATTR_S getters then cannot resolve
            // slots 1 to 50.
            return mServiceAttribute;
        }

        /**
         * Get App-side UserAttribute matching this app
         * @param ctx Context
         * @return AppAttribute
         */
        public AppAttribute getAppAttribute(Context ctx) {
            // The key of the running app comes from DeviceIdentity for the given context, and it
            // is the value each entry's app_key is matched against.
            String appKey = DeviceIdentity.getAppKey(ctx);
            // Linear scan in list order that returns the first entry whose key equals this app's
            // key, so with duplicate keys the earlier entry wins. The list must be non-null, and
            // every entry checked must have a non-null mAppKey, since equals is called on it.
            for (AppAttribute appAttr : mAppAttributes) {
                if (appAttr.mAppKey.equals(appKey)) {
                    return appAttr;
                }
            }
            // Reached only when no entry's key matched, including the case of an empty list.
            return null;
        }

        /**
         * Get User birth year
         * @return birth year
         */
        public int getBirthYear() {
            // A missing birthday gives 0, as does an unparseable one below. 0 is the only not-set
            // marker these three getters return, and it cannot be confused with a real year, month
            // or day.
            if (mBirthday == null) {
                return 0;
            }
            // A fresh parser on each call means no SimpleDateFormat, which keeps mutable state
            // while parsing, is shared between calls. Parsing is lenient by default, so 1990-02-30
            // rolls over to March 2. parse(String) also ignores any text after the date.
            SimpleDateFormat parser = new SimpleDateFormat("yyyy-MM-dd", Locale.JAPAN);
            try {
                Date date = parser.parse(mBirthday);
                // Calendar.getInstance and the parser both use the default time zone, so the
                // midnight the parser produced maps back to the same calendar day.
                Calendar cal = Calendar.getInstance();
                cal.setTime(date);
                // For 1990-04-15 this returns 1990.
                return cal.get(Calendar.YEAR);
            } catch (ParseException e) {
                // A parse failure, such as a non-numeric string, returns 0, the same value as a
                // missing birthday.
                return 0;
            }
        }

        /**
         * Get User birth month
         * @return birth month
         */
        public int getBirthMonth() {
            // Same null and parse rules as getBirthYear. Each getter parses on its own, so reading
            // year, month and day parses the string three times.
            if (mBirthday == null) {
                return 0;
            }
            SimpleDateFormat parser = new SimpleDateFormat("yyyy-MM-dd", Locale.JAPAN);
            try {
                Date date = parser.parse(mBirthday);
                Calendar cal = Calendar.getInstance();
                cal.setTime(date);
                // Calendar.MONTH counts January as 0, so the +1 turns the 3 for 1990-04-15 into 4,
                // giving a 1-to-12 result.
                return cal.get(Calendar.MONTH)+1;
            } catch (ParseException e) {
                return 0;
            }
        }

        /**
         * Get User birth day
         * @return birth day
         */
        public int getBirthDay() {
            // Same null and parse rules as the year and month getters.
            if (mBirthday == null) {
                return 0;
            }
            SimpleDateFormat parser = new SimpleDateFormat("yyyy-MM-dd", Locale.JAPAN);
            try {
                Date date = parser.parse(mBirthday);
                Calendar cal = Calendar.getInstance();
                cal.setTime(date);
                // Calendar.DATE is the day of the month, so 1990-04-15 gives 15. After lenient
                // roll-over, 1990-02-30 gives 2.
                return cal.get(Calendar.DATE);
            } catch (ParseException e) {
                return 0;
            }
        }

        /**
         * Get attribute to single state
         * @param target ATTR_A or ATTR_S
         * @param index Index number of attribute
         * @return State Number
         */
        public int getAttributeToSingleState(@AttributesName int target, int index) {
            // Stays 0 when the slot is absent or holds anything other than a number, so a caller
            // cannot tell an unset slot from a real state of 0.
            int stateNumber = 0;
            try {
                Object attr = getAttribute(target, index);
                if (attr != null) {
                    // Gson puts a JSON number into an Object field as a Double. intValue truncates
                    // toward zero, so 2.0 gives 2 and 2.9 gives 2; a string or list slot leaves
                    // the result at 0.
                    if (attr instanceof Double) {
                        stateNumber = ((Double) attr).intValue();
                    }
                }
            } catch (ClassCastException e) {
                Log.e(LOG_TAG, "Fail to Cast to Integer");
            }
            // Errors are only logged; the caller gets the default 0 with no other signal.
            return stateNumber;
        }
        /**
         * Get attribute to multiple state
         * @param target ATTR_A or ATTR_S
         * @param index Index number of attribute
         * @return State Numbers
         */
        public int[] getAttributeToMultiState(@AttributesName int target, int index) {
            // Null marks an absent slot or a value that is not a list. An empty JSON list gives a
            // zero-length array, so callers must handle both cases.
            int[] stateNumbers = null;
            try {
                Object attrs = getAttribute(target, index);
                if (attrs != null) {
                    // A JSON array arrives as an ArrayList. A number or string here throws
                    // ClassCastException before stateNumbers is assigned, so the method returns
                    // null rather than a partial array.
                    ArrayList arrayList = (ArrayList) attrs;
                    // The array is sized from the list, so its length always equals the number of
                    // JSON elements, including elements that are not numbers.
                    stateNumbers = new int[arrayList.size()];
                    for (int i = 0, len = stateNumbers.length; i < len; i++) {
                        // Elements that are not numbers keep the default 0, so [1.0, 3.0, "x"]
                        // gives {1, 3, 0}. Nested lists are treated the same way.
                        if (arrayList.get(i) instanceof Double) {
                            stateNumbers[i] = ((Double) arrayList.get(i)).intValue();
                        }
                    }
                }
            } catch (ClassCastException e) {
                Log.e(LOG_TAG, "Fail to Cast to Integer Array");
            }
            // Null unless the slot held a list; callers must check for null before indexing.
            return stateNumbers;
        }

        /**
         * Get attribute to single literal
         * @param target ATTR_A or ATTR_S
         * @param index Index number of attribute
         * @return Literal
         */
        public String getAttributeToSingleLiteral(@AttributesName int target, int index) {
            // Null only when the slot is absent; any present value produces some text.
            String literal = null;
            try {
                Object literalObj = getAttribute(target, index);
                if (literalObj != null) {
                    // String.valueOf renders whatever Gson produced. A string comes back as is, a
                    // JSON 5 comes back as the Double text 5.0, and a list comes back as its
                    // toString, such as [a, b].
                    literal = String.valueOf(literalObj);
                }
            } catch (ClassCastException e) {
                Log.e(LOG_TAG, "Fail to Cast to String");
            }
            return literal;
        }

        /**
         * Get attribute to multiple literal
         * @param target ATTR_A or ATTR_S
         * @param index Index number of attribute
         * @return Literals
         */
        public String[] getAttributeToMultiLiteral(@AttributesName int target, int index) {
            // Null for an absent slot or a failed conversion; an empty JSON list gives a
            // zero-length array.
            String[] literals = null;
            try {
                Object attrs = getAttribute(target, index);
                if (attrs != null) {
                    ArrayList arrayList = (ArrayList) attrs;
                    // Every element must be a String. toArray into a String[] throws
                    // ArrayStoreException for a number element, and a value that is not a list
                    // throws ClassCastException; either yields null.
                    literals = (String[]) arrayList.toArray(new String[0]);
                }
            } catch (ClassCastException | ArrayStoreException e) {
                Log.e(LOG_TAG, "Fail to Cast to String Array");
            }
            // The logged failure leaves literals null, which looks the same to the caller as an
            // absent slot.
            return literals;
        }

        /**
         * Get attribute to numeric value
         * @param target ATTR_A or ATTR_S
         * @param index Index number of attribute
         * @return Numeric value
         */
        public long getAttributeToValue(@AttributesName int target, int index) {
            // 0 for absent or non-number values, as with the single-state getter; a list or string
            // here is not converted.
            long value = 0;
            try {
                Object valueObj = getAttribute(target, index);
                if (valueObj != null) {
                    if (valueObj instanceof Double) {
                        // longValue truncates toward zero. Whole numbers above 2 to the 53rd may
                        // already have been rounded when Gson stored them as a Double, so such
                        // values may not come back exactly.
                        value = ((Double) valueObj).longValue();
                    }
                }
            } catch (ClassCastException e) {
                Log.e(LOG_TAG, "Fail to Cast to Long");
            }
            return value;
        }

        /**
         * Reads a slot holding a numeric pair as a fraction and returns its first element as a
         * long. getAttributeToDenominator reads the second element of the same slot, so [3.0, 4.0]
         * gives 3 here and 4 there.
         */
        public long getAttributeToNumerator(@AttributesName int target, int index) {
            long value = 0;
            try {
                Object valueObj = getAttribute(target, index);
                if (valueObj != null) {
                    // A slot that is not a list throws ClassCastException here, and the method
                    // returns 0 after logging.
                    ArrayList arrayList = (ArrayList) valueObj;
                    // The list needs at least one element: get(0) on an empty list throws
                    // IndexOutOfBoundsException, which the catch below does not handle.
                    Object numerator = arrayList.get(0);
                    // A non-number first element, such as a string, leaves the result at 0.
                    if (numerator instanceof Double) {
                        value = ((Double) numerator).longValue();
                    }
                }
            } catch (ClassCastException e) {
                Log.e(LOG_TAG, "Fail to Cast to Long");
            }
            return value;
        }

        /**
         * Returns 0 when the slot is absent, is not a list, or has a second element that is not a
         * number. A caller that divides by the result must check for 0 first.
         */
        public long getAttributeToDenominator(@AttributesName int target, int index) {
            long value = 0;
            try {
                Object valueObj = getAttribute(target, index);
                if (valueObj != null) {
                    ArrayList arrayList = (ArrayList) valueObj;
                    // Needs at least two elements; a one-element list makes get(1) throw
                    // IndexOutOfBoundsException, which is not caught here.
                    Object denominator = arrayList.get(1);
                    if (denominator instanceof Double) {
                        value = ((Double) denominator).longValue();
                    }
                }
            } catch (ClassCastException e) {
                Log.e(LOG_TAG, "Fail to Cast to Long");
            }
            return value;
        }

        /**
         * Maps a target and a 1-based index to one raw slot value: ATTR_A with 7 reads a07 of the
         * first app entry, and ATTR_S with 7 reads s07. Any other target, or an index outside 1 to
         * 50, falls through both switches and returns null without touching either set.
         */
        private Object getAttribute(@AttributesName int target, int index) {
            Object attr = null;
            switch (target) {
                // Reads mAppAttributes.get(0), the first entry in list order, not the entry
                // getAppAttribute matches by app key. For indexes 1 to 50 the list must be
                // non-null and non-empty; an index of 0 or 51 never reaches get(0).
                case ATTR_A:
                    switch (index) {
                        // Case n reads field n. The labels and the field numbers must stay in step
                        // if a slot is added or renumbered.
                        case 1:
                            attr = mAppAttributes.get(0).mAttrA01;
                            break;
                        case 2:
                            attr = mAppAttributes.get(0).mAttrA02;
                            break;
                        case 3:
                            attr = mAppAttributes.get(0).mAttrA03;
                            break;
                        case 4:
                            attr = mAppAttributes.get(0).mAttrA04;
                            break;
                        case 5:
                            attr = mAppAttributes.get(0).mAttrA05;
                            break;
                        case 6:
                            attr = mAppAttributes.get(0).mAttrA06;
                            break;
                        case 7:
                            attr = mAppAttributes.get(0).mAttrA07;
                            break;
                        case 8:
                            attr = mAppAttributes.get(0).mAttrA08;
                            break;
                        case 9:
                            attr = mAppAttributes.get(0).mAttrA09;
                            break;
                        case 10:
                            attr = mAppAttributes.get(0).mAttrA10;
                            break;
                        case 11:
                            attr = mAppAttributes.get(0).mAttrA11;
                            break;
                        case 12:
                            attr = mAppAttributes.get(0).mAttrA12;
                            break;
                        case 13:
                            attr = mAppAttributes.get(0).mAttrA13;
                            break;
                        case 14:
                            attr = mAppAttributes.get(0).mAttrA14;
                            break;
                        case 15:
                            attr = mAppAttributes.get(0).mAttrA15;
                            break;
                        case 16:
                            attr = mAppAttributes.get(0).mAttrA16;
                            break;
                        case 17:
                            attr = mAppAttributes.get(0).mAttrA17;
                            break;
                        case 18:
                            attr = mAppAttributes.get(0).mAttrA18;
                            break;
                        case 19:
                            attr = mAppAttributes.get(0).mAttrA19;
                            break;
                        case 20:
                            attr = mAppAttributes.get(0).mAttrA20;
                            break;
                        case 21:
                            attr = mAppAttributes.get(0).mAttrA21;
                            break;
                        case 22:
                            attr = mAppAttributes.get(0).mAttrA22;
                            break;
                        case 23:
                            attr = mAppAttributes.get(0).mAttrA23;
                            break;
                        case 24:
                            attr = mAppAttributes.get(0).mAttrA24;
                            break;
                        case 25:
                            attr = mAppAttributes.get(0).mAttrA25;
                            break;
                        case 26:
                            attr = mAppAttributes.get(0).mAttrA26;
                            break;
                        case 27:
                            attr = mAppAttributes.get(0).mAttrA27;
                            break;
                        case 28:
                            attr = mAppAttributes.get(0).mAttrA28;
                            break;
                        case 29:
                            attr = mAppAttributes.get(0).mAttrA29;
                            break;
                        case 30:
                            attr = mAppAttributes.get(0).mAttrA30;
                            break;
                        case 31:
                            attr = mAppAttributes.get(0).mAttrA31;
                            break;
                        case 32:
                            attr = mAppAttributes.get(0).mAttrA32;
                            break;
                        case 33:
                            attr = mAppAttributes.get(0).mAttrA33;
                            break;
                        case 34:
                            attr = mAppAttributes.get(0).mAttrA34;
                            break;
                        case 35:
                            attr = mAppAttributes.get(0).mAttrA35;
                            break;
                        case 36:
                            attr = mAppAttributes.get(0).mAttrA36;
                            break;
                        case 37:
                            attr = mAppAttributes.get(0).mAttrA37;
                            break;
                        case 38:
                            attr = mAppAttributes.get(0).mAttrA38;
                            break;
                        case 39:
                            attr = mAppAttributes.get(0).mAttrA39;
                            break;
                        case 40:
                            attr = mAppAttributes.get(0).mAttrA40;
                            break;
                        case 41:
                            attr = mAppAttributes.get(0).mAttrA41;
                            break;
                        case 42:
                            attr = mAppAttributes.get(0).mAttrA42;
                            break;
                        case 43:
                            attr = mAppAttributes.get(0).mAttrA43;
                            break;
                        case 44:
                            attr = mAppAttributes.get(0).mAttrA44;
                            break;
                        case 45:
                            attr = mAppAttributes.get(0).mAttrA45;
                            break;
                        case 46:
                            attr = mAppAttributes.get(0).mAttrA46;
                            break;
                        case 47:
                            attr = mAppAttributes.get(0).mAttrA47;
                            break;
                        case 48:
                            attr = mAppAttributes.get(0).mAttrA48;
                            break;
                        case 49:
                            attr = mAppAttributes.get(0).mAttrA49;
                            break;
                        case 50:
                            attr = mAppAttributes.get(0).mAttrA50;
                            break;
                    }
                    // This break stops the app branch from falling through into the service
                    // branch.
                    break;
                // Every in-range index dereferences mServiceAttribute, so it must be non-null
                // here. An out-of-range index leaves it untouched.
                case ATTR_S:
                    switch (index) {
                        // Same rule as the app branch: case n reads field sNN with the same
                        // number.
                        case 1:
                            attr = mServiceAttribute.mAttrS01;
                            break;
                        case 2:
                            attr = mServiceAttribute.mAttrS02;
                            break;
                        case 3:
                            attr = mServiceAttribute.mAttrS03;
                            break;
                        case 4:
                            attr = mServiceAttribute.mAttrS04;
                            break;
                        case 5:
                            attr = mServiceAttribute.mAttrS05;
                            break;
                        case 6:
                            attr = mServiceAttribute.mAttrS06;
                            break;
                        case 7:
                            attr = mServiceAttribute.mAttrS07;
                            break;
                        case 8:
                            attr = mServiceAttribute.mAttrS08;
                            break;
                        case 9:
                            attr = mServiceAttribute.mAttrS09;
                            break;
                        case 10:
                            attr = mServiceAttribute.mAttrS10;
                            break;
                        case 11:
                            attr = mServiceAttribute.mAttrS11;
                            break;
                        case 12:
                            attr = mServiceAttribute.mAttrS12;
                            break;
                        case 13:
                            attr = mServiceAttribute.mAttrS13;
                            break;
                        case 14:
                            attr = mServiceAttribute.mAttrS14;
                            break;
                        case 15:
                            attr = mServiceAttribute.mAttrS15;
                            break;
                        case 16:
                            attr = mServiceAttribute.mAttrS16;
                            break;
                        case 17:
                            attr = mServiceAttribute.mAttrS17;
                            break;
                        case 18:
                            attr = mServiceAttribute.mAttrS18;
                            break;
                        case 19:
                            attr = mServiceAttribute.mAttrS19;
                            break;
                        case 20:
                            attr = mServiceAttribute.mAttrS20;
                            break;
                        case 21:
                            attr = mServiceAttribute.mAttrS21;
                            break;
                        case 22:
                            attr = mServiceAttribute.mAttrS22;
                            break;
                        case 23:
                            attr = mServiceAttribute.mAttrS23;
                            break;
                        case 24:
                            attr = mServiceAttribute.mAttrS24;
                            break;
                        case 25:
                            attr = mServiceAttribute.mAttrS25;
                            break;
                        case 26:
                            attr = mServiceAttribute.mAttrS26;
                            break;
                        case 27:
                            attr = mServiceAttribute.mAttrS27;
                            break;
                        case 28:
                            attr = mServiceAttribute.mAttrS28;
                            break;
                        case 29:
                            attr = mServiceAttribute.mAttrS29;
                            break;
                        case 30:
                            attr = mServiceAttribute.mAttrS30;
                            break;
                        case 31:
                            attr = mServiceAttribute.mAttrS31;
                            break;
                        case 32:
                            attr = mServiceAttribute.mAttrS32;
                            break;
                        case 33:
                            attr = mServiceAttribute.mAttrS33;
                            break;
                        case 34:
                            attr = mServiceAttribute.mAttrS34;
                            break;
                        case 35:
                            attr = mServiceAttribute.mAttrS35;
                            break;
                        case 36:
                            attr = mServiceAttribute.mAttrS36;
                            break;
                        case 37:
                            attr = mServiceAttribute.mAttrS37;
                            break;
                        case 38:
                            attr = mServiceAttribute.mAttrS38;
                            break;
                        case 39:
                            attr = mServiceAttribute.mAttrS39;
                            break;
                        case 40:
                            attr = mServiceAttribute.mAttrS40;
                            break;
                        case 41:
                            attr = mServiceAttribute.mAttrS41;
                            break;
                        case 42:
                            attr = mServiceAttribute.mAttrS42;
                            break;
                        case 43:
                            attr = mServiceAttribute.mAttrS43;
                            break;
                        case 44:
                            attr = mServiceAttribute.mAttrS44;
                            break;
                        case 45:
                            attr = mServiceAttribute.mAttrS45;
                            break;
                        case 46:
                            attr = mServiceAttribute.mAttrS46;
                            break;
                        case 47:
                            attr = mServiceAttribute.mAttrS47;
                            break;
                        case 48:
                            attr = mServiceAttribute.mAttrS48;
                            break;
                        case 49:
                            attr = mServiceAttribute.mAttrS49;
                            break;
                        case 50:
                            attr = mServiceAttribute.mAttrS50;
                            break;
                    }
                    break;
            }
            // Null here means either an unknown target or index, or a slot missing from the JSON.
            // The typed getters treat both the same way.
            return attr;
        }
    }

    /**
     * The service-wide attribute set from service_attr: fifty slots, s01 to s50. Each slot is
     * typed Object, so it keeps whatever shape the JSON sent, a number, a string or an array, and
     * the UserAttribute getters decide how to read it.
     */
    public static class ServiceAttribute {
        /**
         * JSON keys run from s01 to s50, and the number in each field name matches the
         * getAttribute case that reads it. A slot missing from the JSON stays null.
         */
        @SerializedName("s01")
        private Object mAttrS01;

        @SerializedName("s02")
        private Object mAttrS02;

        @SerializedName("s03")
        private Object mAttrS03;

        @SerializedName("s04")
        private Object mAttrS04;

        @SerializedName("s05")
        private Object mAttrS05;

        @SerializedName("s06")
        private Object mAttrS06;

        @SerializedName("s07")
        private Object mAttrS07;

        @SerializedName("s08")
        private Object mAttrS08;

        @SerializedName("s09")
        private Object mAttrS09;

        @SerializedName("s10")
        private Object mAttrS10;

        @SerializedName("s11")
        private Object mAttrS11;

        @SerializedName("s12")
        private Object mAttrS12;

        @SerializedName("s13")
        private Object mAttrS13;

        @SerializedName("s14")
        private Object mAttrS14;

        @SerializedName("s15")
        private Object mAttrS15;

        @SerializedName("s16")
        private Object mAttrS16;

        @SerializedName("s17")
        private Object mAttrS17;

        @SerializedName("s18")
        private Object mAttrS18;

        @SerializedName("s19")
        private Object mAttrS19;

        @SerializedName("s20")
        private Object mAttrS20;

        @SerializedName("s21")
        private Object mAttrS21;

        @SerializedName("s22")
        private Object mAttrS22;

        @SerializedName("s23")
        private Object mAttrS23;

        @SerializedName("s24")
        private Object mAttrS24;

        @SerializedName("s25")
        private Object mAttrS25;

        @SerializedName("s26")
        private Object mAttrS26;

        @SerializedName("s27")
        private Object mAttrS27;

        @SerializedName("s28")
        private Object mAttrS28;

        @SerializedName("s29")
        private Object mAttrS29;

        @SerializedName("s30")
        private Object mAttrS30;

        @SerializedName("s31")
        private Object mAttrS31;

        @SerializedName("s32")
        private Object mAttrS32;

        @SerializedName("s33")
        private Object mAttrS33;

        @SerializedName("s34")
        private Object mAttrS34;

        @SerializedName("s35")
        private Object mAttrS35;

        @SerializedName("s36")
        private Object mAttrS36;

        @SerializedName("s37")
        private Object mAttrS37;

        @SerializedName("s38")
        private Object mAttrS38;

        @SerializedName("s39")
        private Object mAttrS39;

        @SerializedName("s40")
        private Object mAttrS40;

        @SerializedName("s41")
        private Object mAttrS41;

        @SerializedName("s42")
        private Object mAttrS42;

        @SerializedName("s43")
        private Object mAttrS43;

        @SerializedName("s44")
        private Object mAttrS44;

        @SerializedName("s45")
        private Object mAttrS45;

        @SerializedName("s46")
        private Object mAttrS46;

        @SerializedName("s47")
        private Object mAttrS47;

        @SerializedName("s48")
        private Object mAttrS48;

        @SerializedName("s49")
        private Object mAttrS49;

        /**
         * s50 is the highest slot getAttribute can reach; any further slot would need both a field
         * here and a new case there.
         */
        @SerializedName("s50")
        private Object mAttrS50;


        /**
         * The setters only assign and accept any object. The UserAttribute getters convert only a
         * Double, an ArrayList, or, for single literals, any value through String.valueOf.
         */
        public void setAttrS01(Object attrS01) {
            mAttrS01 = attrS01;
        }

        public void setAttrS02(Object attrS02) {
            mAttrS02 = attrS02;
        }

        public void setAttrS03(Object attrS03) {
            mAttrS03 = attrS03;
        }

        public void setAttrS04(Object attrS04) {
            mAttrS04 = attrS04;
        }

        public void setAttrS05(Object attrS05) {
            mAttrS05 = attrS05;
        }

        public void setAttrS06(Object attrS06) {
            mAttrS06 = attrS06;
        }

        public void setAttrS07(Object attrS07) {
            mAttrS07 = attrS07;
        }

        public void setAttrS08(Object attrS08) {
            mAttrS08 = attrS08;
        }

        public void setAttrS09(Object attrS09) {
            mAttrS09 = attrS09;
        }

        public void setAttrS10(Object attrS10) {
            mAttrS10 = attrS10;
        }

        public void setAttrS11(Object attrS11) {
            mAttrS11 = attrS11;
        }

        public void setAttrS12(Object attrS12) {
            mAttrS12 = attrS12;
        }

        public void setAttrS13(Object attrS13) {
            mAttrS13 = attrS13;
        }

        public void setAttrS14(Object attrS14) {
            mAttrS14 = attrS14;
        }

        public void setAttrS15(Object attrS15) {
            mAttrS15 = attrS15;
        }

        public void setAttrS16(Object attrS16) {
            mAttrS16 = attrS16;
        }

        public void setAttrS17(Object attrS17) {
            mAttrS17 = attrS17;
        }

        public void setAttrS18(Object attrS18) {
            mAttrS18 = attrS18;
        }

        public void setAttrS19(Object attrS19) {
            mAttrS19 = attrS19;
        }

        public void setAttrS20(Object attrS20) {
            mAttrS20 = attrS20;
        }

        public void setAttrS21(Object attrS21) {
            mAttrS21 = attrS21;
        }

        public void setAttrS22(Object attrS22) {
            mAttrS22 = attrS22;
        }

        public void setAttrS23(Object attrS23) {
            mAttrS23 = attrS23;
        }

        public void setAttrS24(Object attrS24) {
            mAttrS24 = attrS24;
        }

        public void setAttrS25(Object attrS25) {
            mAttrS25 = attrS25;
        }

        public void setAttrS26(Object attrS26) {
            mAttrS26 = attrS26;
        }

        public void setAttrS27(Object attrS27) {
            mAttrS27 = attrS27;
        }

        public void setAttrS28(Object attrS28) {
            mAttrS28 = attrS28;
        }

        public void setAttrS29(Object attrS29) {
            mAttrS29 = attrS29;
        }

        public void setAttrS30(Object attrS30) {
            mAttrS30 = attrS30;
        }

        public void setAttrS31(Object attrS31) {
            mAttrS31 = attrS31;
        }

        public void setAttrS32(Object attrS32) {
            mAttrS32 = attrS32;
        }

        public void setAttrS33(Object attrS33) {
            mAttrS33 = attrS33;
        }

        public void setAttrS34(Object attrS34) {
            mAttrS34 = attrS34;
        }

        public void setAttrS35(Object attrS35) {
            mAttrS35 = attrS35;
        }

        public void setAttrS36(Object attrS36) {
            mAttrS36 = attrS36;
        }

        public void setAttrS37(Object attrS37) {
            mAttrS37 = attrS37;
        }

        public void setAttrS38(Object attrS38) {
            mAttrS38 = attrS38;
        }

        public void setAttrS39(Object attrS39) {
            mAttrS39 = attrS39;
        }

        public void setAttrS40(Object attrS40) {
            mAttrS40 = attrS40;
        }

        public void setAttrS41(Object attrS41) {
            mAttrS41 = attrS41;
        }

        public void setAttrS42(Object attrS42) {
            mAttrS42 = attrS42;
        }

        public void setAttrS43(Object attrS43) {
            mAttrS43 = attrS43;
        }

        public void setAttrS44(Object attrS44) {
            mAttrS44 = attrS44;
        }

        public void setAttrS45(Object attrS45) {
            mAttrS45 = attrS45;
        }

        public void setAttrS46(Object attrS46) {
            mAttrS46 = attrS46;
        }

        public void setAttrS47(Object attrS47) {
            mAttrS47 = attrS47;
        }

        public void setAttrS48(Object attrS48) {
            mAttrS48 = attrS48;
        }

        public void setAttrS49(Object attrS49) {
            mAttrS49 = attrS49;
        }

        public void setAttrS50(Object attrS50) {
            mAttrS50 = attrS50;
        }

        /**
         * The getters hand back the raw value, so a caller reading a slot directly must do the
         * Double and ArrayList checks that the UserAttribute getters do.
         */
        public Object getAttrS01() {
            return mAttrS01;
        }

        public Object getAttrS02() {
            return mAttrS02;
        }

        public Object getAttrS03() {
            return mAttrS03;
        }

        public Object getAttrS04() {
            return mAttrS04;
        }

        public Object getAttrS05() {
            return mAttrS05;
        }

        public Object getAttrS06() {
            return mAttrS06;
        }

        public Object getAttrS07() {
            return mAttrS07;
        }

        public Object getAttrS08() {
            return mAttrS08;
        }

        public Object getAttrS09() {
            return mAttrS09;
        }

        public Object getAttrS10() {
            return mAttrS10;
        }

        public Object getAttrS11() {
            return mAttrS11;
        }

        public Object getAttrS12() {
            return mAttrS12;
        }

        public Object getAttrS13() {
            return mAttrS13;
        }

        public Object getAttrS14() {
            return mAttrS14;
        }

        public Object getAttrS15() {
            return mAttrS15;
        }

        public Object getAttrS16() {
            return mAttrS16;
        }

        public Object getAttrS17() {
            return mAttrS17;
        }

        public Object getAttrS18() {
            return mAttrS18;
        }

        public Object getAttrS19() {
            return mAttrS19;
        }

        public Object getAttrS20() {
            return mAttrS20;
        }

        public Object getAttrS21() {
            return mAttrS21;
        }

        public Object getAttrS22() {
            return mAttrS22;
        }

        public Object getAttrS23() {
            return mAttrS23;
        }

        public Object getAttrS24() {
            return mAttrS24;
        }

        public Object getAttrS25() {
            return mAttrS25;
        }

        public Object getAttrS26() {
            return mAttrS26;
        }

        public Object getAttrS27() {
            return mAttrS27;
        }

        public Object getAttrS28() {
            return mAttrS28;
        }

        public Object getAttrS29() {
            return mAttrS29;
        }

        public Object getAttrS30() {
            return mAttrS30;
        }

        public Object getAttrS31() {
            return mAttrS31;
        }

        public Object getAttrS32() {
            return mAttrS32;
        }

        public Object getAttrS33() {
            return mAttrS33;
        }

        public Object getAttrS34() {
            return mAttrS34;
        }

        public Object getAttrS35() {
            return mAttrS35;
        }

        public Object getAttrS36() {
            return mAttrS36;
        }

        public Object getAttrS37() {
            return mAttrS37;
        }

        public Object getAttrS38() {
            return mAttrS38;
        }

        public Object getAttrS39() {
            return mAttrS39;
        }

        public Object getAttrS40() {
            return mAttrS40;
        }

        public Object getAttrS41() {
            return mAttrS41;
        }

        public Object getAttrS42() {
            return mAttrS42;
        }

        public Object getAttrS43() {
            return mAttrS43;
        }

        public Object getAttrS44() {
            return mAttrS44;
        }

        public Object getAttrS45() {
            return mAttrS45;
        }

        public Object getAttrS46() {
            return mAttrS46;
        }

        public Object getAttrS47() {
            return mAttrS47;
        }

        public Object getAttrS48() {
            return mAttrS48;
        }

        public Object getAttrS49() {
            return mAttrS49;
        }

        public Object getAttrS50() {
            return mAttrS50;
        }
    }

    /**
     * One app's attribute set from the app_attrs list. It is keyed by app_key for getAppAttribute
     * and has fifty untyped slots, a01 to a50. The ATTR_A lookups always read these slots from the
     * list's first entry.
     */
    public static class AppAttribute {
        /**App Key*/
        @SerializedName("app_key")
        private String mAppKey;

        /**
         * JSON keys run from a01 to a50, matching getAttribute's ATTR_A cases by number. Absent
         * slots stay null.
         */
        @SerializedName("a01")
        private Object mAttrA01;

        @SerializedName("a02")
        private Object mAttrA02;

        @SerializedName("a03")
        private Object mAttrA03;

        @SerializedName("a04")
        private Object mAttrA04;

        @SerializedName("a05")
        private Object mAttrA05;

        @SerializedName("a06")
        private Object mAttrA06;

        @SerializedName("a07")
        private Object mAttrA07;

        @SerializedName("a08")
        private Object mAttrA08;

        @SerializedName("a09")
        private Object mAttrA09;

        @SerializedName("a10")
        private Object mAttrA10;

        @SerializedName("a11")
        private Object mAttrA11;

        @SerializedName("a12")
        private Object mAttrA12;

        @SerializedName("a13")
        private Object mAttrA13;

        @SerializedName("a14")
        private Object mAttrA14;

        @SerializedName("a15")
        private Object mAttrA15;

        @SerializedName("a16")
        private Object mAttrA16;

        @SerializedName("a17")
        private Object mAttrA17;

        @SerializedName("a18")
        private Object mAttrA18;

        @SerializedName("a19")
        private Object mAttrA19;

        @SerializedName("a20")
        private Object mAttrA20;

        @SerializedName("a21")
        private Object mAttrA21;

        @SerializedName("a22")
        private Object mAttrA22;

        @SerializedName("a23")
        private Object mAttrA23;

        @SerializedName("a24")
        private Object mAttrA24;

        @SerializedName("a25")
        private Object mAttrA25;

        @SerializedName("a26")
        private Object mAttrA26;

        @SerializedName("a27")
        private Object mAttrA27;

        @SerializedName("a28")
        private Object mAttrA28;

        @SerializedName("a29")
        private Object mAttrA29;

        @SerializedName("a30")
        private Object mAttrA30;

        @SerializedName("a31")
        private Object mAttrA31;

        @SerializedName("a32")
        private Object mAttrA32;

        @SerializedName("a33")
        private Object mAttrA33;

        @SerializedName("a34")
        private Object mAttrA34;

        @SerializedName("a35")
        private Object mAttrA35;

        @SerializedName("a36")
        private Object mAttrA36;

        @SerializedName("a37")
        private Object mAttrA37;

        @SerializedName("a38")
        private Object mAttrA38;

        @SerializedName("a39")
        private Object mAttrA39;

        @SerializedName("a40")
        private Object mAttrA40;

        @SerializedName("a41")
        private Object mAttrA41;

        @SerializedName("a42")
        private Object mAttrA42;

        @SerializedName("a43")
        private Object mAttrA43;

        @SerializedName("a44")
        private Object mAttrA44;

        @SerializedName("a45")
        private Object mAttrA45;

        @SerializedName("a46")
        private Object mAttrA46;

        @SerializedName("a47")
        private Object mAttrA47;

        @SerializedName("a48")
        private Object mAttrA48;

        @SerializedName("a49")
        private Object mAttrA49;

        /**
         * The last slot reachable by index 50 through getAttribute.
         */
        @SerializedName("a50")
        private Object mAttrA50;

        /**
         * The key must be non-null for any entry that getAppAttribute compares before a match is
         * found, since equals is called on it.
         */
        public void setAppKey(String appKey) {
            mAppKey = appKey;
        }

        /**
         * The setters only assign. A value set here is read back unchanged by the matching getter,
         * and for the first list entry also by getAttribute.
         */
        public void setAttrA01(Object attrA01) {
            mAttrA01 = attrA01;
        }

        public void setAttrA02(Object attrA02) {
            mAttrA02 = attrA02;
        }

        public void setAttrA03(Object attrA03) {
            mAttrA03 = attrA03;
        }

        public void setAttrA04(Object attrA04) {
            mAttrA04 = attrA04;
        }

        public void setAttrA05(Object attrA05) {
            mAttrA05 = attrA05;
        }

        public void setAttrA06(Object attrA06) {
            mAttrA06 = attrA06;
        }

        public void setAttrA07(Object attrA07) {
            mAttrA07 = attrA07;
        }

        public void setAttrA08(Object attrA08) {
            mAttrA08 = attrA08;
        }

        public void setAttrA09(Object attrA09) {
            mAttrA09 = attrA09;
        }

        public void setAttrA10(Object attrA10) {
            mAttrA10 = attrA10;
        }

        public void setAttrA11(Object attrA11) {
            mAttrA11 = attrA11;
        }

        public void setAttrA12(Object attrA12) {
            mAttrA12 = attrA12;
        }

        public void setAttrA13(Object attrA13) {
            mAttrA13 = attrA13;
        }

        public void setAttrA14(Object attrA14) {
            mAttrA14 = attrA14;
        }

        public void setAttrA15(Object attrA15) {
            mAttrA15 = attrA15;
        }

        public void setAttrA16(Object attrA16) {
            mAttrA16 = attrA16;
        }

        public void setAttrA17(Object attrA17) {
            mAttrA17 = attrA17;
        }

        public void setAttrA18(Object attrA18) {
            mAttrA18 = attrA18;
        }

        public void setAttrA19(Object attrA19) {
            mAttrA19 = attrA19;
        }

        public void setAttrA20(Object attrA20) {
            mAttrA20 = attrA20;
        }

        public void setAttrA21(Object attrA21) {
            mAttrA21 = attrA21;
        }

        public void setAttrA22(Object attrA22) {
            mAttrA22 = attrA22;
        }

        public void setAttrA23(Object attrA23) {
            mAttrA23 = attrA23;
        }

        public void setAttrA24(Object attrA24) {
            mAttrA24 = attrA24;
        }

        public void setAttrA25(Object attrA25) {
            mAttrA25 = attrA25;
        }

        public void setAttrA26(Object attrA26) {
            mAttrA26 = attrA26;
        }

        public void setAttrA27(Object attrA27) {
            mAttrA27 = attrA27;
        }

        public void setAttrA28(Object attrA28) {
            mAttrA28 = attrA28;
        }

        public void setAttrA29(Object attrA29) {
            mAttrA29 = attrA29;
        }

        public void setAttrA30(Object attrA30) {
            mAttrA30 = attrA30;
        }

        public void setAttrA31(Object attrA31) {
            mAttrA31 = attrA31;
        }

        public void setAttrA32(Object attrA32) {
            mAttrA32 = attrA32;
        }

        public void setAttrA33(Object attrA33) {
            mAttrA33 = attrA33;
        }

        public void setAttrA34(Object attrA34) {
            mAttrA34 = attrA34;
        }

        public void setAttrA35(Object attrA35) {
            mAttrA35 = attrA35;
        }

        public void setAttrA36(Object attrA36) {
            mAttrA36 = attrA36;
        }

        public void setAttrA37(Object attrA37) {
            mAttrA37 = attrA37;
        }

        public void setAttrA38(Object attrA38) {
            mAttrA38 = attrA38;
        }

        public void setAttrA39(Object attrA39) {
            mAttrA39 = attrA39;
        }

        public void setAttrA40(Object attrA40) {
            mAttrA40 = attrA40;
        }

        public void setAttrA41(Object attrA41) {
            mAttrA41 = attrA41;
        }

        public void setAttrA42(Object attrA42) {
            mAttrA42 = attrA42;
        }

        public void setAttrA43(Object attrA43) {
            mAttrA43 = attrA43;
        }

        public void setAttrA44(Object attrA44) {
            mAttrA44 = attrA44;
        }

        public void setAttrA45(Object attrA45) {
            mAttrA45 = attrA45;
        }

        public void setAttrA46(Object attrA46) {
            mAttrA46 = attrA46;
        }

        public void setAttrA47(Object attrA47) {
            mAttrA47 = attrA47;
        }

        public void setAttrA48(Object attrA48) {
            mAttrA48 = attrA48;
        }

        public void setAttrA49(Object attrA49) {
            mAttrA49 = attrA49;
        }

        public void setAttrA50(Object attrA50) {
            mAttrA50 = attrA50;
        }

        /**
         * The raw app_key string that getAppAttribute compares with the running app's key.
         */
        public String getAppKey() {
            return mAppKey;
        }

        /**
         * The getters return the raw slot value. A JSON number arrives as a Double and an array as
         * an ArrayList, so direct callers must check the type before casting.
         */
        public Object getAttrA01() {
            return mAttrA01;
        }

        public Object getAttrA02() {
            return mAttrA02;
        }

        public Object getAttrA03() {
            return mAttrA03;
        }

        public Object getAttrA04() {
            return mAttrA04;
        }

        public Object getAttrA05() {
            return mAttrA05;
        }

        public Object getAttrA06() {
            return mAttrA06;
        }

        public Object getAttrA07() {
            return mAttrA07;
        }

        public Object getAttrA08() {
            return mAttrA08;
        }

        public Object getAttrA09() {
            return mAttrA09;
        }

        public Object getAttrA10() {
            return mAttrA10;
        }

        public Object getAttrA11() {
            return mAttrA11;
        }

        public Object getAttrA12() {
            return mAttrA12;
        }

        public Object getAttrA13() {
            return mAttrA13;
        }

        public Object getAttrA14() {
            return mAttrA14;
        }

        public Object getAttrA15() {
            return mAttrA15;
        }

        public Object getAttrA16() {
            return mAttrA16;
        }

        public Object getAttrA17() {
            return mAttrA17;
        }

        public Object getAttrA18() {
            return mAttrA18;
        }

        public Object getAttrA19() {
            return mAttrA19;
        }

        public Object getAttrA20() {
            return mAttrA20;
        }

        public Object getAttrA21() {
            return mAttrA21;
        }

        public Object getAttrA22() {
            return mAttrA22;
        }

        public Object getAttrA23() {
            return mAttrA23;
        }

        public Object getAttrA24() {
            return mAttrA24;
        }

        public Object getAttrA25() {
            return mAttrA25;
        }

        public Object getAttrA26() {
            return mAttrA26;
        }

        public Object getAttrA27() {
            return mAttrA27;
        }

        public Object getAttrA28() {
            return mAttrA28;
        }

        public Object getAttrA29() {
            return mAttrA29;
        }

        public Object getAttrA30() {
            return mAttrA30;
        }

        public Object getAttrA31() {
            return mAttrA31;
        }

        public Object getAttrA32() {
            return mAttrA32;
        }

        public Object getAttrA33() {
            return mAttrA33;
        }

        public Object getAttrA34() {
            return mAttrA34;
        }

        public Object getAttrA35() {
            return mAttrA35;
        }

        public Object getAttrA36() {
            return mAttrA36;
        }

        public Object getAttrA37() {
            return mAttrA37;
        }

        public Object getAttrA38() {
            return mAttrA38;
        }

        public Object getAttrA39() {
            return mAttrA39;
        }

        public Object getAttrA40() {
            return mAttrA40;
        }

        public Object getAttrA41() {
            return mAttrA41;
        }

        public Object getAttrA42() {
            return mAttrA42;
        }

        public Object getAttrA43() {
            return mAttrA43;
        }

        public Object getAttrA44() {
            return mAttrA44;
        }

        public Object getAttrA45() {
            return mAttrA45;
        }

        public Object getAttrA46() {
            return mAttrA46;
        }

        public Object getAttrA47() {
            return mAttrA47;
        }

        public Object getAttrA48() {
            return mAttrA48;
        }

        public Object getAttrA49() {
            return mAttrA49;
        }

        public Object getAttrA50() {
            return mAttrA50;
        }


    }
}
