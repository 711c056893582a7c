package com.app.wallpaperpack.analytics;

/**
 * simple string helpful methods to store corner cases
 */
public class Paranoic {
    /**
     * transient has no effect on static fields.
     */
    public static final transient String NOT_SET = "notSet";
    public static final transient String NULL = "null";
    public static final transient String EMPTY = "empty";
    public static final transient String BOOL_TRUE = "true";
    public static final transient String BOOL_FALSE = "false";

    /**
     * Not set is stored as "notSet"
     * Store NULL as "null"
     * Store EMPTY as "empty"
     * @param str to check
     * @return true if is valid
     */
    public static boolean isValid(String str) {
        // Only the sentinel words are rejected; null and "" return true, so values should go
        // through getString first.
        if (NOT_SET.equals(str)) {
            return false;
        }

        if (NULL.equals(str)) {
            return false;
        }

        if (EMPTY.equals(str)) {
            return false;
        }

        return true;
    }

    /**
     * Spot corner case null
     * @param s to check if null
     * @return valid value
     */
    public static String getString(String s) {
        String retval = s;
        if (retval == null) {
            retval = NULL;
        } else if (retval.length() == 0) {
            retval = EMPTY;
        }
        return retval;
    }

    /**
     * convert long to string
     * @param l long to convert
     * @return string representation
     */
    public static String getLong(Long l) {
        // A null Long throws on unboxing.
        return Long.toString(l);
    }

    /**
     * convert int to string
     * @param i int to convert
     * @return string representation
     */
    public static String getInt(int i) {
        return Integer.toString(i);
    }

    /**
     * convert boolean to string
     * @param b bool to convert
     * @return string representation
     */
    public static String getBool(boolean b) {
        String retval = BOOL_FALSE;
        if (b) {
            retval = BOOL_TRUE;
        }
        return retval;
    }

    public static boolean isTrue(String item) {
        return BOOL_TRUE.equals(item);
    }

    public static boolean isSet(String item) {
        // null counts as set.
        return ! NOT_SET.equals(item);
    }
}
