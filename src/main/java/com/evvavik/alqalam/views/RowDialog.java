/*
 * Shows one book dialog entry as a recycled row. bind takes a BookDialogs.ListItem and renders its
 * text as HTML through a tag handler in an asset font. It then sets the value text, weight and
 * indent from the item's date and level. A tap posts PositionChanged on the default EventBus with
 * the page number from the last bind. The title and value fields are only set once RowDialog_
 * finishes inflation, so bind needs that to have happened.
 */
package com.evvavik.alqalam.views;

import android.content.Context;
import android.graphics.Typeface;
import android.text.Html;
import android.util.AttributeSet;
import android.view.View;

import com.evvavik.alqalam.app.AppEvents;
import com.evvavik.alqalam.app.AlqalamApplication;
import com.evvavik.alqalam.controllers.text.BookDialogs;
import com.evvavik.alqalam.controllers.text.TagBuilder;
import com.mellevia.recycleview.BindableView;
import com.mellevia.textViewer.helpers.CTagHandler;

import nl.v.LinearLayout;
import nl.v.TextView;

public class RowDialog extends LinearLayout implements View.OnClickListener, BindableView {

    android.widget.TextView title;

    TextView value;

    // variables
    int pageNumber;
    /**
     * Built on the first bind and kept for every later bind of this row, so TagBuilder's tag set
     * is read once per view.
     */
    CTagHandler tagHandler;
    Typeface typeface;

    public RowDialog(Context context, AttributeSet attrs) {
        super(context, attrs);
        setup();
    }

    public RowDialog(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        setup();
    }

    private void setup() {
        setOnClickListener(this);
        // Loaded once per row when it is created. bind applies it as NORMAL first and switches to
        // BOLD only for level 1.
        typeface = Typeface.createFromAsset(getResources().getAssets(), "fonts/golden_lotus.ttf");
    }

    @Override
    public final void bind(Object item) {
        if (this.tagHandler == null) {
            this.tagHandler = new CTagHandler(getContext());
            this.tagHandler.setTags(new TagBuilder(getContext()).getTags());
        }
        BookDialogs.ListItem listItem = (BookDialogs.ListItem) item;

        this.pageNumber = listItem.pageNumber;
        String res = TagBuilder.formatBody(listItem.text).html();
        res = res.replaceAll("\\n", "");

        this.title.setText(Html.fromHtml(res, null, this.tagHandler));
        this.title.setTypeface(typeface, Typeface.NORMAL);
        try {
            // A date of "-1", in any case, leaves the value view, weight and padding as they
            // already were. A null date throws here, is swallowed by the catch below, and has the
            // same effect.
            if (!listItem.date.equalsIgnoreCase("-1")) {
                this.value.setVisibility(VISIBLE);
                this.value.setText(listItem.date);
                if (listItem.level == 1) {
                    this.title.setTypeface(typeface, Typeface.BOLD);
                }
                // Example: level 3 gives 150 px of padding, on the left when the selected language
                // is English and on the right otherwise. Levels of 1 and below get 30 px on the
                // same side.
                if (listItem.level > 1){
                    if(AlqalamApplication.prefs.getSelectedLanguage().get().equalsIgnoreCase(AlqalamApplication.LANG_EN))
                        this.title.setPadding(50 * listItem.level,0, 0, 0);
                    else
                        this.title.setPadding(0, 0, 50 * listItem.level, 0);
                }else{
                    if(AlqalamApplication.prefs.getSelectedLanguage().get().equalsIgnoreCase(AlqalamApplication.LANG_EN))
                        this.title.setPadding(30,0, 0, 0);
                    else
                        this.title.setPadding(0, 0, 30, 0);
                }
            }
        } catch (Exception e) {
            // do nothing
        }
    }

    @Override
    public void onClick(View v) {
        // pageNumber is 0 until the first bind.
        de.greenrobot.event.EventBus.getDefault().post(new AppEvents.PositionChanged(pageNumber));
    }
}
