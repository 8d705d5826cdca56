/*
 * Stand-in for the host platform's DynamicObject: one record as a map of property name to value.
 * A value may be another DynamicObject (a reference) or a DynamicObjectCollection (entry rows, or
 * the rows of a multi-reference that hold the record in fbasedataid). Getters take a dotted path:
 * a key stored literally wins, else each step walks into the referenced record, and ".id" on a
 * reference stored as a bare id gives that id. Leaves out the entity type, dirty flags and lazy
 * loading.
 */
package kd.bos.dataentity.entity;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class DynamicObject {

    private final Map<String, Object> values = new LinkedHashMap<>();

    public Object get(String path) {
        if (values.containsKey(path)) {
            return values.get(path);
        }
        int dot = headEnd(path);
        if (dot < 0) {
            return null;
        }
        Object value = values.get(path.substring(0, dot));
        String rest = path.substring(dot + 1);
        if (value instanceof DynamicObject) {
            return ((DynamicObject) value).get(rest);
        }
        return value instanceof Collection || !"id".equals(rest) ? null : value;
    }

    /**
     * Every value the path reaches, fanning out over entry rows, as a filter sees them.
     */
    public List<Object> getAll(String path) {
        int dot = headEnd(path);
        if (values.containsKey(path) || dot < 0) {
            return Collections.singletonList(values.get(path));
        }
        Object value = values.get(path.substring(0, dot));
        String rest = path.substring(dot + 1);
        if (value instanceof DynamicObjectCollection) {
            List<Object> found = new ArrayList<>();
            for (DynamicObject row : (DynamicObjectCollection) value) {
                found.addAll(row.getAll(rest));
            }
            return found;
        }
        return value instanceof DynamicObject ? ((DynamicObject) value).getAll(rest)
            : Collections.singletonList(get(path));
    }

    /**
     * Where the first step of a dotted path ends: the first prefix stored under its own name.
     */
    private int headEnd(String path) {
        int dot = path.indexOf('.');
        while (dot > 0 && !values.containsKey(path.substring(0, dot))) {
            dot = path.indexOf('.', dot + 1);
        }
        return dot;
    }

    public void set(String name, Object value) {
        values.put(name, value);
    }

    public long getLong(String path) {
        Object value = ref(get(path));
        if (value instanceof Number) {
            return ((Number) value).longValue();
        }
        return value == null || value.toString().trim().isEmpty() ? 0L : Long.parseLong(value.toString().trim());
    }

    public int getInt(String path) {
        return (int) getLong(path);
    }

    public String getString(String path) {
        Object value = ref(get(path));
        return value == null ? null : value.toString();
    }

    public boolean getBoolean(String path) {
        Object value = get(path);
        if (value instanceof Boolean) {
            return (Boolean) value;
        }
        return value != null && ("1".equals(value.toString()) || "true".equalsIgnoreCase(value.toString()));
    }

    public BigDecimal getBigDecimal(String path) {
        Object value = get(path);
        if (value == null || value instanceof BigDecimal) {
            return (BigDecimal) value;
        }
        return new BigDecimal(value.toString());
    }

    public Date getDate(String path) {
        return (Date) get(path);
    }

    public DynamicObject getDynamicObject(String path) {
        Object value = get(path);
        return value instanceof DynamicObject ? (DynamicObject) value : null;
    }

    public DynamicObjectCollection getDynamicObjectCollection(String path) {
        return (DynamicObjectCollection) get(path);
    }

    public Object getPkValue() {
        return values.get("id");
    }

    /**
     * A copy that shares no record or row with this one.
     */
    public DynamicObject copy() {
        DynamicObject copy = new DynamicObject();
        values.forEach((name, value) -> copy.values.put(name, copyOf(value)));
        return copy;
    }

    static Object copyOf(Object value) {
        if (value instanceof DynamicObject) {
            return ((DynamicObject) value).copy();
        }
        if (value instanceof DynamicObjectCollection) {
            DynamicObjectCollection rows = new DynamicObjectCollection();
            ((DynamicObjectCollection) value).forEach(row -> rows.add(row.copy()));
            return rows;
        }
        return value;
    }

    private static Object ref(Object value) {
        return value instanceof DynamicObject ? ((DynamicObject) value).getPkValue() : value;
    }
}
