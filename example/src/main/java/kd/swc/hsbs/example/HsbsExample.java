/*
 * Does the host's part and no more: signs a user in, runs the upgrade step that migrates the
 * payroll action data, dispatches the two one-shot scheduled tasks, and asks for the salary-file
 * display set of the page number given as the first argument, printing each outcome.
 */
package kd.swc.hsbs.example;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import kd.bos.context.RequestContext;
import kd.bos.schedule.api.ScheduleManager;
import kd.bos.schedule.executor.AbstractTask;
import kd.bos.service.ServiceFactory;
import kd.swc.hsbs.business.cloudcolla.migrate.PayrollActDataMigrateHelper;
import kd.swc.hsbs.business.file.FileServiceHelper;
import kd.swc.hsbs.business.task.BizItemGroupUpdateCycleTypeTask;
import kd.swc.hsbs.business.task.PresetCtrlOrgUseRangDataUpdateTask;

public class HsbsExample {

    public static void main(String[] args) {
        RequestContext.get().setCurrUserId(1L);

        PayrollActDataMigrateHelper.dataMigrate();
        System.out.println("dataMigrate: done");

        ScheduleManager scheduler = (ScheduleManager) ServiceFactory.getService(ScheduleManager.class);
        for (Class<? extends AbstractTask> task : List.of(BizItemGroupUpdateCycleTypeTask.class,
            PresetCtrlOrgUseRangDataUpdateTask.class)) {
            String jobId = scheduler.registerJob(task);
            boolean ran = scheduler.dispatch(jobId, new HashMap<>());
            System.out.println(task.getSimpleName() + ": ran " + ran + ", job still enabled "
                + scheduler.isEnabled(jobId));
        }

        Map<String, Object> param = new HashMap<>();
        param.put("pagenumber", args.length > 0 ? args[0] : "");
        System.out.println("genSalaryFileRelateSet: " + FileServiceHelper.genSalaryFileRelateSet(param));
    }
}
