/*
 * Chooses the presenter for a tile view from the TileChooser.Type stored as the view's tag. LARGE,
 * THUMBNAIL and TEXT each map to one injected presenter.
 */
package com.torvozo.views;

import android.view.View;

import com.google.inject.Inject;
import com.google.inject.Singleton;
import com.torvozo.activity.TileChooser;

@Singleton
public class TilePresenterFactory {
    @Inject LargeTilePresenter largeTilePresenter;
    @Inject ThumbnailTilePresenter thumbnailTilePresenter;
    @Inject TextTilePresenter textTilePresenter;

    public TilePresenter from(View tileView) {
        // A tag that is not a TileChooser.Type fails this cast with ClassCastException. A null tag
        // makes the switch throw NullPointerException.
        TileChooser.Type tileType = (TileChooser.Type) tileView.getTag();
        switch (tileType) {
            case LARGE: return largeTilePresenter;
            case THUMBNAIL: return thumbnailTilePresenter;
            case TEXT: return textTilePresenter;
            default: throw new IllegalArgumentException("Unknown tile type: " + tileType);
        }
    }
}
