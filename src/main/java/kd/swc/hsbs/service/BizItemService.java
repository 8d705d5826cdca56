/*
 * Reads business item records, their extended properties and the submission settings of business
 * item groups through SWCDataServiceHelper, and reshapes the results into maps keyed by id. The
 * lookup methods each run one query and build a new map. The two group methods instead merge into
 * a map the caller passes in, so values already stored there take part in the min/max aggregation.
 * The private min/max helpers skip nulls and return the other argument. No state is kept between
 * calls, so the methods can be called in any order.
 */
package kd.swc.hsbs.service;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.orm.query.QFilter;
import kd.swc.hsbp.business.servicehelper.SWCDataServiceHelper;
import kd.swc.hsbp.common.util.SWCObjectUtils;
import kd.swc.hsbp.common.util.SWCStringUtils;

/**
 * 业务项Service
 */
public class BizItemService {
    
    /**
     * 根据业务项ID获取业务项信息
     */
    public Map<Long,DynamicObject> getBizItemInfoById(Set<Long> bizItemIdSet){
        // Loads only the limit fields for the requested ids: scale, min and max with their null
        // flags, and the storage type of the data type. The id set serves as an IN list, so its
        // order does not matter.
        SWCDataServiceHelper helper = new SWCDataServiceHelper("hsbs_bizitem");
        QFilter filter = new QFilter("id", "in", bizItemIdSet);
        DynamicObject[] bizItemColl = helper.query("id,scalelimit,minvalue,maxvalue,datatype.storagetype,ismaxvalnull,isminvalnull", new QFilter[]{filter});
        // Returns null rather than an empty map when nothing matches, so callers must null-check.
        // The other lookups here return empty maps instead.
        if(bizItemColl == null || bizItemColl.length == 0) {
            return null;
        }
        Map<Long,DynamicObject> bizItemMap = new HashMap<>(16);
        // Ids are primary keys, so each record lands under its own key and none is overwritten.
        for(DynamicObject bizItemObj : bizItemColl) {
            Long id = bizItemObj.getLong("id");
            bizItemMap.put(id, bizItemObj);
        }
        return bizItemMap;
    }

    /**
     * 批量获取附增属性的数据长度
     */
    public Map<Long,Integer> batchGetBizItemPropDataLen(List<Long> bizItemPropIdList){
        // The map is created before the query so that an empty map, never null, comes back when no
        // property matches.
        Map<Long,Integer> propDataLenMap = new HashMap<>(16);
        SWCDataServiceHelper helper = new SWCDataServiceHelper("hsbs_bizitemprop");
        QFilter filter = new QFilter("id", "in", bizItemPropIdList);
        DynamicObjectCollection propColl = helper.queryOriginalCollection("id,datalength", new QFilter[]{filter});
        if(propColl == null || propColl.size() == 0) {
            return propDataLenMap;
        }
        for (DynamicObject proObj : propColl) {
            // Properties with no data length are left out. A missing key can therefore mean an
            // unknown id or an unset length.
            Integer dataLen = (Integer)proObj.get("datalength");
            if(dataLen == null) {
                continue;
            }
            propDataLenMap.put(proObj.getLong("id"), dataLen);
        }
        return propDataLenMap;
    }
    
    /**
     * 获取业务项的附增属性信息
     */
    public Map<Long,List<Map<String,Object>>> getBizItemPropInfo(List<Long> bizItemIdList){
        // The id list must be non-null, because its size presizes the result map before any query
        // runs.
        Map<Long,List<Map<String,Object>>> retMap = new HashMap<>(bizItemIdList.size());
        SWCDataServiceHelper helper = new SWCDataServiceHelper("hsbs_bizitem");
        String field = "bizitempropentry.bizitemprop,bizitempropentry.bizitemprop.number,bizitempropentry.bizitemprop.name,"
                + "bizitempropentry.bizitemprop.datatype,bizitempropentry.bizitemprop.datalength,"
                + "bizitempropentry.bizitemprop.scalelimit,bizitempropentry.bizitemprop.minvalue,"
                + "bizitempropentry.bizitemprop.maxvalue,bizitempropentry.bizitemprop.earliestdate,"
                + "bizitempropentry.bizitemprop.lastdate,bizitempropentry.bizitemprop.status,bizitempropentry.bizitemprop.enable";
        QFilter filter = new QFilter("id", "in", bizItemIdList);
        // Only items flagged isextprop whose classification is not "1" are read. Other ids in the
        // list get no key in the result.
        filter.and("isextprop", "=", true);
        filter.and("classification", "!=", "1");
        DynamicObject[] bizItemArray = helper.query(field, new QFilter[]{filter});
        if(bizItemArray == null || bizItemArray.length == 0) {
            return retMap;
        }
        for (DynamicObject bizItemObj : bizItemArray) {
            DynamicObjectCollection entryColl = bizItemObj.getDynamicObjectCollection("bizitempropentry");
            // Items without property entries are skipped, so they are absent from the result
            // rather than mapped to an empty list.
            if(SWCObjectUtils.isEmpty(entryColl)) {
                continue;
            }
            Long bizItemId = bizItemObj.getLong("id");
            List<Map<String,Object>> bizItemPropList = new ArrayList<>(10);
            for (DynamicObject entryObj : entryColl) {
                DynamicObject bizItemPropObj = entryObj.getDynamicObject("bizitemprop");
                if(SWCObjectUtils.isEmpty(bizItemPropObj)) {
                    continue;
                }
                String status = bizItemPropObj.getString("status");
                String enable = bizItemPropObj.getString("enable");
                // Only properties whose status is "C" and enable is "1" are emitted. All others
                // are dropped without notice.
                if(SWCStringUtils.equals(status, "C") && SWCStringUtils.equals(enable,"1")) {
                    Map<String, Object> bizItemPropMap = new HashMap<>(16);
                    Long bizItemPropId = bizItemPropObj.getLong("id");
                    String bizItemPropName = bizItemPropObj.getString("name");
                    String bizItemPropNumber = bizItemPropObj.getString("number");
                    bizItemPropMap.put("bizItemPropId", bizItemPropId);
                    bizItemPropMap.put("bizItemPropName", bizItemPropName);
                    bizItemPropMap.put("bizItemPropNumber", bizItemPropNumber);
                    Long dataTypeId = bizItemPropObj.getLong("datatype.id");
                    // The data type id decides which extra keys the map gets: 1030 adds dataLength
                    // as "text", 1010 adds scale and bounds as "decimal", and 1050 adds the date
                    // range as "date". Any other id still yields a map with just id, name and
                    // number, with no dataType key.
                    if(dataTypeId == 1030L) {
                        bizItemPropMap.put("dataType", "text");
                        bizItemPropMap.put("dataLength", bizItemPropObj.get("datalength"));
                    }else if(dataTypeId == 1010L) {
                        bizItemPropMap.put("dataType", "decimal");
                        bizItemPropMap.put("scaleLimit", bizItemPropObj.get("scalelimit"));
                        bizItemPropMap.put("minValue", bizItemPropObj.get("minvalue"));
                        bizItemPropMap.put("maxValue", bizItemPropObj.get("maxvalue"));
                    }else if(dataTypeId == 1050L) {
                        bizItemPropMap.put("dataType", "date");
                        bizItemPropMap.put("earliestDate", bizItemPropObj.get("earliestdate"));
                        bizItemPropMap.put("lastDate", bizItemPropObj.get("lastdate"));
                    }
                    bizItemPropList.add(bizItemPropMap);
                }
            }
            // An item whose properties were all filtered out is not put in the map, so callers
            // only see items with at least one usable property.
            if(bizItemPropList.size() > 0) {
                retMap.put(bizItemId, bizItemPropList);
            }
        }
        return retMap;
    }
    
    /**
     * 获取业务项组报送日期
     */
    public void getBizItemGroupSubmitDate(Set<Long> bizItemIdSet,Map<Long,Map<String,Date>> bizItemGroupSubmitDateMap){
        // Results are merged into the caller's map rather than returned. Dates already stored
        // there for an item act as the starting bounds.
        SWCDataServiceHelper helper = new SWCDataServiceHelper("hsbs_bizitemgroup");
        QFilter filter = new QFilter("status", "in", "C");
        filter.and("enable", "in", "1");
        // Reads only groups with status "C" and enable "1" that hold at least one entry for a
        // requested item. Such a group still carries entries for other items.
        filter.and("entryentity.bizitem.id", "in", bizItemIdSet);
        DynamicObject[] submitDateDatas = helper.query("entryentity.bizitem,entryentity.bizitem.id,entryentity.submitstartdate,entryentity.submitenddate",
                new QFilter[] {filter });
        // When no group matches, the caller's map is left untouched and no requested id is added.
        if (submitDateDatas == null || submitDateDatas.length == 0) {
            return;
        }

        // Past this point every requested id gets a map entry, even one no group mentions. Its
        // dates then stay as they were, possibly null.
        for (Long bizItemId : bizItemIdSet) {
            Map<String, Date> bizItemSubmitDateMap = bizItemGroupSubmitDateMap.get(bizItemId);
            if (bizItemSubmitDateMap == null) {
                bizItemSubmitDateMap = new HashMap<>(3);
            }
            Date submitStartDate = bizItemSubmitDateMap.get("submitStartDate");
            Date submitEndDate = bizItemSubmitDateMap.get("submitEndDate");
            for (DynamicObject submitDateData : submitDateDatas) {
                DynamicObjectCollection entryColl = submitDateData.getDynamicObjectCollection("entryentity");
                if (entryColl == null || entryColl.size() == 0) {
                    continue;
                }
                for (DynamicObject entryObj : entryColl) {
                    long queryBizItemId = entryObj.getLong("bizitem.id");
                    // Entries for other items in the same group are skipped by comparing ids.
                    if (queryBizItemId != bizItemId.longValue()) {
                        continue;
                    }
                    Date queryStartDate = entryObj.getDate("submitstartdate");
                    Date queryEndDate = entryObj.getDate("submitenddate");
                    // Both dates of each entry feed both bounds, so the result spans the earliest
                    // and latest date seen. For entries (day 5, day 20) and then (day 2, null),
                    // the start becomes 5, stays 5, then drops to 2. The end becomes 5, then 20,
                    // and stays there because the null is skipped. The result is day 2 to day 20.
                    submitStartDate = getSubmitMinDate(submitStartDate, queryStartDate);
                    submitStartDate = getSubmitMinDate(submitStartDate, queryEndDate);
                    submitEndDate = getSubmitMaxDate(submitEndDate, queryStartDate);
                    submitEndDate = getSubmitMaxDate(submitEndDate, queryEndDate);
                }
            }
            bizItemSubmitDateMap.put("submitStartDate", submitStartDate);
            bizItemSubmitDateMap.put("submitEndDate", submitEndDate);
            // This put registers a newly created map. For a map taken from the caller it stores
            // the same object again.
            bizItemGroupSubmitDateMap.put(bizItemId, bizItemSubmitDateMap);
        }
    }

    /**
     * 最早日期
     */
    private Date getSubmitMinDate(Date submitStartDate, Date queryDate) {
        // A null on either side is ignored and the other value is returned, so the result is null
        // only when both are null. Otherwise the earlier date wins, and a tie keeps the current
        // value.
        if (submitStartDate == null && queryDate == null) {
            return submitStartDate;
        } else if (submitStartDate != null && queryDate == null) {
            return submitStartDate;
        } else if (submitStartDate == null && queryDate != null) {
            return queryDate;
        } else if (queryDate.compareTo(submitStartDate) < 0) {
            return queryDate;
        }
        return submitStartDate;
    }

    /**
     * 最晚日期
     */
    private Date getSubmitMaxDate(Date submitEndDate, Date queryDate) {
        // Mirrors getSubmitMinDate: nulls are ignored and the later date wins, with a tie keeping
        // the current value.
        if (submitEndDate == null && queryDate == null) {
            return submitEndDate;
        } else if (submitEndDate != null && queryDate == null) {
            return submitEndDate;
        } else if (submitEndDate == null && queryDate != null) {
            return queryDate;
        } else if (queryDate.compareTo(submitEndDate) > 0) {
            return queryDate;
        }
        return submitEndDate;
    }

    
    
    /**
     * 获取业务项组报送值范围
     */
    public void getBizItemGroupSubmitVal(Set<Long> bizItemIdSet,Map<Long,Map<String,BigDecimal>> bizItemGroupSubmitValMap){
        // Uses the same query and merge pattern as getBizItemGroupSubmitDate, but over the
        // entries' submission value bounds. Bounds already in the caller's map take part.
        SWCDataServiceHelper helper = new SWCDataServiceHelper("hsbs_bizitemgroup");
        QFilter filter = new QFilter("status", "in", "C");
        filter.and("enable", "in", "1");
        filter.and("entryentity.bizitem.id", "in", bizItemIdSet);
        DynamicObject[] submitValDatas = helper.query("entryentity.bizitem,entryentity.bizitem.id,entryentity.submitminvalue,entryentity.submitmaxvalue",
                new QFilter[] {filter });
        if (submitValDatas == null || submitValDatas.length == 0) {
            return;
        }
        // Once any group has matched, each requested id gets an entry. With no matching group the
        // caller's map is not touched.
        for (Long bizItemId : bizItemIdSet) {
            Map<String, BigDecimal> bizItemSubmitValMap = bizItemGroupSubmitValMap.get(bizItemId);
            if (bizItemSubmitValMap == null) {
                bizItemSubmitValMap = new HashMap<>(3);
            }
            BigDecimal submitMinVal = bizItemSubmitValMap.get("submitMinValue");
            BigDecimal submitMaxVal = bizItemSubmitValMap.get("submitMaxValue");
            for (DynamicObject submitValData : submitValDatas) {
                DynamicObjectCollection entryColl = submitValData.getDynamicObjectCollection("entryentity");
                if (entryColl == null || entryColl.size() == 0) {
                    continue;
                }
                for (DynamicObject entryObj : entryColl) {
                    long queryBizItemId = entryObj.getLong("bizitem.id");
                    if (queryBizItemId != bizItemId.longValue()) {
                        continue;
                    }
                    BigDecimal queryMinVal = entryObj.getBigDecimal("submitminvalue");
                    BigDecimal queryMaxVal = entryObj.getBigDecimal("submitmaxvalue");
                    // Each entry's min and max both feed both bounds, so a reversed pair still
                    // widens the range correctly. For entries (10, 50) and then (5, null), the min
                    // goes 10, 10, 5, 5 and the max goes 10, 50, 50, 50. The result is 5 to 50.
                    submitMinVal = getSubmitMinVal(submitMinVal, queryMinVal);
                    submitMinVal = getSubmitMinVal(submitMinVal, queryMaxVal);
                    submitMaxVal = getSubmitMaxVal(submitMaxVal, queryMinVal);
                    submitMaxVal = getSubmitMaxVal(submitMaxVal, queryMaxVal);
                }
            }
            bizItemSubmitValMap.put("submitMinValue", submitMinVal);
            bizItemSubmitValMap.put("submitMaxValue", submitMaxVal);
            bizItemGroupSubmitValMap.put(bizItemId, bizItemSubmitValMap);
        }
    }
    
    /**
     * 最小值
     */
    private BigDecimal getSubmitMinVal(BigDecimal submitMinVal, BigDecimal queryVal) {
        // Nulls are ignored as in the date helper. compareTo ignores scale, so 1.0 and 1.00 tie
        // and the current value is kept.
        if (submitMinVal == null && queryVal == null) {
            return submitMinVal;
        } else if (submitMinVal != null && queryVal == null) {
            return submitMinVal;
        } else if(submitMinVal == null && queryVal != null) {
            return queryVal;
        }
        if(queryVal.compareTo(submitMinVal) < 0) {
            return queryVal;
        }
        return submitMinVal;
    }
    
    /**
     * 最大值
     */
    private BigDecimal getSubmitMaxVal(BigDecimal submitMaxVal, BigDecimal queryVal) {
        // Returns the larger value with nulls ignored. Equal values, including ones that differ
        // only in scale, keep the current value.
        if (submitMaxVal == null && queryVal == null) {
            return submitMaxVal;
        } else if (submitMaxVal != null && queryVal == null) {
            return submitMaxVal;
        } else if(submitMaxVal == null && queryVal != null) {
            return queryVal;
        }
        if(queryVal.compareTo(submitMaxVal) > 0) {
            return queryVal;
        }
        return submitMaxVal;
    }
    
}
