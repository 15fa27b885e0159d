/*
 * Lets a caller hook into a FloatMenu while it is built, through a single attach call.
 */
package menu;

import floatmenu.FloatMenu;

/**
 * Hook handed to a FloatMenu when it is built; the menu attaches itself to it.
 */
public interface MenuProvider {

    void attach(FloatMenu menu);
}
