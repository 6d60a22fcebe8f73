/*
 * Shows the home tab: a ViewPager with three child pages titled from TITLES, tied to a
 * PagerSlidingTabStrip, and a button that opens the rank list through ActivityManager. Other code
 * switches the page by posting a sticky CheckTabEvent. The fragment is registered on EventBus only
 * between onStart and onStop. Because the event is sticky, one posted while the fragment was
 * stopped is delivered when it registers again.
 */
package com.ralnedor.circle.activity.main.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.ralnedor.circle.R;
import com.ralnedor.foundation.app.ActivityManager;
import com.ralnedor.foundation.widget.PagerSlidingTabStrip;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * The home tab: the recommended, hot and hall pages under a tab strip, and the ranks button beside it.
 */
public class HomeFragment extends Fragment {

    /** Selects a page of the home tab. */
    public static class CheckTabEvent {
        /**
         * A page index from 0 to 2, in the order of TITLES.
         */
        public int tabId;

        public CheckTabEvent(int tabId) {
            this.tabId = tabId;
        }
    }

    private static final int[] TITLES = {R.string.home_tab_recommend, R.string.home_tab_hot, R.string.home_tab_hall};

    private ViewPager viewPager;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_home, container, false);
        viewPager = (ViewPager) view.findViewById(R.id.home_pager);
        viewPager.setAdapter(new FragmentPagerAdapter(getChildFragmentManager()) {
            @Override
            public Fragment getItem(int position) {
                // Every position past 1 gives HallFragment. FragmentPagerAdapter calls getItem
                // only when it holds no fragment for a position, so a new instance here is not
                // created on each swipe.
                return position == 0 ? new RecommendFragment() : position == 1 ? new HotFragment() : new HallFragment();
            }

            @Override
            public int getCount() {
                // The page count comes from TITLES, so adding a page means changing both the array
                // and getItem.
                return TITLES.length;
            }

            @Override
            public CharSequence getPageTitle(int position) {
                return getString(TITLES[position]);
            }
        });
        ((PagerSlidingTabStrip) view.findViewById(R.id.home_tabs)).setViewPager(viewPager);
        view.findViewById(R.id.home_rank).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ActivityManager.getInstance().startActivity(".activity.main.List");
            }
        });
        return view;
    }

    @Override
    public void onStart() {
        super.onStart();
        // On registration EventBus delivers any sticky CheckTabEvent at once. viewPager is already
        // set, because onCreateView runs before onStart.
        EventBus.getDefault().register(this);
    }

    @Override
    public void onStop() {
        EventBus.getDefault().unregister(this);
        super.onStop();
    }

    @Subscribe(threadMode = ThreadMode.MAIN, sticky = true)
    public void onCheckTabEvent(CheckTabEvent event) {
        // The sticky event is removed so that it is applied once and not again at the next
        // onStart.
        EventBus.getDefault().removeStickyEvent(event);
        viewPager.setCurrentItem(event.tabId);
    }
}
