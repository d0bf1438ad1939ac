package com.torvozo.views;

import android.content.Context;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.TouchDelegate;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.volley.toolbox.NetworkImageView;
import com.torvozo.R;
import com.torvozo.utils.SizeConverter;
import com.torvozo.utils.ViewPositionCalculator;

/**
 * Large story tile. Views are bound in onFinishInflate, so getters return null until then.
 */
public class LargeTile extends RelativeLayout implements Tile {
    private static final int MAX_LINES = 16;

    private TextView title;
    private NetworkImageView image;
    private TextView source;
    private TextView timestamp;
    private TextView relatedTopic;
    private MetadataLayout metadata;
    private TextView summary;
    private TextView dotDivider;
    private View readMask;

    public LargeTile(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);

        // We loosen the touch area for the related topic (but we don't just match parent because we don't
        // want to interfere with other touch areas).
        post(new Runnable() {
            // Posted so it runs after this layout pass, when the related topic has its final
            // width. Each layout replaces the previous delegate.
            @Override
            public void run() {
                // Widen the related topic's touch area to at least 200 px and extend it vertically by 40 dp.
                int marginY = SizeConverter.convertDpToPx(getContext(), 40);
                int defaultWidth = 200;
                int widthDifference = defaultWidth - relatedTopic.getWidth();
                widthDifference = Math.max(widthDifference, 0);
                // Example: a 120 px wide topic gets (200 - 120) / 2 = 40 px on each side. At 200
                // px or wider it gets nothing.
                int marginX = (int) Math.floor(widthDifference / 2.0f);

                Rect topicTouchArea = ViewPositionCalculator.getAdjustedViewTouchArea(
                        relatedTopic, LargeTile.this, marginX, marginY);
                TouchDelegate relatedTopicTouchDelegate = new TouchDelegate(topicTouchArea, relatedTopic);
                // A view holds one touch delegate, so this is the only delegated area in the tile.
                setTouchDelegate(relatedTopicTouchDelegate);
            }
        });

        // For large tiles, we want to set the max line count to whatever is left over by the title (we
        // should have at most 16 total lines).
        if (summary != null) {
            // Example: a 3-line title leaves 13 summary lines. The line count comes from the
            // title's latest layout.
            int maxLines = MAX_LINES - title.getLineCount();
            // setMaxLines asks for a new layout, so it is only called on a change.
            if (summary.getMaxLines() != maxLines) summary.setMaxLines(maxLines);
        }
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        title = (TextView) findViewById(R.id.title);
        image = (NetworkImageView) findViewById(R.id.image);
        source = (TextView) findViewById(R.id.source);
        timestamp = (TextView) findViewById(R.id.relative_time);
        relatedTopic = (TextView) findViewById(R.id.related_topic);
        metadata = (MetadataLayout) findViewById(R.id.metadata);
        summary = (TextView) findViewById(R.id.summary);
        dotDivider = (TextView) findViewById(R.id.dot_divider);
        readMask = findViewById(R.id.read_story_mask);
    }

    @Override
    public TextView getTitleView() {
        return title;
    }

    @Override
    public TextView getSummaryView() {
        return summary;
    }

    @Override
    public TextView getSourceView() {
        return source;
    }

    @Override
    public TextView getTimestampView() {
        return timestamp;
    }

    @Override
    public TextView getRelatedTopicView() {
        return relatedTopic;
    }

    @Override
    public TextView getDotDivider() {
        return dotDivider;
    }

    @Override
    public MetadataLayout getMetadata() {
        return metadata;
    }

    @Override
    public NetworkImageView getImageView() {
        return image;
    }

    @Override
    public NetworkImageView getFaviconView() {
        // Large tiles show no favicon, so callers get null.
        return null;
    }

    @Override
    public View getReadMask() {
        return readMask;
    }
}
