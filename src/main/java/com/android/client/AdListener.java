package com.android.client;

/** Told what happens to an ad that the game asked for; override what you need. */
public class AdListener {
    public void onAdShow() {
    }

    public void onAdClicked() {
    }

    public void onAdShowFails() {
    }

    public void onAdLoadFails() {
    }

    public void onAdReward(boolean skip) {
    }
}
