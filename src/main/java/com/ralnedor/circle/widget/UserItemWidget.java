/*
 * A user row view: the constructor inflates widget_user_item and binds the avatar, tag, name,
 * level and sex icons, signature, date and two action labels. Each bound view is handed out
 * through its own getter for the caller to fill in, and all bindings are released on detach.
 */
package com.ralnedor.circle.widget;

import android.content.Context;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;

import com.ralnedor.circle.R;

public class UserItemWidget extends FrameLayout {

    @Bind(R.id.ivAudienceAvatar)
    CircleImageView ivAudienceAvatar;
    @Bind(R.id.tvAudienceTag)
    TextView tvAudienceTag;
    @Bind(R.id.tvAudienceName)
    TextView tvAudienceName;
    /**
     * Despite the tv prefix, this holds the ImageView bound to ivAudienceLevel, and
     * getTvAudienceLevel returns it.
     */
    @Bind(R.id.ivAudienceLevel)
    ImageView tvAudienceLevel;
    @Bind(R.id.ivAudienceSex)
    ImageView ivAudienceSex;
    @Bind(R.id.tvSign)
    TextView tvSign;
    @Bind(R.id.add_circle_date)
    TextView addDate;
    /**
     * Both action controls are plain TextViews, not Buttons.
     */
    @Bind(R.id.btnStop)
    TextView btnStop;
    @Bind(R.id.btnKickOut)
    TextView btnKickOut;

    public CircleImageView getIvAudienceAvatar() {
        return ivAudienceAvatar;
    }

    public TextView getTvAudienceTag() {
        return tvAudienceTag;
    }

    public TextView getTvAudienceName() {
        return tvAudienceName;
    }

    public ImageView getTvAudienceLevel() {
        return tvAudienceLevel;
    }

    public ImageView getIvAudienceSex() {
        return ivAudienceSex;
    }

    public TextView getTvSign() {
        return tvSign;
    }

    public TextView getAddDate() {
        return addDate;
    }

    public TextView getBtnStop() {
        return btnStop;
    }

    public TextView getBtnKickOut() {
        return btnKickOut;
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();

        // This clears every bound field, so each getter returns null once the view is detached.
        ButterKnife.unbind(this);
    }

    protected UserItemWidget(Context context) {
        super(context);
        // The layout must be inflated before bind so that every annotated id resolves to a child
        // view.
        inflate(context, R.layout.widget_user_item, this);
        ButterKnife.bind(this);
    }
}
