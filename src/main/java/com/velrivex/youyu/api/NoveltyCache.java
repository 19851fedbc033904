/*
 * Lazily created singleton that keeps only post ids, never the posts themselves, so each read
 * reflects what NoveltyRepository holds at the time getNoveltyList runs.
 */
package com.velrivex.youyu.api;

import com.velrivex.youyu.lib.data.dao.NoveltyRepository;
import com.velrivex.youyu.lib.data.table.NoveltyTableBean;

import java.util.ArrayList;
import java.util.List;

/**
 * The posts a list showed, in its order, so a detail screen can page through the same posts:
 * the list hands over their ids, the pager reads the stored posts back.
 */
public class NoveltyCache {

    private static NoveltyCache instance;

    private List<String> noveltyIds = new ArrayList<>();

    public static synchronized NoveltyCache getInstance() {
        if (instance == null) {
            instance = new NoveltyCache();
        }
        return instance;
    }

    public void setNoveltyIds(List<String> noveltyIds) {
        // Copies the list so later changes by the caller cannot shift the pager's order; null
        // becomes an empty list, so getNoveltyList never iterates null.
        this.noveltyIds = noveltyIds != null ? new ArrayList<>(noveltyIds) : new ArrayList<String>();
    }

    /** The stored posts of the ids, in order; ids no longer stored are left out. */
    public List<NoveltyTableBean> getNoveltyList() {
        List<NoveltyTableBean> list = new ArrayList<>();
        for (String noveltyId : noveltyIds) {
            // One repository lookup per id, in list order: ids [a, b, c] with b no longer stored
            // give [a, c], so positions can differ from the list the ids came from.
            NoveltyTableBean bean = NoveltyRepository.getInstance().getNoveltyById(noveltyId);
            if (bean != null) {
                list.add(bean);
            }
        }
        return list;
    }
}
