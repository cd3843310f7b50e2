// Stand-in for the iFlytek speech SDK (com.iflytek.cloud), a cloud service that can't be had.
package com.iflytek.cloud;

public interface InitListener {
    void onInit(int code);
}
