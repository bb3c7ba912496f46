package com.ralnevan.us.android.data;

/**
 * One system message as MessageQueueController shows it: a title, the text, and the address the
 * view button opens (none: the message has only the skip button).
 */
public class MessageData {
    private final String title;
    private final String message;
    private final String url;

    public MessageData(String title, String message, String url) {
        this.title = title;
        this.message = message;
        this.url = url;
    }

    public String getTitle() {
        return title;
    }

    public String getMessage() {
        return message;
    }

    public String getUrl() {
        return url;
    }
}
