/*
 * Lays out a large vertical tablet tile: an image spanning the content width and 44% of its
 * height, with the summary filling what is left under the title and timestamp. `run()` first lets
 * the parent measure the tile, then sends the image URL as message 1. `displaySummary` then sizes
 * the summary view, trims the text to fit and sends it with spans as message 3.
 */
package com.torvozo.views;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;

import com.android.volley.toolbox.ImageLoader;
import com.google.inject.Inject;
import com.torvozo.R;
import com.torvozo.api.Document;
import com.torvozo.api.Topic;
import com.torvozo.domain.TopicService;
import com.torvozo.utils.Clock;
import com.torvozo.utils.SizeConverter;
import com.torvozo.utils.SpannableStringUtils;

public class TabletVerticalLargeTilePresenter extends TabletTilePresenter {

    @Inject
    public TabletVerticalLargeTilePresenter(Clock clock, ImageLoader imageLoader, TopicService topicService) {
        super(clock, imageLoader, topicService);
    }

    /**
     * The summary height is the tile height in px less padding on both sides, the title and
     * timestamp margins, and their heights. Example: 800 px tile, 16 px padding, 24 px margins,
     * 120 px title, 30 px timestamp gives 800 − 32 − 24 − 120 − 30 = 594.
     */
    @Override
    protected void displaySummary(final Tile tile, Document document, String summarySeparator) {
        String summaryText = getJoinedSummaryString(document, summarySeparator);

        int tilePaddingInPx = (int) mContext.getResources().getDimension(R.dimen.tablet_tile_padding);
        int topBottomMarginInPx = (int) mContext.getResources().getDimension(R.dimen.tablet_tile_title_margin)
                + (int) mContext.getResources().getDimension(R.dimen.tablet_tile_timestamp_margin);
        final int summaryTextViewHeightInPx = SizeConverter.convertDpToPx(mContext, mTileHeightInDp)
                - 2 * tilePaddingInPx - topBottomMarginInPx
                - mTile.getTitleView().getHeight() - mTile.getTimestampView().getHeight();

        // The resize is posted to the tile's thread, while trimming below uses the computed height
        // directly, so it does not wait for the new layout.
        mTile.post(new Runnable() {
            @Override
            public void run() {
                View v = tile.getSummaryView();
                ViewGroup.LayoutParams lp = v.getLayoutParams();
                lp.height = summaryTextViewHeightInPx;
                v.setLayoutParams(lp);
            }
        });

        // The source view's width shortens the first line, so it must be laid out for the estimate
        // to account for it.
        summaryText = breakText(summaryText, tile.getSummaryView(), summaryTextViewHeightInPx,
                tile.getSourceView());
        CharSequence summary =
                SpannableStringUtils.setSpanForSummary(summaryText, tile.getSourceView().getWidth());
        Bundle data = new Bundle();
        data.putCharSequence("text", summary);
        sendMessageToHandler(tile.getSummaryView(), 3, data);
    }

    @Override
    public void present(Context context, Tile tile, Document document, Topic topic, int tileWidthInDp, int tileHeightInDp) {
        super.present(context, tile, document, topic, tileWidthInDp, tileHeightInDp);

    }

    @Override
    public void run() {
        super.run();

        int tilePaddingInDp = SizeConverter.convertPxToDp(mContext,
                mContext.getResources().getDimension(R.dimen.tablet_tile_padding));
        // The image box spans the full content width (the factor is 100/100) and 44% of the
        // content height. Example: a 300 by 500 dp tile with 10 dp padding gives 280 by 211 dp,
        // since 480 × 44 / 100 truncates 211.2.
        final int imageContainerWidthInDp = (mTileWidthInDp - 2 * tilePaddingInDp) * 100 / 100;
        final int imageContainerHeightInDp = (mTileHeightInDp - 2 * tilePaddingInDp) * 44 / 100;
        String imageUrl = getImageUrl(mContext, mDocument, imageContainerWidthInDp, imageContainerHeightInDp);
        Bundle data = new Bundle();
        // The URL is null when the document has no image larger than the box; it is sent anyway.
        data.putCharSequence("image_url", imageUrl);
        sendMessageToHandler(mTile.getImageView(), 1, data);

        // Runs after the image message is queued, so the handler receives the image before the
        // summary.
        displaySummary(mTile, mDocument, PARAGRAPH_SEPARATOR);
    }
}
