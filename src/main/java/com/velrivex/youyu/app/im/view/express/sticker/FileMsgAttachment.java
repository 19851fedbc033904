/*
 * Represents a file message stored as custom type 2 rather than through the SDK's own file type.
 * toJson puts path, md5, url and size under "data". load reads the same keys back.
 * AttachmentParser builds one with the JSONObject constructor, which calls load right away.
 */
package com.velrivex.youyu.app.im.view.express.sticker;

import android.text.TextUtils;

import com.netease.nimlib.sdk.msg.attachment.FileAttachment;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 文件消息
 */
public class FileMsgAttachment extends FileAttachment {

    public FileMsgAttachment() {
        super();
    }

    public FileMsgAttachment(JSONObject dataObject) {
        super();
        load(dataObject);
    }

    @Override
    public String toJson(boolean send) {
        JSONObject dataObject = new JSONObject();
        try {
            // The local path is written only for the stored form (send false), so it never goes
            // out with a sent message.
            if (!send && !TextUtils.isEmpty(path)) {
                dataObject.put("path", path);
            }
            if (!TextUtils.isEmpty(md5)) {
                dataObject.put("md5", md5);
            }
            dataObject.put("url", url);
            dataObject.put("size", size);
        } catch (Exception e) {
            e.printStackTrace();
        }
        //构建自定义消息体
        return AttachmentParser.packData(2, dataObject);
    }

    @Override
    protected void load(JSONObject dataObject) {
        try {
            // The sent form leaves out the path (and an empty md5), so both may be missing.
            path = dataObject.optString("path", null);
            md5 = dataObject.optString("md5", null);
            // getString throws when url is absent, and the catch below then leaves size unchanged,
            // even though path and md5 were already set.
            url = dataObject.getString("url");
            //size可能为空，此时取默认值0
            if (dataObject.isNull("size")) {
                size = 0;
            } else {
                size = dataObject.getLong("size");
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
}
