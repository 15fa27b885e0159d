/*
 * Mutable holder for an X and a Y float offset.
 */
package graphics;

public class FloatPair {
    public float offsetX;
    public float offsetY;
}
