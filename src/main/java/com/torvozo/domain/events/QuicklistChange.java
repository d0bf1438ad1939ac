/*
 * Event holding an immutable copy of a topic list, taken at construction, so the caller's later
 * edits never reach getTopics.
 */
package com.torvozo.domain.events;

import com.google.common.collect.ImmutableList;
import com.torvozo.api.Topic;

import java.util.List;

public class QuicklistChange {

    private final ImmutableList<Topic> topics;

    public QuicklistChange(List<Topic> topics) {
        this.topics = ImmutableList.copyOf(topics);
    }

    public List<Topic> getTopics() {
        return topics;
    }
}
