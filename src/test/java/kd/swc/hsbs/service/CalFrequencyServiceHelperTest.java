/*
 * Tests CalFrequencyServiceHelper.checkUnique, which maps the id of each clashing frequency to an
 * error message. Clashes are checked among the given records and against enabled stored records of
 * the same country. NAME_CLASH flags a repeated name, and typeClash builds the message for a
 * repeated type from that type's display name.
 */
package kd.swc.hsbs.service;

import static kd.swc.hsbs.Records.id;
import static kd.swc.hsbs.Records.record;
import static kd.swc.hsbs.Records.save;
import static org.junit.jupiter.api.Assertions.assertEquals;

import java.util.List;
import java.util.Map;

import org.junit.jupiter.api.Test;

import kd.bos.dataentity.entity.DynamicObject;

class CalFrequencyServiceHelperTest {

    /**
     * The expected texts are compared literally, so they must match the helper's messages
     * character for character.
     */
    private static final String NAME_CLASH = "该国家/地区已存在多条频度相同、使用状态为“可用”的数据。";

    private static String typeClash(String typeName) {
        return "该国家/地区已存在多条频度类型为" + typeName + "、使用状态为“可用”的数据。";
    }

    private static DynamicObject frequency(long id, long country, String type, String name) {
        return record("id", id, "country", country, "type", type, "name", name);
    }

    @Test
    void clashesWithinTheListAreFlaggedAfterTheFirst() {
        // Trace: 2 repeats MONTH after 1 in country 86; 4 repeats the name Custom after 3; 5
        // shares type OTHER without a flag, so OTHER clashes only by name; 6 is in another
        // country.
        List<DynamicObject> list = List.of(frequency(1L, 86L, "MONTH", "Monthly"), frequency(2L, 86L, "MONTH", "Monthly 2"),
            frequency(3L, 86L, "OTHER", "Custom"), frequency(4L, 86L, "OTHER", "Custom"),
            frequency(5L, 86L, "OTHER", "Custom 2"), frequency(6L, 1L, "MONTH", "Monthly"));

        assertEquals(Map.of(2L, typeClash("月"), 4L, NAME_CLASH), CalFrequencyServiceHelper.checkUnique(list));

        // 7 and 8 share a name across types, and 9 repeats WEEK after 7.
        Map<Long, String> acrossTypes = CalFrequencyServiceHelper.checkUnique(List.of(
            frequency(7L, 2L, "WEEK", "Same"), frequency(8L, 2L, "OTHER", "Same"), frequency(9L, 2L, "WEEK", "Weekly")));
        assertEquals(typeClash("周"), acrossTypes.remove(9L));
        // Which of 7 and 8 carries the name clash is left open; exactly one must.
        assertEquals(List.of(NAME_CLASH), List.copyOf(acrossTypes.values()));
    }

    @Test
    void clashesWithEnabledStoredRecordsOfTheSameCountryAreFlagged() {
        DynamicObject weekly = save("hsbs_calfrequency", "country", 10L, "type", "WEEK", "name", "Weekly", "enable", "1");
        // The country is a reference record with id 10, and it must still count as country 10.
        save("hsbs_calfrequency", "country", record("id", 10L), "type", "OTHER", "name", "Special", "enable", "1");
        save("hsbs_calfrequency", "country", 10L, "type", "DAY", "name", "Daily", "enable", "0");
        save("hsbs_calfrequency", "country", 20L, "type", "MONTH", "name", "Monthly", "enable", "1");

        // Trace: the weekly record, renamed, is not flagged against itself; 102 matches only a
        // disabled Daily; 103 repeats the stored name Special; 105 repeats the stored name Weekly;
        // 106 is in an empty country; 107 repeats MONTH in country 20.
        Map<Long, String> result = CalFrequencyServiceHelper.checkUnique(List.of(
            frequency(id(weekly), 10L, "WEEK", "Weekly renamed"), frequency(102L, 10L, "DAY", "Daily"),
            frequency(103L, 10L, "OTHER", "Special"), frequency(104L, 10L, "OTHER", "Weekly 2"),
            frequency(105L, 10L, "YEAR", "Weekly"), frequency(106L, 30L, "MONTH", "Monthly"),
            frequency(107L, 20L, "MONTH", "Monthly new")));

        assertEquals(Map.of(103L, NAME_CLASH, 105L, NAME_CLASH, 107L, typeClash("月")), result);
    }
}
