package com.pelroria.util;

import com.android.volley.VolleyError;

/**
 * Callback of ParentEyeDataProvider: the response body as text on success, the Volley error
 * otherwise. An error with INVALID_TOKEN_STATUS_CODE is not passed on; the provider renews the
 * token and repeats the request instead.
 */
public interface ParentEyeDataInterface {

    /**
     * Receives the response body; a JSON object response arrives as its toString().
     */
    void onResponse(String response);

    void onErrorResponse(VolleyError error);
}
