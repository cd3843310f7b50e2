package com.fenrelia.union;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.provider.Settings;
import android.widget.TextView;

import com.fenrelia.PermissionUtil;
import com.fenrelia.UnityTestBase;
import com.fenrelia.kuyousdk.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

/** initPermission [16001]: the tip dialog, Android's request, and the settings dialog after a lasting denial. */
@RunWith(RobolectricTestRunner.class)
public class PermissionWalkTest extends UnityTestBase {

    private static final String STORAGE = Manifest.permission.WRITE_EXTERNAL_STORAGE;

    @Before
    public void denyStorage() {
        shadowOf(RuntimeEnvironment.getApplication()).denyPermissions(STORAGE);
    }

    /** Confirms the tip dialog; result is the user's answer to Android's request that follows. */
    private void askAndAnswer(int result) {
        call(16001, "{}");
        ShadowDialog.getLatestDialog().findViewById(R.id.submits).performClick();
        idle();
        ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
        assertEquals(STORAGE, request.requestedPermissions[0]);
        if (result == PackageManager.PERMISSION_GRANTED) {
            shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(STORAGE);
        }
        activity.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, new int[]{result});
        idle();
    }

    @Test
    public void grantAtTheRequestSends16001() throws Exception {
        askAndAnswer(PackageManager.PERMISSION_GRANTED);

        assertEquals("1", sent(16001).getString("value"));
        // A later walk, as from a new game screen, passes at once.
        final boolean[] passed = {false};
        PermissionUtil.checkPer(activity, () -> passed[0] = true);
        assertTrue(passed[0]);
    }

    @Test
    public void lastingDenialLeadsToSettingsAndBack() throws Exception {
        askAndAnswer(PackageManager.PERMISSION_DENIED);

        Dialog settings = ShadowDialog.getLatestDialog();
        assertEquals("離開遊戲", ((TextView) settings.findViewById(R.id.cancels)).getText().toString());
        settings.findViewById(R.id.submits).performClick();
        idle();
        Intent intent = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, intent.getAction());
        assertNull(sent(16001));

        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(STORAGE);
        shadowOf(activity).receiveResult(intent, Activity.RESULT_OK, null);
        idle();

        assertEquals("1", sent(16001).getString("value"));
    }
}
