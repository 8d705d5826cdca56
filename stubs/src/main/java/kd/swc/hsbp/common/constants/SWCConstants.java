/*
 * Stand-in for the hsbp module's SWCConstants: the route key of the salary database.
 */
package kd.swc.hsbp.common.constants;

public class SWCConstants {

    public static final String SWC_ROUETE = "swc";
}
