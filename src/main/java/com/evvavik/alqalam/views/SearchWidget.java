/*
 * A search box that changes its placeholder and icons as focus and text change, and reports edits
 * to an optional SearchListener. Focus changes move the hint and the search icon. Each text change
 * shows either the close button or the search icon and passes the whole text to onQueryChanged.
 * clearSearch empties and unfocuses the box before calling onCleared. The view fields and both
 * listener registrations come from SearchWidget_, so these callbacks fire only after that.
 */
package com.evvavik.alqalam.views;

import android.content.Context;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.View;
import android.widget.EditText;

import nl.v.ImageView;
import nl.v.RelativeLayout;
import nl.v.TextView;

public class SearchWidget extends RelativeLayout implements TextWatcher, View.OnFocusChangeListener {

    // variables
    RelativeLayout back_view;
    ImageView search_ic;
    TextView hint;
    EditText box;
    ImageView close_btn;

    /**
     * May be null; every call on it checks for null first.
     */
    SearchListener listener;

    public SearchWidget(Context context) {
        super(context);
    }

    public SearchWidget(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public SearchWidget(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    public void onFocusChange(View v, boolean hasFocus) {

        // On focus, the hint hides and the search icon loses its right-parent alignment. On losing
        // focus, both come back only when the box holds nothing but whitespace, so a typed query
        // keeps the focused layout.
        if (hasFocus){
            hint.setVisibility(GONE);
            android.widget.RelativeLayout.LayoutParams searchParams = (android.widget.RelativeLayout.LayoutParams) search_ic.getLayoutParams();
            try {
                // addRule with 0 drops the rule on every API level; removeRule needs API 17.
                searchParams.addRule(android.widget.RelativeLayout.ALIGN_PARENT_RIGHT, 0);
            } catch (Exception e) { e.printStackTrace(); }
            back_view.requestLayout();
        } else if(TextUtils.isEmpty(box.getText().toString().trim())){
            hint.setVisibility(VISIBLE);
            android.widget.RelativeLayout.LayoutParams searchParams = (android.widget.RelativeLayout.LayoutParams) search_ic.getLayoutParams();
            // Re-adding the rule pins the icon to the right edge again. requestLayout on back_view
            // then applies the changed params.
            searchParams.addRule(android.widget.RelativeLayout.ALIGN_PARENT_RIGHT);
            back_view.requestLayout();
        }
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
    }

    @Override
    public void afterTextChanged(Editable editable) {
        // Reads the box itself, not the Editable argument. close_btn is optional in the layout, so
        // only its presence is checked before it is touched.
        String text = this.box.getText().toString();
        if (!TextUtils.isEmpty(text)){
            if (this.close_btn != null)
                this.close_btn.setVisibility(VISIBLE);
            this.search_ic.setVisibility(GONE);
        } else {
            if (this.close_btn != null)
                this.close_btn.setVisibility(GONE);
            this.search_ic.setVisibility(VISIBLE);
        }
        if (this.listener != null) {
            this.listener.onQueryChanged(text);
        }
    }

    protected final void clearSearch() {
        // setText fires afterTextChanged, so the listener first gets onQueryChanged with an empty
        // string. clearFocus then restores the hint through onFocusChange, and only after that is
        // onCleared called.
        this.box.setText("");
        this.box.clearFocus();
        if (this.listener != null) {
            this.listener.onCleared();
        }
    }

    public final void resetSearch() {
        clearSearch();
    }

    public final void setHint(String hint) {
        this.hint.setText(hint);
    }

    public final void setListener(SearchListener listener) {
        this.listener = listener;
    }

    public final void focusSearch() {
        // Clearing first means requestFocus always starts from an unfocused box.
        this.box.clearFocus();
        this.box.requestFocus();
    }

    /**
     * This is true exactly when the box text is non-empty, as set by afterTextChanged, and always
     * false in a layout without a close button.
     */
    public final boolean isCloseShown() {
        return this.close_btn != null && this.close_btn.getVisibility() == VISIBLE;
    }

    public interface SearchListener {
        void onQueryChanged(CharSequence query);

        void onCleared();
    }
}
