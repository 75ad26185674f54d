/*
 * Holds one lottery winner entry: the gift's name and image and a number. The number is kept as a
 * string, so leading zeros and any non-digit characters survive unchanged.
 */
package com.taldetia.calendar.common;

public class WinnerObj {

    private String giftName = "";
    private String giftImage = "";
    private String number = "";

    public String getGiftName() {
        return giftName;
    }

    public void setGiftName(String giftName) {
        this.giftName = giftName;
    }

    public String getGiftImage() {
        return giftImage;
    }

    public void setGiftImage(String giftImage) {
        this.giftImage = giftImage;
    }

    public String getNumber() {
        return number;
    }

    public void setNumber(String number) {
        this.number = number;
    }
}
