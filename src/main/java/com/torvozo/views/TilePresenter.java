/*
 * Base for tile presenters: subclasses implement present and call these helpers to copy a
 * document's title, timestamp, source, favicon, summary, image and related topic into a Tile's
 * views. doCommonPresentation belongs first in present because it restores metadata visibility
 * before the helpers hide views. The clock, image loader and topic service come through the
 * constructor. The topic chooser, event service and user tracker come by field injection, so they
 * exist only after the injector has filled the instance. The related-topic click handler uses them
 * to record the tap and open the topic screen.
 */
package com.torvozo.views;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;

import com.android.volley.toolbox.ImageLoader;
import com.google.common.base.Joiner;
import com.google.inject.Inject;
import com.torvozo.activity.RelatedTopicChooser;
import com.torvozo.activity.TopicActivity;
import com.torvozo.activity.UserTracker;
import com.torvozo.api.Document;
import com.torvozo.api.Image;
import com.torvozo.api.Topic;
import com.torvozo.domain.EventService;
import com.torvozo.domain.TopicService;
import com.torvozo.utils.Clock;
import com.torvozo.utils.RelativeTime;
import com.torvozo.utils.SizeConverter;

public abstract class TilePresenter {
    /**
     * Protected so that subclasses can load images through the same loader that the helpers use.
     */
    protected final ImageLoader imageLoader;
    @Inject private RelatedTopicChooser topicChooser;
    private final Clock clock;
    @Inject EventService eventService;
    @Inject UserTracker userTracker;
    private final TopicService topicService;

    abstract public void present(Context context,
                                 Tile tile,
                                 Document document,
                                 Topic topic,
                                 int imageContainerWidthInPixels);

    public TilePresenter(Clock clock, ImageLoader imageLoader, TopicService topicService) {
        this.clock = clock;
        this.imageLoader = imageLoader;
        this.topicService = topicService;
    }

    /**
     * Visibility is reset first because later steps only ever hide views. Without the reset, a
     * view hidden for an earlier document would stay hidden. Tablet tiles have no metadata row.
     */
    protected void doCommonPresentation(Tile tile, Document document, Topic topic) {
        if (tile.getMetadata() != null) tile.getMetadata().resetVisibility();
        displayTitle(tile, document);
        displayTimestamp(tile, document);
        displaySource(tile, document, topic);
        displayReadMask(tile, document);
    }

    /**
     * The mask is set in both branches, so a tile never keeps the state left by a document it
     * showed before.
     */
    private void displayReadMask(Tile tile, Document document) {
        if (document.isRead()) {
            tile.getReadMask().setVisibility(View.VISIBLE);
        } else {
            tile.getReadMask().setVisibility(View.GONE);
        }
    }

    /**
     * For a source topic, the author replaces the source name, and with no author both the label
     * and its dot divider are hidden. For any other topic, the document's source name is shown
     * with visibility as reset.
     */
    protected void displaySource(Tile tile, Document document, Topic topic) {
        if (topic.isSource()) {
            if (!TextUtils.isEmpty(document.getAuthor())) {
                tile.getSourceView().setText(document.getAuthor());
            } else {
                tile.getSourceView().setVisibility(View.GONE);
                tile.getDotDivider().setVisibility(View.GONE);
            }
        } else {
            tile.getSourceView().setText(document.getSourceName());
        }
    }

    /**
     * The injected Clock supplies the current time, so the text depends on both it and the
     * document timestamp.
     */
    protected void displayTimestamp(Tile tile, Document document) {
        String time = RelativeTime.formatTime(clock.getCurrentTime(), document.getTimestamp());
        tile.getTimestampView().setText(time);
    }

    /**
     * The favicon shows only for non-source topics, which matches displaySource showing the source
     * name in that case.
     */
    protected void displayFavicon(Tile tile, Document document, Topic topic) {
        if (!topic.isSource()) {
            tile.getFaviconView().setImageUrl(document.getFaviconUrl(), imageLoader);
        } else {
            tile.getFaviconView().setVisibility(View.GONE);
        }
    }

    /**
     * Guava's Joiner puts the separator between the summary parts: "a" and "b" with " " give "a
     * b". It throws NullPointerException if any part is null.
     */
    protected void displaySummary(Tile tile, Document document, String separator) {
        String summary = Joiner.on(separator).join(document.getSummary());
        tile.getSummaryView().setText(summary);
    }

    protected void displayTitle(Tile tile, Document document) {
        tile.getTitleView().setText(document.getTitle());
    }

    protected void displayRelatedTopics(final Context context, Tile tile, Document document) {
        // The chooser decides which topic, if any, this document is tagged with. A null result
        // hides the tag view.
        final Topic relatedTopic = topicChooser.findRelatedTopic(document);

        if (relatedTopic == null) {
            tile.getRelatedTopicView().setText(null);
            tile.getRelatedTopicView().setVisibility(View.GONE);
        } else {
            tile.getRelatedTopicView().setText(relatedTopic.getName());
            tile.getRelatedTopicView().setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // On a click, the view event and the navigation origin "topicTag" are recorded
                    // before the topic is fetched again by id. TopicActivity then opens the topic
                    // service's current copy, not the chooser's.
                    eventService.sectionView("topicTag", relatedTopic.getId());
                    userTracker.registerNavigationFrom("topicTag");
                    Topic refreshedTopic = topicService.getTopic(relatedTopic.getId());
                    TopicActivity.start(refreshedTopic, context);
                }
            });
        }
    }

    protected void displayImage(Context context,
                                Tile tile,
                                Document document,
                                int containerWidthInDp,
                                int containerHeightInDp) {
        // The size search uses the dp values, but the scaled URL asks for the pixel sizes from
        // SizeConverter. When no image is large enough, the view keeps whatever it held before.
        if (!document.getImages().isEmpty()) {
            Image image = document.findImageLargerThan(containerWidthInDp, containerHeightInDp);

            if (image != null) {
                int containerWidthInPx = SizeConverter.convertDpToPx(context, containerWidthInDp);
                int containerHeightInPx = SizeConverter.convertDpToPx(context, containerHeightInDp);
                String url = image.getScaledUrl(containerWidthInPx, containerHeightInPx);

                tile.getImageView().setImageUrl(url, imageLoader);
            }
        }
    }

}
