package com.velrivex.youyu.app.im.view.express.sticker;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 贴纸消息（自定义消息 type 3）：贴纸所在的目录和文件名（不带 .png），对应 assets 中的
 * sticker/&lt;catalog&gt;/&lt;chartlet&gt;.png
 */
public class StickerAttachment2 extends BaseAttachment {

    private static final String KEY_CATALOG = "catalog";
    private static final String KEY_CHARTLET = "chartlet";

    private String catalog;
    private String chartlet;

    public StickerAttachment2() {
        super(3);
    }

    public StickerAttachment2(String catalog, String chartlet) {
        this();
        this.catalog = catalog;
        this.chartlet = chartlet;
    }

    @Override
    protected void parseData(JSONObject data) {
        catalog = data.optString(KEY_CATALOG, null);
        chartlet = data.optString(KEY_CHARTLET, null);
    }

    @Override
    protected JSONObject packData() {
        JSONObject data = new JSONObject();
        try {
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
