/*
 * Picks a tile layout for each list position and caches the choice by position, so later calls for
 * that position return the same type until clear() empties the cache. For a new position, the
 * document gets LARGE if findImageLargerThan returns an image for the caller's width and the
 * large-tile height limit (converted from pixels to dp). It gets THUMBNAIL if an image passes a
 * 134 by 134 check instead. LARGE and THUMBNAIL are each refused when the three preceding
 * positions already hold that type. Anything else gets TEXT. logTileChoices reports the cached
 * counts per type.
 */
package com.torvozo.activity;

import android.content.res.Resources;

import com.google.common.collect.Maps;
import com.google.inject.Inject;
import com.torvozo.R;
import com.torvozo.api.Document;
import com.torvozo.api.Image;
import com.torvozo.utils.Logger;
import com.torvozo.utils.SizeConverter;

import java.util.Map;

public class TileChooser {
    /**
     * Position-to-type cache that lastThreeTilesWere reads; positions not yet chosen have no
     * entry, so choosing out of order sees fewer neighbours.
     */
    private final Map<Integer, Type> tiles = Maps.newHashMap();
    private final Logger logger;
    private final Resources resources;
    private final SizeConverter converter;

    @Inject
    public TileChooser(Logger logger, Resources resources, SizeConverter converter) {
        this.logger = logger;
        this.resources = resources;
        this.converter = converter;
    }

    public enum Type {
        THUMBNAIL(R.layout.thumbnail_tile),
        LARGE(R.layout.large_tile),
        TEXT(R.layout.text_tile);

        private final int resource;

        Type(int resource) {
            this.resource = resource;
        }

        public int getResource() {
            return resource;
        }
    }

    public Type choose(Document document, int largeTileMaxImageWidthInDp, int position) {
        Type type;
        // A cached position keeps its earlier type even if a different document is passed for it
        // now.
        if(tiles.containsKey(position)) {
            type = tiles.get(position);
        }
        else {
            type = Type.TEXT;
            float largeTileMaxImageHeightInPx = resources.getDimension(R.dimen.large_tile_max_image_height);
            int largeTileMaxImageHeightDp = converter.pxToDp(largeTileMaxImageHeightInPx);
            Image image = document.findImageLargerThan(largeTileMaxImageWidthInDp, largeTileMaxImageHeightDp);
            if(image != null && !lastThreeTilesWere(position, Type.LARGE)) {
                type = Type.LARGE;
            }
            else if(document.findImageLargerThan(134, 134) != null && !lastThreeTilesWere(position, Type.THUMBNAIL)) {
                type = Type.THUMBNAIL;
            }
            tiles.put(position, type);
        }
        return type;
    }

    private boolean lastThreeTilesWere(int position, Type type) {
        // position > 2 guarantees three earlier positions; e.g. position 5 checks 4, 3 and 2, and
        // a missing entry reads as null so it never matches.
        return position > 2 && tiles.get(position -1) == type && tiles.get(position - 2) == type && tiles.get(position - 3) == type;
    }

    public void clear() {
        tiles.clear();
    }

    public void logTileChoices(String topicName) {
        Map<Type, Integer> countByType = Maps.newHashMap();
        for(Map.Entry<Integer, Type> entry : tiles.entrySet()) {
            Type tileType = entry.getValue();
            if(!countByType.containsKey(tileType)) {
                countByType.put(tileType, 0);
            }
            countByType.put(tileType, countByType.get(tileType) + 1);
        }

        for(Type type : Type.values()) {
            // Types never chosen are absent from the map and are logged as 0.
            int i = countByType.get(type) == null ? 0 : countByType.get(type);
            logger.i("TileChooser (%s): Type: %s count: %d", topicName, type, i);
        }
    }
}
