/*
 * Keeps the same catalog and chartlet data as StickerAttachment but under type 3; the two-argument
 * constructor runs this() first, so the type is fixed before the fields are set.
 */
package com.velrivex.youyu.app.im.view.express.sticker;

/**
 * 贴纸消息（自定义消息 type 3）：贴纸所在的目录和文件名（不带 .png），对应 assets 中的
 * sticker/&lt;catalog&gt;/&lt;chartlet&gt;.png
 */
public class StickerAttachment2 extends StickerAttachment {

    public StickerAttachment2() {
        super(3);
    }

    public StickerAttachment2(String catalog, String chartlet) {
        this();
        this.catalog = catalog;
        this.chartlet = chartlet;
    }
}
