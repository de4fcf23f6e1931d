/*
 * Reacts to connectivity broadcasts. When an active network is up, it has CommonService update the
 * offline diary. If the network then counts as available and ReTrySendingService is running, it
 * sends a local broadcast that refreshes either the message list or the diary list, depending on
 * that service's static isMessage flag. pullNotificationFromServer is a separate GET for the
 * stored user id, and it ignores the reply.
 */
package com.pelroria.main;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.util.Log;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.android.volley.VolleyError;
import com.pelroria.service.CommonService;
import com.pelroria.util.ParentEyeDataInterface;
import com.pelroria.util.ParentEyeDataProvider;

public class ConnectivityChangeReceiver extends BroadcastReceiver{
    /**
     * Static, so shared by every receiver instance in the process. It returns to 0 when the
     * process restarts. 0 means not yet set.
     */
    static long lastSentDateTime = 0;
    @Override
    public void onReceive(Context context, Intent intent) {
        if(isConnected(context)){
        	
        	CommonService common = new CommonService();
			common.updateOfflineDiaryToRead(context);
        	
			if (common.isNetworkAvailableorNot(context)) {
                // fetching current time
                long currentDate = System.currentTimeMillis();
				Log.i("lastsent",""+lastSentDateTime);
				Log.i("lastsentDiff",""+(currentDate-lastSentDateTime));
                // verifying time difference is more than 2 hour
				if ((lastSentDateTime == 0)||(currentDate - lastSentDateTime) > 2 * 60 * 60 * 1000) {
                    lastSentDateTime = System.currentTimeMillis();
                }
                // checking the service is running or not 
				if (common.isMyServiceRunning(context,ReTrySendingService.class)) {
					LocalBroadcastManager localBroadcastManager = LocalBroadcastManager.getInstance(context);
					// The static flag on the service picks which of the two refresh actions is
					// sent.
					if(ReTrySendingService.isMessage){
						localBroadcastManager.sendBroadcast(new Intent("ACTION_UPDATE_MESSAGE_LIST"));
					}else{
						localBroadcastManager.sendBroadcast(new Intent("ACTION_UPDATE_DIARY_LIST"));
					}
				}
			}
        }
    }
    
    public boolean isConnected(Context context)
    {
        final ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        final NetworkInfo activeNetwork = manager.getActiveNetworkInfo();
        // True only when an active network exists and is both available and connected.
        boolean isConnected = (activeNetwork != null) && activeNetwork.isAvailable() && activeNetwork.isConnected();
        return isConnected;
    }
           
    public void pullNotificationFromServer(Context context){
    	Log.i("method" ,"pullNotificationFromServer");
    	SharedPreferences sharedPreference = context.getSharedPreferences("user_preference_1", Context.MODE_PRIVATE);
        // A missing id falls back to 0, and 0 is still put into the URL.
        int id = sharedPreference.getInt("id", 0);
        ParentEyeDataInterface parentEyeDataInterface=new ParentEyeDataInterface() {
			// Both callbacks are empty, so success and failure alike are ignored.
			@Override
			public void onResponse(String response) {
				
			}
			
			@Override
			public void onErrorResponse(VolleyError error) {
				
			}
		};
		
		String url= "https://app.school-diary.example/index.php/api/pushNotificationForUser/userId/"+id;
        ParentEyeDataProvider parentEyeDataProvider=new ParentEyeDataProvider(parentEyeDataInterface);
        // The application context is passed rather than the receiver's own context.
        parentEyeDataProvider.doGetRequest(context.getApplicationContext(),url);
    }

}
