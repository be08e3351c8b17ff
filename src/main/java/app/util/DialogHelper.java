/*
 * Static helpers that build and show the app's dialogs and popups. Fragment dialogs get their
 * texts in a Bundle under fixed key names (Title, Message, Hint, List, ButtonLeftItem,
 * ButtonRightItem), so any renamed key must match in the dialog class. A listener is attached only
 * when non-null, and show adds the fragment under the caller's tag. Popups are instead built from
 * an Activity and an anchor view and shown directly.
 */
package app.util;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;

import androidx.fragment.app.FragmentManager;

import app.dialog.BaseDialogFragment;
import app.dialog.BottomActionSheet;
import app.dialog.ConfirmDialog;
import app.dialog.DropdownDialog;
import app.dialog.DropdownPopupHelper;
import app.dialog.FilterPopupHelper;
import app.dialog.InputDialog;
import app.dialog.InputDialogFragment;

import java.util.ArrayList;
import java.util.List;

public abstract class DialogHelper {
    public static void showAlertDialog(FragmentManager fragmentManager, String tag, String title, String message, String leftButton, String rightButton, BaseDialogFragment.InputListener inputListener) {
        ConfirmDialog confirmDialog = new ConfirmDialog();
        Bundle bundle = new Bundle();
        bundle.putString("Title", title);
        bundle.putString("Message", message);
        bundle.putString("ButtonLeftItem", leftButton);
        bundle.putString("ButtonRightItem", rightButton);
        // Arguments go in before show, so they are in place when the fragment is created and are
        // kept by the framework if it is re-created.
        confirmDialog.setArguments(bundle);
        if (inputListener != null) {
            confirmDialog.setInputListener(inputListener);
        }
        // The tag is the name under which FragmentManager holds the fragment, so it can be found
        // later with findFragmentByTag.
        confirmDialog.show(fragmentManager, tag);
    }

    public static void showChoiceDialog(FragmentManager fragmentManager, String tag, BaseDialogFragment.ActionListener actionListener) {
        BottomActionSheet bottomActionSheet = new BottomActionSheet();
        bottomActionSheet.setActionListener(actionListener);
        // No Bundle here: the sheet gets only its listener, which is set unconditionally, even if
        // null.
        bottomActionSheet.show(fragmentManager, tag);
    }

    public static void showInputDialog(FragmentManager fragmentManager, String tag, String title, String hint, String leftButton, String rightButton, BaseDialogFragment.InputListener inputListener) {
        InputDialogFragment inputDialogFragment = new InputDialogFragment();
        Bundle bundle = new Bundle();
        bundle.putString("Title", title);
        bundle.putString("Hint", hint);
        bundle.putString("ButtonLeftItem", leftButton);
        bundle.putString("ButtonRightItem", rightButton);
        inputDialogFragment.setArguments(bundle);
        if (inputListener != null) {
            inputDialogFragment.setInputListener(inputListener);
        }
        inputDialogFragment.show(fragmentManager, tag);
    }

    public static void showListDialog(FragmentManager fragmentManager, String tag, String title, String message, ArrayList items, String leftButton, String rightButton, BaseDialogFragment.InputListener inputListener) {
        DropdownDialog dropdownDialog = new DropdownDialog();
        Bundle bundle = new Bundle();
        bundle.putString("Title", title);
        bundle.putString("Message", message);
        // The raw ArrayList goes in as a string array list, so its items must be Strings.
        bundle.putStringArrayList("List", items);
        bundle.putString("ButtonLeftItem", leftButton);
        bundle.putString("ButtonRightItem", rightButton);
        dropdownDialog.setArguments(bundle);
        if (inputListener != null) {
            dropdownDialog.setInputListener(inputListener);
        }
        dropdownDialog.show(fragmentManager, tag);
    }

    public static void showNoticeDialog(FragmentManager fragmentManager, String tag, String title, String buttonText, BaseDialogFragment.InputListener inputListener) {
        InputDialog inputDialog = new InputDialog();
        Bundle bundle = new Bundle();
        bundle.putString("Title", title);
        // Only a title and one button text, stored under the left-button key.
        bundle.putString("ButtonLeftItem", buttonText);
        inputDialog.setArguments(bundle);
        if (inputListener != null) {
            inputDialog.setInputListener(inputListener);
        }
        inputDialog.show(fragmentManager, tag);
    }

    public static void showItemSelector(Activity activity, boolean firstFlag, boolean secondFlag, List firstList, List secondList, View anchorView, BaseDialogFragment.SelectListener selectListener) {
        // Both flags and both lists go to the popup's constructor unchanged and in the same order.
        FilterPopupHelper filterPopupHelper = new FilterPopupHelper(activity, firstFlag, secondFlag, firstList, secondList, anchorView);
        if (selectListener != null) {
            filterPopupHelper.setSelectListener(selectListener);
        }
        filterPopupHelper.show();
    }

    public static void showPopupList(Activity activity, List items, View anchorView, boolean alignLeft, int popupOption, BaseDialogFragment.IndexListener indexListener) {
        // The constructor takes anchor, option and items in a different order from this method's
        // parameters.
        DropdownPopupHelper dropdownPopupHelper = new DropdownPopupHelper(activity, anchorView, popupOption, items);
        if (indexListener != null) {
            dropdownPopupHelper.setIndexListener(indexListener);
        }
        // alignLeft only picks which show call is used; the popup is shown either way.
        if (alignLeft) {
            dropdownPopupHelper.showLeftAligned();
        } else {
            dropdownPopupHelper.showRightAligned();
        }
    }
}
