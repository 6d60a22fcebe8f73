/*
 * Shows a paged, pull-to-refresh list of followed users, with a second list of recommended users.
 * A refresh resets to page one and refetches, while load-more asks for the next page as long as
 * fewer follows are loaded than the server total. MyFocusActivityFollowListCallback fills
 * followList or recommendList, and the row listeners change followList and totalRecord on a follow
 * or unfollow. Each adapter holds the very list object its matching field names, so list changes
 * appear only after notifyDataSetChanged, whose override also rewrites the title count.
 */
package com.ralnedor.circle.activity.user.options;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ScrollView;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.BindDrawable;
import butterknife.BindString;
import butterknife.ButterKnife;

import com.squareup.picasso.Picasso;
import com.ralnedor.circle.R;
import com.ralnedor.circle.app.ToolbarActivity;
import com.ralnedor.circle.bean.UserBean;
import com.ralnedor.circle.dao.ScanHistoryDao;
import com.ralnedor.circle.http.BusinessRequestFactory;
import com.ralnedor.circle.session.Session;
import com.ralnedor.circle.widget.AudienceDialog;
import com.ralnedor.circle.widget.SlideListView;
import com.ralnedor.circle.widget.Toast;
import com.ralnedor.foundation.utils.ViewHolder;
import com.ralnedor.foundation.widget.swipelayout.OnRefreshListener;
import com.ralnedor.foundation.widget.swipelayout.SwipeToRefreshLayout;
import com.ralnedor.foundation.widget.swipelayout.extra.PullToLoadMoreFooter;
import com.ralnedor.foundation.widget.swipelayout.extra.PullToRefreshHeader;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class MyFocusActivity extends ToolbarActivity implements OnRefreshListener {

    @Bind(R.id.my_focus_list)
    ListView myFocusList;
    @Bind(R.id.swipeLayout)
    SwipeToRefreshLayout swipeLayout;
    @BindDrawable(R.drawable.ic_boy)
    Drawable boy;
    @BindDrawable(R.drawable.ic_girl)
    Drawable girl;
    @BindString(R.string.user_dialog_002_0)
    String strCancel;
    @BindString(R.string.fans_btn_focus)
    String focus;
    @Bind(R.id.emptyView)
    ScrollView emptyView;
    @Bind(R.id.jump_home_hint)
    LinearLayout homeText;
    @Bind(R.id.lvRecommended)
    SlideListView lvRecommended;
    /**
     *@描述: 当前用户的所有关注普通用户的个数.
     */
    int totalCount;
    /**
     *@描述: 当前用户的所有关注普通用户列表.
     */
    List<UserBean> followList = new ArrayList<>();
    /**
     *@描述: 推荐用户列表.
     */
    List<UserBean> recommendList = new ArrayList<>();
    FocusAdapter focusAdapter = new FocusAdapter(followList);
    FocusAdapter recommendAdapter = new FocusAdapter(recommendList);
    /**
     *@描述: 用于关注/取消关注 推荐用户的统计打点,标志是否为推荐用户，true表示推荐用户.
     */
    boolean isRecommend;
    /**
     *@描述: 历史浏览记录的key.
     */
    String historyKey;
    ScanHistoryDao scanHistoryDao;
    /**
     * Next page to request; starts at 1, is reset to 1 on refresh and is raised by one per
     * load-more.
     */
    int pageIndex = 1;
    /**
     * Count shown in the title. It is set from the response's totalRecord, set to 0 for a
     * recommend response, and moved by one per follow or unfollow; totalCount, which comes from
     * the page data, drives load-more instead.
     */
    int totalRecord;
    private Long currentUserId;

    /**
     * setContentView must come before ButterKnife.bind, which looks the views up in that layout.
     * The title shows 0 until a response arrives, and the layout listener added last puts the
     * swipe layout into refreshing state after its first layout.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        EventBus.getDefault().register(this);
        setContentView(R.layout.activity_my_focus);
        ButterKnife.bind(this);
        setTitle(getString(R.string.focus_title, 0));
        scanHistoryDao = new ScanHistoryDao();
        currentUserId = Session.getInstance().getUser().getUid();
        homeText.setOnClickListener(new MyFocusActivityHomeClickListener(this));
        myFocusList.setEmptyView(emptyView);
        myFocusList.setAdapter(focusAdapter);
        lvRecommended.setAdapter(recommendAdapter);
        swipeLayout.setOnRefreshListener(this);
        swipeLayout.setHeader(new PullToRefreshHeader());
        swipeLayout.setFooter(new PullToLoadMoreFooter());
        swipeLayout.setMode(1);
        swipeLayout.getViewTreeObserver().addOnGlobalLayoutListener(new MyFocusActivityInitialRefreshLayoutListener(this));
    }

    /**
     * With totalCount 25 and 20 loaded, pageIndex goes from 1 to 2 and a request runs. With 25
     * loaded, a no-data toast shows and the spinner is stopped here, since no request will stop
     * it.
     */
    @Override
    public void onLoadMore(SwipeToRefreshLayout swipeToRefreshLayout) {
        if (followList.size() < totalCount) {
            pageIndex++;
            requestFocusList();
        } else {
            Toast.showToast(R.string.noData);
            swipeLayout.stopRefreshing();
        }
    }

    /**
     * The callback appends pages with addAll, so without this clear page one would be added again
     * after the rows already shown.
     */
    @Override
    public void onRefresh(SwipeToRefreshLayout swipeToRefreshLayout) {
        pageIndex = 1;
        followList.clear();
        requestFocusList();
    }

    /**
     * The first argument is true only when the swipe layout is not refreshing at the time of the
     * call.
     */
    private void requestFocusList() {
        BusinessRequestFactory.getFollowList(!swipeLayout.isRefreshing(), pageIndex, new MyFocusActivityFollowListCallback(this)).execute();
    }

    /**
     * Only a what equal to 1 closes the screen; other values are ignored.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(Session.Event event) {
        switch (event.what) {
            case 1:
                finish();
                break;
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    class FocusAdapter extends BaseAdapter {

        // 供列表项监听器访问所属的Activity
        final MyFocusActivity activity = MyFocusActivity.this;

        private List<UserBean> items;

        @Override
        public Object getItem(int position) {
            return getUser(position);
        }

        public FocusAdapter(List<UserBean> list) {
            items = list;
        }

        /**
         * A notify from either adapter rewrites the title with the current totalRecord.
         */
        @Override
        public void notifyDataSetChanged() {
            setTitle(getString(R.string.focus_title, totalRecord));
            super.notifyDataSetChanged();
        }

        @Override
        public int getCount() {
            return items.size();
        }

        public UserBean getUser(int position) {
            return items.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        /**
         * Rows are recycled, so every view state is set on each call, and fresh listeners bound to
         * this position's bean replace the previous row's.
         */
        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            Context context = parent.getContext();
            final View view;
            if (convertView == null) {
                view = View.inflate(context, R.layout.item_focus_new, null);
            } else {
                view = convertView;
            }
            final UserBean bean = getUser(position);

            ImageView avatar = ViewHolder.findView(view, R.id.user_avator);

            TextView nick = ViewHolder.findView(view, R.id.user_nick);
            nick.setText(bean.nick);

            ImageView sex = ViewHolder.findView(view, R.id.user_sex);
            sex.setImageDrawable(bean.isFemale() ? girl : boy);

            Picasso.with(context).load(Uri.parse(bean.avatar))
                    .placeholder(R.drawable.default_avatar)
                    .error(R.drawable.default_avatar)
                    .into(avatar);

            TextView tv1 = ViewHolder.findView(view, R.id.user_liveing);
            TextView tv2 = ViewHolder.findView(view, R.id.user_no_living);
            // INVISIBLE rather than GONE keeps both labels' space, so the row does not shift
            // between live and not live.
            if (bean.liveRoomId != 0) {
                tv1.setVisibility(View.VISIBLE);
                tv2.setVisibility(View.INVISIBLE);
            } else {
                tv1.setVisibility(View.INVISIBLE);
                tv2.setVisibility(View.VISIBLE);
            }
            TextView focusButton = ViewHolder.findView(view, R.id.btnFocus);
            if (bean.isFollowed()) {
                focusButton.setText(strCancel);
                focusButton.setTextColor(getResources().getColor(R.color.colorN));
            } else {
                focusButton.setText(focus);
                focusButton.setTextColor(getResources().getColor(R.color.colorM));
            }

            focusButton.setOnClickListener(new MyFocusActivityFocusAdapterFocusClickListener(this, bean));

            avatar.setOnClickListener(new MyFocusActivityFocusAdapterAvatarClickListener(this, bean));

            view.setOnClickListener(new MyFocusActivityFocusAdapterItemClickListener(this, bean));

            return view;
        }

        /**
         * The dialog's focus-state callback updates followList when the user follows or unfollows
         * from inside the dialog.
         */
        void showFocusDialog(UserBean user) {
            AudienceDialog.Builder builder = new AudienceDialog.Builder();
            builder.setUserId(user.userId);
            builder.setOnFocusStateChangedListener(new MyFocusActivityFocusAdapterFocusStateListener(this, user));
            builder.build().showDefault();
        }

        /**
         * The reply's branch is chosen by the activity-wide isRecommend flag, which is also sent
         * with the request, not by this bean's followed state.
         */
        final void toggleFocus(final UserBean bean) {
            BusinessRequestFactory.followUser(Long.valueOf(bean.userId), bean.userId, isRecommend,
                    new MyFocusActivityFocusAdapterFollowCallback(this, bean)).execute();
        }
    }

}
