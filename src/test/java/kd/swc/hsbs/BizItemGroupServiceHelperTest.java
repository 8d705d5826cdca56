/*
 * Checks the business item group helper against records saved through Records. It covers reading
 * group data by id, marking groups as audited and reading a group's style fields. Each test saves
 * its own input, calls one helper method, then asserts on the returned maps or on records loaded
 * back. The first test is the broadest: it shows which groups survive the filter, how entry rows
 * turn into item maps, and what empty or absent values come out as.
 */
package kd.swc.hsbs;

import static kd.swc.hsbs.Records.id;
import static kd.swc.hsbs.Records.load;
import static kd.swc.hsbs.Records.record;
import static kd.swc.hsbs.Records.rows;
import static kd.swc.hsbs.Records.save;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;

import java.math.BigDecimal;
import java.util.List;
import java.util.Map;

import org.junit.jupiter.api.Test;

import kd.bos.dataentity.entity.DynamicObject;

class BizItemGroupServiceHelperTest {

    /**
     * JUnit 5 creates a new test instance per test method by default, so each test gets its own
     * helper and no helper state carries between tests.
     */
    private final BizItemGroupServiceHelper helper = new BizItemGroupServiceHelper();

    @Test
    @SuppressWarnings("unchecked")
    void groupDataHoldsOnlyEnabledAuditedGroupsWithTheirItemsAndCurrencies() {
        DynamicObject cny = save("bd_currency", "number", "CNY");
        DynamicObject usd = save("bd_currency", "number", "USD");
        // The item's datatype is a record with id 1010 and its currency field holds two rows, so
        // datatypeid comes from the nested record's id and currencyid is the list of the currency
        // records' ids in row order.
        DynamicObject item = save("hsbs_bizitem", "minvalue", BigDecimal.ONE, "maxvalue", BigDecimal.TEN,
            "isminvalnull", "0", "datatype", record("id", 1010L), "datalength", 20, "cycle", "1", "enable", "1",
            "status", "C", "multipleinput", true, "currency", rows(record("fbasedataid", cny), record("fbasedataid", usd)));
        // Here datatype is a bare 1050L and there are no currency rows; the assertions show
        // datatypeid is still read as 1050 and currencyid comes back as an empty list, not null.
        DynamicObject plain = save("hsbs_bizitem", "datatype", 1050L, "cycle", "0");
        DynamicObject group = save("hsbs_bizitemgroup", "name", "G1", "enable", "1", "status", "C", "modeltype", "2",
            "entryentity", rows(record("bizitem", item, "usestatus", "1"), record("bizitem", plain)));
        DynamicObject empty = save("hsbs_bizitemgroup", "name", "G2", "enable", "1", "status", "C", "entryentity", rows());
        DynamicObject draft = save("hsbs_bizitemgroup", "enable", "1", "status", "A");
        DynamicObject disabled = save("hsbs_bizitemgroup", "enable", "0", "status", "C");

        // Four ids are asked for, but draft has status "A" and disabled has enable "0", so only
        // group and empty pass the enable "1" and status "C" filter.
        Map<String, Object> result = helper.getBizItemGroupData(List.of(id(group), id(empty), id(draft), id(disabled)));

        assertEquals(true, result.get("success"));
        List<Map<String, Object>> groups = (List<Map<String, Object>>) result.get("result");
        assertEquals(2, groups.size());
        // Only three keys are compared, so the check holds whatever other keys a group map
        // carries.
        assertEquals(Map.of("id", id(group), "name", "G1", "modeltype", "2"),
            Map.of("id", groups.get(0).get("id"), "name", groups.get(0).get("name"), "modeltype", groups.get(0).get("modeltype")));
        List<Map<String, Object>> items = (List<Map<String, Object>>) groups.get(0).get("bizitem");
        assertEquals(id(item), items.get(0).get("bizitemid"));
        assertEquals(BigDecimal.TEN, items.get(0).get("maxvalue"));
        assertEquals(1010L, items.get(0).get("datatypeid"));
        assertEquals(20, items.get(0).get("datalength"));
        // The item's cycle "1" becomes Boolean true, while plain's "0" becomes false further down.
        assertEquals(true, items.get(0).get("cycle"));
        assertEquals(true, items.get(0).get("multipleinput"));
        // usestatus is read from the group's entry row, not from the item itself.
        assertEquals("1", items.get(0).get("usestatus"));
        assertEquals(List.of(id(cny), id(usd)), items.get(0).get("currencyid"));
        assertEquals(1050L, items.get(1).get("datatypeid"));
        assertEquals(false, items.get(1).get("cycle"));
        assertEquals(List.of(), items.get(1).get("currencyid"));
        // A group with an empty entry collection still appears, with an empty bizitem list.
        assertEquals(List.of(), groups.get(1).get("bizitem"));
    }

    @Test
    void auditMarksFoundGroupsAndIgnoresUnknownIds() {
        DynamicObject group = save("hsbs_bizitemgroup", "name", "G", "isaudit", "0");
        DynamicObject other = save("hsbs_bizitemgroup", "name", "H", "isaudit", "0");

        // 987654321L matches no saved group and must be skipped without an exception.
        helper.updateSuccessAuditDatas(List.of(id(group), 987654321L));

        assertEquals("1", load("hsbs_bizitemgroup", id(group)).getString("isaudit"));
        // Only isaudit is written; name keeps its saved value and the unlisted group stays "0".
        assertEquals("G", load("hsbs_bizitemgroup", id(group)).getString("name"));
        assertEquals("0", load("hsbs_bizitemgroup", id(other)).getString("isaudit"));
    }

    @Test
    void styleSettingGivesTheGroupsThreeStyleFields() {
        DynamicObject group = save("hsbs_bizitemgroup", "modeltype", "1", "currencyfilltype", "2", "sysfillcurrency", 7L);

        // The returned record exposes the three style fields, and an id with no record gives null
        // instead of throwing.
        DynamicObject style = helper.getStyleSettingById(id(group));

        assertEquals("1", style.getString("modeltype"));
        assertEquals("2", style.getString("currencyfilltype"));
        assertEquals(7L, style.getLong("sysfillcurrency"));
        assertNull(helper.getStyleSettingById(987654321L));
    }
}
