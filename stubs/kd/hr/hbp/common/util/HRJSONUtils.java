// Plain stand-in for the hosting platform.
package kd.hr.hbp.common.util;

public class HRJSONUtils {

    /**
     * A Number or numeric text as Long; null stays null.
     */
    public static Long getLongValOfCustomParam(Object value) {
        if (value == null) {
            return null;
        }
        return value instanceof Number ? ((Number) value).longValue() : Long.valueOf(value.toString().trim());
    }
}
