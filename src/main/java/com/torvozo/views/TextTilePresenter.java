/*
 * Presents a text tile as a shared singleton. `present` runs the parent's common presentation,
 * then shows the summary joined with spaces, the favicon and related topics, in that order.
 */
package com.torvozo.views;

import android.content.Context;

import com.android.volley.toolbox.ImageLoader;
import com.google.inject.Inject;
import com.google.inject.Singleton;
import com.torvozo.api.Document;
import com.torvozo.api.Topic;
import com.torvozo.domain.TopicService;
import com.torvozo.utils.Clock;

@Singleton
public class TextTilePresenter extends TilePresenter {

    @Inject
    public TextTilePresenter(ImageLoader imageLoader, Clock clock, TopicService topicService) {
        super(clock, imageLoader, topicService);
    }

    @Override
    public void present(final Context context, Tile tile, Document document, Topic topic, int imageContainerWidth) {

        doCommonPresentation(tile, document, topic);
        displaySummary(tile, document, " ");
        displayFavicon(tile, document, topic);
        displayRelatedTopics(context, tile, document);
    }

}
