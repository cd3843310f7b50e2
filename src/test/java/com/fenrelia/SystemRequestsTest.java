/*
 * Checks the system requests: screen orientation, brightness read and write, vibration, the wake
 * lock, notification keys from metadata, host lookup, the clipboard, the support check, native
 * logging and process filters. Each test sets the state it needs through Settings or a shadow,
 * sends the code with call, and then checks the answer or the changed system state.
 */
package com.fenrelia;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ContentResolver;
import android.content.Context;
import android.content.pm.ActivityInfo;
import android.os.PowerManager;
import android.os.Vibrator;
import android.provider.Settings;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowPowerManager;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class SystemRequestsTest extends UnityTestBase {

    @Test
    public void setScreenOrientation() {
        call(21, "{\"value\":\"1\"}");
        // Value "1" selects reverse landscape.
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_REVERSE_LANDSCAPE, activity.getRequestedOrientation());
    }

    @Test
    public void getBrightnessSwitchesAutomaticModeToManual() throws Exception {
        ContentResolver cr = activity.getContentResolver();
        Settings.System.putInt(cr, Settings.System.SCREEN_BRIGHTNESS_MODE, Settings.System.SCREEN_BRIGHTNESS_MODE_AUTOMATIC);
        Settings.System.putInt(cr, Settings.System.SCREEN_BRIGHTNESS, 51);
        // Brightness 51 out of 255 answers "0.2", and the read also switches automatic mode to
        // manual.
        assertEquals("0.2", call(22, null));
        assertEquals(Settings.System.SCREEN_BRIGHTNESS_MODE_MANUAL, Settings.System.getInt(cr, Settings.System.SCREEN_BRIGHTNESS_MODE));
    }

    @Test
    public void setBrightness() throws Exception {
        call(23, "{\"value\":\"0.5\"}");
        assertEquals(0.5f, activity.getWindow().getAttributes().screenBrightness, 0f);
        // 0.5 goes to the window as a fraction and to the system setting scaled by 255 and
        // truncated: 0.5 × 255 = 127.5, which becomes 127.
        assertEquals(127, Settings.System.getInt(activity.getContentResolver(), Settings.System.SCREEN_BRIGHTNESS));
    }

    @Test
    public void vibrateTakesSeconds() {
        call(24, "{\"value\":\"3\"}");
        // The value is given in seconds and reaches the vibrator multiplied by 1000.
        assertEquals(3000, shadowOf((Vibrator) activity.getSystemService(Context.VIBRATOR_SERVICE)).getMilliseconds());
    }

    @Test
    public void startLockKeepsTheScreenOnUntilReleaseLock() {
        // Code 25 takes a wake lock and code 26 releases the same lock, which is checked on the
        // latest lock created.
        call(25, null);
        PowerManager.WakeLock lock = ShadowPowerManager.getLatestWakeLock();
        assertTrue(lock.isHeld());
        call(26, null);
        assertFalse(lock.isHeld());
    }

    @Test
    public void notifyAppIdAndKeyComeFromMetaData() {
        // Both answers are metadata values, which in this build read as the _UNSET strings.
        assertEquals("XG_ACCESS_ID_UNSET", call(27, null));
        assertEquals("XG_ACCESS_KEY_UNSET", call(28, null));
    }

    @Test
    public void chgHostToIP() {
        // The host name is resolved, and the answer is its address as text.
        assertEquals("127.0.0.1", call(29, "{\"hostname\":\"localhost\"}"));
    }

    @Test
    public void clipBoardRoundTrip() {
        assertEquals("", call(31, null));
        // Code 30 sets the clipboard and echoes the text; code 31 reads it back, and it is empty
        // before any set.
        assertEquals("code 42", call(30, "{\"value\":\"code 42\"}"));
        assertEquals("code 42", call(31, null));
    }

    @Test
    public void isSupportEchoesOnlyKnownCodes() {
        // Only recognised codes are echoed back; any other code answers empty.
        assertEquals("512", call(32, "{\"value\":\"512\"}"));
        assertEquals("", call(32, "{\"value\":\"7\"}"));
    }

    @Test
    public void nativeLog() {
        call(33, "{\"value\":\"hello\"}");
        List<ShadowLog.LogItem> logs = ShadowLog.getLogsForTag(KYPlatform.TAG);
        // The log line uses KYPlatform.TAG and carries the ###unity: prefix before the given text.
        assertEquals("###unity:hello", logs.get(logs.size() - 1).msg);
    }

    @Test
    public void setProcessFileters() {
        BasePlatform platform = new BasePlatform();
        platform.setActivity(activity);
        KYPlatform.setPlatform(platform);
        // The value is split on commas without trimming, so the second filter keeps its leading
        // space.
        call(34, "{\"value\":\"a, b\"}");
        assertArrayEquals(new String[]{"a", " b"}, platform._processFileters);
    }
}
