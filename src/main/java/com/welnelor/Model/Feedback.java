/*
 * Holds one feedback entry plus the id, serverId and progress fields that decide whether it still
 * waits to be sent.
 */
package com.welnelor.Model;

/**
 * Queued feedback: waiting while progress is 0 and serverId is 0.
 */
public class Feedback {

    private int id;
    private int serverId;
    private int progress;
    private String message;
    private String emailAddress;
    /**
     * The rating is a string rather than a number.
     */
    private String rating;
    private int customerId;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public int getServerId() {
        return serverId;
    }

    public void setServerId(int serverId) {
        this.serverId = serverId;
    }

    public int getProgress() {
        return progress;
    }

    public void setProgress(int progress) {
        this.progress = progress;
    }

    public String getMessage() {
        return message;
    }

    public String getEmailAddress() {
        return emailAddress;
    }

    public String getRating() {
        return rating;
    }

    public int getCustomerId() {
        return customerId;
    }
}
