/*
 * Deserializes a story from JSON through Gson field names. It can travel in Bundles and Intents
 * because it is Serializable. Only opinion can be changed through Builder, which copies every
 * other field by reference, and only read can be set in place, through setIsRead. Equality and
 * hashing use the url alone.
 */
package com.torvozo.api;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * A news story. Two documents are equal when their urls are.
 */
public class Document implements Serializable {

    @SerializedName("url") private String url;
    @SerializedName("title") private String title;
    /**
     * Field initializers run in the no-arg constructor, so a story whose JSON has no summary,
     * related topics or images gets an empty list instead of null.
     */
    @SerializedName("summary") private List<String> summary = new ArrayList<String>();
    @SerializedName("author") private String author;
    @SerializedName("source") private Topic source;
    @SerializedName("sourcename") private String sourceName;
    @SerializedName("favicon") private String faviconUrl;
    @SerializedName("timestamp") private long timestamp;
    @SerializedName("opinion") private int opinion;
    @SerializedName("relatedtopics") private List<Topic> relatedTopics = new ArrayList<Topic>();
    @SerializedName("images") private List<Image> images = new ArrayList<Image>();
    @SerializedName("reader") private boolean reader;
    @SerializedName("read") private boolean read;

    public Document() {}

    /**
     * The lists and the source topic are shared with the builder's document, not copied, so
     * changes to one list show in both documents. The opinion is the only field that can differ.
     */
    public Document(Builder builder) {
        Document d = builder.document;
        url = d.url;
        title = d.title;
        summary = d.summary;
        author = d.author;
        source = d.source;
        sourceName = d.sourceName;
        faviconUrl = d.faviconUrl;
        timestamp = d.timestamp;
        relatedTopics = d.relatedTopics;
        images = d.images;
        reader = d.reader;
        read = d.read;
        opinion = builder.opinion;
    }

    public String getUrl() {
        return url;
    }

    public String getTitle() {
        return title;
    }

    public List<String> getSummary() {
        return summary;
    }

    public String getAuthor() {
        return author;
    }

    public Topic getSource() {
        return source;
    }

    public String getSourceName() {
        return sourceName;
    }

    public String getFaviconUrl() {
        return faviconUrl;
    }

    /** Publication time in epoch milliseconds, 0 when unknown. */
    public long getTimestamp() {
        return timestamp;
    }

    /** 1 liked, -1 disliked, 0 no opinion. */
    public int getOpinion() {
        return opinion;
    }

    public List<Topic> getRelatedTopics() {
        return relatedTopics;
    }

    public List<Image> getImages() {
        return images;
    }

    /** The first image at least as large as the given box, or null. */
    public Image findImageLargerThan(int width, int height) {
        for (Image image : images) {
            if (image.getWidth() >= width && image.getHeight() >= height) {
                return image;
            }
        }
        return null;
    }

    public boolean isReader() {
        return reader;
    }

    public boolean isRead() {
        return read;
    }

    /**
     * read can only be set here, never cleared.
     */
    public void setIsRead() {
        read = true;
    }

    @Override
    public boolean equals(Object o) {
        // All other fields are ignored, so a copy built with a different opinion still equals its
        // original.
        return o instanceof Document && url != null && url.equals(((Document) o).url);
    }

    @Override
    public int hashCode() {
        // Hashes only the url, consistent with equals, so a copy and its original land in the same
        // hash slot.
        return url == null ? 0 : url.hashCode();
    }

    /**
     * Starts from the document's current opinion, so build() without withOpinion returns an equal
     * copy with the same opinion.
     */
    public static class Builder {
        private final Document document;
        private int opinion;

        public Builder(Document document) {
            this.document = document;
            this.opinion = document.opinion;
        }

        public Builder withOpinion(int opinion) {
            this.opinion = opinion;
            return this;
        }

        public Document build() {
            return new Document(this);
        }
    }
}
