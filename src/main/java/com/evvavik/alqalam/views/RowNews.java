/*
 * Shows one news item as a recycled row. bind takes a TNews, renders its title and summary as
 * HTML, records its id, and loads its image into the icon through the application's shared image
 * loader. A tap opens the news detail activity for the recorded id. setupViews needs all four view
 * fields set, which RowNews_ does at the end of its inflation callback.
 */
package com.evvavik.alqalam.views;

import android.content.Context;
import android.graphics.Typeface;
import android.text.Html;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.evvavik.alqalam.activities.NewsDetailActivity_;
import com.evvavik.alqalam.app.AlqalamApplication;
import com.evvavik.alqalam.db.tables.TNews;
import com.mellevia.recycleview.BindableView;

import nl.v.ImageView;
import nl.v.RelativeLayout;

public class RowNews extends RelativeLayout implements View.OnClickListener, BindableView {

    protected TextView title;
    protected TextView short_des;

    protected ImageView icon;

    protected ProgressBar progress;

    // variables

    private int newsId;

    public RowNews(Context context) {
        super(context);
    }

    public RowNews(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public RowNews(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    /**
     * Runs once the views are found. It installs the click listener and gives the title a bold
     * asset font and the summary a regular one.
     */
    protected final void setupViews() {
        setOnClickListener(this);
        title.setTypeface(Typeface.createFromAsset(getContext().getAssets(), "fonts/arialbd.ttf"));
        short_des.setTypeface(Typeface.createFromAsset(getContext().getAssets(), "fonts/arial.ttf"));
    }

    @Override
    public final void bind(Object data) {
        TNews news = (TNews) data;
        // Kept so onClick can open this item's detail screen without the TNews object.
        this.newsId = news.getPk_i_id();

        title.setText(Html.fromHtml(news.getS_title()));
        short_des.setText(Html.fromHtml(news.getS_short()));
        // The image is requested at 1000 by 1000. Whether the load fails, completes or is
        // cancelled, the progress bar is hidden.
        AlqalamApplication.imageLoader.displayImage(news.getS_img_file(1000, 1000), icon, new com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener() {
            @Override
            public void onLoadingFailed(String imageUri, View view, com.nostra13.universalimageloader.core.assist.FailReason failReason) {
                progress.setVisibility(GONE);
            }

            @Override
            public void onLoadingComplete(String imageUri, View view, android.graphics.Bitmap loadedImage) { progress.setVisibility(GONE); }

            @Override
            public void onLoadingCancelled(String imageUri, View view) {
                progress.setVisibility(GONE);
            }
        });
    }

    @Override
    public void onClick(View view) {
        NewsDetailActivity_.intent(getContext()).newsId(this.newsId).start();
    }
}
