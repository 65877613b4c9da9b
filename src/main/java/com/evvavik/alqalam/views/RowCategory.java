/*
 * Shows one category with its book count and handles taps that either open sub-categories or end
 * the search. A negative id marks a disabled placeholder row, while real categories store their id
 * and leaf flag for onClick. A tap on a non-leaf posts CategoryOpened on the default EventBus so a
 * listener can open the children. A tap on a leaf brings the home screen to the front with the
 * category's list and closes the current activity.
 */
package com.evvavik.alqalam.views;

import android.content.Context;
import android.content.Intent;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;

import com.evvavik.alqalam.R;
import com.evvavik.alqalam.activities.HomeActivity_;
import com.evvavik.alqalam.activities.MainActivity;
import com.evvavik.alqalam.activities.SearchActivity;
import com.evvavik.alqalam.app.AppEvents;
import com.evvavik.alqalam.db.tables.TCategory;
import com.mellevia.recycleview.Bindable;

import java.util.Locale;

import de.greenrobot.event.EventBus;
import nl.v.ImageView;
import nl.v.RelativeLayout;
import nl.v.TextView;

public class RowCategory extends RelativeLayout implements View.OnClickListener, Bindable {
    protected TextView bookCountText;
    ImageView arrowIcon;
    protected TextView nameText;
    /**
     * True when the category has no children; the arrow is then hidden and a tap leaves search for
     * the category's book list.
     */
    boolean leaf;
    private int categoryId;

    public RowCategory(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public RowCategory(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public RowCategory(Context context) {
        super(context);
    }

    @Override
    public final void bind(Object item) {
        TCategory category = (TCategory) item;
        // A negative id stands for the "no category" placeholder row
        if(category.getPk_i_id().intValue() < 0){
            nameText.setText(getContext().getString(R.string.no_catogry));
            nameText.setGravity(Gravity.CENTER_HORIZONTAL|Gravity.CENTER_VERTICAL);
            bookCountText.setVisibility(View.GONE);
            arrowIcon.setVisibility(View.INVISIBLE);
            setEnabled(false);
        }else {
            // Only real categories store an id and a leaf flag. Placeholder rows keep the values
            // from earlier binds. A row recycled from the placeholder is enabled and laid out again.
            setEnabled(true);
            nameText.setGravity(Gravity.START|Gravity.CENTER_VERTICAL);
            bookCountText.setVisibility(View.VISIBLE);
            categoryId =category.getPk_i_id();
            leaf = category.isLeaf();
            if(leaf)
                arrowIcon.setVisibility(View.INVISIBLE);
            else
                arrowIcon.setVisibility(View.VISIBLE);
            nameText.setText(category.getS_name()+"");
            // Locale.ENGLISH keeps the count formatted the same way whatever the device language.
            bookCountText.setText(String.format(Locale.ENGLISH, getContext().getString(R.string.book_num), category.getI_book_num()));
        }
    }

    @Override
    public void onClick(View view){
        if(!leaf)
            EventBus.getDefault().post(new AppEvents.CategoryOpened(categoryId));
        else {
            // The row's context must be a SearchActivity, which is finished after home is started.
            SearchActivity context= (SearchActivity) getContext();
            HomeActivity_.intent(getContext()).flags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT).action(MainActivity.actionCatList).extra("catId", categoryId).extra("catName", nameText.getText().toString()).start();
            context.finish();
        }
    }
}
