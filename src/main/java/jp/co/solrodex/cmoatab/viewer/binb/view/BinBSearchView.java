/*
 * Search bar for the reader that keeps a query field with a clear button and turns its controls
 * into calls on a SearchEventListener. A text watcher shows the clear button only while the field
 * has text. Queries go out trimmed: the keyboard's search action sends them only when non-empty,
 * while the previous and next buttons pass the trimmed text as it is. A tap on the background
 * outside the controls asks the listener to dismiss the bar.
 */
package jp.co.solrodex.cmoatab.viewer.binb.view;

import android.content.Context;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import jp.co.solrodex.cmoatab.R;

public class BinBSearchView extends LinearLayout {

    /**
     * Stays null until setBinBSearchViewEvent; until then every event is dropped, but clearing the
     * field still works.
     */
    private SearchEventListener eventListener;

    private EditText searchInput;
    private ImageButton clearButton;

    /**
     * Constructor
     */
    public BinBSearchView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.initViews(context);
    }

    private void initViews(final Context context) {
        LayoutInflater inflater = LayoutInflater.from(context);
        View inflatedView = inflater.inflate(R.layout.binbSearch, this, true);

        this.setOnClickListener(v -> this.onRootClick(v));

        this.searchInput = (EditText)inflatedView.findViewById(R.id.searchInput);
        Button searchPreviousButton = (Button)inflatedView.findViewById(R.id.searchPreviousButton);
        Button searchNextButton = (Button)inflatedView.findViewById(R.id.searchNextButton);
        ImageButton cclButton = (ImageButton)inflatedView.findViewById(R.id.searchCancelButton);
        this.clearButton = (ImageButton)inflatedView.findViewById(R.id.searchClearButton);

        // onTextChanged runs for typing and for setText too, so setQueryText and the clear button
        // also update the clear button's visibility.
        this.searchInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Example: text "a" shows the clear button, and deleting the last character hides
                // it with GONE.
                if(s.toString().length() > 0) {
                    BinBSearchView.this.clearButton.setVisibility(VISIBLE);
                } else {
                    BinBSearchView.this.clearButton.setVisibility(GONE);
                }
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) { }

            @Override
            public void afterTextChanged(Editable editable) { }
        });
        // The search key on the soft keyboard arrives here as IME_ACTION_SEARCH.
        this.searchInput.setOnEditorActionListener((v, actionId, event) -> this.onEditorAction(v, actionId, event));

        // The previous button is wired to onForwardClick and the next button to onBackwardClick.
        searchPreviousButton.setOnClickListener(v -> this.onForwardClick(v));
        searchNextButton.setOnClickListener(v -> this.onBackwardClick(v));
        cclButton.setOnClickListener(v -> this.onCancelClick(v));
        this.clearButton.setOnClickListener(v -> this.onClearClick(v));
    }

    private void onRootClick(View v) {
        if(this.eventListener != null)
            this.eventListener.onDismiss();
    }

    /**
     * Example: input "  cat " submits "cat", while "   " trims to empty and submits nothing.
     */
    private boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
        if (actionId == EditorInfo.IME_ACTION_SEARCH) {
            String queryString = v.getText().toString().trim();
            if (!TextUtils.isEmpty(queryString)) {
                if(this.eventListener != null)
                    this.eventListener.onSearchSubmit(queryString);
            }
        }
        // Returning true for every action, not only search, consumes them all, so the keyboard's
        // default handling of other actions does not run.
        return true;
    }

    /**
     * The trimmed text is passed on even when it is empty, so the listener must handle an empty
     * query.
     */
    private void onForwardClick(View v) {
        if(this.eventListener != null)
            this.eventListener.onSearchForward(this.searchInput.getText().toString().trim());
    }

    private void onBackwardClick(View v) {
        if(this.eventListener != null)
            this.eventListener.onSearchBackward(this.searchInput.getText().toString().trim());
    }

    private void onCancelClick(View v) {
        if(this.eventListener != null)
            this.eventListener.onSearchCancel();
    }

    /**
     * This works without a listener and does not notify one.
     */
    private void onClearClick(View v) {
        this.searchInput.setText("");
        this.clearButton.setVisibility(GONE);
    }

    /**
     * A null or empty query hides the clear button through the text watcher.
     */
    public void setQueryText(String query) {
        this.searchInput.setText(query);
    }

    public void setBinBSearchViewEvent(SearchEventListener searchViewEventListener) {
        this.eventListener = searchViewEventListener;
    }

    public interface SearchEventListener {

        void onDismiss();
        void onSearchForward(String queryString);
        void onSearchBackward(String queryString);
        void onSearchCancel();
        void onSearchSubmit(String queryString);

    }

}
