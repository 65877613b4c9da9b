/*
 * Keeps page bookmarks in the TMark table, with a static in-memory list that is loaded lazily and
 * reloaded from the table after every add or remove. A page counts as marked when a stored mark
 * for the same book id, the same content type (compared without case) and the same content id
 * starts inside the page's half-open range [start, end).
 */
package com.mellevia.textViewer.helpers;

import com.mellevia.textViewer.models.TBookPages;
import com.mellevia.textViewer.models.TMark;

import java.util.Calendar;
import java.util.List;

public final class MarkManager {
	/**
	 * Shared by every caller. It stays null until the first read, and each add or remove replaces
	 * it.
	 */
	static List<TMark> marks = null;

	static public void addToMark(TBookPages page) {
		TMark m = createMark(page);
		// The mark is stored only when no matching one exists, so marking the same page twice does
		// not create duplicates.
		if (getMArk(m) == null) {
			// not stored yet, add it to the table
			try {
				TMark.getsDao().createOrUpdate(m);
			} catch (Exception e) {
				
				e.printStackTrace();
			}
		}
		marks = TMark.getAllMArks();
	}

	static public void removeFromMark(TBookPages page) {
		TMark m = createMark(page);
		TMark mark = getMArk(m);
		if (mark != null) {
			try {
				TMark.getsDao().deleteById(mark.getPk_i_id());
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		marks = TMark.getAllMArks();
	}

	static public TMark getMArk(TMark m) {
		for (TMark mark : getMarks()) {
			if (mark.getFk_i_book_id().equals(m.getFk_i_book_id())
					&& mark.getS_content_type().equalsIgnoreCase(
							m.getS_content_type())
					&& mark.getI_content_id().equals(m.getI_content_id())) {
				// For example, a page of 1000–2000 matches marks that start at 1000 or 1999, but
				// not at 999 or 2000.
				if (m.getI_start_offset() <= mark.getI_start_offset()
						&& m.getI_end_offset() > mark.getI_start_offset()) {
					return mark;
				} else {
					continue;
				}
			}
		}
		return null;
	}

	static private TMark createMark(TBookPages page) {
		TMark m = new TMark();
		m.setFk_i_book_id(page.getFk_i_book_id());
		m.setS_content_type(page.getS_type());
		m.setI_content_id(page.getI_type_id());
		m.setI_start_offset(page.getI_start_offset());
		m.setD_creation_date(Calendar.getInstance().getTime());
		m.setI_end_offset(page.getI_end_offset());
		return m;
	}

	static public boolean hasMark(TBookPages page) {
		for (TMark m : getMarks()) {
			if (m.getFk_i_book_id().equals(page.getFk_i_book_id())
					&& m.getS_content_type().equalsIgnoreCase(page.getS_type())
					&& m.getI_content_id().equals(page.getI_type_id())) {
				if (page.getI_start_offset() <= m.getI_start_offset()
						&& page.getI_end_offset() > m.getI_start_offset()) {
					return true;
				} else {
					continue;
				}
			}
		}
		return false;
	}

	static private List<TMark> getMarks() {
		if (marks == null) {
			marks = TMark.getAllMArks();
		}
		return marks;
	}
}
