/*
 * Stand-in for the host platform's BasedataProp: a property that refers to another entity, named
 * by getComplexType().getName(). Leaves out display, filter and storage settings.
 */
package kd.bos.entity.property;

import kd.bos.dataentity.metadata.IDataEntityProperty;
import kd.bos.entity.MainEntityType;

public class BasedataProp implements IDataEntityProperty {

    private final String name;

    private final MainEntityType complexType;

    public BasedataProp(String name, String referredEntityName) {
        this.name = name;
        this.complexType = new MainEntityType(referredEntityName, null);
    }

    @Override
    public String getName() {
        return name;
    }

    public MainEntityType getComplexType() {
        return complexType;
    }
}
