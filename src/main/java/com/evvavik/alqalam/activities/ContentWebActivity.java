/*
 * Shows the stored body of a writer or translator as HTML in a WebView, with the name as the
 * title. onCreate picks the record id and prepares a progress dialog; onResume shows the dialog,
 * reads the record, sets the title and configures the WebView, then loads the body one second
 * later. PageWebViewClient hides the loading view and dialog when a page finishes, and onDestroy
 * drops any pending load before destroying the WebView.
 */
package com.evvavik.alqalam.activities;

import android.app.ProgressDialog;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.Html;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.evvavik.alqalam.R;
import com.evvavik.alqalam.activities.base.AbstractBaseActivity;
import com.evvavik.alqalam.app.AlqalamApplication;
import com.evvavik.alqalam.db.tables.TTranslator;
import com.evvavik.alqalam.db.tables.TWriter;

import nl.v.TextView;

public class ContentWebActivity extends AbstractBaseActivity {

    protected int writerId;

    protected int translatorId;

    protected int itemId;

    protected WebView webView;

    protected TextView titleView;

    protected View loadingView;

    ProgressDialog loadingDialog;
    private String itemName;
    private String itemBody;
    private final Handler handler = new Handler(Looper.getMainLooper());

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        overridePendingTransition(R.anim.slide_up_dialog, R.anim.hold);
        // A positive writerId wins: writerId 0 with translatorId 9 gives 9.
        itemId = writerId > 0 ? writerId : translatorId;
        loadingDialog = new ProgressDialog(this);
        loadingDialog.setMessage(getString(R.string.loading_message));

    }

    /**
     * Opens followed links inside the same WebView and shows the loading view until the page
     * finishes.
     */
    private final class PageWebViewClient extends WebViewClient {

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            view.loadUrl(url);
            loadingView.setVisibility(View.VISIBLE);
            return true;
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            System.out.println("on finish");
            loadingView.setVisibility(View.GONE);
            if (loadingDialog.isShowing())
                loadingDialog.dismiss();
        }
    }

    /**
     * English is laid out left to right and every other language right to left; the text goes into
     * the body as raw HTML at a fixed 16px, justified, in black.
     */
    public static String buildHtml(String text) {
        String direction = AlqalamApplication.prefs.getSelectedLanguage().get().equalsIgnoreCase("en") ? "ltr" : "rtl";

        return "<html><head>" +
                "<meta charset=\"UTF-8\">" +
                "</head> " +
                "<style type=\"text/css\">" +
                "@font-face{ font-family:'myface';" +
                "font-weight:normal;font-style:normal;" +
                "src:url('fonts/arial.ttf') ;}"
                + "</style>"
                + "<body dir=\"" + direction + "\""
                + " style=\"font-family: 'myface'; "
                + "font-size:" + 16 + "px" + ";" + "text-align:justify;" +
                "color:#000000;line-height: 140%; \">" + text + "</body></html>";
    }


    @Override
    protected void onResume() {
        super.onResume();

        if (!loadingDialog.isShowing())
            loadingDialog.show();

        // Same rule as itemId: a translator is read only when no writer id is set.
        if (writerId <= 0 && translatorId > 0) {
            try {
                TTranslator translator = TTranslator.getDao().queryForId(itemId);
                itemBody = translator.getS_body();
                itemName = translator.getS_rans_name();
            } catch (Exception e) {
                // Not found (or not readable): there is nothing to show.
                e.printStackTrace();
                finish();
                return;
            }
        } else {
            try {
                TWriter writer = TWriter.getDao().queryForId(itemId);
                itemBody = writer.getS_body();
                itemName = writer.getS_name();
            } catch (Exception e) {
                e.printStackTrace();
                finish();
                return;
            }
        }

        titleView.setText(itemName);

        // A fully transparent background lets the screen's own background show through.
        webView.setBackgroundColor(0x00000000);
        webView.setLayerType(View.LAYER_TYPE_NONE, null);
        webView.getSettings().setDefaultTextEncodingName("utf-8");
        webView.setWebViewClient(new PageWebViewClient());

        // The body is loaded one second later on the main thread; onDestroy cancels it if the
        // screen closes first.
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                String htmlStr = Html.fromHtml(itemBody) + "\n\n";
                webView.loadDataWithBaseURL("file:///android_asset/", buildHtml("" + itemBody), "text/html; charset=utf-8", "UTF-8", null);
            }
        }, 1000);

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (loadingDialog.isShowing())
            loadingDialog.dismiss();
        // A page load still pending would reach the destroyed WebView.
        handler.removeCallbacksAndMessages(null);
        webView.destroy();
    }


}
