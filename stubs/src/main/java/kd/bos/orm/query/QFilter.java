/*
 * Stand-in for the host platform's QFilter: conditions with =, !=, in and not in, and-ed together
 * and tested against records in memory. A path through entry rows matches when any row matches.
 * Values compare as the database would store them: a reference by its id, a Boolean as "1" or
 * "0", numbers by value, so that Long 5 equals "5"; null matches nothing. Leaves out or, the other
 * operators and SQL generation.
 */
package kd.bos.orm.query;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Objects;
import java.util.Set;

import kd.bos.dataentity.entity.DynamicObject;

public class QFilter {

    private final List<Object[]> conditions = new ArrayList<>();

    public QFilter(String property, String cp, Object value) {
        and(property, cp, value);
    }

    public QFilter and(QFilter filter) {
        conditions.addAll(filter.conditions);
        return this;
    }

    public QFilter and(String property, String cp, Object value) {
        Collection<?> targets = value instanceof Collection ? (Collection<?>) value
            : value instanceof Object[] ? Arrays.asList((Object[]) value) : Collections.singletonList(value);
        Set<String> stored = new HashSet<>();
        targets.forEach(target -> stored.add(stored(target)));
        conditions.add(new Object[] {property, cp.trim().toLowerCase(), stored});
        return this;
    }

    public QFilter[] toArray() {
        return new QFilter[] {this};
    }

    /**
     * Whether the record meets every condition.
     */
    public boolean test(DynamicObject record) {
        for (Object[] condition : conditions) {
            boolean negated = "!=".equals(condition[1]) || "not in".equals(condition[1]);
            Set<?> targets = (Set<?>) condition[2];
            boolean matched = record.getAll((String) condition[0]).stream().map(QFilter::stored)
                .filter(Objects::nonNull).anyMatch(value -> targets.contains(value) != negated);
            if (!matched) {
                return false;
            }
        }
        return true;
    }

    /**
     * A value as the database would store it, or null.
     */
    public static String stored(Object value) {
        if (value instanceof DynamicObject) {
            return stored(((DynamicObject) value).getPkValue());
        }
        if (value instanceof Boolean) {
            return (Boolean) value ? "1" : "0";
        }
        if (value instanceof Number) {
            return new BigDecimal(value.toString()).stripTrailingZeros().toPlainString();
        }
        return value == null ? null : value.toString();
    }
}
