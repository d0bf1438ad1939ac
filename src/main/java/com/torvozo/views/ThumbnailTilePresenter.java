/*
 * Fills a thumbnail tile from a document. The shared base steps set the title, timestamp, source
 * and read mask, and then this class adds a space-joined summary, a favicon, a 134 by 134 dp image
 * and title ellipsizing chosen by API level. As a Guice singleton, one instance serves every
 * thumbnail tile, so it must keep no per-tile state.
 */
package com.torvozo.views;

import android.content.Context;
import android.os.Build;
import android.text.TextUtils;

import com.android.volley.toolbox.ImageLoader;
import com.google.inject.Inject;
import com.google.inject.Singleton;
import com.torvozo.api.Document;
import com.torvozo.api.Topic;
import com.torvozo.domain.TopicService;
import com.torvozo.utils.AndroidVersion;
import com.torvozo.utils.Clock;

@Singleton
public class ThumbnailTilePresenter extends TilePresenter {
    @Inject private AndroidVersion androidVersion;

    @Inject
    public ThumbnailTilePresenter(ImageLoader imageLoader, Clock clock, TopicService topicService) {
        super(clock, imageLoader, topicService);
    }

    @Override
    public void present(Context context,
                        Tile tile,
                        Document document,
                        Topic topic,
                        int imageContainerWidthInPixels) {
        doCommonPresentation(tile, document, topic);
        displaySummary(tile, document, " ");
        displayFavicon(tile, document, topic);
        // displayImage converts these dp sizes to pixels itself. It leaves the image view
        // untouched when the document has no image at least this large.
        displayImage(context, tile, document, 134, 134);
        enableEllipsis(tile);
    }

    private void enableEllipsis(Tile tile) {
        if (androidVersion.getApiLevel() < Build.VERSION_CODES.HONEYCOMB) {
            // No ellipsizing of the title below API level 11
            tile.getTitleView().setEllipsize(null);
        } else {
            // On API level 11 and above, an overlong title is cut at its end with an ellipsis.
            tile.getTitleView().setEllipsize(TextUtils.TruncateAt.END);
        }
    }

}
