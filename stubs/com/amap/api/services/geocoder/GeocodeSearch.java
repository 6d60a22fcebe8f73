// Stand-in for the AMap search SDK's geocoder (not served by any registry): answers a reverse-geocode query, on the
// main thread, with android.location.Geocoder's first address (code 0), or, when it has none, code 1900 and no address.
// Under Robolectric a test gives the Geocoder its addresses: shadowOf(GeocodeSearch.getGeocoder(context)).setFromLocation(list).
package com.amap.api.services.geocoder;

import android.content.Context;
import android.location.Address;
import android.location.Geocoder;
import android.os.Handler;
import android.os.Looper;

import com.amap.api.services.core.LatLonPoint;

import java.util.List;
import java.util.Map;
import java.util.WeakHashMap;

public class GeocodeSearch {
    private static final Map<Context, Geocoder> GEOCODERS = new WeakHashMap<>();

    private final Context context;
    private OnGeocodeSearchListener listener;

    public interface OnGeocodeSearchListener {
        void onRegeocodeSearched(RegeocodeResult result, int code);

        void onGeocodeSearched(GeocodeResult result, int code);
    }

    /** The Geocoder that answers the queries of the application (test hook: give it addresses through its shadow). */
    public static synchronized Geocoder getGeocoder(Context context) {
        return GEOCODERS.computeIfAbsent(context.getApplicationContext(), Geocoder::new);
    }

    public GeocodeSearch(Context context) {
        this.context = context.getApplicationContext();
    }

    public void setOnGeocodeSearchListener(OnGeocodeSearchListener listener) {
        this.listener = listener;
    }

    public void getFromLocationAsyn(final RegeocodeQuery query) {
        new Handler(Looper.getMainLooper()).post(() -> {
            Address address = null;
            try {
                LatLonPoint point = query.getPoint();
                // This asks Android's Geocoder for at most one address instead of querying AMap's
                // service. Any exception counts as no address.
                List<Address> found = getGeocoder(context).getFromLocation(point.getLatitude(), point.getLongitude(), 1);
                address = found == null || found.isEmpty() ? null : found.get(0);
            } catch (Exception e) {
                // no answer
            }
            if (listener != null) {
                listener.onRegeocodeSearched(new RegeocodeResult(query,
                        address == null ? null : new RegeocodeAddress(address)), address == null ? 1900 : 0);
            }
        });
    }
}
