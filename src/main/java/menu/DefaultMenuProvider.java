package menu;

import floatmenu.FloatMenu;

/**
 * The provider MenuBuilder uses unless told otherwise. It only keeps the menu it serves.
 */
public class DefaultMenuProvider implements MenuProvider {
    private FloatMenu menu;

    @Override
    public void attach(FloatMenu menu) {
        this.menu = menu;
    }
}
