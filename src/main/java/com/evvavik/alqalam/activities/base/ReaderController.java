package com.evvavik.alqalam.activities.base;

import com.mellevia.textViewer.models.TBookPages;
import com.mellevia.textViewer.out.TextBook;

import java.util.HashMap;

/**
 * Reader operations: typeface, font size, line spacing, paging, index, night mode, last read time
 * and saving the reading position.
 */
public interface ReaderController {

	void setTypeface(String typeface);

	void setFontSize(int size);

	void setLineSpacingValue(int size);
	
	long getLastReadTime();

	TextBook getTextBook();
	
	

	void nextPage();

	void previousPage();

	void showIndex();

	void toggleNightMode();

	void saveReadingPosition();
	
	HashMap<Integer, TBookPages> getPageMap();

}
