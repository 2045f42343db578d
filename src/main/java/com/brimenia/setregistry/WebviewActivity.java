/*
 * Shows one web page in a WebView, loading the URL from the launching intent and titling the
 * toolbar from an optional "title" extra. MyWebViewClient records each started URL in currentUrl,
 * shows and hides the progress bar, sends matching links to an outside app and ends
 * pull-to-refresh. The refresh listener reloads currentUrl. MyWebChromeClient keeps the page's
 * file-picker callback in uploadMessage until onActivityResult hands it the picked files or null.
 * Page scripts can call showWebView through the "Android" bridge to reveal the WebView and stop
 * the loading indicators.
 */
package com.brimenia.setregistry;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.util.Base64;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.JavascriptInterface;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.brimenia.setregistry.helpers.AnalyticsHelper;
import com.brimenia.setregistry.networking.NetworkHelper;

import java.io.InputStream;

public class WebviewActivity extends BaseActivity {
    private static final String TAG = "WebviewActivity";
    /**
     * The page's pending file-input callback. onShowFileChooser sets it and onActivityResult
     * clears it after delivering a result, so a later chooser result never reaches an old
     * callback.
     */
    public ValueCallback<Uri[]> uploadMessage;
    private WebView webview;
    private ProgressBar progressBar;
    private SwipeRefreshLayout refreshLayout;
    /**
     * Set on every page start and reloaded by pull-to-refresh. It stays null until the first page
     * has begun loading.
     */
    private String currentUrl;
    private final static int FILECHOOSER_RESULTCODE = 101;
    /**
     * onActivityResult matches on this code to pick out the file chooser's result.
     */
    private final static int FILECHOOSER_REQUESTCODE = 100;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_web);

        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.LOLLIPOP) {
            // Fix for status bar color (API 21+)
            Window window = getWindow();
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.setStatusBarColor(ContextCompat.getColor(this, R.color.primary_dark));
        }

        Toolbar toolbar = (Toolbar) findViewById(R.id.tabanim_toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        final ActionBar actionBar = getSupportActionBar();
        if (getIntent().hasExtra("title")) {
            actionBar.setTitle(getIntent().getStringExtra("title"));
        } else {
            actionBar.setTitle(getString(R.string.app_name));
        }

        progressBar = (ProgressBar) findViewById(R.id.progress);
        webview = (WebView) findViewById(R.id.webview);

        WebSettings settings = webview.getSettings();
        // JavaScript is needed by both the "Android" bridge and the script that injectCSS loads.
        // DOM storage lets pages use localStorage.
        settings.setJavaScriptEnabled(true);
        settings.setDomStorageEnabled(true);
        settings.setSupportZoom(true);
        // Pinch zoom stays on while the on-screen zoom buttons stay hidden.
        settings.setDisplayZoomControls(false);
        settings.setBuiltInZoomControls(true);

        webview.setWebViewClient(new MyWebViewClient());
        webview.setWebChromeClient(new MyWebChromeClient());
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.JELLY_BEAN_MR1) {
            // Page scripts see MyJavascriptInterface as window.Android. Only methods marked
            // @JavascriptInterface can be called from the page.
            webview.addJavascriptInterface(new MyJavascriptInterface(), "Android");
        }
        WebView.setWebContentsDebuggingEnabled(false);

        refreshLayout = findViewById(R.id.refreshLayout);
        refreshLayout.setColorSchemeResources(R.color.primary, R.color.colorAccent);
        // The reload uses the last started URL, not the intent's URL, so a refresh after
        // navigating keeps the user on the current page.
        refreshLayout.setOnRefreshListener(() -> webview.loadUrl(currentUrl));

        String url = getIntent().getStringExtra("url");
        // The "url" extra is required, because toLowerCase is called on it. A URL whose lowercase
        // form contains "setregistry" gets "?webview=true" appended, and any other URL loads
        // unchanged.
        webview.loadUrl(url + (url.toLowerCase().contains("setregistry") ? "?webview=true" : ""));
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            if (requestCode == FILECHOOSER_REQUESTCODE) {
                if (resultCode == Activity.RESULT_OK) {
                    if (null == uploadMessage)
                        return;
                    // parseResult turns the returned intent into the picked Uri array. The
                    // callback is cleared afterwards so it is not answered twice.
                    uploadMessage.onReceiveValue(WebChromeClient.FileChooserParams.parseResult(resultCode, intent));
                    uploadMessage = null;
                } else if (uploadMessage != null) {
                    // Closed without a pick: the page hears of no file, so its input works again.
                    uploadMessage.onReceiveValue(null);
                    uploadMessage = null;
                }
            }
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // Cancels the network requests tagged with this screen's name once it leaves the
        // foreground.
        NetworkHelper.cancelRequests("WebviewActivity");
    }

    @Override
    public void onBackPressed() {
        // Back steps through the WebView's history first and closes the activity only when no
        // earlier page is left.
        if (webview.canGoBack()) {
            webview.goBack();
        } else {
            finish();
        }
    }

    /**
     * Remove header/footer from website and show WebView
     */
    private void injectCSS() {
        try {
            InputStream inputStream = getAssets().open("remove_header_psa.css");
            byte[] buffer = new byte[inputStream.available()];
            inputStream.read(buffer);
            inputStream.close();
            // Base64 lets the CSS sit inside a single-quoted JavaScript string without escaping
            // its quotes or line breaks.
            String encoded = Base64.encodeToString(buffer, Base64.NO_WRAP);
            webview.loadUrl("javascript:(function() {" +
                    "var parent = document.getElementsByTagName('head').item(0);" +
                    "var style = document.createElement('style');" +
                    "style.type = 'text/css';" +
                    // The browser decodes the base64-encoded CSS
                    "style.innerHTML = window.atob('" + encoded + "');" +
                    "parent.appendChild(style);" +
                    "$(\".app-close\").trigger(\"click\");" +
                    "setTimeout(function(){ Android.showWebView(); }, 50);" +
                    "})()");
        } catch (Exception e) {
            // A missing asset or a read failure is only printed, and the WebView is not revealed
            // through this path.
            e.printStackTrace();
        }
    }

    private class MyJavascriptInterface {
        @JavascriptInterface
        public void showWebView() {
            // The WebView calls bridge methods on a background thread, so all view changes are
            // posted to the UI thread.
            runOnUiThread(() -> {
                webview.setVisibility(View.VISIBLE);
                progressBar.setVisibility(View.GONE);
                if (refreshLayout.isRefreshing()) {
                    refreshLayout.setRefreshing(false);
                }
            });
        }
    }

    private class MyWebViewClient extends WebViewClient {
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            // This is a case-insensitive substring test on the whole URL, so the marker matches
            // anywhere, even inside a query. Returning true stops the WebView from loading the URL
            // itself.
            if (url.toLowerCase().contains("ebay")) {
                // open all eBay links in the browser
                Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                // NEW_TASK lets the viewer start outside this activity's task.
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                startActivity(intent);
                return true;
            } else {
                return super.shouldOverrideUrlLoading(view, url);
            }

        }

        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            Log.d("WebViewActivity", "started url: " + url);
            currentUrl = url;
            progressBar.setVisibility(View.VISIBLE);
            if (url.startsWith(getString(R.string.website_base))) {

            }
        }

        @Override
        public void onPageFinished(WebView view, String url) {

            // keep the progress bar on the autologin page
            if (!url.contains("autologin"))
                progressBar.setVisibility(View.GONE);
            // A pull-to-refresh ends once the page has loaded.
            refreshLayout.setRefreshing(false);
        }
    }

    private class MyWebChromeClient extends WebChromeClient {
        @Override
        public boolean onShowFileChooser(WebView webView, ValueCallback<Uri[]> filePathCallback, WebChromeClient.FileChooserParams fileChooserParams) {
            AnalyticsHelper.sendEvent(TAG, "upload_image_webview");

            // A new request replaces any earlier callback that was still stored.
            uploadMessage = filePathCallback;

            Intent intent = fileChooserParams.createIntent();
            try {
                startActivityForResult(intent, FILECHOOSER_REQUESTCODE);

            } catch (ActivityNotFoundException e) {
                // No app can handle the chooser intent, so the stored callback is dropped.
                uploadMessage = null;
            }

            // Returning true tells the WebView that this code now owns filePathCallback.
            return true;
        }
    }
}
