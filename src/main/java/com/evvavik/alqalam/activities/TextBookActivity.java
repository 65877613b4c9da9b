/*
 * Shows one text book for reading, joining a paged TextBook renderer to a toolbar, two sliding
 * side menus, a page seek bar, touch gestures and selection highlighting. initPages runs first: on
 * a tablet in landscape it hands the book to TextBookTwoPages_ and finishes, otherwise it loads
 * the book's indexes, chapters and subjects and nests them into a tree. attachFragments then
 * builds the controllers, restores the page last saved for the current language and starts loading
 * content. Page changes flow from TextBook back into the seek bar and into per-language
 * preferences, while seek moves, event handlers and menu actions flow into TextBook.showPage.
 */
package com.evvavik.alqalam.activities;

import android.animation.ValueAnimator;
import android.content.res.Configuration;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.text.Html;
import android.text.Layout;
import android.text.Selection;
import android.text.Spannable;
import android.text.method.ArrowKeyMovementMethod;
import android.text.method.MovementMethod;
import android.text.style.ClickableSpan;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.jeremyfeinstein.slidingmenu.lib.SlidingMenu;
import com.evvavik.alqalam.R;
import com.evvavik.alqalam.activities.base.BaseActivity;
import com.evvavik.alqalam.activities.base.ReaderController;
import com.evvavik.alqalam.app.AlqalamApplication;
import com.evvavik.alqalam.app.AppEvents;
import com.evvavik.alqalam.controllers.PdfFile;
import com.evvavik.alqalam.controllers.text.HighlightSelectionCallback;
import com.evvavik.alqalam.controllers.text.PageGestureListener;
import com.evvavik.alqalam.controllers.text.SeekBarPositioner;
import com.evvavik.alqalam.controllers.text.TagBuilder;
import com.evvavik.alqalam.controllers.text.BookDialogs.BookListDialog;
import com.evvavik.alqalam.controllers.text.BookDialogs.BookSummaryDialog;
import com.evvavik.alqalam.controllers.text.BookDialogs.ListType;
import com.evvavik.alqalam.db.tables.TBook;
import com.evvavik.alqalam.db.tables.TChapter;
import com.evvavik.alqalam.db.tables.TIndex;
import com.evvavik.alqalam.db.tables.TReference;
import com.evvavik.alqalam.db.tables.TSubject;
import com.evvavik.alqalam.fragments.SearchDialogFragment;
import com.evvavik.alqalam.utils.GeneralUtils;
import com.evvavik.alqalam.views.ReversedSeekBar;
import com.evvavik.alqalam.views.SelectionTool;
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
import java.util.Random;

import nl.v.ImageView;
import nl.v.LinearLayout;
import nl.v.RelativeLayout;

/**
 * Acts as the reader controller that the toolbar and menus call back into, and also listens to the
 * search dialog and the page seek bar.
 */
public class TextBookActivity extends BaseActivity implements ReaderController, SearchDialogFragment.SearchDialogListener, SeekBarPositioner.PageSeekListener {

    /**
     * Static, so it is shared by every instance: getPageMap refills it with a copy of the current
     * page map and onDestroy sets it to null.
     */
    public static HashMap<Integer, TBookPages> bookPages;
    /**
     * Unboxed in getBookId, attachFragments and onEventMainThread, so it must be set before those
     * run or they throw NullPointerException.
     */
    protected Integer bookId;
    TextToolBar toolBar;
    SelectionTool selectionTool;
    String tag = getClass().getSimpleName();
    nl.v.TextView titleTextView;
    nl.v.TextView footerView;
    boolean firstLoad = true;
    nl.v.TextView contentView;
    View backgroundView;
    ProgressBar progressBar;
    ReversedSeekBar seekBar;
    ImageView markView;
    RelativeLayout noteContainer;
    ImageView pageIndicatorView;
    protected TextBook textBook;
    protected HighlightSelectionCallback selectionHandler;
    protected TagBuilder tagBuilder;
    protected BookSummaryDialog summaryDialog;
    protected SeekBarPositioner pageController;
    protected SlidingMenu slidingMenu;
    BookListDialog pageChooserDialog;
    PageGestureListener gestureHandler;

    LinearLayout pageContainer;
    nl.v.TextView pageNumberView;
    TextView titleView;

    private TBook book;
    /**
     * Filled by initPages and searched by the find*ById helpers when the seek bar previews a page
     * title.
     */
    private List<TIndex> indexes;
    private List<TChapter> chapters;
    private List<TSubject> subjects;


    @Override
    public final long getBookId() {
        return bookId;
    }

    /**
     * Returns false after handing off to the two-page reader, and true once the lists and toolbar
     * have been prepared here.
     */
    @Override
    protected final boolean initPages() {
        super.initPages();
        boolean success = true;
        if (getResources().getBoolean(R.bool.isTablet) &&
                getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {

            // Passes the same book id on, so the two-page reader opens the same book.
            TextBookTwoPages_.intent(this)
                    .bookId(bookId)
                    .start();

            // Finishing here keeps this single-page reader out of the back stack, and the false
            // result tells the caller that setup stopped early.
            this.finish();
            success = false;

        } else {
            indexes = TIndex.getIndexOfBookId(bookId);
            chapters = TChapter.getChaptersOfBookId(bookId);

            subjects = TSubject.getSubjectsOfBookId(bookId);

            // Nesting runs only when at least one index exists, and in that case chapters and
            // subjects are iterated without a null check. Each pass compares every chapter with
            // every subject and every index with every chapter.
            if (indexes != null && !indexes.isEmpty()) {
                for (TChapter chapter : chapters) {
                    List<TSubject> chapterSubjects = new LinkedList<>();
                    for (TSubject subject : subjects) {
                        // Example: a subject whose chapter id is 7 lands in the list of the
                        // chapter whose primary id is 7.
                        if (subject.getI_chapter().equals(chapter.getPk_i_id())) {
                            chapterSubjects.add(subject);
                        }
                    }
                    chapter.setSubjects(chapterSubjects);
                }
                for (TIndex index : indexes) {
                    List<TChapter> indexChapters = new LinkedList<>();
                    for (TChapter chapter : this.chapters) {
                        if (chapter.getI_index().equals(index.getPk_i_id())) {
                            indexChapters.add(chapter);
                        }
                    }
                    index.setChapters(indexChapters);
                }
            }
            // Inflated with no parent; attachFragments later adds it to the toolbar container and
            // makes it the support action bar.
            toolBar = (TextToolBar) getLayoutInflater().inflate(R.layout.text_book_toolbar, null);

            toolBar.findViewById(R.id.toolbar_back).setOnClickListener(new View.OnClickListener() {
                @Override
                public final void onClick(View v) {
                    TextBookActivity.this.finish();
                }
            });
            toolBar.findViewById(R.id.share_book).setOnClickListener(new View.OnClickListener() {
                @Override
                public final void onClick(View v) {
                    TextBookActivity.this.shareBook();
                }
            });
        }
        return success;
    }

    /**
     * Relies on toolBar from initPages and on the content, seek bar and container views already
     * being bound, since it uses them without null checks.
     */
    @Override
    protected final void attachFragments() {
        super.attachFragments();
        slidingMenu = new SlidingMenu(this);

        // LEFT_RIGHT gives the left menu layout and a secondary right menu, each with its own
        // shadow drawable.
        slidingMenu.setMode(SlidingMenu.LEFT_RIGHT);
        slidingMenu.setTouchModeAbove(2);
        slidingMenu.setShadowWidthRes(R.dimen.shadow_width);
        slidingMenu.setShadowDrawable(R.drawable.shadowleft);
        slidingMenu.setBehindOffsetRes(R.dimen.slidingmenu_offset);
        slidingMenu.setFadeDegree(0.35f);
        slidingMenu.attachToActivity(TextBookActivity.this, SlidingMenu.SLIDING_CONTENT, true);
        slidingMenu.setMenu(R.layout.fragment_textbook_left_menu);
        slidingMenu.setSecondaryMenu(R.layout.fragment_text_book_right);
        slidingMenu.setSecondaryShadowDrawable(R.drawable.shadowright);
        toolBar.setSlidingMenu(slidingMenu);
        // Tells the toolbar when either menu closes, so the toolbar's menu state follows the
        // sliding menu.
        slidingMenu.setOnClosedListener(new SlidingMenu.OnClosedListener() {
            @Override
            public final void onClosed() {
                TextBookActivity.this.toolBar.onMenuClosed();
            }
        });
        // Touches on the toolbar are left out of the sliding menu's swipe handling.
        slidingMenu.addIgnoredView(toolBar);
        toolBar.setReader(this);

        // The loaded book is used at once for the title and selection reference, and later by
        // shareBook, so it must exist for this id.
        book = TBook.getById(bookId);
        ((ViewGroup) findViewById(R.id.toolbar)).addView(toolBar);
        setSupportActionBar(toolBar);
        toolBar.setHost(getSupportActionBar());
        toolBar.refresh();
        toolBar.setBookId(bookId);
        toolBar.setBook(book);
        tagBuilder = new TagBuilder(this);
        // Makes the links in the page text respond to taps through the shared
        // ClickableMovementMethod.
        contentView.setMovementMethod(ClickableMovementMethod.getInstance());
        pageController = new SeekBarPositioner(this, seekBar, pageIndicatorView, pageContainer);
        selectionHandler = new HighlightSelectionCallback(selectionTool, contentView, this);
        // In every language the gesture's next page maps to textBook.showPrevious and its previous
        // page to showNext, unlike showNextPage and showPreviousPage, which choose by language.
        gestureHandler = new PageGestureListener(this, contentView, new PageGestureListener.PageGestureCallback() {
            @Override
            public final boolean onTap() {
                // Toggles the toolbar and returns false.
                toolBar.toggleToolBar();
                return false;
            }

            @Override
            public final void nextPage() {
                if (textBook != null)
                    textBook.showPrevious();
            }

            @Override
            public final void previousPage() {
                if (textBook != null)
                    textBook.showNext();
            }

            // Picks one of the four colors with equal chance; setPageBackground gives white text
            // only for black and black text for the other three.
            @Override
            public final void onScaleEnded() {
                Random rand = new Random();
                List<Integer> backgrounds = new LinkedList<>();
                backgrounds.add(Color.BLACK);
                backgrounds.add(Color.WHITE);
                backgrounds.add(0xFFF8F1E3);
                backgrounds.add(0xFFAAAAAA);
                setPageBackground(backgrounds.get(rand.nextInt(backgrounds.size())));
            }
        });

        titleTextView.setText(book.getS_name());
        selectionTool.setReference(book.getS_name());
        textBook = new TextBook(bookId, indexes, contentView);
        String position = null;
        // Any language other than fa or ar falls back to the en locale and to the English saved
        // position string.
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
        // -1 means no saved page. A page is restored only when the last book id saved for the
        // current language equals this book, e.g. language ar, saved ar book 12 and bookId 12
        // gives the saved ar page.
        int page = -1;
        // Local copy that shadows the field, so the comparisons below use one unboxed int.
        int bookId = this.bookId;
        String currentlanguage = AlqalamApplication.prefs.getSelectedLanguage().get();
        if (currentlanguage.equalsIgnoreCase(AlqalamApplication.LANG_AR) && AlqalamApplication.prefs.getLastBookIdAr().get() == bookId) {
            page = AlqalamApplication.prefs.getLastBookPageAr().get();
        } else if (currentlanguage.equalsIgnoreCase(AlqalamApplication.LANG_EN) && AlqalamApplication.prefs.getLastBookIdEn().get() == bookId) {
            page = AlqalamApplication.prefs.getLastBookPageEn().get();
        } else if (currentlanguage.equalsIgnoreCase(AlqalamApplication.LANG_FA) && AlqalamApplication.prefs.getLastBookIdFa().get() == bookId) {
            page = AlqalamApplication.prefs.getLastBookPageFa().get();
        }
        // on tablets the saved position string takes precedence over the saved page
        if (getResources().getBoolean(R.bool.isTablet)) {
            // The position string has the form type,typeId,startOffset built in
            // saveReadingPosition, split on commas; only a result above 1 replaces the saved page.
            int pageNumber = textBook.getPageNumber(position, ",");
            if (pageNumber > 1) {
                page = pageNumber;
            }
        }
        // Zero is applied as well as any positive page; -1 leaves TextBook on its own starting
        // page.
        if (page >= 0) {
            textBook.setCurrentPage(page);
            pageController.setProgress(page);
        }
        textBook.setTags(tagBuilder.getTags());
        // Only fa gets its own footer numbering; ar and en both use the en form.
        if (AlqalamApplication.prefs.getSelectedLanguage().get().equalsIgnoreCase("fa")) {
            textBook.setmPageNumberTextView(footerView, "fa");
        } else {
            textBook.setmPageNumberTextView(footerView, "en");
        }
        textBook.setNoteContainerViewGroup(noteContainer);
        applyTextStyle(AlqalamApplication.prefs.getFontSizeDp().get(), AlqalamApplication.prefs.getFontName().get());
        // The two heights set here are the same ones toggleMark reads, where WRAP_CONTENT means
        // unmarked, so both places must keep using them together.
        textBook.setmImark(new IMarks() {
            @Override
            public final void hasMark(boolean isSet) {
                android.widget.RelativeLayout.LayoutParams params = (android.widget.RelativeLayout.LayoutParams) markView.getLayoutParams();

                if (isSet) {
                    params.height = GeneralUtils.dpToPx(getBaseContext(), TextBook.MRAK_DP_HEIGHT);
                    markView.setLayoutParams(params);
                    markView.requestLayout();
                } else {
                    params.height = ViewGroup.LayoutParams.WRAP_CONTENT;
                    markView.setLayoutParams(params);
                    markView.requestLayout();
                }

            }
        });
        // Every page turn updates the seek bar and writes the new reading position for the current
        // language.
        textBook.setmIPageChanged(new IPageChanged() {
            @Override
            public final void onPageChanged(int pageNumber) {
                pageController.setProgress(pageNumber);
                saveReadingPosition(TextBookActivity.this.bookId, pageNumber);

            }


        });
        loadReferences();
        // Content loads with the progress bar shown; on completion the position is saved, the seek
        // bar's maximum becomes the page count, progress is set again 300 ms later on this
        // thread's looper, and the current page is shown with no search text.
        textBook.loadContent(new LoadingTextContent() {
            @Override
            public final void onLoadingStart() {
                progressBar.setVisibility(View.VISIBLE);
            }

            @Override
            public final void onLoadingComplete(int totalPages) {
                saveReadingPosition(TextBookActivity.this.bookId, textBook.getCurrentPageNum());
                pageController.setMaxProgress(textBook.getPageSize());
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public final void run() {
                        pageController.setProgress(textBook.getCurrentPageNum());

                    }
                }, 300);
                progressBar.setVisibility(View.GONE);
                textBook.showPage(textBook.getCurrentPageNum(), null);
            }

            @Override
            public final void noGeneratedContentYet() {

            }


        });

    }

    /**
     * Adds this book's stored references as notes to the tag builder; protected so a subclass can
     * load a different set.
     */
    protected void loadReferences() {
        tagBuilder.addNotes(TReference.getForBook(bookId));
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    /**
     * Also reached through onEventMainThread for PositionChanged, so jumps from other screens use
     * the same path as the seek bar.
     */
    @Override
    public final void onSeekStop(final int position) {
        if (textBook != null)
            textBook.showPage(position, null);
    }

    /**
     * Runs while the seek bar is dragged: it updates the page label and previews the title without
     * changing page. Position 0 shows as 1, and the page looked up is clamped to 1..page count,
     * e.g. 250 with 240 pages shows label 250 but reads page 240.
     */
    @Override
    public final void onSeekProgress(int position) {
        if (textBook != null) {
            if (position == 0)
                position = 1;
            pageNumberView.setText(position + "");
            int page = position > 0 ? position : 1;
            if (page > textBook.getPageSize())
                page = textBook.getPageSize();
            TBookPages currentBookPage = textBook.getBookPage(page);
            titleView.setText(
                    Html.fromHtml(
                            currentBookPage == null ? "جاري "
                                    : currentBookPage.getS_type().equalsIgnoreCase(TBook.Type.I.name()) ? findIndexById(currentBookPage.getI_type_id()).getS_title()
                                    : currentBookPage.getS_type().equalsIgnoreCase(TBook.Type.C.name()) ? findChapterById(currentBookPage.getI_type_id()).getS_title()
                                    : currentBookPage.getS_type().equalsIgnoreCase(TBook.Type.S.name()) ? findSubjectById(currentBookPage.getI_type_id()).getS_title()
                                    : ""));
        }
    }

    /**
     * Linear search over the list built in initPages; returns null when no entry has that id. The
     * two helpers below work the same way.
     */
    private TIndex findIndexById(int id) {
        for (TIndex index : indexes) {
            if (index.getPk_i_id().equals(id)) {
                return index;
            }
        }
        return null;
    }

    private TChapter findChapterById(int id) {
        for (TChapter chapter : chapters) {
            if (chapter.getPk_i_id().equals(id)) {
                return chapter;
            }
        }
        return null;
    }

    private TSubject findSubjectById(int id) {
        for (TSubject subject : subjects) {
            if (subject.getPk_i_id().equals(id)) {
                return subject;
            }
        }
        return null;
    }

    /**
     * Closes the menus, applies the size in sp while keeping the font, stores it and reloads
     * content so pages are laid out again.
     */
    @Override
    public final void setFontSize(int value) {
        slidingMenu.showContent(true);

        applyTextStyle(value, null);
        AlqalamApplication.prefs.getFontSizeDp().put(value);
        textBook.reloadContent();
    }

    /**
     * -1 tells applyTextStyle to keep the current size and change only the font.
     */
    @Override
    public final void setTypeface(String type) {
        slidingMenu.showContent(true);

        applyTextStyle(-1, type);
        AlqalamApplication.prefs.getFontName().put(type);
        textBook.reloadContent();
    }

    /**
     * Not stored in preferences, so the color lasts only for this activity.
     */
    @Override
    public final void setPageBackground(int color) {
        slidingMenu.showContent(true);

        backgroundView.setBackgroundColor(color);
        if (color == Color.BLACK) {
            contentView.setTextColor(Color.WHITE);
            titleTextView.setTextColor(Color.WHITE);
            footerView.setTextColor(Color.WHITE);
        } else {

            contentView.setTextColor(Color.BLACK);
            titleTextView.setTextColor(Color.BLACK);
            footerView.setTextColor(Color.BLACK);
        }
    }

    /**
     * Created the first time it is needed and reused afterwards, shown only when not already
     * visible.
     */
    @Override
    public final void showSummary() {
        if (summaryDialog == null)
            summaryDialog = new BookSummaryDialog(this, bookId);
        if (!summaryDialog.isShowing())
            summaryDialog.show();
    }

    /**
     * A new list dialog is built on each call; the field keeps only the latest one so
     * PositionChanged can dismiss it. pauseReading and showNotes do the same with the MARK and
     * HIGHLIGHT lists.
     */
    @Override
    public final void showIndex() {
        pageChooserDialog = new BookListDialog(this, bookId, textBook.getmPages(), ListType.SUBJECT);
        pageChooserDialog.show();
    }

    @Override
    public final void pauseReading() {
        pageChooserDialog = new BookListDialog(this, bookId, textBook.getmPages(), ListType.MARK);
        pageChooserDialog.show();
    }

    @Override
    public final void showNotes() {
        pageChooserDialog = new BookListDialog(this, bookId, textBook.getmPages(), ListType.HIGHLIGHT);
        pageChooserDialog.show();
    }

    @Override
    public final TextBook getTextBook() {
        return textBook;
    }


    /**
     * Jumps to the chosen page, then closes any open summary or list dialog and the side menus so
     * the page is visible.
     */
    public void onEventMainThread(AppEvents.PositionChanged event) {
        onSeekStop(event.position);

        if (summaryDialog != null && summaryDialog.isShowing())
            summaryDialog.dismiss();
        if (pageChooserDialog != null && pageChooserDialog.isShowing())
            pageChooserDialog.dismiss();
        slidingMenu.showContent(true);
    }

    /**
     * Only progress for this book reaches the toolbar; events for other books are dropped.
     */
    public void onEventMainThread(AppEvents.DownloadProgress event) {
        int eventBookId = event.bookId;
        int progress = event.progress;
        if (bookId == eventBookId) {
            toolBar.setDownloadProgress(progress);
        }
    }

    /**
     * The body joins the share label, the book summary as plain text from its HTML, the title and
     * a share tag, with blank lines between. Locale.ENGLISH keeps the formatting the same in every
     * app language.
     */
    protected final void shareBook() {

        String title = String.format(Locale.ENGLISH, getString(R.string.share_email_title), book.getS_name());

        String body = String.format(Locale.ENGLISH, getString(R.string.share_book_label), book.getS_name())
                + "\n\n" + Html.fromHtml(book.getS_minbody()) + "\n\n"
                + title + "\n\n"
                + getString(R.string.share_tag);
        shareText(title, body);
    }

    /**
     * Does nothing until textBook exists. A WRAP_CONTENT height means unmarked: the marker then
     * grows to the mark height over 300 ms and the page is added to marks; otherwise it snaps back
     * and the mark is removed.
     */
    protected final void toggleMark() {
        if (textBook == null)
            return;
        final android.widget.RelativeLayout.LayoutParams params = (android.widget.RelativeLayout.LayoutParams) markView.getLayoutParams();
        if (params.height == ViewGroup.LayoutParams.WRAP_CONTENT) {
            ValueAnimator animator =
                    ValueAnimator.ofInt(markView.getMeasuredHeight(),
                            GeneralUtils.dpToPx(getBaseContext(), TextBook.MRAK_DP_HEIGHT));
            animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                @Override
                public final void onAnimationUpdate(ValueAnimator animation) {
                    int value = (Integer) animation.getAnimatedValue();
                    final android.widget.RelativeLayout.LayoutParams markParams = (android.widget.RelativeLayout.LayoutParams) markView.getLayoutParams();
                    markParams.height = value;
                    markView.setLayoutParams(markParams);
                }
            });
            animator.setDuration(300);
            animator.start();
            textBook.addToMarks();
        } else {
            params.height = ViewGroup.LayoutParams.WRAP_CONTENT;
            markView.requestLayout();
            textBook.removeFromMark();

        }
    }

    /**
     * A negative size keeps the current size and a null font keeps the current font; the font goes
     * to both the content and the title.
     */
    private void applyTextStyle(int sizeDip, String fontType) {

        if (sizeDip >= 0) {
            contentView.setTextSize(TypedValue.COMPLEX_UNIT_SP, sizeDip);
        }
        if (fontType != null) {
            contentView.setFontFromAssets(fontType);
            titleTextView.setFontFromAssets(fontType);
        }
    }

    @Override
    public final void openPdf() {
        PdfFile.openPdf(bookId, this);
    }

    /**
     * Refreshes the static copy and then returns TextBook's own map.
     */
    @Override
    public final HashMap<Integer, TBookPages> getPageMap() {
        bookPages = new HashMap<>();
        bookPages.putAll(textBook.getmPages());
        return textBook.getmPages();
    }

    /**
     * Shows the selected page and passes the search text along with it, then closes the side
     * menus.
     */
    public void onEventMainThread(AppEvents.PageSelected event) {
        textBook.showPage(event.pageIndex, event.searchText);
        slidingMenu.showContent(true);
    }

    /**
     * Callers pass the book id and the page number. Zero or negative values are not written, so
     * earlier stored values survive.
     */
    private void saveReadingPosition(int bookId, int page) {
        // The position string records the current page's type, type id and start offset, e.g.
        // C,14,3200, and is written every time; a language other than ar, en or fa saves nothing.
        // textBook must already have a current page.
        String currentlanguage = AlqalamApplication.prefs.getSelectedLanguage().get();
        TBookPages currentPage = textBook.getCurrentBookPage();
        String position = currentPage.getS_type()
                + ","
                + currentPage.getI_type_id()
                + ","
                + currentPage.getI_start_offset();
        if (currentlanguage.equalsIgnoreCase(AlqalamApplication.LANG_AR)) {
            if (bookId > 0) {
                AlqalamApplication.prefs.getLastBookIdAr().put(bookId);
            }
            if (page > 0) {
                AlqalamApplication.prefs.getLastBookPageAr().put(page);
            }

            AlqalamApplication.prefs.getArLastBookPosition().put(position);
        } else if (currentlanguage.equalsIgnoreCase(AlqalamApplication.LANG_EN)) {
            if (bookId > 0) {
                AlqalamApplication.prefs.getLastBookIdEn().put(bookId);
            }
            if (page > 0) {
                AlqalamApplication.prefs.getLastBookPageEn().put(page);
            }
            AlqalamApplication.prefs.getEnLastBookPosition().put(position);
        } else if (currentlanguage.equalsIgnoreCase(AlqalamApplication.LANG_FA)) {
            if (bookId > 0) {
                AlqalamApplication.prefs.getLastBookIdFa().put(bookId);
            }
            if (page > 0) {
                AlqalamApplication.prefs.getLastBookPageFa().put(page);
            }
            AlqalamApplication.prefs.getFaLastBookPosition().put(position);
        }
    }

    /**
     * Left empty with no super call, so nothing is written to the bundle, not even the view state
     * the Activity class would save.
     */
    @Override
    protected void onSaveInstanceState(Bundle outState) {
    }

    /**
     * In English this goes to TextBook's previous page; in any other language the direction is
     * swapped. showNextPage mirrors this.
     */
    final protected void showPreviousPage() {
        if (textBook != null) {
            if (AlqalamApplication.prefs.getSelectedLanguage().get().equalsIgnoreCase("en"))
                textBook.showPrevious();
            else
                textBook.showNext();
        }
    }

    final protected void showNextPage() {
        if (textBook != null) {
            if (AlqalamApplication.prefs.getSelectedLanguage().get().equalsIgnoreCase("en"))
                textBook.showNext();
            else
                textBook.showPrevious();
        }
    }

    /**
     * Flags the tag builder as cancelled, cancels and interrupts queued buildReference background
     * tasks, and clears the static page map before the base class tears down.
     */
    @Override
    protected void onDestroy() {
        if (tagBuilder != null)
            tagBuilder.cancelled = true;
        org.androidannotations.api.BackgroundExecutor.cancelAll("buildReference", true);
        bookPages = null;
        super.onDestroy();
    }

    /**
     * Movement method that lets clickable spans react to touches while keeping arrow key movement.
     */
    final static class ClickableMovementMethod extends ArrowKeyMovementMethod {
        /**
         * Created on first request and then shared by every TextView that uses it.
         */
        private static ClickableMovementMethod instance;

        public static MovementMethod getInstance() {
            if (instance == null) {
                instance = new ClickableMovementMethod();
            }
            return instance;
        }

        /**
         * Maps a touch to a text offset by removing the total padding and adding the scroll, e.g.
         * x 120 with 16 padding and no scroll gives 104, then finds the line at y and the offset
         * in that line at x.
         */
        @Override
        public final boolean
        onTouchEvent(TextView widget, Spannable buffer, MotionEvent event) {
            int action = event.getAction();

            if ((action == MotionEvent.ACTION_UP)
                    || (action == MotionEvent.ACTION_DOWN)) {
                int x = (int) event.getX();
                int y = (int) event.getY();

                x -= widget.getTotalPaddingLeft();
                y -= widget.getTotalPaddingTop();

                x += widget.getScrollX();
                y += widget.getScrollY();

                Layout layout = widget.getLayout();
                int line = layout.getLineForVertical(y);
                int off = layout.getOffsetForHorizontal(line, x);

                ClickableSpan[] link = buffer.getSpans(off, off, ClickableSpan.class);

                // On down the span's text is selected so it shows as pressed, on up its onClick
                // runs, and both are consumed. Moves, other actions and touches outside a span go
                // to the arrow-key handling.
                if (link.length != 0) {
                    if (action == MotionEvent.ACTION_UP) {
                        link[0].onClick(widget);
                    } else if (action == MotionEvent.ACTION_DOWN) {
                        Selection.setSelection(buffer, buffer.getSpanStart(link[0]),
                                buffer.getSpanEnd(link[0]));
                    }
                    return true;
                }
            }

            return super.onTouchEvent(widget, buffer, event);
        }
    }

}
