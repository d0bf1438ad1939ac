/*
 * Fills a large tile from a document and topic. The base presenter sets the shared fields; this
 * class then adds an image capped at a configured maximum height, the related topics, and the
 * summary when the tile's layout has one.
 */
package com.torvozo.views;

import android.content.Context;
import android.content.res.Resources;

import com.android.volley.toolbox.ImageLoader;
import com.google.inject.Inject;
import com.google.inject.Singleton;
import com.torvozo.R;
import com.torvozo.api.Document;
import com.torvozo.api.Topic;
import com.torvozo.domain.TopicService;
import com.torvozo.utils.Clock;
import com.torvozo.utils.SizeConverter;

@Singleton
public class LargeTilePresenter extends TilePresenter {

    private final Resources resources;

    @Inject
    public LargeTilePresenter(ImageLoader imageLoader,
                              Clock clock,
                              TopicService topicService,
                              Resources resources) {
        super(clock, imageLoader, topicService);
        this.resources = resources;
    }

    @Override
    public void present(Context context, Tile tile, Document doc, Topic topic, int imageContainerWidthInDp) {
        doCommonPresentation(tile, doc, topic);

        // getDimension gives pixels; the value is converted to dp because displayImage takes both
        // the container width and the height cap in dp.
        float largeTileMaxImageHeightInPx = resources.getDimension(
                R.dimen.large_tile_max_image_height);
        int largeTileMaxImageHeight = SizeConverter.convertPxToDp(context, largeTileMaxImageHeightInPx);
        displayImage(context, tile, doc, imageContainerWidthInDp, largeTileMaxImageHeight);
        displayRelatedTopics(context, tile, doc);

        // Layouts without a summary view skip the summary entirely.
        if (tile.getSummaryView() != null) {
            displaySummary(tile, doc, " ");
        }
    }
}
