/*
 * Holds three public constant arrays of consecutive integer resource ids, with five, six and seven
 * entries, as shared constants.
 */
package app.overlay;

public final class ResourceIds {

    public static final int[] attrIdsFirst = new int[]{2130903122, 2130903123, 2130903124, 2130903125, 2130903126};

    public static final int[] attrIdsSecond = new int[]{2130903273, 2130903274, 2130903275, 2130903276, 2130903277, 2130903278};

    public static final int[] attrIdsThird = new int[]{2130903824, 2130903825, 2130903826, 2130903827, 2130903828, 2130903829, 2130903830
    };

}
