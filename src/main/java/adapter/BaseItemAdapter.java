/*
 * Holds one item together with a LayoutInflater and lets subclasses build the group row and the
 * child rows for that item through getGroupView and getChildView. Subclasses can pass an inflated
 * row to createHolder, which gathers its title bar, content area, load-more text and divider views
 * into one ItemViews object. Every lookup goes through findView, which delegates to ViewFinder.
 */
package adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.evrarel.touchmaster.R;

import app.util.ViewFinder;

abstract public class BaseItemAdapter<E> {
    protected LayoutInflater inflater;
    /**
     * The single item this adapter renders; getItem returns it unchanged.
     */
    protected E item;

    public BaseItemAdapter(E item, LayoutInflater inflater) {
        this.item = item;
        this.inflater = inflater;
    }

    /**
     * Returns null when there is no row to search, so callers must inflate the row before asking
     * for its views.
     */
    protected ItemViews createHolder(View convertView) {
        if (convertView == null) return null;
        ItemViews holder = new ItemViews();
        holder.rootLayout = findView(convertView, R.id.layout_not_root);
        holder.titleBar = findView(convertView, R.id.layout_not_title_bar);
        holder.titleIcon = findView(convertView, R.id.iv_title_bar_not_icon);
        holder.titleText = findView(convertView, R.id.tv_title_bar_not_title);
        holder.titleNum = findView(convertView, R.id.tv_title_bar_not_num);
        holder.remindIcon = findView(convertView, R.id.iv_remind);
        holder.titleDivider = findView(convertView, R.id.line_title_divider);
        holder.customContent = findView(convertView, R.id.layout_not_custom_content);
        holder.contentLayout = findView(convertView, R.id.layout_note_content_self);
        holder.contentTitle = findView(convertView, R.id.tv_content_not_title);
        holder.contentText = findView(convertView, R.id.tv_content_not_text);
        LinearLayout systemContent = findView(convertView, R.id.layout_not_system_content);
        holder.loadMoreText = findView(convertView, R.id.tv_load_more);
        holder.contentDivider = findView(convertView, R.id.line_content_divider);

        return holder;
    }

    /**
     * This method's own type parameter hides the class's E, so the return type is inferred from
     * the assignment target, for example ImageView for titleIcon and TextView for titleText.
     */
    protected<E extends View> E findView(View convertView, int id) {
        return ViewFinder.findChildView(convertView, id);
    }

    public E getItem() {
        return item;
    }

    public abstract View getGroupView(int groupPosition, int isExpanded, View convertView, ViewGroup parent);

    public abstract View getChildView(int childPosition, View convertView, ViewGroup parent);

    /**
     * Per-row cache of the views that createHolder finds; each field is public and is filled only
     * in createHolder.
     */
    static protected class ItemViews {
        public View rootLayout;
        public LinearLayout titleBar;
        public ImageView titleIcon;
        public TextView titleText;
        public TextView titleNum;
        public ImageView remindIcon;
        public View titleDivider;
        public FrameLayout customContent;
        public RelativeLayout contentLayout;
        public TextView contentTitle;
        public TextView contentText;
        public TextView loadMoreText;
        public View contentDivider;
    }
}
