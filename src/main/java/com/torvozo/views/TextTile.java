/*
 * A text-only story tile: after inflation it looks up its child views and exposes them through
 * `Tile` getters, and it returns null for the image. On every layout it limits the summary's lines
 * by the title's length and widens the tap area of the related-topic label.
 */
package com.torvozo.views;

import android.content.Context;
import android.graphics.Rect;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.TouchDelegate;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.volley.toolbox.NetworkImageView;
import com.torvozo.R;
import com.torvozo.utils.SizeConverter;
import com.torvozo.utils.ViewPositionCalculator;

public class TextTile extends RelativeLayout implements Tile {

    private TextView title;
    private TextView summary;
    private TextView source;
    private NetworkImageView favicon;
    private TextView relatedTopic;
    private TextView relativeTime;
    private TextView dotDivider;
    private MetadataLayout metadata;
    private View readMask;

    public TextTile(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Child lookups run once inflation has finished; an id missing from the layout leaves its
     * field null.
     */
    @Override
    protected void onFinishInflate(){
        super.onFinishInflate();
        title = (TextView)findViewById(R.id.title);
        summary = (TextView)findViewById(R.id.summary);
        relatedTopic = (TextView)findViewById(R.id.related_topic);
        source = (TextView) findViewById(R.id.source);
        relativeTime = (TextView) findViewById(R.id.relative_time);
        metadata = (MetadataLayout) findViewById(R.id.metadata);
        favicon = (NetworkImageView) findViewById(R.id.favicon);
        dotDivider = (TextView) findViewById(R.id.dot_divider);
        readMask = findViewById(R.id.read_story_mask);
    }

    @Override
    public void onLayout(boolean changed, int l, int t, int r, int b) {
        super.onLayout(changed, l, t, r, b);

        // Title and summary share five lines, so a 2-line title leaves 3 summary lines. A title of
        // 5 or more lines gives a limit of zero or less. setMaxLines asks for a new layout, so it is
        // only called on a change, or every layout would schedule the next.
        if (summary.getMaxLines() != 5 - title.getLineCount()) summary.setMaxLines(5 - title.getLineCount());
        // Ellipsizing at the end marks a summary cut short by the line limit.
        summary.setEllipsize(TextUtils.TruncateAt.END);

        // Posted so it runs after this layout pass, when the related-topic label has its final
        // width.
        post(new Runnable() {
            @Override
            public void run() {
                // Half the amount by which the label falls short of 200 px, or 0 when it is wider;
                // a 120 px label gives 40 and a 121 px label gives floor(39.5) = 39.
                int widthOffset = (int) Math.floor(Math.max(200 - relatedTopic.getWidth(), 0) / 2.0f);
                // The vertical offset is a fixed 40 dp, converted to pixels for this screen.
                int heightOffset = SizeConverter.convertDpToPx(getContext(), 40.0f);
                Rect adjustedRect = ViewPositionCalculator.getAdjustedViewTouchArea(relatedTopic, TextTile.this, widthOffset, heightOffset);
                TouchDelegate relatedTopicTouchDelegate = new TouchDelegate(adjustedRect, relatedTopic);
                // Each layout installs a new delegate, replacing the tile's previous one.
                TextTile.this.setTouchDelegate(relatedTopicTouchDelegate);
            }
        });
    }

    public TextView getTitleView() {
        return this.title;
    }

    public TextView getSummaryView() {
        return this.summary;
    }

    @Override
    public TextView getRelatedTopicView() {
        return this.relatedTopic;
    }

    @Override
    public TextView getDotDivider() {
        return this.dotDivider;
    }

    public MetadataLayout getMetadata() {
        return metadata;
    }

    @Override
    public NetworkImageView getImageView() {
        // A text tile has no image, so callers must handle null here.
        return null;
    }

    @Override
    public NetworkImageView getFaviconView() {
        return this.favicon;
    }

    @Override
    public View getReadMask() {
        return this.readMask;
    }

    @Override
    public TextView getSourceView() {
        return this.source;
    }

    @Override
    public TextView getTimestampView() {
        return this.relativeTime;
    }
}
