/*
 * Shows charge records and spend records on two pages of a pager, switched by two tab labels. A
 * tab's click listener moves the pager, restyles the tabs and records currentTab. A page-scroll
 * listener also updates currentTab and tracks an event while the second page scrolls. The activity
 * registers with EventBus on create, unregisters on destroy and finishes itself when a session
 * event with what equal to 1 arrives.
 */
package com.ralnedor.circle.activity.user.options;

import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.TextView;

import com.ralnedor.circle.R;
import com.ralnedor.circle.activity.user.options.fragment.ConsumeRecordChargeFragment;
import com.ralnedor.circle.activity.user.options.fragment.ConsumeRecordSpendFragment;
import com.ralnedor.circle.app.ToolbarActivity;
import com.ralnedor.circle.session.Session;
import com.ralnedor.circle.util.StatisticsData;
import com.ralnedor.circle.widget.CustomViewPager;

import java.util.ArrayList;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * 消费记录（充值、消费）
 */
public class ConsumeRecordActivity extends ToolbarActivity {

    private TextView chargeTab;
    private TextView spendTab;
    /**
     * Index 0 is the charge tab and index 1 the spend tab, matching both the fragment order and
     * the listener indices.
     */
    private TextView[] tabs;

    private CustomViewPager viewPager;
    private ArrayList<Fragment> fragments;

    /**
     * Index of the shown page, written by both the tab listener and the page-scroll listener.
     */
    int currentTab = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        EventBus.getDefault().register(this);

        setContentView(R.layout.activity_consume_record);

        initTabs();
        initViewPager();
    }

    private void initTabs() {
        setTitle("消费记录");

        chargeTab = (TextView) findViewById(R.id.consume_record_charge);
        spendTab = (TextView) findViewById(R.id.consume_record_spend);

        chargeTab.setOnClickListener(new txListener(0));
        spendTab.setOnClickListener(new txListener(1));

        // tabs must be filled before selectTab runs, because selectTab indexes into it.
        tabs = new TextView[] { chargeTab, spendTab };

        selectTab(currentTab);
    }

    private void initViewPager() {
        viewPager = (CustomViewPager) findViewById(R.id.consume_record_viewpager);
        fragments = new ArrayList<Fragment>();

        ConsumeRecordChargeFragment chargeFragment = new ConsumeRecordChargeFragment();
        ConsumeRecordSpendFragment spendFragment = new ConsumeRecordSpendFragment();

        fragments.add( chargeFragment );
        fragments.add( spendFragment );

        viewPager.setAdapter(new MyPagerAdapter(getSupportFragmentManager() ));
        viewPager.setCurrentItem(0);
        // With a limit of 2 and only two pages, both fragments stay alive while the user switches
        // between them.
        viewPager.setOffscreenPageLimit(2);

        viewPager.setNoScroll(true);
        viewPager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener(){
            // onPageScrolled fires repeatedly during a scroll, so currentTab follows the position
            // and the event can be tracked several times for one switch to page 1.
            public void onPageScrolled(int position, float v, int i1) {

                currentTab = position;

                if ( currentTab == 1 ) {
                    StatisticsData.trackEvent("wd_xfjl_hbjl");
                }

            }
        });
    }

    /**
     * Any index other than 0 selects the second tab. The selected tab gets white text and the
     * chosen background; the other gets black text and the option background.
     */
    public void selectTab( int i ) {
        if ( i == 0 ) {
            tabs[1].setTextColor(Color.BLACK);
            tabs[1].setBackgroundResource(R.drawable.bg_mycircle_option);
            tabs[0].setTextColor(Color.WHITE);
            tabs[0].setBackgroundResource(R.drawable.bg_mycircle_choose);
        } else {
            tabs[0].setTextColor(Color.BLACK);
            tabs[0].setBackgroundResource(R.drawable.bg_mycircle_option);
            tabs[1].setTextColor(Color.WHITE);
            tabs[1].setBackgroundResource(R.drawable.bg_mycircle_choose);
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(Session.Event event) {

        // Only an event whose what is 1 closes this screen; every other event is ignored.
        if ( 1 == event.what)
        {
            finish();
        }
    }

    /**
     * Serves the pages straight from the fragments list, in list order.
     */
    private class MyPagerAdapter extends FragmentPagerAdapter {

        public MyPagerAdapter(FragmentManager fragmentManager) {
            super(fragmentManager);
        }

        @Override
        public int getCount() {
            return fragments.size();
        }

        @Override
        public Fragment getItem(int index) {
            return fragments.get(index);
        }

    }

    /**
     * Each instance holds one tab index and moves the pager and the highlight to that index
     * together.
     */
    public class txListener implements View.OnClickListener {

        private int tabIndex = 0;
        public txListener(int i){
            tabIndex = i;
        }
        public void onClick(View v) {
            viewPager.setCurrentItem(tabIndex);
            selectTab(tabIndex);
            currentTab = tabIndex;
        }

    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }
}
