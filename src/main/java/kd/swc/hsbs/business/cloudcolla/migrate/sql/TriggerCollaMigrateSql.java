/*
 * SQL text that copies trigger-collaboration data from the T_HSAS_ tables into the T_HSBS_ tables
 * of the same layout, covering header, localized, entry and plugin tables. Each statement is an
 * insert-select that skips source rows whose key already exists in the target, so running it again
 * inserts only the rows not yet copied.
 */
package kd.swc.hsbs.business.cloudcolla.migrate.sql;

public class TriggerCollaMigrateSql {

    /**
     * Returns a row only when the source table T_HSAS_TRIGGERCOLLA exists, so a caller can skip
     * the copies when there is nothing to migrate.
     */
    public static final String tableExistSql = "SELECT 1 FROM KSQL_USERTABLES WHERE KSQL_TABNAME = 'T_HSAS_TRIGGERCOLLA'";

    /**
     * Matches on FID, and the entry tables below point to these header ids through their own FID
     * column.
     */
    public static final String T_HSBS_TRIGGERCOLLA = "insert into T_HSBS_TRIGGERCOLLA( FID,FNUMBER,FBIZAPPID,FCREATORID,FCREATETIME,FMODIFIERID,FMODIFYTIME,FENABLE,FSTATUS,FDISABLERID,FDISABLEDATE,FINDEX,FISSYSPRESET,FMASTERID,FOPERATIONTYPEID,FOPERATIONCLSID,FENTITYOBJECTID,FISMUSTFIELDMAPPING,FNAME,FSIMPLENAME,FDESCRIPTION,FCARDFORMID) (select FID,FNUMBER,FBIZAPPID,FCREATORID,FCREATETIME,FMODIFIERID,FMODIFYTIME,FENABLE,FSTATUS,FDISABLERID,FDISABLEDATE,FINDEX,FISSYSPRESET,FMASTERID,FOPERATIONTYPEID,FOPERATIONCLSID,FENTITYOBJECTID,FISMUSTFIELDMAPPING,FNAME,FSIMPLENAME,FDESCRIPTION,FCARDFORMID from T_HSAS_TRIGGERCOLLA where FID not in ( select m.FID from T_HSBS_TRIGGERCOLLA m));";

    /**
     * Localized rows are matched by their own key FPKID, not by FID, so a header that already has
     * rows for one locale still gets its other locales copied.
     */
    public static final String T_HSBS_TRIGGERCOLLA_L = "insert into T_HSBS_TRIGGERCOLLA_L( FPKID,FID,FLOCALEID,FNAME,FSIMPLENAME,FDESCRIPTION) (select FPKID,FID,FLOCALEID,FNAME,FSIMPLENAME,FDESCRIPTION from T_HSAS_TRIGGERCOLLA_L where FPKID not in ( select m.FPKID from T_HSBS_TRIGGERCOLLA_L m));";

    public static final String T_HSBS_COLLAPARAMENT = "insert into T_HSBS_COLLAPARAMENT( FENTRYID,FID,FSEQ,FFIELDKEY,FISSYSPRESET) (select FENTRYID,FID,FSEQ,FFIELDKEY,FISSYSPRESET from T_HSAS_COLLAPARAMENT where FENTRYID not in ( select m.FENTRYID from T_HSBS_COLLAPARAMENT m));";

    /**
     * Entry tables are matched by FENTRYID, so an entry already in the target keeps its values and
     * is never overwritten from the source.
     */
    public static final String T_HSBS_COLEXEPARAMENT = "insert into T_HSBS_COLEXEPARAMENT( FENTRYID,FID,FSEQ,FPISENTRYSYSPRESET,FPFIELDTYPE,FPFIELDKEY,FPFIELDNAME,FPISMUSTINPUT,FPISSETRULE) (select FENTRYID,FID,FSEQ,FPISENTRYSYSPRESET,FPFIELDTYPE,FPFIELDKEY,FPFIELDNAME,FPISMUSTINPUT,FPISSETRULE from T_HSAS_COLEXEPARAMENT where FENTRYID not in ( select m.FENTRYID from T_HSBS_COLEXEPARAMENT m));";

    public static final String T_HSBS_COLEXEPARAMENT_L = "insert into T_HSBS_COLEXEPARAMENT_L( FPKID,FENTRYID,FLOCALEID,FPFIELDNAME) (select FPKID,FENTRYID,FLOCALEID,FPFIELDNAME from T_HSAS_COLEXEPARAMENT_L where FPKID not in ( select m.FPKID from T_HSBS_COLEXEPARAMENT_L m));";

    /**
     * Unlike the other statements, this one does not copy FPLUGINAPPID: every migrated plugin row
     * gets the same fixed literal in that column.
     */
    public static final String T_HSBS_COLLAPLUGINENT = "insert into T_HSBS_COLLAPLUGINENT( FENTRYID,FID,FSEQ,FPLUGINPATH,FPLUGINAPPID) (select FENTRYID,FID,FSEQ,FPLUGINPATH, '/UHMBBGZQ65X' from T_HSAS_COLLAPLUGINENT where FENTRYID not in ( select m.FENTRYID from T_HSBS_COLLAPLUGINENT m));";

    /**
     * 将指定分录标记为系统预置
     */
    public static final String INIT_IS_ENTRY_PRESET = "UPDATE t_hsbs_payrollactent SET fisentrypreset = '1' WHERE fentryid IN ( 1896464115212352512, 1569657415190803457, 1569657100450257921, 1569657100450257920, 1641347587938244608, 1747770021632804864, 1194240056655722496, 879597434622275594, 879597434622275586, 879597434622275595, 879597434622275587, 879597434622275584, 879597434622275585, 879597434622275588, 879597434622275593, 879597434622275596, 879597434622275597, 879597434622275591, 879597434622275590, 879597434622275592, 879597434622275589 );";

}
