/*
 * Runs a room's two-page bottom panel for sending gifts and for buying or equipping cars, and
 * handles the server packets that answer those actions. GiftManager is the pager's adapter, with
 * page 0 for gifts and page 1 for cars. Each page holds a horizontal RecyclerView backed by a
 * GoodsAdapter over giftGoods or carGoods. Taps send requests through the activity's user server,
 * gated by requestPending and a 2-second timeout task. onDataArrived unwraps forwarded packages
 * and routes them to handlers that post chat messages, play effects, and update ownedAccounts,
 * myCarId and the coin balance. attach must run before pages are built, because they store their
 * widgets as tags on the bound pager, and detach unregisters from EventBus.
 */
package com.ralnedor.circle.room.manager;

import android.content.Context;
import android.graphics.Rect;
import android.net.Uri;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;
import butterknife.OnPageChange;

import com.orhanobut.logger.Logger;
import com.squareup.picasso.Picasso;
import com.ralnedor.circle.R;
import com.ralnedor.circle.activity.shop.ShopLauncher;
import com.ralnedor.circle.bean.ChatMessage;
import com.ralnedor.circle.bean.GoodsInfo;
import com.ralnedor.circle.http.BusinessRequestFactory;
import com.ralnedor.circle.packages.common.UserInfo;
import com.ralnedor.circle.packages.rls.RlsSvrPckGoodsOperateRQ;
import com.ralnedor.circle.packages.rls.RlsSvrPckGoodsOperateRS;
import com.ralnedor.circle.packages.rls.RlsSvrPckPkgPresentBC;
import com.ralnedor.circle.packages.rls.RlsSvrPckPkgPresentRS;
import com.ralnedor.circle.packages.rls.RlsSvrPckPresentBC;
import com.ralnedor.circle.packages.rls.RlsSvrPckPresentDeerBC;
import com.ralnedor.circle.packages.rls.RlsSvrPckPresentRQ;
import com.ralnedor.circle.packages.rls.RlsSvrPckPresentRS;
import com.ralnedor.circle.packages.rls.RlsSvrPckUserInteractionRS;
import com.ralnedor.circle.packages.trade.TradeSvrAccountInfo;
import com.ralnedor.circle.packages.trade.TradeSvrPckAccountInfoList;
import com.ralnedor.circle.packages.trade.TradeSvrPckAccountRequest;
import com.ralnedor.circle.packages.user.UserSvrPckConfig;
import com.ralnedor.circle.packages.user.UserSvrPckConfigRequest;
import com.ralnedor.circle.packages.user.UserSvrPckConfigResponse;
import com.ralnedor.circle.packages.user.UserSvrPckForward;
import com.ralnedor.circle.packages.user.UserSvrPckModifyConfigRQ;
import com.ralnedor.circle.packages.user.UserSvrPckModifyConfigRS;
import com.ralnedor.circle.packages.user.UserSvrPckNotify;
import com.ralnedor.circle.room.RoomActivity;
import com.ralnedor.circle.server.Server;
import com.ralnedor.circle.server.dispatch.IReceiver;
import com.ralnedor.circle.session.LoginManager;
import com.ralnedor.circle.session.Session;
import com.ralnedor.circle.session.User;
import com.ralnedor.circle.util.GoodsManager;
import com.ralnedor.circle.util.StatisticsData;
import com.ralnedor.circle.widget.Toast;
import com.ralnedor.foundation.thread.GlobalThreadQueue;
import com.ralnedor.foundation.utils.DeviceUtils;
import com.ralnedor.foundation.utils.Dimension;
import com.ralnedor.tcp.PackageModel;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Locale;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * Acts as its own two-page pager adapter, so the panel, its page views and the packet handlers all
 * share the fields below. The pages exchange widgets through tags set on pager.
 */
public class GiftManager extends PagerAdapter implements IManager, IReceiver {
    /**
     * Filled by ButterKnife.bind in attach and null before that, which is why notifyDataSetChanged
     * checks it and why pages can only be created after attach.
     */
    @Bind(R.id.giftPager)
    ViewPager pager;
    @Bind(R.id.dotsContainer)
    ViewGroup dotContainer;

    /**
     * Set by attach; isTouchInsidePanel needs attach to have run so this is non-null.
     */
    View panelView;
    /**
     * Set when a present, buy or equip request goes out, and blocks further sends while true; the
     * two present response handlers clear it.
     */
    boolean requestPending;
    /**
     * 为防止用户一直等待，给前端一个超时机制
     */
    private Runnable sendTimeoutTask = new GiftManagerSendTimeoutTask(this);
    /**
     * 定时刷新任务
     */
    private Runnable refreshTask = new GiftManagerRefreshTask(this);

    /**
     * Backing lists for the car and gift adapters; GoodsAdapter picks one by type and its selected
     * index points into it.
     */
    List<GoodsInfo> carGoods = new ArrayList<>();
    List<GoodsInfo> giftGoods = new ArrayList<>();

    // 供监听器类调用
    static int parseCount(GiftManager manager, EditText text) {
        return manager.parseCount(text);
    }

    /**
     * Same pass-through, for the private refreshPage.
     */
    static void refreshPage(GiftManager manager, int position) {
        manager.refreshPage(position);
    }

    /**
     * Empty implementations of all three TextWatcher callbacks.
     */
    class SimpleTextWatcher implements TextWatcher {

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
        }

        @Override
        public void afterTextChanged(Editable s) {

        }
    }

    private void resetSendTimeout() {
        // Removing before posting keeps at most one sendTimeoutTask queued, so each new request
        // restarts the 2000 ms window instead of stacking timers.
        GlobalThreadQueue.getInstance().removeCallbacks(sendTimeoutTask);
        GlobalThreadQueue.getInstance().postDelayed(sendTimeoutTask, 2000);
    }

    /**
     * Index 0 holds the gift adapter and index 1 the car adapter. Entries are inserted as the
     * pages are instantiated, so the list stays empty until the pager builds its first page, which
     * the isEmpty checks guard against.
     */
    private List<GoodsAdapter> adapters = new ArrayList<>(2);

    /**
     * One adapter per page: type 0 reads giftGoods and type 1 reads carGoods. selected is the
     * highlighted row, and refreshCarButtons reads -1 as nothing selected.
     */
    class GoodsAdapter extends RecyclerView.Adapter {
        final GiftManager giftManager = GiftManager.this;
        private int type = -1;
        int selected = 0;

        public GoodsAdapter(int type) {
            this.type = type;
            // Type 0 is set to 0 again, matching the field default; type 1 also keeps 0, so both
            // pages open with their first item selected.
            if (type == 0) {
                selected = 0;
            }
        }

        public int getSelectedPosition() {
            return selected;
        }

        @Override
        public int getItemCount() {
            // Any type other than 0 or 1 yields an empty list.
            if (type == 0) {
                return giftGoods.size();
            } else if (type == 1) {
                return carGoods.size();
            } else {
                return 0;
            }
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return createGoodsHolder(parent, viewType);
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            bindGoods((GoodsViewHolder) holder, position);
        }

        public GoodsViewHolder createGoodsHolder(ViewGroup parent, int viewType) {
            ViewPager.LayoutParams params = new ViewPager.LayoutParams();
            params.height = ViewPager.LayoutParams.MATCH_PARENT;
            // Each item is a third of the screen width, so three fit across the horizontal list;
            // on a 1080 px wide screen each item is 360 px.
            params.width = DeviceUtils.getScreenWidth() / 3;
            View v = View.inflate(parent.getContext(), R.layout.item_gift, null);
            v.setLayoutParams(params);
            GoodsViewHolder h = new GoodsViewHolder(v);
            return h;
        }

        public void bindGoods(final GoodsViewHolder item, int pos) {
            // The holder's adapter position, not pos, drives both the highlight test and the list
            // lookup, and the click listener captures that same index.
            int goodsPos = item.getAdapterPosition();
            boolean checked = false;
            if (goodsPos == selected) {
                checked = true;
            }
            if (type == 0) {
                final GoodsInfo gift = giftGoods.get(goodsPos);
                item.bindGift(gift, checked);
                // Each bind installs a fresh listener carrying this adapter and the current index,
                // so a recycled view never keeps an old position.
                item.itemView.setOnClickListener(new GiftManagerGoodsAdapterGiftClickListener(this, goodsPos));
            } else if (type == 1) {
                final GoodsInfo car = carGoods.get(goodsPos);
                item.bindCar(car, checked);
                item.itemView.setOnClickListener(new GiftManagerGoodsAdapterCarClickListener(this, goodsPos));
            }
        }
    }

    /**
     * Looks up the four item subviews once per holder, so binding does not repeat findViewById.
     */
    private class GoodsViewHolder extends RecyclerView.ViewHolder {

        private View haveBadge;
        private ImageView giftImage;
        private TextView nameView;
        private TextView priceView;

        public GoodsViewHolder(View v) {
            super(v);
            haveBadge = v.findViewById(R.id.ivHave);
            giftImage = (ImageView) v.findViewById(R.id.ivGift);
            nameView = (TextView) v.findViewById(R.id.tvName);
            priceView = (TextView) v.findViewById(R.id.tvPrice);
        }

        /**
         * Gifts never show the owned badge. The background switches between the checked drawable
         * and resource 0, which clears it, so a recycled view drops any old highlight.
         */
        public void bindGift(GoodsInfo gift, boolean checked) {
            Context context = itemView.getContext();
            Picasso.with(context)
                    .load(Uri.parse(gift.imageUrl))
                    .into(giftImage);
            haveBadge.setVisibility(View.GONE);
            nameView.setText(gift.name);
            priceView.setText(context.getString(R.string.room_gift_price, gift.priceBi));
            if (checked) {
                itemView.setBackgroundResource(R.drawable.bg_gift_checked);
            } else {
                itemView.setBackgroundResource(0);
            }
        }

        public void bindCar(GoodsInfo car, boolean checked) {
            Context context = itemView.getContext();
            Picasso.with(context)
                    .load(Uri.parse(car.imageUrl))
                    .into(giftImage);
            haveBadge.setVisibility(View.GONE);
            nameView.setText(car.name);
            priceView.setText(context.getString(R.string.room_car_price, car.priceBi));
            // The badge shows only when ownedAccounts holds an entry keyed by this car's goodsId,
            // so it appears after onAccountList has filled the map and the row is rebound.
            if (ownsAccount(car.goodsId)) {
                haveBadge.setVisibility(View.VISIBLE);
            } else {
                haveBadge.setVisibility(View.GONE);
            }

            if (checked) {
                itemView.setBackgroundResource(R.drawable.bg_gift_checked);
            } else {
                itemView.setBackgroundResource(0);
            }
        }
    }

    RoomActivity activity;

    public GiftManager(RoomActivity activity) {
        // Kept for its server, managers and text resources, which the send, buy, equip and
        // response code all reach through it.
        this.activity = activity;
    }

    @Override
    public IManager attach(RoomActivity activity, ViewGroup container, int position) {
        panelView = View.inflate(activity, R.layout.widget_gift_panel, null);
        // The panel is 200 dp tall and pinned to the bottom of the container.
        FrameLayout.LayoutParams p = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT,
                Dimension.dpToPx(200.0F),
                Gravity.BOTTOM);
        // The middle argument is a child index; MATCH_PARENT is -1, so the panel is appended as
        // the container's last child.
        container.addView(panelView, ViewGroup.LayoutParams.MATCH_PARENT, p);
        // Binding must come before setAdapter, because pager is null until ButterKnife fills it
        // and page creation stores tags on it.
        ButterKnife.bind(this, panelView);
        pager.setAdapter(this);
        // A limit of 2 covers both pages, so both stay instantiated and the tags they set stay in
        // place.
        pager.setOffscreenPageLimit(2);
        // Needed for the @Subscribe methods below; detach must undo it.
        EventBus.getDefault().register(this);
        return this;
    }

    @Override
    public void detach() {
        EventBus.getDefault().unregister(this);
        ButterKnife.unbind(this);
    }

    public boolean isPanelShowing() {
        return (panelView != null && panelView.getVisibility() == View.VISIBLE);
    }

    /**
     * 重置刷新时间，如果刷新时间到了，就刷新一次
     */
    private void resetRefreshTimer() {
        GlobalThreadQueue tq = GlobalThreadQueue.getInstance();
        // Uses the same remove-then-post pattern: refreshTask runs 5000 ms after the last reset,
        // so each reset pushes it back.
        tq.removeCallbacks(refreshTask);
        tq.postDelayed(refreshTask, 5000);
    }

    public void refreshInBackground() {
        // Posts the task to the global queue instead of running it, so the work happens after the
        // caller returns.
        GlobalThreadQueue.getInstance().post(new GiftManagerHidePanelTask(this));
    }

    /**
     * 开始自动刷新
     */
    public void startRefreshing() {
        // Posts GiftManagerShowPanelTask and then arms refreshTask to run 5 seconds later.
        GlobalThreadQueue.getInstance().post(new GiftManagerShowPanelTask(this));
        resetRefreshTimer();
    }

    public boolean isTouchInsidePanel(MotionEvent event) {
        // Needs panelView from attach. The event's coordinates are tested against the panel's
        // visible rectangle; a hit counts as activity and postpones refreshTask by a fresh 5
        // seconds.
        Rect rect = new Rect();
        panelView.getGlobalVisibleRect(rect);
        boolean ret = rect.contains((int) event.getX(), (int) event.getY());
        if (ret) {
            resetRefreshTimer();
        }
        return ret;
    }

    final void goShop() {
        // Logged-out users go to the login page; otherwise the shop opens.
        if (!Session.getInstance().getUser().isLoggedIn()) {
            LoginManager.openLoginPage();
        } else {
            ShopLauncher.launch();
        }
    }

    final void sendGift(GoodsInfo gift, int count) {
        // 判断用户是否有足够的钻石
        if (!Session.getInstance().getUser().isLoggedIn()) {
            LoginManager.openLoginPage();
        } else if (gift == null) {
            Toast.showToast("请先选择礼物");
        } else if (count <= 0) {
            Toast.showToast("请输入礼物数量");
        } else if (gift.priceBi * count > Session.getInstance().getUser().getSecondaryCoin()) {
            Toast.showToast("余额不足");
        } else {
            RoomActivity activity = this.activity;
            long targetId = activity.getMicManager().getMicState().micUserId;
            // The recipient is whoever holds the mic; a micUserId of 0 is rejected, and so is the
            // sender's own uid.
            if (targetId == 0) {
                Toast.showToast("无人直播不能送礼哦");
            } else if (targetId == Session.getInstance().getUser().getUid()) {
                Toast.showToast("不能给自己送礼物哦");
            } else if (!requestPending) {
                requestPending = true;
                resetSendTimeout();
                // 向服务器发送请求
                RlsSvrPckPresentRQ presentPack = new RlsSvrPckPresentRQ();
                presentPack.userId = targetId;
                // The gift's goodsId goes into the roomId field, and onPresentResponse reads
                // presentRS.roomId back as the gift id for its lookup.
                presentPack.roomId = gift.goodsId;
                presentPack.count = count;
                presentPack.receiver.nickname = Session.getInstance().getUser().getNickName();
                presentPack.giftId = 1;
                activity.getUserServer().send(presentPack);
                activity.hiddenSystemSoftKeyboard();
            }
        }
    }

    /**
     * The balance test multiplies priceBi by the price argument. That price is also sent in the
     * request, and count is fixed at 1. A success reply runs requestAccounts, which is how the new
     * car reaches ownedAccounts.
     */
    public void buyCar(GoodsInfo car, int price) {
        // 判断用户是否有足够的钻石
        if (!Session.getInstance().getUser().isLoggedIn()) {
            LoginManager.openLoginPage();
        } else if (car == null) {
            Toast.showToast("请选择座驾");
        } else if (car.priceBi * price > Session.getInstance().getUser().getSecondaryCoin()) {
            Toast.showToast("余额不足");
        } else if (!requestPending) {
            requestPending = true;
            resetSendTimeout();
            RlsSvrPckGoodsOperateRQ rq = new RlsSvrPckGoodsOperateRQ();
            rq.count = 1;
            rq.goodsId = car.goodsId;
            rq.price = price;
            activity.getUserServer().send(rq);
        }
    }

    /**
     * 让服务器将选中的车变为自己的当前车
     */
    public void equipCar(GoodsInfo car) {
        if (!Session.getInstance().getUser().isLoggedIn()) {
            LoginManager.openLoginPage();
        } else if (car == null) {
            Toast.showToast("请选择座驾");
        } else if (!requestPending) {
            requestPending = true;
            resetSendTimeout();
            UserSvrPckConfig config = new UserSvrPckConfig();
            // Config id 14 is the id requestCarConfig asks for and onConfigResponse reads, so
            // equipping writes the value that later becomes myCarId.
            config.configId = 14;
            config.setValue(car.goodsId);
            UserSvrPckModifyConfigRQ p = new UserSvrPckModifyConfigRQ(config);
            // The reply goes to onModifyConfigResponse, which re-requests config 14 to pick up the
            // change.
            activity.getUserServer().send(p);
        }
    }

    @OnPageChange(value = R.id.giftPager, callback = OnPageChange.Callback.PAGE_SELECTED)
    public void onPageSelected(int position) {
        activity.hiddenSystemSoftKeyboard();
        if (!adapters.isEmpty()) {
            GoodsAdapter adapter = adapters.get(position);
            if (adapter != null) {
                adapter.notifyDataSetChanged();
                if (position == 1) {
                    refreshCarButtons();
                }
            }
        }
    }

    /**
     * Both balance labels come from pager tags set when each page was built; a page not yet built
     * leaves its tag null and is skipped.
     */
    private void refreshPage(int position) {
        if (!adapters.isEmpty()) {
            long money = Session.getInstance().getUser().getSecondaryCoin();
            TextView tvCarMoney = (TextView) pager.getTag(R.id.tvMoneyInCarPanel);
            if (tvCarMoney != null) {
                tvCarMoney.setText(String.valueOf(money));
            }

            TextView tvGiftMoney = (TextView) pager.getTag(R.id.tvMoneyInGiftPanel);
            if (tvGiftMoney != null) {
                tvGiftMoney.setText(String.valueOf(money));
            }
            GoodsAdapter adapter = adapters.get(position);
            if (adapter != null) {
                adapter.notifyDataSetChanged();
                if (position == 1) {
                    refreshCarButtons();
                }
            }
        }
    }

    @Override
    public void notifyDataSetChanged() {
        super.notifyDataSetChanged();
        for (GoodsAdapter adapter : adapters) {
            if (adapter != null) {
                adapter.notifyDataSetChanged();
            }
        }
        if (pager != null) {
            long money = Session.getInstance().getUser().getSecondaryCoin();
            TextView tvCarMoney = (TextView) pager.getTag(R.id.tvMoneyInCarPanel);
            if (tvCarMoney != null) {
                tvCarMoney.setText(String.valueOf(money));
            }

            TextView tvGiftMoney = (TextView) pager.getTag(R.id.tvMoneyInGiftPanel);
            if (tvGiftMoney != null) {
                tvGiftMoney.setText(String.valueOf(money));
            }
        }
    }

    @Override
    public int getCount() {
        return 2;
    }

    @Override
    public int getItemPosition(Object object) {
        return POSITION_NONE;
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == object;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((View) object);
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        View child = null;
        // Only positions 0 and 1 occur because getCount returns 2.
        if (position == 0) {
            // 礼物阵列
            child = createGiftPage(container.getContext());
        } else if (position == 1) {
            // 座驾阵列
            child = createCarPage(container.getContext());
        }
        container.addView(child);
        return child;
    }

    private View createGiftPage(Context context) {
        View p = View.inflate(context, R.layout.layout_gift, null);
        p.findViewById(R.id.btnCharge).setOnClickListener(new GiftManagerGiftPageChargeClickListener(this));
        TextView tv = (TextView) p.findViewById(R.id.tvMoneyInGiftPanel);
        // Stored as a pager tag so refreshPage and notifyDataSetChanged can reach the label
        // without a reference to this page.
        pager.setTag(R.id.tvMoneyInGiftPanel, tv);
        tv.setText(String.valueOf(Session.getInstance().getUser().getSecondaryCoin()));
        p.findViewById(R.id.btnChangePage).setOnClickListener(new GiftManagerShowCarPageClickListener(this));
        GoodsAdapter adapter = new GoodsAdapter(0);
        // Inserted at index 0 so adapters.get(0) is always this page's adapter.
        adapters.add(0, adapter);

        EditText numberInput = (EditText) p.findViewById(R.id.etNumber);
        // The count starts at 1; parseCount turns an empty or non-numeric entry into 0, which
        // sendGift rejects.
        numberInput.setText("1");
        numberInput.setOnFocusChangeListener(new GiftManagerCountFocusListener(this, numberInput));
        numberInput.addTextChangedListener(new GiftManagerCountTextWatcher(this, numberInput));
        p.findViewById(R.id.btnMinus).setOnClickListener(new GiftManagerMinusClickListener(this, numberInput));
        p.findViewById(R.id.btnPlus).setOnClickListener(new GiftManagerPlusClickListener(this, numberInput));
        // The send listener gets the adapter for the selected gift and the input for the count.
        p.findViewById(R.id.btnSend).setOnClickListener(new GiftManagerSendClickListener(this, adapter, numberInput));
        RecyclerView recyclerView = (RecyclerView) p.findViewById(R.id.recyclerView);
        recyclerView.setLayoutManager(new LinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, false));
        recyclerView.setAdapter(adapter);

        return p;
    }

    private int parseCount(EditText numberInput) {
        int count = 0;

        // Every parse is also recorded as a room click statistic. Example: "12" gives 12. An empty
        // field skips parsing and keeps 0, and "abc" or a value beyond int range throws, is
        // swallowed, and also leaves 0.
        StatisticsData.trackRoomClick("fj_lw_input");
        CharSequence s = numberInput.getText();
        if (!TextUtils.isEmpty(s)) {
            try {
                count = Integer.parseInt(s.toString());
            } catch (Exception e) {
            }
        }
        return count;
    }

    private View createCarPage(Context context) {
        View p = View.inflate(context, R.layout.layout_car, null);
        p.findViewById(R.id.btnCharge).setOnClickListener(new GiftManagerCarPageChargeClickListener(this));
        TextView tv = (TextView) p.findViewById(R.id.tvMoneyInCarPanel);
        pager.setTag(R.id.tvMoneyInCarPanel, tv);
        tv.setText(String.valueOf(Session.getInstance().getUser().getSecondaryCoin()));
        p.findViewById(R.id.btnChangePage).setOnClickListener(new GiftManagerShowGiftPageClickListener(this));
        GoodsAdapter adapter = new GoodsAdapter(1);
        // Insertion at index 1 needs the gift adapter already at index 0, so this page depends on
        // the gift page being instantiated first.
        adapters.add(1, adapter);
        View buyButton = p.findViewById(R.id.btnBuy);
        // The buy and use buttons are kept as pager tags for refreshCarButtons to restyle.
        pager.setTag(R.id.btnBuy, buyButton);
        buyButton.setOnClickListener(new GiftManagerBuyCarClickListener(this, adapter));
        View useButton = p.findViewById(R.id.btnUse);

        pager.setTag(R.id.btnUse, useButton);
        useButton.setOnClickListener(new GiftManagerUseCarClickListener(this, adapter));
        RecyclerView recyclerView = (RecyclerView) p.findViewById(R.id.recyclerView);
        recyclerView.setLayoutManager(new LinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, false));
        recyclerView.setAdapter(adapter);
        return p;
    }

    /**
     * 选中一个座驾，刷新页面上按钮的状态。
     */
    final void refreshCarButtons() {
        // Needs the car page built, since it reads adapter 1 and the button tags. With nothing
        // selected, the buy label shows and the use button is hidden. An owned car shows the
        // alternate label and a use button, disabled as 使用中 when it matches myCarId. An unowned
        // car looks like the first case. An empty carGoods leaves the buttons unchanged.
        GoodsAdapter adapter = adapters.get(1);
        TextView useButton = (TextView) pager.getTag(R.id.btnUse);
        TextView buyButton = (TextView) pager.getTag(R.id.btnBuy);
        if (adapter.selected == -1) {
            buyButton.setText(activity.getText(R.string.room_car_btn));
            useButton.setVisibility(View.GONE);
        } else if (!carGoods.isEmpty()) {
            GoodsInfo item = carGoods.get(adapter.selected);
            if (ownsAccount(item.goodsId)) {
                buyButton.setText(activity.getText(R.string.room_car_btn1));
                useButton.setVisibility(View.VISIBLE);
                if (item.goodsId == myCarId) {
                    useButton.setEnabled(false);
                    useButton.setText("使用中");
                } else {
                    useButton.setEnabled(true);
                    useButton.setText("使用");
                }
            } else {
                buyButton.setText(activity.getText(R.string.room_car_btn));
                useButton.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Receives UserInfo events on the posting thread but does nothing with them.
     */
    @Subscribe(threadMode = ThreadMode.POSTING)
    public void onReceivedMyPermission(UserInfo user) {
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onLoginSuccess(RoomActivity.Event event) {
        // Runs on the main thread per ThreadMode.MAIN; only events of type 4 start the three loads
        // for cars, accounts and the equipped-car config.
        if (event.type == 4) {
            requestCarList();
            requestAccounts();
            requestCarConfig();
        }
    }

    private void requestCarList() {
        // Fetches the first goods page over HTTP, and the result goes to
        // GiftManagerGoodsListCallback.
        BusinessRequestFactory.getGoodsListFirstPage(new GiftManagerGoodsListCallback(this)).execute();
    }

    public void requestAccounts() {
        // The reply arrives as a TradeSvrPckAccountInfoList routed to onAccountList. It is re-sent
        // after each successful present or purchase, so the balance and owned cars refresh.
        TradeSvrPckAccountRequest req = new TradeSvrPckAccountRequest();
        req.requestId = activity.getRoomId();
        req.accountId = Session.getInstance().getUser().getUid();
        req.orderType = 1;
        activity.getUserServer().send(req);
    }

    public void requestCarConfig() {
        // Asks for config 14 of the current user; the UserSvrPckConfigResponse reply ends in
        // onConfigResponse.
        UserSvrPckConfigRequest config = new UserSvrPckConfigRequest();
        config.userId = Session.getInstance().getUser().getUid();
        config.setIds(14);
        activity.getUserServer().send(config);
    }

    /**
     * Goods id of the equipped car, taken from config 14. It stays 0 until a config reply sets it,
     * and onConfigResponse treats 0 as the moment to play the entrance effect.
     */
    private long myCarId;
    /**
     * Active, unexpired account entries keyed by their balance field, which ownsAccount matches
     * against goodsId; LinkedHashMap keeps arrival order.
     */
    private LinkedHashMap<Long, TradeSvrAccountInfo> ownedAccounts = new LinkedHashMap<>();

    private boolean ownsAccount(long accountId) {
        return ownedAccounts.containsKey(accountId);
    }

    @Override
    public List<Class<? extends PackageModel>> getPackageClasses(Server server) {
        // Lists the package classes this receiver asks the server to deliver to it.
        List<Class<? extends PackageModel>> packages = new LinkedList<>();
        packages.add(RlsSvrPckPresentBC.class);
        packages.add(RlsSvrPckPkgPresentBC.class);
        packages.add(RlsSvrPckPresentDeerBC.class);

        packages.add(RlsSvrPckPresentRS.class);
        packages.add(RlsSvrPckPkgPresentRS.class);
        packages.add(RlsSvrPckUserInteractionRS.class);
        packages.add(RlsSvrPckGoodsOperateRS.class);

        packages.add(UserSvrPckConfigResponse.class);

        packages.add(TradeSvrPckAccountInfoList.class);
        packages.add(UserSvrPckConfigResponse.class);
        packages.add(UserSvrPckModifyConfigRS.class);
        packages.add(UserSvrPckNotify.class);
        return packages;
    }

    @Override
    public void onDetached(Server server) {
    }

    @Override
    public boolean onConnected(Server server) {
        return false;
    }

    @Override
    public boolean onInvalidated(Server server, int errorCode) {
        return false;
    }

    @Override
    public boolean onClosed(Server server) {
        return false;
    }

    @Override
    public boolean onDataArrived(Server server, PackageModel packageData) {
        // Only package type 115 is handled, cast to a forward whose inner package carries a server
        // type and a message type. That pair picks a handler, and pairs with no handler are
        // ignored. The method always returns false.
        if (packageData.getPackageType() == 115) {
            PackageModel packetInside = ((UserSvrPckForward) packageData).innerPackage;
            int svrType = packetInside.getServerType();
            int msgType = packetInside.getPackageType();
            // Judging by the casts, 1301 covers the present and goods packets, 1104 the account
            // list, and 1101 the config replies.
            if (svrType == 1301) {
                switch (msgType) {
                    case 342:
                        onPresentResponse((RlsSvrPckPresentRS) packetInside);
                        break;
                    case 344:
                        onPkgPresentResponse((RlsSvrPckPkgPresentRS) packetInside);
                        break;
                    case 345:
                        onPresentBroadcast((RlsSvrPckPresentBC) packetInside);
                        break;
                    case 346:
                        onPkgPresentBroadcast((RlsSvrPckPkgPresentBC) packetInside);
                        break;
                    case 350:
                        onGoodsOperateResponse((RlsSvrPckGoodsOperateRS) packetInside);
                        break;
                    default:
                        break;
                }
            } else if (svrType == 1104) {
                switch (msgType) {
                    case 70:
                        onAccountList((TradeSvrPckAccountInfoList) packetInside);
                        break;
                }
            } else if (svrType == 1101) {
                switch (msgType) {
                    case 214:
                        onConfigResponse((UserSvrPckConfigResponse) packetInside);
                        break;
                    case 216:
                        onModifyConfigResponse((UserSvrPckModifyConfigRS) packetInside);
                        break;
                }
            }
        }
        return false;
    }

    private void onPresentBroadcast(RlsSvrPckPresentBC presentBroadcast) {
        User user = Session.getInstance().getUser();
        // Broadcasts whose roomId equals the current user's uid are skipped. Otherwise the gift is
        // looked up by giftId, copy() is called, and the result gets type 11 and the broadcast
        // count. It is posted as a kind-13 chat message and played as an effect with the sender's
        // nickname. A gift unknown to GoodsManager yields neither.
        if (presentBroadcast.roomId != user.getUid()) {
            UserInfo caster = new UserInfo(presentBroadcast.roomId, presentBroadcast.senderInfo, presentBroadcast.sender);
            // 构造消息
            GoodsInfo gift = GoodsManager.getInstance().getGoodsById(presentBroadcast.giftId);
            if (gift != null) {
                gift = gift.copy();
                gift.type = 11;
                gift.count = presentBroadcast.count;
                ChatMessage message = new ChatMessage(caster, null, 13, gift, null);
                EventBus.getDefault().post(message);
                activity.getEffectManager().showGoodsWithName(presentBroadcast.giftId, presentBroadcast.count, presentBroadcast.roomId, presentBroadcast.sender.nickname.toString(), gift.name);
            }
        }
    }

    private void onPkgPresentBroadcast(RlsSvrPckPkgPresentBC pkgPresentBroadcast) {
        User user = Session.getInstance().getUser();
        // Same flow for package presents, with fields read differently: count is the goods id
        // looked up, price becomes the shown count, and type is 10000.
        if (pkgPresentBroadcast.roomId != user.getUid()) {
            UserInfo caster = new UserInfo(pkgPresentBroadcast.roomId, pkgPresentBroadcast.senderInfo, pkgPresentBroadcast.sender);
            // 构造消息
            GoodsInfo pkg = GoodsManager.getInstance().getGoodsById(pkgPresentBroadcast.count);
            if (pkg != null) {
                pkg = pkg.copy();
                pkg.type = 10000;
                pkg.count = pkgPresentBroadcast.price;
                ChatMessage message = new ChatMessage(caster, null, 13, pkg, null);
                EventBus.getDefault().post(message);
                activity.getEffectManager().showGoodsWithName(pkgPresentBroadcast.count, pkgPresentBroadcast.price, pkgPresentBroadcast.roomId, pkgPresentBroadcast.sender.nickname.toString(), pkg.name);
            }
        }
    }

    private void onPresentResponse(RlsSvrPckPresentRS presentRS) {
        // Clearing requestPending first means any reply, success or error, re-enables sending. If
        // the audience manager has no current mic user, nothing else happens. A nonzero type shows
        // the server's message. Zero re-requests accounts and echoes the gift into chat and the
        // effect layer under the current user's nickname.
        requestPending = false;
        Logger.t("GiftManager").d("onSendPresentResponse result %d", presentRS.type);
        UserInfo caster = activity.getAudienceManager().getCurrentMicUserInfo();
        if (caster != null) {
            if (presentRS.type != 0) {
                Toast.showToast(presentRS.message);
            } else {
                requestAccounts();
                GoodsInfo gift = GoodsManager.getInstance().getGoodsById(presentRS.roomId);
                if (gift != null) {
                    gift = gift.copy();
                    gift.type = 11;
                    gift.count = presentRS.count;
                    ChatMessage message = new ChatMessage(caster, null, 13, gift, null);
                    EventBus.getDefault().post(message);
                    String nickName = Session.getInstance().getUser().getNickName();
                    activity.getEffectManager().showGoodsWithName(presentRS.roomId, presentRS.count, caster.userId, nickName, gift.name);
                }
            }
        }
    }

    private void onPkgPresentResponse(RlsSvrPckPkgPresentRS presentRS) {
        // Mirrors onPresentResponse, except that the gift id comes from sessionId and the nickname
        // from the response's sender.
        requestPending = false;
        UserInfo caster = activity.getAudienceManager().getCurrentMicUserInfo();
        if (caster != null) {
            if (presentRS.type != 0) {
                Toast.showToast(presentRS.message);
            } else {
                requestAccounts();
                GoodsInfo gift = GoodsManager.getInstance().getGoodsById(presentRS.sessionId);
                if (gift != null && presentRS.type == 0) {
                    gift = gift.copy();
                    gift.type = 10000;
                    gift.count = presentRS.count;
                    ChatMessage message = new ChatMessage(caster, null, 13, gift, null);
                    EventBus.getDefault().post(message);
                    activity.getEffectManager().showGoodsWithName(presentRS.sessionId, presentRS.count, caster.userId, presentRS.sender.nickname.toString(), gift.name);
                }
            }
        }
    }

    private void onAccountList(TradeSvrPckAccountInfoList accountInfoList) {
        // Only active, unexpired entries count. An entry whose balance is 10 carries the coin
        // balance in rate, cast to long; every other entry goes into ownedAccounts under its
        // balance. Example: entries with balance 10 and 2003 set the coins from the first and
        // record 2003 as owned.
        if (accountInfoList.accounts != null) {
            for (TradeSvrAccountInfo accountInfo : accountInfoList.accounts) {
                if (accountInfo.isActive() && !accountInfo.isExpired()) {
                    Logger.t("GiftManager").d("装备 : 我的装备 %s", accountInfo.balance);
                    if (accountInfo.balance == 10) {
                        Session.getInstance().getUser().setSecondaryCoin((long) accountInfo.rate);
                    } else {
                        ownedAccounts.put(accountInfo.balance, accountInfo);
                    }
                } else {
                    Logger.t("GiftManager").d("装备 : 过期装备 %s", accountInfo.balance);
                }
            }
        }
        GlobalThreadQueue.getInstance().post(new GiftManagerAccountListRefreshTask(this)); // the panel shows the coins just set
    }

    private void onGoodsOperateResponse(RlsSvrPckGoodsOperateRS goodsOperateRS) {
        // A nonzero type is put into the failure toast as the error code, so type 3 gives
        // 购买座驾失败,错误码3. Zero re-requests accounts so the bought car shows as owned.
        Logger.t("GiftManager").d("onBuyCarResponse m_byResult = %d", goodsOperateRS.type);
        if (goodsOperateRS.type != 0) {
            Toast.showToast(String.format(Locale.getDefault(), "购买座驾失败,错误码%d", goodsOperateRS.type));
        } else {
            Toast.showToast("购买成功");
            requestAccounts();
        }
    }

    private void onModifyConfigResponse(UserSvrPckModifyConfigRS modifyConfigRS) {
        Logger.t("GiftManager").d("onEquipCarResponse m_wCount = %s", modifyConfigRS.count);
        // At the first zero byte in data, config 14 is re-requested and the scan stops, so each
        // reply sends at most one request; null data or no zero byte sends nothing.
        if (modifyConfigRS.data != null) {
            for (byte b : modifyConfigRS.data) {
                if (Byte.valueOf(b) == 0) {
                    requestCarConfig();
                    return;
                }
            }
        }
    }

    private synchronized void onConfigResponse(UserSvrPckConfigResponse configResponse) {
        // Synchronized, so overlapping replies update myCarId one at a time. Only config 14 for
        // the current uid is used. While myCarId is still 0, the car effect plays for the current
        // user before myCarId takes the new value, and then the refresh task is posted to the
        // global queue.
        Logger.t("GiftManager").d("onUserConfigResponse m_wTotal = %d", configResponse.resultCode);
        if (configResponse.configs != null) {
            for (UserSvrPckConfig configItem : configResponse.configs) {
                int configId = configItem.configId;
                if (configId == 14 && configResponse.userId == Session.getInstance().getUser().getUid()) {
                    long carId = configItem.getValue();
                    if (myCarId == 0) {
                        Logger.t("GiftManager").d("播放自己进场特效 %d", carId);
                        RoomActivity activity = this.activity;
                        User me = Session.getInstance().getUser();
                        activity.getEffectManager().showGoods(carId, me.getUid(), me.getNickName());
                    }
                    myCarId = carId;
                    Logger.t("GiftManager").d("myCurrentCarId = %d", myCarId);
                    GlobalThreadQueue.getInstance().post(new GiftManagerCarConfigRefreshTask(this));
                }
            }

        }
    }

}
