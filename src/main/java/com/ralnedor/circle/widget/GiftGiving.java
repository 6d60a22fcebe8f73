/*
 * Builds a gift banner entirely in code as one horizontal row: avatar, a column with sender name
 * and banner text, gift icon, then the count. Every size and gap derives from one 35dp measure,
 * and the setters only change text or images of the child views made here.
 */
package com.ralnedor.circle.widget;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ralnedor.foundation.utils.Dimension;
import com.ralnedor.foundation.widget.StrokeTextView;

/**
 * The "gift sent" banner of a room: sender avatar, name and banner text, gift icon and the gift count.
 * The caller adds getRootView() to its overlay.
 */
public class GiftGiving {
    private final LinearLayout root;
    private final CircleImageView avatar;
    private final TextView senderName;
    private final TextView bannerText;
    private final ImageView giftIcon;
    private final StrokeTextView count;

    public GiftGiving(Context context) {
        // All sizes below derive from this value; e.g. if it comes out as 70px, avatar and icon
        // are 70x70, gaps 14px and the corner radius 35px.
        int size = Dimension.dpToPx(35, context);
        root = new LinearLayout(context);
        root.setGravity(Gravity.CENTER_VERTICAL);
        GradientDrawable background = new GradientDrawable();
        // Half-transparent black behind the whole row.
        background.setColor(0x80000000);
        // A radius of half the avatar size gives fully rounded ends while the row is as tall as
        // the avatar.
        background.setCornerRadius(size / 2f);
        root.setBackground(background);

        avatar = new CircleImageView(context);
        // Fixed width and height, so the avatar stays square whatever image is loaded into it.
        root.addView(avatar, size, size);

        LinearLayout texts = new LinearLayout(context);
        texts.setOrientation(LinearLayout.VERTICAL);
        // Gaps of a fifth of the size separate the texts from the avatar and the gift icon.
        texts.setPadding(size / 5, 0, size / 5, 0);
        senderName = new TextView(context);
        senderName.setTextColor(0xFFFFFFFF);
        senderName.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12);
        // Both text lines are single-line, so long names do not make the row taller than two
        // lines.
        senderName.setSingleLine();
        texts.addView(senderName);
        bannerText = new TextView(context);
        bannerText.setTextColor(0xFFFFE066);
        bannerText.setTextSize(TypedValue.COMPLEX_UNIT_SP, 10);
        bannerText.setSingleLine();
        texts.addView(bannerText);
        root.addView(texts);

        giftIcon = new ImageView(context);
        root.addView(giftIcon, size, size);

        count = new StrokeTextView(context);
        count.setTextColor(0xFFFFE066);
        count.setTextSize(TypedValue.COMPLEX_UNIT_SP, 22);
        // A 1dp dark stroke outlines the large yellow count digits.
        count.setStrokeWidth(Dimension.dpToPx(1, context));
        count.setStrokeColor(0xFF8A4B00);
        count.setPadding(size / 5, 0, size / 5, 0);
        root.addView(count);
    }

    public CircleImageView getAvatarView() {
        return avatar;
    }

    public void setSenderName(String name) {
        senderName.setText(name);
    }

    public void setBannerText(CharSequence text) {
        bannerText.setText(text);
    }

    public void setGiftDrawable(Drawable drawable) {
        giftIcon.setImageDrawable(drawable);
    }

    public void setCount(int n) {
        // The count is shown as plain digits with no prefix, e.g. 5 shows as "5".
        count.setText(String.valueOf(n));
    }

    public StrokeTextView getCountTextView() {
        return count;
    }

    public ImageView getGiftIconView() {
        return giftIcon;
    }

    public View getRootView() {
        return root;
    }
}
