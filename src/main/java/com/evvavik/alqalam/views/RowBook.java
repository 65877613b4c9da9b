/*
 * Renders one book in a list, sends taps on it to the right action, and keeps the row in step with
 * downloads and with the bookshelf's offline selection mode. bind copies the book's fields and
 * loads the cover. It then reads the static download maps and PdfFile/BookIdList to choose the
 * progress views, the dimming and the new badge, and the alpha it leaves is what the touch
 * highlight restores. onClick picks, in order, a stop-download dialog, a selection toggle, the
 * text reader, the pdf viewer or the details pager. While attached, the row listens on the default
 * EventBus for progress events for its current book.
 */
package com.evvavik.alqalam.views;

import android.app.AlertDialog;
import android.app.DownloadManager;
import android.content.Context;
import android.content.DialogInterface;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;

import com.evvavik.alqalam.R;
import com.evvavik.alqalam.activities.PagerBookDetails_;
import com.evvavik.alqalam.activities.TextBookReader_;
import com.evvavik.alqalam.app.AlqalamApplication;
import com.evvavik.alqalam.app.AppEvents;
import com.evvavik.alqalam.controllers.BookIdList;
import com.evvavik.alqalam.controllers.DownloadObserver;
import com.evvavik.alqalam.controllers.PdfFile;
import com.evvavik.alqalam.db.tables.TBook;
import com.evvavik.alqalam.fragments.BookShelfFragment;
import com.mellevia.recycleview.Bindable;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;

import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.Map;

import de.greenrobot.event.EventBus;
import nl.v.ImageView;
import nl.v.RelativeLayout;
import nl.v.TextView;

public class RowBook extends RelativeLayout implements View.OnClickListener, Bindable {
    protected ImageView coverImage;
    protected TextView authorText;
    protected TextView titleText;
    protected ImageView newIcon;
    protected TextView categoryText;
    protected ProgressBar downloadProgress;
    protected TextView categoryLabel;
    protected TextView percentText;
    protected ProgressBar loadingBar;
    protected ImageView selectIcon;
    /**
     * Id of the bound book; onClick does nothing for ids of 0 or below, and progress events are
     * matched against it.
     */
    int bookId;
    /**
     * Cover alpha as left by bind or by the last finished download, 1 or 0.5; the press highlight
     * puts the cover back to this value.
     */
    float alpha;
    private String pdfPath;
    private String bookName;
    private String pdfFileName;
    /**
     * True when the book's s_hascontent count is above 0; together with BookIdList it decides
     * whether a tap opens the text reader.
     */
    boolean hasContent;
    /**
     * Set while this row's book has a download id or is receiving progress events; while it is
     * set, a tap only offers to stop the download.
     */
    private boolean downloading = false;
    /**
     * Shared by all rows: book id to DownloadManager download id, so a recycled row can find a
     * download started from another row.
     */
    public static Map<Integer, Long> downloadIds = new HashMap<>();
    /**
     * Shared by all rows: download id to the observer tracking that download.
     */
    public static Map<Long, DownloadObserver> downloadTasks = new HashMap<>();
    String className = this.getClass().getSimpleName();

    public RowBook(Context context) {
        super(context);
    }

    public RowBook(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public RowBook(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    // Forgets the book whose running download has the given id
    public static void removeDownloadId(long downloadId) {
        // -1 stands for no match; the lookup by value scans every entry and stops at the first
        // book mapped to this download id.
        int bookIdKey = -1;
        if (downloadIds.containsValue(downloadId)) {
            for (Map.Entry<Integer, Long> entry : downloadIds.entrySet()) {
                if (entry.getValue().equals(downloadId)) {
                    bookIdKey = entry.getKey();
                    break;
                }
            }
        }
        if (bookIdKey >= 0)
            downloadIds.remove(bookIdKey);
    }

    /**
     * Drops the observer kept for the given download id; an unknown id leaves the map unchanged.
     */
    public static void removeDownloadTask(long downloadId) {
        if(downloadTasks==null&&downloadTasks.isEmpty()) return;
        if (downloadTasks.containsKey(downloadId)) {
            downloadTasks.remove(downloadId);
        }
    }

    @Override
    public final void bind(Object item) {
        // The item must be a TBook; any other type fails on this cast.
        TBook book = (TBook) item;
        hasContent = book.getS_hascontent()>0 ? true : false;
        bookName = book.getS_name();
        bookId = book.getPk_i_id().intValue();
        pdfPath = book.getPdfFile();
        pdfFileName=book.getS_pdf_file();

        // The loading spinner is hidden once the image request ends in any way: success, failure
        // or cancel.
        AlqalamApplication.imageLoader.displayImage(
                book.getImgFull(), coverImage,
                new SimpleImageLoadingListener() {

                    @Override
                    public void onLoadingFailed(String imageUri, View view, com.nostra13.universalimageloader.core.assist.FailReason failReason) {
                        loadingBar.setVisibility(View.GONE);
                    }

                    @Override
                    public void onLoadingComplete(String imageUri, View view, android.graphics.Bitmap loadedImage) {
                        loadingBar.setVisibility(View.GONE);
                    }

                    @Override
                    public void onLoadingCancelled(String imageUri, View view) {
                        loadingBar.setVisibility(View.GONE);
                    }

                });

        // Title and author views may be absent from the layout, so each is filled only if it was
        // found.
        if (titleText != null)
            titleText.setText(book.getS_name());
        if (authorText != null)
            authorText.setText(book.getAuthorName());
        // The category label follows the category text: both show when the book has categories,
        // and both hide otherwise.
        if (categoryText != null) {
            if (!TextUtils.isEmpty(book.getCats())) {
                categoryText.setText(book.getCats());
                categoryText.setVisibility(View.VISIBLE);
                if (categoryLabel != null)
                    categoryLabel.setVisibility(View.VISIBLE);
            } else {
                categoryText.setVisibility(View.GONE);
                if (categoryLabel != null)
                    categoryLabel.setVisibility(View.GONE);
            }
        }
        // A book with an entry in downloadIds counts as downloading, and the row shows the current
        // percent (a progress of 42 becomes "42%") and both progress views. Without an entry, both
        // views are hidden and the text is cleared, because this row may have shown another book's
        // download before.
        int id=bookId;
        Long downloadId = downloadIds.get(id);
        if (!downloadIds.isEmpty() && downloadId != null) {
            downloading = true;
            int percent= DownloadObserver.checkDownloadProgress(downloadId, id, false);
            percentText.setText(percent+"%");
            if(percentText.getVisibility()==View.GONE)
                percentText.setVisibility(View.VISIBLE);
            if(downloadProgress.getVisibility()==View.GONE)
                downloadProgress.setVisibility(View.VISIBLE);
        }else {
            percentText.setText("");
            if(percentText.getVisibility()==View.VISIBLE)
                percentText.setVisibility(View.GONE);

            downloading = false;
            if(downloadProgress.getVisibility()==View.VISIBLE)
                downloadProgress.setVisibility(View.GONE);
        }
        // The local pdf for this book, or null; it drives both the dimming and the new badge
        // below.
        PdfFile pdf = PdfFile.getPdfById(id);
        // Books that are neither downloaded as pdf nor available as text are dimmed
        if( pdf== null && !BookIdList.containsBookId(id)) {
            if(coverImage.getAlpha()!=0.5f)
                coverImage.setAlpha(0.5f);
        }else{
            if(coverImage.getAlpha()!=1f)
                coverImage.setAlpha(1f);
        }

        // The new badge shows only for a pdf that exists and has not been opened yet.
        if(pdf!=null&&!pdf.isOpenedBefore()) {
            if(newIcon.getVisibility()==View.GONE)
                newIcon.setVisibility(View.VISIBLE);
        }else {
            if(newIcon.getVisibility()==View.VISIBLE)
                newIcon.setVisibility(View.GONE);
        }
        // Remembered so the touch listener can put the cover back to this alpha after release.
        this.alpha=coverImage.getAlpha();
        // In the bookshelf's offline mode, each row shows a select marker whose background
        // reflects whether this id is in the shared selectedIds set.
        if(BookShelfFragment.offlineMode) {
            selectIcon.setVisibility(VISIBLE);
            selectIcon.setBackgroundResource(BookShelfFragment.selectedIds != null && BookShelfFragment.selectedIds.contains(bookId) ? R.drawable.shape_selected : R.drawable.shape_un_selected_book);
        }else {
            selectIcon.setVisibility(GONE);
        }

    }

    @Override
    public void onClick(View view){
        // The branches below run in a fixed order and each one returns, so a tap triggers only one
        // action: a downloading book never opens, and offline mode only toggles selection.
        if (bookId > 0) {
            if (downloading) {
                new AlertDialog.Builder(getContext())
                        .setTitle(bookName)
                        .setMessage(getResources().getString(R.string.stop_download_msg))
                        .setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                // Confirming stops the download in three places: the app's own
                                // task for this book, the DownloadManager entry and both static
                                // maps. DownloadFinished is then posted so listeners can refresh.
                                DownloadManager downloadManager = (DownloadManager) getContext().getSystemService(Context.DOWNLOAD_SERVICE);
                                Long downloadId = downloadIds.get(RowBook.this.bookId);
                                AlqalamApplication.cancelDownloadTask(RowBook.this.bookId);
                                // If the download has already left the map, only the app task is
                                // cancelled and no event is posted.
                                if (downloadId != null) {
                                    downloadManager.remove(downloadId);
                                    removeDownloadId(downloadId);
                                    removeDownloadTask(downloadId);
                                    EventBus.getDefault().post(new AppEvents.DownloadFinished());
                                }
                            }
                        })
                        .setNegativeButton(android.R.string.no, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {

                            }
                        })
                        .setIcon(android.R.drawable.ic_dialog_alert).show();
                return;
            } else if (BookShelfFragment.offlineMode) {
                // selectedIds is created on first use; the tap adds the id if it is absent or
                // removes it if present, and the marker is updated to match.
                if (BookShelfFragment.selectedIds==null) BookShelfFragment.selectedIds = new HashSet<>();
                if (BookShelfFragment.selectedIds.contains(bookId)) {
                    BookShelfFragment.selectedIds.remove(bookId);
                    selectIcon.setBackgroundResource(R.drawable.shape_un_selected_book);
                } else {
                    selectIcon.setBackgroundResource(R.drawable.shape_selected);
                    BookShelfFragment.selectedIds.add(bookId);
                }
                return;
            } else if (hasContent && BookIdList.containsBookId(bookId)) {
                TextBookReader_.intent(getContext()).bookId(bookId).start();
                return;
            } else if (PdfFile.openPdf(bookId, getContext())) {
                return;
            }
            // The parent's tag must be a LinkedList of book ids or null; it is passed as the ids
            // extra so the details pager gets the listed books.
            ViewGroup parent = (ViewGroup)view.getParent();
            LinkedList<Integer> ids = (LinkedList<Integer>) parent.getTag();
            PagerBookDetails_.intent(getContext()).bookId(bookId).extra("ids", ids).start();

        }
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Registering only while attached sends progress events to rows on screen; unregistering
        // on detach stops the bus from holding detached rows.
        EventBus.getDefault().register(this);
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        EventBus.getDefault().unregister(this);
    }

    /**
     * Runs on the main thread for each DownloadProgress post; a row whose book id differs ignores
     * it, so every row can listen to all downloads.
     */
    public void onEventMainThread(AppEvents.DownloadProgress event) {
        int id = event.bookId;
        int percent=event.progress;
        if(bookId==id) {
            percentText.setText(percent + "%");
            downloading=true;
            if(percentText.getVisibility()==GONE)
                percentText.setVisibility(VISIBLE);
            if(downloadProgress.getVisibility()==View.GONE)
                downloadProgress.setVisibility(View.VISIBLE);
            // -1 signals that the download has ended
            if (percent == -1) {
                // On the end signal, both progress views are hidden again. If the book is now in
                // BookIdList, the badge shows and the cover is undimmed, and alpha is updated so
                // the touch listener restores full opacity.
                downloading = false;
                percentText.setVisibility(GONE);
                downloadProgress.setVisibility(View.GONE);
                if (BookIdList.containsBookId(bookId)) {
                    newIcon.setVisibility(View.VISIBLE);
                    alpha = 1f;
                    if (coverImage.getAlpha() != 1f)
                        coverImage.setAlpha(1f);
                }
            }
        }
    }



}
