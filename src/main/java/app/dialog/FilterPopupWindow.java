/*
 * Popup window with two fixed check boxes, an apply button, a close image and one generated check
 * box per title, keeping selectedTags in step with the generated boxes. The constructor inflates
 * the tablet or phone layout, looks up the views, seeds the fixed boxes and the tag list, builds
 * the title boxes, and sets the root as content last. Tapping either label toggles its box, and
 * the close image dismisses. The apply button gets no listener here; FilterPopupHelper attaches
 * one.
 */
package app.dialog;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import jp.co.solrodex.cmoatab.CmoaApplication;
import jp.co.solrodex.cmoatab.util.dialog.FilterPopup;

import jp.co.solrodex.cmoatab.R;

public class FilterPopupWindow extends PopupWindow {
    /**
     * Integer indexes into titles of the generated boxes that are checked.
     */
    public final List selectedTags;
    public FilterPopup checkboxContainer;
    public View headerView;
    public CheckBox firstCheckBox;
    public CheckBox secondCheckBox;
    public Button applyButton;

    public FilterPopupWindow(Context context, boolean checkedFirst, boolean checkedSecond, List titles, List initialChecked) {
        super(context);
        this.selectedTags = new ArrayList();

        LayoutInflater inflater = LayoutInflater.from(context);
        View root;
        if (CmoaApplication.getInstance().isTabletDevice()) {
            root = inflater.inflate(R.layout.filterPopupTablet, null);
        } else {
            root = inflater.inflate(R.layout.filterPopup, null);
        }

        checkboxContainer = root.findViewById(R.id.filterCheckBoxContainer);
        headerView = root.findViewById(R.id.filterHeader);
        firstCheckBox = root.findViewById(R.id.filterFirstCheckBox);
        secondCheckBox = root.findViewById(R.id.filterSecondCheckBox);
        applyButton = root.findViewById(R.id.filterApplyButton);

        ((ImageView) root.findViewById(R.id.filterCloseImage)).setOnClickListener(this.closeClickListener);
        ((TextView) root.findViewById(R.id.filterFirstLabel)).setOnClickListener(this::toggleFirst);
        ((TextView) root.findViewById(R.id.filterSecondLabel)).setOnClickListener(this::toggleSecond);
        this.firstCheckBox.setChecked(checkedFirst);
        this.secondCheckBox.setChecked(checkedSecond);
        // Copies the initial indexes into this popup's own list.
        this.selectedTags.addAll(initialChecked);

        CheckBox checkBox;
        for(int i = 0; i < titles.size(); ++i) {
            if (CmoaApplication.getInstance().isTabletDevice()) {
                checkBox = (CheckBox) LayoutInflater.from(context).inflate(R.layout.filterCheckBoxTablet, this.checkboxContainer, false);
            } else {
                checkBox = (CheckBox) LayoutInflater.from(context).inflate(R.layout.filterCheckBoxItem, this.checkboxContainer, false);
            }

            // contains(i) boxes i as an Integer, so only Integer entries in initialChecked match;
            // for [0, 2], the boxes at indexes 0 and 2 start checked.
            checkBox.setChecked(initialChecked.contains(i));
            checkBox.setText((CharSequence) titles.get(i));
            // The index stored as the tag is what onItemChecked adds or removes.
            checkBox.setTag(Integer.valueOf(i));
            // The listener is attached after setChecked, so the initial state does not add indexes
            // that are already in the list.
            checkBox.setOnCheckedChangeListener(this::onItemChecked);
            this.checkboxContainer.addView(checkBox);
        }

        this.setContentView(root);
    }

    private void toggleFirst(View view) {
        this.firstCheckBox.setChecked(!this.firstCheckBox.isChecked());
    }

    private void toggleSecond(View view) {
        this.secondCheckBox.setChecked(!this.secondCheckBox.isChecked());
    }

    private void onItemChecked(CompoundButton compoundButton, boolean b) {
        Integer tag = (Integer) compoundButton.getTag();
        if (b) {
            this.selectedTags.add(tag);
        } else {
            // The tag is an Integer, so this is remove(Object) by value, not by position; with [0,
            // 3], unchecking box 3 removes the value 3, and only its first occurrence.
            this.selectedTags.remove(tag);
        }
    }

    private void onCloseClicked(View view) {
        this.dismiss();
    }

    public final View.OnClickListener closeClickListener = this::onCloseClicked;
}
