/*
 * Runs the app's login and logout flows against the server and writes the results into the Session
 * singleton's user. Phone and third-party logins first store the returned token and identity and
 * save the session, then call guestLogin to fetch the profile. Within those flows, only that
 * second step refreshes notification settings, updates push registration and reports success.
 * autoLogin applies a server login of its own, and logout clears the token and starts autoLogin
 * again. Results are broadcast through notifyLoginState as Session.Event codes: 1 after a login, 2
 * on logout and 3 after a failed request. A RoomActivity.Event(4) is also posted after each login
 * or logout.
 */
package com.ralnedor.circle.session;

import android.app.Activity;
import android.content.Intent;

import com.ralnedor.circle.http.BusinessRequest;
import com.ralnedor.circle.http.BusinessRequestFactory;
import com.ralnedor.circle.push.PushManager;
import com.ralnedor.circle.room.RoomActivity;
import com.ralnedor.foundation.app.ActivityManager;
import com.ralnedor.foundation.net.HttpCallbackEmptyImplements;
import com.ralnedor.foundation.net.IHttpCallback;
import com.ralnedor.foundation.net.MSHttpException;
import com.ralnedor.foundation.net.MSHttpRequest;
import com.ralnedor.foundation.utils.PhoneNumberUtils;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONObject;

public class LoginManager {
	private static boolean loggingIn;
	/**
	 * Held statically until replaced; backToActivity returns to it and does nothing while it is
	 * null.
	 */
	private static Activity currentActivity;
	
	public static void openLoginPage() {
		Intent detailIntent = new Intent();
		// SINGLE_TOP lets a login screen already on top of the stack be reused instead of stacked
		// again.
		detailIntent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
		ActivityManager.getInstance().startActivity(".activity.login.LoginSelect", detailIntent);
	}
	
	public static void setCurrentActivity(Activity activity) {
		currentActivity = activity;
	}
	
	public static void backToActivity() {
		if (currentActivity != null) {
			ActivityManager.getInstance().backTo(currentActivity, 0, null);
		}
	}

	public static void setLoggingIn(boolean loggingIn) {
		LoginManager.loggingIn = loggingIn;
	}
	
	public static boolean isLoggingIn() {
		return LoginManager.loggingIn;
	}
	
	/**
	 * showProgress is passed to the request. callback receives every lifecycle call, but gets
	 * onResponse only when the login below is applied.
	 */
	public static void autoLogin(boolean showProgress, final IHttpCallback callback) {
		BusinessRequestFactory.globalLogin(new IHttpCallback() {
			@Override
			public void onStart(MSHttpRequest request) {
				if (callback != null) 
					callback.onStart(request);
			}
			@Override
			public void onProgress(MSHttpRequest request, long current, long total) {
				if (callback != null) 
					callback.onProgress(request, current, total);
			}
			@Override
			public void onSuccess(MSHttpRequest request) {
				if (callback != null) 
					callback.onSuccess(request);
			}
			@Override
			public void onResponse(MSHttpRequest request, Object responseObj) {
				// The response is applied only while the user is not logged in. Otherwise nothing
				// is stored, no event is posted and callback gets no onResponse.
				if ((responseObj instanceof JSONObject) && !Session.getInstance().getUser().isLoggedIn()) {
					Session.getInstance().getUser().reset();
					// Loads the stored record for id 0 after a reset, then overlays the server's
					// token, avatar, nick and userId, with login type 101 and an empty user name.
					Session.getInstance().getUser().loadFromDatabase(0L);

		    		JSONObject response = (JSONObject)responseObj;
		    		Session.getInstance().getUser().setLoginType(101)
		    			.setToken(response.optString("_token"))
		    			.setAvatar(response.optString("avatar"))
		    			.setNickName(response.optString("nick"))
		    			.setUserId(response.optString("userId"))
		    			.setUserName("");
		    		Session.getInstance().save();
		    		PushManager.updateNotificationSettings();
		    		LoginManager.notifyLoginState(1);						
		    		EventBus.getDefault().post(new RoomActivity.Event(4));
		    		if (callback != null) 
		    			callback.onResponse(request, responseObj);
				}
			}
			@Override
			public void onFailure(MSHttpRequest request, MSHttpException e, Object file) {
				if (callback != null) 
					callback.onFailure(request, e, file);
				LoginManager.notifyLoginState(3);
			}
			@Override
			public void onFinish(MSHttpRequest request) {
				if (callback != null) 
					callback.onFinish(request);
			}
			@Override
			public void onCancel(MSHttpRequest request) {
				if (callback != null) 
					callback.onCancel(request);
			}}).setShowProgress(showProgress).execute();
	}

	public static void loginByPhone(final String account, String password, final IHttpCallback callback) {
		// Only input that isMobileNumber accepts is reformatted for this region; other accounts go
		// to the server as typed. The untouched account is what gets stored as the user name and
		// the last login account.
		String position = "zh-cn"; 
		String loginAccount = account;
		if (PhoneNumberUtils.isMobileNumber(account))
			loginAccount = PhoneNumberUtils.formatNumber(account, position);
		BusinessRequestFactory.login(loginAccount, password, new HttpCallbackEmptyImplements() {
			@Override
			public void onStart(MSHttpRequest request) {
				if (callback != null) 
					callback.onStart(request);
			}
			@Override
			public void onResponse(MSHttpRequest request, Object obj) {
				JSONObject response = (JSONObject) obj;
				User user = Session.getInstance().getUser();
				// Reuses the stored record for the returned userId, or starts from a reset user
				// when none loads. A missing userId is looked up as 0.
				if (!user.loadFromDatabase(response.optLong("userId", 0)))
					user.reset();
				user.setToken(response.optString("_token"))
					.setLoginType(100)
					.setAvatar(response.optString("avatar"))
					.setNickName(response.optString("nick"))
					.setUserId(response.optString("userId"))
					.setUserName(account);
				Session.getInstance().setLastLoginUserAccount(account).save();

				// The caller's onResponse is delivered by guestLogin once the profile arrives, not
				// by this login response.
				LoginManager.guestLogin(callback);
			}
			@Override
			public void onFailure(MSHttpRequest request, MSHttpException e, Object file) {
				if (callback != null) {
					callback.onFailure(request, e, file);
		    		callback.onSuccess(request);
		    		callback.onCancel(request);
				}
				LoginManager.notifyLoginState(3);
			}
			@Override
			public void onFinish(MSHttpRequest request) {
				if (callback != null) 
					callback.onFinish(request);
			}}).execute();
	}
	
	public static void loginByType(String id, String token, final int type, final IHttpCallback callback) {
		BusinessRequestFactory.thirdLogin(id, token, type, new HttpCallbackEmptyImplements() {
			@Override
			public void onStart(MSHttpRequest request) {
				if (callback != null) 
					callback.onStart(request);
			}
			@Override
			public void onResponse(MSHttpRequest request, Object obj) {
				JSONObject response = (JSONObject)obj;
				User user = Session.getInstance().getUser();
				if (!user.loadFromDatabase(response.optLong("userId", 0)))
					user.reset();
				// The login type is the caller's type rather than 100, and the user name is that
				// type as text, so type 3 stores "3".
				user.setToken(response.optString("_token"))
					.setLoginType(type)
					.setAvatar(response.optString("avatar"))
					.setNickName(response.optString("nick"))
					.setUserId(response.optString("userId"))
					.setUserName(String.valueOf(type));
				Session.getInstance().save();

				LoginManager.guestLogin(callback);
			}
			@Override
			public void onFailure(MSHttpRequest request, MSHttpException e, Object file) {
				if (callback != null) {
		    		callback.onFailure(request, e, file);
		    		callback.onSuccess(request);
		    		callback.onCancel(request);
				}
				LoginManager.notifyLoginState(3);
			}
			@Override
			public void onFinish(MSHttpRequest request) {
				if (callback != null) {
		    		callback.onFinish(request);
		    		callback.onCancel(request);
				}
			}}).execute();
	}
	
	private static void guestLogin(final IHttpCallback callback) {
		BusinessRequestFactory.getUserInfo(new HttpCallbackEmptyImplements() {
			@Override
			public void onCancel(MSHttpRequest request) {
				if (callback != null)
					callback.onCancel(request);
			}
			@Override
			public void onFailure(MSHttpRequest request, MSHttpException e, Object file) {
				// The session is reloaded from storage before the failure is reported to callback
				// and listeners.
				Session.getInstance().load();
	    		if (callback != null)
		    		callback.onFailure(request, e, file);
				LoginManager.notifyLoginState(3);
			}
			
			@Override
			public void onSuccess(MSHttpRequest request) {
				if (callback != null)
					callback.onSuccess(request);
			}
			
			@Override
			public void onFinish(MSHttpRequest request) {
				if (callback != null)
					callback.onFinish(request);
			}
			@Override
			public void onResponse(MSHttpRequest request, Object obj) {
				JSONObject response = (JSONObject)obj;
				// Missing numeric fields become 0, and missing intro and avatar become empty,
				// which overwrites the avatar set from the login response. The secondary coin is
				// always reset to 0.
				Session.getInstance().getUser()
					.setSex(response.optInt("sex"))
					.setLevel(response.optInt("level"))
					.setAnchorLevel(response.optInt("bLevel"))
					.setIntro(response.optString("intro", ""))
					.setRoomId(response.optInt("roomId"))
					.setQuanId(response.optInt("quanId"))
					.setAvatar(response.optString("avatar", ""))					
					.setSecondaryCoin(0L);
				Session.getInstance().save();

				// The uid is taken now, so refreshUserSettings can ignore a reply that arrives
				// after the user has changed.
				LoginManager.refreshUserSettings(Session.getInstance().getUser().getUid());
				PushManager.updateNotificationSettings();
				PushManager.uploadRegistrationId();
				LoginManager.notifyLoginState(1);						
	    		EventBus.getDefault().post(new RoomActivity.Event(4));
	    		if (callback != null)
    		    	callback.onResponse(request, obj);
			}
		}).setShowProgress(true).setShowToast(true).execute();
	}
	
	private static void refreshUserSettings(final long userId) {
		BusinessRequestFactory.queryNotice(new HttpCallbackEmptyImplements() {
			@Override
			public void onResponse(MSHttpRequest request, Object obj) {
				// Writes only if the same user is still in the session, and each flag keeps its
				// current value when the reply lacks its key.
				if (Session.getInstance().getUser().getUid() == userId && obj instanceof JSONObject) {
					JSONObject response = (JSONObject)obj;
					Settings settings = Session.getInstance().getUser().getSettings();
	
					boolean beFocusedAnchorLive = response.optBoolean("followUserLive", settings.isFocusedAnchorLive());
					boolean myCircleLive = response.optBoolean("quanLive", settings.isMyCircleLive());
					boolean isBeFocused = response.optBoolean("follow",settings.isBeFocused());
					boolean otherCircleLive = response.optBoolean("joinQuanLive",settings.isOtherCircleLive());
					settings.setMyCircleLive(myCircleLive);
					settings.setOtherCircleLive(otherCircleLive);
					settings.setFocusedAnchorLive(beFocusedAnchorLive);	
					settings.setBeFocused(isBeFocused);
					Session.getInstance().getUser().save();			
				}
			}
			@Override
			public void onFailure(MSHttpRequest request, MSHttpException e, Object file) {
				super.onFailure(request, e, file);
			}}).execute();		
	}

	public static void logout(boolean notifyToServer) {
		if (notifyToServer)		
			BusinessRequestFactory.logout(new HttpCallbackEmptyImplements()).execute();
		// The token is saved as null before the reset, so null is what gets stored for this user.
		// autoLogin(false, null) then starts a fresh login without progress UI.
		Session.getInstance().getUser().setToken(null).save();
		Session.getInstance().getUser().reset();
		LoginManager.autoLogin(false, null);
		// The logged-out state is posted right away, before autoLogin has replied.
		LoginManager.notifyLoginState(2);
		EventBus.getDefault().post(new RoomActivity.Event(4));
	}
	
	private static void notifyLoginState(int event) {
		// Only code 1 closes the relogin dialog, and every code is posted as a Session.Event.
		if (event == 1)
			BusinessRequest.closeReloginDialog();
		EventBus.getDefault().post(new Session.Event(event));
	}
	
}
