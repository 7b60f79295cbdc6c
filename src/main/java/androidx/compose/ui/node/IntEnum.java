package androidx.compose.ui.node;

/**
 * Helpers of the app enums that are held as ints: value v stands for the constant of ordinal
 * v - 1, and 0 for null.
 */
public final class IntEnum {
    private IntEnum() {
    }

    /** Whether two enum values are the same constant. */
    public static boolean same(int value, int other) {
        return value == other;
    }

    /** The ordinal of the constant; null (0) throws, as ordinal() on null does. */
    public static int ordinal(int value) {
        if (value == 0) {
            throw new NullPointerException();
        }
        return value - 1;
    }

    /** values() of an enum of count constants: 1 to count. */
    public static int[] values(int count) {
        int[] values = new int[count];
        for (int i = 0; i < count; i++) {
            values[i] = i + 1;
        }
        return values;
    }
}
