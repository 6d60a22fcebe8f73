// Stand-in for the AMap location SDK (not served by any registry): has no AMap map data, and converts a GPS point to
// the same point.
package com.amap.api.location;

import android.content.Context;

public class CoordinateConverter {
    public enum CoordType { GPS }

    private DPoint point;

    public CoordinateConverter(Context context) {
    }

    /**
     * Always false for every point here, unlike AMap, which answers true for points its map data
     * covers.
     */
    public boolean isAMapDataAvailable(double latitude, double longitude) {
        return false;
    }

    public void from(CoordType type) {
    }

    public void coord(DPoint point) {
        this.point = point;
    }

    public DPoint convert() {
        return point;
    }
}
