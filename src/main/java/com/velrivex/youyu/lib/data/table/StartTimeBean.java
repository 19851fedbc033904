/*
 * Wraps one nullable Long key; the no-argument constructor leaves it null until setId or the
 * one-argument constructor supplies it.
 */
package com.velrivex.youyu.lib.data.table;

/**
 * Row of the start time table; only its key is used.
 */
public class StartTimeBean {

    private Long id;

    public StartTimeBean(Long id) {
        this.id = id;
    }

    public StartTimeBean() {
    }

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }
}
