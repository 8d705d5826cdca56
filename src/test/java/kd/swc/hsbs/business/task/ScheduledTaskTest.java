/*
 * Runs each one-shot task through the ScheduleManager and checks the data it changes. runOnce
 * registers a task and dispatches it once. It then requires that the task disabled both its job
 * and the job's "-schedule" entry, so a second dispatch returns false. One test covers the cycle
 * type task on item groups, the other the use-range preset task on preset base data.
 */
package kd.swc.hsbs.business.task;

import static kd.swc.hsbs.Records.id;
import static kd.swc.hsbs.Records.load;
import static kd.swc.hsbs.Records.record;
import static kd.swc.hsbs.Records.rows;
import static kd.swc.hsbs.Records.save;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.HashMap;
import java.util.Map;

import org.junit.jupiter.api.Test;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.schedule.api.ScheduleManager;
import kd.bos.schedule.executor.AbstractTask;
import kd.bos.service.ServiceFactory;
import kd.bos.servicehelper.basedata.BaseDataServiceHelper;
import kd.bos.servicehelper.basedata.BaseDataServiceHelper.UseRange;

class ScheduledTaskTest {

    private final ScheduleManager scheduler = (ScheduleManager) ServiceFactory.getService(ScheduleManager.class);

    /**
     * Dispatches the task once, checks that it disabled its own job and schedule, and that a
     * second dispatch no longer runs it.
     */
    private void runOnce(Class<? extends AbstractTask> task) {
        String jobId = scheduler.registerJob(task);
        assertTrue(scheduler.dispatch(jobId, new HashMap<>()));
        assertFalse(scheduler.isEnabled(jobId));
        // The schedule's id is the job id with "-schedule" appended.
        assertFalse(scheduler.isEnabled(jobId + "-schedule"));
        assertFalse(scheduler.dispatch(jobId, new HashMap<>()));
    }

    @Test
    void cycleTypeTaskTakesTheCycleOfTheFirstItemOnce() {
        DynamicObject monthly = save("hsbs_bizitem", "cycle", "1");
        DynamicObject single = save("hsbs_bizitem", "cycle", "0");
        DynamicObject blank = save("hsbs_bizitem", "number", "N");
        // first has a blank cycletype " " and takes "1" from its first entry's item; the second
        // entry's "0" is ignored and name is left as saved.
        DynamicObject first = save("hsbs_bizitemgroup", "cycletype", " ", "name", "G1",
            "entryentity", rows(record("bizitem", monthly), record("bizitem", single)));
        // The only item here has no cycle, so nothing is copied; the assertion shows the group
        // reads back as a single space.
        DynamicObject noCycle = save("hsbs_bizitemgroup", "cycletype", "", "entryentity", rows(record("bizitem", blank)));
        // Groups whose cycletype is already set keep it, and a group with no entries keeps its own
        // "2".
        DynamicObject set = save("hsbs_bizitemgroup", "cycletype", "0", "entryentity", rows(record("bizitem", monthly)));
        DynamicObject empty = save("hsbs_bizitemgroup", "cycletype", "2", "entryentity", rows());

        runOnce(BizItemGroupUpdateCycleTypeTask.class);

        assertEquals("1", load("hsbs_bizitemgroup", id(first)).getString("cycletype"));
        assertEquals("G1", load("hsbs_bizitemgroup", id(first)).getString("name"));
        assertEquals(" ", load("hsbs_bizitemgroup", id(noCycle)).getString("cycletype"));
        assertEquals("0", load("hsbs_bizitemgroup", id(set)).getString("cycletype"));
        assertEquals("2", load("hsbs_bizitemgroup", id(empty)).getString("cycletype"));
    }

    @Test
    void useRangeTaskPresetsTheCreateOrgsOfPresetRecordsOnce() {
        // issyspreset counts when it is "1" or true, and createorg may be a bare id or a record;
        // the "0" record is left out.
        DynamicObject type = save("hsbs_salaryitemtype", "issyspreset", "1", "createorg", 100L);
        DynamicObject otherType = save("hsbs_salaryitemtype", "issyspreset", true, "createorg", record("id", 200L));
        save("hsbs_salaryitemtype", "issyspreset", "0", "createorg", 300L);
        DynamicObject action = save("hsbs_paybizaction", "issyspreset", "1", "createorg", 100L);

        runOnce(PresetCtrlOrgUseRangDataUpdateTask.class);

        // Each entity's use range is keyed by table name t_ plus the entity name and maps each
        // preset record's id to its create org; an entity with no records gets an empty map.
        assertEquals(new UseRange("t_hsbs_salaryitemtype", Map.of(id(type), 100L, id(otherType), 200L)),
            BaseDataServiceHelper.getUseRange("hsbs_salaryitemtype"));
        assertEquals(new UseRange("t_hsbs_paybizaction", Map.of(id(action), 100L)),
            BaseDataServiceHelper.getUseRange("hsbs_paybizaction"));
        assertEquals(new UseRange("t_hsbs_salaryadjustrsn", Map.of()),
            BaseDataServiceHelper.getUseRange("hsbs_salaryadjustrsn"));
    }
}
