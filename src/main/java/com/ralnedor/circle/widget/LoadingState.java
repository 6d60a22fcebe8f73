/*
 * Shows one of several states of a loading area (loading, network error, connection error or no
 * data) as an image, a message and a reload button, all inflated into this frame from a layout.
 * The constructor attaches the view to the given parent at once, so the caller does not add it
 * again. Each show method makes the view visible, sets the text and the button, and starts or
 * stops the image animation, while hide only sets it GONE. The animation is also stopped when a
 * child is removed or the view leaves the window.
 */
package com.ralnedor.circle.widget;

import android.graphics.Color;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.ralnedor.circle.R;

public class LoadingState extends FrameLayout {

    private ImageView stateImage;
    private TextView stateText;
    private Button reloadButton;

    private int defaultTextColor;

    public LoadingState(ViewGroup view, ViewGroup.LayoutParams lp) {
        super(view.getContext());
        // Inflating with this frame as the root puts the layout's views inside it, which is why
        // the findViewById calls below can find them.
        ViewGroup.inflate(view.getContext(), R.layout.widget_loading_state, this);
        // With null layout params the parent's addView applies its own default params.
        if (lp != null) {
            view.addView(this, lp);
        } else {
            view.addView(this);
        }
        stateImage = (ImageView) findViewById(R.id.state_img);
        stateText = (TextView) findViewById(R.id.state_text);
        reloadButton = (Button)findViewById(R.id.reload_btn);
        defaultTextColor = stateText.getCurrentTextColor();
    }

    @Override
    public void onViewRemoved(View child) {
        super.onViewRemoved(child);
        // This runs whenever a child of this frame is removed, not when the frame itself leaves
        // its parent; that case is handled by onDetachedFromWindow.
        stopLoadingAnimation();
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        stopLoadingAnimation();
    }

    /**
     * Restarts the image's current AnimationDrawable if it is stopped, or else loads the loading
     * animation, shows it and starts it. Once stopLoadingAnimation has replaced the image, the
     * next call takes the second path unless the finished drawable is itself an AnimationDrawable.
     */
    private void startLoadingAnimation() {
        Drawable drawable =  stateImage.getDrawable();
        if (drawable instanceof AnimationDrawable){
            AnimationDrawable anim = (AnimationDrawable) drawable;
            if(!anim.isRunning()){
                anim.start();
            }
        }else{
            AnimationDrawable anim = (AnimationDrawable) getResources().getDrawable(R.drawable.drawable_loading);
            if(anim != null){
                stateImage.setImageDrawable(anim);
                anim.start();
            }
        }
    }

    /**
     * Acts only while the image holds an AnimationDrawable: it stops the animation if it is
     * running and swaps in the finished image. A second call in a row then does nothing, unless
     * that finished image is itself an AnimationDrawable.
     */
    private void stopLoadingAnimation() {
        Drawable drawable =  stateImage.getDrawable();
        if (drawable instanceof AnimationDrawable){
            AnimationDrawable anim = (AnimationDrawable) drawable;
            if(anim.isRunning()){
                anim.stop();
            }
            Drawable finishedDrawable = getResources().getDrawable(R.drawable.loading_finished);
            stateImage.setImageDrawable(finishedDrawable);
        }
    }

    public void setTextWhite(){
        stateText.setTextColor(Color.WHITE);
    }

    public Button getReloadButton() {
        return reloadButton;
    }

    public void setButtonOnClickListener(OnClickListener onClickListener) {
        reloadButton.setOnClickListener(onClickListener);
    }

    public void hide() {
        setVisibility(GONE);
    }

    public void showNetError() {
        setVisibility(VISIBLE);
        stopLoadingAnimation();
        stateText.setText(R.string.netError);
        reloadButton.setVisibility(VISIBLE);
        reloadButton.setText(R.string.reLoad);
    }

    public void showConnectError() {
        setVisibility(VISIBLE);
        stopLoadingAnimation();
        stateText.setText(R.string.connectError);
        reloadButton.setVisibility(VISIBLE);
        reloadButton.setText(R.string.reConnect);
    }

    public void showLoading() {
        setVisibility(VISIBLE);
        startLoadingAnimation();
        stateText.setText(R.string.dataLoading);
        // INVISIBLE keeps the button's space in the layout, unlike setReloadButtonVisible(false),
        // which uses GONE and frees that space.
        reloadButton.setVisibility(INVISIBLE);
    }

    //nodata
    public void showNoData() {
        setVisibility(VISIBLE);
        stopLoadingAnimation();
        stateText.setText(R.string.noDatas);
        // The button keeps whatever text an earlier state gave it, since this state sets none.
        reloadButton.setVisibility(VISIBLE);
    }

    public void setText(CharSequence text){
        stateText.setText(text);
    }

    public void setText(int resid){
        stateText.setText(resid);
    }

    public void setReloadButtonVisible(boolean isVisible) {
        if (isVisible) {
            reloadButton.setVisibility(VISIBLE);
        } else {
            reloadButton.setVisibility(GONE);
        }
    }

    public void setImageVisible(boolean isVisible){
        if(isVisible){
            stateImage.setVisibility(VISIBLE);
        }else{
            stateImage.setVisibility(GONE);
        }
    }

    public boolean getVisableState() {
        return (this.getVisibility() == VISIBLE);
    }
}
