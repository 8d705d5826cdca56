/*
 * Checks calculation frequency records for uniqueness within a country. A record of a type other
 * than OTHER may exist only once per type, and records must not share a name. checkUnique groups
 * the input by country id and type and loads the enabled stored frequencies of the same countries.
 * validateCurrent then flags clashes inside the input and passes on only the records that
 * survived. buildValidateResult checks those survivors against the stored records. Both steps
 * write into one result map of primary key to error text, and a record absent from that map has
 * passed.
 */
package kd.swc.hsbs.service;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.orm.query.QFilter;
import kd.swc.hsbp.business.servicehelper.SWCDataServiceHelper;
import kd.swc.hsbp.common.enums.CalFrequencyEnum;
import kd.swc.hsbp.common.util.SWCListUtils;
import kd.swc.hsbp.common.util.SWCStringUtils;

/**
 * <p>hsbs_calfrequency计算频度服务类
 */
public class CalFrequencyServiceHelper {

    /**
     * <p>校验列表数据的唯一性
     * @param dynamicObjects 待校验的计算频度
     * @return key:主键 value:校验失败的错误信息
     */
    public static Map<Long, String> checkUnique(List<DynamicObject> dynamicObjects) {
        // 返回结果
        Map<Long, String> result = new HashMap<>(dynamicObjects.size());
        // 参数为空
        if (SWCListUtils.isEmpty(dynamicObjects)) {
            // An empty list yields the empty result, meaning every record passed.
            return result;
        }

        // 根据国家地区、类型分组
        // 国家Map<类型,List<计算频度>>
        Map<Long, Map<String, List<DynamicObject>>> groupByCountryId = new HashMap<>(dynamicObjects.size());
        // Records are bucketed by country id and then by the type string. That string must be a
        // CalFrequencyEnum constant name, because later steps call valueOf on it.
        for (DynamicObject dynamicObject : dynamicObjects) {
            // 国家分组
            Map<String, List<DynamicObject>> groupList =
                    groupByCountryId.computeIfAbsent(dynamicObject.getLong("country.id"),
                            val -> new HashMap<>(10));
            // 类型分组
            String frequencyType = dynamicObject.getString("type");
            groupList.computeIfAbsent(frequencyType, val -> new ArrayList<>(10)).add(dynamicObject);
        }

        // 查询
        QFilter countryFilter = new QFilter("country", "in", groupByCountryId.keySet());
        QFilter enableFilter = new QFilter("enable", "=", "1");
        countryFilter.and(enableFilter);
        SWCDataServiceHelper calFrequencyServiceHelper =
                new SWCDataServiceHelper("hsbs_calfrequency");
        // 计算频度名称、类型、国家
        DynamicObject[] calFrequenciesQuery = calFrequencyServiceHelper.query("name,type,country.id",
                countryFilter.toArray());

        // 根据国家地区分组
        // 国家, List<计算频度>
        Map<Long, List<DynamicObject>> groupCalFrequenciesQuery = new HashMap<>(dynamicObjects.size());
        // Stored records are grouped by country only, because the stored-data check compares both
        // type and name within a country.
        for (DynamicObject calFrequency : calFrequenciesQuery) {
            List<DynamicObject> queryGroupList =
                    groupCalFrequenciesQuery.computeIfAbsent(calFrequency.getLong("country.id"),
                            val -> new ArrayList<>(10));
            queryGroupList.add(calFrequency);
        }

        // 列表数据校验
        Map<Long, Map<String, List<DynamicObject>>> filteredGroupByCountryId = validateCurrent(result, groupByCountryId);

        // 系统校验
        return buildValidateResult(filteredGroupByCountryId, groupCalFrequenciesQuery, result);
    }

    /**
     * <p>列表数据校验
     * @param result 返回值
     * @param groupByCountryId 所有待校验的数据
     */
    private static Map<Long, Map<String, List<DynamicObject>>> validateCurrent(Map<Long, String> result,
                                                                             Map<Long, Map<String, List<DynamicObject>>> groupByCountryId) {
        // 名称重复报错信息
        String nameErrorMsg = ResManager.loadKDString(
                "该国家/地区已存在多条频度相同、使用状态为“可用”的数据。", "CalFrequencyServiceHelper_0",
                "swc-hsbs-business");
        // 类型重复报错信息
        String typeErrorMsg = ResManager.loadKDString(
                "该国家/地区已存在多条频度类型为%s、使用状态为“可用”的数据。", "CalFrequencyServiceHelper_1",
                "swc-hsbs-business");
        // 过滤后数据
        // 国家Map<类型,List<计算频度>>
        Map<Long, Map<String, List<DynamicObject>>> filteredGroupByCountryId = new HashMap<>(groupByCountryId.size());
        // Builds a filtered copy of the input grouping that holds only records not already
        // flagged. buildValidateResult therefore never checks a record that already failed here.
        for (Map.Entry<Long, Map<String, List<DynamicObject>>> entry : groupByCountryId.entrySet()) {
            // 国家分组
            Map<String, List<DynamicObject>> groupByCountry = entry.getValue();
            Map<String, List<DynamicObject>> groupList =
                    filteredGroupByCountryId.computeIfAbsent(entry.getKey(),
                            val -> new HashMap<>(10));
            // Names are compared across all types of the country.
            Set<String> names = new HashSet<>(10);
            for (Map.Entry<String, List<DynamicObject>> groupByCountryEntry : groupByCountry.entrySet()) {
                String key = groupByCountryEntry.getKey();
                List<DynamicObject> value = groupByCountryEntry.getValue();
                // 非[其他]类型
                if (!CalFrequencyEnum.valueOf(key).equals(CalFrequencyEnum.OTHER) && value.size() > 1) {
                    // 非[其他]类型只能存在一个
                    for (int index = 1; index < value.size(); index++) {
                        // For a non-OTHER type seen more than once in the input, the first record
                        // is kept and every later one is flagged. With three records of one type,
                        // the second and third get the type message.
                        result.put((Long) value.get(index).getPkValue(), String.format(Locale.ROOT, typeErrorMsg,
                                CalFrequencyEnum.valueOf(key).getI18nName().loadKDString()));
                    }
                    // 首条数据继续校验名称
                    value = value.subList(0, 1);
                }
                // OTHER groups, single-record groups and the first record of a repeated type reach
                // here. A record is kept only when its name is the first of its kind in the
                // country. Two records with the same name keep the first and flag the second.
                for (DynamicObject dynamicObject : value) {
                    // 不是首次出现
                    if (!names.add(dynamicObject.getString("name"))) {
                        result.put((Long) dynamicObject.getPkValue(), nameErrorMsg);
                        continue;
                    }
                    // 保存有效数据
                    groupList.computeIfAbsent(key, val -> new ArrayList<>(10)).add(dynamicObject);
                }
            }
        }
        return filteredGroupByCountryId;
    }

    /**
     * <p>系统已有数据校验
     * @param groupByCountryId 所有待校验的数据
     * @param groupCalFrequenciesQuery 系统已有数据
     * @param result 返回值
     */
    private static Map<Long, String> buildValidateResult(Map<Long, Map<String, List<DynamicObject>>> groupByCountryId,
                                                         Map<Long, List<DynamicObject>> groupCalFrequenciesQuery,
                                                         Map<Long, String> result) {
        // 名称重复报错信息
        String nameErrorMsg = ResManager.loadKDString(
                "该国家/地区已存在多条频度相同、使用状态为“可用”的数据。", "CalFrequencyServiceHelper_0",
                "swc-hsbs-business");
        // 类型重复报错信息
        String typeErrorMsg = ResManager.loadKDString(
                "该国家/地区已存在多条频度类型为%s、使用状态为“可用”的数据。", "CalFrequencyServiceHelper_1",
                "swc-hsbs-business");

        for (Map.Entry<Long, Map<String, List<DynamicObject>>> entry : groupByCountryId.entrySet()) {
            // 国家地区主键
            Long countryId = entry.getKey();
            // 需校验的分组数据
            Map<String, List<DynamicObject>> validateGroupData = entry.getValue();
            // Countries with no enabled stored frequency have nothing to clash with, so all their
            // surviving records pass.
            List<DynamicObject> queryGroupList = groupCalFrequenciesQuery.get(countryId);
            if (SWCListUtils.isEmpty(queryGroupList)) {
                continue;
            }
            for (Map.Entry<String, List<DynamicObject>> validateCalFrequency : validateGroupData.entrySet()) {
                List<DynamicObject> value = validateCalFrequency.getValue();
                for (DynamicObject dynamicObject : value) {
                    // 计算频度名称
                    String name = dynamicObject.getString("name");
                    // 计算频度类型
                    String type = dynamicObject.getString("type");

                    Long validatePkValue = (Long) dynamicObject.getPkValue();
                    for (DynamicObject queryCalFrequency : queryGroupList) {
                        Long queryPkValue = (Long) queryCalFrequency.getPkValue();
                        // 同一条数据
                        if (validatePkValue != null && validatePkValue.equals(queryPkValue)) {
                            // Skipping the stored row with the same primary key lets an existing
                            // record be rechecked without clashing with itself. A record whose key
                            // is null is never skipped.
                            continue;
                        }
                        // 需校验[类型]为[other]
                        if (CalFrequencyEnum.valueOf(type).equals(CalFrequencyEnum.OTHER)) {
                            // An OTHER record clashes only on name, with a stored record of any
                            // type, and the first clash ends the scan.
                            if (SWCStringUtils.equals(name, queryCalFrequency.getString("name"))) {
                                result.put(validatePkValue, nameErrorMsg);
                                break;
                            }
                            continue;
                        }
                        // 类型相同
                        if (SWCStringUtils.equals(type, queryCalFrequency.getString("type"))) {
                            // A non-OTHER record clashes with any stored record of the same type.
                            // The localized type name replaces %s in the message.
                            result.put(validatePkValue, String.format(Locale.ROOT, typeErrorMsg,
                                    CalFrequencyEnum.valueOf(type).getI18nName().loadKDString()));
                            break;
                        }
                        // 名称相同
                        if (SWCStringUtils.equals(name, queryCalFrequency.getString("name"))) {
                            // A non-OTHER record that passes the type test still clashes when it
                            // shares a name with a stored record of another type.
                            result.put(validatePkValue, nameErrorMsg);
                            break;
                        }
                    }
                }
            }
        }
        // The returned map is the one checkUnique created, now holding errors from both steps.
        return result;
    }
}
