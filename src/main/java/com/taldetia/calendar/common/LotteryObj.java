/*
 * Holds one lottery as the server lists it, together with the member's own standing in it: whether
 * it is done, whether they tried and whether they won, plus its price, images and prizes. The
 * start time and the prizes can only be written from here, while the other values have both a
 * getter and a setter.
 */
package com.taldetia.calendar.common;

import java.util.ArrayList;

public class LotteryObj {

    private long id;
    private String name = "";
    /**
     * The two timestamps are plain longs, and nothing here checks that the start comes before the
     * end.
     */
    private long startTimestamp;
    private long endTimestamp;
    private boolean done;
    private boolean hasWon;
    private boolean hasTried;
    private int price;
    private String image = "";
    private String bannerImage = "";
    /**
     * Starts as an empty list, so the field is non-null until setPrizes stores another list; that
     * list is kept by reference, so later changes to it show here.
     */
    private ArrayList<PrizeObj> prizes = new ArrayList<>();

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setStartTimestamp(long startTimestamp) {
        this.startTimestamp = startTimestamp;
    }

    public long getEndTimestamp() {
        return endTimestamp;
    }

    public void setEndTimestamp(long endTimestamp) {
        this.endTimestamp = endTimestamp;
    }

    public boolean isDone() {
        return done;
    }

    public void setDone(boolean done) {
        this.done = done;
    }

    public boolean hasWon() {
        return hasWon;
    }

    public void setHasWon(boolean hasWon) {
        this.hasWon = hasWon;
    }

    public boolean hasTried() {
        return hasTried;
    }

    public void setHasTried(boolean hasTried) {
        this.hasTried = hasTried;
    }

    public int getPrice() {
        return price;
    }

    public void setPrice(int price) {
        this.price = price;
    }

    public String getImage() {
        return image;
    }

    public void setImage(String image) {
        this.image = image;
    }

    public String getBannerImage() {
        return bannerImage;
    }

    public void setBannerImage(String bannerImage) {
        this.bannerImage = bannerImage;
    }

    public void setPrizes(ArrayList<PrizeObj> prizes) {
        this.prizes = prizes;
    }
}
