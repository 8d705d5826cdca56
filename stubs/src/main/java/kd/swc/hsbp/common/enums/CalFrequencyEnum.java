/*
 * Stand-in for the hsbp module's CalFrequencyEnum: the calculation-frequency types that
 * hsbs_calfrequency.type holds, each with its display name. Leaves out the type codes and the
 * period arithmetic of each frequency.
 */
package kd.swc.hsbp.common.enums;

import kd.bos.dataentity.resource.ResManager;

public enum CalFrequencyEnum {

    YEAR("年"), HALFYEAR("半年"), QUARTER("季"), MONTH("月"), HALFMONTH("半月"), WEEK("周"), DAY("日"), OTHER("其他");

    private final I18nName i18nName;

    CalFrequencyEnum(String name) {
        this.i18nName = new I18nName(name, "CalFrequencyEnum_" + name());
    }

    public I18nName getI18nName() {
        return i18nName;
    }

    /**
     * A display name that loads in the current language.
     */
    public static class I18nName {

        private final String text;

        private final String resId;

        I18nName(String text, String resId) {
            this.text = text;
            this.resId = resId;
        }

        public String loadKDString() {
            return ResManager.loadKDString(text, resId, "swc-hsbp-common");
        }
    }
}
