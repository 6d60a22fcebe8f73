/*
 * Runs two on-screen countdowns over a room container, both driven by one main-looper Handler.
 * Message 1 ticks a five-second prepare countdown with a shrinking ring and a stop button that
 * reports to a PrepareCallback. Message 2 ticks a ten-second stop-live countdown that first takes
 * the user down from the mic, and starting either countdown cancels the other. Room events counted
 * over EventBus decide whether startPrepare opens an EmergencyStopDialog instead of counting down.
 * attach must run before any start call, since the views are added to the container it stores.
 */
package com.ralnedor.circle.room.manager;

import android.animation.ValueAnimator;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.AbsoluteSizeSpan;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.ralnedor.circle.R;
import com.ralnedor.circle.room.RoomActivity;
import com.ralnedor.circle.util.StatisticsData;
import com.ralnedor.circle.widget.BaseDialog;
import com.ralnedor.circle.widget.EmergencyStopDialog;
import com.ralnedor.foundation.app.BaseToolbarActivity;
import com.ralnedor.foundation.thread.GlobalThreadQueue;
import com.ralnedor.foundation.utils.Dimension;
import com.ralnedor.foundation.widget.ToroidalView;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class MicPrepareManager implements Handler.Callback, View.OnClickListener, IManager
{
	private ViewGroup container;
	private View prepareView;
	ToroidalView prepareCircle;
	private TextView prepareTimeText;
	private Button prepareStopButton;

	private TextView stopLiveTimeText;

	/**
	 * For both counters, -1 means no countdown is running, and 0 or more is the value the next
	 * tick will show.
	 */
	private int prepareSeconds = -1;
	private int stopLiveSeconds = -1;
	private PrepareCallback callback;

	private Handler handler;

	private RoomActivity roomActivity;

	// while greater than zero, starting the countdown asks for confirmation first
	private int activeEventCount = 0;

	/**
	 * Non-null only while the confirmation dialog from startPrepare is open, which blocks another
	 * startPrepare.
	 */
	EmergencyStopDialog emergencyDialog;

	public MicPrepareManager(RoomActivity roomActivity)
	{
		this.roomActivity = roomActivity;

		// Callbacks run on the main looper, so the ticks in handleMessage touch views on the UI
		// thread.
		handler = new Handler(Looper.getMainLooper(), this);
	}

	@Override
	public IManager attach(RoomActivity activity, ViewGroup v, int position)
	{
		roomActivity = activity;
		container = v;

		// Registering is what lets onRoomEvent receive events; detach undoes it after stopping
		// both countdowns.
		EventBus.getDefault().register(this);

		return this;
	}

	@Override
	public void detach()
	{
		cancelStopLive();
		cancelPrepare();
		EventBus.getDefault().unregister(this);
	}

	@Override
	public void onClick(View v)
	{
		// Reports true to the callback, then resets the count and drops the pending tick, so no
		// later tick can also report false.
		if (!BaseToolbarActivity.isFastMultiClick(v))
		{
			if (callback != null)
				callback.onResult(true);

			prepareSeconds = -1;
			handler.removeMessages(1);
			prepareView.setVisibility(View.GONE);
		}
	}

	public void startPrepare(final PrepareCallback callback)
	{
		// Off the main looper, the call is re-posted through GlobalThreadQueue and this invocation
		// does nothing more; the other public start and cancel methods do the same.
		if (Looper.getMainLooper() != Looper.myLooper())
		{
			GlobalThreadQueue.getInstance().post(new Runnable()
			{
				@Override
				public void run()
				{
					startPrepare(callback);
				}
			});

			return;
		}

		if (stopLiveSeconds >= 0)
		{
			cancelStopLive();
		}

		// Ignored while a countdown is running or the dialog is open, so repeated calls don't
		// stack ticks or dialogs.
		if (prepareSeconds < 0 && emergencyDialog == null)
		{
			if (prepareView == null)
			{
				createPrepareView();
			}

			// With active events, the dialog replaces the countdown: button id 1 reports false,
			// any other id reports true, and prepareSeconds stays -1.
			if (activeEventCount > 0)
			{
				emergencyDialog = new EmergencyStopDialog();
				emergencyDialog.setOnButtonClickListener(new BaseDialog.OnButtonClickListener()
				{
					@Override
					public void onButtonClick(BaseDialog dialog, int id)
					{
						StatisticsData.trackRoomClick("fj_jjtz");

						emergencyDialog = null;

						if (id == 1)
						{
							if (callback != null)
								callback.onResult(false);
						}
						else
						{
							if (callback != null)
								callback.onResult(true);
						}
					}
				}).showDefault();

				return;
			}

			prepareSeconds = 5;

			// Sweeps the ring from 360 to 0 degrees over 5000 ms, linearly because the
			// interpolator is null, matching the five one-second steps between ticks.
			ValueAnimator valueAnimator = ValueAnimator.ofFloat(360.0f, 0.0f);
			valueAnimator.setDuration(5000L);
			valueAnimator.setInterpolator(null);
			valueAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener()
			{
				@Override
				public void onAnimationUpdate(ValueAnimator animation)
				{
					prepareCircle.setSweepAngle((Float) animation.getAnimatedValue());
				}
			});
			valueAnimator.start();

			prepareView.setVisibility(View.VISIBLE);

			prepareTimeText.setText(String.valueOf(prepareSeconds));
			// The first tick is only queued, not run here, so callback is assigned below before
			// handleMessage reads it.
			handler.sendEmptyMessage(1);

			this.callback = callback;
		}
	}

	public void cancelPrepare()
	{
		if (Looper.getMainLooper() != Looper.myLooper())
		{
			GlobalThreadQueue.getInstance().post(new Runnable()
			{
				@Override
				public void run()
				{
					cancelPrepare();
				}
			});

			return;
		}

		// Only an active countdown is torn down, and the callback is not called.
		if (prepareSeconds >= 0)
		{
			if (prepareView != null)
				prepareView.setVisibility(View.GONE);

			prepareSeconds = -1;
			handler.removeMessages(1);

			if (emergencyDialog != null)
			{
				emergencyDialog.dismiss();
				emergencyDialog = null;
			}
		}
	}

	public void startStopLive()
	{
		if (Looper.getMainLooper() != Looper.myLooper())
		{
			GlobalThreadQueue.getInstance().post(new Runnable()
			{
				@Override
				public void run()
				{
					startStopLive();
				}
			});

			return;
		}

		if (prepareSeconds >= 0)
		{
			cancelPrepare();
		}

		if (stopLiveSeconds < 0)
		{
			if (stopLiveTimeText == null)
			{
				createStopLiveView();
			}

			stopLiveSeconds = 10;

			// The user is taken down from the mic as soon as this countdown starts, not when it
			// reaches zero.
			roomActivity.getMicManager().setDownMic((MicManager.MicOperationCallback) null);

			stopLiveTimeText.setVisibility(View.VISIBLE);
			updateStopLiveText(stopLiveSeconds);

			handler.sendEmptyMessage(2);
		}
	}

	public void cancelStopLive()
	{
		if (Looper.getMainLooper() != Looper.myLooper())
		{
			GlobalThreadQueue.getInstance().post(new Runnable()
			{
				@Override
				public void run()
				{
					cancelStopLive();
				}
			});

			return;
		}

		if (stopLiveSeconds >= 0)
		{
			if (stopLiveTimeText != null)
				stopLiveTimeText.setVisibility(View.GONE);

			stopLiveSeconds = -1;
			handler.removeMessages(2);
		}
	}

	@Override
	public boolean handleMessage(Message msg)
	{
		switch (msg.what)
		{
		// Starting from 5, the ticks show 5, 4, 3, 2, 1, 0 one second apart. After showing 0 the
		// count becomes -1, the view hides and the callback gets false, about five seconds after
		// the start.
		case 1:
			StatisticsData.trackRoomClick("fj_msd_lksm");

			prepareTimeText.setText(String.valueOf(prepareSeconds));
			prepareSeconds--;

			if (prepareSeconds >= 0)
			{
				handler.sendEmptyMessageDelayed(1, 1000L);
			}
			else
			{
				prepareView.setVisibility(View.GONE);

				if (callback != null)
					callback.onResult(false);
			}

			break;

		// The same pattern starting from 10: eleven ticks show 10 down to 0, then the text hides,
		// and no callback is involved.
		case 2:
			StatisticsData.trackRoomClick("fj_msd_lkxm");

			updateStopLiveText(stopLiveSeconds);
			stopLiveSeconds--;

			if (stopLiveSeconds >= 0)
			{
				handler.sendEmptyMessageDelayed(2, 1000L);
			}
			else
			{
				stopLiveTimeText.setVisibility(View.GONE);
			}

			break;
		}

		return true;
	}

	@Subscribe(threadMode = ThreadMode.MAIN)
	public void onRoomEvent(RoomActivity.Event event)
	{
		// Type 1 raises the count and every other type lowers it, floored at zero so an unmatched
		// lowering can't make it negative.
		if (event.type == 1)
		{
			activeEventCount++;
		}
		else
		{
			activeEventCount--;

			if (activeEventCount < 0)
				activeEventCount = 0;
		}
	}

	private void createPrepareView()
	{
		// Inflated without a parent, then added centered at 240 dp wide and kept hidden until
		// startPrepare shows it.
		prepareView = ViewGroup.inflate(roomActivity, R.layout.dialog_mic_prepare, null);
		FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(Dimension.dpToPx(240.0f), ViewGroup.LayoutParams.WRAP_CONTENT);
		layoutParams.gravity = Gravity.CENTER;
		container.addView(prepareView, layoutParams);

		prepareCircle = (ToroidalView) prepareView.findViewById(R.id.prepare_live_circle);
		prepareTimeText = (TextView) prepareView.findViewById(R.id.dialog_prepare_time);
		prepareStopButton = (Button) prepareView.findViewById(R.id.dialog_prepare_stop);
		prepareStopButton.setOnClickListener(this);

		prepareView.setVisibility(View.GONE);
	}

	private void createStopLiveView()
	{
		// Inflating with the container as root attaches the layout to it, so the text view is then
		// looked up through the container.
		ViewGroup.inflate(roomActivity, R.layout.room_layout_prepare_stop_live, container);
		stopLiveTimeText = (TextView) container.findViewById(R.id.room_prepare_stop_live_time);

		FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		layoutParams.gravity = Gravity.CENTER;
		stopLiveTimeText.setLayoutParams(layoutParams);

	}

	private void updateStopLiveText(int sec)
	{
		// Only the appended digits get the 40 dp size: with a prefix of length n and sec 10, the
		// span covers n to n+2.
		SpannableStringBuilder ssb = new SpannableStringBuilder(roomActivity.getString(R.string.room_058));
		int startSecIndex = ssb.length();
		ssb.append(String.valueOf(sec));
		int endSecIndex = ssb.length();
		ssb.setSpan(new AbsoluteSizeSpan(Dimension.dpToPx(40.0F)), startSecIndex, endSecIndex, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

		stopLiveTimeText.setText(ssb);
	}

	public interface PrepareCallback
	{
		/**
		 * Receives true from the stop button or a dialog button other than id 1, and false when
		 * the countdown ends or dialog button id 1 is pressed.
		 */
		void onResult(boolean cancelled);
	}
}
