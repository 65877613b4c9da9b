/*
 * Hides the news detail screen's progress bar once the article image load ends, whether it failed,
 * finished or was cancelled. It reaches the bar through the activity passed in at construction.
 */
package com.evvavik.alqalam.activities;

import android.view.View;

final class ArticleImageListener extends com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener {
	/**
	 * Held only to reach its progressBar field.
	 */
	final NewsDetailActivity activity;

	ArticleImageListener(NewsDetailActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onLoadingFailed(String imageUri, View view, com.nostra13.universalimageloader.core.assist.FailReason failReason) {
		activity.progressBar.setVisibility(View.GONE);
	}

	@Override
	public void onLoadingComplete(String imageUri, View view, android.graphics.Bitmap loadedImage) {
		activity.progressBar.setVisibility(View.GONE);
	}

	@Override
	public void onLoadingCancelled(String imageUri, View view) {
		activity.progressBar.setVisibility(View.GONE);
	}

}
