/*
 * Drives the device-fact request codes through UnityTestBase.call and checks each answer: app
 * name, version, device name, MAC address, memory, battery, network type and Wi-Fi readings. Each
 * test first sets system state through a Robolectric shadow or a sticky broadcast, then reads the
 * answer. Some answers are JSON objects whose "value" field the value helper unwraps, and others
 * are bare strings. connectWifi must run before any request that reads the Wi-Fi connection.
 */
package com.fenrelia;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.BatteryManager;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowBuild;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowWifiInfo;

@RunWith(RobolectricTestRunner.class)
public class DeviceInfoTest extends UnityTestBase {

    /**
     * Unwraps answers shaped as {"value": ...}; if the key is missing, getString throws and the
     * test fails.
     */
    private static String value(String json) throws Exception {
        return new JSONObject(json).getString("value");
    }

    /**
     * Installs one Wi-Fi connection with a fixed SSID, a signal of -50 and a MAC address, which
     * getMACAddress and getWifiReadsTheConnection read back.
     */
    private void connectWifi() {
        WifiInfo info = ShadowWifiInfo.newInstance();
        shadowOf(info).setSSID("home");
        shadowOf(info).setRssi(-50);
        shadowOf(info).setMacAddress("02:11:22:33:44:55");
        shadowOf((WifiManager) activity.getSystemService(Context.WIFI_SERVICE)).setConnectionInfo(info);
    }

    @Test
    public void getAppName() throws Exception {
        assertEquals("com.fenrelia.union", value(call(7, null)));
        assertEquals("Fenrelia", value(call(1, "{\"valueName\":\"app_name\"}")));
    }

    @Test
    public void getVersionNameAndCode() throws Exception {
        assertEquals("1.0", value(call(8, null)));
        // Code 9 answers the bare version code rather than a JSON object, so it is compared
        // without value().
        assertEquals("1", call(9, null));
    }

    @Test
    public void getDeviceName() throws Exception {
        ShadowBuild.setManufacturer("acme");
        ShadowBuild.setModel("X1");
        // Manufacturer "acme" and model "X1" come back joined, with the first letter capitalised,
        // as "AcmeX1".
        assertEquals("AcmeX1", value(call(10, null)));
    }

    @Test
    public void getMACAddress() throws Exception {
        connectWifi();
        assertEquals("02:11:22:33:44:55", value(call(11, null)));
    }

    @Test
    public void getTotalAndAvailMemInMB() {
        ActivityManager.MemoryInfo info = new ActivityManager.MemoryInfo();
        // Shifting left by 20 multiplies by 1048576, so 4096 << 20 is 4096 MB of bytes; codes 12
        // and 13 are expected to answer "4096" and "1536".
        info.totalMem = 4096L << 20;
        info.availMem = 1536L << 20;
        shadowOf((ActivityManager) activity.getSystemService(Context.ACTIVITY_SERVICE)).setMemoryInfo(info);
        assertEquals("4096", call(12, null));
        assertEquals("1536", call(13, null));
    }

    @Test
    public void getMemory() {
        // Only the sign is checked, because the figure depends on the machine running the test.
        assertTrue(Integer.parseInt(call(14, null)) >= 0);
    }

    @Test
    public void getBattery() throws Exception {
        // A sticky broadcast is delivered at once to a receiver registered for it; the level of 40
        // and the charging status come back as "level" and "style", and BATTERY_STATUS_CHARGING is
        // 2.
        activity.sendStickyBroadcast(new Intent(Intent.ACTION_BATTERY_CHANGED)
                .putExtra(BatteryManager.EXTRA_LEVEL, 40)
                .putExtra(BatteryManager.EXTRA_STATUS, BatteryManager.BATTERY_STATUS_CHARGING));
        JSONObject battery = new JSONObject(call(15, null));
        assertEquals("40", battery.getString("level"));
        assertEquals("2", battery.getString("style"));
    }

    @Test
    public void getNetworkStateTellsNoneWifiAndOther() {
        ConnectivityManager cm = (ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
        // Code 16 maps a Wi-Fi network to "2", a mobile network to "3" and no active network to
        // "1".
        assertEquals("2", call(16, null));
        shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_MOBILE, 0, true, NetworkInfo.State.CONNECTED));
        assertEquals("3", call(16, null));
        shadowOf(cm).setActiveNetworkInfo(null);
        assertEquals("1", call(16, null));
    }

    @Test
    public void getWifiReadsTheConnection() {
        connectWifi();
        // The Wi-Fi answer is comma-separated: field 1 holds the signal strength and field 8 holds
        // the SSID wrapped in quotes.
        String[] fields = call(17, "{}").split(",");
        assertEquals("-50", fields[1]);
        assertEquals("\"home\"", fields[8]);
    }

    @Test
    public void wifiUtilsSamplesUntilStopped() throws Exception {
        WifiUtils wifi = WifiUtils.getInstance();
        // The sampler is configured with 1 and 50 before start; the loop then polls up to 100
        // times, 20 ms apart, so it waits about two seconds for a first sample.
        wifi.getWifiMessage(1, 50);
        wifi.start();
        for (int i = 0; i < 100 && wifi.getWifiMessage().isEmpty(); i++) {
            Thread.sleep(20);
        }
        wifi.stop();
        // After stop, the last sample is still readable and has nine comma-separated fields.
        assertEquals(9, wifi.getWifiMessage().split(",").length);
    }
}
