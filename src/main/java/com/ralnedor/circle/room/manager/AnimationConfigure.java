package com.ralnedor.circle.room.manager;

import android.graphics.drawable.Drawable;

import com.ralnedor.foundation.thread.GlobalThreadQueue;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * The animations the room plays for goods (gifts, cars), by goods id and count.
 */
public class AnimationConfigure {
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
        return new ArrayList<>();
    }

    /** Reports on the main thread whether the animation's drawables are there. */
    public void loadAnimation(final GoodsAnimation animation, final OnLoadAnimationResult result) {
        GlobalThreadQueue.getInstance().post(new Runnable() {
            @Override
            public void run() {
                if (animation.drawable != null) {
                    result.onLoaded(animation);
                } else {
                    result.onLoadFailed();
                }
            }
        });
    }
}
