/*
 * Waits for the ExploreFragment's list to be laid out, then replaces the list's adapter with a
 * sectioned grid adapter sized to the measured width. It reads and writes the fragment's fields
 * directly.
 */
package com.torvozo.activity;

import android.view.ViewTreeObserver;

import com.torvozo.R;
import com.torvozo.api.ExploreResponse;

// Builds the grid adapter once the list has been laid out and its width is known.
class GridLayoutListener implements ViewTreeObserver.OnGlobalLayoutListener {
    final ExploreFragment fragment;
    final ExploreResponse response;

    GridLayoutListener(ExploreFragment fragment, ExploreResponse response) {
        this.fragment = fragment;
        this.response = response;
    }

    @Override
    public void onGlobalLayout() {
        // The listener removes itself first so that later layout passes, including the one
        // triggered by setAdapter below, don't build the adapter again.
        fragment.list.getViewTreeObserver().removeOnGlobalLayoutListener(this);
        // The grid gets the list width minus one side margin on each side, converted to whole
        // pixels. For example, a width of 720 with a 16px margin leaves 688.
        fragment.gridAdapter = new SectionedGridViewAdapter(fragment.getActivity(), response.getCategories(), fragment.sectionProvider,
                fragment.list.getWidth() - (int) (2.0F * fragment.getResources().getDimension(R.dimen.grid_side_margin)),
                (int) fragment.getResources().getDimension(R.dimen.grid_item_size));

        // The adapter is created with new, so its @Inject fields are filled here.
        fragment.injector.injectMembers(fragment.gridAdapter);
        fragment.gridAdapter.setListener((SectionedGridViewAdapter.OnGridItemClickListener) fragment);
        fragment.list.setAdapter(fragment.gridAdapter);
        // Setting the divider height to the in-row gap makes the vertical spacing between rows
        // match the horizontal gap between items.
        fragment.list.setDividerHeight(fragment.gridAdapter.gapBetweenChildrenInRow());
    }
}
