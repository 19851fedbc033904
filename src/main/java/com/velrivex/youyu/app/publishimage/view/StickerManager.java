/*
 * Keeps one process-wide list of StickerData entries, each grouping a sticker with a path used as
 * a tag and an integer id. Callers get the single instance through getInstance, then add, look up,
 * rename or remove entries by tag. Lookups return new collections, but the StickerItem objects
 * inside them are the stored ones, so changes to them affect the kept entries.
 */
package com.velrivex.youyu.app.publishimage.view;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;

/**
 * 贴纸管理类数据管理类
 */
public class StickerManager {
    private List<StickerData> items;
    private static StickerManager instance = null;

    private StickerManager() {
        if (items == null)
            items = new ArrayList<>();
    }

    /**
     * 获取实例对象
     */
    public static StickerManager getInstance() {
        // The second null check inside the lock stops two threads that both saw null from each
        // creating an instance.
        if (instance == null) {
            synchronized (StickerManager.class) {
                if (instance == null) {
                    instance = new StickerManager();
                }
            }
        }
        return instance;
    }

    /**
     * 往集合中添加贴纸数据
     *
     * @param data 贴纸数据
     */
    public void addEntry(StickerData data) {
        if (items != null) {
            items.add(data);
        }
    }

    public LinkedHashMap<Integer, StickerItem> getStickersByTag(String tag) {
        LinkedHashMap<Integer, StickerItem> map = new LinkedHashMap<>();
        // A null or empty tag, or an empty list, yields an empty map.
        if (tag != null && tag.length() > 0 && items != null && items.size() > 0) {
            for (StickerData entry : items) {
                if (tag.equals(entry.getPath())) {
                    // Removing before putting moves a repeated id to the end of the map's order,
                    // because a plain put on an existing key keeps its first position. For ids 1,
                    // 2, 1 the order becomes 2, 1, holding the last sticker with id 1.
                    if (map.get(entry.getId()) != null) {
                        map.remove(entry.getId());
                    }
                    // Every returned sticker is set not visible, so none shows its frame and
                    // handles when drawn.
                    entry.getSticker().visible = false;
                    map.put(entry.getId(), entry.getSticker());
                }
            }
        }
        return map;
    }

    public void removeEntry(String tag, int id) {
        for (Iterator<StickerData> iterator = items.iterator(); iterator.hasNext(); ) {
            StickerData entry = iterator.next();
            // Every entry matching both tag and id is removed, not just the first.
            if (tag.equals(entry.getPath()) && id == entry.getId()) {
                iterator.remove();
            }
        }
    }

    public boolean containsTag(String tag) {
        if (items != null && items.size() > 0) {
            for (Iterator<StickerData> iterator = items.iterator();
                 iterator.hasNext(); ) {
                StickerData entry = iterator.next();
                if (entry.getPath().equals(tag)) {
                    return true;
                }
            }
        }
        return false;
    }

    public List<StickerItem> getStickers(String tag) {
        List<StickerItem> list = new ArrayList<>();
        if (items != null && items.size() > 0) {
            for (StickerData entry : items) {
                if (entry.getPath().equals(tag)) {
                    list.add(entry.getSticker());
                }
            }
        }
        return list;
    }

    public void clear() {
        if (items != null) {
            items.clear();
        }
    }

    public boolean hasEntries() {
        return items != null && items.size() > 0;
    }

    public List<StickerData> getEntries() {
        // The live list is returned, so changes made through it change the manager's contents.
        return items;
    }

    public void renameTag(String oldTag, String newTag) {
        if (items != null && items.size() > 0) {
            for (StickerData entry : items) {
                if (entry.getPath().equals(oldTag)) {
                    entry.setPath(newTag);
                }
            }
        }
    }

    public void removeByTag(String tag) {
        for (Iterator<StickerData> iterator = items.iterator(); iterator.hasNext(); ) {
            StickerData entry = iterator.next();
            if (tag.equals(entry.getPath())) {
                iterator.remove();
            }
        }
    }
}
