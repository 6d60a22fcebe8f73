// Stand-in for the AMap search SDK (not served by any registry): a forward-geocode result (never made here).
package com.amap.api.services.geocoder;

public class GeocodeResult {
}
