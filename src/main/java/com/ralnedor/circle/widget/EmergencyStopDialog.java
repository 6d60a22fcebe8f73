/*
 * Confirmation dialog with two labelled buttons and no close button that counts down five seconds
 * and then cancels and closes itself. The seconds left are shown as text, and a ring drains from
 * 360 to 0 degrees over the same span. Handler messages with what 1 on the main looper tick once
 * per second, and a ValueAnimator drives the ring alongside them. On dismissal a flag is set so
 * that ticks already queued do nothing, and the animation is stopped. The views are found in
 * onCreateView and used from onStart onward.
 */
package com.ralnedor.circle.widget;

import android.animation.ValueAnimator;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.ralnedor.circle.R;
import com.ralnedor.foundation.widget.ToroidalView;

public class EmergencyStopDialog extends AlertDialog implements Handler.Callback {
    private TextView timeText;
    private int remainingSeconds;
    private Handler handler = new Handler(Looper.getMainLooper(), this);
    /**
     * The only guard against ticks after dismissal; queued messages are never removed from the
     * handler.
     */
    private boolean dismissed;
    private ValueAnimator animator;

    ToroidalView progressRing;

    public EmergencyStopDialog() {
        setTitleRes(R.string.room_064);
        setLabelResIds(new Integer[]{
                R.string.room_056,
                R.string.room_057
        });
        setCustomLayout(R.layout.dialog_emergency_stop);
        setCloseButtonEnabled(false);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = super.onCreateView(inflater, container, savedInstanceState);
        timeText = (TextView) v.findViewById(R.id.dialog_emergency_stop_time);
        progressRing = (ToroidalView)v.findViewById(R.id.prepare_live_circle);
        return v;
    }

    @Override
    public void onStart() {
        super.onStart();
        // Each onStart restarts the count at 5 and posts a new first tick one second later.
        remainingSeconds = 5;
        timeText.setText(String.valueOf(remainingSeconds));
        handler.sendEmptyMessageDelayed(1, 1000);

        // A null interpolator makes the animation linear. The duration is 5 × 1000 = 5000 ms, so
        // the ring reaches 0 degrees at the same moment as the last tick.
        animator = ValueAnimator.ofFloat(360, 0);
        animator.setDuration(remainingSeconds * 1000);
        animator.setInterpolator(null);
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                progressRing.setSweepAngle((Float) animation.getAnimatedValue());
            }
        });
        animator.start();
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        super.onDismiss(dialog);
        // Set after the parent's dismiss handling; end() jumps the ring to its final value of 0
        // and stops further updates.
        dismissed = true;
        if (animator != null) {
            animator.end();
        }
    }

    @Override
    public boolean handleMessage(Message msg) {
        switch (msg.what) {
            case 1:
                // Starting at 5, the ticks at 1 to 5 seconds show 4, 3, 2, 1 and 0. The fifth tick
                // runs the cancel handling and then dismisses, and no further tick is posted.
                if (!dismissed) {
                    --remainingSeconds;
                    timeText.setText(String.valueOf(remainingSeconds));
                    if (remainingSeconds > 0) {
                        handler.sendEmptyMessageDelayed(1, 1000);
                    } else {
                        // Runs the cancel path before dismissing, so a timeout goes through the
                        // same handling as a user cancel.
                        onCancel(getDialog());
                        dismissSafely();
                    }
                }
                break;
        }
        // Every message is reported as handled, including any what value other than 1.
        return true;
    }
}
