/*
 * Wraps a billing step's response code and message. Only code 0 counts as success, so isFailure is
 * simply the opposite of isSuccess.
 */
package com.garnevik.musicplayer.utils.billing;

/**
 * The outcome of a billing step: the store's response code and a message.
 */
public class FeedBackResult {
    public static final int OK = 0;

    private final int response;
    private final String message;

    public FeedBackResult(int response, String message) {
        this.response = response;
        this.message = message;
    }

    public int getResponse() {
        return response;
    }

    public String getMessage() {
        return message;
    }

    public boolean isSuccess() {
        // Any other code, including the -1 used for local errors, is a failure.
        return response == OK;
    }

    public boolean isFailure() {
        return !isSuccess();
    }

    @Override
    public String toString() {
        return "FeedBackResult: " + message + " (" + response + ")";
    }
}
