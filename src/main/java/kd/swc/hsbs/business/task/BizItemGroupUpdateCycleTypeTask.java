/*
 * One-shot scheduled task that sets each business item group's cycle type from the cycle of the
 * business item in its first entry row, then disables its own job and schedule. Only groups whose
 * cycletype is neither "1" nor "0" are loaded. Groups with no entries, or whose first entry has no
 * business item, keep their current value. All loaded groups are written back in a single update
 * call after the loop. The disable step uses the taskId inherited from AbstractTask and runs only
 * if the update returns normally.
 */
package kd.swc.hsbs.business.task;

import java.util.Map;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.exception.KDException;
import kd.bos.orm.query.QFilter;
import kd.bos.schedule.api.ScheduleManager;
import kd.bos.schedule.api.TaskInfo;
import kd.bos.schedule.executor.AbstractTask;
import kd.bos.service.ServiceFactory;
import kd.bos.servicehelper.schedule.ScheduleServiceHelper;
import kd.swc.hsbp.business.servicehelper.SWCDataServiceHelper;
import kd.swc.hsbp.common.util.SWCObjectUtils;
import kd.swc.hsbp.common.util.SWCStringUtils;

/**
 * 按首个业务项的周期更新业务项分组的周期类型，执行后禁用本任务
 */
public class BizItemGroupUpdateCycleTypeTask extends AbstractTask {

    @Override
    public void execute(RequestContext requestContext, Map<String, Object> params) throws KDException {
        // 更新周期类型
        updateCycleType();
        // 任务禁用
        disableTask();
    }

    /**
     * 更新周期类型
     */
    private void updateCycleType() {
        // 获取业务项分组信息
        SWCDataServiceHelper helper = new SWCDataServiceHelper("hsbs_bizitemgroup");
        String queryStr = "id,cycletype,entryentity,entryentity.bizitem,entryentity.bizitem.cycle";
        QFilter filter = new QFilter("cycletype", "not in", new String[]{"1", "0"});
        // The query includes the entry's bizitem.cycle so the loop can read each cycle without
        // further loads.
        DynamicObject[] bizItemGroupColl = helper.query(queryStr, new QFilter[]{filter});
        if (bizItemGroupColl == null || bizItemGroupColl.length == 0) {
            return;
        }
        for (DynamicObject bizItemGroupObj : bizItemGroupColl) {
            DynamicObjectCollection bizItemEntryColl = bizItemGroupObj.getDynamicObjectCollection("entryentity");
            if (bizItemEntryColl == null || bizItemEntryColl.size() == 0) {
                continue;
            }
            // Only the first entry row decides the cycle type; all later rows are ignored.
            DynamicObject bizItemEntryObj = bizItemEntryColl.get(0);
            DynamicObject bizItemObj = bizItemEntryObj.getDynamicObject("bizitem");
            if (!SWCObjectUtils.isEmpty(bizItemObj)) {
                String cycle = bizItemObj.getString("cycle");
                if (SWCStringUtils.isEmpty(cycle)) { //为空时给一个空格
                    cycle = " ";
                }
                bizItemGroupObj.set("cycletype", cycle);
            }
        }
        // Groups left unchanged are saved too, because the whole loaded array is passed to the
        // update.
        helper.update(bizItemGroupColl);
    }

    private void disableTask() {
        ScheduleManager service = (ScheduleManager) ServiceFactory.getService(ScheduleManager.class);

        TaskInfo taskInfo = ScheduleServiceHelper.queryTask(taskId);
        service.disableJob(taskInfo.getJobId());
        service.disableSchedule(taskInfo.getScheduleId());
    }
}
