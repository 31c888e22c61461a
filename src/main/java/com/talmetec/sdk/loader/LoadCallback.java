/*
 * Copies the parsed answer into the BdApiTask's fields, then tells the task's loader service. img
 * is required; clickUrl and both URL arrays are optional and default to an empty string or empty
 * lists. A parse error goes to onFailure, so each answer produces a single call to the service.
 */
package com.talmetec.sdk.loader;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/** Takes the ad API's answer for a BdApiTask and tells the loader service whether the ad loaded. */
public class LoadCallback {
    private final BdApiTask task;

    public LoadCallback(BdApiTask task) {
        this.task = task;
    }

    public void onSuccess(String answer) {
        try {
            JSONObject ad = new JSONObject(answer);
            task.imageUrl = ad.getString("img");
            task.clickUrl = ad.optString("clickUrl");
            task.exposeUrls = urls(ad.optJSONArray("exposeUrls"));
            task.clickUrls = urls(ad.optJSONArray("clickUrls"));
        } catch (JSONException e) {
            // Fields assigned before the failing one stay set on the task.
            onFailure("bad ad answer: " + e.getMessage());
            return;
        }
        task.loaderService.onAdLoaded(task);
    }

    public void onFailure(String error) {
        task.loaderService.onAdFailed(error);
    }

    private static List<String> urls(JSONArray array) throws JSONException {
        List<String> urls = new ArrayList<String>();
        // A missing array yields an empty list.
        for (int i = 0; array != null && i < array.length(); i++) {
            urls.add(array.getString(i));
        }
        return urls;
    }
}
