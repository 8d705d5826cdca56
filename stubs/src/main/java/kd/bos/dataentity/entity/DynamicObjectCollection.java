/*
 * Stand-in for the host platform's DynamicObjectCollection: the rows of an entry or of a
 * multi-reference, as a plain list. Leaves out row types, parent links and change tracking.
 */
package kd.bos.dataentity.entity;

import java.util.ArrayList;

public class DynamicObjectCollection extends ArrayList<DynamicObject> {

    private static final long serialVersionUID = 1L;

    public DynamicObject addNew() {
        DynamicObject row = new DynamicObject();
        add(row);
        return row;
    }
}
