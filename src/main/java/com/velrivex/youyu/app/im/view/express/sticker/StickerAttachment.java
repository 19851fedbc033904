/*
 * Carries a sticker's catalog and chartlet and maps them to and from the JSON data object
 * BaseAttachment works with: parseData fills both fields, and packData writes them back under the
 * same two keys. The fields and the int constructor are package-private so StickerAttachment2 can
 * reuse the same data under another type number.
 */
package com.velrivex.youyu.app.im.view.express.sticker;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 旧版贴纸消息（自定义消息 type 1）：贴纸目录和文件名。聊天列表把它当作不支持的类型显示。
 */
public class StickerAttachment extends BaseAttachment {

    private static final String KEY_CATALOG = "catalog";
    private static final String KEY_CHARTLET = "chartlet";

    String catalog;
    String chartlet;

    public StickerAttachment() {
        this(1);
    }

    StickerAttachment(int type) {
        super(type);
    }

    @Override
    protected void parseData(JSONObject data) {
        // optString with a null fallback leaves a field null when its key is absent.
        catalog = data.optString(KEY_CATALOG, null);
        chartlet = data.optString(KEY_CHARTLET, null);
    }

    @Override
    protected JSONObject packData() {
        JSONObject data = new JSONObject();
        try {
            // org.json drops a key whose value is null, so a null field is simply missing from the
            // packed object and parseData reads it back as null.
            data.put(KEY_CATALOG, catalog);
            data.put(KEY_CHARTLET, chartlet);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return data;
    }

    public String getCatalog() {
        return catalog;
    }

    public String getChartlet() {
        return chartlet;
    }
}
