/*
 * Stand-in for the hsbp module's SWCObjectUtils: null, or an empty collection, map, array or
 * string, counts as empty.
 */
package kd.swc.hsbp.common.util;

import java.lang.reflect.Array;
import java.util.Collection;
import java.util.Map;

public class SWCObjectUtils {

    public static boolean isEmpty(Object value) {
        if (value instanceof Collection) {
            return ((Collection<?>) value).isEmpty();
        }
        if (value instanceof Map) {
            return ((Map<?, ?>) value).isEmpty();
        }
        if (value instanceof CharSequence) {
            return ((CharSequence) value).length() == 0;
        }
        return value == null || value.getClass().isArray() && Array.getLength(value) == 0;
    }
}
