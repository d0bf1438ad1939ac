/*
 * Base tablet tile view that finds its child views by id once inflation finishes and exposes them
 * through the Tile getters. The dot divider, metadata and favicon getters return null here.
 */
package com.torvozo.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.volley.toolbox.NetworkImageView;
import com.torvozo.R;

public class TabletTile extends RelativeLayout implements Tile {
	
	private TextView source;
	private TextView summary;
	private TextView relativeTime;
	private TextView relatedTopic;
	private TextView title;
	private View readMask;
	private NetworkImageView image;
	/**
	 * Only present in layouts that have the flow summary id; findViewById gives null otherwise.
	 */
	private FlowTextView flowSummary;
		
	
	public TabletTile(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
	
	@Override
	protected void onFinishInflate() {
		// The subclasses call this before their own lookups, so the base fields are set first.
		super.onFinishInflate();
		title = (TextView) findViewById(R.id.md_tile_article_title);
		image = (NetworkImageView) findViewById(R.id.md_tile_image);
		source = (TextView) findViewById(R.id.md_tile_source);
		relativeTime = (TextView) findViewById(R.id.md_tile_relative_time);
		relatedTopic = (TextView) findViewById(R.id.md_tile_related_topic);
		summary = (TextView) findViewById(R.id.md_tile_summary);
		readMask = findViewById(R.id.md_tile_read_mask);
		flowSummary = (FlowTextView) findViewById(R.id.tablet_tile_left_flow_summary);
		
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
		return relativeTime;
	}

	@Override
	public TextView getRelatedTopicView() {
		return relatedTopic;
	}

	/**
	 * Returns null rather than a view; callers must check before use.
	 */
	@Override
	public TextView getDotDivider() {
		return null;
	}

	@Override
	public MetadataLayout getMetadata() {
		return null;
	}

	@Override
	public NetworkImageView getImageView() {
		return image;
	}

	@Override
	public NetworkImageView getFaviconView() {
		return null;
	}

	@Override
	public View getReadMask() {
		return readMask;
	}
	
	public FlowTextView getFlowSummary() { return flowSummary; }
}
