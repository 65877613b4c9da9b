package com.evvavik.alqalam.activities.base;

/**
 * Receives a page's text by index, the book title and subtitle, and the loading state.
 */
public interface PageTextListener {

	void setPageText(final int index, final String text);

	void setPageTitle(final String bookName, final String subtitle);

	void setLoading(final boolean loading);

}
