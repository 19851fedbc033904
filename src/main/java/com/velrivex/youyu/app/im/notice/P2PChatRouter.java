package com.velrivex.youyu.app.im.notice;

import android.os.Bundle;

import com.alibaba.android.arouter.launcher.ARouter;
import com.netease.nimlib.sdk.msg.attachment.AudioAttachment;
import com.netease.nimlib.sdk.msg.attachment.ImageAttachment;
import com.netease.nimlib.sdk.msg.constant.MsgTypeEnum;
import com.netease.nimlib.sdk.msg.model.IMMessage;

/**
 * Opens /im/P2PChatActivity with every argument packed into one Bundle under the key "data"; the
 * receiving screen must read these exact keys.
 */
public class P2PChatRouter {

    // 跳转到单聊界面
    public static void startP2PChat(String otherId,String otherYunXinId,String otherUserHead,String otherType,String otherName,
                                    IMMessage message,String myUserId,String myHeadUrl,String myType,String myYunXinId) {

        // Both branches put the same nine strings; only isMessageNull and the message extras
        // differ.
        if (message != null) {
            Bundle bundle = new Bundle();
            bundle.putString("otherId", otherId);
            bundle.putString("otherYunXinId", otherYunXinId);
            bundle.putString("otherUserHead", otherUserHead);
            bundle.putString("otherType", otherType);
            bundle.putString("otherName", otherName);

            bundle.putString("myUserId", myUserId);
            bundle.putString("myHeadUrl", myHeadUrl);
            bundle.putString("myType", myType);
            bundle.putString("myYunXinId", myYunXinId);
            // 1 here means a message was passed; the other branch puts 0.
            bundle.putInt("isMessageNull",1);

            // Stays empty for message types other than audio and image; for those two it is the
            // attachment path as the SDK returns it.
            String filePath = "";
            if (message.getMsgType() == MsgTypeEnum.audio) {
                AudioAttachment attachment = (AudioAttachment) message.getAttachment();
                filePath = attachment.getPath();
            }

            if (message.getMsgType() == MsgTypeEnum.image) {
                ImageAttachment attachment = (ImageAttachment) message.getAttachment();
                filePath = attachment.getPath();
            }
            bundle.putString("filePath", filePath);

            // The message itself travels as a Serializable under "oneMessage".
            bundle.putSerializable("oneMessage", message);
            ARouter.getInstance().build("/im/P2PChatActivity").withBundle("data", bundle).navigation();
        } else {
            Bundle bundle = new Bundle();
            bundle.putString("otherId", otherId);
            bundle.putString("otherYunXinId", otherYunXinId);
            bundle.putString("otherUserHead", otherUserHead);
            bundle.putString("otherType", otherType);
            bundle.putString("otherName", otherName);

            bundle.putString("myUserId", myUserId);
            bundle.putString("myHeadUrl", myHeadUrl);
            bundle.putString("myType", myType);
            bundle.putString("myYunXinId", myYunXinId);
            bundle.putInt("isMessageNull",0);
            ARouter.getInstance().build("/im/P2PChatActivity").withBundle("data", bundle).navigation();
        }
    }
}
