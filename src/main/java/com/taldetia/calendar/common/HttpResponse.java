/*
 * Carries the outcome of one server call from the request code to whoever reads it; both values
 * can be changed freely and keep their defaults until set.
 */
package com.taldetia.calendar.common;

/**
 * Status code and body of a server call; an empty one (no answer) has status 0 and result "null".
 */
public class HttpResponse {

    private int status = 0;
    private String result = "null";

    public HttpResponse() {
    }

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public String getResult() {
        return result;
    }

    public void setResult(String result) {
        this.result = result;
    }
}
