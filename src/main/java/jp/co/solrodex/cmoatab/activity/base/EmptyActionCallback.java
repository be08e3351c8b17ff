/*
 * Listener whose buttons do nothing; ShelfActionCallback uses it for the notice shown when no
 * selected title is found in the database.
 */
package jp.co.solrodex.cmoatab.activity.base;

import app.dialog.BaseDialogFragment;

class EmptyActionCallback implements BaseDialogFragment.InputListener {
    final ShelfActionCallback callback;

    EmptyActionCallback(ShelfActionCallback callback) {
        this.callback = callback;
    }

    @Override
    public void onSubmit(String result) {
    }

    @Override
    public void onCancel() {
    }
}
