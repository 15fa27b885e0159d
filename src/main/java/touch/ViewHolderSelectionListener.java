/*
 * Receives the RecyclerView view holder that has become selected.
 */
package touch;

import androidx.recyclerview.widget.RecyclerView;

public interface ViewHolderSelectionListener {

    void onItemSelected(RecyclerView.ViewHolder holder);

}
