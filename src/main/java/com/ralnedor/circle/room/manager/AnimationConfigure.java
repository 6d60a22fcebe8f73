package com.ralnedor.circle.room.manager;

import android.graphics.drawable.Drawable;

import com.ralnedor.circle.R;
import com.ralnedor.circle.app.Application;
import com.ralnedor.circle.bean.GoodsInfo;
import com.ralnedor.circle.util.GoodsManager;
import com.ralnedor.foundation.thread.GlobalThreadQueue;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * The animations the room plays for goods (gifts, cars), by goods id and count, made from the goods list of
 * GoodsManager: a gift shows a banner in a side slot (and, from 1000 coins on, a full-screen effect too), a car its
 * entrance effect. The images are stand-in shapes: the effect a see-through oval, the banner behind its text a dark one.
 */
public class AnimationConfigure {
    /**
     * Created eagerly, so getInstance never returns null.
     */
    private static final AnimationConfigure instance = new AnimationConfigure();

    public static AnimationConfigure getInstance() {
        return instance;
    }

    public interface OnLoadAnimationResult {
        void onLoaded(GoodsAnimation animation);

        void onLoadFailed();
    }

    /** One animation: its drawables, where and how large it shows, for how long, and its banner text. */
    public static class GoodsAnimation {
        public boolean fullScreen;
        /** Banner text with the placeholders #{free}#, #{target}#, #{present}#, #{image}#, #{count}#. */
        public String textTemplate;
        public Drawable drawable;
        public Drawable bannerDrawable;
        /** -1 match parent, 0 wrap content, (0,1) a fraction, more than 1 pixels; height -2 keeps the aspect. */
        public double width;
        public double height;
        public int sourceWidth;
        public int sourceHeight;
        /** -1 to -4 alignments, other values margins in dp. */
        public double offsetX;
        public double offsetY;
        public long durationMs;
        public Map<String, Integer> targetColors;
    }

    /** The animations of count goods; empty when there is nothing to play. */
    public List<GoodsAnimation> getAnimations(long goodsId, int count) {
        List<GoodsAnimation> animations = new ArrayList<>();
        GoodsInfo goods = GoodsManager.getInstance().getGoodsById(goodsId);
        if (goods == null) {
            return animations;
        }
        // Type 1 goods are cars: one full-screen entrance effect at 0.6 of the width, whatever the
        // count, even 0.
        if (goods.type == 1) {
            animations.add(animation(true, R.string.room_effect_car, 0.6, 3000));
        } else if (count > 0) {
            animations.add(animation(false, R.string.room_effect_gift, 0, 3000));
            // The cast to long keeps price times count from overflowing int. For example, price
            // 100 with count 10 reaches 1000 and adds the full-screen effect.
            if ((long) goods.priceBi * count >= 1000) {
                animations.add(animation(true, R.string.room_effect_big_gift, -1, 4000));
            }
        }
        return animations;
    }

    /**
     * Every animation starts with height -2 (keep aspect), a 300 by 200 source and offsets -2 on
     * both axes. loadAnimation needs this positive source size before it loads any drawable.
     */
    private GoodsAnimation animation(boolean fullScreen, int template, double width, long durationMs) {
        GoodsAnimation animation = new GoodsAnimation();
        animation.fullScreen = fullScreen;
        animation.textTemplate = Application.getContext().getString(template);
        animation.width = width;
        animation.height = -2;
        animation.sourceWidth = 300;
        animation.sourceHeight = 200;
        animation.offsetX = -2;
        animation.offsetY = -2;
        animation.durationMs = durationMs;
        return animation;
    }

    /** Loads the animation's drawables and reports on the main thread whether they are there. */
    public void loadAnimation(final GoodsAnimation animation, final OnLoadAnimationResult result) {
        GlobalThreadQueue.getInstance().post(new Runnable() {
            @Override
            public void run() {
                // Drawables are loaded once; an animation that already has one is reported loaded
                // again without reloading.
                if (animation.drawable == null && animation.sourceWidth > 0 && animation.sourceHeight > 0) {
                    animation.drawable = Application.getContext().getResources().getDrawable(R.drawable.room_effect);
                    animation.bannerDrawable = Application.getContext().getResources().getDrawable(R.drawable.bg_message);
                }
                if (animation.drawable != null) {
                    result.onLoaded(animation);
                } else {
                    result.onLoadFailed();
                }
            }
        });
    }
}
