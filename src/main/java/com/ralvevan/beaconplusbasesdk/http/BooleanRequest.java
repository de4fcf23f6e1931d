package com.ralvevan.beaconplusbasesdk.http;

import androidx.annotation.Nullable;

import com.android.volley.NetworkResponse;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.toolbox.HttpHeaderParser;

import java.nio.charset.Charset;

/**
 * Volley request whose result is only whether the server accepted it: true for a 2xx status.
 * Volley hands other statuses to the error listener. Used for log uploads, whose answer has no
 * body the SDK reads.
 */
public class BooleanRequest extends Request<Boolean> {

    private final Object mLock = new Object();
    @Nullable
    private Response.Listener<Boolean> mListener;
    @Nullable
    private final String mRequestBody;

    /**
     * @param method        one of {@link Request.Method}.
     * @param url           the address to send to.
     * @param requestBody   the body sent, as UTF-8; null sends none.
     * @param listener      receives the result.
     * @param errorListener receives failures.
     */
    public BooleanRequest(int method, String url, @Nullable String requestBody,
                          Response.Listener<Boolean> listener, @Nullable Response.ErrorListener errorListener) {
        super(method, url, errorListener);
        mListener = listener;
        mRequestBody = requestBody;
    }

    @Override
    public void cancel() {
        super.cancel();
        synchronized (mLock) {
            mListener = null;
        }
    }

    @Override
    protected Response<Boolean> parseNetworkResponse(NetworkResponse response) {
        boolean accepted = response.statusCode >= 200 && response.statusCode < 300;
        return Response.success(accepted, HttpHeaderParser.parseCacheHeaders(response));
    }

    @Override
    protected void deliverResponse(Boolean response) {
        Response.Listener<Boolean> listener;
        synchronized (mLock) {
            listener = mListener;
        }
        if (listener != null) {
            listener.onResponse(response);
        }
    }

    @Override
    public byte[] getBody() {
        return mRequestBody == null ? null : mRequestBody.getBytes(Charset.forName("UTF-8"));
    }

    @Override
    public String getBodyContentType() {
        return "application/json; charset=utf-8";
    }
}
