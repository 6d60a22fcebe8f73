package com.ralnedor.circle.activity.main.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.View;

import com.ralnedor.circle.R;
import com.ralnedor.circle.Servers;
import com.ralnedor.circle.TestUser;
import com.ralnedor.circle.activity.main.MainActivity;
import com.ralnedor.circle.bean.CircleBean;
import com.ralnedor.circle.dao.ScanHistoryDao;

import org.greenrobot.eventbus.EventBus;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.HashSet;
import java.util.Set;

/**
 * The home tab's pages: recommended banners and circles, hot circles, and the sortable hall.
 */
@RunWith(RobolectricTestRunner.class)
public class HomeTabTest {

    @Before
    public void servers() throws Exception {
        Servers.start();
    }

    /** The page of the home tab (main screen, tab Home) of this type. */
    static <T extends Fragment> T page(MainActivity main, Class<T> type) {
        for (Fragment home : main.getSupportFragmentManager().getFragments()) {
            // Fragments other than the HomeFragment add no pages; the empty list skips them.
            for (Fragment page : home instanceof HomeFragment ? home.getChildFragmentManager().getFragments()
                    : new java.util.ArrayList<Fragment>()) {
                if (type.isInstance(page)) {
                    return type.cast(page);
                }
            }
        }
        throw new AssertionError(type.getSimpleName() + " not shown");
    }

    @Test
    public void theRecommendedPageShowsBannerAndCirclesRefreshesOnPullAndOpensRooms() {
        long me = TestUser.login();
        long sunny = TestUser.topCircle("Sunny square");
        Servers.business.api.addAd("http://img1.photohost.example/ad.png", String.valueOf(sunny), 1);
        MainActivity main = TestUser.openApp().get();
        RecommendFragment recommend = page(main, RecommendFragment.class);
        Servers.waitUntil(() -> Servers.visibleTexts(recommend.getView()).contains("Sunny square"));

        // The ad added above is taken to be the last banner.
        int ad = recommend.httpBanners.size() - 1;
        recommend.bannerPager.setCurrentItem(ad);
        // The pager makes views only for pages near the current one, so wait until the view for
        // this banner exists.
        Servers.waitUntil(() -> bannerView(recommend, ad) != null);
        bannerView(recommend, ad).performClick();
        TestUser.assertRoomOpened(main, sunny);

        TestUser.tap(recommend.getView(), "Sunny square");
        TestUser.assertRoomOpened(main, sunny);
        // Opening a circle from the list records it in this user's scan history.
        assertTrue(new ScanHistoryDao().hasScanned(String.valueOf(me), String.valueOf(sunny)));

        TestUser.topCircle("Breeze corner");
        // Waits for the refresh to end and show the circle added after the first load.
        recommend.swipeLayout.setRefreshing(true);
        Servers.waitUntil(() -> !recommend.swipeLayout.isRefreshing()
                && Servers.visibleTexts(recommend.getView()).contains("Breeze corner"));
    }

    private static View bannerView(RecommendFragment recommend, int position) {
        ViewPager pager = recommend.bannerPager;
        for (int i = 0; i < pager.getChildCount(); i++) {
            // Views are matched by identity with the banner object they are tagged with.
            if (pager.getChildAt(i).getTag() == recommend.httpBanners.get(position)) {
                return pager.getChildAt(i);
            }
        }
        // Null when the pager has not made that page's view yet; the caller waits for it.
        return null;
    }

    @Test
    public void theHomeTabSelectsThePageAnEventNamesAndHotCirclesOpenTheirRooms() {
        long blaze = TestUser.topCircle("Blaze hill");
        // Twenty more circles give the hot list more than one page of 20, so load-more has
        // something to add.
        for (int i = 1; i <= 20; i++) {
            TestUser.circle("Hot " + i);
        }
        MainActivity main = TestUser.openApp().get();
        ViewPager pager = (ViewPager) main.findViewById(R.id.home_pager);
        // Sticky, so a HomeFragment that registers after the post still receives it.
        EventBus.getDefault().postSticky(new HomeFragment.CheckTabEvent(1));
        Servers.waitUntil(() -> pager.getCurrentItem() == 1);

        HotFragment hot = page(main, HotFragment.class);
        Servers.waitUntil(() -> Servers.visibleTexts(hot.getView()).contains("Blaze hill"));
        TestUser.tap(hot.getView(), "Blaze hill");
        TestUser.assertRoomOpened(main, blaze);

        Servers.waitForAnswers();
        // Before load-more, the first page holds exactly 20.
        assertEquals(20, hot.circles.size());
        hot.onLoadMore(hot.swipeLayout);
        Servers.waitForAnswers();
        Set<Long> ids = new HashSet<>();
        for (CircleBean circle : hot.circles) {
            ids.add(circle.getQuanId());
        }
        assertTrue(hot.circles.size() > 20);
        // A set as large as the list means no circle repeats across pages.
        assertEquals(hot.circles.size(), ids.size());
    }

    @Test
    public void theHallSortsByThePopupChoiceAndPagesUntilTheServerHasNoMore() {
        // Made first, so under "Newest" it sorts after all twenty made later.
        long oldest = TestUser.circle("Hall oldest");
        for (int i = 1; i <= 20; i++) {
            TestUser.circle("Hall " + i);
        }
        MainActivity main = TestUser.openApp().get();
        EventBus.getDefault().postSticky(new HomeFragment.CheckTabEvent(2));
        Servers.waitUntil(() -> ((ViewPager) main.findViewById(R.id.home_pager)).getCurrentItem() == 2);
        HallFragment hall = page(main, HallFragment.class);
        Servers.waitUntil(() -> !hall.dataList.isEmpty());

        hall.recommendText.performClick();
        TestUser.tap(shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView(), "Newest");
        // "Hall 20" is the last made, so under "Newest" it leads the list.
        Servers.waitUntil(() -> "Hall 20".equals(((CircleBean) hall.dataList.get(0)).getTitle()));
        assertEquals("Newest", hall.recommendText.getText().toString());
        assertEquals(20, hall.dataList.size());

        // Loads pages until the server says there is no more; each round waits for the list to
        // grow or a toast.
        while (!"No more data".equals(ShadowToast.getTextOfLatestToast())) {
            final int shown = hall.dataList.size();
            hall.onLoadMore(hall.swipeLayout);
            Servers.waitUntil(() -> hall.dataList.size() > shown || ShadowToast.getTextOfLatestToast() != null);
        }
        assertTrue(hall.dataList.size() > 20);
        // With 21 circles, the oldest sits at index 20, the first row after the first page.
        assertEquals(oldest, ((CircleBean) hall.dataList.get(20)).getQuanId());
    }
}
