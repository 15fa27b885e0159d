/*
 * Holds the ListView passed at construction for subclasses; T is not used here.
 */
package ui;

import android.widget.ListView;

public abstract class BaseListHolder<T> {
    protected ListView listView;

    public BaseListHolder(ListView listView) {
        this.listView = listView;
    }

    public ListView getListView() {
        return listView;
    }
}
