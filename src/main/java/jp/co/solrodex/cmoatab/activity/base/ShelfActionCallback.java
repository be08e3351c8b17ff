/*
 * Handles the answer to the first bulk-delete dialog opened by confirmBulkDelete, holding the
 * activity, the button it disabled, the selected items and the adapter. Either answer re-enables
 * the button. On OK, it counts the selected titles the database still finds by id. With none, it
 * shows a notice whose listener, EmptyActionCallback, does nothing. Otherwise it asks for a second
 * confirmation through RetryActionCallback, whose OK starts the background delete on this adapter.
 */
package jp.co.solrodex.cmoatab.activity.base;

import android.content.Context;
import android.view.View;

import androidx.fragment.app.FragmentManager;

import app.bookshelf.DownloadListAdapter;
import app.data.DatabaseManager;
import app.dialog.BaseDialogFragment;
import jp.co.solrodex.cmoatab.R;
import app.util.DialogHelper;

import java.util.Iterator;
import java.util.LinkedHashMap;

import jp.co.solrodex.cmoatab.api.info.ContentTitleInfo;

class ShelfActionCallback implements BaseDialogFragment.InputListener {
    final BookshelfBaseActivity activity;
    final View view;
    final LinkedHashMap map;
    final DownloadListAdapter adapter;

    ShelfActionCallback(BookshelfBaseActivity activity, View view, LinkedHashMap map, DownloadListAdapter adapter) {
        this.activity = activity;
        this.view = view;
        this.map = map;
        this.adapter = adapter;
    }

    @Override
    public void onSubmit(String result) {
        view.setEnabled(true);
        Context context = activity.getApplicationContext();
        DatabaseManager dbManager = DatabaseManager.getInstance();
        // Null values and titles for which getTitleById returns null are not counted. For example,
        // three selected with one found gives 1, which is enough to reach the second dialog.
        int existingCount = 0;
        for (Iterator it = map.values().iterator(); it.hasNext();) {
            ContentTitleInfo title = (ContentTitleInfo) it.next();
            if (title != null && dbManager.getTitleById(context, title.getTitleId()) != null) {
                existingCount++;
            }
        }
        if (existingCount == 0) {
            FragmentManager fm = activity.getSupportFragmentManager();
            String tag = getClass().getSimpleName();
            String msg = activity.getString(R.string.no_deletable_titles);
            String okText = activity.getString(R.string.ok);
            BaseDialogFragment.InputListener listener = new EmptyActionCallback(this);
            DialogHelper.showNoticeDialog(fm, tag, msg, okText, listener);
        } else {
            FragmentManager fm = activity.getSupportFragmentManager();
            String tag = getClass().getSimpleName();
            String title = activity.getString(R.string.delete_confirm_title);
            String msg = activity.getString(R.string.delete_confirm_message);
            String okText = activity.getString(R.string.delete);
            String cancelText = activity.getString(R.string.cancel);
            BaseDialogFragment.InputListener listener = new RetryActionCallback(this);
            DialogHelper.showAlertDialog(fm, tag, title, msg, okText, cancelText, listener);
        }
    }

    @Override
    public void onCancel() {
        view.setEnabled(true);
    }
}
