/*
 * Parameters of a reverse geocoding lookup: a latitude and longitude point plus a search radius.
 * The chainable setters return this; unset values stay at 0, so an unset point is 0,0 and an unset
 * radius is 0.
 */
package com.ralnedor.foundation.location;

/**
 * 此类功能：逆地址编码查询参数（经纬度的查询）
 *
 */

public class ReGeocodeQuery {

    private double latitude;//纬度
    private double longitude;//经度
    private int radius;//查询范围(m)

    public double getLatitude() {
        return latitude;
    }

    public ReGeocodeQuery setLatitude(double latitude) {
        this.latitude = latitude;
        return this;
    }

    public double getLongitude() {
        return longitude;
    }

    public ReGeocodeQuery setLongitude(double longitude) {
        this.longitude = longitude;
        return this;
    }

    public int getRadius() {
        return radius;
    }

    public ReGeocodeQuery setRadius(int radius) {
        this.radius = radius;
        return this;
    }
}
