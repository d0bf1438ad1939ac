/*
 * Fills a large horizontal tablet tile with an image sized to part of the tile and a summary in
 * the height left below the title and timestamp. run() first lets the base presenter work. It then
 * computes the image box in dp from the tile size, sends the image URL to the handler and calls
 * displaySummary. displaySummary clips the joined summary paragraphs to the remaining height,
 * spans them against the source view's width and sends the result to the handler. The summary
 * view's height is fixed later through post.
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

public class TabletHorizontalLargeTilePresenter extends TabletTilePresenter {

    @Inject
    public TabletHorizontalLargeTilePresenter(Clock clock, ImageLoader imageLoader, TopicService topicService) {
        super(clock, imageLoader, topicService);
    }

	@Override
    public void present(final Context context, final Tile tile, final Document document, final Topic topic, final int tileWidthInDp,
            final int tileHeightInDp) {
        super.present(context, tile, document, topic, tileWidthInDp, tileHeightInDp);

    }


	@Override
	protected void displaySummary(final Tile tile, final Document document, final String paragraphSeparator) {		
       
		String summaryText = getJoinedSummaryString(document, paragraphSeparator);
		
         // Dimension resources come back in px and are truncated to int.
         int tilePaddingInPx = (int) mContext.getResources().getDimension(R.dimen.tablet_tile_padding);
         int topBottomMarginInPx = (int) mContext.getResources().getDimension(R.dimen.tablet_tile_title_margin)+
                 (int) mContext.getResources().getDimension(R.dimen.tablet_tile_timestamp_margin);

         //Height left for the summary after padding, margins, title and timestamp
         int summaryTextViewHeightInPx = SizeConverter.convertDpToPx(mContext, mTileHeightInDp) 
         		- tilePaddingInPx * 2 -  topBottomMarginInPx - 
         		   mTile.getTitleView().getHeight() -
         		   mTile.getTimestampView().getHeight();
         
         //Use post to make sure view is up
         final int summaryTextViewHeightInPxFinal = summaryTextViewHeightInPx;
         final Tile tileFinal = tile;
         
         // Title and timestamp heights are read now, so they must already be laid out or the
         // summary height comes out too large; the height itself is applied later on the tile's
         // queue.
         mTile.post(new Runnable() {            
             
			public void run() {
            	View v = tileFinal.getSummaryView();
 				ViewGroup.LayoutParams lp = v.getLayoutParams();           		
        		lp.height = summaryTextViewHeightInPxFinal;
        		v.setLayoutParams(lp);
            }
        });
        
        // Clips using the computed height rather than the summary view's current height, which the
        // posted Runnable has not yet changed.
        String clippedSummaryText = breakText(summaryText, tile.getSummaryView(), summaryTextViewHeightInPx, tile.getSourceView());
        CharSequence summary = SpannableStringUtils.setSpanForSummary(clippedSummaryText, tile.getSourceView().getWidth());

        tile.getSummaryView().getPaint();

        //Pass the view, what position is to be set in handler and data
        Bundle data = new Bundle();
        data.putCharSequence("text", summary);
        sendMessageToHandler(tile.getSummaryView(), 3, data);
    }

	@Override
    public void run() {

        super.run();
        int tilePaddingInDp = SizeConverter.convertPxToDp(mContext,
                mContext.getResources().getDimension(R.dimen.tablet_tile_padding));

        //What is the image width in regards to mTileWidthInDp
        int imageContainerWidthInDp = (mTileWidthInDp - tilePaddingInDp * 2) * 56 / 100;

        // Height takes the full inner height; e.g. a 500 x 300 dp tile with 10 dp padding gives a
        // 268 x 280 dp image box (480 * 56 / 100 and 280).
        int imageContainerHeightInDp = (mTileHeightInDp - tilePaddingInDp * 2) * 100 / 100;
        
        String imageUrl = getImageUrl(mContext, mDocument, imageContainerWidthInDp, imageContainerHeightInDp);

        //Pass the view, what position is to be set in handler and data
        Bundle data = new Bundle();
        data.putCharSequence("image_url", imageUrl);
        sendMessageToHandler(mTile.getImageView(), 1, data);

        displaySummary(mTile, mDocument, PARAGRAPH_SEPARATOR);
    }


}
