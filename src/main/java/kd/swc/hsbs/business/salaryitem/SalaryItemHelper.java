/*
 * Queries salary item records by id, works out which salary items are already referenced
 * elsewhere, and offers an import-log helper. The reference check runs three stages in order:
 * calculation rule entries, then formula records bound to an item, then formula content looked up
 * by item unique code through FormulaCacheUtils. The first two stages remove the ids they find
 * from the caller's map. Later stages therefore query only unresolved items, and the method
 * returns early once the map is empty. The log helper does not depend on the other methods.
 */
package kd.swc.hsbs.business.salaryitem;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.entity.plugin.ImportLogger;
import kd.bos.orm.query.QFilter;
import kd.swc.hsbp.business.formula.utils.FormulaCacheUtils;
import kd.swc.hsbp.business.servicehelper.SWCDataServiceHelper;

public class SalaryItemHelper {
    /**
     * 根据薪酬项目id获取薪酬项目信息
     */
    public DynamicObject[] getSalaryItemData(Set<Long> itemIdSet) {
        SWCDataServiceHelper helper = new SWCDataServiceHelper("hsbs_salaryitem");
        QFilter filter = new QFilter("id", "in", itemIdSet);
        // Only the listed fields are loaded, so a caller that reads any other property of the
        // result must add it to this list.
        return helper.query("id,number,status,enable,taxtag,calblock,salaryitemtype,uniquecode,datatype",
                new QFilter[]{filter});
    }

    /**
     * 校验薪酬项目是否已被计算规则或公式引用，返回已被引用的薪酬项目id；
     * 已找到的项目会从 salaryItemMap 中移除
     */
    public Set<Long> checkIsUsedByCalRuleOrFormula(Map<Long, String> salaryItemMap) {
        Set<Long> usedItemIdSet = new HashSet<>(salaryItemMap.size());

        SWCDataServiceHelper calRuleHelper = new SWCDataServiceHelper("hsas_calrule");
        String fields = "id,number,calruleitementry.salaryitem.id";
        // The caller's map is changed in place. After the call it holds only the items that no
        // rule entry or formula record referenced. Items found in the third, content-based stage
        // are still left in the map.
        QFilter ruleFilter = new QFilter("calruleitementry.salaryitem.id", "in", salaryItemMap.keySet());
        DynamicObjectCollection ruleCollection = calRuleHelper.queryOriginalCollection(fields,
                new QFilter[]{ruleFilter});
        for (DynamicObject rule : ruleCollection) { // 已被计算规则引用的薪酬项目
            usedItemIdSet.add(rule.getLong("calruleitementry.salaryitem.id"));
            salaryItemMap.remove(rule.getLong("calruleitementry.salaryitem.id"));
        }
        // Returning here skips both formula lookups. For example, if ids {1,2} are both found in
        // rule entries, the map is empty and the result is {1,2}.
        if (salaryItemMap.size() == 0) {
            return usedItemIdSet;
        }

        SWCDataServiceHelper formulaHelper = new SWCDataServiceHelper("hsas_formula");
        QFilter filter = new QFilter("salaryitem.id", "in", salaryItemMap.keySet());
        DynamicObjectCollection formulaList = formulaHelper.queryOriginalCollection("id,salaryitem.id", new QFilter[]{filter});
        for (DynamicObject formula : formulaList) { // 已是计算公式引用的薪酬项目
            usedItemIdSet.add(formula.getLong("salaryitem.id"));
            salaryItemMap.remove(formula.getLong("salaryitem.id"));
        }
        if (salaryItemMap.size() == 0) {
            return usedItemIdSet;
        }

        // Inverts the remaining map so that the unique codes returned by the formula-content check
        // can be turned back into item ids.
        Map<String, Long> uniqueCodeMap = new HashMap<>(salaryItemMap.size());
        List<String> itemUniqueCodeList = new ArrayList<>(salaryItemMap.size());
        for (Map.Entry<Long, String> entry : salaryItemMap.entrySet()) {
            uniqueCodeMap.put(entry.getValue(), entry.getKey());
            itemUniqueCodeList.add(entry.getValue());
        }
        Map<String, Set<String>> itemRelMap = FormulaCacheUtils.checkItemIsUsedForFormula(itemUniqueCodeList, "SL");
        // itemRelMap 的 key 是被公式内容引用的薪酬项目唯一码
        for (String uniqueCode : itemRelMap.keySet()) {
            usedItemIdSet.add(uniqueCodeMap.get(uniqueCode));
        }
        return usedItemIdSet;
    }

    /**
     * The first message for a row goes through logger.log(...).fail(). Any later message for the
     * same row is appended to the list already cached under that row index, and the cache is
     * written back, so one row collects all of its error texts.
     */
    public static void log(int rowIndex, String errorMsg, ImportLogger logger) {
        Map<Integer, List<ImportLogger.ImportLog>> logCache = logger.getLogCache();
        if (logCache.get(rowIndex) != null) {
            logCache.get(rowIndex).add(new ImportLogger.ImportLog(errorMsg));
            logger.setLogCache(logCache);
        } else {
            logger.log(rowIndex, errorMsg).fail();
        }
    }
}
