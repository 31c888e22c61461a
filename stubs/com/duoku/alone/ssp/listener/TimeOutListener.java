// Stand-in for the DuoKu ad SDK's view-ad callback (not served by any registry).
package com.duoku.alone.ssp.listener;

public interface TimeOutListener {
    void onSuccess(String msg);

    void onFailed(int code);

    /** type 0: the ad was tapped; type 1: the ad closed. */
    void onClick(int type);
}
