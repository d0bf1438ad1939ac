/*
 * Represents a topic read by Gson and built through Builder. Builder can copy a topic and change
 * its liked, bookmarked or blocked flags, or set the id and name of a new one. Equality and
 * hashing use only the id, so copies with different flags stay interchangeable in sets and
 * lookups.
 */
package com.torvozo.api;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

/**
 * A topic the user can follow; a source (publication) is a topic too. Two topics are equal when
 * their ids are, whatever their per-user flags.
 */
public class Topic implements Serializable {

    /**
     * Built with only an id and a name, so every other field keeps its default. Any topic carrying
     * the same id equals this constant.
     */
    public static final Topic TOP_STORIES = new Builder().withId("topstories").withName("Top Stories").build();

    @SerializedName("id") private String id;
    @SerializedName("name") private String name;
    @SerializedName("type") private String type;
    @SerializedName("thumbnail") private String thumbnailUrl;
    @SerializedName("thumbnail2x") private String thumbnailUrl2x;
    @SerializedName("readers") private int readerCount;
    @SerializedName("source") private boolean source;
    @SerializedName("liked") private boolean liked;
    @SerializedName("bookmarked") private boolean bookmarked;
    @SerializedName("blocked") private boolean blocked;

    public Topic() {}

    /**
     * Copies every field, so the builder fully determines the topic.
     */
    public Topic(Builder builder) {
        id = builder.id;
        name = builder.name;
        type = builder.type;
        thumbnailUrl = builder.thumbnailUrl;
        thumbnailUrl2x = builder.thumbnailUrl2x;
        readerCount = builder.readerCount;
        source = builder.source;
        liked = builder.liked;
        bookmarked = builder.bookmarked;
        blocked = builder.blocked;
    }

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getType() {
        return type;
    }

    public String getThumbnailUrl() {
        return thumbnailUrl;
    }

    public String getThumbnailUrl2x() {
        return thumbnailUrl2x;
    }

    public int getReaderCount() {
        return readerCount;
    }

    public boolean isSource() {
        return source;
    }

    public boolean isLiked() {
        return liked;
    }

    public boolean isBookmarked() {
        return bookmarked;
    }

    public boolean isBlocked() {
        return blocked;
    }

    @Override
    public boolean equals(Object o) {
        // A topic with a null id equals nothing. Since flags are ignored, CategoriesAdapter's
        // checked set treats a liked copy as the same topic.
        return o instanceof Topic && id != null && id.equals(((Topic) o).id);
    }

    @Override
    public int hashCode() {
        // Hashes only the id, consistent with equals.
        return id == null ? 0 : id.hashCode();
    }

    /**
     * The setters reach only id, name and the three flags; type, thumbnails, reader count and
     * source can come only from the copy constructor. For example, new
     * Builder(topic).withOpinion(true).build() gives a topic equal to the original but liked.
     */
    public static class Builder {
        private String id;
        private String name;
        private String type;
        private String thumbnailUrl;
        private String thumbnailUrl2x;
        private int readerCount;
        private boolean source;
        private boolean liked;
        private boolean bookmarked;
        private boolean blocked;

        public Builder() {}

        public Builder(Topic topic) {
            id = topic.id;
            name = topic.name;
            type = topic.type;
            thumbnailUrl = topic.thumbnailUrl;
            thumbnailUrl2x = topic.thumbnailUrl2x;
            readerCount = topic.readerCount;
            source = topic.source;
            liked = topic.liked;
            bookmarked = topic.bookmarked;
            blocked = topic.blocked;
        }

        public Builder withId(String id) {
            this.id = id;
            return this;
        }

        public Builder withName(String name) {
            this.name = name;
            return this;
        }

        /**
         * Takes a boolean, unlike Document's int opinion: true sets liked and false clears it.
         */
        public Builder withOpinion(boolean liked) {
            this.liked = liked;
            return this;
        }

        public Builder withBookmarkedness(boolean bookmarked) {
            this.bookmarked = bookmarked;
            return this;
        }

        public Builder withBlockedness(boolean blocked) {
            this.blocked = blocked;
            return this;
        }

        public Topic build() {
            return new Topic(this);
        }
    }
}
