/*
 * Builds DynamicObject records from alternating name and value arguments, saves and loads them per
 * entity name through SWCDataServiceHelper, and wraps rows into collections for entry fields.
 */
package kd.swc.hsbs;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.swc.hsbp.business.servicehelper.SWCDataServiceHelper;

/**
 * Input for the tests, built and saved as the host's data would be.
 */
public class Records {

    public static DynamicObject record(Object... namesAndValues) {
        DynamicObject record = new DynamicObject();
        // Arguments must alternate a String name and a value; an odd count reads past the array
        // end and throws ArrayIndexOutOfBoundsException.
        for (int index = 0; index < namesAndValues.length; index += 2) {
            record.set((String) namesAndValues[index], namesAndValues[index + 1]);
        }
        return record;
    }

    public static DynamicObject save(String entityName, Object... namesAndValues) {
        DynamicObject record = record(namesAndValues);
        new SWCDataServiceHelper(entityName).saveOne(record);
        // The same record passed to saveOne is returned, so callers can read its key with id
        // afterwards.
        return record;
    }

    public static DynamicObject load(String entityName, Object id) {
        return new SWCDataServiceHelper(entityName).queryOne(id);
    }

    public static DynamicObjectCollection rows(DynamicObject... rows) {
        DynamicObjectCollection collection = new DynamicObjectCollection();
        for (DynamicObject row : rows) {
            collection.add(row);
        }
        return collection;
    }

    public static long id(DynamicObject record) {
        // The key must be a Long; a null key makes the unboxing throw NullPointerException.
        return (Long) record.getPkValue();
    }
}
