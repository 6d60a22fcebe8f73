/*
 * Drives the room's bottom-right data widget: a flame icon whose colour and size follow a
 * popularity level, a rotating track around it, ranking, income and popularity texts, and a like
 * button that spends a ticket. attach inflates and wires the views, shows defaults and registers
 * on EventBus; detach undoes this and relies on attach having run. Server packets reach
 * onDataArrived, which unwraps a forwarded inner package and routes it by server type and package
 * type to handlers. The handlers update shared fields (trend, rankLevel, popularityValue,
 * ticketCount) and post view updates through GlobalThreadQueue. A mic-state event supplies
 * anchorId and triggers the income and popularity requests, while a room-login event starts the
 * repeating ticket fetch that gates liking.
 */
package com.ralnedor.circle.room.manager;

import android.animation.Animator;
import android.animation.AnimatorInflater;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.AbsoluteSizeSpan;
import android.text.style.ForegroundColorSpan;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.orhanobut.logger.Logger;
import com.ralnedor.circle.R;
import com.ralnedor.circle.app.Application;
import com.ralnedor.circle.packages.crls.CrlsSvrPckCommonRQ;
import com.ralnedor.circle.packages.crls.CrlsSvrPckCommonRS;
import com.ralnedor.circle.packages.crls.CrlsSvrPckIncomeID;
import com.ralnedor.circle.packages.crls.CrlsSvrPckIncomeRS;
import com.ralnedor.circle.packages.effect.EffectInfo;
import com.ralnedor.circle.packages.effect.EffectSvrPckList;
import com.ralnedor.circle.packages.effect.EffectSvrPckNotify;
import com.ralnedor.circle.packages.effect.EffectSvrPckRQ;
import com.ralnedor.circle.packages.effect.EffectSvrPckRS;
import com.ralnedor.circle.packages.ticket.TicketInfo;
import com.ralnedor.circle.packages.ticket.TicketSvrCommonRS;
import com.ralnedor.circle.packages.ticket.TicketSvrCommonRq;
import com.ralnedor.circle.packages.ticket.TicketSvrGetListRS;
import com.ralnedor.circle.packages.ticket.TicketSvrGetRS;
import com.ralnedor.circle.packages.user.UserSvrPckForward;
import com.ralnedor.circle.room.RoomActivity;
import com.ralnedor.circle.server.Server;
import com.ralnedor.circle.server.dispatch.IReceiver;
import com.ralnedor.circle.session.LoginManager;
import com.ralnedor.circle.session.Session;
import com.ralnedor.circle.session.User;
import com.ralnedor.circle.util.StatisticsData;
import com.ralnedor.circle.widget.Toast;
import com.ralnedor.foundation.app.BaseToolbarActivity;
import com.ralnedor.foundation.thread.GlobalThreadQueue;
import com.ralnedor.foundation.utils.Dimension;
import com.ralnedor.foundation.utils.TimeoutHandler;
import com.ralnedor.tcp.PackageModel;

import java.math.RoundingMode;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class RightBottomDataManager implements View.OnClickListener, IManager, IReceiver {

    /**
     * Uid of the current anchor, taken from arg2 of a mic event whose what is 5. onClick treats 0
     * as nobody live, and a value equal to the own uid hides the like button.
     */
    long anchorId;
    RoomActivity roomActivity;
    /**
     * Set only through setLikeButton, not by attach, and cleared in detach.
     */
    ImageView likeButton;


    /**
     * 放火icon
     */
    private ImageView fireIcon;
    /**
     * 放火动画跑道
     */
    private ImageView fireTrackIcon;
    /**
     * 放火icon背景
     */
    private ImageView fireBackgroundIcon;
    /**
     * 放火动画跑道的动画
     */
    private Animator rotateAnimator;

    private TextView rankingText;
    /**
     * 收入
     */
    TextView incomeText;
    /**
     * 人气增长
     */
    TextView increaseText;
    /**
     * 直播间数据根view
     */
    private View liveDataView;

    private ViewGroup containerView;


    private FrameLayout fireLayout;


    /**
     * 人气
     */
    TextView popularityText;

    /**
     * 投票数量
     */
    private int ticketCount;
    /**
     * Timeouts here are keyed by "ResetButton": onClick posts a 6-second one after sending a like,
     * and a confirmed like in handleTicketCommonRs cancels it.
     */
    private TimeoutHandler timeoutHandler = new TimeoutHandler();

    /**
     * 人气
     */
    private double popularityValue = 0;

    /**
     * 火焰类型:0-蓝色,1-红色;收益比率大于0时为0,否则为1
     */
    int trend = 1;
    /**
     * 人气级别:0-7，用于控制火焰图标的大小
     */
    int rankLevel = 0;


    /**
     * Message 0 hides the popularity and income texts together. The fireLayout click schedules it
     * 5 seconds after showing them.
     */
    Handler hideHandler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 0:
                    // If a second tap has already hidden the texts, the message has nothing to do.
                    if (popularityText.getVisibility() == View.VISIBLE) {
                        popularityText.setVisibility(View.INVISIBLE);
                        incomeText.setVisibility(View.INVISIBLE);
                    }
                    break;
            }
        }
    };

    /**
     * 供其他文件中的Runnable调用
     */
    static void showIncome(RightBottomDataManager manager, double income, double rate) {
        manager.showIncome(income, rate);
    }

    /**
     * Same forwarding as showIncome, giving package-level callers access to the private popularity
     * display.
     */
    static void showPopularity(RightBottomDataManager manager, int popularity) {
        manager.showPopularity(popularity);
    }

    static void showRanking(RightBottomDataManager manager, long rank, int type) {
        manager.showRanking(rank, type);
    }

    /**
     * Only stores the activity. No view exists until attach, so none of the view-touching methods
     * may run before it.
     */
    public RightBottomDataManager(RoomActivity roomActivity) {
        this.roomActivity = roomActivity;
    }

    /**
     * Adds the inflated widget to container at index, anchored bottom-right with a 6dp right
     * margin and a 60dp bottom margin, then looks up every view it will later update.
     */
    @Override
    public IManager attach(final RoomActivity activity, ViewGroup container, int index) {
        roomActivity = activity;
        containerView = container;
        liveDataView = ViewGroup.inflate(container.getContext(), R.layout.room_right_bottom_live_data, null);
        FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        layoutParams.gravity = Gravity.BOTTOM | Gravity.RIGHT;
        layoutParams.setMargins(0, 0, Dimension.dpToPx(6.0F), Dimension.dpToPx(60.0F));
        container.addView(liveDataView, index, layoutParams);
        fireLayout = (FrameLayout) liveDataView.findViewById(R.id.fire_layout);
        fireIcon = (ImageView) liveDataView.findViewById(R.id.room_data_ranking_fire);
        fireTrackIcon = (ImageView) liveDataView.findViewById(R.id.room_data_ranking_circle);
        fireBackgroundIcon = (ImageView) liveDataView.findViewById(R.id.room_data_ranking_bg);
        // Its duration is not fixed here; updateFireSize sets it from the flame level before start
        // is called below.
        rotateAnimator = AnimatorInflater.loadAnimator(container.getContext(), R.animator.rotate_clockwise);
        rotateAnimator.setTarget(fireTrackIcon);
        rankingText = (TextView) liveDataView.findViewById(R.id.room_data_popularity_ranking);
        increaseText = (TextView) liveDataView.findViewById(R.id.room_data_popularity_increase);
        incomeText = (TextView) liveDataView.findViewById(R.id.room_data_income);
        popularityText = (TextView) liveDataView.findViewById(R.id.room_data_popularity);

        // Tapping the flame toggles the popularity and income texts. Showing them also arms the
        // auto-hide.
        fireLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (popularityText.getVisibility() == View.VISIBLE) {
                    popularityText.setVisibility(View.INVISIBLE);
                    incomeText.setVisibility(View.INVISIBLE);
                } else {
                    popularityText.setVisibility(View.VISIBLE);
                    incomeText.setVisibility(View.VISIBLE);
                    // Dropping any pending hide first means a fresh tap restarts the full 5-second
                    // countdown instead of letting an older message cut it short.
                    hideHandler.removeMessages(0);
                    hideHandler.sendEmptyMessageDelayed(0, 5*1000);
                }
            }
        });
        showPopularity(0);

        //初始的收益，比率，名次
        showIncome(0,0);
        // A rank of -1 shows as "?". At this point trend is still its initial 1 unless an income
        // packet arrived earlier.
        showRanking(-1,trend);

        //初始显示红色,等级0
        updateFireStyle(1, 0);
        // The preceding updateFireStyle(1, 0) passes its change check because fireType and
        // fireLevel start at -1. Level 0 hides the flame and sets the duration to 1000 * 8 = 8000,
        // so the track starts at its slowest spin.
        rotateAnimator.start();
        EventBus.getDefault().register(this);
        return this;
    }

    /**
     * Unregisters first so no further events arrive. It then removes the widget, stops and clears
     * the flame frame animation, and ends and unbinds the track rotation.
     */
    @Override
    public void detach() {
        EventBus.getDefault().unregister(this);
        if (containerView != null && liveDataView != null) {
            containerView.removeView(liveDataView);
        }
        //停止火焰动画
        Drawable d0 = fireIcon.getDrawable();
        // Only a frame animation has a stop; any other drawable is simply cleared on the next
        // line.
        if (d0 != null && d0 instanceof AnimationDrawable) {
            ((AnimationDrawable) d0).stop();
        }
        fireIcon.setImageDrawable(null);
        //停止跑道循环动画
        rotateAnimator.end();
        rotateAnimator.setTarget(null);


        likeButton = null;
    }


    /**
     * Enables the button and routes its clicks to onClick, which ignores clicks from any other
     * view. Returns this so calls can be chained.
     */
    public RightBottomDataManager setLikeButton(ImageView likeButton) {
        this.likeButton = likeButton;
        this.likeButton.setEnabled(true);
        if (this.likeButton != null) {
            this.likeButton.setOnClickListener(this);
        }
        return this;
    }

    /**
     * Plays the increase animation on increaseText. The text becomes visible when the animation
     * starts and GONE when it ends, so it takes no layout space between plays.
     */
    private void playIncreaseAnimation() {
        Runnable task = new Runnable() {
            @Override
            public void run() {
                Animation animation = AnimationUtils.loadAnimation(increaseText.getContext(), R.anim.room_poularity_increase);
                animation.setAnimationListener(new Animation.AnimationListener() {
                    @Override
                    public void onAnimationStart(Animation animation) {
                        increaseText.setVisibility(View.VISIBLE);
                    }

                    @Override
                    public void onAnimationEnd(Animation animation) {
                        increaseText.setVisibility(View.GONE);
                    }

                    @Override
                    public void onAnimationRepeat(Animation animation) {
                    }
                });
                increaseText.startAnimation(animation);
            }
        };
        // Runs at once when already on the main looper; otherwise it is handed to
        // GlobalThreadQueue.
        if (Looper.myLooper() == Looper.getMainLooper()) {
            task.run();
        } else {
            GlobalThreadQueue.getInstance().post(task);
        }
    }

    /**
     * Delivered on a background thread, including the last sticky event at registration. Only what
     * 5 is handled: the anchor id is stored, the like button's visibility is set through
     * GlobalThreadQueue rather than from this thread, and income and popularity requests go out
     * for that anchor.
     */
    @Subscribe(threadMode = ThreadMode.BACKGROUND, sticky = true)
    public void onMicStateChanged(MicManager.Event event) {
        if (event.what == 5) {
            anchorId = event.arg2;
            GlobalThreadQueue.getInstance().post(new Runnable() {
                @Override
                public void run() {
                    // anchorId is read when the task runs, so a newer mic event received before
                    // then decides the visibility.
                    if (anchorId == Session.getInstance().getUser().getUid()) {
                        likeButton.setVisibility(
                                View.GONE);
                    } else {
                        likeButton.setVisibility(
                                View.VISIBLE);
                    }
                }
            });
            requestCrlsInfo(anchorId);
            requestEffectInfo();
        }
    }

    /**
     * Delivered on the main thread. Type 4 shows the like button and, for a logged-in user,
     * schedules the first ticket fetch after the base 300 delay.
     */
    @Subscribe(threadMode = ThreadMode.MAIN, sticky = true)
    public void onLoginRoomSuccess(RoomActivity.Event event) {
        if (event.type == 4) {
            likeButton.setVisibility(View.VISIBLE);
            if (Session.getInstance().getUser().isLoggedIn()) {
                scheduleTicketFetch(0);
            }
        }
    }

    /**
     * Checks run in order: fast repeat or foreign view, login, no anchor (0), self-like, then no
     * ticket left. Only when all pass is a request with actionType 2 and amount 1 sent.
     * ticketCount is not decremented here; that waits for the server's confirmation in
     * handleTicketCommonRs.
     */
    @Override
    public void onClick(View v) {
        // Tracked before any check, so rejected and rapid taps are counted too.
        StatisticsData.trackRoomClick("fj_dz");
        if (BaseToolbarActivity.isFastMultiClick(v) || likeButton != v) {
            return;
        }
        User user = Session.getInstance().getUser();
        if (!user.isLoggedIn()) {
            LoginManager.openLoginPage();
        } else if (anchorId == 0) {
            Toast.showToast("无人直播不能点赞哦");
        } else if (anchorId == user.getUid()) {
            Toast.showToast("不能给自己点赞哦");
        } else if (ticketCount == 0) {
            Toast.showToast("每半个小时可以赠送一次哦");
        } else {
            TicketSvrCommonRq packet = new TicketSvrCommonRq();
            packet.actionType = 2;
            packet.userId = 10000L;
            packet.ticketId = roomActivity.getRoomId();
            // In this request beginTime carries the sender's uid and endTime the anchor's uid.
            packet.beginTime = Session.getInstance().getUser().getUid();
            packet.endTime = anchorId;
            packet.amount = 1L;
            roomActivity.getUserServer().send(packet);
            // Cancel-then-post keeps at most one pending timeout under the key.
            timeoutHandler.cancel("ResetButton");
            timeoutHandler.postTimeout("ResetButton", 6.0F, new Runnable() {
                @Override
                public void run() {
                }
            });
        }
    }

    /**
     * The last applied flame type and level. Starting at -1 guarantees the first updateFireStyle
     * call redraws.
     */
    private int fireType = -1;
    private int fireLevel = -1;


    /**
     * 随着人气是否需要改变火焰的类型
     *
     * @param type  0-蓝色小火焰,1-红色火焰
     * @param level 火焰等级,0-7 数字越大火焰越大
     */
    public void updateFireStyle(int type, int level) {
        //如果当前状态没有变化,不做展示的改变
        if (fireLevel == level && fireType == type) {
            return;
        }
        // Stored before the switch, so a type other than 0 or 1 keeps the old images but still
        // records the pair and resizes the flame.
        fireLevel = level;
        fireType = type;
        switch (type) {
            case 0://蓝色
                fireIcon.setImageResource(R.drawable.room_fire_blue);
                fireTrackIcon.setImageResource(R.drawable.fire_blue_track);
                fireBackgroundIcon.setImageResource(R.drawable.fire_blue_circle);
                rankingText.setTextColor(containerView.getResources().getColor(R.color.roomFireTopColor));
                break;
            case 1://红色
                fireIcon.setImageResource(R.drawable.room_fire_red);
                fireTrackIcon.setImageResource(R.drawable.fire_red_track);
                fireBackgroundIcon.setImageResource(R.drawable.fire_red_circle);
                rankingText.setTextColor(containerView.getResources().getColor(R.color.roomFireTopColor));
                break;
        }

        // The drawable just set may be a new frame animation that is not running yet.
        startFireAnimation();
        //改变大小
        updateFireSize(level);
    }

    /**
     * Starts the flame only if its drawable is a frame animation that is not already running, so
     * repeated calls are harmless.
     */
    public void startFireAnimation() {
        //改变动画
        Drawable d = fireIcon.getDrawable();
        if (d != null && d instanceof AnimationDrawable) {
            AnimationDrawable fd = (AnimationDrawable) d;
            if (!fd.isRunning()) {
                fd.start();
            }
        }

    }

    /**
     * 根据人气值计算火焰等级
     */
    private int getRankLevel(double value) {
        // Bands are half-open: 9.9 gives 0, 99.9 gives 1, 100 gives 2, and 10000 or more gives 7.
        // NaN matches no branch and returns the previous rankLevel. The field is also written as a
        // side effect.
        if (value < 10) {
            rankLevel = 0;
        } else if (value >= 10 && value < 100) {
            rankLevel = 1;
        } else if (value >= 100 && value < 500) {
            rankLevel = 2;
        } else if (value >= 500 && value < 1000) {
            rankLevel = 3;
        } else if (value >= 1000 && value < 2000) {
            rankLevel = 4;
        } else if (value >= 2000 && value < 5000) {
            rankLevel = 5;
        } else if (value >= 5000 && value < 10000) {
            rankLevel = 6;
        } else if (value >= 10000) {
            rankLevel = 7;
        }
        return rankLevel;
    }

    /**
     * 根据人气大小更改火焰图标大小
     *
     * @param level 火焰等级
     */
    private void updateFireSize(int level) {
        //根据等级(0-7)来调整展示区域的宽高,0级时隐藏

        if (level < 0) {
            // Out-of-range levels are clamped to 0..7 so the size factor stays between 0 and 1.
            level = 0;
        }
        if (level > 7) {
            level = 7;
        }

        // These dimensions are the full size, reached only at level 7.
        int minH = containerView.getResources().getDimensionPixelSize(R.dimen.roomBottomDataRankingFireHeight);
        int minW = containerView.getResources().getDimensionPixelSize(R.dimen.roomBottomDataRankingFireWidth);
        if (level == 0) {
            fireIcon.setVisibility(View.GONE);
        } else {
            fireIcon.setVisibility(View.VISIBLE);
            FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) fireIcon.getLayoutParams();
            // Example at level 1: factor is about 0.143, giving width 0.743 * minW, height 0.357 *
            // minH and bottom margin 0.257 * minW. At level 7 the width is minW, the height is
            // minH and the margin is 0, so smaller flames sit higher.
            double factor = level / 7.0;//0~1
            //宽:minW 的70%~100%
            double factorWidth = 0.7 + factor * (0.3);
            //高:minH 的25%~100%
            double factorHeight = 0.25 + factor * (0.75);
            // The casts truncate, so pixel sizes round down.
            params.width = (int) (minW * factorWidth);
            params.height = (int) (minH * factorHeight);
            params.bottomMargin = (int) (minW * (1 - factor) * 0.3);
            fireIcon.setLayoutParams(params);
        }
        // The track spins faster as the level grows: 8000 at level 0 down to 1000 at level 7. This
        // applies even when level 0 has hidden the icon.
        rotateAnimator.setDuration(1000 * (8 - level));
    }


    /**
     * 展示人气值
     */
    private void showPopularity(int popularity) {
        // The count is inserted into a formatted string resource, so the surrounding wording comes
        // from resources.
        String info = Application.getInstance().getResources().getString(R.string.room_bottom_data_003,popularity);
        popularityText.setText(info);
    }

    /**
     * 展示当前收益
     *
     * @param income 收入,展示时除以100
     * @param rate   收入比,展示时除以100
     */
    private void showIncome(double income, double rate) {
        // Negative inputs are shown as 0.00 rather than as negative amounts.
        if (income < 0)
            income = 0;
        if (rate < 0)
            rate = 0;

        // Rounding DOWN truncates instead of rounding up. For example, income 12399.9 becomes
        // 123.999 after dividing by 100 and is shown as 123.99, and rate 5 is shown as 0.05.
        DecimalFormat decimalFormat = new DecimalFormat("0.00");
        decimalFormat.setRoundingMode(RoundingMode.DOWN);

        String tmp1 = Application.getInstance().getResources().getString(R.string.room_bottom_data_002,decimalFormat.format(income / 100));
        String tmp2 =Application.getInstance().getResources().getString(R.string.room_bottom_data_001,decimalFormat.format(rate / 100));
        // Income and rate share one text view, separated by a space.
        String incomeStr = tmp1 + " " + tmp2;
        incomeText.setText(incomeStr);
    }

    /**
     * 展示排名,Tops
     *
     * @param rank 名次
     * @param type 火焰类型 0 或 1
     */
    private void showRanking(long rank, int type) {
        String rankText;
        // Negative ranks, such as the initial -1, show "?". Ranks from 0 to 999 show their digits,
        // and 1000 or more shows "999+".
        if (rank < 0) {
            rankText = "?";
        } else if (rank <= 999) {
            rankText = String.valueOf(rank);
        } else {
            rankText = "999+";
        }
        Spannable spannable0 = new SpannableString("Top");
        Spannable spannable1 = new SpannableString(String.valueOf(rankText));
        int color;
        int fontSize=44;
        // A type other than 0 or 1 leaves rankingText as it was.
        switch (type) {
            case 0:
                color = roomActivity.getResources().getColor(R.color.roomFireTopColor);
                spannable0.setSpan(new ForegroundColorSpan(color), 0, spannable0.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                rankingText.setText(spannable0 + "\n");

                spannable1.setSpan(new ForegroundColorSpan(color), 0, spannable1.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

                // The single-argument AbsoluteSizeSpan takes pixels, so the rank number is drawn
                // at 44px whatever the screen density.
                spannable1.setSpan(new AbsoluteSizeSpan(fontSize), 0, spannable1.length(), Spannable
                        .SPAN_EXCLUSIVE_EXCLUSIVE);
                rankingText.append(spannable1);
                break;
            case 1:
                color = roomActivity.getResources().getColor(R.color.roomFireTopColor);
                spannable0.setSpan(new ForegroundColorSpan(color), 0, spannable0.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                rankingText.setText(spannable0 + "\n");


                spannable1.setSpan(new ForegroundColorSpan(color), 0, spannable1.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

                spannable1.setSpan(new AbsoluteSizeSpan(fontSize), 0, spannable1.length(), Spannable
                        .SPAN_EXCLUSIVE_EXCLUSIVE);

                rankingText.append(spannable1);
                break;
            default:
                break;
        }

    }


    /**
     * 下面是请求处理
     */

    @Override
    public List<Class<? extends PackageModel>> getPackageClasses(Server server) {
        // Lists the packet classes this receiver wants decoded. onDataArrived casts inner packages
        // to these types after matching their server type and package type.
        List<Class<? extends PackageModel>> list = new ArrayList<>();
        list.add(CrlsSvrPckCommonRS.class);
        list.add(CrlsSvrPckIncomeID.class);
        list.add(CrlsSvrPckIncomeRS.class);
        list.add(EffectSvrPckRS.class);
        list.add(EffectSvrPckNotify.class);
        list.add(EffectSvrPckList.class);
        list.add(TicketSvrCommonRS.class);
        list.add(TicketSvrGetListRS.class);
        list.add(TicketSvrGetRS.class);
        return list;
    }


    @Override
    public void onDetached(Server server) {

    }

    @Override
    public boolean onConnected(Server server) {
        return false;
    }

    @Override
    public boolean onInvalidated(Server server, int error) {
        return false;
    }

    /**
     * Drops any pending ticket fetch when the connection closes. A later login event or ticket
     * reply schedules a new one.
     */
    @Override
    public boolean onClosed(Server server) {
        GlobalThreadQueue.getInstance().removeCallbacks(ticketTask);
        return false;
    }

    /**
     * Only package type 115 is handled. Its innerPackage is routed by server type (1404, 900 or
     * 1501) and then package type, and any other combination is ignored. The method always returns
     * false.
     */
    @Override
    public boolean onDataArrived(Server server, PackageModel model) {
        if (model.getPackageType() == 115) {
            UserSvrPckForward packet = (UserSvrPckForward) model;
            PackageModel inside = packet.innerPackage;
            int serverType = inside.getServerType();
            int packageType = inside.getPackageType();
            if (serverType == 1404) {
                switch (packageType) {
                    case 111:// 通用应答
                        handleCrlsCommonRs((CrlsSvrPckCommonRS) inside);
                        break;
                    case 116:// 收益应答
                        handleCrlsIncomeRs((CrlsSvrPckIncomeRS) inside);
                        break;
                    case 117:// 收益广播
                        handleCrlsIncomeBroadcast((CrlsSvrPckIncomeID) inside);
                        break;
                }
            } else if (serverType == 900) {
                switch (packageType) {
                    case 56:// 通用应答
                        handleEffectCommonRs((EffectSvrPckRS) inside);
                        break;
                    case 57:// 人气广播
                        handleEffectBroadcast((EffectSvrPckNotify) inside);
                        break;
                    case 60:// 人气列表
                        handleEffectList((EffectSvrPckList) inside);
                        break;
                }
            } else if (serverType == 1501) {
                switch (packageType) {
                    case 102:// 通用应答
                        handleTicketCommonRs((TicketSvrCommonRS) inside);
                        break;
                    case 103:// 获取票应答
                        handleTicketGetRs((TicketSvrGetRS) inside);
                        break;
                    case 104:// 获取票列表应答
                        handleTicketListRs((TicketSvrGetListRS) inside);
                        break;
                }
            }
        }
        return false;
    }

    /**
     * A type 3 request for this room, with the anchor id carried in amount.
     */
    private void requestCrlsInfo(long curId) {
        CrlsSvrPckCommonRQ packet = new CrlsSvrPckCommonRQ();
        packet.type = 3;
        packet.roomId = roomActivity.getRoomId();
        packet.amount = curId;
        roomActivity.getUserServer().send(packet);
    }

    /**
     * The popularity request uses a fixed target of 0 and an endTime of 1.
     */
    private void requestEffectInfo() {
        EffectSvrPckRQ packet = new EffectSvrPckRQ();
        packet.targetId = 0L;
        packet.endTime = 1L;
        roomActivity.getUserServer().send(packet);
    }

    /**
     * 请求刷新当前机会的Runnable
     */
    private Runnable ticketTask = new Runnable() {
        @Override
        public void run() {
            // An actionType 1 request for this room carrying the own uid in beginTime. The same
            // Runnable instance is what scheduleTicketFetch and onClosed remove.
            TicketSvrCommonRq packet = new TicketSvrCommonRq();
            packet.ticketId = roomActivity.getRoomId();
            packet.beginTime = Session.getInstance().getUser().getUid();
            packet.userId = 10000L;
            packet.actionType = 1;
            roomActivity.getUserServer().send(packet);
        }
    };

    /**
     * Removing before posting keeps at most one fetch queued. The delay is 300 plus nextPeriod, so
     * a ticketValue of 1800 from handleTicketGetRs queues the fetch at 2100.
     */
    private void scheduleTicketFetch(long nextPeriod) {
        GlobalThreadQueue queue = GlobalThreadQueue.getInstance();
        queue.removeCallbacks(ticketTask);
        queue.postDelayed(ticketTask, 300 + nextPeriod);
    }

    /**
     * Only logs the result code; nothing on screen changes.
     */
    private void handleCrlsCommonRs(CrlsSvrPckCommonRS packet) {
        Logger.t("RightBottomDataManager").d("收到房间Crls服务器通用应答包, result %s", packet.resultCode);
    }

    /**
     * A positive rate gives trend 0 (blue) and zero or negative gives 1 (red). trend is set here,
     * before the task is posted, so the task and any later updateFireStyle call use the new
     * colour.
     */
    private void handleCrlsIncomeRs(CrlsSvrPckIncomeRS packet) {
        Logger.t("RightBottomDataManager").d("收到房间收益应答包,主播id %s", packet.incomeId);
        if (packet.rate > 0) {
            trend = 0;
        } else {
            trend = 1;
        }
        GlobalThreadQueue.getInstance().post(new RightBottomDataManagerIncomeResponseTask(this, packet));
    }

    private void handleCrlsIncomeBroadcast(CrlsSvrPckIncomeID packet) {
        Logger.t("RightBottomDataManager").d("收到房间收益广播包,主播id %s", packet.incomeId);
        if (packet.rate > 0) {
            trend = 0;
        } else {
            trend = 1;
        }
        GlobalThreadQueue.getInstance().post(new RightBottomDataManagerIncomeBroadcastTask(this, packet));
    }

    /**
     * Only logs; nothing on screen changes.
     */
    private void handleEffectCommonRs(EffectSvrPckRS packet) {
        Logger.t("RightBottomDataManager").d("收到房间人气通用应答包, rst %s", packet.level);
    }

    /**
     * Only effects whose soundId is 1 carry popularity, read from posX. The level is computed here
     * on the receiving thread before the display task is posted.
     */
    private void handleEffectBroadcast(EffectSvrPckNotify packet) {
        Logger.t("RightBottomDataManager").d("收到房间人气广播包, code %s", packet.notifyType);
        if (packet.effect.soundId == 1) {
            popularityValue = packet.effect.hotInfo.posX;
            double hotChange = packet.effect.hotInfo.posY;
            rankLevel = getRankLevel(popularityValue);
            GlobalThreadQueue.getInstance().post(new RightBottomDataManagerPopularityTask(this, packet));
        }
    }

    /**
     * Each matching entry posts its own update, in list order. For example, posX 1234.9 is shown
     * as 1234 after the int cast and gives level 4.
     */
    private void handleEffectList(EffectSvrPckList packet) {
        Logger.t("RightBottomDataManager").d("收到房间人气列表包, 应答数 %s", packet.flags);
        List<EffectInfo> list = packet.effects;
        for (int i = 0; i < list.size(); ++i) {
            final EffectInfo info = list.get(i);
            if (info.soundId == 1) {
                popularityValue = info.hotInfo.posX;
                rankLevel = getRankLevel(popularityValue);
                final int popularity = (int) popularityValue;
                GlobalThreadQueue.getInstance().post(new Runnable() {
                    @Override
                    public void run() {
                        // popularity is captured per entry, but trend and rankLevel are fields
                        // read when the task runs, so they reflect the latest values at that
                        // moment.
                        showPopularity(popularity);
                        updateFireStyle(trend, rankLevel);

                    }
                });
            }
        }
    }

    /**
     * A nonzero resultCode shows a toast containing the code. A subResultCode of 2, the same value
     * onClick sends as actionType, confirms a like: the pending timeout is cancelled, one ticket
     * is spent, the increase animation plays and the count is fetched again.
     */
    private void handleTicketCommonRs(TicketSvrCommonRS packet) {
        Logger.t("RightBottomDataManager").d("收到投票通用应答, m_iResultCode %s, m_iRequestType %s", packet.resultCode,
                packet.subResultCode);
        if (packet.resultCode != 0) {
            Toast.showToast(String.format(Locale.getDefault(), "请求失败,错误码%d", packet.resultCode));
        } else {
            switch (packet.subResultCode) {
                case 2:
                    timeoutHandler.cancel("ResetButton");
                    --ticketCount;
                    playIncreaseAnimation();
                    scheduleTicketFetch(0);
                    break;
            }
        }
    }


    /**
     * ticketType holds the number of likes left. When it is 0 or less, another fetch is queued
     * with ticketValue added to the base delay. When it is positive, no further fetch is queued
     * until a like is confirmed.
     */
    private void handleTicketGetRs(final TicketSvrGetRS packet) {
        Logger.t("RightBottomDataManager").d("收到获取投票应答, m_iCount %s", packet.ticket.ticketType);
        TicketInfo ticketInfo = packet.ticket;
        ticketCount = ticketInfo.ticketType;
        boolean ready = ticketCount > 0;
        if (!ready) {
            scheduleTicketFetch(ticketInfo.ticketValue);
        }
    }

    /**
     * Only logs; the list reply changes no state.
     */
    private void handleTicketListRs(TicketSvrGetListRS packet) {
        Logger.t("RightBottomDataManager").d("收到获取投票列表应答, m_iTotalTicketCount %s", packet.pageNumber);
    }
}
