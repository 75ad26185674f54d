/*
 * Holds every field that any post type can carry, from text and media addresses to flags, a list
 * of newspapers and counts of comments, likes and visits; which fields matter depends on the type.
 * Most fields have a getter and a setter, while the three counts have only getters.
 */
package com.taldetia.calendar.common;

import java.util.ArrayList;

/**
 * One post of the feed (or a wall); screens pass it to each other as Gson JSON.
 */
public class PostObj {

    private long id;
    /**
     * Starts empty, which matches none of the post type names in ProjectInfo, so an unset post
     * belongs to no type.
     */
    private String type = "";
    private String title = "";
    private String description = "";
    private String imageUrl = "";
    private String thumbnail = "";
    private String audioUrl = "";
    private String videoUrl = "";
    /**
     * The duration is text, not a number, so nothing here parses or checks it.
     */
    private String duration = "";
    private long date;
    private boolean exclusive;
    private boolean vip;
    private boolean premium;
    private boolean complete;
    /**
     * Starts as an empty list; getNewspapers hands out this same list and setNewspapers keeps the
     * caller's list by reference, so changes made through either reach the post.
     */
    private ArrayList<NewspaperObj> newspapers = new ArrayList<>();
    /**
     * With no setters, comment, like and visit change only through deserialization that writes
     * fields directly, such as Gson's; otherwise they stay 0.
     */
    private int comment;
    private int like;
    private int visit;

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public String getImageUrl() {
        return imageUrl;
    }

    public void setImageUrl(String imageUrl) {
        this.imageUrl = imageUrl;
    }

    public String getThumbnail() {
        return thumbnail;
    }

    public void setThumbnail(String thumbnail) {
        this.thumbnail = thumbnail;
    }

    public String getAudioUrl() {
        return audioUrl;
    }

    public void setAudioUrl(String audioUrl) {
        this.audioUrl = audioUrl;
    }

    public String getVideoUrl() {
        return videoUrl;
    }

    public void setVideoUrl(String videoUrl) {
        this.videoUrl = videoUrl;
    }

    public String getDuration() {
        return duration;
    }

    public void setDuration(String duration) {
        this.duration = duration;
    }

    public long getDate() {
        return date;
    }

    public void setDate(long date) {
        this.date = date;
    }

    /**
     * The exclusive and vip flags use get naming while premium and complete use is naming; all
     * four simply return their field.
     */
    public boolean getExclusive() {
        return exclusive;
    }

    public void setExclusive(boolean exclusive) {
        this.exclusive = exclusive;
    }

    public boolean getVip() {
        return vip;
    }

    public void setVip(boolean vip) {
        this.vip = vip;
    }

    public boolean isPremium() {
        return premium;
    }

    public void setPremium(boolean premium) {
        this.premium = premium;
    }

    public boolean isComplete() {
        return complete;
    }

    public void setComplete(boolean complete) {
        this.complete = complete;
    }

    public ArrayList<NewspaperObj> getNewspapers() {
        return newspapers;
    }

    public void setNewspapers(ArrayList<NewspaperObj> newspapers) {
        this.newspapers = newspapers;
    }

    public int getComment() {
        return comment;
    }

    public int getLike() {
        return like;
    }

    public int getVisit() {
        return visit;
    }
}
