/*
 * Topic category, either parsed from JSON by Gson or assembled in code through its Builder.
 */
package com.torvozo.api;

import com.google.common.collect.Lists;
import com.google.gson.annotations.SerializedName;

import java.util.List;

public class Category {
    @SerializedName("title") private String title;
    @SerializedName("topics") private List<Topic> topics;
    /**
     * Filled only from JSON; the Builder never sets it, so built categories report false.
     */
    @SerializedName("newlylinked") private boolean newlyLinked;
    @SerializedName("categoryid") private String id;

    public String getTitle() {
        return title;
    }

    public List<Topic> getTopics() {
        return topics;
    }

    public boolean isNewlyLinked() {
        return newlyLinked;
    }

    /**
     * No-arg constructor for Gson, leaving every field unset.
     */
    public Category(){}

    public static class Builder {

        private String id;
        public String title;
        private List<Topic> topics;

        public Builder() {
            // Starts with an empty list, so a built Category has non-null topics even when
            // withTopic is never called.
            topics = Lists.newArrayList();
        }

        public Builder withName(String name) {
            this.title = name;
            return this;
        }

        public Builder withTopic(Topic topic) {
            topics.add(topic);
            return this;
        }

        public Category build() {
            return new Category(this);
        }

        public Builder withId(String id) {
            this.id = id;
            return this;
        }
    }

    public Category(Builder builder) {
        title = builder.title;
        // Takes the builder's list itself, not a copy, so topics added to the builder after build
        // also appear in this category.
        topics = builder.topics;
        id = builder.id;
    }

    public String getId() {
        return id;
    }
}
