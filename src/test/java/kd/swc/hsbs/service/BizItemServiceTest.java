/*
 * Exercises BizItemService against records saved into the in-memory store through the Records
 * helpers, each test saving its own rows and then checking what the service returns or fills in.
 * The first three tests read item and property details back by id. The last two pass in a caller's
 * bounds map, which the service widens with entries from groups that are enabled and have status
 * "C"; their traces show that starts and minimums take the lowest value and ends and maximums the
 * highest.
 */
package kd.swc.hsbs.service;

import static kd.swc.hsbs.Records.id;
import static kd.swc.hsbs.Records.record;
import static kd.swc.hsbs.Records.rows;
import static kd.swc.hsbs.Records.save;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;

import java.math.BigDecimal;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.junit.jupiter.api.Test;

import kd.bos.dataentity.entity.DynamicObject;

class BizItemServiceTest {

    private final BizItemService service = new BizItemService();

    @Test
    void itemInfoIsKeyedByIdAndNullWhenNothingMatches() {
        // datatype is a nested record, so the dotted path datatype.storagetype in the assertion
        // walks into it.
        DynamicObject item = save("hsbs_bizitem", "scalelimit", 2, "maxvalue", BigDecimal.TEN,
            "datatype", record("id", 1010L, "storagetype", "2"));

        // 987654321L is never saved, so only the saved item's id may come back as a key.
        Map<Long, DynamicObject> info = service.getBizItemInfoById(Set.of(id(item), 987654321L));

        assertEquals(Set.of(id(item)), info.keySet());
        assertEquals(2, info.get(id(item)).getInt("scalelimit"));
        assertEquals("2", info.get(id(item)).getString("datatype.storagetype"));
        // When no id matches, the result is null, not an empty map.
        assertNull(service.getBizItemInfoById(Set.of(987654321L)));
    }

    @Test
    void propDataLengthsLeaveOutPropertiesWithoutLength() {
        DynamicObject text = save("hsbs_bizitemprop", "datalength", 30);
        // This property has no datalength, so it must be absent from the result rather than mapped
        // to 0.
        DynamicObject date = save("hsbs_bizitemprop", "number", "P2");

        assertEquals(Map.of(id(text), 30), service.batchGetBizItemPropDataLen(List.of(id(text), id(date))));
    }

    @Test
    void propInfoKeepsUsableExtendedPropertiesWithTheKeysOfTheirDataType() {
        Date earliest = new Date(1000L);
        // datatype is stored either as a bare id or, for the decimal one, as a record with id
        // 1010; the assertions below pair 1030 with "text", 1010 with "decimal", 1050 with "date"
        // and 1040 with no extra keys.
        DynamicObject text = save("hsbs_bizitemprop", "number", "T", "name", "Text", "status", "C", "enable", "1",
            "datatype", 1030L, "datalength", 50);
        DynamicObject decimal = save("hsbs_bizitemprop", "number", "D", "status", "C", "enable", "1",
            "datatype", record("id", 1010L), "scalelimit", 2, "minvalue", BigDecimal.ONE, "maxvalue", BigDecimal.TEN);
        DynamicObject date = save("hsbs_bizitemprop", "number", "E", "status", "C", "enable", "1",
            "datatype", 1050L, "earliestdate", earliest);
        DynamicObject other = save("hsbs_bizitemprop", "number", "O", "status", "C", "enable", "1", "datatype", 1040L);
        // Unusable: enable "0" here and status "A" on the next line, so both must drop out of the
        // item's list.
        DynamicObject disabled = save("hsbs_bizitemprop", "status", "C", "enable", "0", "datatype", 1030L);
        DynamicObject draft = save("hsbs_bizitemprop", "status", "A", "enable", "1", "datatype", 1030L);
        // isextprop is true here and "1" on the next item; getBoolean reads both as true.
        DynamicObject item = save("hsbs_bizitem", "isextprop", true, "classification", "2", "bizitempropentry",
            rows(record("bizitemprop", text), record("bizitemprop", decimal), record("bizitemprop", date),
                record("bizitemprop", other), record("bizitemprop", disabled), record("bizitemprop", draft)));
        // Left out of the result because its only property row is unusable.
        DynamicObject onlyUnusable = save("hsbs_bizitem", "isextprop", "1", "classification", "2",
            "bizitempropentry", rows(record("bizitemprop", draft)));
        // Left out because classification is "1", while the kept item has "2".
        DynamicObject classified = save("hsbs_bizitem", "isextprop", true, "classification", "1",
            "bizitempropentry", rows(record("bizitemprop", text)));
        // Left out because isextprop is false.
        DynamicObject notExtended = save("hsbs_bizitem", "isextprop", false, "classification", "2",
            "bizitempropentry", rows(record("bizitemprop", text)));

        Map<Long, List<Map<String, Object>>> info = service.getBizItemPropInfo(
            List.of(id(item), id(onlyUnusable), id(classified), id(notExtended)));

        assertEquals(Set.of(id(item)), info.keySet());
        List<Map<String, Object>> props = info.get(id(item));
        // Map equality is exact, so the text entry must carry no decimal or date keys.
        assertEquals(Map.of("bizItemPropId", id(text), "bizItemPropName", "Text", "bizItemPropNumber", "T",
            "dataType", "text", "dataLength", 50), props.get(0));
        // Only the type-specific keys are compared, leaving this entry's id, name and number
        // unchecked.
        assertEquals(Map.of("dataType", "decimal", "scaleLimit", 2, "minValue", BigDecimal.ONE, "maxValue", BigDecimal.TEN),
            Map.of("dataType", props.get(1).get("dataType"), "scaleLimit", props.get(1).get("scaleLimit"),
                "minValue", props.get(1).get("minValue"), "maxValue", props.get(1).get("maxValue")));
        assertEquals("date", props.get(2).get("dataType"));
        assertEquals(earliest, props.get(2).get("earliestDate"));
        assertEquals(Set.of("bizItemPropId", "bizItemPropName", "bizItemPropNumber"), props.get(3).keySet());
        // Four of the six rows remain, in row order, once disabled and draft are dropped.
        assertEquals(4, props.size());
    }

    @Test
    void submitDatesWidenOverEnabledAuditedGroupsAndTheCallersBounds() {
        DynamicObject item = save("hsbs_bizitem", "number", "A");
        DynamicObject other = save("hsbs_bizitem", "number", "B");
        DynamicObject unused = save("hsbs_bizitem", "number", "C");
        save("hsbs_bizitemgroup", "status", "C", "enable", "1", "entryentity", rows(
            record("bizitem", item, "submitstartdate", day(5), "submitenddate", day(20)),
            record("bizitem", other, "submitstartdate", day(1), "submitenddate", day(40))));
        save("hsbs_bizitemgroup", "status", "C", "enable", "1", "entryentity", rows(
            record("bizitem", item, "submitstartdate", day(2))));
        // Disabled group: day(0) would have won the earliest start had it been counted.
        save("hsbs_bizitemgroup", "status", "C", "enable", "0", "entryentity", rows(
            record("bizitem", item, "submitstartdate", day(0), "submitenddate", day(90))));
        Map<Long, Map<String, Date>> bounds = new HashMap<>();
        // The caller's own end bound, which the groups' ends must not narrow.
        bounds.put(id(item), new HashMap<>(Map.of("submitEndDate", day(25))));

        service.getBizItemGroupSubmitDate(Set.of(id(item), id(unused)), bounds);

        // Trace: starts 5 and 2 give 2; ends 20 and the caller's 25 give 25. other's 1–40 range
        // stays out because other is not requested.
        assertEquals(Map.of("submitStartDate", day(2), "submitEndDate", day(25)), bounds.get(id(item)));
        // unused has no group rows but still gets an entry, with no start date.
        assertNull(bounds.get(id(unused)).get("submitStartDate"));
        // Only the two requested items are in the map; other is not added.
        assertEquals(2, bounds.size());
    }

    @Test
    void submitValuesWidenOverEnabledAuditedGroupsAndTheCallersBounds() {
        DynamicObject item = save("hsbs_bizitem", "number", "A");
        save("hsbs_bizitemgroup", "status", "C", "enable", "1", "entryentity", rows(
            record("bizitem", item, "submitminvalue", num(10), "submitmaxvalue", num(50))));
        save("hsbs_bizitemgroup", "status", "C", "enable", "1", "entryentity", rows(
            record("bizitem", item, "submitminvalue", num(5))));
        // Status "B" group: its -100 and 900 must be ignored.
        save("hsbs_bizitemgroup", "status", "B", "enable", "1", "entryentity", rows(
            record("bizitem", item, "submitminvalue", num(-100), "submitmaxvalue", num(900))));
        Map<Long, Map<String, BigDecimal>> bounds = new HashMap<>();
        bounds.put(id(item), new HashMap<>(Map.of("submitMaxValue", num(60))));

        service.getBizItemGroupSubmitVal(Set.of(id(item)), bounds);

        // Trace: minimums 10 and 5 give 5; maximum 50 loses to the caller's 60.
        assertEquals(Map.of("submitMinValue", num(5), "submitMaxValue", num(60)), bounds.get(id(item)));

        Map<Long, Map<String, BigDecimal>> untouched = new HashMap<>();
        // An id with no saved item leaves the map empty, whereas in the date test a saved item
        // with no group rows still got an entry.
        service.getBizItemGroupSubmitVal(Set.of(987654321L), untouched);
        assertEquals(Map.of(), untouched);
    }

    /**
     * Days from the epoch in milliseconds, e.g. day(2) is 172800000; only the order of the dates
     * matters here.
     */
    private static Date day(int day) {
        return new Date(day * 86400000L);
    }

    private static BigDecimal num(int value) {
        return BigDecimal.valueOf(value);
    }
}
