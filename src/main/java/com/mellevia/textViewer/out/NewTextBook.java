/*
 * Keeps one book's pages in memory, keyed by page number, and drives paging, search, marks,
 * highlights and deletion over them. The static init must run before any constructor call, since
 * the constructor throws unless the database helper reports it was created. The constructor reads
 * the stored pages for the book id and orientation, and loadContent copies them into the page map
 * that the lookups and search use. generatePages instead rebuilds that map on a worker thread and
 * saves each page. Navigation only moves currentPageNum and hands it to showPage, while marks,
 * highlights and tags are passed to helper objects.
 */
package com.mellevia.textViewer.out;

import android.app.Application;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Pair;

import com.j256.ormlite.stmt.DeleteBuilder;
import com.mellevia.textViewer.helpers.CTagHandler;
import com.mellevia.textViewer.helpers.HighlightManager;
import com.mellevia.textViewer.helpers.MarkManager;
import com.mellevia.textViewer.helpers.PageLoader;
import com.mellevia.textViewer.interfaces.DataSource;
import com.mellevia.textViewer.interfaces.IHighLight;
import com.mellevia.textViewer.interfaces.IMarks;
import com.mellevia.textViewer.interfaces.IPageChanged;
import com.mellevia.textViewer.interfaces.ITag;
import com.mellevia.textViewer.interfaces.LoadingTextContent;
import com.mellevia.textViewer.models.DataBaseHelper;
import com.mellevia.textViewer.models.TBookPages;
import com.mellevia.textViewer.models.THiglight;
import com.mellevia.textViewer.models.TMark;

import java.sql.SQLException;
import java.util.Collection;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Map.Entry;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public final class NewTextBook
{

	private List<TBookPages> bookPages;
	private static String packageName = "";
	protected CTagHandler tagHandler;

	private HighlightManager highLightHandler;
	/**
	 * Declared as HashMap but built as LinkedHashMap, so iteration follows insertion order, and
	 * search results and saving follow that order. A second page with the same number replaces the
	 * first.
	 */
	HashMap<Integer, TBookPages> pages = new LinkedHashMap<Integer, TBookPages>();// >>pages
																					// in
																					// this
																					// book
	private IMarks marks;
	private IPageChanged pageChangedListener;
	private Context context;
	/**
	 * 1-based and not checked against the page map, so getCurrentBookPage returns null when it
	 * names no stored page.
	 */
	private int currentPageNum = 1;// >>Curremt page index
	private Integer bookId;
	private List<? extends DataSource> dataSources; // >>DataSource Contains
														// All chapter

	LoadingTextContent loadingListener;
	/**
	 * Orientation used to select the stored pages and stamped on generated ones.
	 */
	boolean portrait = true;
	private HashMap<String, CharSequence> textCache = new HashMap<String, CharSequence>();
	private String language = "en";

	private NewTextBook()
	{
	}

	/**
	 * Only reads the stored pages into bookPages; the page map stays empty until loadContent or
	 * generatePages fills it. Throws RuntimeException if the database is not created yet.
	 */
	public NewTextBook(int bookId, List<? extends DataSource> dataSource,
			boolean porteit, Context context)
	{
		super();
		this.portrait = porteit;
		this.dataSources = dataSource;
		this.bookId = bookId;
		this.context = context;
		if (!DataBaseHelper.isDataBaseCrated())
		{
			throw new RuntimeException(
					"data base not created yet,You must call init before create any instance of this class ");
		}
		this.bookPages = TBookPages.getPagesOfBookId(this.bookId, portrait);
		tagHandler = new CTagHandler(context);
		highLightHandler = new HighlightManager();
	}

	/**
	 * Must run before any instance is built; it records the package name and sets up the database
	 * helper whose state the constructor checks.
	 */
	public synchronized static void init(Application applicationContext)
	{
		NewTextBook.packageName = applicationContext.getPackageName();
		DataBaseHelper.init(applicationContext);

	}

	/**
	 * Reports onLoadingStart, then either noGeneratedContentYet when nothing is stored or
	 * onLoadingComplete with the page count. With a null listener the pages are still copied but
	 * nothing is reported. The map is not cleared first, so a repeated call overwrites the same
	 * keys.
	 */
	public final void loadContent(LoadingTextContent l)
	{
		loadingListener = l;
		if (loadingListener != null)
			loadingListener.onLoadingStart();
		if (this.bookPages == null || this.bookPages.isEmpty())
		{
			if (loadingListener != null)
			{
				this.loadingListener.noGeneratedContentYet();
				return;
			}
		} else
		{

			for (TBookPages pge : bookPages)
			{
				// Keyed by the stored page number rather than list position, so gaps in the
				// numbering stay gaps.
				pages.put(pge.getI_page_number(), pge);
			}
			if (loadingListener != null)
			{
				loadingListener.onLoadingComplete(this.pages.size());
			}
		}

	}

	public final void generatePages()
	{
		// A new single-thread executor per call; the shutdown below lets the submitted task finish
		// and then ends the thread.
		ExecutorService executor = Executors.newSingleThreadExecutor();
		executor.execute(new Runnable()
		{

			@SuppressWarnings("unused")
			@Override
			public void run()
			{
				// Running counter shared across all loaders, so numbering starts at 1 and
				// continues from one loader's last page into the next loader's first page.
				int pageCountTotal = 1;
				pages.clear();// clear existing page
				Collection<PageLoader> loaders = new LinkedList<PageLoader>();
				for (PageLoader loader : loaders)
				{
					loader.run();
					List<TBookPages> dPages = loader.getmPages();
					if (pages != null)
					{
						for (TBookPages p : dPages)
						{
							p.setI_page_number(pageCountTotal);
							p.setB_portrait(portrait);
							pages.put(pageCountTotal, p);
							if (pageCountTotal == 1)
							{
								// showPage is posted to the main looper so it runs on the main
								// thread as soon as page 1 exists, without waiting for the
								// remaining pages.
								new Handler(Looper.getMainLooper()).post(new Runnable()
								{

									@Override
									public void run()
									{
										showPage(1);
									}
								});
							}
							pageCountTotal++;
						}
					}
				}
				// Posted before the save loop below, so the listener can receive the count while
				// pages are still being written.
				new Handler(Looper.getMainLooper()).post(new Runnable()
				{

					@Override
					public void run()
					{
						if (loadingListener != null)
						{
							loadingListener.onLoadingComplete(pages.size());
						}
					}
				});
				for (Entry<Integer, TBookPages> pge : pages.entrySet())
				{
					// Each page is saved on its own; a failed write is printed and the loop goes
					// on, so one bad page does not stop the others.
					try
					{
						TBookPages.getsDao().createOrUpdate(pge.getValue());// save
																			// page
																			// to
																			// book
																			// database
					} catch (Exception e)
					{
						e.printStackTrace();
					}
				}

			}
		});
		executor.shutdown();

	}

	public final void showPage(int i)
	{
		showPage(i, null);
	}

	public final void showPage(int index, String HighLight)
	{ //TODO implement me
	}

	/**
	 * Advances the counter first, then shows it; nothing here keeps it within 1 to getPageSize().
	 */
	public final void showNext()
	{
		currentPageNum++;
		showPage(currentPageNum);
	}

	/**
	 * Same as showNext in reverse, so the counter can drop below 1.
	 */
	public final void showPrevious()
	{
		currentPageNum--;
		showPage(currentPageNum);
	}

	public final void refreshCurrentPage()
	{
		showPage(this.currentPageNum);
	}

	public final int getPageSize()
	{
		return pages.size();
	}

	public final int getCurrentPageNum()
	{
		return currentPageNum;
	}

	public final TBookPages getCurrentBookPage()
	{
		return pages.get(getCurrentPageNum());
	}

	public final TBookPages getBookPage(int index)
	{
		return pages.get(index);
	}

	public final void setmImark(IMarks mImark)
	{
		this.marks = mImark;
	}

	public final void setmIPageChanged(IPageChanged mIPageChanged)
	{
		this.pageChangedListener = mIPageChanged;
	}

	/**
	 * Returns the live map itself, so changes made by callers alter this book's pages.
	 */
	public final HashMap<Integer, TBookPages> getmPages()
	{
		return pages;
	}

	// Mark Handling

	public final void addToMarks()
	{
		MarkManager.addToMark(getCurrentBookPage());
	}

	public final void removeFromMark()
	{
		MarkManager.removeFromMark(getCurrentBookPage());
	}

	// HIGHLIGHT HANDLING

	public final void deleteHighLight(TBookPages page, int start, int end)
	{
		this.highLightHandler.deleteHighLight(page, start, end);
	}

	public final void setHighLight(TBookPages page, int start, int end, int color, String highlightedText)
	{
		this.highLightHandler.setHighLight(page, start, end, color, highlightedText);
	}

	public final List<THiglight> getHighLightRangeFor(Integer bookId, String contentType, Integer contentId,
			int startOffset, int endOffset)
	{
		return this.highLightHandler.getHighLightRangeFor(bookId, contentType, contentId, startOffset, endOffset);
	}

	public final void setHighLight(TBookPages page, int start, int end, int color, String highlightedText,
			String preNote, boolean clearNote, IHighLight highLightListener)
	{
		this.highLightHandler.setHighLight(page, start, end, color, highlightedText, preNote, clearNote,
				highLightListener);

	}

	public final void setTags(Map<String, ITag> tagHandlers)
	{
		this.tagHandler.setTags(tagHandlers);
	}

	/**
	 * Only moves the counter; call refreshCurrentPage to display the new page.
	 */
	public final void setCurrentPage(int page)
	{
		this.currentPageNum = page;
	}

	/**
	 * Removes a book's pages, highlights and marks, matched on fk_i_book_id. Each delete has its
	 * own try block so a failing table does not stop the other two, and in-memory page maps of
	 * existing instances are left as they are.
	 */
	public static void deleteBook(int bookId)
	{
		try
		{
			DeleteBuilder<TBookPages, Integer> db = TBookPages.getsDao().deleteBuilder();
			db.where().eq("fk_i_book_id", bookId);
			db.delete();
		} catch (SQLException e)
		{
			e.printStackTrace();
		}
		try
		{
			DeleteBuilder<THiglight, Integer> db = THiglight.getsDao().deleteBuilder();
			db.where().eq("fk_i_book_id", bookId);
			db.delete();
		} catch (SQLException e)
		{
			e.printStackTrace();
		}
		try
		{
			DeleteBuilder<TMark, Integer> db = TMark.getsDao().deleteBuilder();
			db.where().eq("fk_i_book_id", bookId);
			db.delete();
		} catch (SQLException e)
		{
			e.printStackTrace();
		}
	}

	/**
	 * Returns, in page-map order, each matching page's number mapped to the start and end of its
	 * first match; pages without a match are left out, and an empty map means no hits.
	 */
	public final Map<Integer, Pair<Integer, Integer>> searchFor(String text)
	{
		// Marks are dropped from the query and then allowed after every character of the page
		// text, so diacritics are ignored on both sides.
		String stripShekel = text.replaceAll("\\p{M}", "");;
		String newText = "";
		for (int i = 0; i < stripShekel.length(); i++)
		{
			char ch = stripShekel.charAt(i);
			// regex metacharacters in the search text are matched literally
			String part = Character.isLetterOrDigit(ch) ? String.valueOf(ch) : Pattern.quote(String.valueOf(ch));
			// For the query a.b the pattern becomes a\p{M}*\Q.\E\p{M}*b\p{M}*, so the dot matches
			// only a literal dot.
			newText += (part + "\\p{M}*");
		}
		// Each group of interchangeable letters is replaced by a character class holding all of
		// them, so a query written with one form also finds the others. The groups share no
		// letters, so each pass rewrites only its own letters and never the classes inserted
		// earlier.
		String variantClass = ("[\u0643\u06a9]");
		String variantAlternatives = "\u0643|\u06a9";
		String regex = newText.replaceAll(variantAlternatives, variantClass);
		variantClass = ("[\u064a\u0649\u06cc]");// farsi transformation
		variantAlternatives = ("\u064a|\u0649|\u06cc");
		regex = regex.replaceAll(variantAlternatives, variantClass);
		variantClass = ("[\u0629\u06c0]");
		variantAlternatives = ("\u0629|\u06c0");
		regex = regex.replaceAll(variantAlternatives, variantClass);
		variantClass = ("[\u0671\u0627]");
		variantAlternatives = ("\u0671|\u0627");
		regex = regex.replaceAll(variantAlternatives, variantClass);
		Pattern pattern = Pattern.compile(regex);
		Map<Integer, Pair<Integer, Integer>> results = new LinkedHashMap<Integer, Pair<Integer, Integer>>();
		for (Entry<Integer, TBookPages> page : pages.entrySet())
		{
			checkMatching(page.getValue().getS_content(), pattern, page.getKey(), results);
		}
		return results;
	}

	/**
	 * Records only the first match on the page; later matches are ignored, and nothing is added
	 * when the page has no match.
	 */
	public final void checkMatching(String currentPage, Pattern pattern, int pageIndex,
			Map<Integer, Pair<Integer, Integer>> results)
	{
		Matcher m = pattern.matcher(currentPage);
		if (m.find())
		{
			int start = m.start();
			int end = m.end();
			results.put(pageIndex, new Pair<Integer, Integer>(Integer.valueOf(start), Integer.valueOf(end)));
		}
	}

}
