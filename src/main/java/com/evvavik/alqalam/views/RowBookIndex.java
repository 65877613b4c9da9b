/*
 * Renders one entry of a book's table of contents and turns a tap into a PositionChanged event
 * carrying the entry's page. bind formats the title's markup into HTML, indents it by level on a
 * side chosen by the selected language, and styles levels 1 to 3 by size and colour.
 */
package com.evvavik.alqalam.views;

import android.content.Context;
import android.graphics.Color;
import android.text.Html;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;

import com.evvavik.alqalam.R;
import com.evvavik.alqalam.app.AlqalamApplication;
import com.evvavik.alqalam.app.AppEvents;
import com.evvavik.alqalam.controllers.text.TagBuilder;
import com.evvavik.alqalam.fragments.BookIndexBaseFragment;
import com.mellevia.recycleview.Bindable;
import com.mellevia.textViewer.helpers.CTagHandler;

import de.greenrobot.event.EventBus;
import nl.v.LinearLayout;
import nl.v.TextView;

public class RowBookIndex extends LinearLayout implements View.OnClickListener, Bindable {

	TextView titleText;
	TextView pageNumText;
	CTagHandler tagHandler ;
	int pageNum;
    /**
     * Indent per level in pixels; a level 2 entry gets 100.
     */
    private int indentStep =50;

    public RowBookIndex(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public RowBookIndex(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	@Override
	public final void bind(Object item) {
	BookIndexBaseFragment.IndexEntry entry = (BookIndexBaseFragment.IndexEntry)item;
	// The tag handler is built once per row and reused by every later bind.
	if(tagHandler==null){
        tagHandler= new CTagHandler(getContext());
        tagHandler.setTags(new TagBuilder(getContext()).getTags());
    }
    String formattedBody=TagBuilder.formatBody(entry.title).html().replaceAll("\\n", "");

    // The normal style is applied first so a recycled row does not keep bold text from an earlier
    // level 1 entry.
    titleText.setTextAppearance(getContext(), R.style.normalText);
	this.pageNum =entry.page;

		// Entries with no page (0 or below) hide the number and ignore taps.
		if(pageNum <=0){pageNumText.setVisibility(GONE); this.setOnClickListener(null);}
		else{
			pageNumText.setVisibility(VISIBLE);
			pageNumText.setText(pageNum +"");
			this.setOnClickListener(this);
		}
		
		
		titleText.setText(Html.fromHtml(formattedBody, null, tagHandler));
		// Indent by level on the side the text starts from
		if(AlqalamApplication.prefs.getSelectedLanguage().get().equalsIgnoreCase(AlqalamApplication.LANG_EN)) {
			titleText.setPadding(indentStep * entry.level, 0, 0, 0);
		}else{
			titleText.setPadding(0, 0, indentStep * entry.level, 0);
		}
		
		// Levels outside 1 to 3 get no colour or size here.
		if(entry.level ==1){
			titleText.setTextColor(Color.BLACK);
			titleText.setTextAppearance(getContext(), R.style.boldText);
			titleText.setTextSize(TypedValue.COMPLEX_UNIT_SP,18);
		}else if(entry.level ==2){
			titleText.setTextColor(Color.DKGRAY);
			titleText.setTextSize(TypedValue.COMPLEX_UNIT_SP,16);
		}else if(entry.level ==3){
			titleText.setTextColor(Color.GRAY);
			titleText.setTextSize(TypedValue.COMPLEX_UNIT_SP,12);

		}
	}

	@Override
	public void onClick(View v) {
		EventBus.getDefault().post(new AppEvents.PositionChanged(pageNum));
	}


}
