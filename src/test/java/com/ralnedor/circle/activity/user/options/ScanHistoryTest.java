package com.ralnedor.circle.activity.user.options;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.RadioGroup;

import com.ralnedor.circle.R;
import com.ralnedor.circle.Servers;
import com.ralnedor.circle.TestUser;
import com.ralnedor.circle.activity.main.MainActivity;
import com.ralnedor.circle.bean.CircleBean;
import com.ralnedor.circle.dao.ScanHistoryDao;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class ScanHistoryTest {

    @Before
    public void servers() throws Exception {
        Servers.start();
    }

    @Test
    public void theHistoryRecommendsCirclesUntilOneIsViewedThenShowsTheViewedOnes() {
        TestUser.login();
        // While nothing has been viewed, the history screen recommends circles such as this one.
        long pick = TestUser.topCircle("Top pick");
        MainActivity main = TestUser.openApp().get();
        ((RadioGroup) main.findViewById(R.id.radioGroup)).check(R.id.radioMe);
        main.findViewById(R.id.mine_scan).performClick();

        ActivityController<ScanHistoryActivity> screen = Robolectric.buildActivity(ScanHistoryActivity.class,
                Servers.nextStarted(main)).setup();
        ScanHistoryActivity history = screen.get();
        View grid = history.findViewById(R.id.circle_scan);
        Servers.waitUntil(() -> Servers.visibleTexts(grid).contains("Top pick"));
        // The no-data text shows together with the recommendations.
        assertTrue(Servers.visibleTexts(grid).contains(history.getString(R.string.scanNoData)));
        TestUser.tap(grid, "Top pick");
        TestUser.assertRoomOpened(history, pick);

        // Pausing and resuming after the room visit reloads the records from the store.
        screen.pause().resume();
        assertEquals(1, history.records.size());
        assertEquals(pick, history.records.get(0).getQuanId());
        assertFalse(Servers.visibleTexts(grid).contains(history.getString(R.string.scanNoData)));
    }

    @Test
    public void theHistoryKeepsTheTwentyLatestCirclesOfEachUser() {
        ScanHistoryDao dao = new ScanHistoryDao();
        // One record for user "2" shows that the cap on user "1" never drops another user's
        // records.
        dao.addScan("2", circle(1));
        for (int i = 1; i <= 21; i++) {
            // 21 adds for one user; only 20 are kept.
            dao.addScan("1", circle(i));
        }
        assertEquals(20, dao.countScans("1"));
        // User "2" still has circle 1.
        assertTrue(dao.hasScanned("2", "1"));
    }

    private static CircleBean circle(long id) {
        CircleBean circle = new CircleBean();
        circle.setQuanId(id);
        circle.setTitle("Circle " + id);
        return circle;
    }
}
