/*
 * Feeds stories to a list as tiles whose layout TileChooser picks for each story from the
 * available width and the list position. The chosen type's ordinal serves as the view type, so
 * recycled views keep a matching layout. A TilePresenter from the factory binds each story, with
 * the current topic, into its tile, and a layout pass is requested again after each bind.
 */
package com.torvozo.activity;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;

import com.google.inject.Inject;
import com.torvozo.R;
import com.torvozo.api.Document;
import com.torvozo.api.Topic;
import com.torvozo.views.Tile;
import com.torvozo.views.TilePresenter;
import com.torvozo.views.TilePresenterFactory;

public class StoriesAdapter extends ArrayAdapter<Document> {

    /**
     * Subtracted from the device width: a 360 dp wide device leaves 350 dp for tiles.
     */
    private static final int PRESUMED_HORIZONTAL_PADDING = 10;

    private final LayoutInflater inflater;
    private final TileChooser tileChooser;
    private final TilePresenterFactory tilePresenterFactory;
    private final DeviceSize deviceSize;

    private Topic topic;

    @Inject public StoriesAdapter(Context context, TileChooser tileChooser,
            LayoutInflater inflater, TilePresenterFactory tilePresenterFactory,
            DeviceSize deviceSize) {

        super(context, R.layout.text_tile);
        this.tileChooser = tileChooser;
        this.inflater = inflater;
        this.tilePresenterFactory = tilePresenterFactory;
        this.deviceSize = deviceSize;
    }

    public void setTopic(Topic topic) {
        this.topic = topic;
    }

    @Override public void clear() {
        super.clear();
        // The chooser is reset together with the items.
        tileChooser.clear();
    }

    @Override public int getViewTypeCount() {
        // Must exceed every ordinal of TileChooser.Type, since getItemViewType returns the ordinal
        // as the view type.
        return 3;
    }

    @Override public int getItemViewType(int position) {
        TileChooser.Type tileType = tileChooser.choose(getItem(position), getAvailableWidthInDp(), position);
        return tileType.ordinal();
    }

    @Override public View getView(int position, View view, ViewGroup parent) {
        if (view == null) {
            TileChooser.Type tileType = tileChooser.choose(getItem(position), getAvailableWidthInDp(), position);
            view = inflater.inflate(tileType.getResource(), parent, false);
            // The tag records the type chosen when the view was created.
            view.setTag(tileType);
        }

        TilePresenter presenter = tilePresenterFactory.from(view);
        // The inflated layout root must be a Tile for this cast to succeed.
        presenter.present(getContext(), (Tile) view, getItem(position), topic, getAvailableWidthInDp());

        // Queued on the view's message queue, so requestLayout runs after this bind has returned.
        view.post(new DeferredLayout(view));

        return view;
    }

    private int getAvailableWidthInDp() {
        return deviceSize.widthInDp() - PRESUMED_HORIZONTAL_PADDING;
    }

    public void logTileChoices() {
        // Needs setTopic to have been called first; a topic with no name is logged as "Top
        // Stories".
        String topicName = topic.getName() != null ? topic.getName() : "Top Stories";
        tileChooser.logTileChoices(topicName);
    }

    private static class DeferredLayout implements Runnable {

        private final View view;

        private DeferredLayout(View view) {
            this.view = view;
        }

        @Override public void run() {
            view.requestLayout();
        }
    }
}
