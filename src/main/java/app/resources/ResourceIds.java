/*
 * Holds integer constants and attribute id arrays for other code to read. optionOne to optionThree
 * are assigned in the static block, so Java does not treat them as compile-time constants, and
 * callers read them at run time instead of inlining the values.
 */
package app.resources;

public final class ResourceIds {
    public static final int optionOne;
    public static final int optionTwo;
    public static final int optionThree;

    static {
        optionOne = 1;
        optionTwo = 2;
        optionThree = 3;
    }

    public static final int zeroValue = 0;
    public static final int oneValue = 1;
    public static final int twoValue = 2;
    public static final int threeValue = 3;
    public static final int fourValue = 4;
    public static final int fiveValue = 5;
    public static final int sixValue = 0;

    public static final int[] attrIdsPrimary = {16843156, 16843550, 16843754, 16843863};
    public static final int[] attrIdsSecondary = {16842960, 16843161, 16843181, 16843182, 16843183, 16843184};
    public static final int[] attrIdsTertiary = {16843173};
}
