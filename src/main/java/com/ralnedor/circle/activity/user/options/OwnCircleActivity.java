/*
 * Shows two tabbed pages, an OwnCircleFragment and an AddedFragment, in a view pager linked to a
 * sliding tab strip. It opens on the page given by the "currentItem" intent extra, which defaults
 * to 0. onCreate builds the fragment list, and the inner adapter serves pages and titles by
 * position from that list and the parallel titles array. When the activity is recreated, onCreate
 * first removes every fragment the fragment manager still holds. The adapter also saves and
 * restores no state, so the pages always start from the freshly created fragments.
 */
package com.ralnedor.circle.activity.user.options;

import android.os.Bundle;
import android.os.Parcelable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.view.ViewPager;

import butterknife.Bind;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.ralnedor.circle.R;
import com.ralnedor.circle.activity.user.options.fragment.AddedFragment;
import com.ralnedor.circle.activity.user.options.fragment.OwnCircleFragment;
import com.ralnedor.circle.app.ToolbarActivity;
import com.ralnedor.foundation.widget.PagerSlidingTabStrip;

import java.util.ArrayList;
import java.util.List;

public class OwnCircleActivity extends ToolbarActivity {

    @Bind(R.id.pagerSlidingTabStrip)
    PagerSlidingTabStrip pagerSlidingTabStrip;
    @Bind(R.id.viewpager)
    ViewPager viewpager;

    private MyPagerFragmentAdapter pagerAdapter;

    private List<Fragment> fragments = new ArrayList<Fragment>();

    /**
     * Page titles indexed by position; this array must keep the same length and order as
     * fragments, or getPageTitle reads past its end.
     */
    private int[] titles = {R.string.myCircle001, R.string.myCircle002};


    @OnClick(R.id.btnBack)
    public void onBtnBackClick() {
        finish();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_list);

        showToolbar(false);
        ButterKnife.bind(this);

        FragmentManager fragmentManager = getSupportFragmentManager();

        //我们实现Fragment创建的恢复机制
        if (savedInstanceState != null) {
            List<Fragment> fragments = fragmentManager.getFragments();
            FragmentTransaction ft = fragmentManager.beginTransaction();
            //暴力移除所有的fragment，保证重新new出来的Fragment是干净的。
            for (Fragment fragment : fragments) {
                if (fragment != null) {
                    ft.remove(fragment);
                }
            }
            ft.commit();
            // Runs the removals at once, so the old fragments are gone before the adapter below is
            // attached and adds the new ones.
            fragmentManager.executePendingTransactions();
        }

        if (fragments.isEmpty()) {
            OwnCircleFragment ownCircleFragment = new OwnCircleFragment();
            fragments.add(ownCircleFragment);

            AddedFragment circleFragment = new AddedFragment();
            fragments.add(circleFragment);

        }

        if (pagerAdapter == null) {
            pagerAdapter = new MyPagerFragmentAdapter(fragmentManager);
        }
        viewpager.setAdapter(pagerAdapter);
        int currentItem = getIntent().getIntExtra("currentItem", 0);
        viewpager.setCurrentItem(currentItem);

        // This is linked after setAdapter, so the strip can read the page count and titles from
        // the adapter.
        pagerSlidingTabStrip.setViewPager(viewpager);
    }


    private class MyPagerFragmentAdapter extends FragmentStatePagerAdapter {

        public MyPagerFragmentAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int position) {
            return fragments.get(position);
        }

        @Override
        public int getCount() {
            return fragments.size();
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return OwnCircleActivity.this.getString(titles[position]);
        }

        //禁止保存Fragment视图状态
        @Override
        public void restoreState(Parcelable state, ClassLoader loader) {
        }

        //禁止保存Fragment视图状态
        @Override
        public Parcelable saveState() {
            // Returning null writes nothing for the adapter, and restoreState ignores its input,
            // so no page state is carried across recreation.
            return null;
        }
    }

}
