/*
 * Copies payroll trigger items, actions and action templates, with their multilingual rows and
 * entry rows, from T_HSAS_ tables into the matching T_HSBS_ tables, then flags a fixed set of
 * action entry rows as preset. dataMigrate runs the four steps in a set order. Each copy step
 * first looks up its source table in KSQL_USERTABLES and returns quietly if it is absent, then
 * runs its inserts in one transaction. Every insert skips rows whose key already exists in the
 * target, so the migration can be rerun without duplicating data.
 */
package kd.swc.hsbs.business.cloudcolla.migrate;

import kd.bos.algo.DataSet;
import kd.bos.db.tx.TX;
import kd.bos.db.tx.TXHandle;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.swc.hsbp.common.constants.SWCConstants;
import kd.swc.hsbp.common.util.SWCDbUtil;

public class PayrollActDataMigrateHelper {
	private static final Log log = LogFactory.getLog(PayrollActDataMigrateHelper.class);

	/**
	 * Copied actions refer to trigger items through FTRIGGERCOLLAID, and template entries refer to
	 * actions through FPAYROLLACTID, so the copies run in that order. The preset flag runs last
	 * because it updates T_HSBS_PAYROLLACTENT rows that step 2 inserts. A failed step is logged
	 * inside its own method and does not stop the later ones.
	 */
	public static void dataMigrate() {
		// 步骤一 1、触发项
		triggerCollaMigrate();
		// 步骤一 2、动作
		payrollActMigrate();
		// 步骤一 3、动作模板
		payrollActGtplMigrate();
		// 步骤一 4、预置分录标识
		initEntryPreSetField();
	}
	//步骤一 4
	private static void initEntryPreSetField(){
		StringBuilder sql =new StringBuilder();
		// Sets fisentrypreset to '1' on a fixed list of entry ids. Ids that are not present change
		// nothing, and repeating the update gives the same result. Unlike the copy steps, it has
		// no table check and no explicit transaction.
		sql.append("UPDATE t_hsbs_payrollactent SET fisentrypreset = '1' WHERE fentryid IN ( ")
				.append("1896464115212352512, 1569657415190803457, 1569657100450257921, 1569657100450257920, 1641347587938244608, 1747770021632804864, ")
				.append("1194240056655722496, 879597434622275594, 879597434622275586, 879597434622275595, 879597434622275587, 879597434622275584, ")
				.append("879597434622275585, 879597434622275588, 879597434622275593, 879597434622275596, 879597434622275597, 879597434622275591, ")
				.append("879597434622275590, 879597434622275592, 879597434622275589 ")
				.append(");");
		SWCDbUtil.execute(SWCConstants.SWC_ROUETE,sql.toString());
	}
	//步骤一 1
	private static void triggerCollaMigrate() {
		// A row returned by this catalog query means the source table exists; without it there is
		// nothing to copy.
		String queryTable ="select 1 from KSQL_USERTABLES where KSQL_TABNAME = 'T_HSAS_TRIGGERCOLLA'";
		DataSet dataSet = SWCDbUtil.queryDataSet("tableExistSql_TriggerColla",SWCConstants.SWC_ROUETE, queryTable);
		// The DataSet is closed on both branches, and a null DataSet is treated the same as a
		// missing table.
		if(dataSet!=null&&dataSet.hasNext()) {
			dataSet.close();
		}else {
			if (dataSet != null) {
				dataSet.close();
			}
			return;
		}
		// All six inserts below run on this handle, so they are committed or rolled back together.
		TXHandle txHandle = TX.required();
		// Each insert copies main, multilingual or entry rows, with a NOT IN check on the target
		// key (FID, FPKID or FENTRYID). The plugin entry insert writes a fixed literal into
		// FPLUGINAPPID instead of a source column.
		try {
			// 主表
			SWCDbUtil.execute(SWCConstants.SWC_ROUETE,
					"insert into T_HSBS_TRIGGERCOLLA( FID,FNUMBER,FBIZAPPID,FCREATORID,FCREATETIME,FMODIFIERID,FMODIFYTIME,FENABLE,FSTATUS,FDISABLERID,FDISABLEDATE,"
							+ "FINDEX,FISSYSPRESET,FMASTERID,FOPERATIONTYPEID,FOPERATIONCLSID,FENTITYOBJECTID,FISMUSTFIELDMAPPING,"
							+ "FNAME,FSIMPLENAME,FDESCRIPTION,FCARDFORMID) (select FID,FNUMBER,FBIZAPPID,FCREATORID,FCREATETIME,FMODIFIERID,FMODIFYTIME,FENABLE,"
							+ "FSTATUS,FDISABLERID,FDISABLEDATE,FINDEX,FISSYSPRESET,FMASTERID,FOPERATIONTYPEID,FOPERATIONCLSID,FENTITYOBJECTID,FISMUSTFIELDMAPPING,"
							+ "FNAME,FSIMPLENAME,FDESCRIPTION,FCARDFORMID from T_HSAS_TRIGGERCOLLA where FID not in ( select m.FID from T_HSBS_TRIGGERCOLLA m));");
			// 多语
			SWCDbUtil.execute(SWCConstants.SWC_ROUETE,
					"insert into T_HSBS_TRIGGERCOLLA_L( FPKID,FID,FLOCALEID,FNAME,FSIMPLENAME,FDESCRIPTION) (select FPKID,FID,FLOCALEID,FNAME,FSIMPLENAME,"
							+ "FDESCRIPTION from T_HSAS_TRIGGERCOLLA_L where FPKID not in ( select m.FPKID from T_HSBS_TRIGGERCOLLA_L m));");
			// 字段映射分录
			SWCDbUtil.execute(SWCConstants.SWC_ROUETE,
					"insert into T_HSBS_COLLAPARAMENT( FENTRYID,FID,FSEQ,FFIELDKEY,FISSYSPRESET) "
							+ "(select FENTRYID,FID,FSEQ,FFIELDKEY,FISSYSPRESET from T_HSAS_COLLAPARAMENT where FENTRYID not in ( select m.FENTRYID from T_HSBS_COLLAPARAMENT m));");
			// 自定义参数分录
			SWCDbUtil.execute(SWCConstants.SWC_ROUETE,
					"insert into T_HSBS_COLEXEPARAMENT( FENTRYID,FID,FSEQ,FPISENTRYSYSPRESET,FPFIELDTYPE,FPFIELDKEY,FPFIELDNAME,FPISMUSTINPUT,FPISSETRULE) "
							+ "(select FENTRYID,FID,FSEQ,FPISENTRYSYSPRESET,FPFIELDTYPE,FPFIELDKEY,FPFIELDNAME,FPISMUSTINPUT,FPISSETRULE "
							+ "from T_HSAS_COLEXEPARAMENT where FENTRYID not in ( select m.FENTRYID from T_HSBS_COLEXEPARAMENT m));");
			// 自定义参数分录多语
			SWCDbUtil.execute(SWCConstants.SWC_ROUETE,
					"insert into T_HSBS_COLEXEPARAMENT_L( FPKID,FENTRYID,FLOCALEID,FPFIELDNAME) (select FPKID,FENTRYID,FLOCALEID,FPFIELDNAME from T_HSAS_COLEXEPARAMENT_L "
							+ "where FPKID not in ( select m.FPKID from T_HSBS_COLEXEPARAMENT_L m));");
			// 插件分录
			SWCDbUtil.execute(SWCConstants.SWC_ROUETE,
					"insert into T_HSBS_COLLAPLUGINENT( FENTRYID,FID,FSEQ,FPLUGINPATH,FPLUGINAPPID) (select FENTRYID,FID,FSEQ,FPLUGINPATH, '/UHMBBGZQ65X'"
							+ " from T_HSAS_COLLAPLUGINENT where FENTRYID not in ( select m.FENTRYID from T_HSBS_COLLAPLUGINENT m));");
			// Commit is reached only after every insert has succeeded.
			txHandle.commit();
		} catch (Exception e) {
			log.error("PayrollActDataMigrateHelper triggerCollaMigrate error: ", e);
			// The exception is logged and the transaction is marked for rollback but not rethrown,
			// so dataMigrate carries on with the next step.
			txHandle.markRollback();
		} finally {
			// close runs in finally, so the handle is released after both commit and rollback.
			txHandle.close();
		}

	}
	//步骤一 2
	private static void payrollActMigrate() {
		String pactTable ="select 1 from KSQL_USERTABLES where KSQL_TABNAME = 'T_HSAS_PAYROLLACT'";
		DataSet dataSet = SWCDbUtil.queryDataSet("tableExistSql_act",SWCConstants.SWC_ROUETE, pactTable);
		if(dataSet!=null&&dataSet.hasNext()) {
			dataSet.close();
		}else {
			if (dataSet != null) {
				dataSet.close();
			}
			return;
		}
		// The main, multilingual and trigger-entry inserts share this transaction, so an action is
		// never kept without its rows.
		TXHandle txHandle = TX.required();
		try {
			// 主表
			SWCDbUtil.execute(SWCConstants.SWC_ROUETE,
					"insert into T_HSBS_PAYROLLACT( FID,FNUMBER,FNAME,FBIZAPPID,FPREPAYROLLACTID,FCREATORID,FCREATETIME,"
							+ "FMODIFIERID,FMODIFYTIME,FENABLE,FSTATUS,FDISABLERID,FDISABLEDATE,FINDEX,FISSYSPRESET,FMASTERID,"
							+ "FSIMPLENAME,FDESCRIPTION) (select FID,FNUMBER,FNAME,FBIZAPPID,FPREPAYROLLACTID,FCREATORID,FCREATETIME,"
							+ "FMODIFIERID,FMODIFYTIME,FENABLE,FSTATUS,FDISABLERID,FDISABLEDATE,FINDEX,FISSYSPRESET,FMASTERID,"
							+ "FSIMPLENAME,FDESCRIPTION from T_HSAS_PAYROLLACT where FID not in ( select m.FID from T_HSBS_PAYROLLACT m));");
			// 多语
			SWCDbUtil.execute(SWCConstants.SWC_ROUETE,
					"insert into T_HSBS_PAYROLLACT_L( FPKID,FID,FLOCALEID,FNAME,FSIMPLENAME,FDESCRIPTION) (select FPKID,FID,FLOCALEID,FNAME,FSIMPLENAME,"
							+ "FDESCRIPTION from T_HSAS_PAYROLLACT_L where FPKID not in ( select m.FPKID from T_HSBS_PAYROLLACT_L m));");
			// 触发项分录
			SWCDbUtil.execute(SWCConstants.SWC_ROUETE,
					"insert into T_HSBS_PAYROLLACTENT( FENTRYID,FID,FSEQ,FTRIGGERCOLLAID,FEXECUTESEQ) "
							+ "(select FENTRYID,FID,FSEQ,FTRIGGERCOLLAID,FEXECUTESEQ from T_HSAS_PAYROLLACTENT where FENTRYID not in ( select m.FENTRYID from T_HSBS_PAYROLLACTENT m));");
			txHandle.commit();
		} catch (Exception e) {
			// After a failure the copied action rows are rolled back, and step 4 still runs,
			// flagging only entry rows that were already present.
			log.error("PayrollActDataMigrateHelper payrollActMigrate error: ", e);
			txHandle.markRollback();
		} finally {
			txHandle.close();
		}
	}
	//步骤一 3
	private static void payrollActGtplMigrate() {
		String actGtplTable ="select 1 from KSQL_USERTABLES where KSQL_TABNAME = 'T_HSAS_PAYROLLACTGTPL'";
		DataSet dataSet = SWCDbUtil.queryDataSet("tableExistSql_actGtpl", SWCConstants.SWC_ROUETE,actGtplTable);
		if(dataSet!=null&&dataSet.hasNext()) {
			dataSet.close();
		}else {
			if (dataSet != null) {
				dataSet.close();
			}
			return;
		}
		// Templates, their multilingual rows and their action entries, including FEXECUTESEQ and
		// FISMUSTEXECUTE, are copied in this single transaction.
		TXHandle txHandle = TX.required();
		try {
			// 主表
			SWCDbUtil.execute(SWCConstants.SWC_ROUETE,
					"insert into T_HSBS_PAYROLLACTGTPL( FID,FNUMBER,FNAME,FBIZAPPID,FCREATORID,FCREATETIME,FMODIFIERID,FMODIFYTIME,FENABLE,FSTATUS,"
							+ "FDISABLERID,FDISABLEDATE,FINDEX,FISSYSPRESET,FMASTERID,FSIMPLENAME,FDESCRIPTION) (select FID,FNUMBER,FNAME,FBIZAPPID,FCREATORID,"
							+ "FCREATETIME,FMODIFIERID,FMODIFYTIME,FENABLE,FSTATUS,FDISABLERID,FDISABLEDATE,FINDEX,FISSYSPRESET,FMASTERID,FSIMPLENAME,FDESCRIPTION"
							+ " from T_HSAS_PAYROLLACTGTPL where FID not in ( select m.FID from T_HSBS_PAYROLLACTGTPL m));");
			// 多语
			SWCDbUtil.execute(SWCConstants.SWC_ROUETE,
					"insert into T_HSBS_PAYROLLACTGTPL_L( FPKID,FID,FLOCALEID,FNAME,FSIMPLENAME,FDESCRIPTION) (select FPKID,FID,FLOCALEID,FNAME,FSIMPLENAME,"
							+ "FDESCRIPTION from T_HSAS_PAYROLLACTGTPL_L where FPKID not in ( select m.FPKID from T_HSBS_PAYROLLACTGTPL_L m));");
			// 动作模板分录
			SWCDbUtil.execute(SWCConstants.SWC_ROUETE,
					"insert into T_HSBS_PAYROLLACTGTPLENT( FENTRYID,FID,FSEQ,FPAYROLLACTID,FEXECUTESEQ,FISMUSTEXECUTE) "
							+ "(select FENTRYID,FID,FSEQ,FPAYROLLACTID,FEXECUTESEQ,FISMUSTEXECUTE from T_HSAS_PAYROLLACTGTPLENT "
							+ "where FENTRYID not in ( select m.FENTRYID from T_HSBS_PAYROLLACTGTPLENT m));");
			txHandle.commit();
		} catch (Exception e) {
			// The error is logged and rolled back without being rethrown, so dataMigrate still
			// goes on to step 4 even when the templates fail to copy.
			log.error("PayrollActDataMigrateHelper payrollActGtplMigrate error: ", e);
			txHandle.markRollback();
		} finally {
			txHandle.close();
		}
	}

}
