package com.evvavik.alqalam.activities.base;

import com.mellevia.textViewer.models.TBookPages;

import java.util.HashMap;

/**
 * Supplies book pages keyed by an Integer. closeScreen closes the screen that shows them.
 */
public interface PageSource {
	
	HashMap<Integer, TBookPages> getPages();
	
	void closeScreen();

}
