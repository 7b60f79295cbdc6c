/*
 * Three task kinds. typeOf derives one from the essay and exam flags through TaskTypeCompanion.
 */
package tv.ip.realmssdk.model;

public enum TaskType {
    TASK,
    ESSAY,
    EXAM;

    public static final TaskTypeCompanion Companion = new TaskTypeCompanion();

    public static TaskType typeOf(boolean essay, boolean exam) {
        return TaskTypeCompanion.typeOf(essay, exam);
    }
}
