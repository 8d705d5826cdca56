/*
 * Stand-in for the hsbp module's FormulaCacheUtils: reads the expression text of every hsas_formula
 * record, in which an item is named as <itemType>_<uniquecode>, a whole word (SL_1001). Leaves out
 * the formula cache and the parsed formula model.
 */
package kd.swc.hsbp.business.formula.utils;

import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.regex.Pattern;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.swc.hsbp.business.servicehelper.SWCDataServiceHelper;

public class FormulaCacheUtils {

    /**
     * Each unique code that some formula expression names, with the numbers of those formulas.
     */
    public static Map<String, Set<String>> checkItemIsUsedForFormula(List<String> uniqueCodes, String itemType) {
        Map<String, Set<String>> used = new HashMap<>(uniqueCodes.size());
        DynamicObject[] formulas = new SWCDataServiceHelper("hsas_formula").query("number,expression",
            new QFilter[0]);
        for (String uniqueCode : uniqueCodes) {
            Pattern name = Pattern.compile("\\b" + Pattern.quote(itemType + "_" + uniqueCode) + "\\b");
            for (DynamicObject formula : formulas) {
                String expression = formula.getString("expression");
                if (expression != null && name.matcher(expression).find()) {
                    used.computeIfAbsent(uniqueCode, code -> new HashSet<>()).add(formula.getString("number"));
                }
            }
        }
        return used;
    }
}
