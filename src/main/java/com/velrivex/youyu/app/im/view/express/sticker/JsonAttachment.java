/*
 * Catch-all for unknown types, holding the "data" object as a string and rebuilding a JSONObject
 * from it when packing. Its type id is 0, so repacking writes type 0 rather than the type it was
 * parsed from.
 */
package com.velrivex.youyu.app.im.view.express.sticker;

import org.json.JSONObject;

/**
 * 未知类型的自定义消息，原样保存data的json内容
 */
public class JsonAttachment extends BaseAttachment {
    private String content;

    public JsonAttachment() {
        super(0);
    }

    @Override
    protected void parseData(JSONObject data) {
        content = data.toString();
    }

    @Override
    protected JSONObject packData() {
        JSONObject object = null;
        try {
            // If content does not parse, packData returns null and AttachmentParser then writes
            // only the type.
            object = new JSONObject(content);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return object;
    }

    public String getContent() {
        return content;
    }
}
