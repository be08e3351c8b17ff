/*
 * Listener for the second delete confirmation: OK calls loadShelfInBackground with code 0 on the
 * activity and adapter that ShelfActionCallback holds, and Cancel does nothing.
 */
package jp.co.solrodex.cmoatab.activity.base;

import app.dialog.BaseDialogFragment;

class RetryActionCallback implements BaseDialogFragment.InputListener {
    final ShelfActionCallback callback;

    RetryActionCallback(ShelfActionCallback callback) {
        this.callback = callback;
    }

    @Override
    public void onSubmit(String result) {
        ShelfActionCallback cb = callback;
        cb.activity.loadShelfInBackground(0, cb.adapter);
    }

    @Override
    public void onCancel() {
    }
}
