/*
 * Polls the current Wi-Fi connection on a background timer and keeps the latest snapshot as one
 * comma-separated string that callers read at any time. start schedules the poll, first after
 * delay ms and then every period ms, and stop cancels it. getWifiMessage returns whatever the last
 * poll wrote, and an empty string before the first poll.
 */
package com.fenrelia;

import android.content.Context;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.util.Log;

import java.util.Timer;
import java.util.TimerTask;

public class WifiUtils {
    /**
     * Created on the first getInstance call and reused after that.
     */
    private static WifiUtils _instance;
    private WifiInfo wifiInfo = null;
    private WifiManager wifiManager = null;
    private int delay = 1000;
    private int period = 5000;
    /**
     * Declared volatile because the timer thread writes it while callers on other threads read it.
     */
    private volatile String msg = "";
    private Timer timer;
    /**
     * Prevents starting a second timer, and prevents cancelling when nothing is running.
     */
    private Boolean _running = false;

    public static WifiUtils getInstance()
    {
        if (_instance == null)
        {
            _instance = new WifiUtils();
        }
        return _instance;
    }

    public WifiUtils() {
        try {
            // If this lookup fails, wifiManager stays null; each poll then throws inside its try
            // block and leaves msg unchanged.
            wifiManager = (WifiManager) Utils.getContext().getSystemService(Context.WIFI_SERVICE);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void start()
    {
        if(_running) return;
        // A new Timer is made on each start because a cancelled Timer cannot be scheduled again.
        timer = new Timer();
        TimerTask timerTask = new TimerTask() {
            public void run() {
                try {
                    // The message fields, in order, are: signal level on a 0 to 9 scale derived
                    // from the RSSI, the raw RSSI, BSSID, hidden flag, IP address as an int, link
                    // speed, MAC, network id and SSID.
                    wifiInfo = wifiManager.getConnectionInfo();
                    //信號強度
                    msg = String.format("%d,%d,%s,%b,%d,%d,%s,%d,%s",
                            WifiManager.calculateSignalLevel(wifiInfo.getRssi(), 10),
                            wifiInfo.getRssi(),
                            wifiInfo.getBSSID(),
                            wifiInfo.getHiddenSSID(),
                            wifiInfo.getIpAddress(),
                            wifiInfo.getLinkSpeed(),
                            wifiInfo.getMacAddress(),
                            wifiInfo.getNetworkId(),
                            wifiInfo.getSSID()
                    );
                    Log.d("Fenrelia", msg);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

        };
        // The delay and period values are read only here, so later changes apply from the next
        // start.
        timer.scheduleAtFixedRate(timerTask, delay, period);
        _running = true;
    }

    public void stop(){
        if(!_running) return;
        try
        {
            timer.cancel();
        }catch (Exception e)
        {
            e.printStackTrace();
        }

        _running = false;
    }

    public String getWifiMessage(int delay, int period) {
        // Values of zero or less keep the previous setting. The return value is still the latest
        // snapshot, not a fresh reading.
        this.delay = delay <= 0 ? this.delay : delay;
        this.period = period <= 0 ? this.period : period;
        return getWifiMessage();
    }

    public String getWifiMessage() {
        return msg;
    }
}
