/*
 * Caches one server-issued auth key per user and hands it out through GetAuthKeyCallback.
 * getAuthKey either replays the cached key on GlobalThreadQueue or fetches a new one with
 * checkAuth. Both paths share the static fields authKey, lastUserId and lastFetchTime, and reset
 * clears all three.
 */
package com.ralnedor.circle.session;

import com.ralnedor.circle.R;
import com.ralnedor.circle.app.Application;
import com.ralnedor.circle.http.BusinessRequestException;
import com.ralnedor.circle.http.BusinessRequestFactory;
import com.ralnedor.foundation.net.HttpCallbackEmptyImplements;
import com.ralnedor.foundation.net.MSHttpException;
import com.ralnedor.foundation.net.MSHttpRequest;
import com.ralnedor.foundation.thread.GlobalThreadQueue;

import org.json.JSONObject;

public class AuthKey {
	public static interface GetAuthKeyCallback
	{
		public void onSuccess(String authKey);
		public void onError(String message, String data);
	}
	
	static String authKey;
	private static long lastUserId;
	/**
	 * Zero means there is no usable fetch time, so the age check fails and the next call goes to
	 * the server.
	 */
	static long lastFetchTime;
	
	public static void getAuthKey(final GetAuthKeyCallback callback)
	{
		long now = System.currentTimeMillis();
		long uid = Session.getInstance().getUser().getUid();
		// The cached key is reused for the same user for up to 55 minutes
		if (uid == AuthKey.lastUserId && (now - AuthKey.lastFetchTime <= 55 * 60 * 1000))
		{
			// Posted rather than called directly, so the cached path also answers later, outside
			// this call.
			GlobalThreadQueue.getInstance().post(new Runnable() {
				@Override
				public void run() {
					if (callback != null)
						callback.onSuccess(authKey);
				}});
		}
		else
		{
			AuthKey.lastUserId = uid;
			// Cleared before the request is sent, so calls made while it is in flight also go to
			// the server. The limit is 55 * 60 * 1000 = 3,300,000 ms.
			AuthKey.lastFetchTime = 0;
			BusinessRequestFactory.checkAuth(new HttpCallbackEmptyImplements() {				
				@Override
				public void onResponse(MSHttpRequest request, Object responseObj) {
					if (responseObj instanceof JSONObject) {
						AuthKey.lastFetchTime = System.currentTimeMillis();
			    		JSONObject response = (JSONObject)responseObj;
			    		AuthKey.authKey = response.optString("authKey", "");
			    		if (callback != null)
			    			callback.onSuccess(AuthKey.authKey);
					}
					else
					{
			    		if (callback != null)
							callback.onError(Application.getInstance().getString(R.string.login_017), "");
					}				
				}
				@Override
				public void onFailure(MSHttpRequest request, MSHttpException e, Object file) {
					// Stays empty unless the error is a business failure, whose server result is
					// passed as the second callback argument.
					String result = "";
					if (e instanceof BusinessRequestException)
					{
						int errorCode = e.getErrorCode();
						if (errorCode == BusinessRequestException.ERRCODE_BUSINESS_FAILURE)
							result = ((BusinessRequestException) e).getResult();
					}
	        		if (callback != null)
	        			callback.onError(e.getLocalizedMessage(), result);
				}}).execute();
		}		
	}
	
	public static void reset()
	{
		AuthKey.authKey = null;
		AuthKey.lastUserId = 0;
		AuthKey.lastFetchTime = 0;
	}
}
