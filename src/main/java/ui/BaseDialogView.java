/*
 * Base for dialog content: the constructor inflates the layout from getLayoutId and passes the
 * root to initView, and onShow, setUserVisible, onHidden and onRelease are empty hooks for
 * subclasses to override.
 */
package ui;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;

public abstract class BaseDialogView  {
    protected Context context;
    protected View rootView;

    protected BaseDialogView(Context context) {
        this.context = context;
        // Both abstract methods run inside this constructor, before any subclass field
        // initializer, so values a subclass sets in initView survive only in fields declared
        // without one.
        inflateRootView();
        initView(rootView);
    }

    private void inflateRootView() {
        LayoutInflater inflater = LayoutInflater.from(context);
        rootView = inflater.inflate(getLayoutId(), null);
    }

    protected abstract int getLayoutId();
    protected abstract void initView(View rootView);

    protected <E extends View> E findView(View container, int id) {
        try {
            // Any exception is printed and null is returned.
            return container.findViewById(id);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return null;
    }

    public View getRootView() {
        return rootView;
    }

    public void onShow() {}

    public void setUserVisible(boolean userVisible) {}

    public void onHidden() {}

    public void onRelease() {}

}
