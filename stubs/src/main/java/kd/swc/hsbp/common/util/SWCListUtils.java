/*
 * Stand-in for the hsbp module's SWCListUtils: only the empty check the code calls.
 */
package kd.swc.hsbp.common.util;

import java.util.List;

public class SWCListUtils {

    public static boolean isEmpty(List<?> list) {
        return list == null || list.isEmpty();
    }
}
