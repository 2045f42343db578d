package com.brimenia.setregistry.networking;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.net.Uri;
import android.preference.PreferenceManager;
import android.util.Log;

import com.android.volley.AuthFailureError;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.RetryPolicy;
import com.google.android.gms.vision.barcode.Barcode;
import com.brimenia.setregistry.BaseApplication;
import com.brimenia.setregistry.R;
import com.brimenia.setregistry.models.AccountHeaderModel;
import com.brimenia.setregistry.models.AchievementResultModel;
import com.brimenia.setregistry.models.ItemResponse;
import com.brimenia.setregistry.models.RemovalRequestResponse;
import com.brimenia.setregistry.models.SetActionsResponse;
import com.brimenia.setregistry.models.StatusModel;
import com.brimenia.setregistry.models.UploadProfilePhotoResponse;
import com.brimenia.setregistry.models.cert.CertDetailsPCGS;
import com.brimenia.setregistry.models.cert.CertDetailsPSA;
import com.brimenia.setregistry.models.dashboard.Dashboard;
import com.brimenia.setregistry.models.gamification.AchievementCategoryList;
import com.brimenia.setregistry.models.images.ImageList;
import com.brimenia.setregistry.models.inventory.InventoryModel;
import com.brimenia.setregistry.models.inventory.InventoryStatsModel;
import com.brimenia.setregistry.models.item.ItemDetail;
import com.brimenia.setregistry.models.leaderboard.LeaderboardDefaultModel;
import com.brimenia.setregistry.models.leaderboard.LeaderboardSummaryModel;
import com.brimenia.setregistry.models.profile.PublicProfile;
import com.brimenia.setregistry.models.search.SpecSearchResult;
import com.brimenia.setregistry.models.sets.AddReplaceItem;
import com.brimenia.setregistry.models.sets.SetDetailModel;
import com.brimenia.setregistry.models.sets.SetHeader;
import com.brimenia.setregistry.models.sets.SetList;
import com.brimenia.setregistry.models.sets.StartableSetModel;
import com.brimenia.setregistry.models.whatif.WhatIfResult;

import java.io.ByteArrayOutputStream;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.TimeUnit;

/**
 * Static entry points for the app's API calls; the class holds only static members. Each method
 * builds one request, gives it a new retry policy and the caller's cancel tag, queues it on
 * VolleySingleton's queue and returns at once. Results arrive only through the two listeners.
 */
public abstract class NetworkHelper {

    static final String defaultToken  = "YOUR_PROXY_TOKEN";
    /**
     * A new policy for each request, since a policy counts the retries and grows the timeout of
     * the request it is given to. The first attempt waits 60 s (TimeUnit gives 60000 ms, well
     * inside int range), and up to 2 retries follow. DefaultRetryPolicy adds timeout × multiplier
     * to the timeout on each retry, and the default multiplier is 1. A request therefore waits
     * 60 s, then 120 s, then 240 s, about 7 minutes in all before the error listener is told of a
     * timeout. POST calls retry under the same policy, so a timed-out form submission can reach
     * the server more than once.
     */
    private static RetryPolicy retryPolicy() {
        return new DefaultRetryPolicy((int) TimeUnit.SECONDS.toMillis(60),
                2,
                DefaultRetryPolicy.DEFAULT_BACKOFF_MULT);
    }

    /**
     * Returns the token being used for the proxy
     */
    public static String getProxyToken(){
        // token_format is filled in with defaultToken, so the result depends on the placeholders
        // in that resource.
        return BaseApplication.getAppContext().getString(R.string.token_format, defaultToken);
    }

    public static String getTokenPref(){
        Context ctx = BaseApplication.getAppContext();
        // Reads the MODE_PRIVATE preferences file named by local_only_prefs_key through the
        // application context, so no caller context is needed. An empty string comes back when no
        // token was saved.
        SharedPreferences sp = ctx.getSharedPreferences(ctx.getString(R.string.local_only_prefs_key), Context.MODE_PRIVATE);
        return sp.getString(ctx.getString(R.string.accessTokenKey), "");
    }

    /**
     * Sends out an HTTP Request with the given url using GET
     * @param context Context of the app
     * @param cancelTag string set to cancel requests in onStop() or onDestroy()
     * @param url Url for the api call
     * @param clazz Class that the json should map to
     * @param successListener function to call when a successful response is returned
     * @param errorListener function to call when an error response is returned
     * @param <T> Class that the json should map to
     */
    public static <T> void fetch(final Context context, String cancelTag, String url, Class<T> clazz, Response.Listener<T> successListener, Response.ErrorListener errorListener ){

        GsonRequest<T> request = new GsonRequest<T>(Request.Method.GET, url, clazz, null,  successListener, errorListener){
            @Override
            public Map<String,String> getHeaders() {

                // This override replaces any headers GsonRequest would report on its own; only
                // User-agent is returned. A new map is built on each call, so the string is read
                // from resources whenever Volley asks. The anonymous request holds context until
                // Volley is finished with it.
                Map<String,String> headers = new HashMap<>();
                headers.put("User-agent", context.getString(R.string.psa_api_user_agent));
                return headers;
            }
        };
        // The retry policy and tag are set before the request is queued. Once addToRequestQueue
        // returns, a dispatcher thread may already be running the request, and a request tagged
        // afterwards could slip past a cancelRequests call made in between. Every method in this
        // class keeps this order.
        request.setRetryPolicy(retryPolicy());
        request.setTag(cancelTag);

        VolleySingleton.getInstance().addToRequestQueue(request);
    }

    /**
     * Sends out an HTTP Request with the given url using POST
     * @param context Context of the app
     * @param cancelTag string set to cancel requests in onStop() or onDestroy()
     * @param url Url for the api call
     * @param clazz Class that the json should map to
     * @param successListener function to call when a successful response is returned
     * @param errorListener function to call when an error response is returned
     * @param params parameters to send in the POST as POST key/pair values
     * @param <T> Class that the json should map to
     */
    public static <T> void post(final Context context, String cancelTag, String url, Class<T> clazz, final Map<String,String> params, Response.Listener<T> successListener, Response.ErrorListener errorListener ){

        GsonRequest<T> request = new GsonRequest<T>(Request.Method.POST, url, clazz, null,  successListener, errorListener){
            @Override
            public Map<String,String> getHeaders() {

                Map<String,String> headers = new HashMap<>();
                headers.put("User-agent", context.getString(R.string.psa_api_user_agent));
                return headers;
            }

            @Override
            protected Map<String, String> getParams() {
                // The caller's map is returned as is, not copied, so its contents at the time the
                // body is built are what get sent.
                return params;
            }
        };
        request.setRetryPolicy(retryPolicy());
        request.setTag(cancelTag);

        VolleySingleton.getInstance().addToRequestQueue(request);
    }

    /**
     * Sends out an HTTP Request with the given json string as the BODY, and the url, using POST
     * @param context Context of the app
     * @param cancelTag string set to cancel requests in onStop() or onDestroy()
     * @param url Url for the api call
     * @param clazz Class that the json should map to
     * @param toJson the json string to send as the body
     * @param successListener function to call when a successful response is returned
     * @param errorListener function to call when an error response is returned
     * @param <T> Class that the json should map to
     */
    public static <T> void postRawBody(final Context context, String cancelTag, String url, Class<T> clazz, final String toJson, Response.Listener<T> successListener, Response.ErrorListener errorListener ){

        GsonRequest<T> request = new GsonRequest<T>(Request.Method.POST, url, clazz, null, successListener, errorListener){
            @Override
            public Map<String,String> getHeaders() {

                Map<String,String> headers = new HashMap<>();
                headers.put("User-agent", context.getString(R.string.psa_api_user_agent));
                return headers;
            }

            @Override
            public byte[] getBody() throws AuthFailureError {
                // Overriding getBody means getParams plays no part in this request. The body is
                // exactly the bytes of toJson, which must already be serialized JSON and must not
                // be null.
                return toJson.getBytes();
            }

            @Override
            public String getBodyContentType() {
                // Replaces the form-encoded content type Volley declares by default, so the server
                // reads the body as JSON.
                return "application/json; charset=utf-8";
            }
        };
        request.setRetryPolicy(retryPolicy());
        request.setTag(cancelTag);

        VolleySingleton.getInstance().addToRequestQueue(request);
    }

    /**
     * Fetches API status to determine if API is working or not
     * @param context context of the app
     * @param cancelTag string set to cancel requests in onStop() or onDestroy()
     * @param successListener function to call when a successful response is returned
     * @param errorListener function to call when an error response is returned
     */
    public static void fetchAPIStatus(final Context context, String cancelTag, Response.Listener<StatusModel> successListener, Response.ErrorListener errorListener){
        GsonRequest<StatusModel> request =
                new GsonRequest<StatusModel>(Request.Method.GET, context.getString(R.string.api_status), StatusModel.class, null, successListener, errorListener){
                    @Override
                    public Map<String,String> getHeaders() {

                        Map<String,String> headers = new HashMap<>();
                        headers.put("User-agent", context.getString(R.string.psa_api_user_agent));
                        return headers;
                    }

                };

        request.setRetryPolicy(retryPolicy());
        request.setTag(cancelTag);
        VolleySingleton.getInstance().addToRequestQueue(request);
    }

    /**
     * Fetches the what-if result for the given composite id
     * @param context context of the app
     * @param cancelTag string set to cancel requests in onStop() or onDestroy()
     * @param compositeid the composite id appended to the what-if url
     * @param successListener function to call when a successful response is returned
     * @param errorListener function to call when an error response is returned
     */
    public static void fetchWhatIfResult(final Context context, final String cancelTag, String compositeid, final Response.Listener successListener, final Response.ErrorListener errorListener){
        // The raw Listener is handed to a method expecting Response.Listener<WhatIfResult>, which
        // the compiler only warns about. The response is always parsed as WhatIfResult, so a
        // listener written for any other type fails with ClassCastException when the result is
        // delivered.
        NetworkHelper.fetchWhatIfNewResult(context, cancelTag, compositeid,successListener, errorListener);
    }

    private static void fetchWhatIfNewResult(final Context context, String cancelTag, String compositeid, final Response.Listener<WhatIfResult> successListener, final Response.ErrorListener errorListener){
        // compositeid is appended to whatif_url as given, with no encoding.
        GsonRequest<WhatIfResult> request =
                new GsonRequest<WhatIfResult>(Request.Method.GET, context.getString(R.string.whatif_url) + compositeid, WhatIfResult.class, null, successListener, errorListener){
                    @Override
                    public Map<String,String> getHeaders() {

                        Map<String,String> headers = new HashMap<>();
                        headers.put("User-agent", context.getString(R.string.psa_api_user_agent));
                        return headers;
                    }

                };

        request.setRetryPolicy(retryPolicy());
        request.setTag(cancelTag);
        VolleySingleton.getInstance().addToRequestQueue(request);
    }

    /**
     * Search for a set in the spec search api
     * @param context context of the app
     * @param cancelTag string set to cancel requests in onStop() or onDestroy()
     * @param search the query to search
     * @param successListener function to call when a successful response is returned
     * @param errorListener function to call when an error response is returned
     */
    public static void fetchSpecSearchQuery(final Context context, String cancelTag, String search, boolean isCardSplitMode, Response.Listener<SpecSearchResult[]> successListener, Response.ErrorListener errorListener){
        // search sits between the base url and the fixed parameter string exactly as given.
        // Nothing here encodes it, so a space, '&', '?' or '#' in it changes the url unless
        // escaped before the call.
        String queryURL = context.getString(R.string.spec_search_base_url) + search + context.getString(R.string.spec_search_parameters_us);

        GsonRequest<SpecSearchResult[]> request =
                new GsonRequest<SpecSearchResult[]>(Request.Method.GET, queryURL, SpecSearchResult[].class, null, successListener, errorListener){
                    @Override
                    public Map<String,String> getHeaders() {

                        Map<String,String> headers = new HashMap<>();
                        headers.put("User-agent", context.getString(R.string.psa_api_user_agent));
                        return headers;
                    }

                };

        request.setRetryPolicy(retryPolicy());
        request.setTag(cancelTag);
        VolleySingleton.getInstance().addToRequestQueue(request);
    }

    /**
     * Fetches dashboard of leaderboard and what's new pieces
     * for a user
     * @param context context of the app
     * @param cancelTag string set to cancel requests in onStop() or onDestroy()
     * @param successListener function to call when a successful response is returned
     * @param errorListener function to call when an error response is returned
     */
    public static void fetchDashboard(final Context context, final String cancelTag, Response.Listener successListener, Response.ErrorListener errorListener){
        // As with fetchWhatIfResult, the raw listener always receives a Dashboard, and a listener
        // expecting another type fails with ClassCastException on delivery.
        NetworkHelper.fetchNewDashboard(context, cancelTag, successListener, errorListener);
    }

    private static void fetchNewDashboard(final Context context, final String cancelTag, final Response.Listener<Dashboard> successListener, final Response.ErrorListener errorListener){
        GsonRequest<Dashboard> request =
                new GsonRequest<Dashboard>(Request.Method.GET, context.getString(R.string.dashboard_url) + "", Dashboard.class, null, successListener, errorListener){
                    @Override
                    public Map<String,String> getHeaders() {

                        Map<String,String> headers = new HashMap<>();
                        headers.put("User-agent", context.getString(R.string.psa_api_user_agent));
                        return headers;
                    }

                };

        request.setRetryPolicy(retryPolicy());
        request.setTag(cancelTag);
        VolleySingleton.getInstance().addToRequestQueue(request);
    }

    /**
     * Sets the flag stating that a user has agreed to eula
     *
     * @param context       context of the app
     * @param cancelTag     string set to cancel requests in onStop() or onDestroy()
     * @param successListener function to call when a successful response is returned
     * @param errorListener function to call when an error response is returned
     */
    public static void setEULAFlag(final Context context, String cancelTag, Response.Listener<Boolean> successListener, Response.ErrorListener errorListener){

        // No form fields or body are set here, so the url alone identifies the call. The response
        // is read as a Boolean.
        GsonRequest<Boolean> request =
                new GsonRequest<Boolean>(Request.Method.POST, context.getString(R.string.set_eula_url), Boolean.class, null, successListener, errorListener){
                    @Override
                    public Map<String,String> getHeaders() {

                        Map<String,String> headers = new HashMap<>();
                        headers.put("User-agent", context.getString(R.string.psa_api_user_agent));
                        return headers;
                    }
                };
        request.setRetryPolicy(retryPolicy());
        request.setTag(cancelTag);
        VolleySingleton.getInstance().addToRequestQueue(request);
    }

    public static void sendRemoveRequestEmail(final Context context, String cancelTag, final String certNo, Response.Listener<RemovalRequestResponse> successListener, Response.ErrorListener errorListener){
        GsonRequest<RemovalRequestResponse> request =
                new GsonRequest<RemovalRequestResponse>(Request.Method.POST,context.getString(R.string.removal_request_url), RemovalRequestResponse.class, null, successListener, errorListener){
                    @Override
                    public Map<String,String> getHeaders() {

                        Map<String,String> headers = new HashMap<>();
                        headers.put("User-agent", context.getString(R.string.psa_api_user_agent));
                        return headers;
                    }

                    @Override
                    protected Map<String, String> getParams() {
                        Map<String, String> params = new HashMap<>();
                        // The cert number goes under "certno", the same key addItemByCert uses.
                        params.put("certno", certNo);
                        return params;
                    }
                };
        request.setRetryPolicy(retryPolicy());
        request.setTag(cancelTag);
        VolleySingleton.getInstance().addToRequestQueue(request);
    }

    public static void fetchCertDetailsByPSACert(final Context context, String cancelTag, String certNum, Response.Listener<CertDetailsPSA> successListener, Response.ErrorListener errorListener){

        GsonRequest<CertDetailsPSA> request =
                new GsonRequest<CertDetailsPSA>(Request.Method.GET, context.getString(R.string.cert_details_url) + certNum, CertDetailsPSA.class, null, successListener, errorListener){
                    @Override
                    public Map<String,String> getHeaders() {

                        Map<String,String> headers = new HashMap<>();
                        headers.put("User-agent", context.getString(R.string.psa_api_user_agent));
                        return headers;
                    }
                };

        request.setRetryPolicy(retryPolicy());
        request.setTag(cancelTag);
        VolleySingleton.getInstance().addToRequestQueue(request);
    }

    /**
     * Fetch the cert details from PCGS api where the PCGS api receives a barcode and returns the cert
     * details.
     * @param successListener return a CertDetails object upon success
     */
    public static void fetchCertDetailsByPCGSBarcode(final Context context, String cancelTag, Barcode barcode,  Response.Listener<CertDetailsPCGS> successListener, Response.ErrorListener errorListener){
        // The parsed number is appended to the url path, not sent as a form field. When
        // parsePCGSBarcode cannot read the barcode it returns "", and the request goes to the bare
        // cert_details_url.
        GsonRequest<CertDetailsPCGS> request =
                new GsonRequest<CertDetailsPCGS>(Request.Method.POST, context.getString(R.string.cert_details_url) + parsePCGSBarcode(barcode), CertDetailsPCGS.class, null, successListener, errorListener){
                    @Override
                    public Map<String,String> getHeaders() {

                        Map<String,String> headers = new HashMap<>();
                        headers.put("User-agent", context.getString(R.string.psa_api_user_agent));
                        return headers;
                    }
                };
        request.setRetryPolicy(retryPolicy());
        request.setTag(cancelTag);
        VolleySingleton.getInstance().addToRequestQueue(request);
    }

    public static void fetchCertDetailsByPSABarcode(final Context context, String cancelTag, Barcode barcode,  Response.Listener<CertDetailsPSA> successListener, Response.ErrorListener errorListener){
        // Uses the same url as fetchCertDetailsByPSACert, with the number read from the barcode by
        // parsePSABarcode instead of typed in.
        GsonRequest<CertDetailsPSA> request =
                new GsonRequest<CertDetailsPSA>(Request.Method.GET, context.getString(R.string.cert_details_url) + parsePSABarcode(context, barcode), CertDetailsPSA.class, null, successListener, errorListener){
                    @Override
                    public Map<String,String> getHeaders() {

                        Map<String,String> headers = new HashMap<>();
                        headers.put("User-agent", context.getString(R.string.psa_api_user_agent));
                        return headers;
                    }
                };
        request.setRetryPolicy(retryPolicy());
        request.setTag(cancelTag);
        VolleySingleton.getInstance().addToRequestQueue(request);
    }

    /**
     * Fetches the inventory list and then calls the successListener function
     * @param context Context of the app
     * @param cancelTag string set to cancel requests in onStop() or onDestroy()
     * @param successListener function to call when the inventory list is successfully returned
     * @param errorListener function to call when an error is returned
     */
    public static void fetchInventoryList(final Context context, String cancelTag, Response.Listener<InventoryModel> successListener, Response.ErrorListener errorListener){
        GsonRequest<InventoryModel> request =
                new GsonRequest<InventoryModel>(Request.Method.GET, context.getString(R.string.inventory_url), InventoryModel.class, null, successListener, errorListener){
                    @Override
                    public Map<String,String> getHeaders() {

                        Map<String,String> headers = new HashMap<>();
                        headers.put("User-agent", context.getString(R.string.psa_api_user_agent));
                        return headers;
                    }

                };
        request.setRetryPolicy(retryPolicy());
        request.setTag(cancelTag);

        VolleySingleton.getInstance().addToRequestQueue(request);
    }

    /**
     *
     * @param context the current context
     * @param cancelTag the tag to cancel the requests
     * @param itemId the item id
     * @param successListener the listener to call for success
     * @param errorListener the listener to call for an error
     */
    public static void fetchItem(final Context context, String cancelTag, int itemId, Response.Listener<ItemDetail> successListener, Response.ErrorListener errorListener){
        // itemId is appended to item_url as decimal text with no separator added here. The
        // resource must therefore end where the id begins, and the same holds for every
        // id-suffixed url in this class.
        GsonRequest<ItemDetail> request =
                new GsonRequest<ItemDetail>(Request.Method.GET, context.getString(R.string.item_url) + String.valueOf(itemId), ItemDetail.class, null, successListener, errorListener){
                    @Override
                    public Map<String,String> getHeaders() {

                        Map<String,String> headers = new HashMap<>();
                        headers.put("User-agent", context.getString(R.string.psa_api_user_agent));
                        return headers;
                    }
                };
        request.setRetryPolicy(retryPolicy());
        request.setTag(cancelTag);

        VolleySingleton.getInstance().addToRequestQueue(request);
    }

    public static void deleteItem(final Context context, final String cancelTag, final int itemId, final int location, Response.Listener<ItemResponse> successListener, Response.ErrorListener errorListener){
        GsonRequest<ItemResponse> request =
                new GsonRequest<ItemResponse>(Request.Method.POST, context.getString(R.string.delete_item_url), ItemResponse.class, null, successListener, errorListener){
                    @Override
                    public Map<String,String> getHeaders() {

                        Map<String,String> headers = new HashMap<>();
                        headers.put("User-agent", context.getString(R.string.psa_api_user_agent));
                        return headers;
                    }
                    @Override
                    protected Map<String, String> getParams() {
                        Map<String, String> params = new HashMap<>();
                        // Both ints are sent as decimal text: itemId 42 and location 3 become "42"
                        // and "3".
                        params.put("itemid", "" + itemId);
                        params.put("location", "" + location);
                        return params;
                    }
                };
        request.setRetryPolicy(retryPolicy());
        request.setTag(cancelTag);
        VolleySingleton.getInstance().addToRequestQueue(request);
    }

    /**
     * Fetches the image list for a specific user from the api
     * @param context Context of the app
     * @param cancelTag string set to cancel requests in onStop() or onDestroy()
     * @param successListener function to call when the image list is successfully returned
     * @param errorListener function to call when an error is returned
     */
    public static void fetchImageList(final Context context, String cancelTag, Response.Listener<ImageList> successListener, Response.ErrorListener errorListener){
        GsonRequest<ImageList> request =
                new GsonRequest<ImageList>(Request.Method.GET, context.getString(R.string.images_url), ImageList.class, null, successListener, errorListener){
                    @Override
                    public Map<String,String> getHeaders() {

                        Map<String,String> headers = new HashMap<>();
                        headers.put("User-agent", context.getString(R.string.psa_api_user_agent));
                        return headers;
                    }

                };
        request.setRetryPolicy(retryPolicy());
        request.setTag(cancelTag);

        VolleySingleton.getInstance().addToRequestQueue(request);
    }

    /**
     * Fetches a user's set list
     * @param context Context of the app
     * @param cancelTag string set to cancel requests in onStop() or onDestroy()
     * @param successListener function to call when the set list is successfully returned
     * @param errorListener function to call when an error is returned
     */
    public static void fetchSetList(final Context context, String cancelTag, Response.Listener<SetList> successListener, Response.ErrorListener errorListener){
        GsonRequest<SetList> request =
                new GsonRequest<SetList>(Request.Method.GET, context.getString(R.string.sets_url), SetList.class, null, successListener, errorListener){
                    @Override
                    public Map<String,String> getHeaders() {

                        Map<String,String> headers = new HashMap<>();
                        headers.put("User-agent", context.getString(R.string.psa_api_user_agent));
                        return headers;
                    }

                };
        request.setRetryPolicy(retryPolicy());
        request.setTag(cancelTag);

        VolleySingleton.getInstance().addToRequestQueue(request);
    }

    /**
     * Retrieves the list of items for a user's set
     * @param context Context of the app
     * @param cancelTag string set to cancel requests in onStop() or onDestroy()
     * @param setid the set id to get the items for
     * @param successListener function to call when the item list is successfully returned
     * @param errorListener function to call when an error is returned
     */
    public static void fetchSetItemList(final Context context, String cancelTag, int setid, Response.Listener<SetDetailModel> successListener, Response.ErrorListener errorListener){
        GsonRequest<SetDetailModel> request =
                new GsonRequest<SetDetailModel>(Request.Method.GET, context.getString(R.string.set_item_list_url) + setid, SetDetailModel.class, null, successListener, errorListener){
                    @Override
                    public Map<String,String> getHeaders() {

                        Map<String,String> headers = new HashMap<>();
                        headers.put("User-agent", context.getString(R.string.psa_api_user_agent));
                        return headers;
                    }

                };
        request.setRetryPolicy(retryPolicy());
        request.setTag(cancelTag);

        VolleySingleton.getInstance().addToRequestQueue(request);
    }

    /**
     * Retrieves the list of items that can be added or replaced within a set.
     * @param context Context of the app
     * @param cancelTag string set to cancel requests in onStop() or onDestroy()
     * @param compositeItemId the composite item id (the slot of the set) to retrieve items for
     * @param successListener function to call when the item list is successfully returned
     * @param errorListener function to call when an error is returned
     */
    public static void fetchAddReplaceItems(final Context context, String cancelTag, int compositeItemId, Response.Listener<AddReplaceItem[]> successListener, Response.ErrorListener errorListener){
        GsonRequest<AddReplaceItem[]> request =
                new GsonRequest<AddReplaceItem[]>(Request.Method.GET, context.getString(R.string.get_items_to_add) + compositeItemId, AddReplaceItem[].class, null, successListener, errorListener){
                    @Override
                    public Map<String,String> getHeaders() {

                        Map<String,String> headers = new HashMap<>();
                        headers.put("User-agent", context.getString(R.string.psa_api_user_agent));
                        return headers;
                    }

                };
        request.setRetryPolicy(retryPolicy());
        request.setTag(cancelTag);

        VolleySingleton.getInstance().addToRequestQueue(request);
    }

    /**
     * Adds or replaces an item in a user's set
     * @param context Context of the app
     * @param cancelTag string set to cancel requests in onStop() or onDestroy()
     * @param setId the set id
     * @param compositeItemId the composite item id to add or replace in the set
     * @param itemId the id of the chosen item that goes into the set at compositeItemId (sent as ReplacedItemID)
     * @param successListener function to call when the response is successfully returned
     * @param errorListener function to call when an error is returned
     */
    public static void addReplaceItem(final Context context, String cancelTag, int setId, int compositeItemId, int itemId, Response.Listener<AchievementResultModel> successListener, Response.ErrorListener errorListener){
        GsonRequest<AchievementResultModel> request =
                new GsonRequest<AchievementResultModel>(Request.Method.POST, context.getString(R.string.add_replace_item), AchievementResultModel.class, null, successListener, errorListener){
                    @Override
                    public Map<String,String> getHeaders() {

                        Map<String,String> headers = new HashMap<>();
                        headers.put("User-agent", context.getString(R.string.psa_api_user_agent));
                        return headers;
                    }

                    @Override
                    protected Map<String, String> getParams() {
                        Map<String, String> params = new HashMap<>();
                        // All three ids go as decimal text under these exact capitalised keys. An
                        // itemId of 0 is sent as "0" like any other value.
                        params.put("SetID", "" + setId);
                        params.put("CompositeItemID", "" + compositeItemId);
                        params.put("ReplacedItemID", "" + itemId);
                        return params;
                    }
                };
        request.setRetryPolicy(retryPolicy());
        request.setTag(cancelTag);

        VolleySingleton.getInstance().addToRequestQueue(request);
    }

    /**
     * Fetches the set list of sets that aren't held by the user
     * @param context Context of the app
     * @param cancelTag string set to cancel requests in onStop() or onDestroy()
     * @param successListener function to call when the set list is successfully returned
     * @param errorListener function to call when an error is returned
     */
    public static void fetchStartableSets(final Context context, String cancelTag, Response.Listener<StartableSetModel[]> successListener, Response.ErrorListener errorListener){
            GsonRequest<StartableSetModel[]> request =
                new GsonRequest<StartableSetModel[]>(Request.Method.GET, context.getString(R.string.startable_sets), StartableSetModel[].class, null, successListener, errorListener){
            @Override
            public Map<String,String> getHeaders() {

                Map<String,String> headers = new HashMap<>();
                headers.put("User-agent", context.getString(R.string.psa_api_user_agent));
                return headers;
            }

        };
        request.setRetryPolicy(retryPolicy());
        request.setTag(cancelTag);

        VolleySingleton.getInstance().addToRequestQueue(request);
    }

    /**
     * Start a new set for a user and calls successListener function on success
     * @param context Context of the app
     * @param cancelTag string set to cancel requests in onStop() or onDestroy()
     * @param compositeId the composite id of the set to be started
     * @param successListener function to call when the set has successfully been started
     * @param errorListener function to call when an error is returned
     */
    public static void startSet(final Context context, String cancelTag, int compositeId, Response.Listener<Integer> successListener, Response.ErrorListener errorListener){
        GsonRequest<Integer> request =
                new GsonRequest<Integer>(Request.Method.POST, context.getString(R.string.start_set), Integer.class, null, successListener, errorListener){
                    @Override
                    public Map<String,String> getHeaders() {

                        Map<String,String> headers = new HashMap<>();
                        headers.put("User-agent", context.getString(R.string.psa_api_user_agent));
                        return headers;
                    }

                    @Override
                    protected Map<String, String> getParams() {
                        Map<String, String> params = new HashMap<>();
                        // The response is parsed as a bare Integer, not a model object.
                        params.put("CompositeID", "" + compositeId);
                        return params;
                    }
                };
        request.setRetryPolicy(retryPolicy());
        request.setTag(cancelTag);

        VolleySingleton.getInstance().addToRequestQueue(request);
    }

    /**
     * Parses the cert no out of the given barcodes raw value
     * for either QR Code, or ITF
     * @param context context of the app
     * @param value Barcode from the scanner
     * @return String with the cert no parsed out
     */
    public static String parseBarcode(Context context, Barcode value){
        // Always applies the parsePSABarcode rules. ITF values are cut to their last 8 characters,
        // and the fixed-length table in parsePCGSBarcode is not consulted.
        return parsePSABarcode(context, value);
    }

    /**
     * Takes in a barcode object and parses the information out
     * of the barcode. If the barcode format is QR, it parses
     * the cert no out from the url saved to the qr code.
     * If it's a barcode, it gets the last 8 digits
     * @return any numerical data parsed from the barcode
     */
    public static String parsePSABarcode(Context context, Barcode barcode) {

        if(barcode != null) {
            if (barcode.format == Barcode.QR_CODE) {
                String url = barcode.rawValue;
                Uri uri = Uri.parse(url);
                // Only the last segment of the url path is kept; scheme, host, query and fragment
                // are dropped. A url whose path ends in /cert/12345678 yields "12345678".
                // Uri.getLastPathSegment returns null when the url has no path segments, so this
                // branch can return null where the other paths return "".
                return uri.getLastPathSegment();
            } else if (barcode.format == Barcode.ITF &&  barcode.rawValue.length() >=8) {
                // Keeps the last 8 characters: a 10-character value "0012345678" gives "12345678".
                // ITF values shorter than 8 characters, and any other barcode format, fall through
                // to "".
                return barcode.rawValue.substring(barcode.rawValue.length()-8);
            }
        }

        // A null barcode, an unsupported format or an ITF value under 8 characters all end here
        // with "".
        return "";
    }

    /**
     * Takes in a barcode object and parses the information out
     * of the barcode. If the barcode format is QR, it parses
     * the cert no out from the url saved to the qr code.
     * @return any numerical data parsed from the barcode
     */
    public static String parsePCGSBarcode(Barcode barcode){

        if(barcode != null) {
            if (barcode.format == Barcode.QR_CODE) {
                String url = barcode.rawValue;
                Uri uri = Uri.parse(url);
                return uri.getLastPathSegment();
            } else if (barcode.format == Barcode.ITF) {
                String code = barcode.rawValue;
                // Only four ITF lengths are understood, and each picks a fixed 8-character window.
                // For 16 characters it is positions 8–15, the second half.
                if (code.length() == 16) {
                    return code.substring(8, 16);
                } else if (code.length() == 20) {
                    // For 20 characters it is positions 0–7, the first 8.
                    return code.substring(0, 8);
                } else if (code.length() == 22) {
                    // For 22 characters it is positions 14–21, the last 8.
                    return code.substring(14, 22);
                } else if(code.length() == 8) {
                    // An 8-character value is taken whole. Any other length, such as 10 or 18,
                    // ends with "".
                    return code;
                }
            }
        }

        // Also reached for a null barcode and for formats other than QR and ITF, so callers get ""
        // rather than an exception.
        return "";
    }

    /**
     * Add a certificate to a user's collection
     * @param context Context of the app
     * @param cancelTag string set to cancel requests in onStop() or onDestroy()
     * @param certNum the Certificate number to add to the collection
     * @param successListener function to call when the item is successfully added
     * @param errorListener function to call when an error is returned
     */
    public static void addItemByCert(final Context context, String cancelTag, final String certNum, final int entryMode, final String ndefTag, Response.Listener<ItemResponse> successListener, Response.ErrorListener errorListener){
        GsonRequest<ItemResponse> request =
                new GsonRequest<ItemResponse>(Request.Method.POST, context.getString(R.string.add_cert_url), ItemResponse.class, null, successListener, errorListener){
                    @Override
                    public Map<String,String> getHeaders() {

                        Map<String,String> headers = new HashMap<>();
                        headers.put("User-agent", context.getString(R.string.psa_api_user_agent));
                        return headers;
                    }

                    @Override
                    protected Map<String, String> getParams() {
                        // Read each time the form fields are built, not when addItemByCert is
                        // called, so the preference as it stands when the request goes out is what
                        // gets sent. It defaults to true when never saved, and it travels as
                        // "true" or "false". These are the default shared preferences, not the
                        // local-only file read by getTokenPref.
                        boolean addToCollection = PreferenceManager.getDefaultSharedPreferences(context).getBoolean("add_to_collection_pref", true);
                        Map<String, String> params = new HashMap<>();
                        params.put("certno", certNum);
                        params.put("addtocollection", "" + addToCollection);
                        // entryMode travels as its decimal text, so 2 becomes "2".
                        // EntryMode.getValue yields numbers of this form, 0 to 3.
                        params.put("EntryMode", String.valueOf(entryMode));
                        params.put("NDEFPayLoad", ndefTag);
                        return params;
                    }
                };
        request.setRetryPolicy(retryPolicy());
        request.setTag(cancelTag);

        VolleySingleton.getInstance().addToRequestQueue(request);
    }

    /**
     * Add a specification to the logged in user's collection
     * @param context Context of the app
     * @param cancelTag string set to cancel requests in onStop() or onDestroy()
     * @param specId The specification id to add to the collection
     * @param successListener function to call when the item is successfully added
     * @param errorListener function to call when an error is returned
     */
    public static void addItemBySpec(final Context context, String cancelTag, final String specId, Response.Listener<ItemResponse> successListener, Response.ErrorListener errorListener){
        GsonRequest<ItemResponse> request =
                new GsonRequest<ItemResponse>(Request.Method.POST, context.getString(R.string.add_spec_url), ItemResponse.class, null, successListener, errorListener){
                    @Override
                    public Map<String,String> getHeaders() {

                        Map<String,String> headers = new HashMap<>();
                        headers.put("User-agent", context.getString(R.string.psa_api_user_agent));
                        return headers;
                    }

                    @Override
                    protected Map<String, String> getParams() {
                        Map<String, String> params = new HashMap<>();
                        params.put("specno", specId);
                        return params;
                    }
                };
        request.setRetryPolicy(retryPolicy());
        request.setTag(cancelTag);

        VolleySingleton.getInstance().addToRequestQueue(request);
    }

    /**
     * Add an item to a user's collection with no information added
     * @param context Context of the app
     * @param cancelTag string set to cancel requests in onStop() or onDestroy()
     * @param successListener function to call when the item is successfully added
     * @param errorListener function to call when an error is returned
     */
    public static void addBlankItem(final Context context, String cancelTag, Response.Listener<ItemResponse> successListener, Response.ErrorListener errorListener){
        GsonRequest<ItemResponse> request =
                new GsonRequest<ItemResponse>(Request.Method.POST, context.getString(R.string.add_blank_url), ItemResponse.class, null, successListener, errorListener){
                    @Override
                    public Map<String,String> getHeaders() {

                        Map<String,String> headers = new HashMap<>();
                        headers.put("User-agent", context.getString(R.string.psa_api_user_agent));
                        return headers;
                    }
                };
        request.setRetryPolicy(retryPolicy());
        request.setTag(cancelTag);

        VolleySingleton.getInstance().addToRequestQueue(request);
    }

    /**
     * Updates an item that has the given itemId in a user's collection
     * @param context Context of the app
     * @param cancelTag string set to cancel requests in onStop() or onDestroy()
     * @param successListener function to call when the item is successfully updated
     * @param errorListener function to call when an error is returned
     * @param values the hash map containing the keys in the body of the request, and the values to submit
     */
    public static void updateItem(final Context context, String cancelTag, final String itemId, Response.Listener<ItemResponse> successListener, Response.ErrorListener errorListener, final HashMap<String, String> values){
        GsonRequest<ItemResponse> request =
                new GsonRequest<ItemResponse>(Request.Method.POST, context.getString(R.string.update_item_url), ItemResponse.class, null, successListener, errorListener){
                    @Override
                    public Map<String,String> getHeaders() {

                        Map<String,String> headers = new HashMap<>();
                        headers.put("User-agent", context.getString(R.string.psa_api_user_agent));
                        return headers;
                    }
                    @Override
                    protected Map<String, String> getParams() {
                        Map<String, String> params = new HashMap<>();
                        params.put("itemid", itemId);
                        // itemid is put in first and values is copied over it, so an "itemid" key
                        // inside values replaces the itemId argument. Every other key in values is
                        // sent under its own name. An empty map sends itemid alone.
                        for (Map.Entry<String, String> entry : values.entrySet()) {
                            params.put(entry.getKey(), entry.getValue());
                        }
                        return params;
                    }
                };
        request.setRetryPolicy(retryPolicy());
        request.setTag(cancelTag);

        VolleySingleton.getInstance().addToRequestQueue(request);
    }

    /**
     * Deletes the image with the given imageId for a user.
     * @param context Context of the app
     * @param cancelTag string set to cancel requests in onStop() or onDestroy()
     * @param imageId the id of the image to delete
     * @param successListener the function to call if the image was successfully deleted
     * @param errorListener to call if an error was returned
     */
    public static void deleteImage(final Context context, String cancelTag, final String imageId, Response.Listener<Boolean> successListener, Response.ErrorListener errorListener){
        GsonRequest<Boolean> request =
                new GsonRequest<Boolean>(Request.Method.POST, context.getString(R.string.delete_image_url), Boolean.class, null, successListener, errorListener){
                    @Override
                    public Map<String,String> getHeaders() {

                        Map<String,String> headers = new HashMap<>();
                        headers.put("User-agent", context.getString(R.string.psa_api_user_agent));
                        return headers;
                    }
                    @Override
                    protected Map<String, String> getParams() {
                        Map<String, String> params = new HashMap<>();
                        params.put("imageid", imageId);
                        return params;
                    }
                };
        request.setRetryPolicy(retryPolicy());
        request.setTag(cancelTag);

        VolleySingleton.getInstance().addToRequestQueue(request);
    }

    /**
     * Retrieve information on a specific set
     * @param context Context of the app
     * @param cancelTag the tag to add to the tag list for cancel support
     * @param setId the id of the set to get information on
     * @param successListener the function to call in case of success
     * @param errorListener the function to call on error
     */
    public static void getSetHeader(final Context context, final String setId, String cancelTag, Response.Listener<SetHeader> successListener, Response.ErrorListener errorListener){
        // In this method setId comes before cancelTag, the reverse of the other methods here. Both
        // are Strings, so swapped arguments still compile: the tag would be sent as the set id and
        // the request tagged with the id.
        GsonRequest<SetHeader> request =
                new GsonRequest<SetHeader>(Request.Method.GET, context.getString(R.string.get_set_header) + setId, SetHeader.class, null, successListener, errorListener){
                    @Override
                    public Map<String,String> getHeaders() {

                        Map<String,String> headers = new HashMap<>();
                        headers.put("User-agent", context.getString(R.string.psa_api_user_agent));
                        return headers;
                    }
                };
        request.setRetryPolicy(retryPolicy());
        request.setTag(cancelTag);

        VolleySingleton.getInstance().addToRequestQueue(request);
    }

    /**
     * Updates all of the header values of a user's set
     * @param context the app context
     * @param setId the id of the set
     * @param setName the name of the set
     * @param setDescription the description of the set
     * @param detailsVisible boolean if the details are public or not
     * @param publish if the set should be published or not
     * @param emailVisible if the email should be visible for the set or not
     * @param isYn not sent with the request
     * @param cancelTag the tag of the request
     * @param successListener the function to call on success returned from the api call
     * @param errorListener the function to call on error for the api call
     */
    public static void updateSetHeader(final Context context, final String setId, final String setName, final String setDescription, final boolean detailsVisible,
                                       final boolean publish, final int emailVisible, final int isYn,String cancelTag, Response.Listener<AchievementResultModel> successListener, Response.ErrorListener errorListener){
        GsonRequest<AchievementResultModel> request =
                new GsonRequest<AchievementResultModel>(Request.Method.POST, context.getString(R.string.update_set_header), AchievementResultModel.class, null, successListener, errorListener) {
                    @Override
                    public Map<String, String> getHeaders() {

                        Map<String, String> headers = new HashMap<>();
                        headers.put("User-agent", context.getString(R.string.psa_api_user_agent));
                        return headers;
                    }

                    @Override
                    protected Map<String, String> getParams() {
                        Map<String, String> params = new HashMap<>();
                        params.put("SetID", setId);
                        params.put("Name", setName);
                        params.put("Description", setDescription);
                        // Booleans joined with "" become "true" or "false". emailVisible is an
                        // int, so 1 becomes "1".
                        params.put("DetailsVisible", detailsVisible + "");
                        params.put("Published", publish + "");
                        params.put("ShowEmail", emailVisible + "");

                        return params;
                    }
                };
        request.setRetryPolicy(retryPolicy());
        request.setTag(cancelTag);

        VolleySingleton.getInstance().addToRequestQueue(request);
    }

    public static void performActivityAction(final Context context, String cancelTag, final HashMap<String, String> formData, final Bitmap front, final Bitmap back, Response.Listener<Object> successListener, Response.ErrorListener errorListener){
        VolleyMultipartRequest<Object> request =
                new VolleyMultipartRequest<Object>(Request.Method.POST, context.getString(R.string.activity_action_url), Object.class, successListener, errorListener){
                    @Override
                    public Map<String,String> getHeaders() {
                        Map<String,String> headers = new HashMap<>();
                        headers.put("User-agent", context.getString(R.string.psa_api_user_agent));
                        return headers;
                    }

                    @Override
                    protected Map<String, String> getParams(){
                        // formData is returned as passed, not copied, so whatever the map holds
                        // when the body is built is what gets sent.
                        return formData;
                    }

                    @Override
                    protected Map<String, DataPart> getByteData() {
                        Map<String, DataPart> files = new HashMap<>();
                        // A null bitmap is left out, not sent empty. With only front, the request
                        // carries a "front" part and no "back" part. With neither, only the form
                        // fields from formData go out.
                        if (front != null) {
                            files.put("front", new DataPart("frontimage.jpg", getBytesFromBitmap(front), "image/jpeg"));
                        }
                        if (back != null) {
                            files.put("back", new DataPart("backimage.jpg", getBytesFromBitmap(back), "image/jpeg"));
                        }
                        return files;
                    }
                };

        request.setRetryPolicy(retryPolicy());
        request.setTag(cancelTag);

        VolleySingleton.getInstance().addToRequestQueue(request);
    }

    /**
     * Uploads the given bitmap as an image for the item with the given id. Calls successListener
     * upon successful upload and errorListener upon error
     * @param context Context of the app
     * @param cancelTag string set to cancel requests in onStop() or onDestroy()
     * @param itemId id of the item the image belongs to
     * @param uploadItem the bitmap to upload
     * @param successListener function to call when successfully uploads the image
     * @param errorListener function to call when an error is returned
     */
    public static void uploadImage(final Context context, String cancelTag, String itemId, final Bitmap uploadItem, Response.Listener<AchievementResultModel> successListener, Response.ErrorListener errorListener){

        Log.d("UPLOAD", "itemId - " + itemId);
        // The id is taken once, outside the request, so the "name" field and the uploaded file
        // name always agree, even when the body is built again for a retry. If currentTimeMillis
        // returned 123, the form field would be "image_123" and the part would be named
        // "image_123.jpg". Two uploads started in the same millisecond get the same name.
        final String fileId = "image_" + System.currentTimeMillis();

        VolleyMultipartRequest<AchievementResultModel> request =
                new VolleyMultipartRequest<AchievementResultModel>(Request.Method.POST, context.getString(R.string.upload_url), AchievementResultModel.class, successListener, errorListener) {
                    @Override
                    public Map<String,String> getHeaders() {
                        Map<String,String> headers = new HashMap<>();
                        headers.put("User-agent", context.getString(R.string.psa_api_user_agent));
                        return headers;
                    }

                    @Override
                    protected Map<String, String> getParams() {
                        Map<String, String> params = new HashMap<>();
                        params.put("name", fileId);
                        params.put("itemid", itemId);
                        return params;
                    }

                    @Override
                    protected Map<String, DataPart> getByteData() {
                        Map<String, DataPart> files = new HashMap<>();
                        // The part key here is "imagefilecontent", not "file" as in the profile
                        // uploads, and the file name reuses fileId.
                        files.put("imagefilecontent", new DataPart(fileId + ".jpg", getBytesFromBitmap(uploadItem), "image/jpeg"));
                        return files;
                    }
                };

        request.setRetryPolicy(retryPolicy());
        request.setTag(cancelTag);

        VolleySingleton.getInstance().addToRequestQueue(request);
    }

    public static void uploadProfileImagePSA(final Context context, String cancelTag, final Bitmap uploadItem, Response.Listener<UploadProfilePhotoResponse> successListener, Response.ErrorListener errorListener){
        VolleyMultipartRequest<UploadProfilePhotoResponse> request =
                new VolleyMultipartRequest<UploadProfilePhotoResponse>(Request.Method.POST, context.getString(R.string.upload_profile_image_url), UploadProfilePhotoResponse.class, successListener, errorListener) {
                    @Override
                    public Map<String,String> getHeaders() {
                        Map<String,String> headers = new HashMap<>();
                        headers.put("User-agent", context.getString(R.string.psa_api_user_agent));
                        // The header's name comes from account_token_key and its value from
                        // getTokenPref, read when Volley asks for the headers. With no saved token
                        // the header is still sent, with an empty value. Only this method,
                        // uploadProfileImagePCGS and getUserProfile add this header.
                        headers.put(context.getString(R.string.account_token_key), getTokenPref());
                        return headers;
                    }

                    @Override
                    protected Map<String, DataPart> getByteData() {
                        Map<String, DataPart> files = new HashMap<>();
                        files.put("file", new DataPart("profile.jpg", getBytesFromBitmap(uploadItem), "image/jpeg"));
                        return files;
                    }
                };
        request.setRetryPolicy(retryPolicy());
        request.setTag(cancelTag);

        VolleySingleton.getInstance().addToRequestQueue(request);
    }

    /**
     * Uses the same url and the same single "file" part as uploadProfileImagePSA; only the
     * response type differs. Here the response is asked for as String.class, there as
     * UploadProfilePhotoResponse. There is no getParams override, so the image is the whole
     * payload.
     */
    public static void uploadProfileImagePCGS(final Context context, String cancelTag, final Bitmap uploadItem, Response.Listener<String> successListener, Response.ErrorListener errorListener){
        VolleyMultipartRequest<String> request =
                new VolleyMultipartRequest<String>(Request.Method.POST, context.getString(R.string.upload_profile_image_url), String.class, successListener, errorListener) {
                    @Override
                    public Map<String,String> getHeaders() {
                        Map<String,String> headers = new HashMap<>();
                        headers.put("User-agent", context.getString(R.string.psa_api_user_agent));
                        headers.put(context.getString(R.string.account_token_key), getTokenPref());
                        return headers;
                    }

                    @Override
                    protected Map<String, DataPart> getByteData() {
                        Map<String, DataPart> files = new HashMap<>();
                        files.put("file", new DataPart("profile.jpg", getBytesFromBitmap(uploadItem), "image/jpeg"));
                        return files;
                    }
                };
        request.setRetryPolicy(retryPolicy());
        request.setTag(cancelTag);

        VolleySingleton.getInstance().addToRequestQueue(request);
    }

    /**
     * Retrieves the profile photo achievement object
     * @param context the app context
     * @param cancelTag the tag of the request
     * @param successListener function to call if successfully received object
     * @param errorListener function to call if an error occurred
     */
    public static void profilePhotoAchievement(final Context context, String cancelTag, Response.Listener<AchievementResultModel> successListener, Response.ErrorListener errorListener){
        GsonRequest<AchievementResultModel> request =
                new GsonRequest<AchievementResultModel>(Request.Method.GET, context.getString(R.string.profile_achievement_url), AchievementResultModel.class, null, successListener, errorListener){
                    @Override
                    public Map<String,String> getHeaders() {

                        Map<String,String> headers = new HashMap<>();
                        headers.put("User-agent", context.getString(R.string.psa_api_user_agent));
                        return headers;
                    }
                };
        request.setRetryPolicy(retryPolicy());
        request.setTag(cancelTag);

        VolleySingleton.getInstance().addToRequestQueue(request);
    }

    /**
     * converts bitmap to byte array
     * @param bitmap the bitmap to convert
     * @return returns the byte array of the bitmap
     */

    private static byte[] getBytesFromBitmap(Bitmap bitmap) {
        ByteArrayOutputStream stream = new ByteArrayOutputStream();
        // Compresses as JPEG at quality 100, the top of the 0–100 scale, giving the least loss and
        // the largest output. JPEG has no alpha channel, so transparency is not kept. The bitmap
        // must not be null. The full encoded image is held in memory as one byte array.
        bitmap.compress(Bitmap.CompressFormat.JPEG, 100, stream);
        return stream.toByteArray();
    }

    /**
     * Calls the Achievement List endpoint to return a list of achievements
     * @param context the app context
     * @param cancelTag the tag of the request
     * @param successListener function to call on achievement list response
     * @param errorListener function to call if an error occurred
     */
    public static void achievementList(final Context context, String cancelTag, Response.Listener<AchievementCategoryList[]> successListener, Response.ErrorListener errorListener){
        GsonRequest<AchievementCategoryList[]> request =
                new GsonRequest<AchievementCategoryList[]>(Request.Method.GET, context.getString(R.string.achievements_url), AchievementCategoryList[].class, null, successListener, errorListener){
                    @Override
                    public Map<String,String> getHeaders() {

                        Map<String,String> headers = new HashMap<>();
                        headers.put("User-agent", context.getString(R.string.psa_api_user_agent));
                        return headers;
                    }
                };
        request.setRetryPolicy(retryPolicy());
        request.setTag(cancelTag);

        VolleySingleton.getInstance().addToRequestQueue(request);
    }

    /**
     * Cancels any requests that have been given the provided tag
     * @param cancelTag the tag to cancel
     */
    public static void cancelRequests(String cancelTag){
        // Volley's cancelAll(Object) compares each request's tag with ==, not equals(), so only
        // requests tagged with this exact String instance are cancelled. String literals are
        // interned and match across call sites. A tag built by concatenation on each call will not
        // match the one the request was sent with. A null tag makes cancelAll throw
        // IllegalArgumentException. Once a request is cancelled, its response reaches neither
        // listener.
        VolleySingleton.getInstance().getRequestQueue().cancelAll(cancelTag);
    }

    /**
     * Calls the Logged in Achievement endpoint
     * @param context the app context
     * @param cancelTag the tag of the request
     * @param successListener function to call if successfully received object
     * @param errorListener function to call if an error occurred
     */
    public static void loggedInAchievement(final Context context, String cancelTag, Response.Listener<AchievementResultModel> successListener, Response.ErrorListener errorListener){
        GsonRequest<AchievementResultModel> request =
                new GsonRequest<AchievementResultModel>(Request.Method.GET, context.getString(R.string.log_in_achievement_trigger), AchievementResultModel.class, null, successListener, errorListener){
                    @Override
                    public Map<String,String> getHeaders() {

                        Map<String,String> headers = new HashMap<>();
                        headers.put("User-agent", context.getString(R.string.psa_api_user_agent));
                        return headers;
                    }
                };
        request.setRetryPolicy(retryPolicy());
        request.setTag(cancelTag);

        VolleySingleton.getInstance().addToRequestQueue(request);
    }

    /**
     * Calls the Scanned Card achievement endpoint
     * @param context the app context
     * @param cancelTag the tag of the request
     * @param successListener function to call if successfully received object
     * @param errorListener function to call if an error occurred
     */
    public static void scanCardAchievement(final Context context, String cancelTag, Response.Listener<AchievementResultModel> successListener, Response.ErrorListener errorListener){
        GsonRequest<AchievementResultModel> request =
                new GsonRequest<AchievementResultModel>(Request.Method.GET, context.getString(R.string.scan_achievement_trigger), AchievementResultModel.class, null, successListener, errorListener){
                    @Override
                    public Map<String,String> getHeaders() {

                        Map<String,String> headers = new HashMap<>();
                        headers.put("User-agent", context.getString(R.string.psa_api_user_agent));
                        return headers;
                    }
                };
        request.setRetryPolicy(retryPolicy());
        request.setTag(cancelTag);

        VolleySingleton.getInstance().addToRequestQueue(request);
    }

    /**
     * Returns the profile information for the user with the logged in user id
     * @param context the app context
     * @param cancelTag the tag of the request
     * @param successListener function to call if successfully received object
     * @param errorListener function to call if an error occurred
     */
    public static void getUserProfile(final Context context, String cancelTag, Response.Listener<AccountHeaderModel> successListener, Response.ErrorListener errorListener){
        GsonRequest<AccountHeaderModel> request =
                new GsonRequest<AccountHeaderModel>(Request.Method.GET, context.getString(R.string.profile_url), AccountHeaderModel.class, null, successListener, errorListener){
                    @Override
                    public Map<String,String> getHeaders() {

                        Map<String,String> headers = new HashMap<>();
                        headers.put("User-agent", context.getString(R.string.psa_api_user_agent));
                        headers.put(context.getString(R.string.account_token_key), getTokenPref());
                        return headers;
                    }
                };
        request.setRetryPolicy(retryPolicy());
        request.setTag(cancelTag);

        VolleySingleton.getInstance().addToRequestQueue(request);
    }

    /**
     * Returns the inventory stats for the logged in user
     * @param context the app context
     * @param cancelTag the tag of the request
     * @param successListener function to call if successfully received object
     * @param errorListener function to call if an error occurred
     */
    public static void getInventoryStats(final Context context, String cancelTag, Response.Listener<InventoryStatsModel> successListener, Response.ErrorListener errorListener){
        GsonRequest<InventoryStatsModel> request =
                new GsonRequest<InventoryStatsModel>(Request.Method.GET, context.getString(R.string.inventory_stats_url), InventoryStatsModel.class, null, successListener, errorListener){
                    @Override
                    public Map<String,String> getHeaders() {

                        Map<String,String> headers = new HashMap<>();
                        headers.put("User-agent", context.getString(R.string.psa_api_user_agent));
                        return headers;
                    }
                };
        request.setRetryPolicy(retryPolicy());
        request.setTag(cancelTag);

        VolleySingleton.getInstance().addToRequestQueue(request);
    }

    /**
     * Call api to remove item from set
     * @param context the app context
     * @param cancelTag the tag of the request
     * @param setID id of the set that has an item to remove
     * @param itemID id of the item in the set to remove
     * @param successListener function to call when items in set are removed
     * @param errorListener if an error occured
     */
    public static void removeItemFromSet(final Context context, String cancelTag, final String setID, final String itemID, Response.Listener<SetActionsResponse> successListener, Response.ErrorListener errorListener){
        GsonRequest<SetActionsResponse> request =
                new GsonRequest<SetActionsResponse>(Request.Method.POST, context.getString(R.string.remove_item_from_set_url), SetActionsResponse.class, null, successListener, errorListener){
                    @Override
                    public Map<String,String> getHeaders() {

                        Map<String,String> headers = new HashMap<>();
                        headers.put("User-agent", context.getString(R.string.psa_api_user_agent));
                        return headers;
                    }
                    @Override
                    protected Map<String, String> getParams() {
                        Map<String, String> params = new HashMap<>();
                        params.put("SetID", setID);
                        params.put("ItemID", itemID);
                        return params;
                    }
                };
        request.setRetryPolicy(retryPolicy());
        request.setTag(cancelTag);

        VolleySingleton.getInstance().addToRequestQueue(request);
    }

    /**
     * Call api to remove all items from a set
     * @param context the app context
     * @param cancelTag the tag of the request
     * @param setID id of the set that has an item to remove
     * @param successListener function to call when items in set are removed
     * @param errorListener if an error occured
     */
    public static void removeAllItemsFromSet(final Context context, String cancelTag, final String setID, Response.Listener<SetActionsResponse> successListener, Response.ErrorListener errorListener){
        GsonRequest<SetActionsResponse> request =
                new GsonRequest<SetActionsResponse>(Request.Method.POST, context.getString(R.string.remove_all_items_from_set_url), SetActionsResponse.class, null, successListener, errorListener){
                    @Override
                    public Map<String,String> getHeaders() {

                        Map<String,String> headers = new HashMap<>();
                        headers.put("User-agent", context.getString(R.string.psa_api_user_agent));
                        return headers;
                    }
                    @Override
                    protected Map<String, String> getParams() {
                        Map<String, String> params = new HashMap<>();
                        params.put("SetID", setID);
                        return params;
                    }
                };
        request.setRetryPolicy(retryPolicy());
        request.setTag(cancelTag);

        VolleySingleton.getInstance().addToRequestQueue(request);
    }

    /**
     * Calls api to add best available item to set
     * @param context the app context
     * @param cancelTag the tag of the request
     * @param setID id of the set to add the items to
     * @param successListener function to call when the items are added
     * @param errorListener if an error occured
     */
    public static void addBestAvailable(final Context context, String cancelTag, final String setID, Response.Listener<SetActionsResponse> successListener, Response.ErrorListener errorListener){
        GsonRequest<SetActionsResponse> request =
                new GsonRequest<SetActionsResponse>(Request.Method.POST, context.getString(R.string.add_best_available_url), SetActionsResponse.class, null, successListener, errorListener){
                    @Override
                    public Map<String,String> getHeaders() {

                        Map<String,String> headers = new HashMap<>();
                        headers.put("User-agent", context.getString(R.string.psa_api_user_agent));
                        return headers;
                    }
                    @Override
                    protected Map<String, String> getParams() {
                        Map<String, String> params = new HashMap<>();
                        params.put("SetID", setID);
                        return params;
                    }
                };
        request.setRetryPolicy(retryPolicy());
        request.setTag(cancelTag);

        VolleySingleton.getInstance().addToRequestQueue(request);
    }

    /**
     * Calls api to retire set
     * @param context the app context
     * @param cancelTag the tag of the request
     * @param setID id of the set to retire
     * @param deleteInventory whether or not to remove inventory
     * @param successListener function to call when the set is retired
     * @param errorListener if an error occured
     */
    public static void retireSet(final Context context, String cancelTag, final String setID, final boolean deleteInventory,  Response.Listener<Boolean> successListener, Response.ErrorListener errorListener){
        GsonRequest<Boolean> request =
                new GsonRequest<Boolean>(Request.Method.POST, context.getString(R.string.retire_set_url), Boolean.class, null, successListener, errorListener){
                    @Override
                    public Map<String,String> getHeaders() {

                        Map<String,String> headers = new HashMap<>();
                        headers.put("User-agent", context.getString(R.string.psa_api_user_agent));
                        return headers;
                    }
                    @Override
                    protected Map<String, String> getParams() {
                        Map<String, String> params = new HashMap<>();
                        params.put("SetID", setID);
                        // DeleteInventory is sent as "true" or "false".
                        params.put("DeleteInventory", deleteInventory + "");
                        return params;
                    }
                };
        request.setRetryPolicy(retryPolicy());
        request.setTag(cancelTag);

        VolleySingleton.getInstance().addToRequestQueue(request);
    }

    /**
     * Calls api to delete set
     * @param context the app context
     * @param cancelTag the tag of the request
     * @param setID id of the set to delete
     * @param deleteInventory if the inventory should be deleted or not
     * @param successListener function to call when the set is deleted
     * @param errorListener if an error occured
     */
    public static void deleteSet(final Context context, String cancelTag, final String setID, final boolean deleteInventory, Response.Listener<Boolean> successListener, Response.ErrorListener errorListener){
        GsonRequest<Boolean> request =
                new GsonRequest<Boolean>(Request.Method.POST, context.getString(R.string.delete_set_url), Boolean.class, null, successListener, errorListener){
                    @Override
                    public Map<String,String> getHeaders() {

                        Map<String,String> headers = new HashMap<>();
                        headers.put("User-agent", context.getString(R.string.psa_api_user_agent));
                        return headers;
                    }
                    @Override
                    protected Map<String, String> getParams() {
                        Map<String, String> params = new HashMap<>();
                        params.put("SetID", setID);
                        // Sends the same fields as retireSet; the two calls differ only in url.
                        params.put("DeleteInventory", deleteInventory + "");
                        return params;
                    }
                };
        request.setRetryPolicy(retryPolicy());
        request.setTag(cancelTag);

        VolleySingleton.getInstance().addToRequestQueue(request);
    }

    /**
     * Calls the leaderboard summary endpoint with the given tag, start index and page size parameters
     * @param context the app context
     * @param cancelTag the tag of the request
     * @param start the start index of the number to return in the leaderboard list
     * @param pageSize the total number of leaderboard items to return
     * @param successListener the function to trigger on successfully getting a response
     * @param errorListener the function to trigger on error
     */
    public static void getLeaderboardSummary(final Context context, String cancelTag, final int start,
                                             final int pageSize, Response.Listener<LeaderboardSummaryModel> successListener, Response.ErrorListener errorListener){
        GsonRequest<LeaderboardSummaryModel> request =
                new GsonRequest<LeaderboardSummaryModel>(Request.Method.POST,
                        context.getString(R.string.leaderboard_summary_url), LeaderboardSummaryModel.class, null,
                        successListener, errorListener){
                    @Override
                    public Map<String,String> getHeaders() {

                        Map<String,String> headers = new HashMap<>();
                        headers.put("User-agent", context.getString(R.string.psa_api_user_agent));
                        return headers;
                    }

                    @Override
                    protected Map<String, String> getParams() {
                        Map<String, String> params = new HashMap<>();
                        // Both values go as form fields in a POST body, not in the query string.
                        // start 20 with pageSize 10 sends "20" and "10", which asks for ten
                        // entries beginning at index 20.
                        params.put("start", start + "");
                        params.put("pagesize", pageSize + "");
                        return params;
                    }
                };
        request.setRetryPolicy(retryPolicy());
        request.setTag(cancelTag);

        VolleySingleton.getInstance().addToRequestQueue(request);
    }

    /**
     * Calls the leaderboard enpoint with the given tag, start index and page size parameters
     * @param context the app context
     * @param cancelTag the tag of the request
     * @param start the start index of the number to return in the leaderboard list
     * @param pageSize the total number of leaderboard items to return
     * @param successListener the function to trigger on successfully getting a response
     * @param errorListener the function to trigger on error
     */
    public static void getLeaderboard(final Context context, String cancelTag, int start,
                                      int pageSize, Response.Listener<LeaderboardDefaultModel> successListener, Response.ErrorListener errorListener){
        GsonRequest<LeaderboardDefaultModel> request =
                new GsonRequest<LeaderboardDefaultModel>(Request.Method.POST,
                        context.getString(R.string.leaderboard_url), LeaderboardDefaultModel.class, null,
                        successListener, errorListener){
                    @Override
                    public Map<String,String> getHeaders() {

                        Map<String,String> headers = new HashMap<>();
                        headers.put("User-agent", context.getString(R.string.psa_api_user_agent));
                        return headers;
                    }

                    @Override
                    protected Map<String, String> getParams() {
                        Map<String, String> params = new HashMap<>();
                        // Sends the same fields as getLeaderboardSummary, posted to
                        // leaderboard_url instead.
                        params.put("start", start + "");
                        params.put("pagesize", pageSize + "");
                        return params;
                    }
                };
        request.setRetryPolicy(retryPolicy());
        request.setTag(cancelTag);

        VolleySingleton.getInstance().addToRequestQueue(request);
    }

    /**
     * Calls the public profile endpoint with the given profile identifier
     * @param context the app context
     * @param cancelTag the tag of the request
     * @param profileId the profile id that the user is requesting to see
     * @param successListener the function to trigger on successfully getting a response
     * @param errorListener the function to trigger on error
     */
    public static void getPublicProfile(Context context, String cancelTag, String profileId,
                                        Response.Listener<PublicProfile> successListener, Response.ErrorListener errorListener){

        // profileId is appended as given, with no encoding, so any escaping has to happen before
        // the call.
        GsonRequest<PublicProfile> request =
                new GsonRequest<PublicProfile>(Request.Method.GET, context.getString(R.string.public_profile_url) + profileId, PublicProfile.class, null, successListener, errorListener){
                    @Override
                    public Map<String,String> getHeaders() {

                        Map<String,String> headers = new HashMap<>();
                        headers.put("User-agent", context.getString(R.string.psa_api_user_agent));
                        return headers;
                    }
                };
        request.setRetryPolicy(retryPolicy());
        request.setTag(cancelTag);

        VolleySingleton.getInstance().addToRequestQueue(request);
    }

    /**
     * Each constant carries an explicit number, and getValue returns that number, not ordinal().
     * Adding or reordering constants leaves existing numbers alone; editing a number changes what
     * getValue returns.
     */
    public enum EntryMode{
        Unknown(0),
        Manual(1),
        Barcode(2),
        NFC(3);

        private final int value;

        EntryMode(int value)
        {
            this.value = value;
        }

        public int getValue()
        {
            return this.value;
        }
    }


}
