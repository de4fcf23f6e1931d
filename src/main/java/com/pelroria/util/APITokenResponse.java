package com.pelroria.util;

/**
 * Callback that receives a result as a JSON string.
 */
public interface APITokenResponse {

    /**
     * To handle post result through callback
     */
    void postResult(String jsonString);

}
