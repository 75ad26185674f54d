/*
 * Holds an id, a name (empty until set) and a follow flag, all filled through its setters.
 */
package com.taldetia.calendar.common;

public class ChannelObj {

    private long id;
    private String name = "";
    private boolean follow;

    public void setId(long id) {
        this.id = id;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setFollow(boolean follow) {
        this.follow = follow;
    }
}
