/*
 * Shows four full-screen guide images in a swipeable pager and moves on to the main screen once
 * the user taps the OK button on the last page. onCreate builds the pager, indicator and button,
 * then attaches a page listener. That listener keeps the indicator and the OK button's visibility
 * in step with the selected page, and onViewClick reads the indicator's current page to decide
 * whether to navigate. The guideImages array sets the page count for the adapter and the
 * indicator, and both last-page checks use its length.
 */
package com.ralnedor.circle.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.ralnedor.circle.R;
import com.ralnedor.circle.app.ToolbarActivity;
import com.ralnedor.circle.util.StatisticsData;
import com.ralnedor.circle.widget.PageIndicator;
import com.ralnedor.foundation.app.ActivityManager;

public class GuideActivity extends ToolbarActivity {
    /**
     * Drawable ids in display order; with four entries the last page index used by both checks is
     * length - 1 = 3.
     */
    static final int[] guideImages;

    static {
        guideImages = new int[]{R.drawable.guide_01, R.drawable.guide_02, R.drawable.guide_03, R.drawable.guide_04};
    }

    private ViewPager pager;
    private GuideActivity.GuideAdapter adapter;
    PageIndicator indicator;
    View okButton;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        StatisticsData.trackEvent("scqd_1");
        super.onCreate(savedInstanceState);
        this.setContentView(R.layout.activity_guide);
        this.showToolbar(false);
        this.initViews();
        // Must run after initViews, because the listener dereferences pager, okButton and
        // indicator, which initViews assigns.
        this.setupPageListener();
    }

    @Override
    protected void onViewClick(View view) {
        // Acts only on the last page (index 3 with four images); clicks on earlier pages do
        // nothing. The check reads the indicator rather than the pager, so it depends on
        // onPageSelected having updated the indicator.
        if (this.indicator.getCurrentPage() == guideImages.length - 1) {
            Intent intent = new Intent();
            // With both CLEAR_TOP and SINGLE_TOP, an existing main activity in the task is reused
            // and the activities above it are cleared; finish then drops the guide from the back
            // stack.
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
            ActivityManager.getInstance().startActivity(".activity.main.Main", intent);
            this.finish();
        }

    }

    private void initViews() {
        this.pager = (ViewPager) this.findViewById(R.id.activity_guide_viewpager);
        this.adapter = new GuideActivity.GuideAdapter();
        this.pager.setAdapter(this.adapter);
        this.indicator = (PageIndicator) this.findViewById(R.id.activity_guide_indicator);
        this.indicator.setPageCount(guideImages.length);
        this.okButton = this.findViewById(R.id.activity_guide_btn_ok);
        // okButton is looked up once here; onPageSelected later switches its visibility.
        this.okButton.setOnClickListener(this);
    }

    private void setupPageListener() {
        this.pager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            @Override
            public void onPageSelected(int position) {
                // The OK button is only shown on the last page
                if (position != guideImages.length - 1) {
                    GuideActivity.this.okButton.setVisibility(View.INVISIBLE);
                } else {
                    GuideActivity.this.okButton.setVisibility(View.VISIBLE);
                }

                // Keeps the indicator in step with the pager, which onViewClick relies on.
                GuideActivity.this.indicator.setCurrentPage(position);
            }

            @Override
            public void onPageScrollStateChanged(int state) {
            }
        });
    }

    /**
     * Builds a new ImageView for each position on demand and removes it when the pager discards
     * it; the ImageView is itself the page key, so isViewFromObject compares by identity.
     */
    private class GuideAdapter extends PagerAdapter {
        @Override
        public int getCount() {
            return GuideActivity.guideImages.length;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            // A null key is skipped rather than cast and removed.
            if (object != null) {
                container.removeView((View) object);
            }

        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view == object;
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            ImageView view = new ImageView(GuideActivity.this);
            view.setScaleType(ImageView.ScaleType.CENTER_CROP);
            view.setImageResource(GuideActivity.guideImages[position]);
            // The adapter must add the view to the container itself; destroyItem later removes
            // this same view.
            container.addView(view);
            return view;
        }
    }
}
