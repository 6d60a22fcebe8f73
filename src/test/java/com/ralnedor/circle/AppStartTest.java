/*
 * Robolectric tests of app start-up against the servers started before each test. One test follows
 * the first launch from the splash screen through the guide to the main screen, then checks that a
 * second launch skips the guide. The other feeds a simulated GPS fix and a stubbed geocoder
 * address into the main screen. It checks that a guest session is created, that the city and
 * coordinates are stored, and that the session survives a reload.
 */
package com.ralnedor.circle;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.location.Address;
import android.location.Location;
import android.location.LocationManager;

import com.amap.api.services.geocoder.GeocodeSearch;
import com.ralnedor.circle.activity.GuideActivity;
import com.ralnedor.circle.activity.SplashActivity;
import com.ralnedor.circle.activity.main.MainActivity;
import com.ralnedor.circle.session.Session;
import com.ralnedor.foundation.location.MSLocation;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Collections;
import java.util.Locale;

@RunWith(RobolectricTestRunner.class)
public class AppStartTest {

    @Before
    public void servers() throws Exception {
        Servers.start();
    }

    /**
     * Builds and sets up the splash screen, then returns the intent it started next, which names
     * the screen it chose.
     */
    private Intent launch() {
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        return Servers.nextStarted(splash);
    }

    @Test
    public void theFirstLaunchShowsTheGuideThenTheMainScreenAndLaterLaunchesGoStraightToIt() {
        Intent guide = launch();
        assertEquals(GuideActivity.class.getName(), guide.getComponent().getClassName());

        GuideActivity guideActivity = Robolectric.buildActivity(GuideActivity.class, guide).setup().get();
        guideActivity.findViewById(R.id.activity_guide_viewpager);
        ((android.support.v4.view.ViewPager) guideActivity.findViewById(R.id.activity_guide_viewpager)).setCurrentItem(3);
        guideActivity.findViewById(R.id.activity_guide_btn_ok).performClick();
        Intent main = Servers.nextStarted(guideActivity);
        assertEquals(MainActivity.class.getName(), main.getComponent().getClassName());

        // Setting up the main screen once comes before relaunching, so the launch after it is
        // expected to go straight to the main screen instead of the guide.
        Robolectric.buildActivity(MainActivity.class, main).setup();
        assertEquals(MainActivity.class.getName(), launch().getComponent().getClassName());
    }

    @Test
    public void theMainScreenLogsAGuestInAndKeepsTheSession() {
        Context app = RuntimeEnvironment.getApplication();
        // Location permissions are granted first so that the main screen can read the simulated
        // fix.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
        Location position = new Location(LocationManager.GPS_PROVIDER);
        position.setLatitude(31.23);
        position.setLongitude(121.47);
        shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE)).simulateLocation(position);
        Address address = new Address(Locale.CHINA);
        address.setAdminArea("上海市");
        address.setLocality("上海市");
        // The shadow geocoder answers every reverse lookup with this one address, so the fix at
        // 31.23, 121.47 resolves to 上海市.
        shadowOf(GeocodeSearch.getGeocoder(app)).setFromLocation(Collections.singletonList(address));

        assertFalse(Session.getInstance().isLoggedIn());
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Login and geocoding finish asynchronously, so the test polls instead of asserting right
        // away.
        Servers.waitUntil(() -> Session.getInstance().isLoggedIn());
        assertTrue(Session.getInstance().getUser().isGuest());
        Servers.waitUntil(() -> "上海市".equals(Session.getInstance().getCity()));
        assertEquals(31.23, Session.getInstance().getLatitude(), 1e-9);
        assertEquals(121.47, Session.getInstance().getLongitude(), 1e-9);
        // A fix that carries its own address sets the city from its province, 浙江省, replacing the
        // geocoder's 上海市 without another wait.
        main.onLocationChanged(new MSLocation(position).setCountry("中国").setProvince("浙江省")); // a fix with its address
        assertEquals("浙江省", Session.getInstance().getCity());

        // The in-memory user is cleared and the session is loaded again, so the login state it
        // shows must come from what the session stored.
        Session.getInstance().getUser().reset();
        Session.getInstance().load();
        assertTrue(Session.getInstance().isLoggedIn());
    }
}
