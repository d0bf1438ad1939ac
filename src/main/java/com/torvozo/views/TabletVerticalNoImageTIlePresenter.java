/*
 * Fits the summary of an imageless vertical tablet tile into the space below its title and
 * timestamp. `run()` measures the tile through the parent and then goes straight to
 * `displaySummary`, sending no image message. `displaySummary` computes the summary height, posts
 * a resize of the summary view, trims the joined text with `breakText`, and sends it with spans as
 * message 3.
 */
package com.torvozo.views;

import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;

import com.android.volley.toolbox.ImageLoader;
import com.google.inject.Inject;
import com.torvozo.R;
import com.torvozo.api.Document;
import com.torvozo.domain.TopicService;
import com.torvozo.utils.Clock;
import com.torvozo.utils.SizeConverter;
import com.torvozo.utils.SpannableStringUtils;

public class TabletVerticalNoImageTIlePresenter extends TabletTilePresenter{

    @Inject
    public TabletVerticalNoImageTIlePresenter(Clock clock, ImageLoader imageLoader, TopicService topicService) {
        super(clock, imageLoader, topicService);
    }

    /**
     * Height arithmetic matches the large tile: tile height in px minus padding on both sides, the
     * title and timestamp margins, and both views' heights.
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

        // Posted so the layout change happens on the tile's own thread; the trimmed text is
        // computed from the same number without waiting for it.
        mTile.post(new Runnable() {
            @Override
            public void run() {
                View v = tile.getSummaryView();
                ViewGroup.LayoutParams lp = v.getLayoutParams();
                lp.height = summaryTextViewHeightInPx;
                v.setLayoutParams(lp);
            }
        });

        summaryText = breakText(summaryText, tile.getSummaryView(), summaryTextViewHeightInPx,
                tile.getSourceView());
        // The source view's width is passed for the spans, so the summary's first line can leave
        // room for the source name.
        CharSequence summary =
                SpannableStringUtils.setSpanForSummary(summaryText, tile.getSourceView().getWidth());
        Bundle data = new Bundle();
        data.putCharSequence("text", summary);
        sendMessageToHandler(tile.getSummaryView(), 3, data);
    }

    @Override
    public void run() {
        super.run();

        displaySummary(mTile, mDocument, PARAGRAPH_SEPARATOR);
    }
}
