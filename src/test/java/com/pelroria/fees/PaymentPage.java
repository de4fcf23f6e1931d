package com.pelroria.fees;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.webkit.WebView;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;
import java.lang.reflect.Method;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Scanner;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * The host's part for a payment page: Robolectric's WebView loads no page and runs no script, so this
 * does what the phone's browser does with the page the app's WebView was given. It loads the page from
 * the stand-in and runs the page's call of the app's JavaScript bridge ({@code android.<method>(...)} with
 * string arguments) on the object the app added under that name. The stand-in's pages answer unpaid;
 * only {@link #paid} (the tests) plays a gateway that answers paid.
 */
final class PaymentPage {

    private static final Pattern BRIDGE_CALL = Pattern.compile("(\\w+)\\.(\\w+)\\((.*?)\\);");

    private PaymentPage() {
    }

    /** Loads the page the web view was given and runs its bridge call; gives the page's text. */
    static String open(WebView webView) {
        String url = shadowOf(webView).getLastLoadedUrl();
        String page;
        try {
            HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
            try (Scanner body = new Scanner(connection.getInputStream(), "UTF-8").useDelimiter("\\A")) {
                page = body.hasNext() ? body.next() : "";
            }
        } catch (IOException e) {
            throw new AssertionError("The page " + url + " does not load", e);
        }
        Matcher script = Pattern.compile("<script>(.*?)</script>", Pattern.DOTALL).matcher(page);
        run(webView, script.find() ? script.group(1) : "");
        return page;
    }

    /**
     * Plays, instead of the stand-in's page, a gateway's page that answers paid: runs its call of the app's
     * bridge with the payment id of the order the app opened and the gateway's own payment id.
     */
    static void paid(WebView webView, String message) {
        String paymentId = ((Activity) webView.getContext()).getIntent().getStringExtra("paymentId");
        run(webView, "android.webTransactionStatus(\"success\", " + JSONObject.quote(paymentId) + ", "
                + JSONObject.quote(message) + ", \"GW-" + paymentId + "\");");
    }

    private static void run(WebView webView, String script) {
        Matcher call = BRIDGE_CALL.matcher(script);
        if (call.find()) {
            callBridge(webView, call.group(1), call.group(2), call.group(3));
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static void callBridge(WebView webView, String name, String method, String arguments) {
        Object bridge = shadowOf(webView).getJavascriptInterface(name);
        if (bridge == null) {
            throw new AssertionError("The app added no bridge named " + name);
        }
        try {
            JSONArray values = new JSONArray("[" + arguments + "]");
            Object[] strings = new Object[values.length()];
            for (int i = 0; i < strings.length; i++) {
                strings[i] = values.getString(i);
            }
            for (Method candidate : bridge.getClass().getMethods()) {
                if (candidate.getName().equals(method) && candidate.getParameterCount() == strings.length
                        && candidate.isAnnotationPresent(android.webkit.JavascriptInterface.class)) {
                    candidate.invoke(bridge, strings);
                    return;
                }
            }
        } catch (JSONException | ReflectiveOperationException e) {
            throw new AssertionError("The page's call " + method + "(" + arguments + ") fails", e);
        }
        throw new AssertionError("The bridge has no method " + method + " for the page");
    }
}
