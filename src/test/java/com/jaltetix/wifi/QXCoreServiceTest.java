/*
 * Checks that HomeActivity asks QXCoreService to locate the device, and that the service's
 * geocoded result (province, city and street) lands in LocationManager. DeviceGeocoder replaces
 * Geocoder for every instance and answers from one static list that geocodes sets. location builds
 * fixes, and locate starts the service and polls LocationManager until the expected fix appears.
 * The first test feeds a last-known GPS position; the second gives only an enabled network
 * provider and one simulated update.
 */
package com.jaltetix.wifi;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.os.Looper;

import com.jaltetix.wifi.bean.LocationEntity;
import com.jaltetix.wifi.manager.LocationManager;
import com.jaltetix.wifi.ui.home.HomeActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.util.Collections;
import java.util.List;
import java.util.Locale;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = QXCoreServiceTest.DeviceGeocoder.class)
public class QXCoreServiceTest {

    /** The device's geocoder: Robolectric's ShadowGeocoder keeps its answer per instance, and the app makes its own. */
    @Implements(Geocoder.class)
    public static class DeviceGeocoder {
        /**
         * Static, so the geocoder instance the app creates itself sees the same answer; it stays
         * empty until geocodes runs.
         */
        static List<Address> addresses = Collections.emptyList();

        @Implementation
        protected static boolean isPresent() {
            // Answers true whatever the test runtime would report.
            return true;
        }

        @Implementation
        protected List<Address> getFromLocation(double latitude, double longitude, int maxResults) {
            return addresses;
        }
    }

    private final Application app = RuntimeEnvironment.getApplication();
    private final android.location.LocationManager system =
            (android.location.LocationManager) app.getSystemService(Context.LOCATION_SERVICE);

    private static Location location(String provider, double latitude, double longitude) {
        Location location = new Location(provider);
        location.setLatitude(latitude);
        location.setLongitude(longitude);
        // Stamped with the current time so the fix carries a real time instead of zero.
        location.setTime(System.currentTimeMillis());
        return location;
    }

    private static void geocodes(String province, String city, String street) {
        Address address = new Address(Locale.CHINA);
        address.setAdminArea(province);
        address.setLocality(city);
        address.setThoroughfare(street);
        // Each call replaces the whole answer with this single address, returned for any
        // coordinates.
        DeviceGeocoder.addresses = Collections.singletonList(address);
    }

    /** Starts the service with the location intent that HomeActivity sends, then waits for the geocoded result. */
    private static LocationEntity locate(Intent intent, double latitude) throws InterruptedException {
        // startCommand(0, 1) delivers the intent with no flags and start id 1.
        Robolectric.buildService(QXCoreService.class, intent).create().startCommand(0, 1);
        for (int i = 0; i < 100; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            LocationEntity entity = LocationManager.getInstance().getLocation();
            // Accepts only a matching latitude with a non-empty city, so an entity left from an
            // earlier start, or one not yet geocoded, is skipped. It polls for at most 100 rounds
            // of about 20 ms each.
            if (entity != null && entity.getLatitude() == latitude && !entity.getCity().isEmpty()) {
                return entity;
            }
            Thread.sleep(20);
        }
        // On timeout it returns whatever is stored, which may be null or stale, so the caller's
        // asserts fail.
        return LocationManager.getInstance().getLocation();
    }

    @Test
    public void homeStartsLocationAndLastKnownPositionIsGeocoded() throws Exception {
        TestDevice.connectWifi(app, "QX-Home", 1);
        Robolectric.buildActivity(HomeActivity.class).setup();
        // Setting up HomeActivity started a service, and the test reuses that intent.
        Intent intent = shadowOf(app).getNextStartedService();
        assertEquals("cn.smarthelper.wifi.intent.ACTION_START_LOCATION", intent.getAction());
        assertEquals(QXCoreService.class.getName(), app.getPackageManager().resolveService(intent, 0).serviceInfo.name);

        // Permissions are granted after HomeActivity is set up, so only the service start made by
        // locate below runs with them.
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
        // Last-known GPS position 31.23, 121.47; locate waits for latitude 31.23.
        shadowOf(system).setLastKnownLocation(android.location.LocationManager.GPS_PROVIDER, location("gps", 31.23, 121.47));
        geocodes("上海市", "上海市", "南京东路");
        LocationEntity entity = locate(intent, 31.23);
        assertEquals(121.47, entity.getLongitude(), 1e-9);
        assertEquals("上海市", entity.getProvince());
        assertEquals("上海市", entity.getCity());
        assertEquals("南京东路", entity.getStreet());
        assertEquals("上海市", LocationManager.getInstance().getCity());
    }

    @Test
    public void withoutKnownPositionOneUpdateIsAskedFromAnEnabledProvider() throws Exception {
        // Only coarse permission and no last-known position, so the service has to ask a provider
        // for an update.
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_COARSE_LOCATION);
        shadowOf(system).setProviderEnabled(android.location.LocationManager.NETWORK_PROVIDER, true);
        geocodes("浙江省", "杭州市", "文三路");
        // Built directly instead of taken from HomeActivity; setPackage makes it explicit for this
        // app.
        Intent intent = new Intent(IntentActions.startLocationAction).setPackage(app.getPackageName());
        Robolectric.buildService(QXCoreService.class, intent).create().startCommand(0, 1);
        // Delivered after the start above so it reaches an update request made during that start.
        // locate then starts the service once more and polls for latitude 30.27.
        shadowOf(system).simulateLocation(location("network", 30.27, 120.15));
        LocationEntity entity = locate(intent, 30.27);
        assertEquals("杭州市", entity.getCity());
    }
}
