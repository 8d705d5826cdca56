/*
 * Stand-in for the host platform's ImportLogger: the error texts of an import, per row, and the
 * count of failed rows. Leaves out warnings, success counts and the import report.
 */
package kd.bos.entity.plugin;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ImportLogger {

    private Map<Integer, List<ImportLog>> logCache = new HashMap<>();

    private int failed;

    public Map<Integer, List<ImportLog>> getLogCache() {
        return logCache;
    }

    public void setLogCache(Map<Integer, List<ImportLog>> logCache) {
        this.logCache = logCache;
    }

    public ImportLogger log(int rowIndex, String message) {
        logCache.computeIfAbsent(rowIndex, row -> new ArrayList<>()).add(new ImportLog(message));
        return this;
    }

    public ImportLogger fail() {
        failed++;
        return this;
    }

    /**
     * Host side: how many rows failed, for the import report.
     */
    public int getFailed() {
        return failed;
    }

    public static class ImportLog {

        private final String message;

        public ImportLog(String message) {
            this.message = message;
        }

        /**
         * Host side: the text shown in the import report.
         */
        public String getMessage() {
            return message;
        }
    }
}
