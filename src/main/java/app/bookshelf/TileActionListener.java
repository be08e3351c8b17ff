/*
 * Receives taps and menu requests on an item, with its view and index.
 */
package app.bookshelf;

import android.view.View;

public interface TileActionListener {
    void onItemTap(View tappedView, int itemIndex);

    void onItemMenu(View tappedView, int itemIndex);
}
