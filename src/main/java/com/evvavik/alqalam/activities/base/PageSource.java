package com.evvavik.alqalam.activities.base;

import com.mellevia.textViewer.models.TBookPages;

import java.util.HashMap;

/**
 * Supplies book pages keyed by an Integer. refreshPages reloads that map.
 */
public interface PageSource {
	
	HashMap<Integer, TBookPages> getPages();
	
	void refreshPages();

}
