package com.talsanex.user.bean;

/**
 * Superclass of the beans kept in the DbUtils store: gives them the "id" key column.
 */
public class EntityBase {

    private int id;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }
}
