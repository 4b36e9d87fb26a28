/*
 * Serializable value object for one location fix: coordinates and fix time copied from an android
 * Location, plus address text filled from Geocoder when available.
 */
package com.jaltetix.wifi.bean;

import java.io.Serializable;

/**
 * 定位结果:经纬度与定位时间,以及 Geocoder 解析出的地址。
 * cityCode、buildingId、floor 系统 Geocoder 不提供,保持为空串。
 */
public class LocationEntity implements Serializable {

    /**
     * Both coordinates stay 0.0 until set; LocationManager.resolve always sets them, even when
     * geocoding fails.
     */
    private double latitude;
    private double longitude;
    /**
     * Address strings start empty, but setters store whatever they receive and Geocoder Address
     * getters can return null, so after resolve any of them may be null.
     */
    private String province = "";
    private String city = "";
    private String district = "";
    /**
     * cityCode, buildingId and floor have no setters here, so through this class they keep their
     * empty-string default.
     */
    private String cityCode = "";
    private String adCode = "";
    private String address = "";
    private String street = "";
    private String streetNum = "";
    private String buildingId = "";
    private String floor = "";
    /**
     * 定位时间,毫秒
     */
    private long locationTime;

    public double getLatitude() {
        return latitude;
    }

    public double getLongitude() {
        return longitude;
    }

    public String getProvince() {
        return province;
    }

    public String getCity() {
        return city;
    }

    public String getDistrict() {
        return district;
    }

    public String getCityCode() {
        return cityCode;
    }

    public String getAdCode() {
        return adCode;
    }

    public String getAddress() {
        return address;
    }

    public String getStreet() {
        return street;
    }

    public String getStreetNum() {
        return streetNum;
    }

    public String getBuildingId() {
        return buildingId;
    }

    public String getFloor() {
        return floor;
    }

    /**
     * Taken from Location.getTime, milliseconds since the epoch in UTC.
     */
    public long getLocationTime() {
        return locationTime;
    }

    public void setLatitude(double latitude) {
        this.latitude = latitude;
    }

    public void setLongitude(double longitude) {
        this.longitude = longitude;
    }

    public void setProvince(String province) {
        this.province = province;
    }

    public void setCity(String city) {
        this.city = city;
    }

    public void setDistrict(String district) {
        this.district = district;
    }

    /**
     * LocationManager stores the postal code here.
     */
    public void setAdCode(String adCode) {
        this.adCode = adCode;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    public void setStreet(String street) {
        this.street = street;
    }

    public void setStreetNum(String streetNum) {
        this.streetNum = streetNum;
    }

    public void setLocationTime(long locationTime) {
        this.locationTime = locationTime;
    }

    @Override
    public String toString() {
        // Omits cityCode, buildingId and floor; LocationManager logs this form after each resolve.
        return "LocationEntity{" + "latitude=" + latitude + ", longitude=" + longitude + ", province='" + province + '\'' + ", city='" + city + '\'' + ", district='" + district + '\'' + ", adCode='" + adCode + '\'' + ", address='" + address + '\'' + ", street='" + street + '\'' + ", streetNum='" + streetNum + '\'' + ", locationTime=" + locationTime + '}';
    }
}
