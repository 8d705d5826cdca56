/*
 * One-shot scheduled task that runs the same update for three entities, then disables its own job
 * and schedule. For each entity it collects every system-preset record with its creating
 * organisation and passes the id-to-org map to BaseDataServiceHelper.presetCtrlOrgUseRangData. The
 * three updates and the disable share one try block. An exception in any step therefore skips the
 * remaining steps, is only logged, and leaves the task enabled to run again.
 */
package kd.swc.hsbs.business.task;

import java.util.HashMap;
import java.util.Map;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.exception.KDException;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.query.QFilter;
import kd.bos.schedule.api.ScheduleManager;
import kd.bos.schedule.api.TaskInfo;
import kd.bos.schedule.executor.AbstractTask;
import kd.bos.service.ServiceFactory;
import kd.bos.servicehelper.basedata.BaseDataServiceHelper;
import kd.bos.servicehelper.schedule.ScheduleServiceHelper;
import kd.swc.hsbp.business.servicehelper.SWCDataServiceHelper;

public class PresetCtrlOrgUseRangDataUpdateTask extends AbstractTask {

    private static final Log LOGGER = LogFactory.getLog(PresetCtrlOrgUseRangDataUpdateTask.class);

    @Override
    public void execute(RequestContext requestContext, Map<String, Object> map) throws KDException {
        try {
            updateData("swc", "hsbs_salaryitemtype", false);
            updateData("swc", "hsbs_paybizaction", false);
            updateData("swc", "hsbs_salaryadjustrsn", false);

            ScheduleManager serviceManager = (ScheduleManager) ServiceFactory.getService(ScheduleManager.class);
            TaskInfo taskInfo = ScheduleServiceHelper.queryTask(taskId);
            serviceManager.disableJob(taskInfo.getJobId());
            serviceManager.disableSchedule(taskInfo.getScheduleId());
        } catch (Exception exception) {
            LOGGER.error("PresetCtrlOrgUseRangDataUpdateTask update error", exception);
        }
    }

    /**
     * The table name is derived from the entity id, so hsbs_paybizaction becomes
     * t_hsbs_paybizaction. isTreeType is passed straight through, and all three calls use false.
     */
    private void updateData(String dbKey, String entityId, boolean isTreeType) {
        SWCDataServiceHelper helper = new SWCDataServiceHelper(entityId);
        QFilter filter = new QFilter("issyspreset", "=", "1");
        DynamicObject[] dataArray = helper.query("id,createorg", new QFilter[]{filter});

        String tableName = "t_" + entityId;
        Map<Long, Long> dataOrgMap = new HashMap<>(16);
        for (DynamicObject data : dataArray) {
            // The map is keyed by record id, so each preset record adds one entry mapped to its
            // createorg id.
            dataOrgMap.put(data.getLong("id"), data.getLong("createorg.id"));
        }
        BaseDataServiceHelper.presetCtrlOrgUseRangData(dbKey, entityId, tableName, dataOrgMap, isTreeType);
    }
}
