/*
 * Declares an empty abstract base for expandable list adapters, generic over an element type.
 */
package adapter;

import android.widget.BaseExpandableListAdapter;

abstract public class BaseExpandableAdapter<E> extends BaseExpandableListAdapter {

}
