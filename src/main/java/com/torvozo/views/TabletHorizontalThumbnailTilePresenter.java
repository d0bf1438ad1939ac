/*
 * Fills a tablet tile with a small thumbnail and a two-column summary. run() sizes the thumbnail
 * box from the tile and sets the summary container and image view sizes on a later UI pass. It
 * then sends the image URL to the handler and calls displaySummary. splitSummary breaks the text
 * for the left FlowTextView, passing the image view to the break as well. It sends the remainder
 * to the right column, or hides that column and widens the left one when nothing remains.
 */
package com.torvozo.views;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.volley.toolbox.ImageLoader;
import com.google.inject.Inject;
import com.torvozo.R;
import com.torvozo.api.Document;
import com.torvozo.api.Image;
import com.torvozo.api.Topic;
import com.torvozo.domain.TopicService;
import com.torvozo.utils.Clock;
import com.torvozo.utils.SizeConverter;

public class TabletHorizontalThumbnailTilePresenter extends TabletTilePresenter {

    @Inject
    public TabletHorizontalThumbnailTilePresenter(Clock clock, ImageLoader imageLoader, TopicService topicService) {
        super(clock, imageLoader, topicService);
    }

	@Override
    protected void displaySummary(final Tile tile, final Document document, final String paragraphSeparator) {

        String summaryText = getJoinedSummaryString(document, paragraphSeparator);

        splitSummary(summaryText, tile);
    }

	@Override
    public void present(final Context context, final Tile tile, final Document document,
            final Topic topic, final int tileWidthInDp, final int tileHeightInDp) {

        super.present(context, tile, document, topic, tileWidthInDp, tileHeightInDp);

    }
	
    private void splitSummary(String text, Tile tile) {
        String textLeftSummary;
        String textRightSummary = "";

        FlowTextView leftSummary = ((TabletHorizontalThumbnailTile) tile).getFlowLeftSummary();
        TextView tvr = ((TabletHorizontalThumbnailTile) tile).getRightSummary();

        int tilePaddingInPx = (int) mContext.getResources().getDimension(R.dimen.tablet_tile_padding);
        int topBottomMarginInPx = (int) mContext.getResources().getDimension(R.dimen.tablet_tile_title_margin) +
                                    (int) mContext.getResources().getDimension(R.dimen.tablet_tile_timestamp_margin);

        int summaryTextViewHeightInPx = SizeConverter.convertDpToPx(mContext, mTileHeightInDp)
                         - tilePaddingInPx * 2 - topBottomMarginInPx -
                           mTile.getTitleView().getHeight() -
                           mTile.getTimestampView().getHeight();

        // Unlike the right column's call, this break also gets the image view; the result's length
        // becomes the split index for the right text.
        textLeftSummary = breakText(text, ((TabletHorizontalThumbnailTile) tile).getFlowLeftSummary(), summaryTextViewHeightInPx, tile.getSourceView(), tile.getImageView());

        // E.g. 700 characters with 450 fitting on the left send the last 250, clipped again, to
        // the right column.
        if (textLeftSummary.length() < text.length()) {
            textRightSummary = breakText(text.substring(textLeftSummary.length()), tvr, summaryTextViewHeightInPx, null);

        } else {

            ((ViewGroup)tile).post(new Runnable() {
                public void run() {
                    tvr.setVisibility(View.GONE);

                    ViewGroup.LayoutParams lp = leftSummary.getLayoutParams();
                    lp.width = ViewGroup.LayoutParams.FILL_PARENT;
                    leftSummary.setLayoutParams(lp);
                }
            });

        }

        Bundle data = new Bundle();
        data.putCharSequence("text", textLeftSummary);
        // The left text goes out unspanned and with code 2, while the right column uses code 3
        // like the summaries of the other presenters.
        sendMessageToHandler(((TabletHorizontalThumbnailTile) tile).getFlowLeftSummary(), 2, data);

        if (textRightSummary.length() > 0) {
            Bundle rightData = new Bundle();
            rightData.putCharSequence("text", textRightSummary);
            sendMessageToHandler(tvr, 3, rightData);
        }
    }
	

	@Override
	 public void run() {

        super.run();
        
        int tilePaddingInDp = SizeConverter.convertPxToDp(mContext,
                mContext.getResources().getDimension(R.dimen.tablet_tile_padding));

        // Example: a 400 dp wide tile with 10 dp padding gives (400 - 20) * 17 / 100 = 64 dp.
        int imageContainerWidthInDp = ((mTileWidthInDp - tilePaddingInDp * 2)) * 17 / 100;
        // This height subtracts padding but not the title and timestamp margins, so it exceeds the
        // one splitSummary computes.
        int summaryTextViewHeightInPx = SizeConverter.convertDpToPx(mContext, (mTileHeightInDp  - tilePaddingInDp * 2)) -
        		                         mTile.getTitleView().getHeight() -
        		                         mTile.getTimestampView().getHeight();
        
        // Half of that height, in dp; e.g. 200 dp gives 100 dp.
        int imageContainerHeightInDp = 
				SizeConverter.convertPxToDp(mContext, summaryTextViewHeightInPx)  * 50 / 100;

        
        final int summaryTextViewHeightInPxFinal = summaryTextViewHeightInPx;        
        final ImageView imageView = mTile.getImageView();
        // getImage and getImageUrl get the same box; the chosen image's own height is later copied
        // unchanged into the image view's layout height.
        final Image chosenImage = getImage(mContext, mDocument, imageContainerWidthInDp, imageContainerHeightInDp);
        

        // The container height and the image view size are both applied on the tile's queue, after
        // the current call returns.
        mTile.post(new Runnable() {            
			public void run() {
 				final View v = mTile.findViewById(R.id.image_summary_container);
            	ViewGroup.LayoutParams lp = v.getLayoutParams();            	 
            	lp.height = summaryTextViewHeightInPxFinal;
            	v.setLayoutParams(lp);
            	           	
            	lp = imageView.getLayoutParams();
            	lp.width = SizeConverter.convertDpToPx(mContext, imageContainerWidthInDp);          	
                lp.height = chosenImage.getHeight();
                imageView.setLayoutParams(lp);
            }
        });

        String imageUrl = getImageUrl(mContext, mDocument, imageContainerWidthInDp, imageContainerHeightInDp);

        //Pass the view, what position is to be set in handler and data
        Bundle data = new Bundle();
        data.putCharSequence("image_url", imageUrl);
        sendMessageToHandler(imageView, 1, data);

        displaySummary(mTile, mDocument, PARAGRAPH_SEPARATOR);

    }	

    
}
