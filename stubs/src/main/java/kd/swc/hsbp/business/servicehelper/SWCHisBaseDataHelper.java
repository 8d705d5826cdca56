/*
 * Stand-in for the hsbp module's SWCHisBaseDataHelper: only the select list of an entity, its
 * property names from the registered metadata joined with commas.
 */
package kd.swc.hsbp.business.servicehelper;

import java.util.stream.Collectors;

import kd.bos.dataentity.metadata.IDataEntityProperty;
import kd.bos.entity.EntityMetadataCache;

public class SWCHisBaseDataHelper {

    public static String getSelectProperties(String entityName) {
        return EntityMetadataCache.getDataEntityType(entityName).getProperties().stream()
            .map(IDataEntityProperty::getName).collect(Collectors.joining(","));
    }
}
