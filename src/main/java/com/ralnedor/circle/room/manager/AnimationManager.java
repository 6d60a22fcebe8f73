/*
 * Plays gift animations in a live room on two tracks. Full-screen effects go through goodsQueue
 * one at a time, guarded by queueBusy. Each effect is laid out over the container, shown with a
 * banner, and ended by a delayed handler message that starts the next one. Smaller slide-in
 * notices go through pendingQueue into two slots, left and right, guarded by leftBusy and
 * rightBusy. Each slot frees itself with its own delayed message and then pulls the next notice.
 * attach must run before anything is shown, because it builds the views that every later step
 * uses.
 */
package com.ralnedor.circle.room.manager;

import android.animation.Animator;
import android.animation.ValueAnimator;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.AbsoluteSizeSpan;
import android.text.style.ForegroundColorSpan;
import android.text.style.ImageSpan;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.Animation.AnimationListener;
import android.view.animation.AlphaAnimation;
import android.view.animation.AnimationSet;
import android.view.animation.OvershootInterpolator;
import android.view.animation.ScaleAnimation;
import android.view.animation.TranslateAnimation;
import android.widget.FrameLayout;
import android.widget.FrameLayout.LayoutParams;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ralnedor.circle.R;
import com.ralnedor.circle.room.RoomActivity;
import com.ralnedor.circle.room.manager.AnimationConfigure.GoodsAnimation;
import com.ralnedor.circle.room.manager.AnimationConfigure.OnLoadAnimationResult;
import com.ralnedor.circle.session.Session;
import com.ralnedor.circle.util.AvatarManager;
import com.ralnedor.circle.util.GoodsManager;
import com.ralnedor.circle.widget.CircleImageView;
import com.ralnedor.circle.widget.GiftGiving;
import com.ralnedor.foundation.thread.GlobalThreadQueue;
import com.ralnedor.foundation.utils.Dimension;
import com.ralnedor.foundation.widget.StrokeTextView;

import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.LinkedList;
import java.util.List;

public class AnimationManager implements Handler.Callback, IManager {
    /**
     * Slot identifiers passed to dispatchSlot, showSlot and animateCount, and used as switch
     * labels, so they must stay compile-time constants.
     */
    private final int rightSlot = 2;
    private final int leftSlot = 1;
    private final int slotCount = 2;

    /**
     * Set in dispatchSlot and cleared in handleMessage, both times while holding the pendingQueue
     * lock; true while that slot's notice is on screen.
     */
    private boolean leftBusy = false;
    private boolean rightBusy = false;

    private RoomActivity activity;
    private ViewGroup container;
    private FrameLayout overlayLayout;

    private ImageView shiningView;
    private LinearLayout bannerLayout;
    private TextView bannerText;
    ImageView fullScreenAnimationView;

    private CircleImageView leftAvatar;
    private CircleImageView rightAvatar;

    private ImageView leftGiftIcon;
    private ImageView rightGiftIcon;

    StrokeTextView leftCountText;
    StrokeTextView rightCountText;

    private GiftGiving leftGiftView;
    private GiftGiving rightGiftView;

    private View leftGiftContainer;
    private View rightGiftContainer;

    /**
     * Full-screen items waiting to play, in arrival order; the lock on this list also guards
     * queueBusy.
     */
    final LinkedList<GoodsInfo> goodsQueue;
    /**
     * Slide-in notices waiting for a free slot, in arrival order; the lock on this list also
     * guards leftBusy and rightBusy.
     */
    private final LinkedList<GoodsInfo> pendingQueue;
    /**
     * Loaded full-screen animations keyed by buildCacheKey, one map for counted gifts and one for
     * free ones (count 0). Insertion order doubles as recency order, and each map holds at most
     * two entries.
     */
    LinkedHashMap<String, GoodsAnimation> countCache;
    LinkedHashMap<String, GoodsAnimation> freeCache;

    /**
     * Message codes the handler receives when the full-screen effect ends or when the left or
     * right slot finishes.
     */
    private final int fullEndMessage = 101;

    private final int leftEndMessage = 102;

    private final int rightEndMessage = 103;

    Handler handler;

    /**
     * True from the moment playNextFull takes an item until fullEndMessage or a failed load clears
     * it, so only one full-screen effect plays at a time.
     */
    boolean queueBusy;

    /**
     * One queued display request; enqueueGoods makes one copy per configured animation, so a
     * single gift can feed both tracks.
     */
    static class GoodsInfo {
        long goodsId;
        int count;
        long userId;
        String senderName;
        String goodsName;
        GoodsAnimation animation;

        private GoodsInfo() {}
    }

    public AnimationManager(RoomActivity activity) {
        this.activity = activity;
        this.goodsQueue = new LinkedList<>();
        this.pendingQueue = new LinkedList<>();

        this.countCache = new LinkedHashMap<>();
        this.freeCache = new LinkedHashMap<>();

        // The handler runs on the main looper, so the delayed end messages and their view removals
        // happen on the UI thread.
        handler = new Handler(Looper.getMainLooper(),this);
    }

    /**
     * Shows a free gift (count 0); if the goods catalog has no entry for goodsId, nothing is
     * queued.
     */
    public void showGoods(long goodsId,long userId,String senderName) {
        GoodsInfo goodsInfo = new GoodsInfo();
        goodsInfo.goodsId = goodsId;
        goodsInfo.count = 0;
        goodsInfo.userId = userId;
        // When the sender is the signed-in user, a fixed second-person label replaces the nickname
        // in the banner text.
        if (senderName.equals(Session.getInstance().getUser().getNickName())) {
            senderName = "您";
        }
        goodsInfo.senderName = senderName;
        com.ralnedor.circle.bean.GoodsInfo info = GoodsManager.getInstance().getGoodsById(goodsInfo.goodsId);
        if(info != null) {
            if(info != null) {
                goodsInfo.goodsName = info.name;
            }
            // A null name becomes empty so that buildBannerText can take its length and substitute
            // it.
            if(goodsInfo.goodsName == null) {
                goodsInfo.goodsName = "";
            }
            enqueueGoods(goodsInfo);
        }
    }

    /**
     * Same as showGoods, but with a count and a caller-supplied name, and without looking the gift
     * up in the goods catalog.
     */
    public void showGoodsWithName(long goodsId,int count,long userId,String senderName,String goodsName) {
        GoodsInfo goodsInfo = new GoodsInfo();
        goodsInfo.goodsId = goodsId;
        goodsInfo.count = count;
        goodsInfo.userId = userId;
        if (senderName.equals(Session.getInstance().getUser().getNickName())) {
            senderName = "您";
        }
        goodsInfo.senderName = senderName;
        goodsInfo.goodsName = goodsName;
        enqueueGoods(goodsInfo);
    }

    /**
     * Final step of both tracks. It clears the view state left by the finished animation, resets
     * the busy flag under its lock, then calls playNextFull or dispatchPending so the queue keeps
     * draining. Messages that arrive before attach are ignored.
     */
    @Override
    public boolean handleMessage(Message msg) {
        if(fullScreenAnimationView == null)
            return false;
        switch (msg.what) {
            // Stops a frame animation if one is running, hides the banner, and takes off the
            // shining overlay that layoutFullScreen added.
            case fullEndMessage: {
                Drawable drawable = fullScreenAnimationView.getDrawable();
                if (drawable instanceof AnimationDrawable) {
                    AnimationDrawable animationDrawable = (AnimationDrawable) drawable;
                    animationDrawable.stop();
                    bannerLayout.setVisibility(View.INVISIBLE);
                } else {
                    bannerLayout.setVisibility(View.INVISIBLE);
                }

                container.removeView(shiningView);
                synchronized (goodsQueue) {
                    queueBusy = false;
                }
                playNextFull();
            } break;
            // Detaches the slot view and drops its avatar and icon images, so the reused
            // GiftGiving view starts clean for the next notice.
            case leftEndMessage: {
                overlayLayout.removeView(leftGiftContainer);
                leftAvatar.setImageDrawable(null);
                leftGiftIcon.setImageDrawable(null);
                synchronized (pendingQueue) {
                    leftBusy = false;
                }
                dispatchPending();
            } break;
            case rightEndMessage: {
                overlayLayout.removeView(rightGiftContainer);
                rightAvatar.setImageDrawable(null);
                rightGiftIcon.setImageDrawable(null);
                synchronized (pendingQueue) {
                    rightBusy = false;
                }
                dispatchPending();
            } break;
        }
        return false;
    }

    /**
     * Synchronized on the manager. The lock order is this first, then the queue lock; the failure
     * path in playNextFull keeps the same order.
     */
    private synchronized void enqueueGoods(GoodsInfo goodsInfo) {
        List<GoodsAnimation> animations = AnimationConfigure.getInstance().getAnimations(goodsInfo.goodsId,goodsInfo.count);
        // A gift with no configured animations for this count shows nothing at all.
        if(animations.size() == 0) return;
        for(final GoodsAnimation item: animations) {
            final GoodsInfo info = new GoodsInfo();
            info.goodsId = goodsInfo.goodsId;
            info.count = goodsInfo.count;
            info.goodsName = goodsInfo.goodsName;
            info.userId = goodsInfo.userId;
            info.senderName = goodsInfo.senderName;
            info.animation = item;
            // Non-full-screen animations need a text template to be worth a slide-in notice.
            // Reaching one without a template returns at once, so any later animations in the list
            // are skipped.
            if(!info.animation.fullScreen) {
                if(!TextUtils.isEmpty(info.animation.textTemplate)) {
                    synchronized (pendingQueue) {
                        pendingQueue.add(info);
                        dispatchPending();
                    }
                } else {
                    return;
                }
            } else {
                synchronized (goodsQueue) {
                    goodsQueue.add(info);
                    playNextFull();
                }
            }
        }
    }

    /**
     * Starts at most one notice per call, trying the left slot first. Each end message calls this
     * again, so the queue drains one item per finished slot.
     */
    private void dispatchPending()
    {
        if (!leftBusy) {
            dispatchSlot(leftSlot);
        } else if (!rightBusy) {
            dispatchSlot(rightSlot);
        }
    }

    /**
     * Takes the head of pendingQueue for the given slot and marks the slot busy. The busy flag is
     * re-checked under the lock because dispatchPending reads it without locking. The animation is
     * then loaded, and the notice is shown whether or not the load succeeds.
     */
    private void dispatchSlot(final int slot)
    {
        final GoodsInfo gift;

        synchronized (pendingQueue)
        {
            switch (slot) {
                case leftSlot: {
                    if (pendingQueue.size() == 0 || leftBusy) {
                        return;
                    }
                } break;
                case rightSlot: {
                    if (pendingQueue.size() == 0 || rightBusy) {
                        return;
                    }
                } break;
            }

            // The slot is claimed in the same locked block as the removal, so two callers cannot
            // take the same slot.
            gift = pendingQueue.removeFirst();
            switch (slot) {
                case leftSlot: {
                    leftBusy = true;
                } break;
                case rightSlot: {
                    rightBusy = true;
                } break;
            }
        }
        AnimationConfigure.getInstance().loadAnimation(gift.animation, new OnLoadAnimationResult() {
            @Override
            public void onLoaded(GoodsAnimation a) {
                gift.animation = a;
                showSlot(gift, slot);
            }

            @Override
            public void onLoadFailed() {
                showSlot(gift, slot);
            }
        });
    }

    /**
     * Starts the next full-screen effect if none is playing. It uses a cached animation when the
     * key matches: count above zero checks countCache, and count 0 checks freeCache. Otherwise it
     * loads the animation and caches it on success.
     */
    final void playNextFull() {
        final GoodsInfo gift;

        synchronized (goodsQueue) {
            if (goodsQueue.size() == 0 || queueBusy) {
                return;
            }
            gift = goodsQueue.removeFirst();
            queueBusy = true;
        }

        // For example, goodsId 12 with count 3 gives the key "g12c3", so different counts of the
        // same gift are cached separately.
        final String key = buildCacheKey(gift.goodsId,gift.count);

        if (gift.count > 0 && countCache.containsKey(key)) {
            // Removing the entry and putting it back moves it to the end of the LinkedHashMap,
            // which makes the first key always the least recently used.
            final GoodsAnimation alpAnim = countCache.remove(key);
            countCache.put(key, alpAnim);
            gift.animation = alpAnim;
            GlobalThreadQueue.getInstance().post(new Runnable() {
                @Override
                public void run() {
                    fullScreenAnimationView.setImageDrawable(alpAnim.drawable);
                    layoutFullScreen(alpAnim);
                    showBanner(gift);
                }
            });
            return;
        }

        if (gift.count == 0 && freeCache.containsKey(key)) {
            final GoodsAnimation alpAnim = freeCache.remove(key);
            freeCache.put(key, alpAnim);
            gift.animation = alpAnim;
            GlobalThreadQueue.getInstance().post(new Runnable() {
                @Override
                public void run() {
                    fullScreenAnimationView.setImageDrawable(alpAnim.drawable);
                    layoutFullScreen(alpAnim);
                    showBanner(gift);
                }
            });
            return;
        }

        // A negative count skips both cache lookups but is stored in countCache after loading,
        // because only count 0 counts as free.
        final boolean isFree = gift.count == 0;
        AnimationConfigure.getInstance().loadAnimation(gift.animation, new OnLoadAnimationResult() {
            @Override
            public void onLoaded(GoodsAnimation a) {
                // With two entries already present, the oldest key is evicted before the new one
                // goes in. Its drawables are nulled so their frames can be released.
                LinkedHashMap<String, GoodsAnimation> actual = !isFree ? countCache : freeCache;
                // keep at most two cached animations, evicting the oldest
                if (actual.size() >= 2) {
                    Iterator<String> iterator = actual.keySet().iterator();
                    GoodsAnimation item = actual.remove(iterator.hasNext() ? iterator.next() : "");
                    if(item != null) {
                        item.bannerDrawable = null;
                        item.drawable = null;
                    }
                }

                actual.put(key, a);
                gift.animation = a;
                fullScreenAnimationView.setImageDrawable(a.drawable);
                layoutFullScreen(a);
                showBanner(gift);
            }

            @Override
            public void onLoadFailed() {
                // A failed load produces no end message, so this clears the busy flag itself and
                // moves on to the next item; otherwise the full-screen queue would stall.
                synchronized (AnimationManager.this) {
                    synchronized (goodsQueue) {
                        queueBusy = false;
                    }
                    playNextFull();
                }
            }
        });
    }

    /**
     * Sizes the effect image from the configured width and height, then positions the banner
     * column with gravity and margins taken from offsetX and offsetY.
     */
    private void layoutFullScreen(GoodsAnimation item) {
        int width = toPixelSize(item.width, container.getWidth());
        int height;
        // a height of -2 keeps the source aspect ratio
        if (item.height == -2.0) {
            // With an aspect-ratio height, a WRAP_CONTENT width falls back to the source width,
            // and a MATCH_PARENT width becomes the container width minus 20dp.
            switch (width) {
                case LayoutParams.WRAP_CONTENT: {
                    width = item.sourceWidth;
                } break;
                case LayoutParams.MATCH_PARENT: {
                    width = container.getWidth() - Dimension.dpToPx(20);
                } break;
            }
            // Height equals width divided by the source aspect ratio. For example, a width of 300
            // and a 600 by 400 source give a ratio of 1.5 and a height of 200.
            height = (int)(width / (item.sourceWidth / (double)item.sourceHeight));
        } else {
            height = toPixelSize(item.height, container.getHeight());
        }

        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
                width, height);
        fullScreenAnimationView.setLayoutParams(lp);

        FrameLayout.LayoutParams llp = new FrameLayout.LayoutParams(
                LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);

        // negative offsets select an alignment, other values are margins in dp
        int val = (int)item.offsetX;
        llp.leftMargin = 0;
        // For offsetX, -1 means right, -2 means center and -3 means left. Any other value is a
        // left margin in dp, so 0 puts the column flush left.
        switch (val) {
            case -1: {
                llp.gravity = Gravity.RIGHT;
            } break;
            case -2: {
                llp.gravity = Gravity.CENTER_HORIZONTAL;
            } break;
            case -3: {
                llp.gravity = Gravity.LEFT;
            } break;
            default: {
                llp.gravity = Gravity.LEFT;
                llp.leftMargin = Dimension.dpToPx(val);
            } break;
        }

        val = (int)item.offsetY;
        llp.topMargin = 0;
        // The vertical gravity is ORed onto the horizontal one. -4 aligns to the top and adds the
        // toolbar height as a margin when a toolbar exists, so the effect sits just below it.
        switch (val) {
            case -1: {
                llp.gravity |= Gravity.BOTTOM;
            } break;
            case -2: {
                llp.gravity |= Gravity.CENTER_VERTICAL;
            } break;
            case -3: {
                llp.gravity |= Gravity.TOP;
            } break;
            case -4: {
                llp.gravity |= Gravity.TOP;
                llp.topMargin = activity.getToolbar() != null ? activity.getToolbar().getHeight() : 0;
            } break;
            default: {
                llp.gravity |= Gravity.TOP;
                llp.topMargin = Dimension.dpToPx(val);
            } break;
        }

        bannerLayout.setLayoutParams(llp);
        // The shining overlay gets the same layout parameters as the banner, so it lines up with
        // the effect. It is added here for each effect and removed in handleMessage.
        container.addView(shiningView,llp);
    }

    /**
     * Converts a configured size. -1 stays MATCH_PARENT, 0 becomes WRAP_CONTENT, a fraction scales
     * rate (0.5 of 1080 gives 540), and a value above 1 is used as pixels. Exactly 1 and negatives
     * other than -1 fall through to WRAP_CONTENT.
     */
    private int toPixelSize(double val, int rate) {
        int i = (int)val;
        if (i == LayoutParams.MATCH_PARENT) {
            return LayoutParams.MATCH_PARENT;
        } else if (val == 0) {
            return LayoutParams.WRAP_CONTENT;
        } else if (val > 0 && val < 1) {
            return (int)(rate * val);
        } else if (val > 1) {
            return i;
        }

        return LayoutParams.WRAP_CONTENT;
    }

    /**
     * Starts the visual part of a full-screen effect and schedules its end after durationMs. With
     * no drawable, the end message is sent at once so the queue moves on.
     */
    private void showBanner(GoodsInfo gift) {
        if(gift.animation.drawable != null) {
            bannerLayout.setVisibility(View.VISIBLE);
            bannerText.setText(buildBannerText(gift,gift.count));
            // A frame animation plays by itself. A static image instead pops in, scaling from 0.1
            // to 1 around the parent's center with overshoot while fading in, both over 300 ms,
            // and the shining overlay is restarted alongside it.
            if(gift.animation.drawable instanceof AnimationDrawable) {
                AnimationDrawable animationDrawable = (AnimationDrawable) gift.animation.drawable;
                animationDrawable.start();
            } else {
                ScaleAnimation scaleAnimation = new ScaleAnimation(0.1f, 1f, 0.1f, 1f, ScaleAnimation.RELATIVE_TO_PARENT, 0.5f, ScaleAnimation.RELATIVE_TO_PARENT, 0.5f);
                scaleAnimation.setDuration(300);
                scaleAnimation.setInterpolator(new OvershootInterpolator());
                AlphaAnimation alphaAnimation = new AlphaAnimation(0.0f, 1.0f);
                alphaAnimation.setDuration(300);
                AnimationSet animationSet = new AnimationSet(false);
                animationSet.addAnimation(scaleAnimation);
                animationSet.addAnimation(alphaAnimation);
                restartAnimationDrawable(shiningView);
                fullScreenAnimationView.startAnimation(animationSet);
            }
            // The banner text shows only when the animation supplies a background for it.
            if(gift.animation.bannerDrawable != null) {
                bannerText.setBackgroundDrawable(gift.animation.bannerDrawable);
                bannerText.setVisibility(View.VISIBLE);
            } else {
                bannerText.setVisibility(View.INVISIBLE);
            }
            handler.sendEmptyMessageDelayed(fullEndMessage, gift.animation.durationMs);
        } else {
            handler.sendEmptyMessage(fullEndMessage);
        }
    }

    private String buildCacheKey(long id, int count) {
        return String.format("g%dc%d", id, count);
    }

    /**
     * Builds the overlay views only on the first call, when fullScreenAnimationView is still null;
     * later calls just update the activity.
     */
    @Override
    public IManager attach(RoomActivity activity,ViewGroup container,int id) {
        this.activity = activity;
        if(fullScreenAnimationView == null) {
            this.container = container;

            overlayLayout = new FrameLayout(container.getContext());
            // The slot overlay stays invisible until showSlot first shows a notice.
            overlayLayout.setVisibility(View.INVISIBLE);
            LayoutParams lp = new LayoutParams(LayoutParams.MATCH_PARENT,LayoutParams.MATCH_PARENT);
            container.addView(overlayLayout,lp);

            bannerLayout = new LinearLayout(container.getContext());
            bannerLayout.setOrientation(LinearLayout.VERTICAL);
            bannerLayout.setVisibility(View.INVISIBLE);
            bannerLayout.setGravity(Gravity.CENTER_HORIZONTAL);

            fullScreenAnimationView = new ImageView(container.getContext());
            fullScreenAnimationView.setId(R.id.full_screen_animation_view);
            LinearLayout.LayoutParams lparam = new LinearLayout.LayoutParams(LayoutParams
                    .WRAP_CONTENT,LayoutParams.WRAP_CONTENT);
            fullScreenAnimationView.setBackgroundColor(0x00000000);
            fullScreenAnimationView.setScaleType(ImageView.ScaleType.FIT_CENTER);
            // Inside the vertical banner column, the effect image sits above the banner text.
            bannerLayout.addView(fullScreenAnimationView,lparam);

            bannerText = new TextView(container.getContext());
            bannerText.setId(R.id.full_screen_animation_view_banner);
            bannerText.setGravity(Gravity.CENTER);
            bannerText.setTextSize(TypedValue.COMPLEX_UNIT_SP,15);
            lparam = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT,LayoutParams.WRAP_CONTENT);
            bannerLayout.addView(bannerText,lparam);

            // Created here but added to the container only by layoutFullScreen for each effect.
            shiningView = new ImageView(container.getContext());
            shiningView.setId(R.id.full_screen_animation_shining_view);
            shiningView.setImageResource(R.drawable.room_card_shining);

            FrameLayout.LayoutParams llp = new FrameLayout.LayoutParams(LayoutParams.MATCH_PARENT,LayoutParams.WRAP_CONTENT);
            container.addView(bannerLayout,llp);
        }
        return this;
    }

    /**
     * Only runs if attach built the views. It releases the drawables, stops the shining frame
     * animation and empties both caches, so cached frames are not kept after detaching.
     */
    @Override
    public void detach() {
        if(overlayLayout != null) {
            fullScreenAnimationView.setImageDrawable(null);
            bannerText.setBackground(null);
            container.removeView(bannerText);
            container.removeView(fullScreenAnimationView);
            AnimationDrawable shiningDrawable = (AnimationDrawable)shiningView.getDrawable();
            if(shiningDrawable != null) {
                shiningDrawable.stop();
            }
            shiningView.setImageDrawable(null);
            container.removeView(shiningView);
            countCache.clear();
            freeCache.clear();
        }
    }

    /**
     * Fills the reusable GiftGiving view for the slot, then slides it in from the container's
     * right edge. When the slide ends, animateCount runs, and that eventually sends the slot's end
     * message.
     */
    private void showSlot(final GoodsInfo gift, final int slot) {
        // Each notice is 35dp tall with a 7dp left margin. The left slot sits 133dp from the top
        // and the right slot 183dp, so the right one shows just below.
        LayoutParams lp = new LayoutParams(LayoutParams.WRAP_CONTENT,Dimension.dpToPx(35));
        switch (slot) {
            case leftSlot: {
                if(leftGiftView == null) {
                    leftGiftView = new GiftGiving(overlayLayout.getContext());
                }
                leftAvatar = leftGiftView.getAvatarView();
                AvatarManager.getInstance().loadAvatar(gift.userId, leftAvatar);
                leftGiftView.setSenderName(gift.senderName);
                leftGiftView.setBannerText(buildBannerText(gift, gift.count));
                leftGiftView.setGiftDrawable(gift.animation.drawable);
                leftGiftView.setCount(gift.count);

                leftCountText = leftGiftView.getCountTextView();
                leftGiftIcon = leftGiftView.getGiftIconView();

                leftGiftContainer = leftGiftView.getRootView();

                lp.leftMargin = Dimension.dpToPx(7);
                lp.topMargin = Dimension.dpToPx(133);
                lp.gravity = Gravity.LEFT;
                leftGiftContainer.setLayoutParams(lp);
            } break;
            case rightSlot: {

                if(rightGiftView == null) {
                    rightGiftView = new GiftGiving(overlayLayout.getContext());
                }
                rightAvatar = rightGiftView.getAvatarView();
                AvatarManager.getInstance().loadAvatar(gift.userId, rightAvatar);
                rightGiftView.setSenderName(gift.senderName);
                rightGiftView.setBannerText(buildBannerText(gift,gift.count));
                rightGiftView.setGiftDrawable(gift.animation.drawable);
                rightGiftView.setCount(gift.count);

                rightCountText = rightGiftView.getCountTextView();
                rightGiftIcon = rightGiftView.getGiftIconView();

                rightGiftContainer = rightGiftView.getRootView();

                lp.leftMargin = Dimension.dpToPx(7);
                lp.topMargin = Dimension.dpToPx(183);
                lp.gravity = Gravity.LEFT;
                rightGiftContainer.setLayoutParams(lp);
            } break;
        }

        overlayLayout.setVisibility(View.VISIBLE);
        switch (slot) {
            case leftSlot: {
                overlayLayout.addView(leftGiftContainer);
            } break;
            case rightSlot: {
                overlayLayout.addView(rightGiftContainer);
            } break;
        }

        // The slide starts one container width to the right and ends at the view's place, over 300
        // ms with overshoot. The same animation object is used for either slot.
        TranslateAnimation leftTransform = new TranslateAnimation(container.getWidth(), 0, 0, 0);
        leftTransform.setDuration(300);
        leftTransform.setInterpolator(new OvershootInterpolator());
        leftTransform.setAnimationListener(new AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                switch (slot) {
                    case leftSlot: {
                        animateCount(gift, slot, leftCountText);
                    } break;
                    case rightSlot: {
                        animateCount(gift, slot, rightCountText);
                    } break;
                }
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });

        switch (slot) {
            case leftSlot: {
                leftGiftContainer.startAnimation(leftTransform);
            } break;
            case rightSlot: {
                rightGiftContainer.startAnimation(leftTransform);
            } break;
        }
    }

    /**
     * Replays a frame animation from its first frame and makes it loop; views without an
     * AnimationDrawable are left alone.
     */
    public void restartAnimationDrawable(ImageView imageView) {
        Drawable drawable = imageView.getDrawable();
        if(drawable == null) return;
        if(!(drawable instanceof AnimationDrawable)) return;
        AnimationDrawable animationDrawable = (AnimationDrawable) drawable;
        if(animationDrawable.isRunning()) {
            animationDrawable.stop();
        }
        animationDrawable.setOneShot(false);
        animationDrawable.start();
    }

    /**
     * Counts the slot's number up from 1 to the gift count, showing the integer part of each step,
     * over a time set by bannerDuration. When the count finishes or is cancelled, the slot's end
     * message is sent 150 ms later.
     */
    private void animateCount(GoodsInfo gift, final int slot, final StrokeTextView countView) {
        switch (slot) {
            case leftSlot: {
                restartAnimationDrawable(leftGiftIcon);
            } break;
            case rightSlot: {
                restartAnimationDrawable(rightGiftIcon);
            } break;
        }

        countView.setAnimation(null);
        // With count 0, the animator runs from 1 down to 0, so the number still changes briefly.
        ValueAnimator valueAnimator = ValueAnimator.ofFloat(1, gift.count);
        valueAnimator.setDuration(bannerDuration(gift.count));
        valueAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                int val = ((Float)animation.getAnimatedValue()).intValue();
                countView.setText(String.valueOf(val));
            }
        });
        valueAnimator.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {

            }

            // Ending and cancelling both free the slot, so a cancelled count cannot leave the slot
            // busy.
            @Override
            public void onAnimationEnd(Animator animation) {
                switch (slot) {
                    case leftSlot: {
                        handler.sendEmptyMessageDelayed(leftEndMessage, 150);
                    } break;
                    case rightSlot: {
                        handler.sendEmptyMessageDelayed(rightEndMessage, 150);
                    } break;
                }
            }

            @Override
            public void onAnimationCancel(Animator animation) {
                switch (slot) {
                    case leftSlot: {
                        handler.sendEmptyMessageDelayed(leftEndMessage, 150);
                    } break;
                    case rightSlot: {
                        handler.sendEmptyMessageDelayed(rightEndMessage, 150);
                    } break;
                }
            }

            @Override
            public void onAnimationRepeat(Animator animation) {

            }
        });
        valueAnimator.start();
    }

    // fills the template placeholders and colors each inserted part
    private CharSequence buildBannerText(GoodsInfo info,int count) {
        // Placeholders are replaced in a fixed order. Each start index is taken just before its
        // own replacement, and each length is that of the inserted text.
        CharSequence content = "";
        String template = info.animation.textTemplate;
        if(TextUtils.isEmpty(template)) {
            return content;
        }
        // Both #{free}# and #{target}# are filled with the sender name.
        int freeIndex = template.indexOf("#{free}#");
        int freeLength = info.senderName.length();
        template = template.replace("#{free}#", info.senderName);

        int targetIndex = template.indexOf("#{target}#");
        int targetLength = info.senderName.length();
        template = template.replace("#{target}#", info.senderName);

        int presentIndex = template.indexOf("#{present}#");
        int presentLength = info.goodsName.length();
        template = template.replace("#{present}#", info.goodsName);

        // The image placeholder stays in the text, and its nine characters are covered by an
        // ImageSpan showing the animation drawable.
        int imageIndex = template.indexOf("#{image}#");
        int imageLength = "#{image}#".length();

        String countStr = String.valueOf(count);
        int countIndex = template.indexOf("#{count}#");
        int countLength = countStr.length();
        template = template.replace("#{count}#", countStr);

        SpannableStringBuilder stringBuilder = SpannableStringBuilder.valueOf(template);
        if(freeIndex != -1) {
            int giverColor = activity.getResources().getColor(R.color.giverColor);
            stringBuilder.setSpan(new ForegroundColorSpan(giverColor),freeIndex,freeIndex + freeLength,Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
        if(targetIndex != -1) {
            // Uses a fixed default color unless the animation's targetColors has a "target" entry.
            int targetColor = 0xffffff00;
            if(info.animation.targetColors != null && info.animation.targetColors.containsKey("target")) {
                targetColor = info.animation.targetColors.get("target");
            }
            stringBuilder.setSpan(new ForegroundColorSpan(targetColor),targetIndex,targetIndex + targetLength,Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
        if(presentIndex != -1) {
            int givenColor = activity.getResources().getColor(R.color.giftColor);
            stringBuilder.setSpan(new ForegroundColorSpan(givenColor),presentIndex,presentIndex + presentLength,Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
        if(imageIndex != -1 && info.animation.drawable != null) {
            stringBuilder.setSpan(new ImageSpan(info.animation.drawable),imageIndex,imageIndex + imageLength,Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
        if(countIndex != -1) {
            int countColor = activity.getResources().getColor(R.color.giftColor);
            stringBuilder.setSpan(new ForegroundColorSpan(countColor),countIndex,countIndex + countLength,Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            // The count is drawn larger than the surrounding text, at 15dp converted to pixels.
            stringBuilder.setSpan(new AbsoluteSizeSpan(Dimension.dpToPx(15)),countIndex,countIndex + countLength,Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
        return stringBuilder;
    }

    /**
     * Sets how long the slot count runs. 9 or fewer gives 200 ms. From 10 to 99 it is 20 ms per
     * unit, so 25 gives 500 ms. From 100 to 999 it is 3000 ms, and anything larger is 4000 ms.
     */
    private int bannerDuration(int count) {
        if (count  <= 9) {
            return 200;
        } else if(count >= 10 && count <= 99) {
            return count * 20;
        } else if (count >= 100 && count <= 999) {
            return 3000;
        } else {
            return 4000;
        }
    }
}
