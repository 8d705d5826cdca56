/*
 * Stand-in for the host platform's MainEntityType: an entity's name, the id of the app that owns
 * it, and its properties, as deployment registers them in EntityMetadataCache. Leaves out keys,
 * tables, operations and every other part of the metadata.
 */
package kd.bos.entity;

import java.util.Arrays;

import kd.bos.dataentity.metadata.IDataEntityProperty;
import kd.bos.dataentity.metadata.clr.DataEntityPropertyCollection;

public class MainEntityType {

    private final String name;

    private final String appId;

    private final DataEntityPropertyCollection properties = new DataEntityPropertyCollection();

    public MainEntityType(String name, String appId, IDataEntityProperty... properties) {
        this.name = name;
        this.appId = appId;
        this.properties.addAll(Arrays.asList(properties));
    }

    public String getName() {
        return name;
    }

    public String getAppId() {
        return appId;
    }

    public DataEntityPropertyCollection getProperties() {
        return properties;
    }
}
