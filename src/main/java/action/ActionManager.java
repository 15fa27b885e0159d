/*
 * Keeps one lazily created instance holding a single flag: setActive and reset change it and
 * isActive reads it. dismiss keeps no state of its own and only hides the panel layer if it is
 * showing.
 */
package action;

import com.selsavan.point.layer.DialogLayer;

/**
 * Holds the action session state: active once the user has unlocked the device, cleared when the
 * screen goes off. Dismissing closes the home panel that actions run from.
 */
public class ActionManager {
    private static ActionManager instance;
    private boolean active;

    /**
     * Creates the instance on first call, with no locking.
     */
    public static ActionManager getInstance() {
        if (instance == null) {
            instance = new ActionManager();
        }
        return instance;
    }

    public void setActive(boolean active) {
        this.active = active;
    }

    public boolean isActive() {
        return active;
    }

    /**
     * Closes the panel before a global action (home, back, recents) runs.
     */
    public void dismiss() {
        DialogLayer.getInstance().hideIfShown();
    }

    public void reset() {
        active = false;
    }
}
