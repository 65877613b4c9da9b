package com.evvavik.alqalam.activities.base;

/**
 * Receives a chosen category (id and name), a search query with its search mode, and the loading state.
 */
public interface PageTextListener {

	void setPageText(final int categoryId, final String categoryName);

	void setPageTitle(final String query, final String searchMode);

	void setLoading(final boolean loading);

}
