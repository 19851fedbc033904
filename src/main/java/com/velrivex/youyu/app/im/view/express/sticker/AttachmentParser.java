/*
 * Turns the JSON string of a custom message into an attachment object, and builds that string
 * again when sending. parse reads "type" and "data", picks a class by type, and then lets the new
 * object fill itself from "data". packData writes the same two keys. BaseAttachment.toJson and
 * FileMsgAttachment.toJson both go through it, so what they produce is what parse reads back.
 */
package com.velrivex.youyu.app.im.view.express.sticker;

import com.netease.nimlib.sdk.msg.attachment.MsgAttachment;
import com.netease.nimlib.sdk.msg.attachment.MsgAttachmentParser;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 自定义消息体得解析器.
 */
public class AttachmentParser implements MsgAttachmentParser {

    // 自定义消息的type
    private static final int TYPE_STICKER = 1;
    /**
     * Type 2 yields a FileMsgAttachment, which extends FileAttachment rather than BaseAttachment,
     * so the switch returns it directly instead of assigning it.
     */
    private static final int TYPE_FILE = 2;
    private static final int TYPE_STICKER2 = 3;
    private static final int TYPE_IGNORED = 4;     // 不解析，返回null

    @Override
    public MsgAttachment parse(String json) {

        BaseAttachment attachment = null;
        try {
            // 解析Json，需要知道对应的Type才可以继续解析
            JSONObject object = new JSONObject(json);
            int type = object.getInt("type");

            // getJSONObject throws when "data" is absent or is not an object, so such a message
            // parses to null whatever its type.
            JSONObject data = object.getJSONObject("data");

            switch (type) {
                case TYPE_STICKER:
                    attachment = new StickerAttachment();
                    break;
                case TYPE_FILE:
                    return new FileMsgAttachment(data);
                case TYPE_STICKER2:
                    attachment = new StickerAttachment2();
                    break;  
                case TYPE_IGNORED:
                    attachment = null;
                    break;
                default:
                    // Any other type, for example 7, keeps its data unparsed in a JsonAttachment.
                    attachment = new JsonAttachment();
                    break;
            }


            // 解析附件中的数据
            if (attachment != null) {
                attachment.fromJson(data);
            }
        } catch (Exception e) {
            // Bad JSON or a missing key gives null. If fromJson throws after construction,
            // attachment is already set, so a partly filled object is returned.
            e.printStackTrace();
        }

        return attachment;
    }

    /**
     * 定制自定义消息体的内容
     *
     * @param type 消息类型
     * @param data 封装的json
     * @return 打包后的json串，失败时为null
     */
    public static String packData(int type, JSONObject data) {
        JSONObject object = new JSONObject();
        try {
            object.put("type", type);
            // With null data only the type is written, e.g. {"type":4}.
            if (data != null) {
                object.put("data", data);
            }
        } catch (JSONException e) {
            e.printStackTrace();
            return null;
        }
        return object.toString();
    }
}
