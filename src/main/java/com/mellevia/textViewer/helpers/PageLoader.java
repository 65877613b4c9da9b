/*
 * Paginates one HTML content item on whatever thread runs it, and turns each page range from
 * PageSplitter into a TBookPages row holding the book id, content type, content id, offsets and
 * the page's plain text. An optional latch is counted down when run ends, even after a failure, so
 * a waiting thread can then read getmPages.
 */
package com.mellevia.textViewer.helpers;

import android.text.TextUtils;
import android.util.Pair;

import com.mellevia.textViewer.models.TBookPages;

import java.util.LinkedList;
import java.util.List;
import java.util.concurrent.CountDownLatch;

public final class PageLoader implements Runnable {

	private String html;
	private String contentType;
	private Integer contentId;
	private CTagHandler tagHandler;
	private CountDownLatch latch;
	private Integer bookId;
	private List<TBookPages> pages = new LinkedList<TBookPages>();
	private PageSplitter splitter;

	public PageLoader(int bookId, String html, String contentType,
					  Integer contentId, CTagHandler tagHandler, PageSplitter splitter) {
		super();
		this.html = html;
		this.contentType = contentType;
		this.contentId = contentId;
		this.tagHandler = tagHandler;
		this.splitter = splitter;
		this.bookId = bookId;
	}

	@Override
	public void run() {
		try {
			String htm = html;
			if (!TextUtils.isEmpty(htm)) {
				addPages(contentType, contentId,
						splitter.getPages(htm, tagHandler));
			}

		} catch (Throwable e) {
			e.printStackTrace(System.err);
		} finally {
			// The latch must be set before run starts. Counting down in finally keeps a waiting
			// thread from blocking forever when parsing throws.
			if (latch != null) {
				latch.countDown();
			}
		}
	}

	private void addPages(String contentType,
						  int contentId, List<Pair<Integer, Integer>> pagesOffset) {
		for (Pair<Integer, Integer> pair : pagesOffset) {
			TBookPages page = new TBookPages();
			page.setFk_i_book_id(bookId);
			page.setS_type(contentType);
			page.setI_type_id(contentId);
			page.setI_start_offset(pair.first);
			page.setI_end_offset(pair.second);
			// Reads the splitter's most recently parsed content, so no other getPages call may run
			// on the same splitter between parsing and this loop. toString drops the spans and
			// keeps only the text.
			page.setS_content(splitter.getSpanedContent()
					.subSequence(pair.first, pair.second).toString());
			pages.add(page);
		}
	}

	public void setLatch(CountDownLatch latch) {
		this.latch = latch;
	}

	public List<TBookPages> getmPages() {
		return pages;
	}

}
