package com.ralnedor.foundation.location;

/**
 *
 * 此类功能 逆地址编码回调接口
 *
 */
public interface GeocodeSearchListener {

    /**
     * 逆地理编码查询的结果回调
     *
     * @param b        查询地址成功与否
     * @param address  逆地理编码地址
     * @param rCode    逆地理编码查询参数
     */
    public void onGeocodeSearched(boolean b, ReGeocodeAddress address, ReGeocodeQuery rCode);
}
