/*
 * Splits a book's HTML content, given as a tree of DataSource nodes, into numbered pages and shows
 * them in one TextView or in a two-page spread, with search, highlights, notes and bookmarks. The
 * static init(Application) must run before any instance is built, because the constructors read
 * stored pages from the database. loadContent either fills pageMap from those stored pages or, at
 * the view's first draw, splits every source on a worker thread. In that case it posts each page
 * into pageMap on the main thread and saves the pages afterwards. showPage and the next/previous
 * calls choose page numbers, and renderPage parses a source once, caches it in textCache and cuts
 * the page out by its stored offsets before adding spans. currentPage is shared by all of them and
 * is rewritten by each render.
 */
package com.mellevia.textViewer.out;

import android.app.Application;
import android.os.Handler;
import android.os.Looper;
import android.text.Html;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.text.style.UnderlineSpan;
import android.util.Pair;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.TextView;

import com.j256.ormlite.stmt.DeleteBuilder;
import com.mellevia.textViewer.helpers.CTagHandler;
import com.mellevia.textViewer.helpers.HighlightManager;
import com.mellevia.textViewer.helpers.MarkManager;
import com.mellevia.textViewer.helpers.PageLoader;
import com.mellevia.textViewer.helpers.PageSplitter;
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
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

@SuppressWarnings("unused")
final public class TextBook {
    public static int MRAK_DP_HEIGHT = 255;
    private static String packageName = "";
    /**
     * This is a LinkedHashMap so iteration follows insertion order. Search results depend on that
     * order. It is read and changed on the main thread only.
     */
    HashMap<Integer, TBookPages> pageMap = new LinkedHashMap<>();
    /**
     * The left or only page view; its context builds the tag handler and each PageSplitter is
     * created on it.
     */
    TextView textView;
    List<? extends DataSource> dataSources;
    LoadingTextContent loadingContent;
    protected CTagHandler tagHandler;
    private Integer bookId;
    /**
     * 1-based number of the page last rendered. In spread mode that is normally the right-hand
     * page, since showPage renders it second. setCurrentPage writes it unchecked, and loadContent
     * reads it as the page to restore.
     */
    private int currentPage = 1;
    private List<TBookPages> pagesList;
    private TextView pageNumberView;
    private IMarks marksListener;
    private IPageChanged pageChangedListener;
    private HighlightManager highlighter;
    private int noteDrawable;
    private ViewGroup noteContainer;
    /**
     *  true for a single page, false for a two-page spread
     */
    boolean singlePage = true;
    private ViewGroup secondNoteContainer;
    private TextView secondPageNumberView;
    private TextView secondTextView;

    /**
     * Maps "type_id" of a source to its whole parsed text, and a page is a subsequence of it.
     * Entries are only added, so each source is parsed once per instance; an empty parse is not
     * stored and is parsed again next time.
     */
    private HashMap<String, CharSequence> textCache = new HashMap<>();

    /**
     * In spread mode "en" puts odd pages on the left and even ones on the right, and any other
     * value swaps them. It also picks the locale used to format the page number.
     */
    private String locale = "en";

    private TextBook() {
    }

    /**
     * Single-page mode, with no page number view or note container; renderPage skips the number
     * until setmPageNumberTextView is called.
     */
    public TextBook(int bookId, List<? extends DataSource> dataSources, TextView textView) {
        this.dataSources = dataSources;
        this.textView = textView;
        this.bookId = bookId;
        init();
    }

    /**
     * Two-page spread; showPage writes to all four text views without null checks, so none may be
     * null.
     */
    public TextBook(int bookId, List<? extends DataSource> dataSources, TextView textView, TextView secondTextView, TextView pageNumberView, TextView secondPageNumberView, ViewGroup noteContainer, ViewGroup secondNoteContainer) {
        singlePage = false;
        this.textView = textView;
        this.secondTextView = secondTextView;
        this.pageNumberView = pageNumberView;
        this.secondPageNumberView = secondPageNumberView;
        this.noteContainer = noteContainer;
        this.secondNoteContainer = secondNoteContainer;
        this.dataSources = dataSources;
        this.bookId = bookId;
        init();
    }

    /**
     * Must run once before any instance is built, because init() throws unless the database helper
     * has been set up here.
     */
    public static synchronized void init(Application application) {
        TextBook.packageName = application.getPackageName();
        DataBaseHelper.init(application);
    }

    /**
     * Loads the stored pages filtered by bookId and singlePage, so splits are kept per layout
     * mode, and builds the tag handler and highlight manager.
     */
    final public void init() {
        if (!DataBaseHelper.isDataBaseCrated()) {
            throw new RuntimeException("data base not created yet,You must call init before create any instance of this class ");
        }
        pagesList = TBookPages.getPagesOfBookId(bookId, singlePage);
        tagHandler = new CTagHandler(textView.getContext());
        tagHandler.setTextViewContent(textView);
        highlighter = new HighlightManager();
    }

    /**
     * Reports the start, then either takes the stored pages as they are or, when none are stored,
     * splits the sources anew. onLoadingComplete gets the final page count in both cases. Only the
     * split path shows a page by itself, so after the stored path the caller must call showPage.
     */
    final public void loadContent(final LoadingTextContent loadingContent) {
        this.loadingContent = loadingContent;
        // Captured now because showing page 1 during splitting resets currentPage to 1; the saved
        // number is shown once all pages exist.
        final int restoredPage = currentPage;
        if (this.loadingContent != null) {
            this.loadingContent.onLoadingStart();
        }

        if (pagesList == null || pagesList.isEmpty()) {
            // Splitting waits for the view's first pre-draw, by which point it has been laid out,
            // because each PageSplitter is built on textView.
            textView.getViewTreeObserver().addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {
                @Override
                public boolean onPreDraw() {
                    // Removed first so the split runs once, although pre-draw fires on every
                    // frame.
                    textView.getViewTreeObserver().removeOnPreDrawListener(this);
                    // Splitting and parsing run off the main thread. Every view update, and every
                    // change to pageMap, which the main thread reads, is posted back to the main looper.
                    ExecutorService executor = Executors.newSingleThreadExecutor();
                    executor.execute(new Runnable() {
                        @Override
                        public void run() {
                            // Pages are numbered from 1 across all sources in loader order, so the
                            // second source's first page follows the first source's last page.
                            int page = 1;
                            // Worker-side copy of the new pages, written to the database after the
                            // UI work is posted, so pageMap itself is touched only on the main
                            // thread.
                            final HashMap<Integer, TBookPages> split = new LinkedHashMap<>();
                            // Posts to the main looper run in the order they are posted, so this
                            // clear comes before every put below.
                            new Handler(Looper.getMainLooper()).post(new Runnable() {
                                @Override
                                public void run() {
                                    pageMap.clear();
                                }
                            });
                            List<PageLoader> loaders = new LinkedList<>();
                            createPageLoaders(dataSources, loaders);
                            for (PageLoader l : loaders) {
                                l.run();
                                List<TBookPages> pages = l.getmPages();
                                if (pageMap != null)
                                    for (TBookPages p : pages) {
                                        p.setI_page_number(page);
                                        p.setB_portrait(singlePage);
                                        split.put(page, p);
                                        final int number = page;
                                        final TBookPages splitPage = p;
                                        new Handler(Looper.getMainLooper()).post(new Runnable() {
                                            @Override
                                            public void run() {
                                                pageMap.put(number, splitPage);
                                            }
                                        });
                                        // Page 1 is shown as soon as it is split, so reading can
                                        // start while splitting goes on. This post follows the put
                                        // for page 1, so it finds that page in pageMap.
                                        if (page == 1) {
                                            new Handler(Looper.getMainLooper()).post(new Runnable() {
                                                @Override
                                                public void run() {
                                                    showPage(1, null);
                                                }
                                            });
                                        }
                                        page++;
                                    }
                            }

                            // Queued after every put, so pageMap.size() is the full page count
                            // here. With restoredPage 7 and 20 pages, page 7 replaces page 1 at
                            // this point.
                            new Handler(Looper.getMainLooper()).post(new Runnable() {
                                @Override
                                public void run() {
                                    if (restoredPage > 1) showPage(restoredPage, null);
                                    if (TextBook.this.loadingContent != null)
                                        TextBook.this.loadingContent.onLoadingComplete(pageMap.size());
                                }
                            });
                            // A page that fails to save is logged and the rest are still saved; a
                            // later instance reads these rows in init instead of splitting again.
                            for (Map.Entry<Integer, TBookPages> pages : split.entrySet()) {
                                try {
                                    TBookPages.getsDao().createOrUpdate(pages.getValue());
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }
                        }
                    });
                    // shutdown lets the queued task finish and the thread end; it does not stop
                    // the split.
                    executor.shutdown();
                    // Returning true lets the current frame draw.
                    return true;
                }
            });
        } else {
            // Stored rows are keyed by their saved page number and iterate in pagesList order.
            for (TBookPages p : pagesList) {
                pageMap.put(p.getI_page_number(), p);
            }

            if (loadingContent != null)
                loadingContent.onLoadingComplete(pageMap.size());
        }

    }

    /**
     * Keeps page within 1..pageMap.size() and updates currentPage when it moves it. With an empty
     * map the second test turns 1 into 0, so the result is 0 and no page is found for it.
     */
    private int clampPage(int page) {
        if (page <= 0) {
            currentPage = 1;
            page = 1;
        }
        if (page > pageMap.size()) {
            page = pageMap.size();
            currentPage = pageMap.size();
        }
        return page;
    }

    /**
     * LEFT draws into the first set of views and RIGHT into the second. Cuts the page out of its
     * source's parsed text by start and end offsets and adds search and stored highlights. Then it
     * updates the page number and the listener, and places notes once the view has a layout.
     */
    private void renderPage(int pageNum, String key, TypeTarget type) {
        TextView view;
        TextView pagetv;
        ViewGroup container;
        if (type == TypeTarget.LEFT) {
            view = textView;
            pagetv = pageNumberView;
            container = noteContainer;
        } else {
            view = secondTextView;
            pagetv = secondPageNumberView;
            container = secondNoteContainer;
        }
        currentPage = clampPage(pageNum);

        // Looked up with the clamped number; when it is null, as with an empty map, the view is
        // left as it was.
        final TBookPages p = getBookPage(currentPage);
        if (p != null) {
            CharSequence s = "";
            int pageNumber = currentPage;
            if (pageNumber <= 0) {
                pageNumber = 1;
                currentPage = 1;
            }
            if (pageNumber > pageMap.size()) {
                pageNumber = pageMap.size();
                currentPage = pageMap.size();
            }
            TBookPages bookPage = pageMap.get(pageNumber);
            if (bookPage == null) {
                s = "";
            } else {

                // The cache is keyed by source, not by page, so all pages of one source share one
                // parse, and the stored offsets index into that parsed text.
                CharSequence cs = textCache.get(bookPage.getS_type() + "_" + bookPage.getI_type_id());

                if (cs == null) {

                    // On a miss, the source's raw content is found in the data source tree and
                    // parsed with tagHandler, the same handler given to each PageLoader.
                    String contenrt = findContentForPage(dataSources, bookPage, "");
                    cs = Html.fromHtml(contenrt, null, tagHandler);
                }
                // An empty parse is neither cached nor cut, so the page shows as empty text.
                if (!TextUtils.isEmpty(cs)) {
                    textCache.put(bookPage.getS_type() + "_" + bookPage.getI_type_id(), cs);
                    s = cs.subSequence(bookPage.getI_start_offset(), bookPage.getI_end_offset());
                }

            }
            // Search spans go on first, then handleHighLight adds this page's stored highlights.
            s = highlightSearchTerm(s, key);
            view.setText(highlighter.handleHighLight(s, p));
            if (pagetv != null) {
                // Produces e.g. "- 12 -"; "ar" is formatted with the English locale, so the digits
                // are those English formatting gives.
                pagetv.setText(new StringBuilder("- ").append(String.format(new Locale(locale.equalsIgnoreCase("ar") ? "en" : locale), "%d", currentPage)).append(" -"));
            }
            if (pageChangedListener != null) {
                pageChangedListener.onPageChanged(currentPage);
            }
            // Note placement needs the view's Layout. Before the first layout it is null, so the
            // check waits for the next global layout, and the listener removes itself there so it
            // runs once.
            if (view.getLayout() != null)
                highlighter.checkNote(p, container, view);
            else {
                final TextView finalView = view;
                final ViewGroup finalContainer = container;
                view.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                    @Override
                    public void onGlobalLayout() {
                        try {
                            finalView.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                        } catch (Exception ignored) {
                        }
                        highlighter.checkNote(p, finalContainer, finalView);
                    }
                });
            }
        }
    }

    /**
     * Returns s unchanged for a null key. Otherwise every match is underlined and given a fixed
     * foreground color, using the same regex as searchFor: marks are stripped from the key, and
     * marks in the text are allowed after each character.
     */
    private CharSequence highlightSearchTerm(CharSequence s, String key) {
        if (key != null) {
            Pattern p = Pattern.compile(buildSearchRegex(key.replaceAll("\\p{M}", "")));
            Spannable sp = new SpannableStringBuilder(s, 0, s.length());
            Matcher m = p.matcher(s);
            while (m.find()) {
                sp.setSpan(new UnderlineSpan(), m.start(), m.end(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                sp.setSpan(new ForegroundColorSpan(0xFFF65515), m.start(), m.end(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            }
            s = sp;
        }
        return s;
    }

    /**
     * Depth-first search of the source tree for a source whose type (case-insensitive) and id
     * match the page. The result is threaded through s, so a branch with no match keeps the value
     * found so far. When nothing matches, the incoming s is returned, which is "" from renderPage.
     */
    private String findContentForPage(List<? extends DataSource> childs, TBookPages bookPage, String s) {
        for (DataSource content : childs) {
            if (content.getContentType().equalsIgnoreCase(bookPage.getS_type()) && content.getContentId().equals(bookPage.getI_type_id())) {
                s = content.getContent();
                break;
            }
            if (content.getChilds() != null && !content.getChilds().isEmpty()) {
                s = findContentForPage(content.getChilds(), bookPage, s);
            }
        }
        return s;
    }

    /**
     * Builds one loader per source in pre-order, a parent before its children, which sets the page
     * numbering order. Each loader gets its own PageSplitter on textView and the shared
     * tagHandler.
     */
    private void createPageLoaders(List<? extends DataSource> dataSources, List<PageLoader> loaders) {
        for (DataSource source : dataSources) {

            PageLoader pageLoader = new PageLoader(bookId, source.getContent(),
                    source.getContentType(), source.getContentId(), tagHandler,
                    new PageSplitter(textView)
            );

            loaders.add(pageLoader);
            if (source.getChilds() != null && !source.getChilds().isEmpty()) {
                createPageLoaders(source.getChilds(), loaders);
            }
        }
    }

    /**
     * Sets the view for the left or only page number, and the locale, which also orders spread
     * pages.
     */
    public void setmPageNumberTextView(TextView textView, String locale) {
        this.pageNumberView = textView;
        this.locale = locale;
    }

    public void setLocale(String locale) {
        this.locale = locale;
    }

    public void setNoteContainerViewGroup(ViewGroup container) {
        this.noteContainer = container;
    }

    public void setNoteDrawable(int drawable) {
        this.noteDrawable = drawable;
    }

    /**
     * Numbers below 1 become 1. In spread mode the number becomes a pair: with "en", 3 or 4 gives
     * left 3 and right 4; with any other locale, left 4 and right 3. A side past the last page is
     * blanked. The mark flag is true if any page shown has a mark, and marksListener must be set
     * before this runs.
     */
    public void showPage(int pageNum, String key) {
        int mPageNum;
        if (pageNum <= 0) {
            mPageNum = 1;
        } else
            mPageNum = pageNum;

        Boolean hasMark = false;
        if (singlePage) {
            renderPage(mPageNum, key, TypeTarget.LEFT);
            // getCurrentBookPage reads currentPage, which renderPage has just set to the page it
            // drew.
            if (MarkManager.hasMark(getCurrentBookPage())) {
                hasMark = true;
            }

        } else {
            if (locale.equalsIgnoreCase("en")) {
                if (mPageNum % 2 == 0) {
                    mPageNum = pageNum - 1;
                } else {
                    pageNum = mPageNum + 1;
                }
            } else {
                if (mPageNum % 2 == 0) {
                    mPageNum = pageNum;
                    pageNum = pageNum - 1;
                } else {
                    pageNum = mPageNum++;
                }
            }
            // With 19 pages and a non-en locale, asking for 19 puts 20 on the left, which is
            // blanked, and 19 on the right.
            if (mPageNum <= pageMap.size()) {
                renderPage(mPageNum, key, TypeTarget.LEFT);
                if (MarkManager.hasMark(getCurrentBookPage())) {
                    hasMark = true;
                }
            } else {
                textView.setText("");
                pageNumberView.setText("");
            }
            // With "en" and 19 pages, asking for 19 gives left 19 and right 20, which is blanked.
            if (pageNum <= pageMap.size()) {
                renderPage(pageNum, key, TypeTarget.RIGHT);
                if (MarkManager.hasMark(getCurrentBookPage())) {
                    hasMark = true;
                }
            } else {
                secondTextView.setText("");
                secondPageNumberView.setText("");
            }
        }
        marksListener.hasMark(hasMark);
    }

    /**
     * Single mode steps one page, and renderPage clamps at the end. Spread mode steps two and
     * clamps, and showPage pairs the result again: with "en", 5 pages and current 4, 6 clamps to
     * 5, showing 5 and a blank right side.
     */
    public void showNext() {
        if (singlePage) {
            currentPage = currentPage + 1;
            showPage(currentPage, null);
        } else {
            currentPage += 2;
            currentPage = clampPage(currentPage);
            showPage(currentPage, null);
        }

    }

    /**
     * Single mode can reach 0, which showPage turns into 1; spread mode steps back two and clamps
     * at 1.
     */
    public void showPrevious() {
        if (singlePage) {
            currentPage = currentPage - 1;
            showPage(currentPage, null);
        } else {
            currentPage = currentPage - 2;
            currentPage = clampPage(currentPage);
            showPage(currentPage, null);
        }
    }

    /**
     * In spread mode this redraws the whole pair that contains currentPage.
     */
    public void refreshCurrentPage() {
        showPage(currentPage, null);
    }

    /**
     * A new text size or typeface leaves the stored splits too long or too short: they are dropped (those of
     * every book, all being read in the same style) and this book is split again at the next draw.
     */
    public void reloadContent() {
        TBookPages.clearTable();
        // With pagesList null, loadContent takes the split path, reusing the last loading
        // listener.
        pagesList = null;
        loadContent(loadingContent);
    }

    public int getPageSize() {
        return pageMap.size();
    }

    public int getCurrentPageNum() {
        return currentPage;
    }

    /**
     * The page at currentPage: the only page, or in spread mode normally the right-hand one.
     */
    public TBookPages getCurrentBookPage() {
        return pageMap.get(getCurrentPageNum());
    }

    /**
     * Picks the left or right member of the current pair, paired as in showPage. With "en" and
     * currentPage 4, left gives 3 and right gives 4; with another locale, left gives 4 and right
     * gives 3. Single mode ignores left.
     */
    public TBookPages getCurrentBookPage(boolean left) {
        int page = getCurrentPageNum();
        TBookPages bookPage;
        if (singlePage) {
            bookPage = getCurrentBookPage();
        } else {
            if (locale.equalsIgnoreCase("en")) {
                if (left) {
                    if (page % 2 == 0)
                        page--;
                } else {
                    if (page % 2 != 0)
                        page++;
                }
            } else {
                if (left) {
                    if (page % 2 != 0)
                        page++;
                } else {
                    if (page % 2 == 0)
                        page--;
                }
            }
            bookPage = pageMap.get(page);

        }
        return bookPage;
    }

    public TBookPages getBookPage(int page) {
        return pageMap.get(page);
    }

    public void setmImark(IMarks mImark) {
        this.marksListener = mImark;
    }

    public void setmIPageChanged(IPageChanged mIPageChanged) {
        this.pageChangedListener = mIPageChanged;
    }

    /**
     * Returns the live map, which changes as splitting posts pages.
     */
    public HashMap<Integer, TBookPages> getmPages() {
        return pageMap;
    }

    /**
     * Marks only the page at currentPage.
     */
    public void addToMarks() {
        MarkManager.addToMark(getCurrentBookPage());
    }

    public void removeFromMark() {
        MarkManager.removeFromMark(getCurrentBookPage());
        // In spread mode the left page's mark is removed too, so a mark on either side of the pair
        // is cleared.
        if (!singlePage && getCurrentBookPage(true) != null) MarkManager.removeFromMark(getCurrentBookPage(true));
    }

    public void deleteHighLight(TBookPages p, int start, int end) {
        highlighter.deleteHighLight(p, start, end);
    }

    public void setHighLight(TBookPages p, int start, int end, int color, String highlightedText) {
        highlighter.setHighLight(p, start, end, color, highlightedText);
    }

    public List<THiglight> getHighLightRangeFor(Integer bookId, String contentType, Integer contentId, int startOffset, int endOffset) {
        return highlighter.getHighLightRangeFor(bookId, contentType, contentId, startOffset, endOffset);
    }

    public void setHighLight(TBookPages p, int start, int end, int color, String highlightedText, String preNote, boolean clearNote, IHighLight listener) {
        highlighter.setHighLight(p, start, end, color, highlightedText, preNote, clearNote, listener);
    }

    public void setTags(Map<String, ITag> iTags) {
        tagHandler.setTags(iTags);
    }

    /**
     * Not clamped; set it before loadContent to reopen at a page, which is shown once splitting
     * ends.
     */
    public void setCurrentPage(int currentPage) {
        this.currentPage = currentPage;
    }

    /**
     * Removes this book's stored pages, highlights and marks by their fk_i_book_id column. Each
     * delete runs on its own, so one failure is logged and the others still run. Only database
     * rows change; an open instance keeps its pageMap.
     */
    public static void deleteBook(int bookId) {
        DeleteBuilder<TBookPages, Integer> builder;
        try {
            builder = TBookPages.getsDao().deleteBuilder();
            builder.where().eq("fk_i_book_id", bookId);
            builder.delete();
        } catch (SQLException e) {
            e.printStackTrace();
        }
        try {
            DeleteBuilder<THiglight, Integer> hbuilder = THiglight.getsDao().deleteBuilder();
            hbuilder.where().eq("fk_i_book_id", bookId);
            hbuilder.delete();
        } catch (SQLException e) {
            e.printStackTrace();
        }
        try {
            DeleteBuilder<TMark, Integer> hbuilder = TMark.getsDao().deleteBuilder();
            hbuilder.where().eq("fk_i_book_id", bookId);
            hbuilder.delete();
        } catch (SQLException e) {
            e.printStackTrace();
        }

    }

    /**
     * key must not be null. Each page's stored content is scanned in pageMap order, and only the
     * first match per page is recorded, as (start, end) within that content. Pages without a match
     * are left out.
     */
    public Map<Integer, Pair<Integer, Integer>> searchFor(String key) {
        key = key.replaceAll("\\p{M}", "");

        Pattern p = Pattern.compile(buildSearchRegex(key));
        Map<Integer, Pair<Integer, Integer>> data = new LinkedHashMap<>();
        for (Map.Entry<Integer, TBookPages> page : pageMap.entrySet()) {

            checkMatching(page.getValue().getS_content(), p, page.getKey(), data);
        }


        return data;
    }

    /**
     * Example: key "a.b" gives a\p{M}*\.\p{M}*b\p{M}*, so combining marks may follow any character
     * of the text.
     */
    private static String buildSearchRegex(String key) {
        String regex = "";
        for (int i = 0; i < key.length(); i++) {
            char ch = key.charAt(i);
            // non-alphanumeric characters are escaped so they match literally
            if (!Character.isLetterOrDigit(ch)) {
                regex += "\\";
            }
            regex += ch + "\\p{M}*";

        }
        // Each line groups letters given by their code points. Every letter of a group in the
        // regex becomes a character class of the whole group, so the key matches text written with
        // any letter of that group. No group shares a letter with a later one, so a class is never
        // rewritten.
        regex = regex.replaceAll("\u0643|\u06a9", "[\u0643\u06a9]");

        regex = regex.replaceAll("\u064a|\u0649|\u06cc", "[\u064a\u0649\u06cc]");

        regex = regex.replaceAll("\u0629|\u06c0", "[\u0629\u06c0]");

        regex = regex.replaceAll("\u0671|\u0627", "[\u0671\u0627]");
        return regex;
    }

    /**
     * Records only the first match, and a later call for the same page number replaces the entry.
     */
    public void checkMatching(String pageContent, Pattern p, int pageNumber, Map<Integer, Pair<Integer, Integer>> data) {

        Matcher m = p.matcher(pageContent);
        if (m.find()) {
            int start = m.start(), end = m.end();
            data.put(pageNumber, new Pair<>(start, end));
        }

    }

    /**
     * position is expected as "type<sep>id<sep>offset". String.split treats the separator as a
     * regex. Returns the first page of that source starting at or after offset (among the loaded
     * pages, or the stored ones before loadContent), 1 if none does, and -1 if either argument is
     * empty.
     */
    public int getPageNumber(String position, String splitcharacter) {
        // Example: "html_3_120" with "_" gives type html, id 3 and offset 120. A part that is
        // missing or not a number throws.
        if (!TextUtils.isEmpty(position) && !TextUtils.isEmpty(splitcharacter)) {
            String[] split = position.split(splitcharacter);
            String sType = split[0];
            Integer iResource = Integer.valueOf(split[1]);
            Integer offset = Integer.valueOf(split[2]);

            // Loaded pages are walked in pageMap order, which for split pages is ascending page
            // number.
            for (TBookPages p : pageMap.isEmpty() ? pagesList : pageMap.values()) {
                if (p.getS_type().equalsIgnoreCase(sType) && p.getI_type_id().equals(iResource) && p.getI_start_offset() >= offset) {
                    return p.getI_page_number();
                }

            }
            return 1;
        }
        return -1;
    }

    /**
     * Selects which set of views renderPage draws into.
     */
    enum TypeTarget {
        LEFT, RIGHT
    }
}
