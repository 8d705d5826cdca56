/*
 * Stand-in for the hsbp module's SWCStringUtils: only the checks the code calls.
 */
package kd.swc.hsbp.common.util;

import java.util.Objects;

public class SWCStringUtils {

    public static boolean isEmpty(String value) {
        return value == null || value.isEmpty();
    }

    public static boolean equals(String left, String right) {
        return Objects.equals(left, right);
    }
}
