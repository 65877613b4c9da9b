package com.evvavik.alqalam.activities;

import android.view.View;

final class ArticleImageListener implements com.nostra13.universalimageloader.core.e.a_2 {
	final NewsDetailActivity activity;

	ArticleImageListener(NewsDetailActivity activity) {
		this.activity = activity;
	}

	@Override
	public void a() {
		activity.progressBar.setVisibility(View.GONE);
	}

	@Override
	public void b() {
		activity.progressBar.setVisibility(View.GONE);
	}

	@Override
	public void c() {
		activity.progressBar.setVisibility(View.GONE);
	}

}
