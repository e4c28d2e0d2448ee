/*
 * Holds the single-item click callback that several list adapters share.
 */
package adapters;

import android.view.View;

/**
 * Click callbacks shared by the list adapters (both the adapters and adapter packages).
 */
public class RecyclerItemClicks {

    public interface OnItemClickListener {
        void onItemClick(int position, View view);
    }
}
