// Stand-in for the Umeng push SDK's com.umeng.message.entity.UMessage: a push message read from its JSON body
// (fields at top level or under "body").
package com.umeng.message.entity;

import org.json.JSONObject;

public class UMessage {
    public String title;
    public String text;
    public String after_open;
    public String url;
    public String activity;
    public String custom;
    public boolean play_vibrate;
    public boolean play_sound;
    public boolean play_lights;
    private final JSONObject mRaw;

    public UMessage(JSONObject json) {
        mRaw = json;
        JSONObject body = json.optJSONObject("body");
        if (body == null) {
            body = json;
        }
        title = body.optString("title");
        text = body.optString("text");
        after_open = body.optString("after_open");
        url = body.optString("url");
        activity = body.optString("activity");
        custom = body.optString("custom");
        play_vibrate = body.optBoolean("play_vibrate", true);
        play_sound = body.optBoolean("play_sound", true);
        play_lights = body.optBoolean("play_lights", true);
    }

    public JSONObject getRaw() {
        return mRaw;
    }
}
