/*
 * Holds a single nullable Long key, settable through the one-argument constructor or setId, and no
 * other data.
 */
package com.velrivex.youyu.lib.data.table;

/**
 * Row of the seminar table; only its key is used.
 */
public class SeminarBean {

    private Long id;

    public SeminarBean(Long id) {
        this.id = id;
    }

    public SeminarBean() {
    }

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }
}
