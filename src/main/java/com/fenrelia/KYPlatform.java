/*
 * Forwards Android lifecycle events and Unity's numbered requests to the one BasePlatform held in
 * a static field, and sends answers back to Unity as JSON text. setPlatform has to run before
 * anything else, because every other method except print dereferences that field. setActivity also
 * hands the activity to Utils and IkkAssets as their static context. gameCall parses its JSON once
 * and returns the chosen method's string at once; results that come later go out through callback
 * or callbackjson. Activity results and permission results go first to the platform, then to
 * ImageUtil and PermissionUtil.
 */
package com.fenrelia;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;

import com.fenrelia.FileTool.IkkAssets;
import com.ky.crop.ImageUtil;
import com.unity3d.player.UnityPlayer;
import com.unity3d.player.UnityPlayerActivity;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Static facade between Unity, the activity and the platform. Unity's requests come in through
 * gameCall; answers go back through callback and callbackjson.
 */
public class KYPlatform {
    public static final String TAG = "KYPlatform";

    /**
     * The GameObject and its script method that receive every message sent back to Unity.
     */
    public static final String UNITY_OBJECT = "KYPlatform";
    public static final String UNITY_METHOD = "OnPlatformCallback";

    /**
     * Stays null until setPlatform, and every forwarding method dereferences it, so an earlier
     * call throws NullPointerException.
     */
    private static BasePlatform _platform;

    public static void print(String str) {
        BasePlatform.print(str);
    }

    /**
     * Replaces any earlier platform; calls made after this go to the new one only.
     */
    public static void setPlatform(BasePlatform platform) {
        _platform = platform;
    }

    public static void attachBaseContext(Context base) {
        _platform.attachBaseContext(base);
    }

    public static void onApplicationCreate(Application app) {
        _platform.onApplicationCreate(app);
    }

    /**
     * The Utils helpers read their static context without a null check, so those that use it need
     * setActivity to have run first.
     */
    public static void setActivity(UnityPlayerActivity activity) {
        _platform.setActivity(activity);
        Utils.setContext(activity);
        IkkAssets.setContext(activity);
    }

    public static void onCreate(Bundle savedInstanceState) {
        _platform.onCreate(savedInstanceState);
    }

    public static void onNewIntent(Intent intent) {
        _platform.onNewIntent(intent);
    }

    public static void onConfigurationChanged(Configuration newConfig) {
        _platform.onConfigurationChanged(newConfig);
    }

    public static void onStart() {
        _platform.onStart();
    }

    public static void onResume() {
        _platform.onResume();
    }

    public static void onStop() {
        _platform.onStop();
    }

    public static void onRestart() {
        _platform.onRestart();
    }

    public static void onPause() {
        _platform.onPause();
    }

    public static void onDestroy() {
        _platform.onDestroy();
    }

    public static void onWindowFocusChanged(boolean hasFocus) {
        _platform.onWindowFocusChanged(hasFocus);
    }

    public static void onBackPressed() {
        _platform.onBackPressed();
    }

    /**
     * The platform gets the result first, then ImageUtil, then PermissionUtil, which receives only
     * the request code.
     */
    public static void onActivityResult(int requestCode, int resultCode, Intent data) {
        _platform.onActivityResult(requestCode, resultCode, data);
        ImageUtil.getInstance().onActivityResult(requestCode, resultCode, data);
        PermissionUtil.onActivityResult(requestCode);
    }

    /**
     * Here PermissionUtil is told before ImageUtil, the reverse of the order in onActivityResult.
     */
    public static void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        _platform.onRequestPermissionsResult(requestCode, permissions, grantResults);
        PermissionUtil.onRequestPermissionsResult(requestCode, permissions, grantResults);
        ImageUtil.getInstance().onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    /**
     * Sends {"code":code,"value":value} to Unity.
     */
    public static void callback(int code, String value) {
        // org.json's put with a null value removes the key, so callback(1, null) sends {"code":1}
        // with no "value". If put throws, the error is only logged and the partly filled object is
        // still sent.
        JSONObject json = new JSONObject();
        try {
            json.put("code", code);
            json.put("value", value);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        callbackjson(json.toString());
    }

    public static void callbackjson(String json) {
        // Unity delivers the message to the method named UNITY_METHOD on the GameObject named
        // UNITY_OBJECT, so both must exist in the running scene for the message to arrive.
        UnityPlayer.UnitySendMessage(UNITY_OBJECT, UNITY_METHOD, json);
    }

    /**
     * Calls the platform's request method for code with the parsed JSON (null when there is
     * none). Methods that return nothing give "". The README lists the codes.
     */
    public static String gameCall(int code, String json) {
        // p stays null for null, empty or unparsable json, and parse errors are only logged, so
        // every handler must accept null. For example, gameCall(1, "{bad") passes null to
        // getValue.
        JSONObject p = null;
        if (json != null && json.length() > 0) {
            try {
                p = new JSONObject(json);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        BasePlatform b = _platform;
        switch (code) {
            // Values and device information
            case 1: return b.getValue(p);
            case 2: return b.getSDKId();
            case 3: return b.getChannelId(p);
            case 4: return b.getSdkSuffix(p);
            case 5: return b.hasLoginOut(p);
            case 6: return b.confirmUsername(p);
            case 7: return b.getAppName();
            case 8: return b.getVersionName();
            // getVersionCode gives an int; String.valueOf turns 12 into "12" so that this case,
            // like the others, returns text.
            case 9: return String.valueOf(b.getVersionCode());
            case 10: return b.getDeviceName();
            case 11: return b.getMACAddress();
            case 12: return b.getTotalMem();
            case 13: return b.getAvailMem();
            case 14: return b.getMemory();
            case 15: return b.getBattery(p);
            case 16: return b.getNetworkState(p);
            case 17: return b.getWifi(p);
            // Screen and system
            case 20: return b.getScreenInfo();
            case 21: return b.setScreenOrientation(p);
            case 22: return b.getBrightness(p);
            // setBrightness takes a one-element String array: with p {"value":"0.5"} it gets
            // ["0.5"], with p lacking "value" it gets [""] from optString, and with p null it gets
            // [null].
            case 23: return b.setBrightness(new String[]{p == null ? null : p.optString("value")});
            case 24: return b.vibrate(p);
            case 25: return b.startLock(p);
            case 26: return b.releaseLock(p);
            case 27: return b.notifyAppId(p);
            case 28: return b.notifyAppKey(p);
            case 29: return b.chgHostToIP(p);
            case 30: return b.setClipBoard(p);
            case 31: return b.getClipBoard(p);
            case 32: return b.isSupport(p);
            case 33: return b.nativeLog(p);
            case 34: return b.setProcessFileters(p);
            // setRestartTime gives back nothing, so "" is returned; codes 43, 44 and 11014 work
            // the same way.
            case 35: b.setRestartTime(p); return "";
            // Dialogs and screens
            case 40: return b.showConfirm(p);
            case 41: return b.showBrowser(p);
            case 42: return b.showEditBox(p);
            case 43: b.isSdkPressback(p); return "";
            case 44: b.exit(p); return "";
            case 45: return b.reStartGame(p);
            // Case labels need not be in numeric order; each code maps to exactly one method, and
            // a repeated label would not compile.
            case 11014: b.pressback(p); return "";
            case 16001: return b.initPermission(p);
            // Files
            case 60: return b.getFileContent(p);
            case 61: return b.copyAssetsImageToSD(p);
            case 62: return b.getSDCardFile(p);
            case 63: return b.hasFile(p);
            case 64: return b.copyFile(p);
            case 65: return b.renameFile(p);
            case 66: return b.deleteFile(p);
            case 67: return b.saveImageToAlbum(p);
            // Pictures
            case 536: return b.icon(p);
            case 72: return b.downLoadImageFile(p);
            case 80: return b.customCut(p);
            case 81: return b.pressCamera(p);
            case 82: return b.pressAlbum(p);
            case 83: return b.changePictureName(p);
            case 84: return b.uploadPictureFile(p);
            case 85: return b.downloadPictureFile(p);
            // Voice
            case 90: return b.startVoice(p);
            case 91: return b.stopVoice(p);
            case 92: return b.playVoice(p);
            case 93: return b.playVoiceStop(p);
            case 94: return b.setVoiceVolume(p);
            case 95: return b.delFile(p);
            case 96: return b.uploadFile(p);
            case 97: return b.downloadFile(p);
            case 98: return b.startXunfeiVoice(p);
            case 99: return b.stopXunfeiVoice(p);
            // Game SDK: sign-in, payment and role data
            case 11000: return b.initSDK(p);
            case 11002: return b.showLogin(p);
            case 11008: return b.loginOut(p);
            case 100: return b.showPayPage(p);
            case 1041: return b.showMorePayPage(p);
            case 101: return b.sendData(p);
            case 50: return b.showCustomerService(p);
            case 55: return b.showFaceBookGift(p);
            case 512: return b.showFiveStart(p);
            case 551: return b.isTwCurrency(p);
            case 102: return b.bindAccount(p);
            case 103: return b.transferAccount(p);
            case 104: return b.enterUserCenter(p);
            case 105: return b.getChildChannel(p);
            case 106: return b.getLoginMessage(p);
            // Hooks that other platforms fill
            case 200: return b.notifyReg(p);
            case 201: return b.notifyUnreg(p);
            case 202: return b.notifySet(p);
            case 203: return b.notifyClean(p);
            case 204: return b.notifySetTag(p);
            case 205: return b.notifyDelTag(p);
            case 206: return b.notifyToken(p);
            case 207: return b.chkServerlist(p);
            case 208: return b.authorize(p);
            case 209: return b.isAuthorize(p);
            case 210: return b.isSupportAuthorize(p);
            case 211: return b.removeAuthorize(p);
            case 212: return b.getUserInfo(p);
            case 213: return b.share(p);
            case 214: return b.checkPermission(p);
            case 215: return b.userPayLimitFunc(p);
            case 216: return b.hasUserCenter(p);
            case 217: return b.getPlatformList(p);
            case 218: return b.serverBindPhone(p);
            case 219: return b.chkPhoneBinding(p);
            case 220: return b.showPhoneBinding(p);
            case 221: return b.webAccount(p);
            case 222: return b.isClientValid(p);
            case 223: return b.chkANTI(p);
            case 224: return b.checkSVIP(p);
            case 225: return b.pressSVIP(p);
            case 226: return b.showRrevent(p);
            case 227: return b.pressGMMsg(p);
            case 228: return b.showTWService(p);
            case 229: return b.showTWVIP(p);
            case 230: return b.isshowSDKBtn(p);
            case 231: return b.showKRGift(p);
            case 232: return b.openGmPage(p);
            case 233: return b.pressOppoUrl(p);
            case 234: return b.showTVDialog(p);
            case 235: return b.show3kKefu(p);
            case 236: return b.pressCustomerService(p);
            case 237: return b.showYYBBtn(p);
            case 238: return b.pressRealName(p);
            case 239: return b.showTWFiveStart(p);
            // An unknown code returns "", the same as a method with no result, so a caller cannot
            // tell the two apart from the return value alone.
            default:
                print("#gameCall: unknown code " + code);
                return "";
        }
    }
}
