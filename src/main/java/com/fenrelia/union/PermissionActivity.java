/*
 * Launch step that runs EyouPermission initialisation on the main thread and, on success, starts
 * MainNativeActivity and finishes itself. On failure it only logs, so this activity stays open.
 */
package com.fenrelia.union;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import com.eyougame.gp.listener.OnPermissionListener;
import com.eyougame.permission.EyouPermission;
import com.eyougame.tool.LogUtil;
import com.fenrelia.Utils;

public class PermissionActivity extends Activity {

    private SharedPreferences mSp;

    private static final String SP_NAME = "FENRELIA";
    private static final String SP_KEY_IS_FIRST = "sp_key_is_first";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mSp = getSharedPreferences(SP_NAME, MODE_PRIVATE);

        mAct = this;
        Utils.setContext(mAct);

        Utils.runOnMain(new Handler.Callback() {
            @Override
            public boolean handleMessage(Message msg) {

                EyouPermission.init(mAct, new OnPermissionListener() {
                    @Override
                    public void onSuccess() {
                        LogUtil.d("onSuccess1");

                        startGame();

                    }

                    @Override
                    public void onFail() {
                        LogUtil.d("onFail1");

                    }
                });
                // Returning false means the Handler's own handleMessage still runs after this
                // callback.
                return false;
            }
        });
    }


    private void startGame(){

        // runOnUiThread runs at once when already on the UI thread, so the start and finish happen
        // there whatever thread the listener calls from.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Intent intent = new Intent(PermissionActivity.this, MainNativeActivity.class);
                startActivity(intent);
                // Finishing removes this screen, so back from the game does not return to it.
                finish();
            }
        });
    }

    private String language = "zh-TW";
    private Activity mAct = null;

}
