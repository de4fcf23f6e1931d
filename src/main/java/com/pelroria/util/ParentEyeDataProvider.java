/*
 * Sends GET, POST, PUT and DELETE requests through Volley and passes each reply to the
 * ParentEyeDataInterface given at construction: a body string goes to onResponse and a VolleyError
 * goes to onErrorResponse. Every request takes its headers from buildHeaders, which adds the
 * current auth key read from CommonService. Most calls share one static queue. doDeleteRequest
 * uses a second static queue built with CustomHurlStack, and clearQueue cancels everything in
 * both. For GET, doDelete, JSON POST, JSON PUT and doDeleteRequest, an INVALID_TOKEN_STATUS_CODE
 * reply fetches a new token from the saved credentials, stores it and resends the same request,
 * and all of them share this instance's tokenRefreshCount.
 */
package com.pelroria.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;
import android.widget.Toast;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.TimeoutError;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.pelroria.entity.User;
import com.pelroria.service.CommonService;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class ParentEyeDataProvider extends Volley {
    /**
     * Receives every success body and every error that is not taken over by a token refresh. It
     * must be non-null, since each callback calls it without a check.
     */
    ParentEyeDataInterface parentEyeDataInterface;
    /**
     * Timeout in milliseconds for doGetRequest and doDelete. It is 20000 unless the three-argument
     * constructor replaces it.
     */
    int defaultGetResponseTime = 20000;
    /**
     * Timeout for doPostRequest, doPostJSONObj, doPutJSONObj and doDeleteRequest, all of which use
     * zero retries. The one-argument constructor sets it to 13000, and the three-argument
     * constructor leaves it at the int default of 0.
     */
    int defaultPostResponseTime;
    /**
     * Retry count passed to DefaultRetryPolicy for GET and doDelete, so the value 1 allows one
     * resend after the first timeout.
     */
    int numberOfRetries = 1;
    /**
     * Static, so every instance shares this queue. It is created lazily from the Context of the
     * first request method that finds it null.
     */
    static RequestQueue queue;
    /**
     * Separate static queue built with CustomHurlStack, used only by doDeleteRequest.
     */
    static RequestQueue deleteQueue;
    /**
     * Static map that each constructor replaces with a new one holding the fixed header, so all
     * instances see the map from the most recently built instance.
     */
    static HashMap<String, String> requestHeaders;
    CommonService commonService = new CommonService();
    String userAuthKey;
    boolean tokenRefreshed;
    /**
     * Counts token refreshes that led to a resend. Once it reaches 2, a further invalid-token
     * reply logs the user out (doDeleteRequest clears preferences instead) rather than retrying,
     * and nothing in this class resets it.
     */
    int tokenRefreshCount;
    ParentEyeProgressDialog progressDialog;

    /**
     * Defaults: 20000 ms GET timeout with one retry, and 13000 ms POST timeout.
     */
    public ParentEyeDataProvider(ParentEyeDataInterface parentEyeDataInterface) {
        this.parentEyeDataInterface = parentEyeDataInterface;
        this.requestHeaders = new HashMap<String, String>();
        this.requestHeaders.put(ParentEyeConstant.REQUEST_HEADER_KEY, ParentEyeConstant.REQUEST_HEADER_VALUE);
        defaultPostResponseTime = 13000;
    }

    /**
     * Overrides only the POST-side timeout; GET keeps 20000 ms and one retry.
     */
    public ParentEyeDataProvider(ParentEyeDataInterface parentEyeDataInterface,int defaultPostResponseTime) {
        this.parentEyeDataInterface = parentEyeDataInterface;
        this.requestHeaders = new HashMap<String, String>();
        this.requestHeaders.put(ParentEyeConstant.REQUEST_HEADER_KEY, ParentEyeConstant.REQUEST_HEADER_VALUE);
        this.defaultPostResponseTime = defaultPostResponseTime;
    }

    /**
     * Sets the GET timeout and retry count. defaultPostResponseTime is not assigned here.
     */
    public ParentEyeDataProvider(ParentEyeDataInterface parentEyeDataInterface,int defaultGetResponseTime, int defaultRetry) {
        this.parentEyeDataInterface = parentEyeDataInterface;
        this.requestHeaders = new HashMap<String, String>();
        this.requestHeaders.put(ParentEyeConstant.REQUEST_HEADER_KEY, ParentEyeConstant.REQUEST_HEADER_VALUE);
        this.defaultGetResponseTime = defaultGetResponseTime;
        this.numberOfRetries = defaultRetry;

    }

    /**
     * Sends an uncached GET and delivers the raw body string. On error it shows a toast for no
     * connection or for a timeout, then either starts a token refresh on INVALID_TOKEN_STATUS_CODE
     * or reports the error to the caller.
     */
    public void doGetRequest(final Context context, final String requestUrl) {
        if (queue == null) {
            queue = Volley.newRequestQueue(context);
        }

        StringRequest stringRequest = new StringRequest(Request.Method.GET, requestUrl,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        try {
                            // Exceptions thrown by the caller's listener are caught and printed,
                            // so they do not propagate out of the Volley callback.
                            parentEyeDataInterface.onResponse(response);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }

                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {

                try {

                    // The toast does not end handling. With no networkResponse this error also
                    // reaches the else branch and onErrorResponse.
                    if (error instanceof com.android.volley.NoConnectionError) {
                        Toast t = Toast.makeText(context, "No network available", Toast.LENGTH_SHORT);
                        t.show();
                    }

                    // This is an exact class match, so a subclass of TimeoutError would not show
                    // this toast.
                    if (error.getClass().equals(TimeoutError.class)) {
                        Toast t = Toast.makeText(context, "No Reliable Connection "
                                , Toast.LENGTH_SHORT);
                        t.show();
                    }

                    // The null check is needed because errors without an HTTP reply have a null
                    // networkResponse.
                    if(error.networkResponse != null && error.networkResponse.statusCode == ParentEyeConstant.INVALID_TOKEN_STATUS_CODE) {
                        // Credentials saved under login_preference_1 are read back, and a missing
                        // entry becomes an empty string.
                        SharedPreferences sharedPref = context.getSharedPreferences("login_preference_1", Context.MODE_PRIVATE);
                        User syncUser = new User();
                        syncUser.setUsername(sharedPref.getString("username",""));
                        syncUser.setPassword(sharedPref.getString("password",""));
                        SyncAuthToken syncAuthToken = new SyncAuthToken();
                        syncAuthToken.delegate = new APITokenResponse(){

                            @Override
                            public void postResult(String output){
                                // The new token is saved before the resend so that buildHeaders
                                // picks it up. The counter rises after the call: with counts 0 and
                                // 1 the request is resent twice, and a third invalid-token reply
                                // logs the user out.
                                if(output != "error" && tokenRefreshCount < 2){
                                    commonService.setUserAuthKey(context,output);
                                    doGetRequest(context,requestUrl);
                                    tokenRefreshCount++;
                                }
                                else
                                    commonService.logOutUser(context);
                            }

                        };

                        // The refresh runs on its own, and this listener returns at once. The
                        // caller hears nothing until the resent request finishes, and hears
                        // nothing at all if logout happens.
                        syncAuthToken.execute(syncUser);
                    }

                    else {
                        // Every other failure, including the no-network and timeout cases above,
                        // is reported to the caller.
                        parentEyeDataInterface.onErrorResponse(error);
                    }


                } catch (Exception e) {
                    e.printStackTrace();
                }


            }
        }) {
            @Override
            public HashMap<String, String> getHeaders() {
                // Headers are built when Volley asks for them, so the auth key stored at send time
                // is the one used.
                return buildHeaders(context);
            }
        };

        // Caching is off, so each GET reaches the server instead of returning a stored reply.
        stringRequest.setShouldCache(false);
        // With the defaults the first try waits 20000 ms. The default backoff multiplier of 1
        // doubles that, so the single retry waits 40000 ms.
        stringRequest.setRetryPolicy(new DefaultRetryPolicy(defaultGetResponseTime, numberOfRetries, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));

        queue.add(stringRequest);
    }

    /**
     * POSTs the form parameters in hashMap. Unlike GET there is no toast and no token refresh, and
     * every error goes straight to onErrorResponse.
     */
    public void doPostRequest(final Context context, final String url, final Map<String, String> hashMap) {
        if (queue == null) {
            queue = Volley.newRequestQueue(context);
        }

        StringRequest stringRequest = new StringRequest(Request.Method.POST, url,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        try {
                            parentEyeDataInterface.onResponse(response);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }

                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        try {
                            parentEyeDataInterface.onErrorResponse(error);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }) {
            @Override
            protected Map<String, String> getParams() {
                // Volley encodes this map as the form body of the request.
                return hashMap;
            }

            @Override
            public HashMap<String, String> getHeaders() {
                return buildHeaders(context);
            }
        };

        // With zero retries, a POST that times out is not sent a second time. The single attempt
        // waits defaultPostResponseTime.
        stringRequest.setRetryPolicy((new DefaultRetryPolicy(defaultPostResponseTime, 0, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT)));
        queue.add(stringRequest);

    }

    /**
     * Same flow as doPostRequest but with PUT. No retry policy is set here, so Volley's default
     * policy applies.
     */
    public void doPutRequest(final Context context, String requestUrl, final Map<String, String> hashMap) {
        if (queue == null) {
            queue = Volley.newRequestQueue(context);
        }

        StringRequest stringRequest = new StringRequest(Request.Method.PUT, requestUrl,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        try {
                            parentEyeDataInterface.onResponse(response);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        try {
                            parentEyeDataInterface.onErrorResponse(error);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }

                    }
                }) {
            @Override
            protected Map<String, String> getParams() {
                return hashMap;
            }

            @Override
            public HashMap<String, String> getHeaders() {
                return buildHeaders(context);
            }
        };
        queue.add(stringRequest);
    }

    /**
     * Sends jsonRequest as the body of a DELETE through deleteQueue rather than the shared queue.
     * The reply JSON is turned back into a string for the listener.
     */
    public void doDeleteRequest(final Context context, final String requestUrl, final JSONObject jsonRequest) {
        // A new stack is built on every call, but it is used only when deleteQueue is still null.
        CustomHurlStack customHurlStack = new CustomHurlStack();
        if (deleteQueue == null)
            deleteQueue = Volley.newRequestQueue(context, customHurlStack);

        JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(Request.Method.DELETE, requestUrl,
                jsonRequest, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                try {
                    parentEyeDataInterface.onResponse(response.toString());
                } catch (Exception e) {
                    Log.e("doPostJSONObj", "onResponse", e);
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                try{
                    // When the error has no HTTP reply, reading the status code throws, and the
                    // catch below reports the error instead.
                    if (error.networkResponse.statusCode == ParentEyeConstant.INVALID_TOKEN_STATUS_CODE) {
                        SharedPreferences sharedPref = context.getSharedPreferences("login_preference_1", Context.MODE_PRIVATE);
                        User syncUser = new User();
                        syncUser.setUsername(sharedPref.getString("username",""));
                        syncUser.setPassword(sharedPref.getString("password",""));
                        SyncAuthToken syncAuthToken = new SyncAuthToken();
                        syncAuthToken.delegate = new APITokenResponse(){
                            @Override
                            public void postResult(String output){
                                // Once the limit is reached, this path clears stored preferences
                                // instead of calling logOutUser as the other methods do.
                                if(output != "error" && tokenRefreshCount < 2){
                                    commonService.setUserAuthKey(context,output);
                                    doDeleteRequest(context,requestUrl,jsonRequest);
                                    tokenRefreshCount++;
                                }
                                else
                                    commonService.clearSharedPref(context);
                            }

                        };

                        syncAuthToken.execute(syncUser);
                    }

                    else {
                        parentEyeDataInterface.onErrorResponse(error);
                    }
                }catch(Exception e){
                    Log.e("doDeleteRequest", "onErrorResponse", e);
                    // The caller is still told of the error when the handling above throws.
                    parentEyeDataInterface.onErrorResponse(error);
                }
            }
        }) {
            @Override
            public HashMap<String, String> getHeaders() {
                return buildHeaders(context);
            }
        };
        // Zero retries, using the POST-side timeout.
        jsonObjectRequest.setRetryPolicy(new DefaultRetryPolicy(defaultPostResponseTime, 0, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        deleteQueue.add(jsonObjectRequest);
    }

    /**
     * Sends a bodiless DELETE through the shared queue. Its toasts, token refresh and retry
     * settings match doGetRequest, and after a refresh it resends itself.
     */
    public void doDelete(final Context context, final String requestUrl) {
        if (queue == null) {
            queue = Volley.newRequestQueue(context);
        }

        StringRequest stringRequest = new StringRequest(Request.Method.DELETE, requestUrl,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        try {
                            parentEyeDataInterface.onResponse(response);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }

                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {

                try {
                    if (error instanceof com.android.volley.NoConnectionError) {
                        Toast t = Toast.makeText(context, "No network available", Toast.LENGTH_SHORT);
                        t.show();
                    }

                    if (error.getClass().equals(TimeoutError.class)) {
                        Toast t = Toast.makeText(context, "No Reliable Connection "
                                , Toast.LENGTH_SHORT);
                        t.show();
                    }

                    if(error.networkResponse != null && error.networkResponse.statusCode == ParentEyeConstant.INVALID_TOKEN_STATUS_CODE) {
                        SharedPreferences sharedPref = context.getSharedPreferences("login_preference_1", Context.MODE_PRIVATE);
                        User syncUser = new User();
                        syncUser.setUsername(sharedPref.getString("username",""));
                        syncUser.setPassword(sharedPref.getString("password",""));
                        SyncAuthToken syncAuthToken = new SyncAuthToken();
                        syncAuthToken.delegate = new APITokenResponse(){

                            @Override
                            public void postResult(String output){
                                if(output != "error" && tokenRefreshCount < 2){
                                    commonService.setUserAuthKey(context,output);
                                    doDelete(context,requestUrl);
                                    tokenRefreshCount++;
                                }
                                else
                                    commonService.logOutUser(context);
                            }

                        };

                        syncAuthToken.execute(syncUser);
                    }

                    else {
                        parentEyeDataInterface.onErrorResponse(error);
                    }


                } catch (Exception e) {
                    e.printStackTrace();
                }


            }
        }) {

            @Override
            public HashMap<String, String> getHeaders() {
                return buildHeaders(context);
            }
        };

        stringRequest.setShouldCache(false);
        // Uses the GET timeout and retry count, so this DELETE can be sent again after a timeout.
        stringRequest.setRetryPolicy(new DefaultRetryPolicy(defaultGetResponseTime, numberOfRetries, com.android.volley.DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));

        queue.add(stringRequest);
    }

    /**
     * POSTs jsonRequest as a JSON body and hands back the reply JSON as a string. Invalid-token
     * replies refresh and resend as in doGetRequest, but without toasts. An exception in the error
     * handler is only logged, so the caller is not told.
     */
    public void doPostJSONObj(final Context context, final String requestUrl, final JSONObject jsonRequest) {
        if (queue == null) {
            queue = Volley.newRequestQueue(context);
        }

        JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(Request.Method.POST, requestUrl,
                jsonRequest, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                try {
                    parentEyeDataInterface.onResponse(response.toString());
                } catch (Exception e) {
                    Log.e("doPostJSONObj", "onResponse", e);
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                try{
                    if (error.networkResponse != null && error.networkResponse.statusCode == ParentEyeConstant.INVALID_TOKEN_STATUS_CODE) {
                        SharedPreferences sharedPref = context.getSharedPreferences("login_preference_1", Context.MODE_PRIVATE);
                        User syncUser = new User();
                        syncUser.setUsername(sharedPref.getString("username",""));
                        syncUser.setPassword(sharedPref.getString("password",""));
                        SyncAuthToken syncAuthToken = new SyncAuthToken();
                        syncAuthToken.delegate = new APITokenResponse(){
                            @Override
                            public void postResult(String output){
                                if(output != "error" && tokenRefreshCount < 2){
                                    commonService.setUserAuthKey(context,output);
                                    doPostJSONObj(context,requestUrl,jsonRequest);
                                    tokenRefreshCount++;
                                }
                                else
                                    commonService.logOutUser(context);
                            }

                        };

                        syncAuthToken.execute(syncUser);
                    }

                    else {
                        parentEyeDataInterface.onErrorResponse(error);
                    }
                }catch(Exception e){
                    Log.e("doPostJSONObj", "onErrorResponse", e);
                }
            }
        }) {
            @Override
            public HashMap<String, String> getHeaders() {
                return buildHeaders(context);
            }
        };
        jsonObjectRequest.setRetryPolicy(new DefaultRetryPolicy(defaultPostResponseTime, 0, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        queue.add(jsonObjectRequest);
    }

    /**
     * Same as doPostJSONObj but with PUT, and after a token refresh it resends through itself.
     */
    public void doPutJSONObj(final Context context, final String requestUrl, final JSONObject jsonRequest) {
        if (queue == null) {
            queue = Volley.newRequestQueue(context);
        }

        JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(Request.Method.PUT, requestUrl,
                jsonRequest, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                try {
                    parentEyeDataInterface.onResponse(response.toString());
                } catch (Exception e) {
                    Log.e("putJSONObj", "onResponse", e);
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                try{
                    if (error.networkResponse != null && error.networkResponse.statusCode == ParentEyeConstant.INVALID_TOKEN_STATUS_CODE) {
                        SharedPreferences sharedPref = context.getSharedPreferences("login_preference_1", Context.MODE_PRIVATE);
                        User syncUser = new User();
                        syncUser.setUsername(sharedPref.getString("username",""));
                        syncUser.setPassword(sharedPref.getString("password",""));
                        SyncAuthToken syncAuthToken = new SyncAuthToken();
                        syncAuthToken.delegate = new APITokenResponse(){
                            @Override
                            public void postResult(String output){
                                if(output != "error" && tokenRefreshCount < 2){
                                    commonService.setUserAuthKey(context,output);
                                    doPutJSONObj(context,requestUrl,jsonRequest);
                                    tokenRefreshCount++;
                                }
                                else
                                    commonService.logOutUser(context);
                            }

                        };

                        syncAuthToken.execute(syncUser);
                    }

                    else {
                        parentEyeDataInterface.onErrorResponse(error);
                    }
                }catch(Exception e){
                    Log.e("doPutJSONObj", "onErrorResponse", e);
                }
            }
        }) {
            @Override
            public HashMap<String, String> getHeaders() {
                return buildHeaders(context);
            }
        };
        jsonObjectRequest.setRetryPolicy(new DefaultRetryPolicy(defaultPostResponseTime, 0, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        queue.add(jsonObjectRequest);
    }

    /**
     * Cancels every pending request in both queues, because the filter accepts all of them. The
     * queues are static, so this also cancels requests from other instances.
     */
    public void clearQueue() {
        if (deleteQueue != null) {
            deleteQueue.cancelAll(new RequestQueue.RequestFilter() {
                @Override
                public boolean apply(Request<?> request) {
                    return true;
                }
            });
        }
        // queue is still null if no method that uses it has run yet.
        if (queue == null) {
            return;
        }
        queue.cancelAll(new RequestQueue.RequestFilter() {
            @Override
            public boolean apply(Request<?> request) {
                return true;
            }
        });
    }

    /**
     * Builds a fresh map for each request: the fixed header plus the auth key CommonService holds
     * now. A refreshed token therefore takes effect on the next request.
     */
    private HashMap<String, String> buildHeaders(Context context) {
        HashMap<String, String> headers = new HashMap<String, String>();
        headers.put(ParentEyeConstant.REQUEST_HEADER_KEY, ParentEyeConstant.REQUEST_HEADER_VALUE);
        headers.put(ParentEyeConstant.REQUEST_HEADER_AUTH_KEY, commonService.getUserAuthKey(context));
        return headers;
    }

}
