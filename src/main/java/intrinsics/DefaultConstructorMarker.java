package intrinsics;

/**
 * Marker type of the synthetic constructors that take default arguments; never instantiated.
 */
public final class DefaultConstructorMarker {
    private DefaultConstructorMarker() {
    }
}
