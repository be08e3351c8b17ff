/*
 * Provides a search bar that inflates the tablet or phone layout directly into this vertical
 * LinearLayout. It listens to its own EditText: text changes toggle the clear button, and the
 * search or done editor action hides the keyboard and hands the text to SearchCallback. The clear
 * button empties the field, which in turn hides the button through onTextChanged. The callback is
 * called without a null check, so setSearchCallback has to be called before the user can submit.
 */
package jp.co.solrodex.cmoatab.uiparts;

import android.content.Context;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import jp.co.solrodex.cmoatab.R;
import app.util.AppUtils;

import app.tracing.MethodTracer;

import jp.co.solrodex.cmoatab.CmoaApplication;

public class SearchHeaderView extends LinearLayout implements TextView.OnEditorActionListener, TextWatcher, View.OnClickListener {

    private final Context context;
    private final EditText searchEdit;
    private final ImageView clearButton;
    private SearchCallback searchCallback;

    public SearchHeaderView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(LinearLayout.VERTICAL);
        setBackgroundResource(R.drawable.searchHeaderBackground);
        this.context = context;

        if (CmoaApplication.getInstance().isTabletDevice()) {
            // Inflating with this as root attaches the children to this view, so findViewById
            // below finds them.
            LayoutInflater.from(getContext()).inflate(R.layout.searchHeaderTablet, this);
        } else {
            LayoutInflater.from(getContext()).inflate(R.layout.searchHeader, this);
        }

        searchEdit = (EditText) findViewById(R.id.searchEdit);
        searchEdit.setOnEditorActionListener(this);
        searchEdit.addTextChangedListener(this);
        clearButton = (ImageView) findViewById(R.id.searchClear);
        clearButton.setOnClickListener(this);
    }

    // ********************************************************
    /** メソッド */

    /**
     * キーボードを隠します。
     */
    private void hideKeyboard() {
        // The keyboard is only toggled when the edit field has focus.
        if (searchEdit == null || !searchEdit.isFocused()) {
            return;
        }
        AppUtils.toggleSoftInput(context, searchEdit, false);
    }


    @Override
    public void afterTextChanged(Editable arg0) {
    }

    @Override
    public void beforeTextChanged(CharSequence arg0, int arg1, int arg2, int arg3) {
    }

    /**
     * 編集文字列フォームを取得します。
     */
    public EditText getEdtSearch() {
        return searchEdit;
    }

    /**
     * キャンセル
     */
    @Override
    public void onClick(View view) {
        MethodTracer.trace("android.view.View$OnClickListener#onClick", new Object[]{view});
        // Setting empty text fires onTextChanged, which hides this button.
        if (view.getId() == R.id.searchClear) {
            searchEdit.setText("");
        }
    }

    /**
     * 本文入力エディタ
     */
    @Override
    public boolean onEditorAction(TextView textView, int action, KeyEvent event) {
        // Every editor action returns true and so is consumed, but only search and done trigger a
        // search.
        if (action == EditorInfo.IME_ACTION_SEARCH || action == EditorInfo.IME_ACTION_DONE) {
            hideKeyboard();
            // With no source view the keyboard is still hidden but no search is sent.
            if (textView == null) {
                return true;
            }
            String text = textView.getText()
                    .toString();
            // The listener is registered only on searchEdit, so textView and searchEdit are the
            // same field here.
            searchCallback.onSearch(searchEdit, text);
        }
        return true;
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
        // Only an empty text hides the button; INVISIBLE keeps its layout space, so the field does
        // not shift when the button appears.
        if (start == 0 && count == 0 && s.length() == 0) {
            clearButton.setVisibility(INVISIBLE);
        } else {
            clearButton.setVisibility(VISIBLE);
        }
    }

    public void setSearchCallback(SearchCallback callback) {
        this.searchCallback = callback;
    }

    public interface SearchCallback {
        void onSearch(EditText editText, String text);
    }
}
