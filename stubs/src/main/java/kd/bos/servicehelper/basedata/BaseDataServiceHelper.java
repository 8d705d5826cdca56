/*
 * Stand-in for the host platform's BaseDataServiceHelper: keeps, per entity, the control-org use
 * range it was handed (table and record id to org id), so the outcome can be read back. Leaves out
 * writing the use-range tables and the tree handling of tree-type base data.
 */
package kd.bos.servicehelper.basedata;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class BaseDataServiceHelper {

    private static final Map<String, UseRange> USE_RANGES = new ConcurrentHashMap<>();

    public static void presetCtrlOrgUseRangData(String dbKey, String entityId, String tableName,
        Map<Long, Long> dataIdToOrgId, boolean isTreeType) {
        USE_RANGES.put(entityId, new UseRange(tableName, Map.copyOf(dataIdToOrgId)));
    }

    /**
     * Host side: the use range last preset for the entity, or null.
     */
    public static UseRange getUseRange(String entityId) {
        return USE_RANGES.get(entityId);
    }

    public record UseRange(String tableName, Map<Long, Long> dataIdToOrgId) {
    }
}
