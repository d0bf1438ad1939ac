/*
 * Event object carrying the single Topic to add to the quicklist.
 */
package com.torvozo.api;

public class AddToQuicklistEvent {
    private final Topic topic;

    public AddToQuicklistEvent(Topic topic) {
        this.topic = topic;
    }

    public Topic getTopic() {
        return topic;
    }
}
