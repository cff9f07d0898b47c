package com.zendarel.voiceads.core;

import android.content.Context;

import com.zendarel.voiceads.MIGUAdError;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * An ad reply that carries a list of ads ("ads") and the pictures to cache ("image_cache"), as
 * native and boot-screen requests get; the common fields are read as AdResponse does.
 */
public class NativeResponseParser extends AdResponse {
    public JSONArray ads;
    public JSONArray imageCache;

    public NativeResponseParser(Context context) {
        super(context);
    }

    @Override
    public void parse(String adResponseJsonString) throws MIGUAdError {
        super.parse(adResponseJsonString);
        try {
            JSONObject o = new JSONObject(adResponseJsonString);
            ads = o.optJSONArray("ads");
            if (ads == null) {
                ads = new JSONArray();
            }
            imageCache = o.optJSONArray("image_cache");
        } catch (JSONException e) {
            throw new MIGUAdError(70500);
        }
    }
}
