/*
 * Stand-in for the host platform's scheduler service: a job names a task class and has a
 * schedule; dispatching it, while job and schedule are enabled, makes the task, sets its taskId
 * and calls execute. Disabled jobs or schedules are not dispatched again. Leaves out cron times,
 * threads, clustering and the job history.
 */
package kd.bos.schedule.api;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import kd.bos.context.RequestContext;
import kd.bos.exception.KDException;
import kd.bos.schedule.executor.AbstractTask;

public class ScheduleManager {

    private final Map<String, Class<? extends AbstractTask>> jobs = new HashMap<>();

    private final Map<String, TaskInfo> tasks = new HashMap<>();

    private final Set<String> disabled = new HashSet<>();

    /**
     * Host side: a job for the task class with a schedule of its own; gives the job id.
     */
    public String registerJob(Class<? extends AbstractTask> taskClass) {
        String jobId = "job-" + (jobs.size() + 1);
        jobs.put(jobId, taskClass);
        return jobId;
    }

    /**
     * Host side: runs the job's task once if job and schedule are enabled; tells whether it ran.
     */
    public boolean dispatch(String jobId, Map<String, Object> params) {
        TaskInfo taskInfo = new TaskInfo(jobId, jobId + "-schedule");
        if (!isEnabled(jobId) || !isEnabled(taskInfo.getScheduleId())) {
            return false;
        }
        String taskId = jobId + "-task-" + (tasks.size() + 1);
        tasks.put(taskId, taskInfo);
        try {
            AbstractTask task = jobs.get(jobId).getDeclaredConstructor().newInstance();
            task.setTaskId(taskId);
            task.execute(RequestContext.get(), params);
        } catch (ReflectiveOperationException e) {
            throw new KDException(e.getMessage(), e);
        }
        return true;
    }

    /**
     * Host side: whether a job or schedule is still enabled.
     */
    public boolean isEnabled(String id) {
        return !disabled.contains(id);
    }

    public TaskInfo queryTask(String taskId) {
        return tasks.get(taskId);
    }

    public void disableJob(String jobId) {
        disabled.add(jobId);
    }

    public void disableSchedule(String scheduleId) {
        disabled.add(scheduleId);
    }
}
