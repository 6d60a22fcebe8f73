/*
 * Shows a bottom popup with four share targets and sends a fixed webpage share to the one picked,
 * through ShareSDK, with a toast for the result. attach inflates the popup, wraps it in a
 * PopupWindow and makes this object the click listener for all four buttons. show then anchors the
 * popup to the container passed to attach. A click dismisses the popup, fills that platform's
 * ShareParams and shares, with this object as the platform's action listener, so onComplete and
 * onError show a toast and a cancel stays silent. attach has to run before show or any click,
 * because the popup is only built there.
 */
package com.ralnedor.circle.room.manager;

import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.PlatformActionListener;
import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.sina.weibo.SinaWeibo;
import cn.sharesdk.tencent.qzone.QZone;
import cn.sharesdk.wechat.friends.Wechat;
import cn.sharesdk.wechat.moments.WechatMoments;

import com.ralnedor.circle.R;
import com.ralnedor.circle.room.RoomActivity;
import com.ralnedor.circle.widget.Toast;

import java.util.HashMap;

public class ShareManager implements View.OnClickListener, PlatformActionListener, IManager {

    private PopupWindow popupWindow;
    /**
     * activity holds the container view given to attach, not an activity; show uses it as the
     * parent for showAtLocation.
     */
    private View activity,popupView;
    private int popupHeight;

    public ShareManager(RoomActivity activity) {

    }



    /** Shows the share popup at the bottom of the room. */
    public void show() {
        // Gravity.BOTTOM with zero offsets puts the popup flush against the bottom of the window
        // that holds the container.
        popupWindow.showAtLocation(activity, Gravity.BOTTOM, 0, 0);
    }

    @Override
    public void onClick(View view) {
        // Dismissing before the switch closes the popup for any clicked view, even one whose id
        // matches no case, in which case nothing is shared.
        popupWindow.dismiss();
        switch (view.getId()) {
            case R.id.share_circle:
                // The Moments and Wechat cases build the same webpage params and differ only in
                // the platform fetched by name.
                WechatMoments.ShareParams sp1 = new WechatMoments.ShareParams();
                sp1.setShareType(Platform.SHARE_WEBPAGE);//非常重要：一定要设置分享属性
                sp1.setTitle("我是分享标题");
                sp1.setText("我是分享文本，啦啦啦~" + "http://share.example/");
                sp1.setImageUrl("http://cdn.example/CYSJ_02.jpg");
                sp1.setUrl("http://sharesdk.cn");
                Platform wx = ShareSDK.getPlatform(WechatMoments.NAME);
                wx.setPlatformActionListener(this); // 设置分享事件回调
                wx.share(sp1);
                break;
            case R.id.share_qzone:
                // QZone sets no share type, unlike the two WeChat cases, and its link goes on the
                // title rather than through setUrl.
                QZone.ShareParams sp2 = new QZone.ShareParams();
                sp2.setTitle("我是分享标题");
                sp2.setText("我是分享文本，啦啦啦~" + "http://share.example/");
                sp2.setImageUrl("http://cdn.example/CYSJ_02.jpg");
                sp2.setTitleUrl("http://www.baidu.com"); // 标题的超链接
                Platform qzone = ShareSDK.getPlatform(QZone.NAME);
                qzone.setPlatformActionListener(this); // 设置分享事件回调
                qzone.share(sp2);
                break;
            case R.id.share_wechat:
                Wechat.ShareParams sp3 = new Wechat.ShareParams();
                sp3.setShareType(Platform.SHARE_WEBPAGE);//非常重要：一定要设置分享属性
                sp3.setTitle("我是分享标题");
                sp3.setText("我是分享文本，啦啦啦~" + "http://share.example/");
                sp3.setImageUrl("http://cdn.example/CYSJ_02.jpg");
                sp3.setUrl("http://sharesdk.cn");
                Platform wc = ShareSDK.getPlatform(Wechat.NAME);
                wc.setPlatformActionListener(this); // 设置分享事件回调
                wc.share(sp3);
                break;
            case R.id.share_weibo:
                // Weibo gets only text and an image: no title, link or share type.
                SinaWeibo.ShareParams sp4 = new SinaWeibo.ShareParams();
                sp4.setText("我是分享文本，啦啦啦~" + "http://share.example/");
                sp4.setImageUrl("http://cdn.example/CYSJ_02.jpg");
                Platform weibo = ShareSDK.getPlatform(SinaWeibo.NAME);
                weibo.setPlatformActionListener(this); // 设置分享事件回调
                weibo.share(sp4);
                break;
        }
    }


    @Override
    public void onComplete(Platform platform, int action, HashMap<String, Object> hashMap) {
        // Any completed action the platform reports ends up here, whichever of the four targets
        // was used.
        Toast.showToast(R.string.room_share_done);
    }

    @Override
    public void onCancel(Platform platform, int i) {
    }

    /**
     * A cancelled share shows nothing, but a platform error shows the failure toast.
     */
    @Override
    public void onError(Platform platform, int i, Throwable throwable) {
        Toast.showToast(R.string.room_share_failed);
    }

    @Override
    public IManager attach(RoomActivity activity, ViewGroup container, int gravity) {
        // The container is kept only as the anchor that show positions the popup against.
        this.activity = container;
        popupView = ViewGroup.inflate(activity, R.layout.popup_share, null);
        popupWindow = new PopupWindow(popupView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        // Both measure specs are 0, which is MeasureSpec UNSPECIFIED with size 0, so the content
        // measures at its natural wrap-content height.
        popupWindow.getContentView().measure(0, 0);
        //得到popupView的高度
        popupHeight = popupWindow.getContentView().getMeasuredHeight();

        // Each button id wired here must match a case in onClick, or its click only dismisses the
        // popup.
        popupView.findViewById(R.id.share_circle).setOnClickListener(this);
        popupView.findViewById(R.id.share_qzone).setOnClickListener(this);
        popupView.findViewById(R.id.share_wechat).setOnClickListener(this);
        popupView.findViewById(R.id.share_weibo).setOnClickListener(this);
        return this;
    }

    @Override
    public void detach() {

    }
}
