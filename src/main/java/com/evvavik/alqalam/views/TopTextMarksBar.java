/*
 * Horizontal radio group acting as a tab strip: setTabs builds one equally weighted radio button
 * per map entry, and checking a button is reported to a TabSelectionListener. Tab kinds 1 to 3
 * become the fixed ids index, mark and notes when the buttons are built. onCheckedChanged turns
 * those ids back into listener calls, so the ids are the only link between the two steps. The bold
 * typeface is loaded from assets once, at construction.
 */
package com.evvavik.alqalam.views;

import android.content.Context;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.ViewGroup;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import com.evvavik.alqalam.R;

import java.util.LinkedHashMap;
import java.util.Map;

public class TopTextMarksBar extends RadioGroup implements RadioGroup.OnCheckedChangeListener {

    public static int TAB_INDEX = 1, TAB_MARK = 2, TAB_NOTES = 3;
    Map<String, Integer> tabs = new LinkedHashMap<>();
    Typeface typeface;
    private String fontPath = "fonts/arialbd.ttf";
    private TabSelectionListener listener;

    public TopTextMarksBar(Context context) {
        super(context);
        setupBar();
    }

    public TopTextMarksBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        setupBar();
    }

    private void setupBar() {
        typeface = Typeface.createFromAsset(getResources().getAssets(), fontPath);
        setOrientation(HORIZONTAL);
        setGravity(Gravity.CENTER_VERTICAL);
        setWeightSum(1);
        setOnCheckedChangeListener(this);
    }

    public final void setTabs(Map<String, Integer> tabs) {
        this.tabs = tabs;
        // A null or empty map is stored but leaves the current buttons in place.
        if (null == this.tabs || this.tabs.isEmpty()) {
            return;
        }
        removeAllViews();
        // Example: three tabs each get a weight of about 0.333 and a width of 0, so each takes a
        // third of the width and the weights add up to the weight sum of 1.
        final float each = 1f / this.tabs.size();
        for (Map.Entry<String, Integer> entry : this.tabs.entrySet()) {
            // The button is inflated without a parent, so the layout's own layout params are
            // dropped, and addView supplies them below.
            RadioButton radioButton = (RadioButton) LayoutInflater.from(getContext()).inflate(R.
                    layout.view_radiobutton_tab, null);
            radioButton.setGravity(Gravity.CENTER);
            radioButton.setTypeface(typeface);
            // Values compare by unboxing. A kind other than 1, 2 or 3 keeps its inflated id, and
            // checking that button calls no listener unless its id is one of the three.
            if (entry.getValue() == TAB_INDEX) {
                radioButton.setId(R.id.index);
            } else if (entry.getValue() == TAB_MARK) {
                radioButton.setId(R.id.mark);
            } else if (entry.getValue() == TAB_NOTES) {
                radioButton.setId(R.id.notes);

            }
            radioButton.setText(entry.getKey());
            addView(radioButton, new LayoutParams(0, ViewGroup.LayoutParams.MATCH_PARENT, each));
        }
        ((RadioButton) getChildAt(getChildCount() - 1)).setCompoundDrawables(null, null, null, null);
    }

    @Override
    public void onCheckedChanged(RadioGroup group, int checkedId) {
        // A null listener makes checks silent, and a cleared check (-1) matches none of the ids.
        if (checkedId == R.id.index) {
            if (null != listener) {
                listener.onIndexSelected();
            }
        } else if (checkedId == R.id.mark) {
            if (null != listener) {
                listener.onMarkSelected();
            }
        } else if (checkedId == R.id.notes) {
            if (null != listener) {
                listener.onNotesSelected();
            }
        }
    }

    public final void setListener(TabSelectionListener listener) {
        this.listener = listener;
    }

    public interface TabSelectionListener {
        void onIndexSelected();

        void onMarkSelected();

        void onNotesSelected();

    }
}
