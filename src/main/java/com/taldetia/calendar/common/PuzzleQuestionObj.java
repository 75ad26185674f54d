/*
 * Holds one puzzle question: its text, optional help text and image, the list of choices, a stored
 * answer number and whether the member has already answered. Values are set field by field and
 * read back through matching getters.
 */
package com.taldetia.calendar.common;

import java.util.ArrayList;

public class PuzzleQuestionObj {

    private long id;
    private String questionText = "";
    private boolean userHasAnswered;
    private int answer;
    private String helpText = "";
    private String image = "";
    /**
     * Starts as an empty list; getOptions returns this same list and setOptions keeps the caller's
     * list by reference, so edits made through either are shared.
     */
    private ArrayList<String> options = new ArrayList<>();

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public String getQuestionText() {
        return questionText;
    }

    public void setQuestionText(String questionText) {
        this.questionText = questionText;
    }

    public boolean userHasAnswered() {
        return userHasAnswered;
    }

    public void setUserHasAnswered(boolean userHasAnswered) {
        this.userHasAnswered = userHasAnswered;
    }

    public int getAnswer() {
        return answer;
    }

    public void setAnswer(int answer) {
        this.answer = answer;
    }

    public String getHelpText() {
        return helpText;
    }

    public void setHelpText(String helpText) {
        this.helpText = helpText;
    }

    public String getImage() {
        return image;
    }

    public void setImage(String image) {
        this.image = image;
    }

    public ArrayList<String> getOptions() {
        return options;
    }

    public void setOptions(ArrayList<String> options) {
        this.options = options;
    }
}
