/*
 * Shows the logged-in user's notifications in a pull-to-refresh list, first from the local
 * MessageDao cache and then from the server. onCreate registers with EventBus, builds the views
 * and fills the list from the database, then loadData asks the server for messages after the
 * latest stored id. New items are parsed, saved to the database and put in front of the cached
 * ones in one list object that the activity and its adapter share. Tapping a row shows its content
 * in a dialog and, for unread items, marks it read on the server, then in memory and in the
 * database.
 */
package com.ralnedor.circle.activity.user.options;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.webkit.WebView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.ralnedor.circle.R;
import com.ralnedor.circle.app.ToolbarActivity;
import com.ralnedor.circle.bean.NotificationBean;
import com.ralnedor.circle.dao.MessageDao;
import com.ralnedor.circle.http.BusinessRequestFactory;
import com.ralnedor.circle.session.Session;
import com.ralnedor.circle.util.StatisticsData;
import com.ralnedor.circle.widget.AlertDialog;
import com.ralnedor.foundation.app.BaseToolbarActivity;
import com.ralnedor.foundation.net.HttpCallbackEmptyImplements;
import com.ralnedor.foundation.net.MSHttpException;
import com.ralnedor.foundation.net.MSHttpRequest;
import com.ralnedor.foundation.utils.ViewHolder;
import com.ralnedor.foundation.widget.swipelayout.OnRefreshListener;
import com.ralnedor.foundation.widget.swipelayout.SwipeToRefreshLayout;
import com.ralnedor.foundation.widget.swipelayout.extra.PullToRefreshHeader;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONArray;
import org.json.JSONObject;

public class NotificationActivity extends ToolbarActivity implements OnRefreshListener{
	private ListView listView;// listView 控件
	SwipeToRefreshLayout refreshLayout;// 刷新控件
	LinearLayout emptyView;// listView 没有数据时显示的 View
	/**
	 * This list object is replaced once in initViews and then handed to the adapter, so later
	 * updates must change its contents in place; assigning a new list here would leave the adapter
	 * showing the old one.
	 */
	List<NotificationBean> notifications = new ArrayList<>();// list 数据对象
	NotificationAdapter adapter;// adapter 数据适配器
	int screenWidth;// 屏幕宽度
	MessageDao messageDao;// 消息对象
	/**
	 * Passed to getMsgList so the server returns only messages newer than the ones already stored.
	 */
	private String lastId;// 最后一条信息的ID
	/**
	 * The pattern always gives 19 characters, with HH:mm:ss as the last 8, which getView relies on
	 * to split day and time.
	 */
	private SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy.MM.dd HH:mm:ss");// 时间格式化
	/**
	 * Read once when the activity object is built, so a user must already be in the Session at
	 * that point.
	 */
	String userId = String.valueOf(Session.getInstance().getUser().getUid());
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Paired with the unregister in onDestroy, so a Session event can close this screen at any
		// time while it exists.
		EventBus.getDefault().register(this);
		setContentView(R.layout.activity_notification);
		// Kept only to size the WebView inside the notification dialog.
		screenWidth = ((WindowManager) getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay().getWidth();
		initViews();
		// Must run after initViews, because loadData reads refreshLayout, lastId, messageDao and
		// the adapter set up there.
		loadData();
	}

	/**
	 * 获取到的消息数据转成 List<NotificationBean>
	 */
	private List<NotificationBean> parseNotifications(JSONArray notificationsJson) {
		List<NotificationBean> notifications = new ArrayList<>();
		int length = notificationsJson.length();
		for (int i = 0; i < length; i++) {
			// Each array element is expected to be a JSON object; the beans keep the server's
			// order.
			JSONObject item = (JSONObject) notificationsJson.opt(i);
			NotificationBean bean = new NotificationBean(item);
			notifications.add(bean);
		}
		return notifications;
	}

	/**
	 * 页面中的控件初始化
	 */
	private void initViews() {
		setTitle(getString(R.string.userOptions006));
		listView = (ListView) findViewById(R.id.notification_list);
		refreshLayout = (SwipeToRefreshLayout) findViewById(R.id.swipeLayout);
		refreshLayout.setHeader(new PullToRefreshHeader());
		refreshLayout.setMode(3);
		refreshLayout.setOnRefreshListener(this);
		emptyView = (LinearLayout) findViewById(R.id.item_nodatas);
		adapter = new NotificationAdapter(this);
		messageDao = new MessageDao();
		// The list now holds the cached notifications; the empty view is chosen from its size
		// before any network result arrives.
		notifications = messageDao.getNotifications(userId);// 从数据库中读取当前登录账号下的信息
		if (notifications.size()>0) {
			emptyView.setVisibility(View.GONE);
		} else {
			emptyView.setVisibility(View.VISIBLE);
		}
		adapter.setNotifications(notifications);
		listView.setAdapter(adapter);
		lastId = messageDao.getLatestNotificationId(userId);// 查找最后一条消息的id，用于刷新数据时获取其还未保存的信息
	}

	/**
	 * 加载消息数据
	 */
	private void loadData() {
		// On the first load no pull gesture is active, so the request shows its own loading
		// indicator; on a pull refresh it does not, and onSuccess stops the refresh animation
		// instead.
		boolean showLoading = !refreshLayout.isRefreshing();
		BusinessRequestFactory.getMsgList(showLoading, lastId, new HttpCallbackEmptyImplements() {
			@Override
			public void onSuccess(MSHttpRequest msHttpRequest) {
				super.onSuccess(msHttpRequest);
				if (!showLoading) {
					refreshLayout.stopRefreshing();
				}
			}

			@Override
			public void onResponse(MSHttpRequest request, Object data) {// 请求数据返回成功
				JSONArray jsonArray = (JSONArray) data;
				// This local list shadows the field, so the merge below builds the new order here
				// before copying it into the shared list.
				List<NotificationBean> notifications = NotificationActivity.this.parseNotifications(jsonArray);// 解析数据
				messageDao.insertNotifications(notifications);// 将数据插入数据库
				// Example: cached list [C, B] and new items [E, D] give [E, D, C, B], newest
				// first.
				notifications.addAll(NotificationActivity.this.notifications);// 新数据在前，原有数据在后
				NotificationActivity.this.notifications.clear();// 清除原有的数据
				NotificationActivity.this.notifications.addAll(notifications);// 新添加的信息存入
				// Only the temporary list is cleared; the shared list already holds its own
				// references to the beans.
				notifications.clear();
				if (NotificationActivity.this.notifications.size()>0) {
					emptyView.setVisibility(View.GONE);
				} else {
					emptyView.setVisibility(View.VISIBLE);
				}
				adapter.notifyDataSetChanged();
			}

			@Override
			public void onFailure(MSHttpRequest request, MSHttpException msHttpException, Object data) {
				msHttpException.printStackTrace();
			}
		}).execute();
	}

	// implements OnRefreshListener 接口方法
	@Override
	public void onLoadMore(SwipeToRefreshLayout swipeToRefreshLayout) {
	}

	@Override
	public void onRefresh(SwipeToRefreshLayout swipeToRefreshLayout) {
		// Read again because the last load may have inserted newer messages, which would otherwise
		// be fetched twice.
		lastId = messageDao.getLatestNotificationId(userId);// 从数据库中找到最后一条信息的id
		loadData();// 刷新数据
	}

	@Subscribe(threadMode = ThreadMode.MAIN)
	public void onEventMainThread(Session.Event event) {
		// Only an event whose what is 1 closes the screen; other Session events are ignored.
		if (1 == event.what) {
			finish();
		}
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		EventBus.getDefault().unregister(this);
	}

	/**
	 * Inner class, so it uses the activity's dateFormat, screenWidth, messageDao, refreshLayout
	 * and adapter fields directly.
	 */
	class NotificationAdapter extends BaseAdapter {
		private Context context;
		List<NotificationBean> notifications;

		public NotificationAdapter(Context context) {
			this.context = context;
		}

		public void setNotifications(List<NotificationBean> notifications) {
			this.notifications = notifications;
		}

		@Override
		public int getCount() {
			// setNotifications must be called before the adapter is attached, since this
			// dereferences the list.
			return notifications.size();
		}

		public NotificationBean getNotification(int position) {
			return notifications.get(position);
		}

		@Override
		public Object getItem(int position) {
			return getNotification(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {

			// Rows are recycled, so every field below is set on each call, including both read and
			// unread branches, to avoid showing a previous row's state.
			if (convertView == null) {
				convertView = LayoutInflater.from(context).inflate(R.layout.item_notificcation, parent, false);
			}
			LinearLayout notification_linear = ViewHolder.findView(convertView, R.id.msg_linear);
			final ImageView notification_img = ViewHolder.findView(convertView, R.id.notification_img);
			final TextView notification_title = ViewHolder.findView(convertView, R.id.notification_title);
			final TextView notification_time_day = ViewHolder.findView(convertView, R.id.notification_time_day);
			final TextView notification_time_second = ViewHolder.findView(convertView, R.id.notification_time_second);
			final NotificationBean bean = notifications.get(position);
			if (bean.isRead()) {
				notification_img.setImageResource(R.drawable.msg_read);
				notification_title.setTextColor(getResources().getColor(R.color.defaultHintText));
			} else {
				notification_img.setImageResource(R.drawable.msg_unread);
				notification_title.setTextColor(getResources().getColor(R.color.colorTextTitle));
			}

			// getCreateTime is treated as milliseconds since the epoch.
			String date = dateFormat.format(new Date(bean.getCreateTime()));
			notification_title.setText(bean.getTitle());
			int dateLength = date.length();
			// For a 19-character string this is substring(11, 19), the HH:mm:ss part.
			String dateTime = date.substring(dateLength -8,dateLength);
			notification_time_second.setText(dateTime);
			// Removing the time leaves the day plus a trailing space, which trim drops.
			String day = date.replace(dateTime, "");
			notification_time_day.setText(day.trim());

			notification_linear.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					// The tap is tracked before the multi-click check, so every tap is counted
					// even when no dialog opens.
					if (bean.isRead()) {
						StatisticsData.trackMyView("wd_xxzx_ydxx");//已读信息
					} else {
						StatisticsData.trackMyView("wd_xxzx_wdxx");//未读信息
					}
					if(!BaseToolbarActivity.isFastMultiClick(refreshLayout)){
						String tile = getString(R.string.notificationTitle);
						String title = bean.getTitle();
						String content = bean.getContent();
						AlertDialog alertDialog = new AlertDialog();
						alertDialog.setTitle(tile);
						alertDialog.setMessage(title);
						WebView description = new WebView(NotificationActivity.this);
						description.loadData(content, "text/html; charset=UTF-8", null);
						alertDialog.setCustomView(description);
						// Example: on a 1080-pixel-wide screen the WebView is 270 high with a 72
						// bottom margin and 54 side margins.
						LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, screenWidth/4);
						layoutParams.bottomMargin = screenWidth/15;
						layoutParams.leftMargin = screenWidth/20;
						layoutParams.rightMargin = screenWidth/20;
						description.setLayoutParams(layoutParams);
						alertDialog.setLabelResIds(new Integer[] {R.string.ok});
						alertDialog.showDefault();
						// Local state changes only in onResponse, so if the request fails the row
						// stays unread and a later tap sends it again.
						if (!bean.isRead()) {
							final String msgId = String.valueOf(bean.getId());
							BusinessRequestFactory.markMessageRead(msgId,new HttpCallbackEmptyImplements() {
										@Override
										public void onSuccess(MSHttpRequest msHttpRequest) {
											super.onSuccess(msHttpRequest);
										}

										@Override
										public void onResponse(MSHttpRequest request, Object data) {
											bean.setRead(true);
											// notifications here is the adapter's list, the same
											// object as the activity's list, so both see the
											// change.
											notifications.set(position, bean);
											messageDao.markAsRead(msgId, userId);
											adapter.notifyDataSetChanged();

										}

										@Override
										public void onFailure(MSHttpRequest request, MSHttpException msHttpException, Object data) {
											msHttpException.printStackTrace();
										}
									}).execute();
						}
					}
				}
			});

			return convertView;
		}
	}
}
