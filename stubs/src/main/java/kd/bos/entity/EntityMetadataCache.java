/*
 * Stand-in for the host platform's EntityMetadataCache: the entity types that deployment
 * registers, by name. An entity never registered gives a type of that name with no properties and
 * no app id. Leaves out form metadata, caching and versioning.
 */
package kd.bos.entity;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class EntityMetadataCache {

    private static final Map<String, MainEntityType> TYPES = new ConcurrentHashMap<>();

    /**
     * Host side: deploys an entity's metadata.
     */
    public static void register(MainEntityType type) {
        TYPES.put(type.getName(), type);
    }

    public static MainEntityType getDataEntityType(String name) {
        return TYPES.getOrDefault(name, new MainEntityType(name, null));
    }
}
