/*
 * Exercises the migration of payroll action data from T_HSAS_ source tables into their T_HSBS_
 * twins. It runs the migration through PayrollActDataMigrateHelper.dataMigrate and also runs the
 * TriggerCollaMigrateSql statements directly over JDBC. Each test first rebuilds the sources with
 * sources, then inserts rows with sourceRows or raw SQL, and reads single columns back with
 * column. Together the tests check four things: only missing keys are copied, reruns add nothing
 * twice, rows already in the targets keep their values, and a missing source table only stops the
 * step that needs it.
 */
package kd.swc.hsbs.business.cloudcolla.migrate;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.List;

import org.junit.jupiter.api.Test;

import kd.bos.db.DB;
import kd.swc.hsbs.business.cloudcolla.migrate.sql.TriggerCollaMigrateSql;

class PayrollActDataMigrateHelperTest {

    /**
     * These are the twelve table suffixes shared by both schemas. When asserting, "_L" tables are
     * keyed on FPKID, names ending in "ENT" on FENTRYID, and the rest on FID.
     */
    private static final String[] TABLES = {"TRIGGERCOLLA", "TRIGGERCOLLA_L", "COLLAPARAMENT", "COLEXEPARAMENT",
        "COLEXEPARAMENT_L", "COLLAPLUGINENT", "PAYROLLACT", "PAYROLLACT_L", "PAYROLLACTENT", "PAYROLLACTGTPL",
        "PAYROLLACTGTPL_L", "PAYROLLACTGTPLENT"};

    /**
     * The assertions show that the entry with this id, and PRESET_ENTRY + 1 in the direct-SQL
     * test, end with FISENTRYPRESET "1", while ordinary entries get "0".
     */
    private static final long PRESET_ENTRY = 879597434622275584L;

    /**
     * The other app's source tables, shaped as their T_HSBS_ twins; only the given ones exist.
     */
    private static void sources(String... tables) throws SQLException {
        // Every source table is dropped, not only the named ones, so tables left by an earlier
        // test cannot leak into this one.
        for (String table : TABLES) {
            sql("DROP TABLE IF EXISTS T_HSAS_" + table);
        }
        for (String table : tables) {
            // The WHERE 1 = 0 clause copies the target's column layout with no rows, so source and
            // target columns line up for the copy statements.
            sql("CREATE TABLE T_HSAS_" + table + " AS SELECT * FROM T_HSBS_" + table + " WHERE 1 = 0");
        }
    }

    private static void sql(String sql) throws SQLException {
        // The Statement is closed by try-with-resources; the connection from DB.getConnection is
        // not closed here.
        try (Statement statement = DB.getConnection().createStatement()) {
            statement.execute(sql);
        }
    }

    /**
     * Returns the first column of every row as a string, in result order, so numeric keys compare
     * as "11" and an empty result gives an empty list.
     */
    private static List<String> column(String sql) throws SQLException {
        List<String> values = new ArrayList<>();
        try (Statement statement = DB.getConnection().createStatement(); ResultSet rows = statement.executeQuery(sql)) {
            while (rows.next()) {
                values.add(rows.getString(1));
            }
        }
        return values;
    }

    /**
     * One row of each kind in every source table, under ids starting at the given base.
     */
    private static void sourceRows(long base) throws SQLException {
        // One call reuses base as FID, FENTRYID and the quoted FPKID, so every table gets exactly
        // one row under that key.
        sql("INSERT INTO T_HSAS_TRIGGERCOLLA (FID, FNUMBER, FNAME) VALUES (" + base + ", 'T', 'trigger')");
        sql("INSERT INTO T_HSAS_TRIGGERCOLLA_L (FPKID, FID, FLOCALEID, FNAME) VALUES ('" + base + "', " + base + ", 'zh_CN', 'trigger')");
        sql("INSERT INTO T_HSAS_COLLAPARAMENT (FENTRYID, FID, FFIELDKEY) VALUES (" + base + ", " + base + ", 'f')");
        sql("INSERT INTO T_HSAS_COLEXEPARAMENT (FENTRYID, FID, FPFIELDKEY) VALUES (" + base + ", " + base + ", 'p')");
        sql("INSERT INTO T_HSAS_COLEXEPARAMENT_L (FPKID, FENTRYID, FPFIELDNAME) VALUES ('" + base + "', " + base + ", 'p')");
        // FPLUGINAPPID starts as 'src'; after migration the assertions find a different fixed
        // value, so the copy rewrites this column instead of carrying it over.
        sql("INSERT INTO T_HSAS_COLLAPLUGINENT (FENTRYID, FID, FPLUGINPATH, FPLUGINAPPID) VALUES (" + base + ", " + base + ", 'kd.x', 'src')");
        sql("INSERT INTO T_HSAS_PAYROLLACT (FID, FNUMBER, FNAME) VALUES (" + base + ", 'A', 'action')");
        sql("INSERT INTO T_HSAS_PAYROLLACT_L (FPKID, FID, FLOCALEID, FNAME) VALUES ('" + base + "', " + base + ", 'zh_CN', 'action')");
        // FTRIGGERCOLLAID here, and FPAYROLLACTID below, point at the same base, which links the
        // rows of one call to each other.
        sql("INSERT INTO T_HSAS_PAYROLLACTENT (FENTRYID, FID, FTRIGGERCOLLAID) VALUES (" + base + ", " + base + ", " + base + ")");
        sql("INSERT INTO T_HSAS_PAYROLLACTGTPL (FID, FNUMBER, FNAME) VALUES (" + base + ", 'G', 'template')");
        sql("INSERT INTO T_HSAS_PAYROLLACTGTPL_L (FPKID, FID, FLOCALEID, FNAME) VALUES ('" + base + "', " + base + ", 'zh_CN', 'template')");
        sql("INSERT INTO T_HSAS_PAYROLLACTGTPLENT (FENTRYID, FID, FPAYROLLACTID) VALUES (" + base + ", " + base + ", " + base + ")");
    }

    @Test
    void migrationCopiesWhatIsMissingOnceAndFlagsThePresetEntries() throws SQLException {
        sources(TABLES);
        // Rows 11 and 12 exist before the first run, and row 13 only before the second, so the
        // second run must copy 13 without duplicating 11 and 12.
        sourceRows(11L);
        sourceRows(12L);
        // A second source entry under FID 11 carries the preset id; it is absent from the targets,
        // so migration copies it.
        sql("INSERT INTO T_HSAS_PAYROLLACTENT (FENTRYID, FID) VALUES (" + PRESET_ENTRY + ", 11)");
        // The targets already hold trigger 11 named 'kept' and entry 11 with FEXECUTESEQ 7, so the
        // copy must skip existing keys rather than overwrite them.
        sql("INSERT INTO T_HSBS_TRIGGERCOLLA (FID, FNAME) VALUES (11, 'kept')");
        sql("INSERT INTO T_HSBS_PAYROLLACTENT (FENTRYID, FID, FEXECUTESEQ) VALUES (11, 11, 7)");

        PayrollActDataMigrateHelper.dataMigrate();
        sourceRows(13L);
        PayrollActDataMigrateHelper.dataMigrate();

        for (String table : TABLES) {
            // Each table must hold exactly one row for each of 11, 12 and 13, so a duplicate from
            // the second run would show up as a repeated id. Quoted values let one query cover
            // both numeric and string keys.
            String key = table.endsWith("_L") ? "FPKID" : table.endsWith("ENT") ? "FENTRYID" : "FID";
            assertEquals(List.of("11", "12", "13"), column("SELECT " + key + " FROM T_HSBS_" + table + " WHERE " + key
                + " IN ('11', '12', '13') ORDER BY " + key), table);
        }
        assertEquals(List.of("kept", "trigger"), column("SELECT FNAME FROM T_HSBS_TRIGGERCOLLA WHERE FID IN (11, 12) ORDER BY FID"));
        assertEquals(List.of("7"), column("SELECT FEXECUTESEQ FROM T_HSBS_PAYROLLACTENT WHERE FENTRYID = 11"));
        assertEquals(List.of("/UHMBBGZQ65X"), column("SELECT DISTINCT FPLUGINAPPID FROM T_HSBS_COLLAPLUGINENT WHERE FID IN (11, 12, 13)"));
        // Ordered by FENTRYID, entries 11, 12 and 13 come first and the preset id last, so only
        // that preset entry carries "1".
        assertEquals(List.of("0", "0", "0", "1"), column("SELECT FISENTRYPRESET FROM T_HSBS_PAYROLLACTENT WHERE FID IN (11, 12, 13) ORDER BY FENTRYID"));
    }

    @Test
    void missingSourceSkipsItsStepAndAFailingStepRollsBackOnlyItself() throws SQLException {
        // PAYROLLACT_L and every trigger table are missing here, while the other payroll action
        // and template tables exist.
        sources("PAYROLLACT", "PAYROLLACTENT", "PAYROLLACTGTPL", "PAYROLLACTGTPL_L", "PAYROLLACTGTPLENT");
        sourceRowsWhereTablesExist(21L);

        PayrollActDataMigrateHelper.dataMigrate();

        // The payroll action and its entry are absent although their sources had rows, while the
        // template tables were copied. So the action's step was undone as a whole and the template
        // step went ahead on its own.
        assertEquals(List.of(), column("SELECT FID FROM T_HSBS_PAYROLLACT WHERE FID = 21"));
        assertEquals(List.of(), column("SELECT FENTRYID FROM T_HSBS_PAYROLLACTENT WHERE FID = 21"));
        assertEquals(List.of("21"), column("SELECT FID FROM T_HSBS_PAYROLLACTGTPL WHERE FID = 21"));
        assertEquals(List.of("21"), column("SELECT FENTRYID FROM T_HSBS_PAYROLLACTGTPLENT WHERE FID = 21"));
    }

    /**
     * Only four tables get rows; PAYROLLACTGTPL_L exists but stays empty.
     */
    private static void sourceRowsWhereTablesExist(long base) throws SQLException {
        sql("INSERT INTO T_HSAS_PAYROLLACT (FID, FNAME) VALUES (" + base + ", 'action')");
        sql("INSERT INTO T_HSAS_PAYROLLACTENT (FENTRYID, FID) VALUES (" + base + ", " + base + ")");
        sql("INSERT INTO T_HSAS_PAYROLLACTGTPL (FID, FNAME) VALUES (" + base + ", 'template')");
        sql("INSERT INTO T_HSAS_PAYROLLACTGTPLENT (FENTRYID, FID) VALUES (" + base + ", " + base + ")");
    }

    @Test
    void triggerStatementsCopyWhatIsMissingAsTheyStand() throws SQLException {
        sources();
        // With no source tables, tableExistSql returns no row; once they exist it returns one,
        // which is the existence check the migration relies on.
        assertFalse(DB.getConnection().createStatement().executeQuery(TriggerCollaMigrateSql.tableExistSql).next());
        sources(TABLES);
        sourceRows(31L);
        // A target _L row for 31 already named 'kept' must survive the copy unchanged.
        sql("INSERT INTO T_HSBS_TRIGGERCOLLA_L (FPKID, FID, FNAME) VALUES ('31', 31, 'kept')");
        // This entry exists only in T_HSBS_PAYROLLACTENT, so INIT_IS_ENTRY_PRESET must flag target
        // rows directly, not only freshly copied ones.
        sql("INSERT INTO T_HSBS_PAYROLLACTENT (FENTRYID, FID) VALUES (" + (PRESET_ENTRY + 1) + ", 31)");
        assertTrue(DB.getConnection().createStatement().executeQuery(TriggerCollaMigrateSql.tableExistSql).next());

        // Each statement runs twice; the single-row assertions below would fail if the second pass
        // inserted duplicates.
        for (int run = 0; run < 2; run++) {
            sql(TriggerCollaMigrateSql.T_HSBS_TRIGGERCOLLA);
            sql(TriggerCollaMigrateSql.T_HSBS_TRIGGERCOLLA_L);
            sql(TriggerCollaMigrateSql.T_HSBS_COLLAPARAMENT);
            sql(TriggerCollaMigrateSql.T_HSBS_COLEXEPARAMENT);
            sql(TriggerCollaMigrateSql.T_HSBS_COLEXEPARAMENT_L);
            sql(TriggerCollaMigrateSql.T_HSBS_COLLAPLUGINENT);
        }
        sql(TriggerCollaMigrateSql.INIT_IS_ENTRY_PRESET);

        for (String table : List.of("TRIGGERCOLLA", "COLLAPARAMENT", "COLEXEPARAMENT", "COLLAPLUGINENT")) {
            assertEquals(List.of("31"), column("SELECT FID FROM T_HSBS_" + table + " WHERE FID = 31"), table);
        }
        assertEquals(List.of("31"), column("SELECT FENTRYID FROM T_HSBS_COLEXEPARAMENT_L WHERE FPKID = '31'"));
        assertEquals(List.of("kept"), column("SELECT FNAME FROM T_HSBS_TRIGGERCOLLA_L WHERE FPKID = '31'"));
        assertEquals(List.of("/UHMBBGZQ65X"), column("SELECT FPLUGINAPPID FROM T_HSBS_COLLAPLUGINENT WHERE FID = 31"));
        assertEquals(List.of("1"), column("SELECT FISENTRYPRESET FROM T_HSBS_PAYROLLACTENT WHERE FID = 31"));
    }
}
