/*
 * Adds a content field to DisplayMessage; the text is set and read through the plain getter and
 * setter, with no checks.
 */
package com.renvonor.model;

import net.priralix.socket.message.DisplayMessage;

/**
 * A line the app itself adds to a room's message list (never sent): only its text is shown.
 */
public class AppMessage extends DisplayMessage {
    private String content;

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }
}
