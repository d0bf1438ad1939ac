/*
 * Event carrying the topics to remove from the quicklist, holding the given list itself.
 */
package com.torvozo.api;

import java.util.ArrayList;

public class RemoveFromQuicklistEvent {

    private final ArrayList<Topic> topics;

    public RemoveFromQuicklistEvent(ArrayList<Topic> topics) {
        this.topics = topics;
    }

    public ArrayList<Topic> getTopics() {
        return topics;
    }
}
