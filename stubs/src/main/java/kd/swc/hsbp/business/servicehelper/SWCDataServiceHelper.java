/*
 * Stand-in for the hsbp module's SWCDataServiceHelper, over an in-memory store in place of the
 * host's ORM and database: one store of records per entity name, shared by every helper in the
 * JVM. Reads return copies, so a change counts only once saved; save and update store a copy and
 * give a record without an id a new Long id, set on the caller's object. Queries return whole
 * records rather than only the selected fields. The store is not transactional: a rollback of
 * TX leaves what was saved in it. Leaves out paging, caching, permission and data rules.
 */
package kd.swc.hsbp.business.servicehelper;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicLong;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.orm.query.QFilter;

public class SWCDataServiceHelper {

    private static final Map<String, Map<String, DynamicObject>> STORE = new ConcurrentHashMap<>();

    private static final AtomicLong NEXT_ID = new AtomicLong(100000L);

    private final String entityName;

    public SWCDataServiceHelper(String entityName) {
        this.entityName = entityName;
    }

    public String getEntityName() {
        return entityName;
    }

    public DynamicObject[] query(String fields, QFilter[] filters) {
        List<DynamicObject> found = new ArrayList<>();
        for (DynamicObject record : records().values()) {
            if (Arrays.stream(filters).allMatch(filter -> filter.test(record))) {
                found.add(record.copy());
            }
        }
        return found.toArray(new DynamicObject[0]);
    }

    public DynamicObject queryOne(String fields, QFilter[] filters) {
        DynamicObject[] found = query(fields, filters);
        return found.length == 0 ? null : found[0];
    }

    /**
     * The first record in the given order, "prop" or "prop asc" or "prop desc".
     */
    public DynamicObject queryOne(String fields, QFilter[] filters, String orderBy) {
        String[] order = orderBy.trim().split("\\s+");
        Comparator<DynamicObject> comparator = Comparator.comparing(record -> sortKey(record.get(order[0])),
            Comparator.nullsFirst(Comparator.naturalOrder()));
        if (order.length > 1 && "desc".equalsIgnoreCase(order[1])) {
            comparator = comparator.reversed();
        }
        return Arrays.stream(query(fields, filters)).min(comparator).orElse(null);
    }

    public DynamicObject queryOne(Object id) {
        DynamicObject record = records().get(QFilter.stored(id));
        return record == null ? null : record.copy();
    }

    /**
     * Flat rows keyed by the field strings as written, one row per entry row when a field goes
     * through an entry; the filters are applied to each row.
     */
    public DynamicObjectCollection queryOriginalCollection(String fields, QFilter[] filters) {
        String[] names = Arrays.stream(fields.split(",")).map(String::trim).toArray(String[]::new);
        DynamicObjectCollection rows = new DynamicObjectCollection();
        for (DynamicObject record : records().values()) {
            String entry = null;
            for (String name : names) {
                for (int dot = name.indexOf('.'); entry == null && dot > 0; dot = name.indexOf('.', dot + 1)) {
                    if (record.get(name.substring(0, dot)) instanceof DynamicObjectCollection) {
                        entry = name.substring(0, dot);
                    }
                }
            }
            List<DynamicObject> entryRows = entry == null ? null : record.getDynamicObjectCollection(entry);
            for (int index = 0; index < (entry == null ? 1 : entryRows.size()); index++) {
                DynamicObject row = record.copy();
                for (String name : names) {
                    row.set(name, entry != null && name.startsWith(entry + ".")
                        ? entryRows.get(index).get(name.substring(entry.length() + 1)) : record.get(name));
                }
                if (Arrays.stream(filters).allMatch(filter -> filter.test(row))) {
                    rows.add(row);
                }
            }
        }
        return rows;
    }

    public boolean isExists(QFilter[] filters) {
        return query(null, filters).length > 0;
    }

    public void saveOne(DynamicObject record) {
        save(new DynamicObject[] {record});
    }

    public void save(DynamicObject[] records) {
        for (DynamicObject record : records) {
            if (QFilter.stored(record.getPkValue()) == null) {
                record.set("id", NEXT_ID.incrementAndGet());
            }
            records().put(QFilter.stored(record.getPkValue()), record.copy());
        }
    }

    public void update(DynamicObject[] records) {
        save(records);
    }

    public DynamicObject generateEmptyDynamicObject() {
        return new DynamicObject();
    }

    public DynamicObjectCollection generateEmptyEntryCollection(DynamicObject record, String entryName) {
        DynamicObjectCollection rows = new DynamicObjectCollection();
        record.set(entryName, rows);
        return rows;
    }

    private Map<String, DynamicObject> records() {
        return STORE.computeIfAbsent(entityName, name -> new LinkedHashMap<>());
    }

    @SuppressWarnings({"rawtypes", "unchecked"})
    private static Comparable sortKey(Object value) {
        if (value instanceof DynamicObject || value instanceof Boolean) {
            return QFilter.stored(value);
        }
        return value instanceof Number ? new BigDecimal(value.toString()) : (Comparable) value;
    }
}
