/*
 * Lays out a vertical tablet tile with a small thumbnail that the summary flows around. `run()`
 * measures the tile through the parent, then sizes the image view to a third of the content width.
 * It sends the image URL as message 1, then trims the summary with the thumbnail-aware
 * `breakText`. The plain trimmed text goes to the flow text view as message 2.
 */
package com.torvozo.views;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.android.volley.toolbox.ImageLoader;
import com.google.inject.Inject;
import com.torvozo.R;
import com.torvozo.api.Document;
import com.torvozo.api.Image;
import com.torvozo.api.Topic;
import com.torvozo.domain.TopicService;
import com.torvozo.utils.Clock;
import com.torvozo.utils.SizeConverter;

public class TabletVerticalThumbnailTilePresenter extends TabletTilePresenter{

    @Inject
    public TabletVerticalThumbnailTilePresenter(Clock clock, ImageLoader imageLoader, TopicService topicService) {
        super(clock, imageLoader, topicService);
    }

    /**
     * The tile must be a `TabletVerticalThumbnailTile`, since it is cast to reach the flow views;
     * any other tile type throws `ClassCastException`.
     */
    @Override
    protected void displaySummary(final Tile tile, Document document, String summarySeparator) {
        String summaryText = getJoinedSummaryString(document, summarySeparator);

        int tilePaddingInPx = (int) mContext.getResources().getDimension(R.dimen.tablet_tile_padding);
        int topBottomMarginInPx = (int) mContext.getResources().getDimension(R.dimen.tablet_tile_title_margin) +
                (int) this.mContext.getResources().getDimension(R.dimen.tablet_tile_timestamp_margin);
        final int summaryTextViewHeightInPx = SizeConverter.convertDpToPx(mContext, mTileHeightInDp)
                - 2 * tilePaddingInPx - topBottomMarginInPx
                - mTile.getTitleView().getHeight() - mTile.getTimestampView().getHeight();

        // Resizes the flow summary view on the tile's thread; trimming uses the computed height
        // directly.
        mTile.post(new Runnable() {
            @Override
            public void run() {
                View v = mTile.getFlowSummary();
                ViewGroup.LayoutParams lp = v.getLayoutParams();
                lp.height = summaryTextViewHeightInPx;
                v.setLayoutParams(lp);
            }
        });

         // Passes the image view so lines beside the thumbnail count as narrower. The result is
         // sent without spans, unlike the other vertical presenters.
         summaryText = breakText(summaryText, ((TabletVerticalThumbnailTile) tile).getFlowSummary(),
                summaryTextViewHeightInPx, tile.getSourceView(), tile.getImageView());
        Bundle data = new Bundle();
        data.putCharSequence("text", summaryText);
        sendMessageToHandler(((TabletVerticalThumbnailTile) tile).getFlowTextView(), 2, data);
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
        // The thumbnail box is 33% of content width and 25% of content height. Example: a 300 by
        // 500 dp tile with 10 dp padding gives 92 by 120 dp, since 280 × 33 / 100 truncates 92.4.
        final int imageContainerWidthInDp = (mTileWidthInDp - 2 * tilePaddingInDp) * 33 / 100;
        final int imageContainerHeightInDp = (mTileHeightInDp - 2 * tilePaddingInDp) * 25 / 100;
        final Image chosenImage = getImage(mContext, mDocument, imageContainerWidthInDp, imageContainerHeightInDp);
        final ImageView imageView = mTile.getImageView();
        imageView.post(new Runnable() {
            @Override
            public void run() {
                ViewGroup.LayoutParams lp = imageView.getLayoutParams();
                // The width is converted from dp to px, while the height is the chosen image's own
                // height used as given.
                lp.width = SizeConverter.convertDpToPx(mContext, imageContainerWidthInDp);
                lp.height = chosenImage.getHeight();
                imageView.setLayoutParams(lp);
            }
        });

        // Calls `getImage` again with the same box, so the URL belongs to the image chosen above.
        String imageUrl = getImageUrl(mContext, mDocument, imageContainerWidthInDp, imageContainerHeightInDp);
        Bundle data = new Bundle();
        data.putCharSequence("image_url", imageUrl);
        sendMessageToHandler(imageView, 1, data);

        displaySummary(mTile, mDocument, PARAGRAPH_SEPARATOR);
    }
}
