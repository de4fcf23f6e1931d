/*
 * Fetches a fresh auth token in the background by logging in again with the given user's username
 * and password. On the main thread it then hands the delegate the token, or the text "error" when
 * the response holds none.
 */
package com.pelroria.util;

import android.os.AsyncTask;
import android.util.Log;

import com.pelroria.entity.User;
import com.pelroria.service.LoginService;

public class SyncAuthToken extends AsyncTask<User,Integer,String>{

    /**
     * Must be set before execute(); if it is still null, the result is only logged.
     */
    public APITokenResponse delegate = null;

    @Override
    protected void onPostExecute(String result) {
        super.onPostExecute(result);
        if (delegate!=null) {
            JSONUtil jsonUtil = new JSONUtil();
            User userTempUpdate = jsonUtil.getUserObjectFromJSON(result);
            if (userTempUpdate.getAuthToken() != null && !userTempUpdate.getAuthToken().isEmpty()){
                delegate.postResult(userTempUpdate.getAuthToken());
            }else {
                delegate.postResult("error");
            }
        }
        else{
            Log.e("APITokenResp", "You have not assigned APITokenResponse delegate");
        }
    }

    @Override
    protected String doInBackground(User... user_args) {
        User user = user_args[0];
        LoginService loginService = new LoginService();
        String response = "";
        // A blank username or password skips the login call, and the task returns an empty
        // response.
        if (!user.getUsername().equalsIgnoreCase("") && !user.getPassword().equalsIgnoreCase("") ){
            response = loginService.loginwithPassword(user);
        }
        return response;
    }
}
