/*
 * Derives a TaskType from an essay flag and an exam flag, with exam taking precedence over essay.
 */
package tv.ip.realmssdk.model;

public final class TaskTypeCompanion {
    public static TaskType typeOf(boolean essay, boolean exam) {
        TaskType taskType = TaskType.TASK;
        // If both flags are false, the result is TASK. Otherwise exam is checked first: essay=true
        // with exam=true gives EXAM, and essay=true alone gives ESSAY.
        if (!exam && !essay) {
            return taskType;
        }
        return exam ? TaskType.EXAM : TaskType.ESSAY;
    }
}
