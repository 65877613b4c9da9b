/*
 * Shows one stored news article, looked up by articleId, and offers four ways to share it.
 * initPages loads the article from the database. afterFragmentsAttached then either closes the
 * screen when nothing was found, or fills the title, date, image and body views.
 * ArticleImageListener hides the progress bar once the image load ends. The share methods all read
 * the same loaded article.
 */
package com.evvavik.alqalam.activities;

import android.text.Html;
import android.webkit.WebView;
import android.widget.ProgressBar;

import com.evvavik.alqalam.R;
import com.evvavik.alqalam.activities.base.BaseActivity;
import com.evvavik.alqalam.app.AlqalamApplication;
import com.evvavik.alqalam.controllers.ShareHelper;
import com.evvavik.alqalam.db.tables.TNews;

import java.util.Locale;

import nl.v.ImageView;
import nl.v.TextView;

public class NewsDetailActivity extends BaseActivity {

	protected WebView webView;

	protected ProgressBar progressBar;

    protected TextView sectionLabel;

    protected TextView dateView;

    protected ImageView imageView;

    protected TextView titleView;

	/**
	 * Primary key passed to the database lookup in initPages.
	 */
	protected int articleId;

	private TNews article;

	@Override
	protected final boolean initPages() {
		super.initPages();
		overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_right);
		try {
			article = TNews.getDao().queryForId(articleId);
		} catch (Exception e) {
			// A failed lookup leaves article null, and afterFragmentsAttached answers that by
			// finishing the activity.
			e.printStackTrace();
		}
		return true;
	}

	@SuppressWarnings("deprecation")
	@Override
	protected final void afterFragmentsAttached() {
		super.afterFragmentsAttached();

		if (article == null) {
			finish();
			return;
		}

		sectionLabel.setText(getString(R.string.news));
		titleView.setText(article.getS_title());
		AlqalamApplication.imageLoader.displayImage(article.getS_img_file(false), imageView, new ArticleImageListener(this));
		dateView.setText(article.getAddedDate());

		// set webView text from article's text
		String data;
		String body = article.getS_body();

		// The body defaults to right-to-left layout. Only when the selected language is "en", in
		// any letter case, is it rewrapped left-to-right; for example "EN" gives <body dir="ltr">.
		data = String.format(Locale.ENGLISH, "<body dir=\"rtl\">%s</body>", body);
		if (AlqalamApplication.prefs.getSelectedLanguage().get().equalsIgnoreCase("en")) {
			data = String.format(Locale.ENGLISH, "<body dir=\"ltr\">%s</body>", body);
		}

		webView.getSettings().setJavaScriptEnabled(true);
		webView.getSettings();

		webView.setBackgroundColor(0XFFF2ECE5);
		webView.loadDataWithBaseURL("http://www.books.example", data, "text/html", "UTF-8", "");
	}

	protected final void shareArticleText() {
		final String title = article.getS_title();
		// Html.fromHtml parses the HTML body, so the concatenation yields its text without tags,
		// followed by a blank line and the share tag.
		final String text = Html.fromHtml(article.getS_body()) + "\n\n" + getString(R.string.share_tag);
		ShareHelper.share(this, ShareHelper.ShareType.EMAIL, title, text);
	}

	protected final void shareArticleSummary() {
		final String title = article.getS_title();
		final String summary = Html.fromHtml(article.getS_short()) + "\n\n" + getString(R.string.share_tag);
		ShareHelper.share(this, ShareHelper.ShareType.WHATSAPP, title, title + "\n\n" + summary);
	}

	protected final void shareArticleUrl() {
		// The article URL, built by filling the article id into NEWS_URL_FORMAT, is passed as both
		// the title and the text.
		ShareHelper.share(this, ShareHelper.ShareType.FACEBOOK, String.format(Locale.ENGLISH, AlqalamApplication.NEWS_URL_FORMAT, article.getPk_i_id()), String.format(Locale.ENGLISH, AlqalamApplication.NEWS_URL_FORMAT, article.getPk_i_id()));
	}

	protected final void tweetArticleUrl() {
		ShareHelper.share(this, ShareHelper.ShareType.TWITTER, String.format(Locale.ENGLISH, AlqalamApplication.NEWS_URL_FORMAT, article.getPk_i_id()), String.format(Locale.ENGLISH, AlqalamApplication.NEWS_URL_FORMAT, article.getPk_i_id()));
	}

}
