/*
 * Drives sign-in either by reusing a stored access token or by showing the membership web page in
 * a WebView, and then fetches the member dashboard. After each page finishes loading, injected
 * JavaScript adds a stylesheet, ticks the RememberMe box and calls back into showWebView, which
 * looks for the auth cookie. A found cookie is saved as the access token and triggers
 * fetchDashboard; otherwise the page is revealed for the user to sign in. The dashboard result
 * leads to sign-out with a toast, to the EULA screen, or to MainActivity. Unless the EULA was
 * accepted, the stored token is wiped when the activity is destroyed.
 */
package com.brimenia.setregistry;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.os.Build;
import android.os.Bundle;
import android.util.Base64;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;
import android.webkit.JavascriptInterface;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceRequest;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;
import android.widget.Toast;

import androidx.appcompat.widget.Toolbar;

import com.google.firebase.analytics.FirebaseAnalytics;
import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.brimenia.setregistry.helpers.EULAHelper;
import com.brimenia.setregistry.helpers.Helpers;
import com.brimenia.setregistry.models.dashboard.Dashboard;
import com.brimenia.setregistry.networking.NetworkHelper;
import com.brimenia.setregistry.networking.OkHttp3Stack;

import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

import okhttp3.OkHttpClient;

public class LoginActivity extends BaseActivity {

    /**
     * TAG is also the request tag passed to Helpers.fetchDashboard and to
     * NetworkHelper.cancelRequests, so onPause cancels exactly the dashboard request sent here.
     */
    private String TAG = "Authentication";
    private Toolbar toolbar;
    private WebView webview;
    private ProgressBar progressBar;
    private String generatedToken;
    /**
     * An empty string means no stored token, and onCreate tests for exactly "" to choose between
     * the login page and a direct dashboard fetch.
     */
    private String accessToken = "";
    private SharedPreferences prefs;
    /**
     * Becomes true when the dashboard reports the EULA agreed, or when setDidAcceptEULA is called
     * from outside; while it is false, onDestroy blanks the stored token.
     */
    private boolean didAcceptEULA = false;
    private boolean isOnAccountCreation = false;
    // Whether a dashboard fetch awaits its answer, and whether onPause cancelled one, which
    // onResume then sends again.
    private boolean fetchingDashboard = false;
    private boolean dashboardCancelled = false;
    private FirebaseAnalytics mFirebaseAnalytics;

    @SuppressLint("SetJavaScriptEnabled")
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);
        mFirebaseAnalytics = FirebaseAnalytics.getInstance(this);

        toolbar = (Toolbar) findViewById(R.id.tabanim_toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(false);

        progressBar = (ProgressBar) findViewById(R.id.websiteProgress);

        webview = (WebView) findViewById(R.id.login_webview);
        // The WebView stays hidden while pages load and is shown only by showWebView when no auth
        // cookie exists, or by onReceivedError.
        webview.setVisibility(View.GONE);
        webview.setWebViewClient(new MyWebViewClient());
        webview.setWebChromeClient(new WebChromeClient());
        WebSettings webSettings = webview.getSettings();
        webSettings.setSaveFormData(false);
        webSettings.setJavaScriptEnabled(true);
        webSettings.setDomStorageEnabled(true);

        // The injected script calls Android.showWebView(), which only resolves where this bridge
        // is registered, on API 17 and up.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
            webview.addJavascriptInterface(new MyJavascriptInterface(), "Android");
        }

        webview.clearCache(true);
        webview.clearHistory();

        prefs = getSharedPreferences(
                getString(R.string.local_only_prefs_key), Context.MODE_PRIVATE);

        accessToken = prefs.getString(getString(R.string.accessTokenKey), "");

        // With no token, all cookies are removed before the page loads, so any auth cookie
        // getCookie finds later was set during this sign-in.
        if (accessToken.equals("")) {
            CookieManager.getInstance().removeAllCookie();
            webview.loadUrl(getString(R.string.normal_membership_url));
        } else {
            fetchDashboard();
        }

        FirebaseCrashlytics.getInstance().log(TAG);
    }

    @Override
    public void onPause() {
        super.onPause();

        NetworkHelper.cancelRequests(TAG);
        // Records whether a fetch was still in flight when cancelled; if its answer had already
        // arrived, fetchingDashboard is false and onResume sends nothing.
        dashboardCancelled = fetchingDashboard;
    }

    @Override
    public void onResume() {
        super.onResume();
        if (dashboardCancelled) {
            fetchDashboard();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Keeps the token only after EULA acceptance; otherwise the next onCreate reads "" and
        // starts again from the login page.
        if (!didAcceptEULA) {
            prefs.edit().putString(getString(R.string.accessTokenKey), "").apply();
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_login, menu);
        return true;
    }

    /**
     * Handles menu item clicks
     *
     * @param item MenuItem
     * @return boolean
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        if (id == R.id.action_login_home) {
            webview.loadUrl(getString(R.string.normal_membership_url));
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    /**
     * Reached from page JavaScript as window.Android; JavascriptInterface methods run off the UI
     * thread, so view work is posted with runOnUiThread.
     */
    public class MyJavascriptInterface {
        @JavascriptInterface
        public void showWebView() {
            runOnUiThread(() -> {
                // The injected script calls this about 50 ms after every finished page, so the
                // cookie check runs after each navigation, and a present cookie means the server
                // sign-in is done.
                String cookieVal = getCookie(getString(R.string.auth_base_url),
                        getString(R.string.cookie_name));

                if (cookieVal != null) {
                    // The callback can fire again on later pages, so this keeps a second dialog
                    // from being opened.
                    if (!isProgressDialogShowing()) {
                        showProgressDialog("Logging in...");
                    }
                    loadUser(cookieVal);
                } else {
                    webview.setVisibility(View.VISIBLE);
                    progressBar.setVisibility(View.GONE);
                }
            });
        }
    }

    public void setDidAcceptEULA(boolean didAcceptEULA) {
        this.didAcceptEULA = didAcceptEULA;
    }

    private void fetchDashboard() {
        // Set before the request so onPause can tell an outstanding fetch from a finished one;
        // both callbacks clear it.
        fetchingDashboard = true;
        Helpers.fetchDashboard(
                this,
                TAG,
                dashboard -> {
                    fetchingDashboard = false;
                    hideProgressDialog();

                    // A null dashboard is handled like a failed request: sign out and a generic
                    // error toast.
                    if (dashboard == null) {
                        Log.d(TAG, "Fetch dashboard - NULL");
                        FirebaseCrashlytics.getInstance().log("Fetch dashboard - NULL");
                        hideProgressDialog();
                        signoutUser();
                        Toast.makeText(LoginActivity.this, R.string.generic_error, Toast.LENGTH_LONG).show();
                        return;
                    }

                    if (!dashboard.hasAgreedToEula()) {
                        // Writes a token only when none is stored, taking it from the auth cookie
                        // so the EULA flow has one to keep.
                        if ("".equals(prefs.getString(getString(R.string.accessTokenKey), ""))) {
                            String cookieVal = getCookie(
                                    getString(R.string.auth_base_url),
                                    getString(R.string.cookie_name));

                            prefs.edit()
                                    .putString(getString(R.string.accessTokenKey), cookieVal)
                                    .apply();
                        }

                        EULAHelper.showEULA(this, dashboard);
                    } else {
                        FirebaseCrashlytics.getInstance().log("Fetch dashboard - success: " + dashboard.getMemberId());
                        setDidAcceptEULA(true);
                        launchMainActivity(dashboard);
                    }
                },
                error -> {
                    fetchingDashboard = false;
                    Log.d(TAG, "Fetch dashboard - fail");
                    Log.d(TAG, error.toString());
                    FirebaseCrashlytics.getInstance().log("Fetch dashboard - fail");
                    hideProgressDialog();
                    signoutUser();

                    // Only a response with status 401 gets the authentication message; errors
                    // without a networkResponse, such as ones with no server reply, get the
                    // generic one.
                    if (error.networkResponse != null && error.networkResponse.statusCode == 401) {
                        Toast.makeText(LoginActivity.this, R.string.authentication_error, Toast.LENGTH_LONG).show();
                    } else {
                        Toast.makeText(LoginActivity.this, R.string.generic_error, Toast.LENGTH_LONG).show();
                    }
                }
        );
    }

    private void launchMainActivity(Dashboard dashboard) {
        Intent intent = new Intent(this, MainActivity.class);
        // putExtra only accepts Dashboard here because it is Parcelable or Serializable, which
        // MainActivity relies on to read it back under the "dashboard" key.
        intent.putExtra("dashboard", dashboard);
        startActivity(intent);
        // Finishing removes this screen from the back stack, so leaving MainActivity does not
        // return to sign-in.
        LoginActivity.this.finish();
    }

    /**
     * The query's "?" and "&" are added already percent-encoded as %3F and %26, so everything
     * after auth_url is one encoded string; for example a client_id "a b" becomes "client_id=a+b".
     * It returns "" if UTF-8 encoding throws.
     */
    private String mReturnAuthorizationRequestUri() {
        String requestUrl = "";
        requestUrl += getString(R.string.auth_url);

        try {
            requestUrl += "%3F";
            requestUrl += "client_id=" + URLEncoder.encode(getString(R.string.client_id), "UTF-8");
            requestUrl += "%26";
            requestUrl += "redirect_uri=" + URLEncoder.encode(getString(R.string.redirect_uri), "UTF-8");
            requestUrl += "%26";
            requestUrl += "state=0";

        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
            return "";
        }

        return requestUrl;
    }

    private String extractToken(String url) {
        // Takes the text after the first "state=", then after the first "&code=" in it;
        // "cb?state=0&code=XYZ" yields "XYZ", and any trailing parameters stay attached, as in
        // "XYZ&x=1".
        String[] urlArr = url.split("state=");
        String[] codeArr = urlArr[1].split("&code=");
        return codeArr[1];
    }

    private class MyWebViewClient extends WebViewClient {

        private OkHttpClient okHttp = OkHttp3Stack
                .getOkHttpClientBuilder()
                .build();

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
            // Returning false lets the WebView load every navigation itself, so login redirects
            // stay inside this view.
            return false;
        }

        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            Log.d(TAG, "page started: " + url);
            progressBar.setVisibility(View.VISIBLE);
            // Each new page is hidden behind the progress bar until the script callback or an
            // error shows it again.
            webview.setVisibility(View.GONE);
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            Log.d(TAG, "page finished: " + url);
            // Runs for every finished page, including intermediate redirects.
            injectCSS();
        }

        @Override
        public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
            Log.d(TAG, description);
            // Shows the WebView so the user sees the failed page rather than an endless progress
            // bar.
            webview.setVisibility(View.VISIBLE);
            progressBar.setVisibility(View.GONE);
        }
    }

    /**
     * Splits the site's cookie string on ";" and keeps the value after the first "=" of the last
     * pair whose text contains cookieName as a substring; with "a=1; auth=x=y" and name "auth" it
     * returns "x=y". It returns null when there are no cookies or no match.
     */
    public String getCookie(String siteName, String cookieName) {
        String cookieValue = null;

        CookieManager cookieManager = CookieManager.getInstance();
        // Below API 21, CookieSyncManager must exist before CookieManager is used.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
            CookieSyncManager.createInstance(this);
        }
        cookieManager.setAcceptCookie(true);

        String cookies = cookieManager.getCookie(siteName);
        if (cookies != null) {
            String[] temp = cookies.split(";");
            for (String ar1 : temp) {
                if (ar1.contains(cookieName)) {
                    String[] temp1 = ar1.split("=", 2);
                    cookieValue = temp1[1];
                }
            }
        }
        return cookieValue;
    }

    private void injectCSS() {
        try {
            InputStream inputStream = getAssets().open("style_psa.css");
            byte[] buffer = new byte[inputStream.available()];
            inputStream.read(buffer);
            inputStream.close();
            // Base64 keeps quotes and newlines in the CSS from breaking the javascript: string;
            // the page decodes it with atob.
            String encoded = Base64.encodeToString(buffer, Base64.NO_WRAP);
            webview.loadUrl("javascript:(function() {" +
                    "var parent = document.getElementsByTagName('head').item(0);" +
                    "var style = document.createElement('style');" +
                    "style.type = 'text/css';" +
                    "style.innerHTML = window.atob('" + encoded + "');" +
                    "parent.appendChild(style);" +
                    "var checkbox = document.getElementById('RememberMe');" +
                    "try {" +
                    "checkbox.checked = true;" +
                    "checkbox.setAttribute('checked', 'true');" +
                    "} catch(err) {}" +
                    "setTimeout(function(){ Android.showWebView(); }, 50);" +
                    "})()");
        } catch (Exception e) {
            // Any failure here is only logged, so showWebView is never called and the page stays
            // hidden.
            e.printStackTrace();
        }
    }

    private void loadUser(String accessToken) {
        // The cookie value is stored as the token before fetching, so a retried fetch in onResume
        // finds the same token.
        prefs.edit()
                .putString(getString(R.string.accessTokenKey), accessToken)
                .apply();

        fetchDashboard();
    }
}
