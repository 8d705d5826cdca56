/*
 * Stand-in for the host platform's SystemParamServiceHelper: the custom system parameters are
 * settings, read from Java system properties of the same name (-Dswc_hsbs_bizitemgroup_max_size=50).
 * Leaves out the parameter store and its cache.
 */
package kd.bos.servicehelper.parameter;

import java.util.HashMap;
import java.util.Map;

import kd.bos.entity.param.CustomParam;

public class SystemParamServiceHelper {

    public static Map<String, String> loadCustomParameterFromCache(CustomParam customParam) {
        Map<String, String> values = new HashMap<>();
        customParam.getSearchKeySet().forEach(key -> values.put(key, System.getProperty(key)));
        return values;
    }
}
