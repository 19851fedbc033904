/*
 * Base for custom attachments that carry a fixed type id. Subclasses read and write their own
 * fields through parseData and packData. toJson wraps the packed fields with the type via
 * AttachmentParser.packData, and fromJson receives the parser's "data" object.
 */
package com.velrivex.youyu.app.im.view.express.sticker;

import com.netease.nimlib.sdk.msg.attachment.MsgAttachment;

import org.json.JSONObject;

/**
 * 自定义消息体的基类。<br>
 * Json格式中type标识此类型的ID，data为具体数据<br>
 */
public abstract class BaseAttachment implements MsgAttachment{

    protected int type; // 类型ID

    BaseAttachment(int type) {
        this.type = type;
    }

    /**
     * 解析附件中的数据
     */
    protected abstract void parseData(JSONObject data);

    /**
     * 打包附件中的数据
     */
    protected abstract JSONObject packData();

    /**
     * 消息体的封装
     * @see AttachmentParser 具体可查看解析器类
     */
    @Override
    public String toJson(boolean send) {
        // The send flag is not used here, so the sent and stored forms are identical.
        return AttachmentParser.packData(type, packData());
    }

    public void fromJson(JSONObject data) {
        // Null data skips parseData and leaves the subclass fields at their defaults.
        if (data != null) {
            parseData(data);
        }
    }

    public int getType() {
        return type;
    }
}
