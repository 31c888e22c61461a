/*
 * Ties the ad SDK to this activity's lifecycle and loads one API ad into a bare FrameLayout root.
 * The SDK's create and resume calls run after the activity's own, and its pause and destroy calls
 * run before the activity's own.
 */
package com.ivy.example;

import android.app.Activity;
import android.os.Bundle;
import android.widget.FrameLayout;

import com.android.client.AndroidSdk;
import com.talmetec.sdk.model.AdInfo;
import com.talmetec.sdk.view.AdLoaderService;

/** The example game's main activity, opened by the splash: it starts the SDK and shows one native ad. */
public class GameActivity extends Activity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        FrameLayout root = new FrameLayout(this);
        setContentView(root);
        AndroidSdk.onCreate(this, new AndroidSdk.Builder());
        new AdLoaderService(this, root).load(new AdInfo(AdInfo.SOURCE_API, "1", "4001"));
    }

    @Override
    protected void onResume() {
        super.onResume();
        AndroidSdk.onResume(this);
    }

    @Override
    protected void onPause() {
        AndroidSdk.onPause(this);
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        AndroidSdk.onDestroy(this);
        super.onDestroy();
    }
}
