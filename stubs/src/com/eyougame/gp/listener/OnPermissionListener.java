// Stand-in for the game SDK (com.eyougame), a sign-in and billing service that is not served.
package com.eyougame.gp.listener;

public interface OnPermissionListener {
    void onSuccess();

    void onFail();
}
