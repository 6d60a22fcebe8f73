/*
 * Shows three ranking pages (star, rice and circle) in a pager with a sliding tab strip and a back
 * button that finishes the activity. onCreate binds the views, drops any fragments the manager
 * restored, fills the fragment list once and hands it to an inner state pager adapter. That
 * adapter serves pages and titles by index from the list and the title array. The adapter keeps no
 * saved state, so a recreated activity shows newly built pages rather than restored ones.
 */
package com.ralnedor.circle.activity.main;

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
import com.ralnedor.circle.activity.main.fragment.RankCircleFragment;
import com.ralnedor.circle.activity.main.fragment.RankRiceFragment;
import com.ralnedor.circle.activity.main.fragment.RankStarFragment;
import com.ralnedor.circle.app.ToolbarActivity;
import com.ralnedor.foundation.widget.PagerSlidingTabStrip;

import java.util.ArrayList;
import java.util.List;

public class ListActivity extends ToolbarActivity{

    @Bind(R.id.pagerSlidingTabStrip)
    PagerSlidingTabStrip pagerSlidingTabStrip;
    @Bind(R.id.viewpager)
    ViewPager viewpager;
    /**
     * Page titles by index; their order must match the order the fragments are added below (star,
     * rice, circle), because getPageTitle indexes this array with the pager position.
     */
    private int[] titleIds = new int[]{
            R.string.rankNavigationTitle001,
            R.string.rankNavigationTitle002,
            R.string.rankNavigationTitle003};
    private List<Fragment> fragments = new ArrayList<>();
    private MyPagerFragmentAdapter pagerAdapter;

    @OnClick(R.id.btnBack)
    public void onBtnBackClick(){
        finish();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_list);
        showToolbar(false);
        ButterKnife.bind(this);
        FragmentManager fragmentManager = getSupportFragmentManager();
        // After recreation the manager brings back the old page fragments; removing them and
        // executing the removal at once lets the pager start from the new instances in the list.
        if (savedInstanceState != null) {
            List<Fragment> frags = fragmentManager.getFragments();
            FragmentTransaction ft = fragmentManager.beginTransaction();
            for (Fragment f : frags) {
                // getFragments can hold null slots for removed entries, so those are skipped.
                if (f != null) {
                    ft.remove(f);
                }
            }
            ft.commit();
            fragmentManager.executePendingTransactions();
        }

        if (fragments.isEmpty()){
            RankStarFragment rankStarFragment = new RankStarFragment();
            fragments.add(rankStarFragment);
            RankRiceFragment rankRiceFragment = new RankRiceFragment();
            fragments.add(rankRiceFragment);
            RankCircleFragment rankCircleFragment = new RankCircleFragment();
            fragments.add(rankCircleFragment);
        }


        if (null == pagerAdapter){
            pagerAdapter = new MyPagerFragmentAdapter(fragmentManager);
        }
        viewpager.setAdapter(pagerAdapter);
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
            return getString(titleIds[position]);
        }

        /**
         * Returning null here, together with the empty restoreState, keeps the pager from saving
         * or restoring page fragment states across recreation.
         */
        @Override
        public Parcelable saveState() {
            return null;
        }

        @Override
        public void restoreState(Parcelable p, ClassLoader l) {

        }
    }
}
