/*
 * A mic-management list row: the constructor inflates widget_item_mic_manage into this FrameLayout
 * and binds its avatar, tag, name, time, two buttons, image button and delete button with
 * ButterKnife. setCanStop stores the state and shows or hides the first button, and the bindings
 * are released when the view leaves the window.
 */
package com.ralnedor.circle.widget;

import android.content.Context;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;

import com.ralnedor.circle.R;

import java.text.DateFormat;
import java.text.SimpleDateFormat;

public class RightMenuMicManageListItem extends FrameLayout {

    // View
    @Bind(R.id.widget_item_mic_manage_avatar)
    CircleImageView mAvatar;
    @Bind(R.id.widget_item_mic_manage_avatar_tag)
    TextView mAvatarTag;
    @Bind(R.id.widget_item_mic_manage_name)
    TextView mName;
    @Bind(R.id.widget_item_mic_manage_time)
    TextView mTime;
    @Bind(R.id.widget_item_mic_manage_button1)
    Button mButton1;
    @Bind(R.id.widget_item_mic_manage_button2)
    Button mButton2;
    @Bind(R.id.widget_item_mic_manage_img_button)
    ImageButton mImgButton;
    @Bind(R.id.widget_item_mic_manage_delete)
    ImageButton mDelete;
    // Param
    private static DateFormat timeFormat = new SimpleDateFormat("HH:mm:ss");
    /**
     * Only setCanStop writes this flag.
     */
    private boolean canStop;//是否是可操作状态

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // ButterKnife unbinding nulls the bound view fields, which is why setCanStop checks
        // mButton1 for null.
        ButterKnife.unbind(this);
    }

    /**
     * 设置麦序的显示状态
     *
     * @param canStop true 为停止；false 为开始；
     */
    public void setCanStop(boolean canStop) {
        // For example, setCanStop(true) makes button1 VISIBLE, while false sets it GONE so it
        // takes no layout space.
        this.canStop = canStop;

        // 如果麦序为开始状态,隐藏按钮
        if (mButton1 != null)
            mButton1.setVisibility(this.canStop ? VISIBLE : GONE);
    }

    protected RightMenuMicManageListItem(Context context) {
        super(context);
        // Inflation must come first, because bind looks up the annotated ids among the children
        // just added.
        inflate(context, R.layout.widget_item_mic_manage, this);
        ButterKnife.bind(this);
    }
}
