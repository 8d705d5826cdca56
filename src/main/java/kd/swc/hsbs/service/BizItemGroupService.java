/*
 * Stateless validation helpers for saving business item groups, each returning true when the check
 * passes, plus a lookup of the configured maximum group size. Every check treats a null bound or a
 * null submitted value as nothing to check and passes it. All comparisons are inclusive, so a
 * value equal to a bound is accepted. BigDecimal values are compared with compareTo, so values
 * that differ only in scale, such as 5.0 and 5.00, count as equal.
 */
package kd.swc.hsbs.service;

import java.math.BigDecimal;
import java.util.Date;
import java.util.Map;

import kd.bos.entity.param.CustomParam;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.servicehelper.parameter.SystemParamServiceHelper;
import kd.swc.hsbp.common.util.SWCStringUtils;

/**
 * <p>业务项分组保存校验 <br/></p>
 */
public class BizItemGroupService {
    private static final Log logger = LogFactory.getLog(BizItemGroupService.class);

    /**
     * 校验最小最大值 true:通过；false：不通过 <br/>
     *
     * @param minVal 最小值
     * @param maxVal 最大值
     * @return boolean
     */
    public boolean checkSubmitMaxAndMinVal(BigDecimal minVal, BigDecimal maxVal) {
        // 任一值为空时不校验
        if (minVal == null || maxVal == null) {
            return true;
        }
        // Equal values pass: min 5 with max 5 returns true, while min 5 with max 3 returns false.
        if (maxVal.compareTo(minVal) >= 0) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * 业务项数值范围校验  submitVal     true:通过；false：不通过
     *
     * @param bizItemMinVal 登记值最小值
     * @param bizItemMaxVal 登记值最大值
     * @param submitVal     登记值
     * @return boolean
     */
    public boolean checkSubmitValueRange(BigDecimal bizItemMinVal, BigDecimal bizItemMaxVal, BigDecimal submitVal) {
        if (submitVal == null) {// 不校验提交数据
            return true;
        }
        if (bizItemMinVal == null && bizItemMaxVal == null) {// 不校验业务项
            return true;
        }
        // With only one bound set, the value is checked against that bound alone. For example, min
        // null with max 100 accepts any value up to and including 100, however negative.
        if (bizItemMinVal == null && bizItemMaxVal != null) {// 最小值为空
            if (bizItemMaxVal.compareTo(submitVal) >= 0) {
                return true;
            }
        } else if (bizItemMinVal != null && bizItemMaxVal == null) {// 最大值为空
            if (submitVal.compareTo(bizItemMinVal) >= 0) {
                return true;
            }
        } else {
            // With both bounds set, min 10 and max 20 accept 10 and 20 but reject 9 and 21.
            if (bizItemMaxVal.compareTo(submitVal) >= 0 && submitVal.compareTo(bizItemMinVal) >= 0) {
                return true;
            }
        }
        return false;
    }

    /**
     * 业务项日期范围校验   submitDate     true:通过；false：不通过
     *
     * @param startDate  登记日期最小值
     * @param endDate    登记日期最大值
     * @param submitDate 登记值
     * @return boolean
     */
    public boolean checkSubmitDateRange(Date startDate, Date endDate, Date submitDate) {
        if (submitDate == null) {// 不校验提交数据
            return true;
        }
        if (startDate == null && endDate == null) {// 不校验业务项
            return true;
        }
        // Dates follow the same rules as the numbers. Date.compareTo compares the millisecond
        // instant, so a date at exactly a bound passes, but one a millisecond before startDate
        // fails.
        if (startDate != null && endDate == null) {// 最大值为空
            if (submitDate.compareTo(startDate) >= 0) {
                return true;
            }
        } else if (startDate == null && endDate != null) {// 最小值为空
            if (endDate.compareTo(submitDate) >= 0) {
                return true;
            }
        } else {
            if (submitDate.compareTo(startDate) >= 0 && endDate.compareTo(submitDate) >= 0) {
                return true;
            }
        }
        return false;
    }

    /**
     * 校验开始与结束时间的正确性
     *
     * @param startDate 开始时间
     * @param endDate   结束时间
     * @return boolean
     */
    public boolean checkSubmitStartAndEndDate(Date startDate, Date endDate) {
        // 未填日期不校验
        if (startDate == null || endDate == null) {
            return true;
        } else if (endDate.compareTo(startDate) >= 0) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * 从系统参数获取业务项分组的最大数量，未配置或读取失败时返回默认值
     *
     * @param defaultSize 默认值
     * @return 最大数量
     */
    public static int getBizItemMaxSize(int defaultSize) {
        try {
            String systemParamKey = "swc_hsbs_bizitemgroup_max_size";
            CustomParam customParam = new CustomParam();
            customParam.getSearchKeySet().add(systemParamKey);
            Map<String, String> systemParam = SystemParamServiceHelper.loadCustomParameterFromCache(customParam);
            // The parameter is read from the cached custom parameters under this single key. A
            // missing or empty value falls back to defaultSize.
            String batchSizeStr = systemParam.get(systemParamKey);
            if (SWCStringUtils.isEmpty(batchSizeStr)) {
                return defaultSize;
            } else {
                // A non-numeric value makes parseInt throw NumberFormatException, which the catch
                // below logs before returning defaultSize. Zero or negative numbers are returned
                // unchanged.
                return Integer.parseInt(batchSizeStr);
            }
        } catch (Exception e) {
            logger.error("BizItemGroupService.getBizItemMaxSize.error. ", e);
            return defaultSize;
        }
    }
}
