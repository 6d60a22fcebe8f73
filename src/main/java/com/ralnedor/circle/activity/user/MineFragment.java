/*
 * Shows the signed-in user's profile tab: avatar, nickname, level badges, counters and entries to
 * account pages. Each time the tab is resumed or unhidden while logged in, loadSession copies user
 * fields from the Session into this fragment. showUserInfo then draws them, and refreshRemoteData
 * fires network requests whose callbacks fill in the unread-message hint, location, focus, fans,
 * earnings and balance. The user and star level refreshes are throttled by timestamps that are
 * written only when a reply arrives. A Session event with what equal to 1 resets the screen and
 * posts a tab switch to home; the fragment stays registered with EventBus from onCreate to
 * onDestroy.
 */
package com.ralnedor.circle.activity.user;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.squareup.picasso.Picasso;
import com.squareup.picasso.Target;
import com.ralnedor.circle.R;
import com.ralnedor.circle.activity.main.MainActivity;
import com.ralnedor.circle.activity.shop.ShopLauncher;
import com.ralnedor.circle.bean.LevelExpRule;
import com.ralnedor.circle.dao.MessageDao;
import com.ralnedor.circle.http.BusinessRequestFactory;
import com.ralnedor.circle.session.LoginManager;
import com.ralnedor.circle.session.Session;
import com.ralnedor.circle.util.LevelImageLoader;
import com.ralnedor.circle.util.StatisticsData;
import com.ralnedor.circle.widget.CircleImageView;
import com.ralnedor.foundation.app.ActivityManager;
import com.ralnedor.foundation.net.HttpCallbackEmptyImplements;
import com.ralnedor.foundation.net.MSHttpException;
import com.ralnedor.foundation.net.MSHttpRequest;
import com.ralnedor.foundation.utils.ImageUtils;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONObject;

import java.util.Date;

/**
 * One listener for every tappable view wired in bindViews; onClick tells them apart by view id.
 */
public class MineFragment extends Fragment implements View.OnClickListener {
    /**
     * Created in onCreateView and read by loadSession, which uses it to look up the latest
     * notification id that the unread-count request sends.
     */
    private MessageDao messageDao;
  
    private View rootView;
    /**
     * These profile fields are copies filled by loadSession and reset by clearUserInfo.
     * showUserInfo and the requests read the copies, not the Session.
     */
    private long userId;
    private String nickname;
    private String signature;
    private String avatarUrl;
    private String imId;
   
    /**
     * Last known levels, compared with the levels computed in the refresh callbacks so the Session
     * is only written when a level changes.
     */
    int userLevel;
    int starLevel;

  

    /**
     * Re-read from the Session on every resume or visibility change before choosing what to show.
     */
    private boolean loggedIn;
    
    /**
     * Epoch milliseconds of the last star-level reply. Starting at 0 (lastLevelCheckTime defaults
     * to 0 too) makes the first refresh always send its request.
     */
    long lastStarCheckTime=0;//上次刷新时间
    long lastLevelCheckTime;//上次刷新时间
    ImageView  largeHeadView;
    private FrameLayout msgLayout;
    ImageView msgHint;
    private TextView editView;
    CircleImageView avatarView;
    /**
     * Picasso keeps Targets only weakly, so this field holds the anonymous Target strongly until
     * its load ends. Each showUserInfo call replaces it.
     */
    private Target avatarTarget;
    private TextView nickView;
    private ImageView sexView;
    ImageView userLevelView;
    ImageView starLevelView;
    private TextView userIdView;
    TextView locationView;
    private TextView signView;
    private TextView myCircleView;
    private TextView addedCircleView;
    private FrameLayout focusLayout;
    TextView focusCountView;
    private FrameLayout fansLayout;
    TextView fansCountView;
    private FrameLayout earningsLayout;
    TextView earningsCountView;
    private FrameLayout balanceLayout;
    TextView balanceCountView;
    private TextView scanView;
    private TextView settingsView;
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Paired with the unregister in onDestroy; the fragment receives Session events for its
        // whole lifetime, not just while visible.
        EventBus.getDefault().register(this);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        rootView = inflater.inflate(R.layout.tab_mine, container, false);
        messageDao = new MessageDao();
        // Every view field is assigned here, so any method that touches views depends on
        // onCreateView having run.
        bindViews(rootView);
        return rootView;
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        // onHiddenChanged can fire before the view exists; with no rootView the view fields are
        // unbound, so nothing is done.
        if (rootView != null) {
            loggedIn = Session.getInstance().getUser().isLoggedIn();
            if (!hidden) {
                // A logged-out user sees a reset screen and is sent to the login page instead of
                // seeing stale data.
                if (!loggedIn) {
                    clearUserInfo();
                    LoginManager.openLoginPage();
                } else {
                    // loadSession must come first because refreshRemoteData reads userId and imId
                    // from the fields it fills.
                    this.loadSession();
                    refreshRemoteData();
                    showUserInfo();
                }
            }
        }
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

    }

    private void loadSession() {
        nickname = Session.getInstance().getUser().getNickName();
        signature = Session.getInstance().getUser().getIntro();
        avatarUrl = Session.getInstance().getUser().getAvatar();
        userId = Session.getInstance().getUser().getUid();
        userLevel=Session.getInstance().getUser().getLevel();
        starLevel=Session.getInstance().getUser().getAnchorLevel();
        // The user id is passed as text, so uid 42 is looked up as "42".
        imId = messageDao.getLatestNotificationId(String.valueOf(userId));
    }

    /**
     * 清除用户信息 退出登陆时候
     */
    private void clearUserInfo() {
        // Fields return to empty or zero and each view returns to its default image or text,
        // matching a freshly logged-out state.
        nickname = "";
        signature = "";
        avatarUrl = "";
        userId=0;
        userLevel=0;
     starLevel=0;
        imId = "";
        // Clears any blurred header left from the previous user; there is no default header image.
        largeHeadView.setImageDrawable(null);
        avatarView.setImageDrawable(null);
        avatarView.setImageResource(R.drawable.default_avatar);
        msgHint.setVisibility(View.GONE);
        nickView.setText(nickname);
        signView.setText(signature);
        sexView.setImageDrawable(null);
        sexView.setVisibility(View.GONE);
        userLevelView.setImageDrawable(null);
        userLevelView.setImageResource(R.drawable.user_level_0);
        starLevelView.setImageDrawable(null);
        starLevelView.setImageResource(R.drawable.star_level_0);
        // Formatting with an empty argument keeps the label but shows no id.
        userIdView.setText(getString(R.string.mineString014, ""));
        locationView.setText(R.string.mineString004);
        focusCountView.setText("0");
        fansCountView.setText("0");
     earningsCountView.setText("0");
        balanceCountView.setText("0");
    }

    /**
     * Caches every view used later and registers this fragment as their click listener.
     * mine_consume is not cached because only its click matters.
     */
    private void bindViews(View rootView) {
    	largeHeadView=(ImageView) rootView.findViewById(R.id.mine_large_head);
    	msgLayout=(FrameLayout) rootView.findViewById(R.id.mine_msg);
        msgHint=(ImageView) rootView.findViewById(R.id.mine_msg_hint);
        editView=(TextView) rootView.findViewById(R.id.mine_edit);
        avatarView=(CircleImageView) rootView.findViewById(R.id.mine_avator);
        nickView=(TextView) rootView.findViewById(R.id.mine_nick);
        sexView=(ImageView) rootView.findViewById(R.id.mine_sex);
        userLevelView=(ImageView) rootView.findViewById(R.id.mine_user_level);
    	starLevelView=(ImageView) rootView.findViewById(R.id.mine_star_level);
        userIdView=(TextView) rootView.findViewById(R.id.mine_user_id);
        locationView=(TextView) rootView.findViewById(R.id.mine_location);
        signView=(TextView) rootView.findViewById(R.id.mine_sign);
        myCircleView=(TextView) rootView.findViewById(R.id.mine_my_circle);
        addedCircleView=(TextView) rootView.findViewById(R.id.mine_added_circle);
        focusLayout=(FrameLayout) rootView.findViewById(R.id.mine_focus);
        fansLayout=(FrameLayout) rootView.findViewById(R.id.mine_fans);
        earningsLayout=(FrameLayout) rootView.findViewById(R.id.mine_earnings);
        balanceLayout=(FrameLayout) rootView.findViewById(R.id.mine_balance);
        scanView=(TextView)rootView. findViewById(R.id.mine_scan);
        settingsView=(TextView) rootView.findViewById(R.id.mine_settings);
        focusCountView=(TextView) rootView.findViewById(R.id.mine_focus_count);
        fansCountView=(TextView) rootView.findViewById(R.id.mine_fans_count);
        earningsCountView=(TextView) rootView.findViewById(R.id.mine_earnings_count);
        balanceCountView=(TextView) rootView.findViewById(R.id.mine_balance_count);

        msgLayout.setOnClickListener(this);
        editView.setOnClickListener(this);
        myCircleView.setOnClickListener(this);
        addedCircleView.setOnClickListener(this);
        focusLayout.setOnClickListener(this);
        fansLayout.setOnClickListener(this);
        earningsLayout.setOnClickListener(this);
        balanceLayout.setOnClickListener(this);
        scanView.setOnClickListener(this);
        // The consume entry is looked up just to attach the listener.
        rootView.findViewById(R.id.mine_consume).setOnClickListener(this);
        settingsView.setOnClickListener(this);
    }

    private void showUserInfo() {
		 // Both the placeholder and the error image are the default avatar. The callbacks show the
		 // loaded bitmap as the avatar and a copy blurred with radius 25 as the large header.
		 Picasso.with(getContext ()).load(Uri.parse(avatarUrl))
		.placeholder(R.drawable.default_avatar)
		.error(R.drawable.default_avatar).into(avatarTarget = new Target() {
		 @Override
		 public void onBitmapLoaded(Bitmap bitmap, Picasso.LoadedFrom loadedFrom) {
			 largeHeadView.setImageBitmap(ImageUtils.blurBitmap(bitmap, 25.0F));
			 avatarView.setImageBitmap(bitmap);
	  }
		 @Override
		 public void onBitmapFailed(Drawable drawable) {
			 // Only a BitmapDrawable exposes a Bitmap to blur; any other drawable leaves the
			 // header empty.
			 if(drawable instanceof BitmapDrawable){
				 largeHeadView.setImageBitmap(ImageUtils.blurBitmap(((BitmapDrawable)drawable).getBitmap(), 25.0F));  
			 }else
				 largeHeadView.setImageDrawable(null);
            largeHeadView.setImageDrawable(drawable);
            avatarView.setImageDrawable(drawable);
	  }
		 @Override 
		 public void onPrepareLoad(Drawable drawable) {
			 // Runs before the load with the placeholder, so the header shows the blurred default
			 // avatar while the real image is fetched.
			 if(drawable instanceof BitmapDrawable){
				 largeHeadView.setImageBitmap(ImageUtils.blurBitmap(((BitmapDrawable)drawable).getBitmap(), 25.0F));  
			 }else
				 largeHeadView.setImageDrawable(null);
			 avatarView.setImageDrawable(drawable);
	  }});
        nickView.setText(nickname);
        signView.setText(signature);
		sexView.setVisibility(View.VISIBLE);
        // Only sex value 1 picks the boy icon; every other value, 0 included, picks the girl icon.
        if(Session.getInstance().getUser().getSex() == 1){
        	sexView.setImageResource(R.drawable.ic_boy_white);
        }else{
        	sexView.setImageResource(R.drawable.ic_girl_white);
        }
        // User level and star level use two different LevelImageLoader methods to get their badge
        // bitmaps.
        userLevelView.setImageBitmap(LevelImageLoader.getLvImage(userLevel));
        starLevelView.setImageBitmap(LevelImageLoader.getLevelImage(starLevel));
        userIdView.setText(getString(R.string.mineString014, String.valueOf(userId)));
    }

    /**
     * 远程刷新判断
     */
    private void refreshRemoteData() {
    	// The six requests run independently, and each callback updates only its own view, so
    	// replies may land in any order.
    	requestImUser();
        requestLocation();
        requestFocusCount();
        requestFansCount();
        requestEarningsCount();
        requestBalance();
        // The level checks run only after more than 60000 ms. For example, with the last reply at
        // 100000 and now 130000, the difference is 30000 and is skipped; at 160001 it is 60001 and
        // runs. The stamps are set only in reply callbacks, so calls made while a request is
        // pending or after one failed still send again.
        long now = System.currentTimeMillis();
        if (now - lastLevelCheckTime > 1000 * 60) {
            refreshUserLevel(userId);
        }
        if (now - lastStarCheckTime > 1000 * 60) {
            refreshStarLevel(userId);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // onResume only loads and shows data when logged in; the logged-out redirect happens only
        // in onHiddenChanged.
        loggedIn = Session.getInstance().getUser().isLoggedIn();
        if (loggedIn) {
            loadSession();
            showUserInfo();
            refreshRemoteData();
        }
    }

    @Override
    public void onClick(View v) {
    	Intent intent;
        // Most branches record a tracking key through StatisticsData, then open a page by its
        // relative activity name.
        switch (v.getId()) {
	        case R.id.mine_msg:
	    		StatisticsData.trackMyView("wd_xxzx");
	            ActivityManager.getInstance().startActivity(".activity.user.options.Notification");
	        	break;
	        case R.id.mine_edit:
	        	ActivityManager.getInstance().startActivity(".activity.user.options.MineEdit");
	        	break;
            case R.id.mine_my_circle:
            	StatisticsData.trackMyView("wd_qz");
            	ActivityManager.getInstance().startActivity(".activity.user.options.OwnCircle");
            	break;
            case R.id.mine_added_circle:
            	// Opens the same page as mine_my_circle but passes currentItem 1. This branch
            	// records no tracking key.
            	intent = new Intent();
            	intent.putExtra("currentItem", 1);
            	ActivityManager.getInstance().startActivity(".activity.user.options.OwnCircle", intent);
            	break;
            case R.id.mine_focus:
            	StatisticsData.trackMyView("wd_gz");
            	ActivityManager.getInstance().startActivity(".activity.user.options.MyFocus");
            	break;
            case R.id.mine_fans:
            	StatisticsData.trackMyView("wd_fs");
            	ActivityManager.getInstance().startActivity(".activity.user.options.MyFans");
            	break;
            case R.id.mine_earnings:
            	StatisticsData.trackMyView("wd_sy");
            	ActivityManager.getInstance().startActivity(".activity.user.options.MyEarning");
            	break;
            case R.id.mine_balance:
            	// Balance opens the shop through ShopLauncher and records no tracking key.
            	ShopLauncher.launch();
            	break;
            case R.id.mine_scan:
            	StatisticsData.trackMyView("wd_lljl");
            	ActivityManager.getInstance().startActivity(".activity.user.options.ScanHistory");
            	break;
            case R.id.mine_consume:
            	StatisticsData.trackMyView("wd_xfjl_hbjl");
            	ActivityManager.getInstance().startActivity(".activity.user.options.ConsumeRecord");
            	break;
            case R.id.mine_settings:
            	StatisticsData.trackMyView("wd_sz");
            	// Settings is opened by page key through openPage instead of by activity name.
            	ActivityManager.getInstance().openPage("setting");
            	break;
            default:
            	break;
        }
    }

    /**
     * MAIN thread mode lets the handler touch views safely whichever thread posted the event.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(Session.Event event) {
        // Event code 1 clears the profile and posts CheckTabEvent so MainActivity switches to the
        // home tab.
        if (1 == event.what) {
            clearUserInfo();
            EventBus.getDefault().post(new MainActivity.CheckTabEvent(R.id.radioHome));
        }
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    /**
     * 请求未读通知
     */
    private void requestImUser() {
        // Sends the latest notification id from loadSession. A JSONObject reply with count above 0
        // shows the hint dot; a missing count reads as 0 and hides it.
        MSHttpRequest msHttpRequest = BusinessRequestFactory.getNoReadMsgCount(imId, new HttpCallbackEmptyImplements() {
            @Override
            public void onResponse(MSHttpRequest request, Object response) {
                super.onResponse(request, response);
                if (response instanceof JSONObject) {
                    JSONObject object = (JSONObject) response;
                    // Skips the update when the hint view was never bound.
                    if (msgHint != null) {
                        int count = object.optInt("count");
                        if (count > 0) {
                            msgHint.setVisibility(View.VISIBLE);
                        } else {
                            msgHint.setVisibility(View.GONE);
                        }
                    }
                }
            }

            @Override
            public void onFailure(MSHttpRequest request, MSHttpException e, Object response) {
                super.onFailure(request, e, response);
            }
        });
        msHttpRequest.execute();
    }

    /**
     * 请求位置信息
     */
    private void requestLocation() {
        MSHttpRequest msHttpRequest = BusinessRequestFactory.getUserLocation(userId, new HttpCallbackEmptyImplements() {
            @Override
            public void onResponse(MSHttpRequest request, Object response) {
                super.onResponse(request, response);
                // Only a String reply is shown; any other type leaves the text set earlier, such
                // as the default from clearUserInfo.
                if (response instanceof String && locationView != null) {
                    locationView.setText((String) response);
                }
            }

            @Override
            public void onFailure(MSHttpRequest request, MSHttpException e, Object response) {
                super.onFailure(request, e, response);
            }
        });
        msHttpRequest.execute();
    }

    /**
     * 我的关注总数量
     */
    private void requestFocusCount() {
        MSHttpRequest request = BusinessRequestFactory.getUserFollowCount(userId, new HttpCallbackEmptyImplements() {
            @Override
            public void onSuccess(MSHttpRequest request) {
                super.onSuccess(request);
            }

            @Override
            public void onResponse(MSHttpRequest request, Object response) {
                // Only an Integer reply updates the count. On failure the stack trace is printed
                // and the previous text stays.
                if (response instanceof Integer) {
                    int count = (Integer) response;
                    if (focusCountView != null) {
                        focusCountView.setText(String.valueOf(count));
                    }
                }
            }

            @Override
            public void onFailure(MSHttpRequest request, MSHttpException e, Object response) {
                e.printStackTrace();
            }
        });
        request.execute();
    }

    /**
     * 请求我的粉丝数量
     */
    private void requestFansCount() {
        MSHttpRequest request = BusinessRequestFactory.getUserFansCount(userId, new HttpCallbackEmptyImplements() {
            @Override
            public void onSuccess(MSHttpRequest request) {
                super.onSuccess(request);
            }

            @Override
            public void onResponse(MSHttpRequest request, Object response) {
                // Same handling as the focus count: only an Integer reply is shown.
                if (response instanceof Integer) {
                    int count = (Integer) response;
                    if (fansCountView != null) {
                        fansCountView.setText(String.valueOf(count));
                    }
                }
            }

            @Override
            public void onFailure(MSHttpRequest request, MSHttpException e, Object response) {
                e.printStackTrace();
            }
        });
        request.execute();
    }

    /**
     * 请求收益总数量
     */
    private void requestEarningsCount() {
        MSHttpRequest request = BusinessRequestFactory.getEarnTotal(new HttpCallbackEmptyImplements() {
            @Override
            public void onSuccess(MSHttpRequest request) {
                super.onSuccess(request);
            }

            @Override
            public void onResponse(MSHttpRequest request, Object response) {
                if (response instanceof JSONObject) {
                    JSONObject object = (JSONObject) response;
                    // totalEarn is read as a double and cast toward zero, so 12.9 shows as 12; a
                    // missing key gives NaN, which casts to 0.
                    int count = (int) object.optDouble("totalEarn");
                    if (earningsCountView != null) {
                        earningsCountView.setText(String.valueOf(count));
                    }
                }
            }

            @Override
            public void onFailure(MSHttpRequest request, MSHttpException e, Object response) {
                e.printStackTrace();
            }
        });
        request.execute();
    }

    /**
     * 查询余额
     */
    private void requestBalance() {
        MSHttpRequest request = BusinessRequestFactory.getShopCoin(new HttpCallbackEmptyImplements() {
            @Override
            public void onSuccess(MSHttpRequest request) {
                super.onSuccess(request);
            }

            @Override
            public void onResponse(MSHttpRequest request, Object response) {
                if (response instanceof JSONObject) {
                    JSONObject object = (JSONObject) response;
                    // coin is cut to a whole number the same way, so 99.5 becomes 99. It is then
                    // saved to the Session so the user's coin value stays current.
                    long count = (long) object.optDouble("coin");
                    if (balanceCountView != null) {
                        balanceCountView.setText(String.valueOf(count));
                    }
                    Session.getInstance().getUser().setCoin(count);
                    Session.getInstance().getUser().save();
                }
            }

            @Override
            public void onFailure(MSHttpRequest request, MSHttpException e, Object response) {
                e.printStackTrace();
            }
        });
        request.execute();
    }
    
    /**
     * The reply's text is parsed as a long experience total, so it must be a plain decimal whole
     * number. LevelExpRule maps that total to a level index.
     */
    private void refreshUserLevel(Long userId) {
        MSHttpRequest msHttpRequest = BusinessRequestFactory.getUserExp(userId, new HttpCallbackEmptyImplements() {
            @Override
            public void onResponse(MSHttpRequest request, Object response) {
                if (response != null) {
                    int level = LevelExpRule.findLevelIndex(Long.parseLong(response.toString()));
                    FragmentActivity activity = getActivity();
                    // Nothing is applied once the fragment has lost its activity or the activity
                    // is finishing. The timestamp is not updated then, so the next refresh
                    // retries.
                    if (activity == null || activity.isFinishing()) {
                        return;
                    }
                    // The Session is written and saved only on a change; the field and badge are
                    // then taken back from the Session.
                    if (level != userLevel) {
                    	Session.getInstance().getUser().setLevel(level);
 	                   Session.getInstance().getUser().save();
                        userLevel = Session.getInstance().getUser().getLevel();
                        userLevelView.setImageBitmap(LevelImageLoader.getLvImage(userLevel));
                       
                    }
                    // The throttle stamp is set for every non-null reply that gets past the
                    // activity check, whether or not the level changed.
                    lastLevelCheckTime = new Date().getTime();
                }
            }
        });
        msHttpRequest.execute();
    }

    /**
     * Mirrors refreshUserLevel for the star level, using findVipLevelIndex and the anchor
     * experience instead.
     */
    private void refreshStarLevel(Long userId) {
        MSHttpRequest msHttpRequest = BusinessRequestFactory.getAnchorExp(userId, new HttpCallbackEmptyImplements() {
            @Override
            public void onResponse(MSHttpRequest request, Object response) {
                if (response != null) {
                    int level = LevelExpRule.findVipLevelIndex(Long.parseLong(response.toString()));
                    FragmentActivity activity = getActivity();
                    if (activity == null || activity.isFinishing()) {
                        return;
                    }
                    if (level != starLevel) {
                        Session.getInstance().getUser().setAnchorLevel(level);
	                     Session.getInstance().getUser().save();
                        // Qualified with MineFragment.this, but it is the same starLevel field
                        // that refreshRemoteData compares against.
                        MineFragment.this.starLevel = Session.getInstance().getUser().getAnchorLevel();
                        starLevelView.setImageBitmap(LevelImageLoader.getLevelImage(starLevel));
                        
                    }
                    // Restarts the 60-second window checked in refreshRemoteData for the star
                    // level.
                    lastStarCheckTime = new Date().getTime();
                }
            }
        });
        msHttpRequest.execute();
    }

	@Override
	public void onDestroyView() {
		super.onDestroyView();
   
	}


}
