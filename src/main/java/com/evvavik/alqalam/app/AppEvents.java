/*
 * Plain event payloads posted on EventBus. Subscribers match on the class, so the empty classes
 * carry meaning by type alone. Each class with fields sets them in its constructor, and the fields
 * stay public and mutable.
 */
package com.evvavik.alqalam.app;

import java.util.LinkedList;
import java.util.List;

/**
 * Event types posted through EventBus.getDefault().post(...). Handlers are onEventMainThread
 * methods that take one of these types.
 */
@SuppressWarnings("unused")
public final class AppEvents {

	public static final class ReadingListChanged {

	}

	public static final class ViewModeChanged {

		public boolean listMode = false;

		public ViewModeChanged(boolean listMode) {

			this.listMode = listMode;
		}
	}

	public static final class DownloadProgress {

		public int bookId;

		public int progress;

		public long referenceId;

		/**
		 * Arguments come as progress, bookId, referenceId, not in field order. DownloadReciever
		 * posts progress 100 with the DownloadManager id as referenceId.
		 */
		public DownloadProgress(int progress, int bookId, long referenceId) {
			this.progress = progress;

			this.bookId = bookId;

			this.referenceId = referenceId;
		}
	}

	public static final class CategoryOpened {

		public int categoryId;

		public CategoryOpened(int id) {
			categoryId = id;
		}

	}

	public static final class PanelRequested {

		public int buttonId;

		public PanelRequested(int id) {
			buttonId = id;
		}

	}

	public static final class SearchResultChosen {

	}

	public static final class BookUpdatesFound {

	}

	public static final class CloseRequested {

	}

	public static final class ShelfRefreshRequested {

	}

	public static final class PositionChanged {

		public int position;

		public PositionChanged(int position) {
			super();
			this.position = position;
		}

	}

	public static final class PageSelected {
		public int pageIndex;
		public String searchText;

		public PageSelected(int pageIndex, String searchText) {

			this.pageIndex = pageIndex;
			this.searchText = searchText;
		}

	}

	public static final class BooksDeleted {

		public List<Integer> bookIds = new LinkedList<Integer>();

		/**
		 * The ids are copied into the event's own list, so later changes to the caller's list do
		 * not reach it. A null collection throws.
		 */
		public BooksDeleted(List<Integer> collection) {
			bookIds.addAll(collection);
		}

	}

	public static final class BooksChanged {

	}

	public static final class SearchOpened {

	}

	public static final class DownloadFinished {

	}
}
