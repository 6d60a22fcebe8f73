/*
 * Shows a popup list of people who have asked to join a circle, and lets the viewer approve or
 * refuse each request or all of them at once. Rows are fetched one page at a time through
 * queryJoinApply, using circleId, page and pageSize. A fetch runs when the view is created, on
 * pull-to-refresh and on pull-to-load-more, and its result goes to a separate callback object that
 * is handed this fragment. Row buttons, avatars and the batch button pass their clicks to listener
 * classes, which come back through confirmAudit, confirmBatchAudit or openAudienceDialog. While
 * the fragment is open it is registered on the EventBus, and it posts room events of type 1 on
 * opening and type 2 on dismissal.
 */
package com.ralnedor.circle.activity.user.options.fragment;

import android.content.Context;
import android.content.DialogInterface;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.text.format.Time;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import butterknife.BindColor;
import butterknife.BindDrawable;
import butterknife.BindString;

import com.squareup.picasso.Picasso;
import com.ralnedor.circle.R;
import com.ralnedor.circle.bean.UserBean;
import com.ralnedor.circle.http.BusinessRequestFactory;
import com.ralnedor.circle.room.RoomActivity;
import com.ralnedor.circle.session.Session;
import com.ralnedor.circle.util.StatisticsData;
import com.ralnedor.circle.widget.AlertDialog;
import com.ralnedor.circle.widget.AlertDialogFactory;
import com.ralnedor.circle.widget.AudienceDialog;
import com.ralnedor.circle.widget.PopupFragment;
import com.ralnedor.circle.widget.Toast;
import com.ralnedor.foundation.utils.ViewHolder;
import com.ralnedor.foundation.widget.swipelayout.OnRefreshListener;
import com.ralnedor.foundation.widget.swipelayout.SwipeToRefreshLayout;
import com.ralnedor.foundation.widget.swipelayout.extra.PullToLoadMoreFooter;
import com.ralnedor.foundation.widget.swipelayout.extra.PullToRefreshHeader;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class AddCircleListFragment extends PopupFragment implements OnRefreshListener {

    @BindColor(R.color.defaultButtonBackground)
    int colorBlue;
    @BindDrawable(R.drawable.selector_button_bg_two)
    Drawable btnBgWhite;
    @BindDrawable(R.drawable.selector_button_bg_default)
    Drawable btnBgBlue;
    @BindString(R.string.addCircleManage002)
    String strAllThrough;
    @BindString(R.string.addCircleManage003)
    String strAllRefuse;
    @BindString(R.string.addCircleManage004)
    String strThrough;
    @BindString(R.string.addCircleManage005)
    String strRefuse;
    LinearLayout noDataLayout;
    ListView listView;
    SwipeToRefreshLayout refreshLayout;
    /**
     * The adapter keeps no copy of its own. It reads users directly, so its count and rows follow
     * every change made to that list.
     */
    ListAdapter adapter = new ListAdapter();
    List<UserBean> users = new ArrayList<>();
    int totalRecord;
    AddCircleListCallback callback;
    /**
     * page counts from 1. pageCount starts at 0, and while it stays 0, onLoadMore treats every
     * further page as past the end.
     */
    int page = 1;
    int pageCount = 0;
    private int pageSize = 20;
    private TextView applyButton;
    private Long circleId;
    /**
     * These two formats are used by formatRelativeTime: the full date when the year differs,
     * month-day when only the month or day differs.
     */
    SimpleDateFormat fullDateFormat = new SimpleDateFormat("yyyy-MM-dd");
    SimpleDateFormat monthDayFormat = new SimpleDateFormat("MM-dd");

    /**
     * Static entry point that gives code outside this class a way to reach the private
     * showAudienceDialog.
     */
    static void openAudienceDialog(AddCircleListFragment fragment, UserBean userBean) {
        fragment.showAudienceDialog(userBean);
    }

    public void setCircleId(Long circleId) {
        this.circleId = circleId;
    }

    public void setTotalRecord(int totalRecord) {
        this.totalRecord = totalRecord;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        StatisticsData.trackRoomClick("fj_qzmp_jqqq");
        super.onCreate(savedInstanceState);
        this.setTitle(getString(R.string.myCircle027));
        // Event(1) is posted before this fragment registers, so the fragment is not among that
        // event's receivers.
        EventBus.getDefault().post(new RoomActivity.Event(1));
        EventBus.getDefault().register(this);
    }

    @Override
    protected View createContentView(Context context) {
        final View view = this.getLayoutInflater(getArguments()).inflate(R.layout.fragment_addrequest_list, null);
        refreshLayout = (SwipeToRefreshLayout) view.findViewById(R.id.addcircle_list_refresh);
        refreshLayout.setHeader(new PullToRefreshHeader());
        refreshLayout.setFooter(new PullToLoadMoreFooter());
        refreshLayout.setMode(1);
        refreshLayout.setOnRefreshListener(this);
        noDataLayout = (LinearLayout) view.findViewById(R.id.addcircle_list_nodata);
        listView = (ListView) view.findViewById(R.id.addcircle_list_list);
        applyButton = (TextView) view.findViewById(R.id.addcircle_list_apply);
        // The batch listener gets the session user's quan id, read when the view is created,
        // rather than the circleId field set through setCircleId.
        Long circleId = Session.getInstance().getUser().getQuanId();
        applyButton.setOnClickListener(new AddCircleListFragmentApproveAllClickListener(this, circleId));
        return view;
    }

    public void showFragment(FragmentManager fragmentManager) {
        // The class name is the fragment tag, so every instance shown this way uses the same tag.
        final String tag = this.getClass().getName();
        show(fragmentManager, tag);
    }

    @Override
    public void onGoBackClick(View v) {
        // dismissAllowingStateLoss lets the popup close even after the host has saved its state.
        this.dismissAllowingStateLoss();
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The first page is requested only here, after createContentView has assigned
        // refreshLayout, which loadData reads.
        loadData();
    }

    @Override
    public void onLoadMore(SwipeToRefreshLayout swipeToRefreshLayout) {
        // page is raised before the bound check and stays raised when the check fails. With
        // pageCount 0, page goes from 1 to 2, 2 > 0 fails, and the no-data toast shows while the
        // swipe indicator is stopped.
        page++;
        if (page <= pageCount) {
            loadData();
        } else {
            Toast.showToast(R.string.noData);
            swipeToRefreshLayout.stopRefreshing();
        }
    }

    @Override
    public void onRefresh(SwipeToRefreshLayout swipeToRefreshLayout) {
        // Refresh restarts at page 1 and empties users first, so the fetched first page is not
        // added after the old rows.
        page = 1;
        users.clear();
        loadData();
    }

    protected View getItemView(int position, View convertView, ViewGroup parent, UserBean userBean) {
        final Context context = parent.getContext();
        // A ViewHolder keeps references to children views to avoid unnecessary calls
        // to findViewById() on each row.
        if (convertView == null) {
            // Inflating with the parent but without attaching lets the row take its layout params
            // from the list.
            convertView = LayoutInflater.from(context).inflate(R.layout.item_addrequest_list, parent, false);
        }
        final ImageView ivAudienceAvatar = (ImageView) ViewHolder.findView(convertView, R.id.ivAudienceAvatar);
        final TextView tvAudienceName = (TextView) ViewHolder.findView(convertView, R.id.tvAudienceName);
        final ImageView ivAudienceSex = (ImageView) ViewHolder.findView(convertView, R.id.ivAudienceSex);
        final TextView applyDate = (TextView) ViewHolder.findView(convertView, R.id.add_circle_date);
        final TextView btnStop = (TextView) ViewHolder.findView(convertView, R.id.btnStop);
        final TextView btnKickOut = (TextView) ViewHolder.findView(convertView, R.id.btnKickOut);
        // The avatar URL is read from users at position, which is the same bean as userBean when
        // the adapter calls this method.
        Picasso.with(getContext()).load(Uri.parse(users.get(position).avatar)).placeholder(R.drawable.default_avatar).error(R.drawable.default_avatar).into(ivAudienceAvatar);
        tvAudienceName.setText(userBean.nick);
        if (userBean.isFemale()) {
            ivAudienceSex.setImageResource(R.drawable.ic_girl);
        } else {
            ivAudienceSex.setImageResource(R.drawable.ic_boy);
        }
        applyDate.setText(formatRelativeTime(userBean.reqTime));
        // Listeners are rebuilt on every bind because a recycled row would otherwise keep the
        // position and bean of the row it last showed.
        btnStop.setOnClickListener(new AddCircleListFragmentApproveClickListener(this, position, userBean));
        btnKickOut.setOnClickListener(new AddCircleListFragmentRefuseClickListener(this, position, userBean));
        ivAudienceAvatar.setOnClickListener(new AddCircleListFragmentAvatarClickListener(this, userBean));
        return convertView;
    }

    /**
     * The single and batch operation codes share the values 0 for approve and 1 for refuse,
     * matching the operate values described on AddCircleListCallback.
     */
    final static int APPLY_THROUGH = 0;
    final static int APPLY_REFUSE = 1;
    final static int APPLY_BATCH_THROUGH = 0;
    final static int APPLY_BATCH_REFUSE = 1;

    /**
     * 处理单个用户(通过申请、拒绝申请)
     */
    final void confirmAudit(int position, UserBean userBean, int operate) {
        // An operate value other than the two constants leaves the title and message empty.
        String title = "";
        String message = "";
        if (operate == APPLY_THROUGH) {
            title = getContext().getString(R.string.addCircleManage006);
            message = getContext().getString(R.string.addCircleManage007, userBean.nick);
        } else if (operate == APPLY_REFUSE) {
            title = getContext().getString(R.string.addCircleManage008);
            message = getContext().getString(R.string.addCircleManage009, userBean.nick);
        }
        final AlertDialog dialog = AlertDialogFactory
                .createOkCancelDialog(title, message).setTitle(title);
        // The dialog listener gets the position and the operation, but not the bean.
        dialog.setOnButtonClickListener(new AddCircleListFragmentAuditDialogListener(this, position, operate));
        dialog.showDefault();
    }

    /**
     * 批量处理申请者
     */
    final void confirmBatchAudit(int operate, long circleId) {
        String title = "";
        String message = "";
        if (operate == APPLY_BATCH_THROUGH) {
            title = getContext().getString(R.string.addCircleManage010);
            message = getContext().getString(R.string.addCircleManage011);
        } else if (operate == APPLY_BATCH_REFUSE) {
            title = getContext().getString(R.string.addCircleManage012);
            message = getContext().getString(R.string.addCircleManage013);
        }
        final AlertDialog dialog = AlertDialogFactory
                .createOkCancelDialog(title, message).setTitle(title);
        dialog.setOnButtonClickListener(new AddCircleListFragmentBatchAuditDialogListener(this, operate, circleId));
        dialog.showDefault();
    }

    private void loadData() {
        boolean showLoading = false;
        // The request shows its own loading display only when the swipe layout is not already
        // showing a refresh indicator.
        if (!refreshLayout.isRefreshing()) {
            showLoading = true;
        }
        BusinessRequestFactory
                .queryJoinApply(showLoading, circleId, page, pageSize
                        , new AddCircleListFragmentJoinApplyListCallback(this, showLoading)).execute();
    }

    private void showAudienceDialog(UserBean userBean) {
        AudienceDialog.Builder builder = new AudienceDialog.Builder();
        // Only the user id is passed to the audience dialog.
        builder.setUserId(userBean.userId);
        final AudienceDialog audienceDialog = builder.build();
        audienceDialog.showDefault();
    }

    /**
     * 房间内操作回调
     *
     * @param callback
     */
    public void setCallback(AddCircleListCallback callback) {
        this.callback = callback;
    }

    public interface AddCircleListCallback {
        /**
         * @param operate       0：通过   1：拒绝
         * @param totalRecord   被操作对象的数量
         */
        void onActionDone(int operate, int totalRecord);
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        super.onDismiss(dialog);
        EventBus.getDefault().post(new RoomActivity.Event(2));
        // Unregistering here balances the register call in onCreate. Event(2) is posted while
        // still registered, but onRoomEvent ignores type 2.
        EventBus.getDefault().unregister(this);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onRoomEvent(RoomActivity.Event event) {
        int type = event.type;
        // Only room event type 3 has an effect here: it closes the popup. Other types are ignored.
        switch (type) {
            case 3: {
                this.dismissSafely();
                break;
            }
        }
    }

    public String formatRelativeTime(long stamp) {
        long cur = System.currentTimeMillis();
        // Both instants are split into calendar fields in GMT+8, and the branches below compare
        // those fields, not elapsed time. A request at 23:00 on Dec 31 seen at 01:00 on Jan 1
        // gives year 1, so the full date is shown.
        Time timeCur = new Time("GMT+8");
        timeCur.set(cur);
        Time timeStamp = new Time("GMT+8");
        timeStamp.set(stamp);
        int year = timeCur.year - timeStamp.year;
        int month = timeCur.month - timeStamp.month;
        int monthDay = timeCur.monthDay - timeStamp.monthDay;
        int hour = timeCur.hour - timeStamp.hour;
        String str;
        if (year > 0) {
            str = fullDateFormat.format(stamp);
        } else if (month > 0) {
            str = monthDayFormat.format(stamp);
        } else if (monthDay > 0) {
            str = monthDayFormat.format(stamp);
        } else if (hour > 0) {
            // Example: a request at 10:50 seen at 12:10 the same day gives an hour field
            // difference of 2. diff is 80 minutes, and ceil(1.33) is 2, so the hours string is
            // shown with 2. A request at 11:50 seen at 12:10 gives ceil(0.33) = 1, so the minutes
            // string is shown with 20.
            long diff = cur - stamp;
            long hours = (long) Math.ceil(diff / 60 / 60 / 1000f);
            if(hours > 1) {
                str = getString(R.string.addCircleManage018, hours);
            } else{
                // elapsed minutes, not the difference of the clock's minute fields
                str = getString(R.string.addCircleManage017, (int) (diff / 60 / 1000));
            }
        } else {
            // This case is reached when the hour field is the same, for example 12:01 seen at
            // 12:40, whatever the minutes between.
            str = getString(R.string.addCircleManage016);
        }
        return str;
    }

    /**
     * Inner adapter whose rows are drawn by the fragment's getItemView, using the bean at the same
     * index in users.
     */
    class ListAdapter extends BaseAdapter {

        private ListAdapter() {
        }

        @Override
        public Object getItem(int position) {
            return getUser(position);
        }

        @Override
        public void notifyDataSetChanged() {
            super.notifyDataSetChanged();
        }

        @Override
        public int getCount() {
            return users.size();
        }

        public UserBean getUser(int position) {
            return users.get(position);
        }

        @Override
        public long getItemId(int position) {
            // The row id is simply the position, so ids do not stay with a user when the list is
            // refreshed or changes.
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            return AddCircleListFragment.this.getItemView(position, convertView, parent, getUser(position));
        }
    }
}
