/*
 * Reads and updates records of the hsbs_bizitemgroup entity through SWCDataServiceHelper. Each
 * method builds its own helper, and the methods share no state. getBizItemGroupData loads the
 * requested groups that are enabled and in status C. It flattens each group, its entry rows and
 * their business-item fields into nested maps inside a success/message/result envelope.
 * updateSuccessAuditDatas marks groups as audited and saves them, and getStyleSettingById loads
 * three setting fields of one group.
 */
package kd.swc.hsbs;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.orm.query.QFilter;
import kd.swc.hsbp.business.servicehelper.SWCDataServiceHelper;

public class BizItemGroupServiceHelper {

    /**
     * Returns a map whose result key holds one map per matching group with id, name,
     * transalarymode, modeltype and bizitem. bizitem is a list with one map per entry row, holding
     * its business-item fields and the row's usestatus.
     */
    public Map<String, Object> getBizItemGroupData(List<Long> entityIds) {
        SWCDataServiceHelper serviceHelper = new SWCDataServiceHelper("hsbs_bizitemgroup");
        // Ids that don't exist, are not enabled with value 1, or are not in status C are dropped.
        // The result list can therefore be shorter than entityIds, and its order follows the query
        // rather than the input.
        QFilter incomeFilter = new QFilter("id", "in", entityIds);
        incomeFilter.and(new QFilter("enable", "=", "1"));
        incomeFilter.and(new QFilter("status", "=", "C"));
        // Every property read below comes from this list, so a new key added to the item map needs
        // its field added here too.
        String selectField = "id, name, entryentity.bizitem,entryentity.bizitem.id, entryentity.bizitem.currency, entryentity.bizitem.minvalue, entryentity.bizitem.maxvalue, entryentity.bizitem.lastdate, entryentity.bizitem.earliestdate,entryentity.bizitem.datatype.id, entryentity.bizitem.cycle, entryentity.bizitem.enable, entryentity.bizitem.status, entryentity.bizitem.maxinputtime, entryentity.bizitem.multipleinput, entryentity.bizitem.isminvalnull,entryentity.bizitem.ismaxvalnull,entryentity.bizitem.datalength, entryentity.usestatus, transalarymode, modeltype";
        DynamicObject[] incomeGroupAry = serviceHelper.query(selectField, new QFilter[] {incomeFilter});

        List<Map<String, Object>> incomeGroupList = new ArrayList<>(10);
        Map<String, Object> incomeGroupMap = null;
        Map<String, Object> incomeItemMap = null;
        for (DynamicObject incomeGroup : incomeGroupAry) {
            incomeGroupMap = new HashMap<>(3);
            incomeGroupMap.put("id", incomeGroup.getLong("id"));
            incomeGroupMap.put("name", incomeGroup.getString("name"));
            incomeGroupMap.put("transalarymode", incomeGroup.getString("transalarymode"));
            incomeGroupMap.put("modeltype", incomeGroup.getString("modeltype"));
            DynamicObjectCollection incomeEntryEntity = incomeGroup.getDynamicObjectCollection("entryentity");

            List<Map<String, Object>> incomeItemList = new ArrayList<>(10);
            // A group with no entry rows still appears in the result, with an empty bizitem list.
            for (DynamicObject incomeEntry : incomeEntryEntity) {

                incomeItemMap = new HashMap<>(12);
                incomeItemMap.put("bizitemid", incomeEntry.getLong("bizitem.id"));
                incomeItemMap.put("minvalue", incomeEntry.getBigDecimal("bizitem.minvalue"));
                incomeItemMap.put("maxvalue", incomeEntry.getBigDecimal("bizitem.maxvalue"));
                incomeItemMap.put("isminvalnull", incomeEntry.getBoolean("bizitem.isminvalnull"));
                incomeItemMap.put("ismaxvalnull", incomeEntry.getBoolean("bizitem.ismaxvalnull"));
                incomeItemMap.put("lastdate", incomeEntry.getDate("bizitem.lastdate"));
                incomeItemMap.put("earliestdate", incomeEntry.getDate("bizitem.earliestdate"));
                incomeItemMap.put("datatypeid", incomeEntry.getLong("bizitem.datatype.id"));
                incomeItemMap.put("datalength", incomeEntry.getInt("bizitem.datalength"));
                incomeItemMap.put("cycle", incomeEntry.getBoolean("bizitem.cycle"));
                incomeItemMap.put("enable", incomeEntry.getString("bizitem.enable"));
                incomeItemMap.put("status", incomeEntry.getString("bizitem.status"));
                incomeItemMap.put("maxinputtime", incomeEntry.getInt("bizitem.maxinputtime"));
                incomeItemMap.put("multipleinput", incomeEntry.getBoolean("bizitem.multipleinput"));
                incomeItemMap.put("usestatus", incomeEntry.getString("usestatus"));

                // bizitem.currency is read as a collection whose elements carry the referenced
                // record in fbasedataid, and that record's id is collected. A null collection
                // gives an empty currencyid list.
                DynamicObjectCollection incomeCurrencyEntry = incomeEntry.getDynamicObjectCollection("bizitem.currency");
                List<Long> currencyList = new ArrayList<>(10);
                if (incomeCurrencyEntry != null) {
                    for (DynamicObject incomeCurrency : incomeCurrencyEntry) {
                        currencyList.add(((DynamicObject)incomeCurrency.get("fbasedataid")).getLong("id"));
                    }
                }
                incomeItemMap.put("currencyid", currencyList);
                incomeItemList.add(incomeItemMap);
            }
            incomeGroupMap.put("bizitem", incomeItemList);
            incomeGroupList.add(incomeGroupMap);
        }
        // On this path success is always TRUE and message always null; an exception from the query
        // propagates to the caller instead of being reported here.
        Map<String, Object> results = new HashMap<>(3);
        results.put("success", Boolean.TRUE);
        results.put("message", null);
        results.put("result", incomeGroupList);
        return results;
    }

    /**
     * Sets isaudit to "1" on every group found and saves them in one update call. Ids with no
     * record are ignored, and when none are found nothing is written.
     */
    public void updateSuccessAuditDatas(List<Long> incomeGroupIds) {
        SWCDataServiceHelper serviceHelper = new SWCDataServiceHelper("hsbs_bizitemgroup");
        QFilter incomeFilter = new QFilter("id", "in", incomeGroupIds);
        DynamicObject[] incomeGroupAry =
            serviceHelper.query("id,isaudit", new QFilter[] {incomeFilter});
        if (incomeGroupAry == null || incomeGroupAry.length == 0) {
            return;
        }
        for (DynamicObject entity : incomeGroupAry) {
            entity.set("isaudit", "1");
        }
        serviceHelper.update(incomeGroupAry);
    }


    /**
     * Only modeltype, currencyfilltype and sysfillcurrency are selected, so callers should read
     * only those fields from the returned object.
     */
    public DynamicObject getStyleSettingById(Long incomeGroupId) {
        SWCDataServiceHelper serviceHelper = new SWCDataServiceHelper("hsbs_bizitemgroup");
        QFilter incomeFilter = new QFilter("id", "=", incomeGroupId);
        return serviceHelper.queryOne("modeltype,currencyfilltype,sysfillcurrency", new QFilter[] {incomeFilter});
    }

}
