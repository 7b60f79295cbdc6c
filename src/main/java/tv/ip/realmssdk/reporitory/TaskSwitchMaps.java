package tv.ip.realmssdk.reporitory;

import tv.ip.realmssdk.model.TaskStatus;
import tv.ip.realmssdk.model.TaskType;

/**
 * Maps enum ordinals to the case numbers used by switches over {@link TaskType} and {@link TaskStatus}.
 */
public abstract class TaskSwitchMaps {
    public static final int[] $SwitchMap$tv$ip$realmssdk$model$TaskType;
    public static final int[] $SwitchMap$tv$ip$realmssdk$model$TaskStatus;

    static {
        // Sized from values() so every ordinal is a valid index. Constants not listed below keep
        // 0, which no case number uses.
        int[] taskTypes = new int[TaskType.values().length];
        try {
            // Case numbers start at 1 and follow the order listed here, not the enum's declaration
            // order.
            taskTypes[TaskType.EXAM.ordinal()] = 1;
        } catch (NoSuchFieldError ignored) {
            // constant missing at runtime
        }
        try {
            taskTypes[TaskType.ESSAY.ordinal()] = 2;
        } catch (NoSuchFieldError ignored) {
            // constant missing at runtime
        }
        $SwitchMap$tv$ip$realmssdk$model$TaskType = taskTypes;
        // Built the same way as the type map, with its own numbering from 1.
        int[] taskStatuses = new int[TaskStatus.values().length];
        try {
            taskStatuses[TaskStatus.EXPIRED.ordinal()] = 1;
        } catch (NoSuchFieldError ignored) {
            // constant missing at runtime
        }
        try {
            taskStatuses[TaskStatus.TODO.ordinal()] = 2;
        } catch (NoSuchFieldError ignored) {
            // constant missing at runtime
        }
        $SwitchMap$tv$ip$realmssdk$model$TaskStatus = taskStatuses;
    }
}
