/*
 * Covers BizItemGroupService's submit checks for value and date ranges and its lookup of the
 * maximum item count. Every bound is inclusive, and a null bound or a null checked value passes
 * that side. The size lookup reads a system property and falls back to the given default when the
 * property is absent or not a number.
 */
package kd.swc.hsbs.service;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.math.BigDecimal;
import java.util.Date;

import org.junit.jupiter.api.Test;

class BizItemGroupServiceTest {

    private final BizItemGroupService service = new BizItemGroupService();

    private static BigDecimal num(String value) {
        return new BigDecimal(value);
    }

    @Test
    void valueChecksAreInclusiveAndPassNulls() {
        // 5.0 and 5.00 differ in scale but pass as equal, so the comparison is by value, not by
        // BigDecimal.equals.
        assertTrue(service.checkSubmitMaxAndMinVal(num("5.0"), num("5.00")));
        assertFalse(service.checkSubmitMaxAndMinVal(num("5"), num("3")));
        assertTrue(service.checkSubmitMaxAndMinVal(null, num("3")));

        assertTrue(service.checkSubmitValueRange(num("10"), num("20"), num("10")));
        assertTrue(service.checkSubmitValueRange(num("10"), num("20"), num("20")));
        assertFalse(service.checkSubmitValueRange(num("10"), num("20"), num("9")));
        assertFalse(service.checkSubmitValueRange(num("10"), num("20"), num("21")));
        // With no minimum, only the maximum applies, so -500 passes and 101 fails.
        assertTrue(service.checkSubmitValueRange(null, num("100"), num("-500")));
        assertFalse(service.checkSubmitValueRange(null, num("100"), num("101")));
        assertTrue(service.checkSubmitValueRange(num("10"), null, num("10")));
        assertFalse(service.checkSubmitValueRange(num("10"), null, num("9")));
        assertTrue(service.checkSubmitValueRange(null, null, num("9")));
        assertTrue(service.checkSubmitValueRange(num("10"), num("20"), null));
    }

    @Test
    void dateChecksAreInclusiveAndPassNulls() {
        // Both dates are milliseconds since the epoch, giving an inclusive window from 1000 to
        // 5000.
        Date start = new Date(1000L);
        Date end = new Date(5000L);
        assertTrue(service.checkSubmitDateRange(start, end, start));
        assertTrue(service.checkSubmitDateRange(start, end, end));
        assertFalse(service.checkSubmitDateRange(start, end, new Date(999L)));
        assertFalse(service.checkSubmitDateRange(start, end, new Date(5001L)));
        assertTrue(service.checkSubmitDateRange(start, null, new Date(9000L)));
        assertFalse(service.checkSubmitDateRange(start, null, new Date(999L)));
        assertTrue(service.checkSubmitDateRange(null, end, new Date(0L)));
        assertFalse(service.checkSubmitDateRange(null, end, new Date(5001L)));
        assertTrue(service.checkSubmitDateRange(null, null, new Date(0L)));
        assertTrue(service.checkSubmitDateRange(start, end, null));

        // A start equal to the end passes, and a null end passes whatever the start.
        assertTrue(service.checkSubmitStartAndEndDate(start, start));
        assertFalse(service.checkSubmitStartAndEndDate(end, start));
        assertTrue(service.checkSubmitStartAndEndDate(end, null));
    }

    @Test
    void maxSizeComesFromTheSystemParameterElseTheDefault() {
        try {
            System.setProperty("swc_hsbs_bizitemgroup_max_size", "50");
            // "50" parses to 50; "fifty" cannot be parsed, so the default 20 is returned, just as
            // when the property is absent.
            assertEquals(50, BizItemGroupService.getBizItemMaxSize(20));
            System.setProperty("swc_hsbs_bizitemgroup_max_size", "fifty");
            assertEquals(20, BizItemGroupService.getBizItemMaxSize(20));
            System.clearProperty("swc_hsbs_bizitemgroup_max_size");
            assertEquals(20, BizItemGroupService.getBizItemMaxSize(20));
        } finally {
            // Clearing the property in finally keeps it from reaching other tests even when an
            // assertion fails.
            System.clearProperty("swc_hsbs_bizitemgroup_max_size");
        }
    }
}
