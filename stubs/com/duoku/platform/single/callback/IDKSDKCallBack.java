// Stand-in for the DK platform SDK's callback (not served by any registry).
package com.duoku.platform.single.callback;

public interface IDKSDKCallBack {
    void onResponse(String response);
}
