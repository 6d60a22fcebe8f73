/*
 * Hosts every subclass layout inside a shared root layout that holds a toolbar, a header divider,
 * a content container and a hidden container for a custom keyboard view. Each setContentView
 * overload builds that root once through initBaseLayout and then places the subclass content into
 * fragment_container. Lifecycle callbacks keep state flags and forward each event to the
 * ActivityManager singleton. The toolbar's left navigation button and its single right menu item
 * are drawn from stored fields; the setters change those fields and then redraw the button. Layout
 * changes of the content view are turned into system-keyboard and virtual-key visibility
 * callbacks, and clicks routed through onClick are debounced per view.
 */
package com.ralnedor.foundation.app;

import android.annotation.TargetApi;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.FrameLayout;

import com.ralnedor.foundation.R;
import com.ralnedor.foundation.utils.RuntimePermissionRequest;

/**
 * 基础类，实现了所有Activity的通用方法.
 */
public class BaseToolbarActivity extends AppCompatActivity implements View.OnClickListener, View.OnLayoutChangeListener {

    /**
     * Request code that onRequestPermissionsResult hands to RuntimePermissionRequest; results with
     * any other code go to the superclass.
     */
    public static final int REQUEST_CODE_PERMISSIONS_REQUEST = 0x63;

    /**
     * Default debounce window in milliseconds: a click on the same view less than 800 ms after the
     * previous one is reported as fast.
     */
    private static final long INTERVAL_TIME = 800L;

    /**
     * Set in onSaveInstanceState and cleared in onResume, so it reads true from state saving until
     * the next resume.
     */
    private boolean mIsSavedState;
    private boolean mIsCreated; // 只在初始化时赋值为true
    private boolean mIsResumed;
    private boolean mIsStopped;
    private boolean mDestroyed;

    /**
     * Re-entrancy guard that is true only while onCustomSoftKeyboardChanged runs, so show or hide
     * calls made from inside that callback are ignored.
     */
    private boolean mOnCustomSoftKeyboardChangedIn;
    /**
     * Last system keyboard state reported by onLayoutChange; onSystemSoftKeyboardChanged fires
     * only when this flips.
     */
    private boolean mSystemKeyboardShowing;

    private Toolbar mToolbar;
    /**
     * The left button starts visible; the right button starts hidden until it gets a non-empty
     * title or an icon, or is made visible explicitly.
     */
    private boolean mLeftButtonVisible = true;
    private boolean mRightButtonVisible;
    private Drawable mRightButtonIconDrawable;
    private Drawable mLeftButtonIconDrawable;
    private CharSequence mLeftButtonTitle;
    private CharSequence mRightButtonTitle;

    /**
     * Last height passed to onVirtualKeyVisible; starting at -1 makes the first detection with any
     * other height fire the callback.
     */
    private int mVirtualKeyHeight = -1;


    /**
     * Null until initBaseLayout inflates the root layout; initBaseLayout also uses this null check
     * to run its setup only once.
     */
    private View mContentView;
    private View mContainerView;
    private FrameLayout mCustomSoftKeyboard;
    private View mheaderDivider;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
        // 添加到ActivityStack中，方便管理
        ActivityManager.getInstance().onActivityCreated(this, savedInstanceState);

        // The title comes from the "acTitle" key of the restored state if there is one, otherwise
        // from the launching intent's extra of the same name; a missing or empty value keeps the
        // default title.
        String title = null;
        if (savedInstanceState != null) {
            title = savedInstanceState.getString("acTitle");
        } else if (getIntent() != null) {
            title = getIntent().getStringExtra("acTitle");
        }
        if (!TextUtils.isEmpty(title)) {
            setTitle(title);
        }

        mIsCreated = true;
    }

    @Override
    protected void onStart() {
        super.onStart();
        ActivityManager.getInstance().onActivityStarted(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        mIsResumed = true;
        mIsSavedState = false;
        // Redrawn on every resume because the default back arrow depends on the size of the
        // activity stack, which can change while this activity is in the background.
        updateNavigationLeftButton();
        ActivityManager.getInstance().onActivityResumed(this);

        // Calls getVirtualKeyHeight, which reads mContentView, so setContentView must already have
        // been called by this point.
        detectVirtualKey();
    }

    @Override
    protected void onPause() {
        super.onPause();
        mIsResumed = false;
        ActivityManager.getInstance().onActivityPaused(this);
    }

    @Override
    protected void onStop() {
        super.onStop();
        mIsStopped = true;
        ActivityManager.getInstance().onActivityStopped(this);
    }

    @Override
    protected void onDestroy() {
        // Set before ActivityManager and super.onDestroy run, so isDestroyed already returns true
        // during those calls.
        mDestroyed = true;
        // 把自己从ActivityStack中删除
        ActivityManager.getInstance().onActivityDestroyed(this);
        super.onDestroy();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        mIsSavedState = true;
        ActivityManager.getInstance().onActivitySaveInstanceState(this, outState);
        super.onSaveInstanceState(outState);
    }

    @Override
    public void setContentView(int layoutResID) {
        // Builds the shared root first, then inflates the layout into fragment_container rather
        // than replacing the whole window content; the two overloads below follow the same order.
        initBaseLayout();
        ViewGroup.inflate(this, layoutResID, (ViewGroup) findViewById(R.id.fragment_container));
    }

    @Override
    public void setContentView(View view) {
        initBaseLayout();
        ((ViewGroup) findViewById(R.id.fragment_container)).addView(view);
    }

    @Override
    public void setContentView(View view, ViewGroup.LayoutParams params) {
        initBaseLayout();
        ((ViewGroup) findViewById(R.id.fragment_container)).addView(view, params);
    }

    @Override
    public void setTitle(CharSequence title) {
        // Only non-null once initToolbar has installed the toolbar as the support action bar.
        if (getSupportActionBar() != null) {
            getSupportActionBar().setTitle(title);
        }
        super.setTitle(title);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // The right button is a menu item with a fixed id that is always shown as an action. The
        // stored state is applied here because setter calls made before the menu exists find no
        // item.
        MenuItem rightMenu = menu.add(0, R.id.tool_bar_right_button, 0, null);
        rightMenu.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
        updateNavigationRightButton(rightMenu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        if (id == R.id.tool_bar_right_button) {
            onNavigationRightButtonClick(item);
            return true;
        } else if (id == android.R.id.home) {
            if (onNavigationLeftButtonClick()) {
                finish();
            }
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onClick(View v) {
        // Drops a second click on the same view that arrives within INTERVAL_TIME.
        if (isFastMultiClick(v)) {
            return;
        }
        onViewClick(v);
    }


    protected void onViewClick(View view) {
        // dispatch click event
    }

    @Override
    public void onBackPressed() {
        // Back closes things in this order: the custom keyboard, then an open menu popup on a
        // foundation Toolbar, and only after that the activity itself.
        if (customSoftKeyboardShowing()) {
            hideCustomSoftKeyboard();
        } else if (mToolbar != null && mToolbar instanceof com.ralnedor.foundation.widget.Toolbar) {
            com.ralnedor.foundation.widget.Toolbar foundationToolbar = (com.ralnedor.foundation.widget.Toolbar) mToolbar;
            if (foundationToolbar.isMenuShowing()) {
                foundationToolbar.dismissMenuPopup();
            } else {
                super.onBackPressed();
            }
        } else {
            super.onBackPressed();
        }
    }

    @Override
    public void onLayoutChange(View v, int left, int top, int right, int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom) {
        // Bottom padding beyond the virtual-key height is taken as the keyboard height. For
        // example, padding 900 with a virtual-key height of 120 gives 780 and reports the keyboard
        // as visible, while padding 120 gives 0 and reports it as hidden. detectVirtualKey can
        // also fire onVirtualKeyVisible here.
        int h = v.getPaddingBottom() - detectVirtualKey();
        if (h > 0) {
            if (!mSystemKeyboardShowing) {
                mSystemKeyboardShowing = true;
                onSystemSoftKeyboardChanged(true, h);
            }
        } else {
            if (mSystemKeyboardShowing) {
                mSystemKeyboardShowing = false;
                onSystemSoftKeyboardChanged(false, 0);
            }
        }
    }

    /**
     * Hook for subclasses; receives 0 as the height when the keyboard hides.
     */
    protected void onSystemSoftKeyboardChanged(boolean visible, int keyboardHeight) {

    }

    public boolean isSavedState() {
        return mIsSavedState;
    }

    @Override
    public boolean isDestroyed() {
        return mDestroyed;
    }

    public boolean isCreated() {
        return mIsCreated;
    }

    public boolean isActivityResumed() {
        return mIsResumed;
    }

    public boolean isStopped() {
        return mIsStopped;
    }

    public void setNavigationRightButtonTitle(int resId) {
        setNavigationRightButtonTitle(getString(resId));
    }

    /**
     * 设置Toolbar的RightButton的title。
     */
    public void setNavigationRightButtonTitle(CharSequence rightButtonTitle) {
        mRightButtonTitle = rightButtonTitle;
        // A non-empty title turns the button on, but a null or empty one does not turn it off;
        // updateNavigationRightButton then hides an item that has neither an icon nor a title.
        if (rightButtonTitle != null && rightButtonTitle.length() > 0) {
            mRightButtonVisible = true;
        }
        // Before onCreateOptionsMenu this lookup returns null and the update does nothing; the
        // stored title is applied when the menu is created.
        updateNavigationRightButton(getNavigationRightButton());
    }

    /**
     * 设置Toolbar的RightButton的样式。
     */
    public void setNavigationRightButtonIcon(Drawable drawable) {
        mRightButtonIconDrawable = drawable;
        // As with the title, a null drawable leaves the visibility flag unchanged.
        if (mRightButtonIconDrawable != null) {
            mRightButtonVisible = true;
        }
        updateNavigationRightButton(getNavigationRightButton());
    }

    /**
     * 设置Toolbar的RightButton的样式。
     */
    public void setNavigationRightButtonIcon(int iconResId) {
        setNavigationRightButtonIcon(getResources().getDrawable(iconResId));
    }

    /**
     * 设置Toolbar的RightButton的是否显示。
     */
    public void setNavigationRightButtonVisible(boolean visible) {
        mRightButtonVisible = visible;
        updateNavigationRightButton(getNavigationRightButton());
    }

    /**
     * 设置toolBar的左按钮的title
     */
    public void setNavigationLeftButtonTitle(int resId) {
        setNavigationLeftButtonTitle(getString(resId));
    }

    /**
     * 设置toolBar的左按钮的title
     */
    public void setNavigationLeftButtonTitle(CharSequence buttonTitle) {
        // updateNavigationLeftButton treats only null as "no title", so an empty string still
        // bypasses the default back-arrow logic.
        mLeftButtonTitle = buttonTitle;
        updateNavigationLeftButton();
    }

    /**
     * 设置左按钮的样式
     */
    public void setNavigationLeftButtonIcon(Drawable drawable) {
        mLeftButtonIconDrawable = drawable;
        updateNavigationLeftButton();
    }

    /**
     * 设置左按钮的样式
     */
    public void setNavigationLeftButtonIcon(int iconResId) {
        setNavigationLeftButtonIcon(getResources().getDrawable(iconResId));
    }

    /**
     * 左按钮显隐
     */
    public void setNavigationLeftButtonVisible(boolean visible) {
        mLeftButtonVisible = visible;
        updateNavigationLeftButton();
    }

    public Toolbar getToolbar() {
        return mToolbar;
    }

    /**
     * Returns null when there is no toolbar or when it is a plain support Toolbar.
     */
    public com.ralnedor.foundation.widget.Toolbar getFoundationToolbar() {
        if (mToolbar instanceof com.ralnedor.foundation.widget.Toolbar) {
            return (com.ralnedor.foundation.widget.Toolbar) mToolbar;
        }
        return null;
    }

    /**
     * Subclasses may return another layout, which must contain activity_content,
     * custom_keyboard_container and fragment_container; initBaseLayout uses the first two without
     * a null check, while tool_bar and header_divider are optional.
     */
    protected int getRootViewResId() {
        return R.layout.activity_base_toolbar_activity;
    }

    protected View getRootView() {
        return mContentView;
    }

    protected View getContainerView() {
        return mContainerView;
    }

    protected void initToolbar() {
        // Installing the toolbar as the support action bar sends its menu and home clicks to
        // onCreateOptionsMenu and onOptionsItemSelected. The up indicator is switched off because
        // updateNavigationLeftButton draws the left button itself.
        mToolbar = (Toolbar) findViewById(R.id.tool_bar);
        if (mToolbar != null) {
            setSupportActionBar(mToolbar);
        }
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(false);
        }
    }

    /**
     * 点击toolbar的左按钮
     * @return true，默认finish当前activity
     */
    protected boolean onNavigationLeftButtonClick() {
        // Subclasses return false to handle the click themselves without finishing the activity.
        return true;
    }

    /**
     * 点击toolbar的右按钮事件
     */
    protected void onNavigationRightButtonClick(MenuItem item) {
    }

    /**
     *  初始化基础布局， 包含toolbar，contentView, containerView, customeSoftKeyboard等
     */
    protected void initBaseLayout() {
        if (mContentView == null) {
            super.setContentView(getRootViewResId());
            mheaderDivider = findViewById(R.id.header_divider);
            mContentView = findViewById(R.id.activity_content);
            mCustomSoftKeyboard = (FrameLayout) findViewById(R.id.custom_keyboard_container);
            // Starts hidden so customSoftKeyboardShowing is false until showCustomSoftKeyboard
            // runs.
            mCustomSoftKeyboard.setVisibility(View.GONE);
            initToolbar();
            initStatusBar();
            mContainerView = findViewById(R.id.fragment_container);
            // This listener is what drives onLayoutChange and, through it, keyboard and
            // virtual-key detection.
            mContentView.addOnLayoutChangeListener(this);
        }
    }

    // 设置透明状态栏，并用窗口背景色填充内容区域
    @TargetApi(Build.VERSION_CODES.KITKAT)
    protected void initStatusBar() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION);
        }
        int[] attrs = new int[]{
                android.R.attr.windowBackground // 0
        };
        Resources.Theme theme = getTheme();
        TypedArray ta = theme.obtainStyledAttributes(attrs);
        // The theme's windowBackground is read as a color, with 0xF0F0F0 as the default, and is
        // painted behind the subclass content.
        final int backgroundColor = ta.getColor(0, 0xF0F0F0);
        ViewGroup childViewGroup = (ViewGroup) findViewById(R.id.fragment_container);
        if (childViewGroup != null) {
            childViewGroup.setBackgroundColor(backgroundColor);
        }
    }

    /**
     * 全屏
     */
    protected void fullScreen() {
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
    }

    /**
     * 保持屏幕常亮
     */
    protected void keepScreenOn() {
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
    }

    /**
     * 取消屏幕常亮
     */
    protected void keepScreenOff() {
        getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
    }

    /**
     * 显隐toolbar
     */
    protected void showToolbar(boolean show) {
        if (mToolbar != null) {
            mToolbar.setVisibility(show ? View.VISIBLE : View.GONE);
            // The divider follows the toolbar, but only when a toolbar exists.
            showHeaderDivider(show);
        }
    }

    protected void showHeaderDivider(boolean show) {
        if (mheaderDivider != null) {
            mheaderDivider.setVisibility(show ? View.VISIBLE : View.GONE);
        }
    }

    /**
     * 是否快速多次点击
     */
    public static boolean isFastMultiClick(View v) {
        return isFastMultiClick(v, INTERVAL_TIME);
    }

    /**
     * 是否快速多次点击
     */
    public static boolean isFastMultiClick(View v, long intervalTime) {
        // A null view, or an interval below 1 ms, is never fast; in the second case the click time
        // is not recorded either.
        if (v == null)
            return false;
        if (intervalTime < 1) {
            return false;
        }
        // The previous click time is kept in a view tag and overwritten on every call, even a
        // rejected one. With an 800 ms window, clicks at 0, 500 and 1000 ms make both later clicks
        // fast (500 ms apart each), although the third is 1000 ms after the first.
        Long tag = (Long) v.getTag(R.id.view_fast_multi_click);
        v.setTag(R.id.view_fast_multi_click, System.currentTimeMillis());
        if (tag != null) {
            long diff = System.currentTimeMillis() - tag;
            if (diff < intervalTime) {
                return true;
            }
        }
        return false;
    }

    /**
     * 自定义View形式的虚拟键盘，显隐回调
     * @param visible 是否显示
     */
    protected void onCustomSoftKeyboardChanged(boolean visible) {

    }

    /**
     * Hook for subclasses, called by detectVirtualKey when the measured height changes; visible
     * means the height is above 0.
     */
    protected void onVirtualKeyVisible(boolean visible, int height) {
    }

    /**
     * 显示自定义的View形式的虚拟键盘
     */
    public void showCustomSoftKeyboard(View view, int height) {
        // Ignores null views, heights of 0 or less, and calls made from inside
        // onCustomSoftKeyboardChanged. Any earlier keyboard view is replaced, and the new one is
        // sized to the content view's current width.
        if (view != null && height > 0 && !mOnCustomSoftKeyboardChangedIn) {
            mCustomSoftKeyboard.removeAllViews();
            FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(mContentView.getWidth(), height,
                    Gravity.LEFT | Gravity.TOP);
            params.setMargins(0, 0, 0, 0);
            mCustomSoftKeyboard.addView(view, params);
            mCustomSoftKeyboard.setVisibility(View.VISIBLE);
            mContainerView.requestLayout();
            // The guard is raised around the callback so the subclass cannot show or hide the
            // keyboard again from within it.
            mOnCustomSoftKeyboardChangedIn = true;
            onCustomSoftKeyboardChanged(true);
            mOnCustomSoftKeyboardChangedIn = false;
        }
    }

    /**
     * 隐藏自定义的键盘
     */
    public void hideCustomSoftKeyboard() {
        // Does nothing while onCustomSoftKeyboardChanged is running, so a hide requested from that
        // callback is dropped.
        if (!mOnCustomSoftKeyboardChangedIn) {
            mCustomSoftKeyboard.setVisibility(View.GONE);
            mCustomSoftKeyboard.removeAllViews();
            mContainerView.requestLayout();
            mOnCustomSoftKeyboardChangedIn = true;
            onCustomSoftKeyboardChanged(false);
            mOnCustomSoftKeyboardChangedIn = false;
        }
    }

    /**
     * 隐藏系统键盘
     */
    public void hiddenSystemSoftKeyboard() {
        InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
        // Uses the content view's window token, so the base layout must already exist.
        imm.hideSoftInputFromWindow(mContentView.getWindowToken(), 0);
    }

    /**
     * 获取app的有效高度，不包括虚拟按钮
     */
    public int getAppHeight() {
        Display disp = getWindowManager().getDefaultDisplay();
        DisplayMetrics outMetrics = new DisplayMetrics();
        disp.getMetrics(outMetrics);
        // The default display's height in pixels as reported by DisplayMetrics.
        return outMetrics.heightPixels;
    }

    /**
     * 获取虚拟按钮高度
     * @return 内容视图高度与app有效高度之差
     */
    public int getVirtualKeyHeight() {
        // For example, a content height of 1920 with an app height of 1800 gives 120. A result of
        // 0 or less counts as no virtual keys in detectVirtualKey.
        return mContentView.getHeight() - getAppHeight();
    }

    public boolean customSoftKeyboardShowing() {
        return mCustomSoftKeyboard.getVisibility() == View.VISIBLE;
    }

    private int detectVirtualKey() {
        int h = getVirtualKeyHeight();
        // Notifies only when the height differs from the cached value, but always returns the
        // current height to the caller.
        if (h != mVirtualKeyHeight) {
            mVirtualKeyHeight = h;
            onVirtualKeyVisible(h > 0, mVirtualKeyHeight);
        }
        return h;
    }

    /**
     * 检测运行时权限，回调方法
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        if (requestCode == REQUEST_CODE_PERMISSIONS_REQUEST) {
            RuntimePermissionRequest.dispatchPermissionResult(permissions, grantResults);
        } else {
            super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
    }

    private MenuItem getNavigationRightButton() {
        // Null until the toolbar's menu holds the item added in onCreateOptionsMenu.
        if (mToolbar != null && mToolbar.getMenu() != null) {
            return mToolbar.getMenu().findItem(R.id.tool_bar_right_button);
        }
        return null;
    }

    private void updateNavigationRightButton(MenuItem rightButtonItem) {
        if (rightButtonItem == null) {
            return;
        }
        // The visible flag alone is not enough: the item also needs an icon or a non-empty title
        // to be shown.
        if (mRightButtonVisible) {
            rightButtonItem.setIcon(mRightButtonIconDrawable);
            rightButtonItem.setTitle(mRightButtonTitle);
            if (mRightButtonIconDrawable == null && TextUtils.isEmpty(mRightButtonTitle)) {
                rightButtonItem.setVisible(false); // 都没内容，不显示
            } else {
                rightButtonItem.setVisible(true);
            }
        } else {
            rightButtonItem.setVisible(false);
        }
    }

    private void updateNavigationLeftButton() {
        if (mToolbar != null) {
            com.ralnedor.foundation.widget.Toolbar foundationToolbar = null;
            if (mToolbar instanceof com.ralnedor.foundation.widget.Toolbar) {
                foundationToolbar = (com.ralnedor.foundation.widget.Toolbar) mToolbar;
            }
            if (mLeftButtonVisible) {
                // With no custom icon or title, a back arrow appears only when the ActivityManager
                // stack holds at least two entries; otherwise the icon is cleared. The navigation
                // title is reset to "" in both cases.
                if (mLeftButtonIconDrawable == null && mLeftButtonTitle == null) {
                    if (ActivityManager.getInstance().getActivityStack().size() >= 2) {
                        mToolbar.setNavigationIcon(R.drawable.selector_btn_left_back);
                        if (foundationToolbar != null) {
                            foundationToolbar.setNavigationTitle("");
                        }
                    } else {
                        mToolbar.setNavigationIcon(null);
                        if (foundationToolbar != null) {
                            foundationToolbar.setNavigationTitle("");
                        }
                    }
                } else {
                    // A custom icon takes precedence over a title, and a title can only be shown
                    // on a foundation Toolbar; with a plain Toolbar, a title alone changes
                    // nothing.
                    if (mLeftButtonIconDrawable != null) {
                        mToolbar.setNavigationIcon(mLeftButtonIconDrawable);
                    } else if (foundationToolbar != null) {
                        foundationToolbar.setNavigationTitle(mLeftButtonTitle);
                    }
                }
            } else {
                // Hiding clears both the title and the icon.
                if (foundationToolbar != null) {
                    foundationToolbar.setNavigationTitle(null);
                }
                mToolbar.setNavigationIcon(null);
            }
        }
    }
}
