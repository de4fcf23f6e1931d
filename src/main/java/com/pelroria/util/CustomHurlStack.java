package com.pelroria.util;

import com.android.volley.AuthFailureError;
import com.android.volley.Header;
import com.android.volley.Request;
import com.android.volley.toolbox.HttpResponse;
import com.android.volley.toolbox.HurlStack;

import java.io.FilterInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * A HurlStack that also sends the body of a DELETE request (HurlStack sends DELETE without one).
 * Every other request goes through HurlStack unchanged.
 */
public class CustomHurlStack extends HurlStack {

    /**
     * Sends a DELETE that has a body with that body and its content type; hands everything else
     * to HurlStack.
     */
    @Override
    public HttpResponse executeRequest(Request<?> request, Map<String, String> additionalHeaders) throws IOException, AuthFailureError {
        byte[] body = request.getMethod() == Request.Method.DELETE ? request.getBody() : null;
        if (body == null) {
            return super.executeRequest(request, additionalHeaders);
        }

        HashMap<String, String> headers = new HashMap<>(additionalHeaders);
        headers.putAll(request.getHeaders());
        HttpURLConnection connection = createConnection(new URL(request.getUrl()));
        boolean keepConnectionOpen = false;
        try {
            connection.setConnectTimeout(request.getTimeoutMs());
            connection.setReadTimeout(request.getTimeoutMs());
            connection.setUseCaches(false);
            connection.setDoInput(true);
            for (Map.Entry<String, String> header : headers.entrySet()) {
                connection.setRequestProperty(header.getKey(), header.getValue());
            }
            connection.setRequestMethod("DELETE");
            connection.setDoOutput(true);
            if (!headers.containsKey("Content-Type")) {
                connection.setRequestProperty("Content-Type", request.getBodyContentType());
            }
            OutputStream out = connection.getOutputStream();
            try {
                out.write(body);
            } finally {
                out.close();
            }

            int responseCode = connection.getResponseCode();
            if (responseCode == -1) {
                throw new IOException("Could not retrieve response code from HttpUrlConnection.");
            }
            List<Header> responseHeaders = new ArrayList<>();
            for (Map.Entry<String, List<String>> field : connection.getHeaderFields().entrySet()) {
                if (field.getKey() != null) {
                    for (String value : field.getValue()) {
                        responseHeaders.add(new Header(field.getKey(), value));
                    }
                }
            }
            // 1xx, 204 and 304 answers carry no body.
            if ((responseCode >= 100 && responseCode < 200) || responseCode == HttpURLConnection.HTTP_NO_CONTENT
                    || responseCode == HttpURLConnection.HTTP_NOT_MODIFIED) {
                return new HttpResponse(responseCode, responseHeaders);
            }
            InputStream content;
            try {
                content = connection.getInputStream();
            } catch (IOException e) {
                content = connection.getErrorStream();
            }
            if (content == null) {
                return new HttpResponse(responseCode, responseHeaders);
            }
            keepConnectionOpen = true;
            final HttpURLConnection openConnection = connection;
            return new HttpResponse(responseCode, responseHeaders, connection.getContentLength(),
                    new FilterInputStream(content) {
                        @Override
                        public void close() throws IOException {
                            super.close();
                            openConnection.disconnect();
                        }
                    });
        } finally {
            if (!keepConnectionOpen) {
                connection.disconnect();
            }
        }
    }
}
