/*
 * Read-only pair of a long time value and an int session count.
 */
package com.model;

public class GameSessionModel {
    private long time;
    private int session;

    public int getSession() {
        return session;
    }

    public long getTime() {
        return time;
    }
}
