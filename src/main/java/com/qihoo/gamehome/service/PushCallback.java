package com.qihoo.gamehome.service;

import com.qihoo.gamehome.model.PushMessage;
import com.qihoo.gamehome.util.Logger;

import org.json.JSONException;
import org.json.JSONObject;

/** 每条推送消息显示为通知. */
public class PushCallback {
    final MsgCenterService service;

    PushCallback(MsgCenterService service) {
        this.service = service;
    }

    /**
     * Expects one JSON object per line; a malformed line is logged and dropped, and no
     * notification is shown.
     */
    public void onMessage(String line) {
        try {
            JSONObject json = new JSONObject(line);
            PushMessage message = new PushMessage();
            message.title = json.optString("title");
            message.text = json.optString("text");
            message.ticker = json.optString("ticker");
            message.url = json.optString("url");
            // Missing fields become empty strings, and url_type becomes 1 when absent.
            message.urlType = json.optInt("url_type", 1);
            service.showNotification(message);
        } catch (JSONException e) {
            Logger.logError("PushCallback", e);
        }
    }
}
