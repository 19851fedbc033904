package com.sina.weibo.sdk.api;

/**
 * Stand-in for the Weibo SDK's share message (text, image and web page parts).
 */
public class WeiboMultiMessage {
    public TextObject textObject;
    public ImageObject imageObject;
    public WebpageObject mediaObject;
}
