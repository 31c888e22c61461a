/*
 * Builds one shared config lazily from the sdk_config.json resource. The constructor parses the
 * whole file, fills the fulls and videos maps (unit name to its placements), and fills the payment
 * fee table, keyed by the fees object's own keys. Callers read sections through getConf and
 * getString, or read the public maps directly, which stay mutable after loading. Any exception
 * while reading or parsing surfaces from config() as an IllegalStateException.
 */
package com.sdk;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Scanner;

/**
 * The SDK's settings, read once from sdk_config.json, which ships on the class path with the code.
 */
public class SdkConfig {
    private static SdkConfig instance;

    private final JSONObject json;
    public final Map<String, AdEntity> fulls = new HashMap<String, AdEntity>();
    public final Map<String, AdEntity> videos = new HashMap<String, AdEntity>();
    public final PaymentEntity payment = new PaymentEntity();

    /**
     * Synchronized so that concurrent first calls build only one instance; if the constructor
     * throws, instance stays null and the next call tries again.
     */
    public static synchronized SdkConfig config() {
        if (instance == null) {
            instance = new SdkConfig();
        }
        return instance;
    }

    private SdkConfig() {
        try (InputStream in = SdkConfig.class.getResourceAsStream("/sdk_config.json")) {
            // The \A delimiter makes the whole stream one token; an empty file makes next() throw,
            // which becomes the IllegalStateException below.
            json = new JSONObject(new Scanner(in, "UTF-8").useDelimiter("\\A").next());
            readAds(json.optJSONObject("fulls"), fulls);
            readAds(json.optJSONObject("videos"), videos);
            // getConf gives an empty object when payment is absent, so fees is null and the loop
            // is skipped rather than failing.
            JSONObject fees = getConf("payment").optJSONObject("fees");
            for (int i = 0; fees != null && i < fees.names().length(); i++) {
                String idx = fees.names().getString(i);
                PaymentEntity.FeeEntity fee = new PaymentEntity.FeeEntity();
                // Example: "fees":{"1":{"price":600,"name":"Gold"}} stores key "1" with price 600
                // and name Gold; a missing price or name fails the whole config.
                fee.price = fees.getJSONObject(idx).getInt("price");
                fee.name = fees.getJSONObject(idx).getString("name");
                payment.fees.put(idx, fee);
            }
        } catch (Exception e) {
            throw new IllegalStateException("sdk_config.json cannot be read", e);
        }
    }

    /**
     * A null section adds nothing. Each entry needs an ads array, and each placement needs a
     * placeId; placeType falls back to the empty string.
     */
    private static void readAds(JSONObject src, Map<String, AdEntity> into) throws JSONException {
        for (int i = 0; src != null && i < src.names().length(); i++) {
            String name = src.names().getString(i);
            JSONArray ads = src.getJSONObject(name).getJSONArray("ads");
            AdEntity entity = new AdEntity();
            for (int j = 0; j < ads.length(); j++) {
                AdEntity.PlacementEntity placement = new AdEntity.PlacementEntity();
                placement.placeId = ads.getJSONObject(j).getString("placeId");
                placement.placeType = ads.getJSONObject(j).optString("placeType");
                entity.ads.add(placement);
            }
            into.put(name, entity);
        }
    }

    /** The value of a top-level key, or null when the key is absent. */
    public String getString(String key) {
        // Non-string values come back in their string form.
        return json.optString(key, null);
    }

    /** A section of the config; an absent one is empty. */
    public JSONObject getConf(String key) {
        // When the key is absent, each call returns a new empty object, so changes made to it are
        // not kept.
        JSONObject conf = json.optJSONObject(key);
        return conf != null ? conf : new JSONObject();
    }

    /**
     * One named ad unit, with its placements in the order the file lists them.
     */
    public static class AdEntity {
        public final List<PlacementEntity> ads = new ArrayList<PlacementEntity>();

        public static class PlacementEntity {
            public String placeId;
            public String placeType;
        }
    }

    /**
     * Fees keyed by the string key from the config, for example "1", not by a number.
     */
    public static class PaymentEntity {
        public final Map<String, FeeEntity> fees = new HashMap<String, FeeEntity>();

        public static class FeeEntity {
            public int price;
            public String name;
        }
    }
}
