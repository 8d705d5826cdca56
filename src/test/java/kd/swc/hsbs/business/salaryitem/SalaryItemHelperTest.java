/*
 * Checks three SalaryItemHelper paths: reading salary items by id, finding items that calculation
 * rules or formulas reference, and logging import errors per row.
 */
package kd.swc.hsbs.business.salaryitem;

import static kd.swc.hsbs.Records.id;
import static kd.swc.hsbs.Records.record;
import static kd.swc.hsbs.Records.rows;
import static kd.swc.hsbs.Records.save;
import static org.junit.jupiter.api.Assertions.assertEquals;

import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

import org.junit.jupiter.api.Test;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.plugin.ImportLogger;

class SalaryItemHelperTest {

    private final SalaryItemHelper helper = new SalaryItemHelper();

    @Test
    void salaryItemsAreFoundById() {
        DynamicObject wanted = save("hsbs_salaryitem", "number", "SI001", "uniquecode", "1001");
        save("hsbs_salaryitem", "number", "SI002", "uniquecode", "1002");

        // An id with no record adds nothing, so only SI001 comes back.
        DynamicObject[] found = helper.getSalaryItemData(Set.of(id(wanted), 987654321L));

        assertEquals(List.of("SI001"), Arrays.stream(found).map(item -> item.getString("number")).collect(Collectors.toList()));
    }

    @Test
    void itemsUsedByRulesFormulasOrFormulaTextAreReported() {
        DynamicObject inRule = save("hsbs_salaryitem", "uniquecode", "2001");
        DynamicObject inFormula = save("hsbs_salaryitem", "uniquecode", "2002");
        DynamicObject inText = save("hsbs_salaryitem", "uniquecode", "2003");
        DynamicObject unused = save("hsbs_salaryitem", "uniquecode", "2004");
        DynamicObject otherItem = save("hsbs_salaryitem", "uniquecode", "2009");
        // R1's second entry refers to inRule, which marks it as used.
        save("hsas_calrule", "number", "R1", "calruleitementry",
            rows(record("salaryitem", otherItem), record("salaryitem", inRule)));
        // F1's own salaryitem marks inFormula as used. Its text names neither "SL_2004" exactly
        // nor anything with the SL_ prefix and code 2004, so unused stays unused.
        save("hsas_formula", "number", "F1", "salaryitem", inFormula, "expression", "SL_20045 + BS_2004");
        // F2's text contains SL_2003, which marks inText as used even though no entry refers to
        // it.
        save("hsas_formula", "number", "F2", "salaryitem", otherItem, "expression", "SL_2009 * (SL_2003 + 1)");
        Map<Long, String> items = new HashMap<>(Map.of(id(inRule), "2001", id(inFormula), "2002",
            id(inText), "2003", id(unused), "2004"));

        // The argument map is changed in place: afterwards its keys are only inText and unused, so
        // items found through rules or formula items are removed from it while text-matched ones
        // stay.
        Set<Long> used = helper.checkIsUsedByCalRuleOrFormula(items);

        assertEquals(Set.of(id(inRule), id(inFormula), id(inText)), used);
        assertEquals(Set.of(id(inText), id(unused)), items.keySet());
    }

    @Test
    void everyErrorOfARowIsCollectedAndTheRowFailsOnce() {
        ImportLogger logger = new ImportLogger();

        // Row 3 collects two messages and row 4 one, yet getFailed is 2, so failures count rows,
        // not messages.
        SalaryItemHelper.log(3, "number is empty", logger);
        SalaryItemHelper.log(3, "name is empty", logger);
        SalaryItemHelper.log(4, "type is empty", logger);

        assertEquals(List.of("number is empty", "name is empty"), logger.getLogCache().get(3).stream()
            .map(ImportLogger.ImportLog::getMessage).collect(Collectors.toList()));
        assertEquals(1, logger.getLogCache().get(4).size());
        assertEquals(2, logger.getFailed());
    }
}
