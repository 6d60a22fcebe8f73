// Stand-in for the AMap search SDK (not served by any registry): an address read from an android.location.Address
// (AMap's city code and area code have no counterpart there: null).
package com.amap.api.services.geocoder;

import android.location.Address;

import java.util.Collections;
import java.util.List;

public class RegeocodeAddress {
    private final Address address;

    RegeocodeAddress(Address address) {
        this.address = address;
    }

    public String getProvince() {
        return address.getAdminArea();
    }

    public String getCity() {
        return address.getLocality();
    }

    public String getFormatAddress() {
        return address.getAddressLine(0);
    }

    public String getTownship() {
        return address.getSubLocality();
    }

    public String getNeighborhood() {
        return null;
    }

    public String getBuilding() {
        return address.getFeatureName();
    }

    public String getCityCode() {
        return null;
    }

    public String getAdCode() {
        return null;
    }

    public StreetNumber getStreetNumber() {
        return address.getThoroughfare() == null ? null : new StreetNumber(address.getThoroughfare());
    }

    public List<RegeocodeRoad> getRoads() {
        return address.getThoroughfare() == null ? Collections.<RegeocodeRoad>emptyList()
                : Collections.singletonList(new RegeocodeRoad(address.getThoroughfare()));
    }
}
