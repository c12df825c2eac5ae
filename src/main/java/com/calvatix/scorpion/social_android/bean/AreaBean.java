/*
 * Area record with a numeric id, a parent_id and two text labels. Every field has a setter except
 * name, which can only be read.
 */
package com.calvatix.scorpion.social_android.bean;

public class AreaBean {
    private Long id;
    /**
     * Boxed like id, so it may hold null.
     */
    private Long parent_id;
    private String group_name;
    private String name;

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public Long getParent_id() {
        return parent_id;
    }

    public void setParent_id(Long parent_id) {
        this.parent_id = parent_id;
    }

    public String getGroup_name() {
        return group_name;
    }

    public void setGroup_name(String group_name) {
        this.group_name = group_name;
    }

    public String getName() {
        return name;
    }
}
