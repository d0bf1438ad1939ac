/*
 * A story tile with a thumbnail image: after inflation it looks up its child views and exposes
 * them through `Tile` getters. On every layout it hides or limits the summary by the title's line
 * count, and it returns null for the related-topic view.
 */
package com.torvozo.views;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.volley.toolbox.NetworkImageView;
import com.torvozo.R;

public class ThumbnailTile extends RelativeLayout implements Tile {

    public static final int IMAGE_HEIGHT_IN_DP = 134;
    private TextView title;
    private TextView summary;
    private NetworkImageView thumbnail;
    private TextView source;
    private NetworkImageView favicon;
    private TextView timestamp;
    private MetadataLayout metadata;
    private TextView dotDivider;
    private View readMask;

    public ThumbnailTile(Context context, AttributeSet attrs) {
    	super(context, attrs);
    }

    @Override
    protected void onFinishInflate(){
        super.onFinishInflate();
        title = (TextView) findViewById(R.id.title);
        summary = (TextView) findViewById(R.id.summary);
        thumbnail = (NetworkImageView) findViewById(R.id.thumbnail);
        source = (TextView) findViewById(R.id.source);
        favicon = (NetworkImageView) findViewById(R.id.favicon);
        timestamp = (TextView) findViewById(R.id.relative_time);
        metadata = (MetadataLayout) findViewById(R.id.metadata);
        dotDivider = (TextView) findViewById(R.id.dot_divider);
        // Lookups run once inflation is complete; an id missing from the layout leaves its field
        // null.
        readMask = findViewById(R.id.read_story_mask);
    }

    @Override
    public void onLayout(boolean changed, int l, int t, int r, int b) {
        super.onLayout(changed, l, t, r, b);

        // A title of 4 or more lines hides the summary. Otherwise it gets 5 minus the title's
        // lines, so a 3-line title leaves 2. A recycled tile shows its summary again. setMaxLines
        // asks for a new layout, so it is only called on a change.
        if (title.getLineCount() >= 4) {
            summary.setVisibility(GONE);
        } else {
            summary.setVisibility(VISIBLE);
            if (summary.getMaxLines() != 5 - title.getLineCount()) summary.setMaxLines(5 - title.getLineCount());
            // Ellipsizing at the end marks a summary truncated by the line limit.
            summary.setEllipsize(TextUtils.TruncateAt.END);
        }
    }

    public TextView getTitleView() {
        return this.title;
    }

    public TextView getSummaryView() {
        return this.summary;
    }

    public TextView getSourceView() {
        return this.source;
    }

    public NetworkImageView getFaviconView() {
        return this.favicon;
    }

    public View getReadMask() {
        return this.readMask;
    }

    public TextView getTimestampView() {
        return this.timestamp;
    }

    @Override
    public TextView getRelatedTopicView() {
        // This tile has no related-topic label, so callers must handle null.
        return null;
    }

    @Override
    public TextView getDotDivider() {
        return this.dotDivider;
    }

    @Override
    public MetadataLayout getMetadata() {
        return metadata;
    }

    @Override
    public NetworkImageView getImageView() {
        // The thumbnail is the tile's image view, the one presenters load images into.
        return this.thumbnail;
    }
}
