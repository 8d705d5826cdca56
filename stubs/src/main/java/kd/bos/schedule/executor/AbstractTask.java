/*
 * Stand-in for the host platform's AbstractTask: a scheduled task, made by the scheduler for each
 * dispatch with the id of that run in taskId. Leaves out progress reports and stopping.
 */
package kd.bos.schedule.executor;

import java.util.Map;

import kd.bos.context.RequestContext;
import kd.bos.exception.KDException;

public abstract class AbstractTask {

    protected String taskId;

    /**
     * Host side: the scheduler names the run before it executes the task.
     */
    public void setTaskId(String taskId) {
        this.taskId = taskId;
    }

    public abstract void execute(RequestContext requestContext, Map<String, Object> params) throws KDException;
}
