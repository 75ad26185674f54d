/*
 * Holds one player's identity and match tallies: goals, assists, yellow cards and red cards. Every
 * value has only a setter, so these fields are written but never read back; the counts start at
 * zero and the name starts empty.
 */
package com.taldetia.calendar.common;

public class PlayerObj {

    private long id;
    private String name = "";
    private int goals;
    private int assists;
    private int yellowCards;
    private int redCards;

    public void setId(long id) {
        this.id = id;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setGoals(int goals) {
        this.goals = goals;
    }

    public void setAssists(int assists) {
        this.assists = assists;
    }

    public void setYellowCards(int yellowCards) {
        this.yellowCards = yellowCards;
    }

    public void setRedCards(int redCards) {
        this.redCards = redCards;
    }
}
