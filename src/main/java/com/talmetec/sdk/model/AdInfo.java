package com.talmetec.sdk.model;

/** One native ad slot: where it comes from (the ad API or the GDT SDK) and its ids there. */
public class AdInfo {
    public static final int SOURCE_API = 1;
    public static final int SOURCE_GDT = 2;

    private final int source;
    private final String appId;
    private final String posId;

    public AdInfo(int source, String appId, String posId) {
        this.source = source;
        this.appId = appId;
        this.posId = posId;
    }

    public int getSource() {
        return source;
    }

    public String getAppId() {
        return appId;
    }

    public String getPosId() {
        return posId;
    }
}
