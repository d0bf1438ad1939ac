/*
 * Fills a tablet tile that has no image by spreading the summary across two text columns. run()
 * lets the base presenter fill the tile, then displaySummary joins the paragraphs. splitSummary
 * clips as much as fits into the left column and sends the rest to the right column. When the left
 * column takes everything, the right column is hidden and the left one widened to full width on a
 * later UI pass.
 */
package com.torvozo.views;

import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.android.volley.toolbox.ImageLoader;
import com.google.inject.Inject;
import com.torvozo.R;
import com.torvozo.api.Document;
import com.torvozo.domain.TopicService;
import com.torvozo.utils.Clock;
import com.torvozo.utils.SizeConverter;
import com.torvozo.utils.SpannableStringUtils;

public class TabletHorizontalNoImageTilePresenter extends TabletTilePresenter {

    @Inject
    public TabletHorizontalNoImageTilePresenter(Clock clock, ImageLoader imageLoader, TopicService topicService) {
        super(clock, imageLoader, topicService);
    }

    @Override
    public void run() {
        super.run();
        displaySummary(mTile, mDocument, PARAGRAPH_SEPARATOR);
    }

    @Override
    protected void displaySummary(final Tile tile, final Document document, final String paragraphSeparator) {
        String summaryText = getJoinedSummaryString(document, paragraphSeparator);

        splitSummary(summaryText, tile.getSourceView(), ((TabletHorizontalNoImageTile) tile).getLeftTextView(),
                ((TabletHorizontalNoImageTile) tile).getRightTextView());
    }

    private void splitSummary(String text, TextView sv, TextView tvl, TextView tvr) {
        String textLeftSummary;
        String textRightSummary = "";
        int tilePaddingInPx = (int) mContext.getResources().getDimension(R.dimen.tablet_tile_padding);
        int topBottomMarginInPx = (int) mContext.getResources().getDimension(R.dimen.tablet_tile_title_margin) +
                (int) mContext.getResources().getDimension(R.dimen.tablet_tile_timestamp_margin);

        // Height left for the summary columns; it relies on the title and timestamp views already
        // having their measured heights.
        int summaryTextViewHeightInPx = SizeConverter.convertDpToPx(mContext, mTileHeightInDp)
                                        - tilePaddingInPx * 2 - topBottomMarginInPx -
                                        mTile.getTitleView().getHeight() -
                                        mTile.getTimestampView().getHeight();

        //Force the height of the summary layout to fit the view
        mTile.post(new Runnable() {
            public void run() {
                final View v = mTile.findViewById(R.id.image_summary_container);
                ViewGroup.LayoutParams lp = v.getLayoutParams();
                lp.height = summaryTextViewHeightInPx;
                v.setLayoutParams(lp);
            }
        });

        // Only the left column's break gets the source view; the right column's break gets null.
        textLeftSummary = breakText(text, tvl, summaryTextViewHeightInPx, sv);

        // The left result's length is used as the split point; e.g. 900 characters with 600
        // fitting leave 300 for the right column, which are clipped again to the same height.
        if (textLeftSummary.length() < text.length()) {
            textRightSummary = breakText(text.substring(textLeftSummary.length()), tvr, summaryTextViewHeightInPx, null);

        } else {

            mTile.post(new Runnable() {
                public void run() {
                    tvr.setVisibility(View.GONE);
                    ViewGroup.LayoutParams lp = tvl.getLayoutParams();
                    lp.width = ViewGroup.LayoutParams.FILL_PARENT;
                    tvl.setLayoutParams(lp);
                }
            });

        }

        //Set the final text with span
        CharSequence summary;
        // Only the left text gets the span built from the source view's width; the right text is
        // sent plain.
        summary = SpannableStringUtils.setSpanForSummary(textLeftSummary, sv.getWidth());
        Bundle data = new Bundle();
        data.putCharSequence("text", summary);
        sendMessageToHandler(tvl, 3, data);

        // An empty remainder sends nothing, leaving the hidden right column untouched.
        if (textRightSummary.length() > 0) {
            Bundle rightData = new Bundle();
            rightData.putCharSequence("text", textRightSummary);
            sendMessageToHandler(tvr, 3, rightData);
        }
    }
}
