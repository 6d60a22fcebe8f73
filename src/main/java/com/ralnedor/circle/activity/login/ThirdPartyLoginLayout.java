/*
 * Self-inflating row of third-party login buttons that forwards each click to the ThirdPartyLogin
 * singleton. The Weibo button is wired but hidden, so only QQ and WeChat are reachable from the
 * layout; those two record a statistics event before starting login.
 */
package com.ralnedor.circle.activity.login;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.ralnedor.circle.R;
import com.ralnedor.circle.util.StatisticsData;
import com.ralnedor.foundation.app.BaseToolbarActivity;

/**
 * 三方登录按钮点击事件
 */
public class ThirdPartyLoginLayout extends FrameLayout implements View.OnClickListener {

    /**
     * Guards initViews so the layout is inflated and its listeners wired only once per view.
     */
    private boolean initialized;

    public ThirdPartyLoginLayout(Context context) {
        super(context);
        initViews(context);
    }

    public ThirdPartyLoginLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        initViews(context);
    }

    public ThirdPartyLoginLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initViews(context);
    }

    private void initViews(Context context) {
        if (!initialized) {
            ViewGroup.inflate(context, R.layout.layout_third_party_login, this);
            findViewById(R.id.login_btn_wb).setOnClickListener(this);
            findViewById(R.id.login_btn_wb).setVisibility(View.GONE);
            findViewById(R.id.login_btn_qq).setOnClickListener(this);
            findViewById(R.id.login_btn_wc).setOnClickListener(this);
            initialized = true;
        }
    }

    @Override
    public void onClick(View v) {
        // Rapid repeated taps are dropped by BaseToolbarActivity.isFastMultiClick before any
        // tracking or login starts.
        if (BaseToolbarActivity.isFastMultiClick(v)) {
            // 如果是快速点击 return
            return;
        }
        switch (v.getId()) {
            case R.id.login_btn_wb:
                ThirdPartyLogin.getInstance().loginWithWeibo();
                break;
            case R.id.login_btn_qq:

                StatisticsData.trackRegisterLogin("dlzc_dl_qqdl");

                ThirdPartyLogin.getInstance().loginWithQq();
                break;
            case R.id.login_btn_wc:

                StatisticsData.trackRegisterLogin("dlzc_dl_wxdl");

                ThirdPartyLogin.getInstance().loginWithWechat();
                break;
        }
    }
}
