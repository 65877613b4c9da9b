package com.evvavik.alqalam.app;

import java.util.LinkedList;
import java.util.List;

/**
 * Event types posted through EventBus.getDefault().post(...). Handlers are onEventMainThread
 * methods that take one of these types.
 */
@SuppressWarnings("unused")
public final class AppEvents {

	public static final class ShelfUpdated {

	}

	public static final class FullscreenChanged {

		public boolean enabled = false;

		public FullscreenChanged(boolean enabled) {

			this.enabled = enabled;
		}
	}

	public static final class DownloadProgress {

		public int bookId;

		public int progress;

		public long referenceId;

		/**
		 * progress comes first and is a percentage; a completed download posts 100.
		 */
		public DownloadProgress(int progress, int bookId, long referenceId) {
			this.progress = progress;

			this.bookId = bookId;

			this.referenceId = referenceId;
		}
	}

	public static final class FontSizeChanged {

		public int fontSize;

		public FontSizeChanged(int textSize) {
			fontSize = textSize;
		}

	}

	public static final class BrightnessChanged {

		public int brightness;

		public BrightnessChanged(int brightValue) {
			brightness = brightValue;
		}

	}

	public static final class ContentReady {

	}

	public static final class CategoriesLoaded {

	}

	public static final class CloseRequested {

	}

	public static final class SyncStarted {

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
		public String pageName;

		public PageSelected(int pageIndex, String pageName) {

			this.pageIndex = pageIndex;
			this.pageName = pageName;
		}

	}

	public static final class FavoritesChanged {

		public List<Integer> favoriteIds = new LinkedList<Integer>();

		public FavoritesChanged(List<Integer> collection) {
			// Copies the entries, so later changes to the passed list do not affect the event. A
			// null collection throws.
			favoriteIds.addAll(collection);
		}

	}

	public static final class LanguageChanged {

	}

	public static final class DatabaseCopied {

	}

	public static final class DownloadFinished {

	}
}
