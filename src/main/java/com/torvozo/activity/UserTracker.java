/*
 * Holds the last navigation source, current topic and last linked service as plain strings, each
 * null until set. As a Guice singleton, one instance is shared by every class that injects it from
 * the same injector, and each setter overwrites the previous value.
 */
package com.torvozo.activity;

import com.google.inject.Singleton;

@Singleton
public class UserTracker {

    private String source;
    private String currentTopic;
    private String service;

    public void registerNavigationFrom(String source) {
        this.source = source;
    }

    public String getLastNavigationSource() {
        return source;
    }

    public void setCurrentTopic(String topic) {
        currentTopic = topic;
    }

    public String getCurrentTopic() {
        return currentTopic;
    }

    public void setLastLinkedService(String service) {
        this.service = service;
    }

    public String getLastLinkedService() {
        return service;
    }
}
