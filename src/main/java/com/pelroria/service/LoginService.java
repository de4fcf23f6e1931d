package com.pelroria.service;

import android.util.Log;

import com.pelroria.entity.User;
import com.pelroria.util.ParentEyeConstant;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;

import org.json.JSONObject;

/**
 * The sign-in requests. Both calls block, so callers run them off the main thread. They return the
 * server's answer as it came, or the literal "exception" when no usable answer was received.
 */
public class LoginService {

    private static final String LOGIN_URL = "https://secure.school-portal.example/api/login";
    private static final int TIMEOUT = 20000;

    public LoginService() {
    }

    /**
     * First step of sign-in, with the username only. The server answers with a failure message,
     * with a plain success (a password is needed), or with the next step for a new user.
     */
    public String login(User user) {
        try {
            JSONObject postData = new JSONObject();
            postData.put("username", user.getUsername());
            return postLogin(postData);
        } catch (Exception e) {
            Log.e("LoginService", "login", e);
            return "exception";
        }
    }

    /**
     * Sign-in with username and password. A success carries the user and its token under data.user.
     */
    public String loginwithPassword(User user) {
        try {
            JSONObject postData = new JSONObject();
            postData.put("username", user.getUsername());
            postData.put("password", user.getPassword());
            return postLogin(postData);
        } catch (Exception e) {
            Log.e("LoginService", "loginwithPassword", e);
            return "exception";
        }
    }

    /**
     * Posts the JSON body to the login resource. An error status still returns its body when that
     * is a JSON object, since it carries the message shown to the user; anything else gives
     * "exception".
     */
    private String postLogin(JSONObject postData) {
        HttpURLConnection connection = null;
        try {
            connection = (HttpURLConnection) new URL(LOGIN_URL).openConnection();
            connection.setRequestMethod("POST");
            connection.setConnectTimeout(TIMEOUT);
            connection.setReadTimeout(TIMEOUT);
            connection.setDoOutput(true);
            connection.setUseCaches(false);
            connection.setRequestProperty("Content-Type", "application/json; charset=utf-8");
            connection.setRequestProperty(ParentEyeConstant.REQUEST_HEADER_KEY, ParentEyeConstant.REQUEST_HEADER_VALUE);

            OutputStream outputStream = connection.getOutputStream();
            outputStream.write(postData.toString().getBytes(StandardCharsets.UTF_8));
            outputStream.close();

            int responseCode = connection.getResponseCode();
            InputStream inputStream = responseCode < 400 ? connection.getInputStream() : connection.getErrorStream();
            if (inputStream == null) {
                return "exception";
            }
            BufferedReader reader = new BufferedReader(new InputStreamReader(inputStream, StandardCharsets.UTF_8));
            StringBuilder response = new StringBuilder();
            String line;
            while ((line = reader.readLine()) != null) {
                response.append(line);
            }
            reader.close();

            if (responseCode >= 400) {
                // Throws unless the error body is a JSON object.
                new JSONObject(response.toString());
            }
            return response.toString();
        } catch (Exception e) {
            Log.e("LoginService", "postLogin", e);
            return "exception";
        } finally {
            if (connection != null) {
                connection.disconnect();
            }
        }
    }
}
