/*
 * A SurfaceView that sizes itself to a video's aspect ratio once setVideoSize has given a size,
 * and hides itself during background play; onMeasure reports whatever measureVideo computed.
 */
package com.ralnedor.circle.room.video;

import android.content.Context;
import android.view.SurfaceView;
import android.view.View;

public class KSYVideoSurfaceView extends SurfaceView {
    private int videoWidth;
    private int videoHeight;
    private int measuredWidth;
    private int measuredHeight;

    public KSYVideoSurfaceView(Context context) {
        super(context);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        measureVideo(widthMeasureSpec, heightMeasureSpec);
        setMeasuredDimension(measuredWidth, measuredHeight);
    }

    /** In the background only the sound plays: the video surface is hidden. */
    public void setBackgroundPlay(boolean background) {
        setVisibility(background ? View.INVISIBLE : View.VISIBLE);
    }

    public void setVideoSize(int width, int height) {
        videoWidth = width;
        videoHeight = height;
    }

    private void measureVideo(int widthMeasureSpec, int heightMeasureSpec) {
        int width = View.getDefaultSize(videoWidth, widthMeasureSpec);
        int height = View.getDefaultSize(videoHeight, heightMeasureSpec);

        // With a known size it fills the spec and enlarges one side to keep the ratio, so the view
        // can exceed its bounds: 1280x720 video in a 1080x1920 spec gives ratio 1.78 and width
        // 3413.
        if (videoWidth > 0 && videoHeight > 0) {
            width = View.MeasureSpec.getSize(widthMeasureSpec);
            height = View.MeasureSpec.getSize(heightMeasureSpec);

            float ratio = ((float) videoWidth) / videoHeight;

            if ((ratio > (((float) width) / height))) {
                width = (int) (height * ratio);
            } else {
                height = (int) (width / ratio);
            }
        }
        measuredWidth = width;
        measuredHeight = height;
    }
}
