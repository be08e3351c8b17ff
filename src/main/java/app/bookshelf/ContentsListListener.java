/*
 * Declares the callbacks for opening, downloading and removing a content item, selectability
 * checks, and onStop.
 */
package app.bookshelf;

import jp.co.solrodex.cmoatab.api.info.ContentsListInfo;

public interface ContentsListListener {
    void onOpen(ContentsListInfo info);
    void onDownload(ContentsListInfo info);
    void onRemove(ContentsListInfo info);
    boolean isSelectable(ContentsListInfo info);
    void onStop();
}
