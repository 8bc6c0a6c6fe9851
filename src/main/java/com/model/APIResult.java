/*
 * Mutable holder for an API response: an error flag, a data string and a message, each filled
 * through a setter.
 */
package com.model;

public class APIResult {
    private boolean error;
    private String data;
    private String message;

    public void setData(String data) {
        this.data = data;
    }

    public void setError(boolean error) {
        this.error = error;
    }

    public void setMessage(String message) {
        this.message = message;
    }
}
