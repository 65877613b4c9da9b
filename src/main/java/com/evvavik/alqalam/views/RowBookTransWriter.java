/*
 * Shows a writer or translator name and opens that person's book list on tap. bind records which
 * kind of item it got by setting one id and zeroing the other. It enables the info icon only when
 * the item has body text, and the icon then opens AuthorsActivity with both ids. The row click
 * passes both ids, the info flag and the shown name to BookListActivity.
 */
package com.evvavik.alqalam.views;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;

import com.evvavik.alqalam.R;
import com.evvavik.alqalam.activities.AuthorsActivity_;
import com.evvavik.alqalam.activities.BookListActivity_;
import com.evvavik.alqalam.db.BaseTable;
import com.evvavik.alqalam.db.tables.TTranslator;
import com.evvavik.alqalam.db.tables.TWriter;
import com.mellevia.recycleview.Bindable;

import nl.v.ImageView;
import nl.v.RelativeLayout;
import nl.v.TextView;

public class RowBookTransWriter extends RelativeLayout implements View.OnClickListener, Bindable {
    protected TextView nameText;
    protected ImageView infoIcon;
    /**
     * bind writes the id that matches the bound type and sets the other to 0, so a recycled row
     * keeps no id from an earlier bind.
     */
    private int writerId;
    boolean hasInfo;
    private int translatorId;

    public RowBookTransWriter(Context context, AttributeSet attrs,
                              int defStyle) {
        super(context, attrs, defStyle);
    }

    public RowBookTransWriter(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public void onClick(View view){
        // Uses whatever bind last stored; the name is read back from the view rather than from the
        // item.
        BookListActivity_.intent(getContext()).hasInfo(hasInfo).writerId(writerId).translatorId(translatorId).name(nameText.getText().toString()).start();
    }

    @Override
    public final void bind(Object item) {
        // Items that are not BaseTable leave the row as it was; a BaseTable that is neither a
        // writer nor a translator changes only the name.
        if(item instanceof BaseTable) {
            nameText.setText(((BaseTable)item).getDisplayName() + "");
            if (item instanceof TWriter) {
                writerId = ((TWriter) item).getId();
                translatorId = 0;
                // An empty or null body means there are no details: the icon shows its off state
                // and its listener is removed, so taps on it do nothing.
                if (TextUtils.isEmpty(((TWriter) item).getS_body())){
                    infoIcon.setImageResource(R.drawable.ic_info_off);
                    hasInfo = false;
                    infoIcon.setOnClickListener(null);
                }
                else {
                    infoIcon.setImageResource(R.drawable.ic_info);
                    hasInfo = true;
                    infoIcon.setOnClickListener(new OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            // The ids are read when the icon is tapped, not when the listener is
                            // set, so they match the latest bind.
                            AuthorsActivity_.intent(getContext()).writerId(writerId).translatorId(translatorId).start();
                        }
                    });

                }
            }
            if(item instanceof TTranslator){
                translatorId=((TTranslator) item).getId();
                writerId = 0;
                if (TextUtils.isEmpty(((TTranslator) item).getS_body())) {
                    infoIcon.setImageResource(R.drawable.ic_info_off);
                    hasInfo = false;
                    infoIcon.setOnClickListener(null);
                }
                else{
                    infoIcon.setImageResource(R.drawable.ic_info);
                    hasInfo=true;
                    infoIcon.setOnClickListener(new OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            AuthorsActivity_.intent(getContext()).writerId(writerId).translatorId(translatorId).start();
                        }
                    });
                }
            }
        }
    }

}
