/*
 * Shows one book's cover, name, author and HTML description, and offers favorite, download, index
 * and share actions for it. The book row is looked up by bookId in onCreate and again in
 * populateViews if the first lookup left it null. populateViews then fills the views that the
 * subclass has bound. The favorite icon follows ReadingList membership. The download icon and
 * startDownload both branch on whether the book has content and is not yet in BookIdList. Both
 * share actions build a text from string resources and the plain-text description, then hand it to
 * ShareHelper.
 */
package com.evvavik.alqalam.fragments;

import android.app.DownloadManager;
import android.content.Context;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.text.Html;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebView;

import com.evvavik.alqalam.R;
import com.evvavik.alqalam.activities.FragmentHolderActivity;
import com.evvavik.alqalam.activities.FragmentHolderActivity_;
import com.evvavik.alqalam.app.AlqalamApplication;
import com.evvavik.alqalam.app.AppEvents;
import com.evvavik.alqalam.controllers.BookIdList;
import com.evvavik.alqalam.controllers.DownloadObserver;
import com.evvavik.alqalam.controllers.PdfFile;
import com.evvavik.alqalam.controllers.ReadingList;
import com.evvavik.alqalam.controllers.ShareHelper;
import com.evvavik.alqalam.db.tables.TBook;
import com.evvavik.alqalam.db.tables.TIndex;
import com.evvavik.alqalam.fragments.base.BaseFragment;
import com.evvavik.alqalam.views.RowBook;

import java.io.File;
import java.util.List;
import java.util.Locale;

import de.greenrobot.event.EventBus;
import nl.v.ImageView;
import nl.v.TextView;

public class BookDetailsFragment extends BaseFragment {

    /**
     * View fields stay null here and are assigned from the layout before populateViews runs.
     */
    protected ImageView coverView;
    protected TextView nameView;
    protected TextView authorView;
    protected WebView webView;
    protected TextView favoriteButton;
    protected TextView downloadButton;
    protected TextView indexButton;

    /**
     * Null until a lookup succeeds; populateViews returns early while it is still null.
     */
    protected TBook book;
    /**
     * Prefix to which the numeric book id is appended at the start of the Facebook share text.
     */
    public static String bookViewUrl = "http://www.library.example/view/book/";

    /**
     * Primary key used for the book lookup, for ReadingList membership and for the index query; it
     * must be set before onCreate.
     */
    protected int bookId;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        try {
            // Lookup errors are printed and swallowed, which leaves book null for populateViews to
            // retry.
            book = TBook.getDao().queryForId(bookId);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    protected final void populateViews() {

        if (book == null) {
            try {
                book = TBook.getDao().queryForId(bookId);
            } catch (Exception e) {
                e.printStackTrace();
            }
            if (book == null)
                return;
        }

        // The image loader loads the cover into the ImageView asynchronously, with no display
        // options and no listeners.
        AlqalamApplication.imageLoader.displayImage(book.getImgFull(), new com.nostra13.universalimageloader.core.imageaware.ImageViewAware(coverView), null, null, null);

        // Concatenating with an empty string turns a null name into the text "null" instead of
        // passing null.
        nameView.setText(book.getS_name() + "");
        authorView.setText("\"" + book.getAuthorName() + "\"");
        String descStr = book.getS_minbody();
        // HTML markup in the description is reduced to plain text before the text is placed in the
        // page.
        descStr = Html.fromHtml(book.getS_minbody()).toString();
        descStr = descStr + "\n\n";
        // A transparent background lets the white page text show over whatever lies behind the
        // WebView.
        webView.setBackgroundColor(Color.TRANSPARENT);
        webView.setLayerType(View.LAYER_TYPE_NONE, null);
        webView.getSettings().setDefaultTextEncodingName("utf-8");

        webView.setWebChromeClient(new WebChromeClient());

        String html = "<html><head>";
        html += "<meta charset=\"UTF-8\">";
        html += "</head> ";
        // The font URL is relative, so it resolves against the asset base URL passed to
        // loadDataWithBaseURL below.
        html += "<style type=\"text/css\">@font-face{ font-family:'myface';font-weight:normal;font-style:normal;src:url('fonts/arial.ttf') ;}</style>";
        // Text runs ltr only when the selected language equals "en", ignoring case; any other
        // value gives rtl.
        html += "<body dir=\"" + (AlqalamApplication.prefs.getSelectedLanguage().get().equalsIgnoreCase("en") ? "ltr" : "rtl") + "\" " + "style=\"font-family: 'myface'; font-size:16px;text-align:justify;color:#FFFFFF;line-height: 140%; \"" + ">";
        html += "<p style=\"font-family: 'myface'; font-size:20px;text-align:center;color:#FFFFFF;line-height: 140%;\">" + book.getS_name() + "</p>" + "<p style=\"font-family: 'myface'; font-size:20px;text-align:center;color:#FFFFFF;line-height: 140%;\">" + book.getAuthorName() + "</p>";
        html += descStr;
        html += "</body></html>";
        webView.loadDataWithBaseURL("file:///android_asset/", html, "text/html; charset=utf-8", "UTF-8", null);

        if (ReadingList.containsBookId(bookId)) {
            favoriteButton.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.ic_favorite_on, 0, 0);
        } else
            favoriteButton.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.ic_favorite_off, 0, 0);

        // For example, s_hascontent 1 with the id absent from BookIdList shows ic_download, while
        // s_hascontent 0 or an id already listed shows ic_pdf_download. startDownload branches on
        // the same test.
        if (book.getS_hascontent() > 0 && !BookIdList.containsBookId(book.getPk_i_id())) {
            downloadButton.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.ic_download, 0, 0);
        } else {
            downloadButton.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.ic_pdf_download, 0, 0);
        }

        List<TIndex> indexes = TIndex.getIndexOfBookId(bookId);

        // When there are no index rows, this code gives the button the normal drawable and gray
        // text but no click listener.
        if (indexes != null && !indexes.isEmpty()) {
            indexButton.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    // Opens the holder activity in INDEX mode for this book, passing the mode as
                    // the enum constant's name string.
                    FragmentHolderActivity_.intentBuilder(getActivity()).bookId(Integer.valueOf(bookId)).viewMode(FragmentHolderActivity.ViewMode.INDEX.name()).start();
                }
            });
        } else {
            indexButton.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.btn_index_normal, 0, 0);
            indexButton.setTextColor(Color.parseColor("#AAAAAA"));
        }
    }

    /**
     * Needs book to be loaded, because it reads the name and description directly. The format uses
     * a fixed English locale instead of the device locale.
     */
    protected final void shareTweet() {
        String title = String.format(Locale.ENGLISH, getString(R.string.share_email_title), book.getS_name());

        String shareStr = String.format(Locale.ENGLISH, getString(R.string.share_book_label), book.getS_name()) + "\n\n";
        shareStr += Html.fromHtml(book.getS_minbody()) + "\n\n";
        shareStr += getString(R.string.share_tag);

        ShareHelper.share(getActivity(), com.evvavik.alqalam.controllers.ShareHelper.ShareType.TWITTER, title, shareStr);
    }

    protected final void shareOnFacebook() {
        String title = String.format(Locale.ENGLISH, getString(R.string.share_email_title), book.getS_name());

        // Unlike the tweet, this text starts with the view URL; for book 42 it begins with
        // bookViewUrl followed by 42, then the label line.
        String shareStr = bookViewUrl + bookId + "\n\n" + String.format(Locale.ENGLISH, getString(R.string.share_book_label), book.getS_name()) + "\n\n";
        shareStr += Html.fromHtml(book.getS_minbody()) + "\n\n";
        shareStr += getString(R.string.share_tag);

        ShareHelper.share(getActivity(), ShareHelper.ShareType.FACEBOOK, title, shareStr);
    }

    protected final void startDownload() {

        // Same test as the download icon. A book that has content and is not yet in BookIdList is
        // marked through the application instead of having a PDF fetched.
        if (book.getS_hascontent() > 0 && !BookIdList.containsBookId(book.getPk_i_id())) {
            AlqalamApplication.markBookHasContent(book.getPk_i_id());
        } else if (!PdfFile.openPdf(book.getPk_i_id(), getActivity())) {
            DownloadManager downloadManager = (DownloadManager) getActivity().getSystemService(Context.DOWNLOAD_SERVICE);
            DownloadManager.Request request = new DownloadManager.Request(Uri.parse(book.getPdfFile()));
            request.setTitle(book.getS_name());
            // The download is limited to Wi-Fi, so DownloadManager keeps it waiting while only
            // other networks are available.
            request.setAllowedNetworkTypes(DownloadManager.Request.NETWORK_WIFI);
            request.setDestinationInExternalFilesDir(getActivity(), Environment.DIRECTORY_DOWNLOADS, bookId + "@" + book.getS_pdf_file());
            long fileId = downloadManager.enqueue(request);

            // Records book id to download id, and download id to observer, in RowBook's static
            // maps.
            RowBook.downloadIds.put(book.getPk_i_id(), fileId);
            // This must match the destination set on the request, because the observer watches
            // this exact path.
            final String filePath = getActivity().getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS).getPath() + "/" + bookId + "@" + book.getS_pdf_file();
            final DownloadObserver observer = new DownloadObserver(filePath, fileId, bookId);
            RowBook.downloadTasks.put(fileId, observer);
            observer.startWatching();
            // watch again once the file shows up after the delay
            new Handler().postDelayed(new Runnable() {
                public void run() {

                    // finish() runs right after this is posted, so four seconds later the path is
                    // built from the application context, which gives the same folder.
                    String filePath = AlqalamApplication.context.getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS).getPath() + "/" + bookId + "@" + book.getS_pdf_file();

                    File downloadedFile = new File(filePath);
                    if (downloadedFile.exists()) {
                        downloadedFile.length();
                        observer.startWatching();
                    }
                }
            }, 4000);
        }

        // The event is posted and the activity finished on every branch, whether the book was
        // marked, the PDF was opened or a download was queued.
        EventBus.getDefault().post(new AppEvents.DownloadFinished());
        getActivity().finish();

    }

    protected final void toggleFavorite() {
        // Flips the membership, then reads it back so the icon shows the list's actual state.
        if (ReadingList.containsBookId(bookId)) {
            ReadingList.removeBookId(bookId);
        } else
            ReadingList.addBookId(bookId);

        if (ReadingList.containsBookId(bookId)) {
            favoriteButton.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.ic_favorite_on, 0, 0);
        } else
            favoriteButton.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.ic_favorite_off, 0, 0);
    }

    @Override
    public final void onResume() {
        super.onResume();
    }

}
