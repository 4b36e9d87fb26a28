/*
 * Lazily created singleton that obtains a device position from the platform location service,
 * geocodes it on a new thread and keeps the result as the latest LocationEntity. startLocation
 * first reuses the newest last-known fix from GPS or network; only when neither has one does it
 * request a single update from the first enabled provider, delivered on the main looper. Readers
 * may call getLocation, getCity or getAdCode at any time and get null or empty values until a
 * resolve has finished.
 */
package com.jaltetix.wifi.manager;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.os.Bundle;
import android.os.Looper;

import androidx.core.content.ContextCompat;

import com.jaltetix.wifi.bean.LocationEntity;
import com.jaltetix.wifi.log.Logger;

import java.util.List;
import java.util.Locale;

/**
 * 定位管理类:基于系统定位取位置,用 Geocoder 解析地址,结果缓存在内存中
 */
public class LocationManager {

    private static final String TAG = "QXLocationManager";

    private static LocationManager instance;

    /**
     * 最近一次定位结果,还没有定位成功时为 null
     */
    private volatile LocationEntity location;

    /**
     * 定位结果回调
     */
    public interface LocationListener {
        void onLocationChanged(LocationEntity location);
    }

    private LocationManager() {
    }

    public static LocationManager getInstance() {
        if (instance == null) {
            instance = new LocationManager();
        }
        return instance;
    }

    public LocationEntity getLocation() {
        return location;
    }

    public String getCity() {
        // Copied to a local so the null check and getCity use the same instance even if resolve
        // replaces it in between.
        LocationEntity entity = location;
        return entity == null ? "" : entity.getCity();
    }

    public String getAdCode() {
        LocationEntity entity = location;
        return entity == null ? "" : entity.getAdCode();
    }

    /**
     * 开始定位:先取 GPS、网络定位中最新的已知位置,没有则请求一次定位。需要定位权限,没有则不定位。
     */
    public void startLocation(Context context) {
        final Context appContext = context.getApplicationContext();
        // Either fine or coarse permission is enough; only when both are missing does it return
        // without locating.
        if (ContextCompat.checkSelfPermission(appContext, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED
                && ContextCompat.checkSelfPermission(appContext, Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            Logger.w(TAG, "startLocation() failed, no location permission.");
            return;
        }
        android.location.LocationManager manager = (android.location.LocationManager) appContext.getSystemService(Context.LOCATION_SERVICE);
        if (manager == null) {
            return;
        }
        // The try catches the SecurityException that getLastKnownLocation and requestSingleUpdate
        // throw if permission is gone at call time.
        try {
            Location last = null;
            for (String provider : new String[]{android.location.LocationManager.GPS_PROVIDER, android.location.LocationManager.NETWORK_PROVIDER}) {
                Location known = manager.getLastKnownLocation(provider);
                // Keeps the fix with the larger getTime, e.g. GPS at 1000 and network at 2000
                // picks network; a cached fix, however old, skips a fresh request.
                if (known != null && (last == null || known.getTime() > last.getTime())) {
                    last = known;
                }
            }
            if (last != null) {
                resolve(appContext, last);
                return;
            }
            // Network is tried before GPS here; only the first enabled provider gets a request,
            // and the return after it ends the loop.
            for (String provider : new String[]{android.location.LocationManager.NETWORK_PROVIDER, android.location.LocationManager.GPS_PROVIDER}) {
                if (manager.isProviderEnabled(provider)) {
                    Logger.i(TAG, "startLocation() requestSingleUpdate provider = " + provider);
                    manager.requestSingleUpdate(provider, new android.location.LocationListener() {
                        @Override
                        public void onLocationChanged(Location location) {
                            resolve(appContext, location);
                        }

                        @Override
                        public void onStatusChanged(String provider, int status, Bundle extras) {
                        }

                        @Override
                        public void onProviderEnabled(String provider) {
                        }

                        @Override
                        public void onProviderDisabled(String provider) {
                        }
                    }, Looper.getMainLooper());
                    return;
                }
            }
            Logger.w(TAG, "startLocation() failed, no location provider enabled.");
        } catch (SecurityException e) {
            Logger.e(TAG, "startLocation() failed, " + e.toString());
        }
    }

    /**
     * 在子线程中用 Geocoder 解析地址,解析失败时只保留经纬度
     */
    private void resolve(final Context context, final Location position) {
        // Geocoder.getFromLocation blocks on I/O, so each resolve runs on its own thread; when
        // several run at once, the last to finish sets location.
        new Thread(new Runnable() {
            @Override
            public void run() {
                LocationEntity entity = new LocationEntity();
                entity.setLatitude(position.getLatitude());
                entity.setLongitude(position.getLongitude());
                entity.setLocationTime(position.getTime());
                try {
                    List<Address> addresses = new Geocoder(context, Locale.getDefault()).getFromLocation(position.getLatitude(), position.getLongitude(), 1);
                    if (addresses != null && !addresses.isEmpty()) {
                        Address address = addresses.get(0);
                        entity.setProvince(address.getAdminArea());
                        entity.setCity(address.getLocality());
                        entity.setDistrict(address.getSubLocality());
                        entity.setStreet(address.getThoroughfare());
                        entity.setStreetNum(address.getSubThoroughfare());
                        // getMaxAddressLineIndex is -1 when the Address has no lines, and then
                        // address is set to an empty string.
                        entity.setAddress(address.getMaxAddressLineIndex() >= 0 ? address.getAddressLine(0) : "");
                        // 系统 Geocoder 不提供行政区划代码,以邮编代替
                        entity.setAdCode(address.getPostalCode());
                    }
                } catch (Exception e) {
                    // Any geocoder failure, including an IOException, leaves only latitude,
                    // longitude and time set, and the entity is still stored.
                    Logger.e(TAG, "resolve() geocode failed, " + e.toString());
                }
                Logger.i(TAG, "resolve() location = " + entity);
                location = entity;
            }
        }).start();
    }
}
