/*
 * Lets presenters fill any tile layout through the same getters. getMetadata may return null, and
 * the base presenter checks for that before using it.
 */
package com.torvozo.views;

import android.view.View;
import android.widget.TextView;

import com.android.volley.toolbox.NetworkImageView;

public interface Tile {
    TextView getTitleView();

    MetadataLayout getMetadata();

    TextView getSummaryView();

    NetworkImageView getImageView();

    TextView getTimestampView();

    TextView getSourceView();

    NetworkImageView getFaviconView();

    TextView getDotDivider();

    TextView getRelatedTopicView();

    View getReadMask();
}
