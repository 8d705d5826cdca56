/*
 * Stand-in for the host platform's ORM StringUtils: only the empty check the code calls.
 */
package kd.bos.orm.util;

public class StringUtils {

    public static boolean isEmpty(String value) {
        return value == null || value.isEmpty();
    }
}
