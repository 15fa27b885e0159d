/*
 * Callbacks that mark the start and end of a drag.
 */
package touch;

public interface DragStateListener {

    void onDragStarted();

    void onDragEnded();
}
