/*
 * Holds only the nullable key of a configuration row, set through either constructor or setId.
 */
package com.velrivex.youyu.lib.data.table;

/**
 * Row of the shared "ALL" configuration table; only its key is used.
 */
public class ConfigBean {

    private Long id;

    public ConfigBean(Long id) {
        this.id = id;
    }

    public ConfigBean() {
    }

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }
}
