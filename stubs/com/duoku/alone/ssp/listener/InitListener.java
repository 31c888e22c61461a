// Stand-in for the DuoKu ad SDK's init callback (not served by any registry).
package com.duoku.alone.ssp.listener;

public interface InitListener {
    void onBack(int code, String desc);
}
