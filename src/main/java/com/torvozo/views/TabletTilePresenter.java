/*
 * Presents a document on a tablet tile and cuts its summary to fit the space the tile leaves. The
 * `present` overloads and `initialize` store the context, tile, document, topic and sizes in
 * fields. `present` then runs the parent's shared presentation and shows related topics. `run()`
 * reads those fields, so one of them must be called first; it lowers the thread priority and
 * measures the tile in dp, and subclasses extend it to pick images and fit summaries. Results
 * reach the views as messages through `sendMessageToHandler`, which needs `mHandler` set by
 * `initialize` or the seven-argument `present`. `breakText` estimates how many characters fit and
 * backs the cut up to a space or period.
 */
package com.torvozo.views;

import android.content.Context;
import android.graphics.Paint;
import android.graphics.Rect;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextPaint;
import android.text.TextUtils;
import android.util.Log;
import android.view.TouchDelegate;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.volley.toolbox.ImageLoader;
import com.google.common.base.Joiner;
import com.google.inject.Inject;
import com.torvozo.R;
import com.torvozo.activity.TopicActivity;
import com.torvozo.api.Document;
import com.torvozo.api.Image;
import com.torvozo.api.Topic;
import com.torvozo.domain.TopicService;
import com.torvozo.utils.Clock;
import com.torvozo.utils.SizeConverter;

public class TabletTilePresenter extends TilePresenter implements Runnable  {

    @Inject
    public TabletTilePresenter(Clock clock, ImageLoader imageLoader, TopicService topicService) {
        super(clock, imageLoader, topicService);
    }

    /** Paragraphs of a tablet summary are separated by line breaks, as SpannableStringUtils splits them. */
    protected static final String PARAGRAPH_SEPARATOR = System.getProperty("line.separator", "\n");

    /**
     * Injected by field rather than through the constructor; `displaySource` uses it to load the
     * bold font for an author name.
     */
    @Inject
    protected CustomTypeface mCustomTypeface;

    /**
     * Tile size in dp; `run()` overwrites both with the tile's measured size, so values given to
     * `present` only last until then.
     */
    protected int mTileWidthInDp;
    protected int mTileHeightInDp;
    protected TabletTile mTile;
    protected Topic mTopic;
    protected Context mContext;
    protected Document mDocument;
    /**
     * Set only by `initialize` or the seven-argument `present`; `sendMessageToHandler`
     * dereferences it, so one of those must run before any subclass `run()`.
     */
    protected Handler mHandler;

    /**
     * Sets every field `run()` reads except the dp sizes, which `run()` measures from the tile
     * itself, so a tile can be prepared without presenting it.
     */
    public void initialize(Context ctx, TabletTile tile, Document doc, Topic topic,
                           Handler handler) {
        mContext = ctx;
        mTile = tile;
        mDocument = doc;
        mTopic = topic;
        mHandler = handler;
    }

    /**
     * Leaves `mHandler` untouched, so a handler given earlier through `initialize` stays in place.
     */
    public void present(final Context context, Tile tile, Document document, Topic topic,
                        int tileWidthInDp, int tileHeightInDp) {

        mContext = context;
        mTile = (TabletTile) tile;
        mDocument = document;
        mTopic = topic;
        mTileWidthInDp = tileWidthInDp;
        mTileHeightInDp = tileHeightInDp;

        doCommonPresentation(mTile, mDocument, mTopic);
        displayRelatedTopics(mContext, mTile, mDocument);

    }

    @Override
    public void present(Context context, Tile tile, Document document, Topic topic, int tileWidthInDp) {
        // Passes 0 as the height; `run()` later replaces it with the measured tile height.
        present(context, tile, document, topic, tileWidthInDp, 0);
    }

    protected Image getImage(Context context, Document document, int widthInDp, int heightInDp) {
        // The document chooses an image larger than the given dp box and may return null; the
        // context parameter lets subclasses choose differently.
        return document.findImageLargerThan(widthInDp, heightInDp);
    }

    protected String getImageUrl(Context context, Document document, int widthInDp, int heightInDp) {
        Image image = getImage(context, document, widthInDp, heightInDp);
        // The dp box is converted to pixels for the scaled URL, so the request matches the screen
        // density; with no image the result is null.
        return image == null ? null : image.getScaledUrl(SizeConverter.convertDpToPx(context, widthInDp),
                SizeConverter.convertDpToPx(context, heightInDp));
    }

    public void present(final Context context, Tile tile, Document document, Topic topic,
                        int tileWidthInDp, int tileHeightInDp, Handler handler) {
        present(context, tile, document, topic, tileWidthInDp, tileHeightInDp);
        // Same as the six-argument `present`, plus the handler that later summary and image
        // messages are sent to.
        this.mHandler = handler;
    }

    /**
     * For a source topic the author is shown in black bold and is not clickable. With no author,
     * the source view and dot divider (when the tile has one) are hidden. For any other topic the
     * source name links to that source's topic page, and its tap area is enlarged.
     */
    @Override
    protected void displaySource(final Tile tile, final Document document, final Topic topic) {
        if (topic.isSource()) {
            if (!TextUtils.isEmpty(document.getAuthor())) {
                TextView textView = tile.getSourceView();
                textView.setText(document.getAuthor());
                textView.setTextColor(mContext.getResources().getColor(R.color.black));
                textView.setTypeface(mCustomTypeface.makeTypeface(mContext,
                        "Proxima_Nova_Bold.otf"));
                textView.setClickable(false);
            } else {
                tile.getSourceView().setVisibility(View.GONE);
                if (tile.getDotDivider() != null) {
                    tile.getDotDivider().setVisibility(View.GONE);
                }
            }
        } else {
            tile.getSourceView().setText(document.getSourceName());
            tile.getSourceView().setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Logs the section view and the navigation origin before starting the
                    // activity, so both are recorded under the same "topicTag" label.
                    eventService.sectionView("topicTag", document.getSource().getId());
                    userTracker.registerNavigationFrom("topicTag");
                    TopicActivity.start(document.getSource(), mContext);
                }
            });
            ((ViewGroup)tile).post(new Runnable() {
                @Override
                public void run() {
                    Rect delegateArea = new Rect();
                    View delegate = tile.getSourceView();
                    delegate.getHitRect(delegateArea);
                    // Grows the hit box by 50 px on each side, so a 100 by 40 px label becomes a
                    // 200 by 140 px tap area.
                    delegateArea.top -= 50;
                    delegateArea.bottom += 50;
                    delegateArea.left -= 50;
                    delegateArea.right += 50;
                    TouchDelegate expandedArea = new TouchDelegate(delegateArea, delegate);
                    // Installed on the parent, which dispatches touches inside the enlarged
                    // rectangle to the source view; it replaces any delegate the parent already
                    // held.
                    if (View.class.isInstance(delegate.getParent())) {
                        ((View) delegate.getParent()).setTouchDelegate(expandedArea);
                    }
                }
            });
        }
    }

    @Override
    public void run() {
        // Make it run in background
        android.os.Process.setThreadPriority(android.os.Process.THREAD_PRIORITY_BACKGROUND);

        // The tile must already be laid out, since `getWidth()` and `getHeight()` are 0 before
        // that and the dp sizes would become 0.
        mTileWidthInDp = SizeConverter.convertPxToDp(mContext, mTile.getWidth());
        mTileHeightInDp = SizeConverter.convertPxToDp(mContext, mTile.getHeight());
    }

    /**
     * Estimates how many characters fit in a plain text view. Lines are counted as height divided
     * by line height plus extra spacing. The first line is narrower by the source view's width and
     * the rest by padding only. Each `paint.breakText` measures from the start of the text, so
     * per-line counts are approximations. Example: height 300, line height 24, spacing 6 gives 10
     * lines; 40 chars on the first line and 50 on each other line gives 40 + 9 × 50 = 490.
     */
    protected String breakText(String summaryText, TextView tv, int summaryHeightInPx,
                               View sourceView) {
        int sourceViewWidth = 0;
        if (sourceView != null) {
            sourceViewWidth = sourceView.getWidth();
        }
        int tileSummaryPadding = 10;
        int lineSpacingExtra =
                (int) mContext.getResources().getDimension(R.dimen.tablet_tile_summary_line_spacing);
        int summaryHeight;
        // A height of 0 means use the text view's current height instead of a computed one.
        if (summaryHeightInPx == 0) {
            summaryHeight = tv.getHeight();
        } else {
            summaryHeight = summaryHeightInPx;
        }
        int maxLines = summaryHeight / (tv.getLineHeight() + lineSpacingExtra);


        TextPaint paint = tv.getPaint();
        int numCharsFirstLine = paint.breakText(summaryText,
                true,
                tv.getWidth() - sourceViewWidth - tileSummaryPadding,
                null);
        int numCharsPerLine = paint.breakText(summaryText, true,
                tv.getWidth() - tileSummaryPadding,
                null);
        // the following statement assumes number of lines occupied by sourceview == 1
        int totalNumChars = numCharsFirstLine + (maxLines - 1) * numCharsPerLine;

        // Text that already fits, or an estimate of zero or less, is returned unchanged.
        if (totalNumChars > 0 && totalNumChars < summaryText.length()) {
            if (summaryText.charAt(totalNumChars - 1) != ' '
                    && summaryText.charAt(totalNumChars - 1) != '.') {
                // `lastIndexOf` searches backward from the cut index inclusive. Example: "one two
                // three" cut at 6 lands after "tw", finds the space at 3, and keeps "one"; the
                // space or period itself is dropped.
                int lastSpaceIndex = summaryText.lastIndexOf(' ', totalNumChars);
                int lastPeriodIndex = summaryText.lastIndexOf('.', totalNumChars);
                int lastIndex = (lastSpaceIndex > lastPeriodIndex) ? lastSpaceIndex : lastPeriodIndex;
                // When no space or period exists, or only at index 0, the raw cut is kept even if
                // it falls mid-word.
                if ( lastIndex > 0) {
                    totalNumChars = lastIndex;
                }
            }
            summaryText = summaryText.substring(0, totalNumChars);
        }
        return summaryText;

    }

    /**
     * Same estimate for a flow view wrapping around a thumbnail. Lines beside the image are
     * narrower by its width, and the first line also loses the source view's width. Example: 10
     * lines, image 4 lines tall, 20 chars first, 30 beside the image, 50 full gives 20 + 4 × 30 +
     * (10 − 4 − 1) × 50 = 390.
     */
    protected String breakText(String summaryText, FlowTextView leftSummary, int summaryHeightInPx,
                               View sourceView, ImageView imageView) {
        int sourceViewWidth = 0;
        if (sourceView != null) {
            sourceViewWidth = sourceView.getWidth();
        }

        int tileSummaryPadding = 10;
        // Extra line spacing comes from the flow view itself rather than from a dimension
        // resource.
        int lineSpacingExtra = (int) leftSummary.getSpacingAdd();


        int summaryHeight;
        if (summaryHeightInPx == 0) {
            summaryHeight = leftSummary.getHeight();
        } else {
            summaryHeight = summaryHeightInPx;
        }
        int maxLines = summaryHeight / (leftSummary.getLineHeight() + lineSpacingExtra);
        // Lines beside the thumbnail are counted from the image view's pixel height, so the image
        // view must be laid out for this to be nonzero.
        int numLinesNextToThumbnail = imageView.getHeight() / (leftSummary.getLineHeight() + lineSpacingExtra);


        Paint paint = leftSummary.getTextPaint();
        int numCharsFirstLine = paint.breakText(summaryText,
                true,
                leftSummary.getWidth() - sourceViewWidth - imageView.getWidth() - tileSummaryPadding,
                null);
        int numCharsNextToImagePerLine = paint.breakText(summaryText,
                true,
                leftSummary.getWidth() - imageView.getWidth() - tileSummaryPadding,
                null);
        int numCharsPerLine = paint.breakText(summaryText, true,
                leftSummary.getWidth() - tileSummaryPadding,
                null);

        // the following statement assumes number of lines occupied by sourceview == 1
        int totalNumChars = numCharsFirstLine
                + numLinesNextToThumbnail * numCharsNextToImagePerLine
                + (maxLines - numLinesNextToThumbnail - 1) * numCharsPerLine;

        if (totalNumChars > 0 && totalNumChars < summaryText.length()) {
            if (summaryText.charAt(totalNumChars - 1) != ' '
                    && summaryText.charAt(totalNumChars - 1) != '.') {
                int lastSpaceIndex = summaryText.lastIndexOf(' ', totalNumChars);
                int lastPeriodIndex = summaryText.lastIndexOf('.', totalNumChars);
                int lastIndex = (lastSpaceIndex > lastPeriodIndex) ? lastSpaceIndex : lastPeriodIndex;
                if ( lastIndex > 0) {
                    totalNumChars = lastIndex;
                }
            }
            // Logs the cut point and the full length on both branches, to compare the estimate
            // with the text.
            Log.d("Zite", "in breakText, totalNumChars: " + totalNumChars +
                    ", total string length: " + summaryText.length());
            summaryText = summaryText.substring(0, totalNumChars);
        } else {
            Log.d("Zite", "in breakText, totalNumChars: " + totalNumChars +
                    ", total string length: " + summaryText.length());
        }

        return summaryText;

    }

    /**
     * Packs the view into `obj`, the kind into `what` and the payload into data, then queues it on
     * `mHandler`'s thread. The handler decides what each kind means. Presenters here send 1 with
     * "image_url", 2 with flow text and 3 with spanned summary text.
     */
    protected void sendMessageToHandler(View viewToUpdate, int typeOfMessage, Bundle data) {
        Message msg = mHandler.obtainMessage();
        msg.what = typeOfMessage;
        msg.setData(data);
        msg.obj = viewToUpdate;
        msg.sendToTarget();
    }

    protected String getJoinedSummaryString(Document document, String separator) {
        // When the source view shows any text, the summary gets a " - " prefix. Example:
        // paragraphs "A" and "B" with "\n" give " - A\nB"; with an empty source view they give
        // "A\nB".
        if (mTile.getSourceView() != null && mTile.getSourceView().getText().length() > 0) {
            return " - " + Joiner.on(separator).join(document.getSummary());
        } else {
            return Joiner.on(separator).join(document.getSummary());
        }
    }
}
