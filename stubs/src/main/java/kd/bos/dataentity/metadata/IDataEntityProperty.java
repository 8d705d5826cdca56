/*
 * Stand-in for the host platform's IDataEntityProperty: a property of an entity, by name only.
 */
package kd.bos.dataentity.metadata;

public interface IDataEntityProperty {

    String getName();
}
