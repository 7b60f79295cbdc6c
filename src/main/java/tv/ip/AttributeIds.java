/*
 * Holds a fixed public array of nine int ids in one static field.
 */
package tv.ip;

public abstract class AttributeIds {
    public static final int[] ids = {2130968613, 2130968643, 2130969415, 2130969448, 2130969449, 2130969450, 2130969452, 2130969453, 2130969454};
}
