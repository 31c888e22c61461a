// Stand-in for the DuoKu ad SDK's video callback (not served by any registry).
package com.duoku.alone.ssp.listener;

public interface CallBackListener {
    void onReady();

    void onComplete();

    void onClick(int type);

    void onFailMsg(String msg);
}
