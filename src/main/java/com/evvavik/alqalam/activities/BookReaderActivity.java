/*
 * Abstract base for a book-reading screen that loads a book's indexes, chapters and subjects,
 * pages its text through TextBook and keeps a seek bar, toolbar and two side menus in step with
 * the shown page. initPages must run before initReader: it loads the book data, links subjects
 * into chapters and chapters into indexes, and inflates the toolbar that initReader then wires up.
 * initReader builds the TextBook from views supplied by subclasses, then goes through
 * loadReferences to restorePosition, which picks the start page and loads the content. The last
 * position is saved per language in app preferences on every page change and after loading.
 * Subclasses supply the page views, the loading indicator and how font size, font family and text
 * colour are applied.
 */
package com.evvavik.alqalam.activities;

import android.animation.ValueAnimator;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.text.Html;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.jeremyfeinstein.slidingmenu.lib.SlidingMenu;
import com.evvavik.alqalam.R;
import com.evvavik.alqalam.activities.base.BaseActivity;
import com.evvavik.alqalam.activities.base.ReaderController;
import com.evvavik.alqalam.app.AlqalamApplication;
import com.evvavik.alqalam.app.AppEvents;
import com.evvavik.alqalam.controllers.PdfFile;
import com.evvavik.alqalam.controllers.text.BookDialogs;
import com.evvavik.alqalam.controllers.text.SeekBarPositioner;
import com.evvavik.alqalam.controllers.text.TagBuilder;
import com.evvavik.alqalam.db.tables.TBook;
import com.evvavik.alqalam.db.tables.TChapter;
import com.evvavik.alqalam.db.tables.TIndex;
import com.evvavik.alqalam.db.tables.TReference;
import com.evvavik.alqalam.db.tables.TSubject;
import com.evvavik.alqalam.fragments.SearchDialogFragment;
import com.evvavik.alqalam.utils.GeneralUtils;
import com.evvavik.alqalam.views.ReversedSeekBar;
import com.evvavik.alqalam.views.TextToolBar;
import com.mellevia.textViewer.interfaces.IMarks;
import com.mellevia.textViewer.interfaces.IPageChanged;
import com.mellevia.textViewer.interfaces.LoadingTextContent;
import com.mellevia.textViewer.models.TBookPages;
import com.mellevia.textViewer.out.TextBook;

import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Locale;

import nl.v.ImageView;
import nl.v.LinearLayout;

/**
 * Subclasses provide the header, footer and page views and the two page containers, and decide how
 * loading and text styling are shown.
 */
public abstract class BookReaderActivity extends BaseActivity
        implements ReaderController, SeekBarPositioner.PageSeekListener, SearchDialogFragment.SearchDialogListener {

    /**
     * Created in initReader and null until then, which is why the seek callbacks check it before
     * use.
     */
    protected TextBook textBook;

    /**
     * Inflated in initPages without a parent and only added to the R.id.toolbar container in
     * initReader.
     */
    TextToolBar toolBar;

    ReversedSeekBar seekBar;
    /**
     * Its height is the mark state: WRAP_CONTENT means the current page is unmarked, and
     * TextBook.MRAK_DP_HEIGHT in dp means it is marked; toggleMarks reads it to decide which way
     * to switch.
     */
    ImageView marksBar;
    /**
     * Gets the page background colour in setPageBackground.
     */
    View colorView;

    ImageView pageIndicatorView;
    LinearLayout pageContainer;

    /**
     * Shows the title of the index, chapter or subject of the page under the seek thumb while
     * dragging.
     */
    TextView subtitleView;

    /**
     * Shows the page number under the seek thumb while dragging.
     */
    nl.v.TextView pageNumberView;

    /**
     * Holds a left menu and a secondary right menu; the style setters and PositionChanged close it
     * with showContent.
     */
    protected SlidingMenu slidingMenu;

    /**
     * Wraps the seek bar; its progress is kept equal to the current page number.
     */
    protected SeekBarPositioner textController;

    /**
     * Read by initPages and initReader; getBookId unboxes it, so it must not be null when that is
     * called.
     */
    protected Integer bookId;

    protected TBook book;

    /**
     * Top level of the book outline; after initPages each index holds its own chapters when the
     * list is non-empty.
     */
    protected List<TIndex> indexes;

    /**
     * Holds the most recent list dialog; each of showIndex, pauseReading and showNotes replaces it
     * with a new one.
     */
    BookDialogs.BookListDialog pageDialog;

    @Override
    protected boolean initPages() {
        super.initPages();

        // tagBuilder must exist before initReader, because loadReferences adds notes to it.
        book = TBook.getById(bookId);
        tagBuilder = new TagBuilder(this);
        indexes = TIndex.getIndexOfBookId(bookId);
        chapters = TChapter.getChaptersOfBookId(bookId);
        subjects = TSubject.getSubjectsOfBookId(bookId);

        // Linking is skipped when the book has no indexes, so chapters and subjects then stay
        // unlinked.
        if (indexes != null && !indexes.isEmpty()) {

            // Every chapter gets a new list, so a second call replaces the links rather than
            // adding to them; for example a subject with i_chapter 5 goes only into the chapter
            // whose id is 5.
            for (TChapter chapter : chapters) {
                List<TSubject> chapterSubjects = new LinkedList<>();
                for (TSubject subject : subjects) {
                    if (subject.getI_chapter().equals(chapter.getPk_i_id()))
                        chapterSubjects.add(subject);
                }
                chapter.setSubjects(chapterSubjects);
            }

            // Same matching one level up: a chapter goes into the index whose id equals its
            // i_index.
            for (TIndex index : indexes) {
                List<TChapter> indexChapters = new LinkedList<>();
                for (TChapter chapter : chapters) {
                    if (chapter.getI_index().equals(index.getPk_i_id()))
                        indexChapters.add(chapter);
                }
                index.setChapters(indexChapters);
            }
        }


        // Only its listeners are set here; it is attached and handed the sliding menu in
        // initReader.
        toolBar = (TextToolBar) getLayoutInflater().inflate(R.layout.text_book_toolbar, null);
        toolBar.findViewById(R.id.toolbar_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        toolBar.findViewById(R.id.share_book).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                shareBook();
            }
        });

        return true;
    }

    protected final void initReader() {
        super.attachFragments();

        // This activity is the PageSeekListener, so dragging reaches onSeekProgress and releasing
        // reaches onSeekStop.
        textController = new SeekBarPositioner(this, seekBar, pageIndicatorView, pageContainer);

        // Uses the indexes loaded in initPages and the subclass view hooks; note the right
        // container is passed before the left one.
        textBook = new TextBook(bookId, indexes, getLeftPageView(), getRightPageView(),
                getHeaderView(), getFooterView(), getRightContainer(), getLeftContainer());

        // Exceptions are printed and not rethrown; one thrown inside loadReferences also skips the
        // rest of it, including restorePosition and the content load.
        try {
            loadReferences();
        } catch (Exception e) {
            e.printStackTrace();
        }

        slidingMenu = new SlidingMenu(this);
        // LEFT_RIGHT enables both the menu set below and the secondary menu.
        slidingMenu.setMode(SlidingMenu.LEFT_RIGHT);
        slidingMenu.setTouchModeAbove(2);
        slidingMenu.setShadowWidthRes(R.dimen.shadow_width);
        slidingMenu.setShadowDrawable(R.drawable.shadowleft);
        slidingMenu.setBehindOffsetRes(R.dimen.slidingmenu_offset);
        slidingMenu.setFadeDegree(0.35f);
        slidingMenu.attachToActivity(this, SlidingMenu.SLIDING_CONTENT, true);
        slidingMenu.setMenu(R.layout.fragment_textbook_left_menu);
        slidingMenu.setSecondaryMenu(R.layout.fragment_text_book_right);
        slidingMenu.setSecondaryShadowDrawable(R.drawable.shadowright);
        toolBar.setSlidingMenu(slidingMenu);
        slidingMenu.setOnClosedListener(new SlidingMenu.OnClosedListener() {
            @Override
            public void onClosed() {
                toolBar.onMenuClosed();
            }
        });
        // Touches on the toolbar are excluded from the menu's drag handling.
        slidingMenu.addIgnoredView(toolBar);
        toolBar.setReader(this);

        ((ViewGroup) findViewById(R.id.toolbar)).addView(toolBar);
        // The toolbar must already be in the view hierarchy here, and setHost below receives the
        // action bar this call creates.
        setSupportActionBar(toolBar);


        toolBar.setHost(getSupportActionBar());
        toolBar.refresh();
        toolBar.setBookId(bookId);
        toolBar.setBook(book);
    }

    /**
     * Notes must be added before restorePosition, which hands tagBuilder's tags to textBook.
     */
    protected void loadReferences() {

        List<TReference> refs = TReference.getForBook(bookId);
        tagBuilder.addNotes(refs);
        restorePosition();

    }

    protected void restorePosition() {

        // The selected language picks the TextBook locale and its stored position string; any
        // language other than fa or ar falls back to en.
        String position = "";
        if (AlqalamApplication.prefs.getSelectedLanguage().get().equalsIgnoreCase("fa")) {
            textBook.setLocale("fa");
            position = AlqalamApplication.prefs.getFaLastBookPosition().get();

        } else if (AlqalamApplication.prefs.getSelectedLanguage().get().equalsIgnoreCase("ar")) {
            textBook.setLocale("ar");
            position = AlqalamApplication.prefs.getArLastBookPosition().get();
        } else {
            textBook.setLocale("en");
            position = AlqalamApplication.prefs.getEnLastBookPosition().get();
        }

        // -1 means no saved page number applies.
        int pageNumber = -1;

        String lang = AlqalamApplication.prefs.getSelectedLanguage().get();
        // A saved page number is used only if the book saved for the selected language is this
        // same book.
        if (lang.equalsIgnoreCase(AlqalamApplication.LANG_AR) && AlqalamApplication.prefs.getLastBookIdAr().get() == bookId) {
            pageNumber = AlqalamApplication.prefs.getLastBookPageAr().get();
        } else if (lang.equalsIgnoreCase(AlqalamApplication.LANG_EN) && AlqalamApplication.prefs.getLastBookIdEn().get() == bookId) {
            pageNumber = AlqalamApplication.prefs.getLastBookPageEn().get();
        } else if (lang.equalsIgnoreCase(AlqalamApplication.LANG_FA) && AlqalamApplication.prefs.getLastBookIdFa().get() == bookId) {
            pageNumber = AlqalamApplication.prefs.getLastBookPageFa().get();
        }

        // On tablets the stored position, in the type,typeId,startOffset form written by
        // savePosition, is turned into a page number; a result above 1 wins, so saved page 12 with
        // a position on page 30 opens page 30, while a position on page 1 keeps page 12.
        if (getResources().getBoolean(R.bool.isTablet)) {
            int positionPage = textBook.getPageNumber(position, ",");

            if (positionPage > 1)
                pageNumber = positionPage;
        }


        // With no saved page TextBook keeps its own current page.
        if (pageNumber >= 0) {
            textBook.setCurrentPage(pageNumber);
            textController.setProgress(pageNumber);
        }
        // Must follow addNotes in loadReferences so the tags include the book's references.
        textBook.setTags(tagBuilder.getTags());

        textBook.setmImark(new IMarks() {
            @Override
            public void hasMark(boolean isThereMark) {

                // Uses the same two heights as toggleMarks, so the bar reflects whether the newly
                // shown page is marked.
                RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) marksBar.getLayoutParams();
                if (isThereMark) {
                    layoutParams.height = GeneralUtils.dpToPx(getBaseContext(), TextBook.MRAK_DP_HEIGHT);
                    marksBar.setLayoutParams(layoutParams);
                    marksBar.requestLayout();
                } else {
                    layoutParams.height = RelativeLayout.LayoutParams.WRAP_CONTENT;
                    marksBar.setLayoutParams(layoutParams);
                    marksBar.requestLayout();
                }
            }
        });

        textBook.setmIPageChanged(new IPageChanged() {
            @Override
            public void onPageChanged(int pageNumber) {

                // Every page change moves the seek bar and persists the new page.
                textController.setProgress(pageNumber);
                savePosition(bookId, pageNumber);

            }
        });

        textBook.loadContent(new LoadingTextContent() {
            @Override
            public void noGeneratedContentYet() {


            }

            @Override
            public void onLoadingStart() {
                showLoading();
            }

            @Override
            public void onLoadingComplete(int totalPages) {

                // Saving after the load stores the position of the page that was actually reached
                // once pagination is done.
                savePosition(bookId, textBook.getCurrentPageNum());

                // The seek range becomes the page count, so progress maps one to one onto page
                // numbers.
                textController.setMaxProgress(textBook.getPageSize());

                // The current page is applied to the seek bar again 300 ms later on the main
                // thread.
                new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
                    @Override
                    public void run() {

                        textController.setProgress(textBook.getCurrentPageNum());
                    }
                }, 300);

                hideLoading();
                textBook.showPage(textBook.getCurrentPageNum(), null);
            }
        });
    }


    protected final void shareBook() {
        // Formatting uses Locale.ENGLISH; the body joins the share label, the book's short HTML
        // body converted by Html.fromHtml, the title and a fixed tag, separated by blank lines.
        String shareTitle = String.format(Locale.ENGLISH, getString(R.string.share_email_title), book.getS_name());
        String shareText = String.format(Locale.ENGLISH, getString(R.string.share_book_label), book.getS_name()) + "\n\n" +
                Html.fromHtml(book.getS_minbody()) + "\n\n" +
                shareTitle + "\n\n" +
                getString(R.string.share_tag);

        shareText(shareTitle, shareText);
    }

    @Override
    public final void onSeekStop(int progress) {
        // Jumps to the page under the thumb once the drag ends.
        if (textBook != null)
            textBook.showPage(progress, null);
    }

    @Override
    public final void onSeekProgress(int progress) {

        if (textBook != null) {

            // Progress 0 is shown as page 1.
            if (progress == 0)
                progress = 1;

            pageNumberView.setText("" + progress);
            try {
                // The page used for the subtitle is clamped to the page count, so progress 250 in
                // a 200-page book looks up page 200 while the label still shows 250.
                int page = progress > 0 ? progress : 1;
                if (page > textBook.getPageSize())
                    page = textBook.getPageSize();
                TBookPages bookPage = textBook.getBookPage(page);
                // title of the index, chapter or subject the page belongs to
                String subtitle;
                // With no page found a fixed fallback text is shown; otherwise the page type
                // letter is matched to the TBook.Type names I, C or S and that item's title is
                // looked up. Any exception in the lookup is printed and the subtitle keeps its
                // previous text.
                if (bookPage == null)
                    subtitle = "\u062c\u0627\u0631\u064a ";
                else if (bookPage.getS_type().equalsIgnoreCase(TBook.Type.I.name()))
                    subtitle = findIndex(bookPage.getI_type_id()).getS_title();
                else if (bookPage.getS_type().equalsIgnoreCase(TBook.Type.C.name()))
                    subtitle = findChapter(bookPage.getI_type_id()).getS_title();
                else if (bookPage.getS_type().equalsIgnoreCase(TBook.Type.S.name()))
                    subtitle = findSubject(bookPage.getI_type_id()).getS_title();
                else
                    subtitle = "";
                subtitleView.setText(Html.fromHtml(subtitle));
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

    }

    @Override
    public final long getBookId() {
        return bookId;
    }


    @Override
    public final TextBook getTextBook() {
        return textBook;
    }

    public final TextToolBar getToolBar() {
        return toolBar;
    }

    /**
     * The position string comes from textBook's current page, not from the pageNumber argument:
     * type C, id 7, offset 1200 gives "C,7,1200". Book id and page are stored only when positive,
     * the position string always; only ar, en and fa store anything.
     */
    protected final void savePosition(int bookId, int pageNumber) {
        String lang = AlqalamApplication.prefs.getSelectedLanguage().get();
        TBookPages page = textBook.getCurrentBookPage();
        String pos = page.getS_type() + "," + page.getI_type_id() + "," + page.getI_start_offset();
        if (lang.equalsIgnoreCase(AlqalamApplication.LANG_AR)) {
            if (bookId > 0)
                AlqalamApplication.prefs.getLastBookIdAr().put(bookId);
            if (pageNumber > 0)
                AlqalamApplication.prefs.getLastBookPageAr().put(pageNumber);

            AlqalamApplication.prefs.getArLastBookPosition().put(pos);
        } else if (lang.equalsIgnoreCase(AlqalamApplication.LANG_EN)) {
            if (bookId > 0)
                AlqalamApplication.prefs.getLastBookIdEn().put(bookId);
            if (pageNumber > 0)
                AlqalamApplication.prefs.getLastBookPageEn().put(pageNumber);

            AlqalamApplication.prefs.getEnLastBookPosition().put(pos);
        } else if (lang.equalsIgnoreCase(AlqalamApplication.LANG_FA)) {
            if (bookId > 0)
                AlqalamApplication.prefs.getLastBookIdFa().put(bookId);
            if (pageNumber > 0)
                AlqalamApplication.prefs.getLastBookPageFa().put(pageNumber);

            AlqalamApplication.prefs.getFaLastBookPosition().put(pos);
        }
    }

    /**
     * Created in initPages; collects references as notes and is marked cancelled in onDestroy.
     */
    protected TagBuilder tagBuilder;


    /**
     * After jumping to the page, any open summary or list dialog is closed.
     */
    public void onEventMainThread(AppEvents.PositionChanged event) {
        onSeekStop(event.position);

        if (summaryDialog != null && summaryDialog.isShowing())
            summaryDialog.dismiss();

        if (pageDialog != null && pageDialog.isShowing())
            pageDialog.dismiss();

        // Also returns from any open side menu to the page content.
        slidingMenu.showContent(true);
    }

    public void onEventMainThread(AppEvents.DownloadProgress event) {
        int bookId = event.bookId;
        int percent = event.progress;
        // Progress events for other books are ignored.
        if (this.bookId == bookId) {
            toolBar.setDownloadProgress(percent);
        }
    }


    /**
     * Called when TextBook starts loading content.
     */
    protected abstract void showLoading();

    /**
     * Called when loading completes, before the current page is shown.
     */
    protected abstract void hideLoading();


    /**
     * A WRAP_CONTENT bar means unmarked: its height is animated over 300 ms from its measured
     * height to the mark height and the page is marked; otherwise it snaps back to WRAP_CONTENT
     * and the mark is removed.
     */
    protected final void toggleMarks() {

        if (textBook != null) {
            RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) marksBar.getLayoutParams();

            if (layoutParams.height == RelativeLayout.LayoutParams.WRAP_CONTENT) {

                ValueAnimator anim = ValueAnimator.ofInt(marksBar.getMeasuredHeight(), GeneralUtils.dpToPx(getBaseContext(), TextBook.MRAK_DP_HEIGHT));
                anim.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                    @Override
                    public void onAnimationUpdate(ValueAnimator valueAnimator) {
                        int val = (Integer) valueAnimator.getAnimatedValue();
                        RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) marksBar.getLayoutParams();
                        layoutParams.height = val;
                        marksBar.setLayoutParams(layoutParams);
                    }
                });

                anim.setDuration(300);
                anim.start();

                textBook.addToMarks();

            } else {
                layoutParams.height = RelativeLayout.LayoutParams.WRAP_CONTENT;
                marksBar.requestLayout();

                textBook.removeFromMark();
            }
        }
    }


    abstract nl.v.TextView getHeaderView();

    @Override
    public final void setFontSize(int size) {
        // Each setter first closes the side menus; reloadContent re-pages the text with the new
        // style.
        slidingMenu.showContent(true);
        // A null font name leaves the font family unchanged.
        applyStyle(size, null);
        AlqalamApplication.prefs.getFontSizeDp().put(size);
        textBook.reloadContent();
    }

    @Override
    public final void setTypeface(String fontName) {
        slidingMenu.showContent(true);
        // A size of -1 leaves the font size unchanged.
        applyStyle(-1, fontName);
        AlqalamApplication.prefs.getFontName().put(fontName);
        textBook.reloadContent();
    }

    @Override
    public final void setPageBackground(int color) {

        slidingMenu.showContent(true);
        colorView.setBackgroundColor(color);

        // Only black pages get white text; every other colour gets black text.
        if (color == Color.BLACK)
            applyTextColor(Color.WHITE);
        else
            applyTextColor(Color.BLACK);
    }

    /**
     * Built once on first showSummary and reused afterwards.
     */
    protected BookDialogs.BookSummaryDialog summaryDialog;

    @Override
    public final void showSummary() {
        if (summaryDialog == null)
            summaryDialog = new BookDialogs.BookSummaryDialog(this, bookId);
        if (!summaryDialog.isShowing())
            summaryDialog.show();
    }

    @Override
    public final void showIndex() {

        // The three list dialogs differ only in ListType: SUBJECT here, MARK for pauseReading and
        // HIGHLIGHT for showNotes.
        pageDialog = new BookDialogs.BookListDialog(this, bookId, textBook.getmPages(), BookDialogs.ListType.SUBJECT);
        pageDialog.show();
    }

    @Override
    public final void pauseReading() {
        pageDialog = new BookDialogs.BookListDialog(this, bookId, textBook.getmPages(), BookDialogs.ListType.MARK);
        pageDialog.show();
    }

    @Override
    public final void showNotes() {
        pageDialog = new BookDialogs.BookListDialog(this, bookId, textBook.getmPages(), BookDialogs.ListType.HIGHLIGHT);
        pageDialog.show();
    }

    protected abstract void applyFontFamily(String fontName);

    protected abstract void applyTextColor(int color);

    protected abstract void applyFontSize(int size);

    /**
     * A negative size or a null font name skips that part of the style.
     */
    private void applyStyle(int sizeDip, String fontType) {

        if (sizeDip >= 0)
            applyFontSize(sizeDip);

        if (fontType != null)
            applyFontFamily(fontType);
    }

    /**
     * Loaded in initPages and searched by findChapter and findSubject.
     */
    protected List<TChapter> chapters;
    protected List<TSubject> subjects;

    /**
     * Linear search by id; returns null when nothing matches, and the same holds for findChapter
     * and findSubject.
     */
    private TIndex findIndex(int id) {
        for (TIndex index : indexes) {
            if (index.getPk_i_id().equals(id))
                return index;
        }
        return null;
    }

    private TChapter findChapter(int id) {
        for (TChapter ch : chapters) {
            if (ch.getPk_i_id().equals(id))
                return ch;
        }
        return null;
    }


    private TSubject findSubject(int id) {
        for (TSubject sub : subjects) {
            if (sub.getPk_i_id().equals(id))
                return sub;
        }
        return null;
    }

    /**
     * The page views and containers below are requested once, when initReader builds the TextBook.
     */
    public abstract nl.v.TextView getLeftPageView();

    public abstract nl.v.TextView getRightPageView();

    public abstract nl.v.TextView getFooterView();

    public abstract ViewGroup getLeftContainer();

    public abstract ViewGroup getRightContainer();

    @Override
    public final void openPdf() {
        PdfFile.openPdf(bookId, this);
    }

    @Override
    public final HashMap<Integer, TBookPages> getPageMap() {
        // The static TextBookActivity.bookPages gets a new map filled with the current entries,
        // while the caller gets textBook's own map, not that copy.
        TextBookActivity.bookPages = new HashMap<>();
        TextBookActivity.bookPages.putAll(textBook.getmPages());
        return textBook.getmPages();
    }

    public final TBook getBook() {
        return book;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Clears the shared page map filled by getPageMap and marks tagBuilder as cancelled.
        TextBookActivity.bookPages = null;
        if (tagBuilder != null)
            tagBuilder.cancelled = true;
    }

}
