package com.evvavik.alqalam.activities.base;

import com.mellevia.textViewer.models.TBookPages;
import com.mellevia.textViewer.out.TextBook;

import java.util.HashMap;

/**
 * Reader operations: typeface, font size, background colour (setPageBackground), the book id
 * (getBookId), summary, index, marks, notes and opening the PDF.
 */
public interface ReaderController {

	void setTypeface(String typeface);

	void setFontSize(int size);

	void setPageBackground(int color);
	
	long getBookId();

	TextBook getTextBook();
	
	

	void showSummary();

	void showIndex();

	void pauseReading();

	void showNotes();

	void openPdf();
	
	HashMap<Integer, TBookPages> getPageMap();

}
