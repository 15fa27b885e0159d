/*
 * A MenuProvider whose attach does nothing, so the menu it receives is left unchanged.
 */
package menu;

import floatmenu.FloatMenu;

/**
 * The provider MenuBuilder hands to each menu it builds. It adds nothing to the menu.
 */
public class DefaultMenuProvider implements MenuProvider {

    @Override
    public void attach(FloatMenu menu) {
    }
}
