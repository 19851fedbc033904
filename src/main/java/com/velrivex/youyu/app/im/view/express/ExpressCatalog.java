/*
 * Builds a cached, shared list of picker pages from two XML assets, emoji first and stickers
 * second, with one SAX handler per asset. loadExpressGroups parses only while the shared list is
 * empty, through loadCatalogs. Each handler buckets Emoticon elements into fixed-size pages by a
 * running count and appends all its pages to the shared list in endDocument. Emoji pages hold 27
 * entries plus a delete entry, and sticker pages hold 8. When both files parse fully, indexes 0–4
 * are emoji pages and 5–18 are sticker pages.
 */
package com.velrivex.youyu.app.im.view.express;

import android.content.Context;
import android.util.Xml;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

/**
 * 表情和贴图相关配置辅助类
 *
 */
public class ExpressCatalog {

    /**
     * Shared page list, filled only by the handlers' endDocument callbacks. Callers get this same
     * instance rather than a copy, so changing it changes what later callers see.
     */
    private static List<List<ExpressImageBean>> expressGroups = new ArrayList<>();

    /**
     * 加载表情和贴图配置
     */
    public static  List<List<ExpressImageBean>> loadExpressGroups(Context context) {
        if (expressGroups == null) {
            expressGroups = new ArrayList<>();
        }
        // An empty list is the signal to parse. If parsing added nothing, for example because an
        // asset failed to open, the next call tries again.
        if (expressGroups.size() == 0) {
            loadCatalogs(context);
        }
        return expressGroups;
    }


    /**
     * 从 assets 中依次解析表情和贴图配置
     */
    private static void loadCatalogs(Context context) {
        // The order matters. The emoji handler must finish first so its pages sit ahead of the
        // sticker pages in the shared list; swapping these calls shifts every page index.
        EmojiXmlHandler emojiXmlHandler=new EmojiXmlHandler();
        emojiXmlHandler.parseAsset(context,"emoji/emoji.xml");
        StickerXmlHandler stickerXmlHandler=new StickerXmlHandler();
        stickerXmlHandler.parseAsset(context,"sticker/sticker.xml");
    }

    /**
     * Turns the emoji asset into five pages. catalogTitle holds the Title of the latest Catalog
     * element and names the asset subfolder for the Emoticon elements after it. emoticonCount
     * counts Emoticon elements across the whole document to choose a page.
     */
    private static class EmojiXmlHandler extends DefaultHandler{
        private String catalogTitle="";
        int emoticonCount=0;
        private List<ExpressImageBean> emojiPage1 = new ArrayList<>();
        private List<ExpressImageBean> emojiPage2 = new ArrayList<>();
        private List<ExpressImageBean> emojiPage3 = new ArrayList<>();
        private List<ExpressImageBean> emojiPage4 = new ArrayList<>();
        private List<ExpressImageBean> emojiPage5 = new ArrayList<>();
        /**
         * Opens the asset and feeds it through Android's SAX parser into this handler. IO and
         * parse errors are printed and swallowed, and the stream is closed in finally either way.
         */
        void parseAsset(Context context,String filePath){
            InputStream instream=null;
            try {
                instream=context.getAssets().open(filePath);
                // endDocument only fires when parsing reaches the end. A parse that fails partway
                // adds no emoji pages to the shared list.
                Xml.parse(instream, Xml.Encoding.UTF_8,this);
            } catch (IOException | SAXException e) {
                e.printStackTrace();
            }finally{
                if(instream!=null) {
                    try {
                        instream.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            }
        }

        @Override
        public void startElement(String uri, String localName, String qName,
                                 Attributes attributes) throws SAXException {
            if (localName.equals("Catalog")) {
                // Attributes.getValue returns null when Title is missing, and the paths built
                // later would then contain the text "null".
                catalogTitle=attributes.getValue(uri, "Title");
            }else if(localName.equals("Emoticon")){
                emoticonCount++;
                String Tag=attributes.getValue(uri, "Tag");
                String File=attributes.getValue(uri, "File");
                ExpressImageBean termsOfServiceBean=new ExpressImageBean();
                termsOfServiceBean.setName(Tag);
                // The path is relative to the assets folder, e.g. File "a.png" under Title "x"
                // gives "emoji/x/a.png".
                termsOfServiceBean.setImagePath("emoji/"+catalogTitle+"/"+File);
                // Pages take 27 entries each, by position. The 27th emoticon lands on page 1, the
                // 28th on page 2 and the 109th on page 5. Page 5 has no upper bound and takes
                // everything past 108.
                if (emoticonCount <= 27) {
                    emojiPage1.add(termsOfServiceBean);
                } else if (emoticonCount <= 54) {
                    emojiPage2.add(termsOfServiceBean);
                } else if (emoticonCount <= 81) {
                    emojiPage3.add(termsOfServiceBean);
                } else if (emoticonCount <= 108) {
                    emojiPage4.add(termsOfServiceBean);
                }else {
                    emojiPage5.add(termsOfServiceBean);
                }
            }

        }

        @Override
        public void endDocument() throws SAXException {
            super.endDocument();
            // A delete entry goes at the end of every page. The same bean instance is shared by
            // all five pages, and it is added even to pages that got no emoticons.
            ExpressImageBean termsOfServiceBean=new ExpressImageBean();
            termsOfServiceBean.setName("删除");
            termsOfServiceBean.setImagePath("emoji/"+catalogTitle+"/"+"nim_emoji_del.png");

            emojiPage1.add(termsOfServiceBean);
            emojiPage2.add(termsOfServiceBean);
            emojiPage3.add(termsOfServiceBean);
            emojiPage4.add(termsOfServiceBean);
            emojiPage5.add(termsOfServiceBean);
            // All five pages are appended, so a short emoji file still yields five pages, some
            // holding only the delete entry.
            expressGroups.add(emojiPage1);
            expressGroups.add(emojiPage2);
            expressGroups.add(emojiPage3);
            expressGroups.add(emojiPage4);
            expressGroups.add(emojiPage5);
        }
    }

    /**
     * Turns the sticker asset into fourteen pages, using the same Catalog/Emoticon handling as the
     * emoji handler but under the "sticker/" folder and with no delete entry.
     */
    private static class StickerXmlHandler extends DefaultHandler{
        private String catalogTitle="";
        int emoticonCount=0;

        private List<ExpressImageBean> stickerPage1 = new ArrayList<>();
        private List<ExpressImageBean> stickerPage2 = new ArrayList<>();
        private List<ExpressImageBean> stickerPage3 = new ArrayList<>();
        private List<ExpressImageBean> stickerPage4 = new ArrayList<>();
        private List<ExpressImageBean> stickerPage5 = new ArrayList<>();
        private List<ExpressImageBean> stickerPage6 = new ArrayList<>();
        private List<ExpressImageBean> stickerPage7 = new ArrayList<>();
        private List<ExpressImageBean> stickerPage8 = new ArrayList<>();
        private List<ExpressImageBean> stickerPage9 = new ArrayList<>();
        private List<ExpressImageBean> stickerPage10 = new ArrayList<>();
        private List<ExpressImageBean> stickerPage11 = new ArrayList<>();
        private List<ExpressImageBean> stickerPage12 = new ArrayList<>();
        private List<ExpressImageBean> stickerPage13 = new ArrayList<>();
        private List<ExpressImageBean> stickerPage14 = new ArrayList<>();

        void parseAsset(Context context,String filePath){
            InputStream instream=null;
            try {
                instream=context.getAssets().open(filePath);
                Xml.parse(instream, Xml.Encoding.UTF_8,this);
            } catch (IOException | SAXException e) {
                e.printStackTrace();
            }finally{
                if(instream!=null) {
                    try {
                        instream.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            }
        }

        @Override
        public void startElement(String uri, String localName, String qName,
                                 Attributes attributes) throws SAXException {
            if (localName.equals("Catalog")) {
                catalogTitle=attributes.getValue(uri, "Title");
            }else if(localName.equals("Emoticon")){
                emoticonCount++;
                String Tag=attributes.getValue(uri, "Tag");
                String File=attributes.getValue(uri, "File");
                ExpressImageBean termsOfServiceBean=new ExpressImageBean();
                termsOfServiceBean.setName(Tag);
                termsOfServiceBean.setImagePath("sticker/"+catalogTitle+"/"+File);
                // Pages take 8 entries each. For example, the 8th sticker goes to page 1, the 17th
                // to page 3, and anything past 104 goes to page 14 without limit.
                if (emoticonCount <= 8) {
                    stickerPage1.add(termsOfServiceBean);
                } else if (emoticonCount <= 16) {
                    stickerPage2.add(termsOfServiceBean);
                } else if (emoticonCount <= 24) {
                    stickerPage3.add(termsOfServiceBean);
                } else if (emoticonCount <= 32) {
                    stickerPage4.add(termsOfServiceBean);
                } else if (emoticonCount <= 40) {
                    stickerPage5.add(termsOfServiceBean);
                } else if (emoticonCount <= 48) {
                    stickerPage6.add(termsOfServiceBean);
                } else if (emoticonCount <= 56) {
                    stickerPage7.add(termsOfServiceBean);
                } else if (emoticonCount <= 64) {
                    stickerPage8.add(termsOfServiceBean);
                } else if (emoticonCount <= 72) {
                    stickerPage9.add(termsOfServiceBean);
                } else if (emoticonCount <= 80) {
                    stickerPage10.add(termsOfServiceBean);
                } else if (emoticonCount <= 88) {
                    stickerPage11.add(termsOfServiceBean);
                } else if (emoticonCount <= 96) {
                    stickerPage12.add(termsOfServiceBean);
                } else if (emoticonCount <= 104) {
                    stickerPage13.add(termsOfServiceBean);
                } else {
                    stickerPage14.add(termsOfServiceBean);
                }
            }

        }

        @Override
        public void endDocument() throws SAXException {
            super.endDocument();
            // All fourteen pages are appended even when empty, so the shared list's length does
            // not depend on how many stickers the file lists.
            expressGroups.add(stickerPage1);
            expressGroups.add(stickerPage2);
            expressGroups.add(stickerPage3);
            expressGroups.add(stickerPage4);
            expressGroups.add(stickerPage5);
            expressGroups.add(stickerPage6);
            expressGroups.add(stickerPage7);
            expressGroups.add(stickerPage8);
            expressGroups.add(stickerPage9);
            expressGroups.add(stickerPage10);
            expressGroups.add(stickerPage11);
            expressGroups.add(stickerPage12);
            expressGroups.add(stickerPage13);
            expressGroups.add(stickerPage14);

        }
    }




}
