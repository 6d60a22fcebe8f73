/*
 * Connects the AMap location SDK and its reverse-geocoding search to the foundation
 * IMSLocationManager interface. start() sets a timeout task under the key "location" and starts
 * the client. onLocationChanged cancels that timeout on an error or a non-zero fix, maps error
 * codes, adjusts coordinates by locationType and hands an MSLocation to the listener; while
 * interval is -1 it then drops the listener and stops. regeocode() stores each caller query in
 * pendingQueries, keyed by the SDK query's hash, and onRegeocodeSearched takes it back out to
 * report the converted address. destroy() detaches both sides and clears the pending queries.
 */
package com.ralnedor.circle.location;

import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationClient;
import com.amap.api.location.AMapLocationClientOption;
import com.amap.api.location.AMapLocationListener;
import com.amap.api.location.CoordinateConverter;
import com.amap.api.location.DPoint;
import com.amap.api.services.core.LatLonPoint;
import com.amap.api.services.geocoder.GeocodeResult;
import com.amap.api.services.geocoder.GeocodeSearch;
import com.amap.api.services.geocoder.RegeocodeAddress;
import com.amap.api.services.geocoder.RegeocodeQuery;
import com.amap.api.services.geocoder.RegeocodeResult;
import com.amap.api.services.geocoder.RegeocodeRoad;
import com.amap.api.services.geocoder.StreetNumber;
import com.ralnedor.circle.app.Application;
import com.ralnedor.foundation.location.GeocodeSearchListener;
import com.ralnedor.foundation.location.IMSLocationManager;
import com.ralnedor.foundation.location.MSLocation;
import com.ralnedor.foundation.location.MSLocationListener;
import com.ralnedor.foundation.location.ReGeocodeAddress;
import com.ralnedor.foundation.location.ReGeocodeQuery;
import com.ralnedor.foundation.utils.TimeoutHandler;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class AMapLocationManager implements AMapLocationListener, GeocodeSearch.OnGeocodeSearchListener, IMSLocationManager {
    private AMapLocationClient locationClient;
    private AMapLocationClientOption clientOption;
    /**
     * At -1, onLocationChanged clears the listener and calls stop() after the first delivered fix,
     * so a client set to continuous mode still yields a single result.
     */
    private long interval = -1;
    /**
     * Used both as the client's HTTP timeout and as the delay of the "location" timeout task
     * posted in start().
     */
    private long timeoutMillis = 15000;
    /**
     * Decides the coordinate handling in onLocationChanged and usually becomes the reported
     * location type; at 0, coordinates are never converted.
     */
    private int locationType = 0;

    private TimeoutHandler timeoutHandler;

    /**
     * Package-private so that AMapLocationManagerTimeoutTask can reach it; set to null after a fix
     * when interval is -1.
     */
    MSLocationListener locationListener;

    private GeocodeSearch geocodeSearch;
    /**
     * Maps the hash code of each SDK RegeocodeQuery to the caller's query; a second query that
     * hashes to the same key replaces the first.
     */
    private Map<Integer, ReGeocodeQuery> pendingQueries;
    private GeocodeSearchListener geocodeListener;

    public AMapLocationManager() {
        locationClient = new AMapLocationClient(Application.getContext());
        locationClient.setLocationListener(this);

        clientOption = new AMapLocationClientOption();
        clientOption.setOnceLocation(false);//连续定位模式
        clientOption.setHttpTimeOut(timeoutMillis);//http超时时间
        clientOption.setLocationMode(AMapLocationClientOption.AMapLocationMode.Hight_Accuracy);//高精度模式

        timeoutHandler = new TimeoutHandler();

        geocodeSearch = new GeocodeSearch(Application.getContext());
        geocodeSearch.setOnGeocodeSearchListener(this);

        pendingQueries = new LinkedHashMap<>();
    }

    /**
     * Returns this so that the listener can be set and start() called in one chain.
     */
    public IMSLocationManager setLocationListener(MSLocationListener locationListener) {
        this.locationListener = locationListener;
        return this;
    }

    public void setGeocodeSearchListener(GeocodeSearchListener geocodeListener) {
        this.geocodeListener = geocodeListener;
    }

    /**
     * 启动定位
     */
    @Override
    public void start() {
        if (locationClient != null) {
            // Address lookup is switched on in the option before the option is applied below, so
            // each fix carries city, street and similar fields.
            clientOption.setNeedAddress(true);
            // Clears any timeout left from an earlier start so it cannot fire during this run; the
            // task is only posted when a listener exists, because the task calls that listener.
            timeoutHandler.cancelAll();
            if (locationListener != null) {
                timeoutHandler.postTimeout("location", timeoutMillis, new AMapLocationManagerTimeoutTask(this));
            }
            locationClient.setLocationOption(clientOption);
            locationClient.startLocation();
        }
    }

    /**
     * 停止定位
     */
    public void stop() {
        if (locationClient != null) {
            locationClient.stopLocation();
        }
    }

    @Override
    public void onLocationChanged(AMapLocation location) {
        // Any error cancels the timeout. Code 12 is reported as -1001, code 10 produces no
        // callback, and every other code is passed through unchanged.
        if (location.getErrorCode() != 0) {
            timeoutHandler.cancel("location");

            int code = location.getErrorCode();
            if (locationListener != null) {
                if (code == 12) {
                    locationListener.onLocationError(-1001, location.getErrorInfo());
                } else if (code != 10) {
                    locationListener.onLocationError(location.getErrorCode(), location.getErrorInfo());
                }
            }
        } else {
            int coordType = 1;

            // A fix whose longitude, latitude and accuracy are all zero is dropped without
            // cancelling the timeout, so the task can still report -1000 if no real fix follows.
            if (location.getLongitude() == 0 &&
                    location.getLatitude() == 0 &&
                    location.getAccuracy() == 0) {
                //经纬度和精度全为0的结果不处理
            } else {
                timeoutHandler.cancel("location");

                CoordinateConverter converter =
                        new CoordinateConverter(Application.getContext());

                // locationType 0 with AMap data keeps coordType 1, and locationType 0 without it
                // gives 0. locationType 1 without AMap data converts from GPS and gives 1, or 0 if
                // the conversion throws. Every other case reports locationType itself, so 2 gives
                // 2.
                boolean isAMapData = converter.isAMapDataAvailable(location.getLatitude(), location.getLongitude());
                if (!isAMapData || locationType != 0) {
                    if (!isAMapData && locationType == 1) {
                        //不在高德数据范围内，按GPS坐标转换
                        DPoint dPoint = new DPoint(location.getLatitude(), location.getLongitude());
                        converter.from(CoordinateConverter.CoordType.GPS);
                        coordType = 0;
                        try {
                            converter.coord(dPoint);
                            DPoint eDp = converter.convert();
                            // The converted coordinates overwrite the AMapLocation itself, so the
                            // MSLocation built below sees them.
                            location.setLatitude(eDp.getLatitude());
                            location.setLongitude(eDp.getLongitude());
                            coordType = locationType;
                        } catch (Exception e) {
                            //转换失败，保留原坐标
                        }
                    } else {
                        coordType = locationType;
                    }
                }

                if (locationListener != null) {
                    MSLocation msLocation = new MSLocation(location);
                    msLocation
                            .setCity(location.getCity())
                            .setDescription(location.getAddress())
                            .setCountry(location.getCountry())
                            .setDistrict(location.getDistrict())
                            .setProvince(location.getProvince())
                            .setStreet(location.getStreet())
                            .setPoiName(location.getPoiName())
                            .setLocationType(coordType);
                    locationListener.onLocationChanged(msLocation);
                }

                // Runs even when locationListener is null; stop() only stops locating, so start()
                // can be called again later.
                if (interval == -1) {
                    locationListener = null;
                    stop();
                }
            }
        }
    }

    public void regeocode(ReGeocodeQuery query) {
        if (geocodeSearch != null) {
            LatLonPoint point = new LatLonPoint(query.getLatitude(), query.getLongitude());

            // A caller radius of 0 selects the "gps" coordinate type and any other value selects
            // "autonavi"; the SDK search radius is fixed at 10 either way.
            RegeocodeQuery regeocodeQuery = new RegeocodeQuery(point, 10,
                    query.getRadius() == 0 ? "gps" : "autonavi");

            pendingQueries.put(regeocodeQuery.hashCode(), query);
            // The call is asynchronous; the result arrives in onRegeocodeSearched, which is set as
            // the search listener in the constructor.
            geocodeSearch.getFromLocationAsyn(regeocodeQuery);
        }
    }

    /**
     * Setting locationClient to null turns later start() and stop() calls into no-ops.
     * geocodeSearch is kept but is detached from this object.
     */
    public void destroy() {
        timeoutHandler.cancelAll();

        if (locationClient != null) {
            locationClient.unRegisterLocationListener(this);
            locationClient.onDestroy();
            locationClient = null;
        }

        if (geocodeSearch != null) {
            geocodeSearch.setOnGeocodeSearchListener((GeocodeSearch.OnGeocodeSearchListener) null);
        }

        pendingQueries.clear();

        geocodeListener = null;
    }

    @Override
    public void onGeocodeSearched(GeocodeResult geocodeResult, int i) {

    }

    @Override
    public void onRegeocodeSearched(RegeocodeResult regeocodeResult, int i) {
        // The entry is removed before any check, so each result uses up its pending entry even
        // when no geocode listener is set.
        ReGeocodeQuery query = pendingQueries.remove(regeocodeResult.getRegeocodeQuery().hashCode());

        ReGeocodeAddress regeocodeAddress = new ReGeocodeAddress();
        RegeocodeAddress raw = regeocodeResult.getRegeocodeAddress();
        // The listener hears about every result. A non-zero code gives an empty address and false;
        // code 0 with no matching query gives an empty address, true and a null query.
        if (geocodeListener != null) {
            if (i == 0 && query != null) {
                regeocodeAddress
                        .setProvince(raw.getProvince())
                        .setCity(raw.getCity())
                        .setFormattedAddress(raw.getFormatAddress())
                        .setStreetNumber(raw.getBuilding())
                        .setDistrict("")
                        .setTownship(raw.getTownship())
                        .setAdCode(raw.getAdCode())
                        .setNeighborhood(raw.getNeighborhood())
                        .setCityCode(raw.getCityCode());

                // A missing street number or road list leaves empty strings rather than null in
                // street and building.
                StreetNumber streetNumber = raw.getStreetNumber();
                if (streetNumber != null) {
                    regeocodeAddress.setStreet(streetNumber.getStreet());
                } else {
                    regeocodeAddress.setStreet("");
                }

                List<RegeocodeRoad> roads = raw.getRoads();
                if (roads != null && roads.size() > 0) {
                    regeocodeAddress.setBuilding(roads.get(0).getName());
                } else {
                    regeocodeAddress.setBuilding("");
                }
            }
            geocodeListener.onGeocodeSearched(i == 0, regeocodeAddress, query);
        }
    }

}
