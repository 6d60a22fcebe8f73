package com.ralnedor.circle.activity.start;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;

import com.ralnedor.circle.R;
import com.ralnedor.circle.Servers;
import com.ralnedor.circle.TestUser;
import com.ralnedor.circle.activity.main.MainActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The "my mic" list of queues the user applied to, opened from the main screen's popup.
 */
@RunWith(RobolectricTestRunner.class)
public class MyMicSequenceTest {

    @Before
    public void servers() throws Exception {
        Servers.start();
    }

    @Test
    public void theMainScreenPopupOpensMyMicQueuesAndAQueueOpensItsRoom() {
        long me = TestUser.login();
        long lounge = TestUser.circle("Mic lounge");
        // One queue application, so the list shows one circle.
        Servers.business.api.micApply(me, lounge);
        MainActivity main = TestUser.openApp().get();
        // The popup opened by this button holds the "my mic" entry.
        main.findViewById(R.id.btnPremiere).performClick();
        shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView()
                .findViewById(R.id.start_live_my_mic).performClick();

        MyMicSequenceActivity queues = Robolectric.buildActivity(MyMicSequenceActivity.class,
                Servers.nextStarted(main)).setup().get();
        View list = queues.findViewById(R.id.my_mic_sequence_list);
        Servers.waitUntil(() -> Servers.visibleTexts(list).contains("Mic lounge"));
        TestUser.tap(list, "Mic lounge");
        TestUser.assertRoomOpened(queues, lounge);
    }

    @Test
    public void withoutQueuesTheScreenShowsItsEmptyView() {
        TestUser.login();
        // Built without an intent; this user applied to no queue.
        MyMicSequenceActivity queues = Robolectric.buildActivity(MyMicSequenceActivity.class).setup().get();
        Servers.waitUntil(() -> queues.emptyView.getVisibility() == View.VISIBLE);
        // An empty result hides the list and shows only the empty view.
        assertEquals(View.GONE, queues.refreshLayout.getVisibility());
    }
}
