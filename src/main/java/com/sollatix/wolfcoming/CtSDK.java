package com.sollatix.wolfcoming;

import org.json.JSONException;
import org.json.JSONObject;

public class CtSDK {

    // SDK初始化: tells the game's scripts that the SDK layer is up.
    public static void Init() {
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("eventName", "init");
            CommonTools.SendToUnity(jsonObject.toString());
        } catch (JSONException e) {

        }
    }
}
