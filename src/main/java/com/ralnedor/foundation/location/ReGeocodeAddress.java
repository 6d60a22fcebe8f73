/*
 * Reverse geocoding result handed to GeocodeSearchListener.onGeocodeSearched, describing an
 * address from province down to street number, plus a formatted address, a city code and an area
 * code. Each setter stores its value and returns this so a result can be built in one chain, as in
 * new ReGeocodeAddress().setProvince(p).setCity(c).setStreet(s). Every field stays null until its
 * setter is called. Nothing here checks that the parts agree with formattedAddress or with each
 * other.
 */
package com.ralnedor.foundation.location;

public class ReGeocodeAddress {

    private String province;//所在省
    private String city;//所在城市
    private String district;//所在区域
    private String township;//所在乡镇
    private String neighborhood;//所在街道
    private String building;//所在兴趣点
    private String street;//所在 道路
    private String streetNumber;//门牌号
    private String formattedAddress;//格式化地址
    private String cityCode;//城市编码
    private String adCode;//区域编码

    public String getProvince() {
        return province;
    }

    public ReGeocodeAddress setProvince(String province) {
        this.province = province;
        return this;
    }

    public ReGeocodeAddress setCity(String city) {
        this.city = city;
        return this;
    }

    public ReGeocodeAddress setDistrict(String district) {
        this.district = district;
        return this;
    }

    public ReGeocodeAddress setTownship(String township) {
        this.township = township;
        return this;
    }

    public ReGeocodeAddress setNeighborhood(String neighborhood) {
        this.neighborhood = neighborhood;
        return this;
    }

    public ReGeocodeAddress setBuilding(String building) {
        this.building = building;
        return this;
    }

    public ReGeocodeAddress setStreet(String street) {
        this.street = street;
        return this;
    }

    public ReGeocodeAddress setStreetNumber(String streetNumber) {
        this.streetNumber = streetNumber;
        return this;
    }

    public ReGeocodeAddress setFormattedAddress(String formattedAddress) {
        this.formattedAddress = formattedAddress;
        return this;
    }

    public ReGeocodeAddress setCityCode(String cityCode) {
        this.cityCode = cityCode;
        return this;
    }

    public ReGeocodeAddress setAdCode(String adCode) {
        this.adCode = adCode;
        return this;
    }
}
