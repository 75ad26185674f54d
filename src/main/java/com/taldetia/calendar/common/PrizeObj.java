/*
 * Holds one lottery prize: its name, its image, how many exist and its rank. Only setters exist,
 * so its values are written here but never read back.
 */
package com.taldetia.calendar.common;

public class PrizeObj {

    private String name = "";
    private String image = "";
    private int count;
    private int rank;

    public void setName(String name) {
        this.name = name;
    }

    public void setImage(String image) {
        this.image = image;
    }

    public void setCount(int count) {
        this.count = count;
    }

    public void setRank(int rank) {
        this.rank = rank;
    }
}
