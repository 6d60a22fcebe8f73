/*
 * Animates a view's vertical scroll from startPosition to endPosition over 200 ms by reposting
 * itself every 16 ms. Each run computes the offset from the elapsed time through a decelerating
 * curve. The animation ends, calling the finish listener, once the target is reached or stop() is
 * called.
 */
package com.ralnedor.foundation.widget.swipelayout.helper;

import android.view.View;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.Interpolator;

public class SmoothScrollHelper implements Runnable{

	private int startPosition,endPosition,currentPosition;
	private View view;
	private Interpolator interpolator =new DecelerateInterpolator();
	private long startTime = -1;
	private boolean running = true;
	private OnFinishListener finishListener;
	private OnScrollListener scrollListener;
	public SmoothScrollHelper(View view,int startPosition,int endPosition) {
		this.view = view;
		// Starts one off the target so that the first run, which only records the start time, does
		// not end the animation.
		this.currentPosition =  endPosition -1;
		this.startPosition = startPosition;
		this.endPosition = endPosition;
	}
	
	public void setFinishListener(OnFinishListener finishListener) {
		this.finishListener = finishListener;
	}
	@Override
	public void run() {
		if (startTime == -1) {
			startTime = System.currentTimeMillis();
		} else {
			// Elapsed time in thousandths of the 200 ms span. After 100 ms it is 500, which the
			// interpolator turns into 0.75; with start 0 and end -300 the view scrolls to -225.
			// From 200 ms on the value clamps to 1000 and lands exactly on -300.
			long normalizedTime = 1000l * (System.currentTimeMillis() - startTime) / 200;  
            // 使归一化时间在0-1之间
            normalizedTime = Math.max(Math.min(normalizedTime, 1000), 0);
            final float X = startPosition - endPosition;
            int deltaX = Math.round(interpolator.getInterpolation(normalizedTime / 1000f) * X);
            currentPosition = startPosition - deltaX;
			view.scrollTo( 0,currentPosition );
			if (scrollListener!=null) {
				scrollListener.onScroll(currentPosition);
			}
		}
		if (!running || currentPosition == endPosition) {
			stop();
		} else {
			view.postDelayed(this, 16);
		}
	}


	public void stop() {
		running = false;
		view.removeCallbacks(this);
		if (finishListener != null) {
			finishListener.onFinish();
		}
	}
	
	public interface OnFinishListener{
		public void onFinish();
	}
	
	public interface OnScrollListener{
		public void onScroll(int position);
	}

}
