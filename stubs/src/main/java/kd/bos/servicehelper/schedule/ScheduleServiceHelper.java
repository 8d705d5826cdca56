/*
 * Stand-in for the host platform's ScheduleServiceHelper: looks up a task run in the scheduler.
 */
package kd.bos.servicehelper.schedule;

import kd.bos.schedule.api.ScheduleManager;
import kd.bos.schedule.api.TaskInfo;
import kd.bos.service.ServiceFactory;

public class ScheduleServiceHelper {

    public static TaskInfo queryTask(String taskId) {
        return ((ScheduleManager) ServiceFactory.getService(ScheduleManager.class)).queryTask(taskId);
    }
}
