// Stand-in for iFlytek MSC's InitListener (com.iflytek.cloud): the synthesizer is ready (code 0)
// or failed to start (any other code).
package com.iflytek.cloud;

public interface InitListener {
    void onInit(int code);
}
