package com.torvozo.activity;

import android.os.Bundle;
import android.view.ViewTreeObserver;

import com.torvozo.R;

class ColdStartFragment$3 implements ViewTreeObserver.OnGlobalLayoutListener {
   final ColdStartFragment fragment;
   final Bundle savedInstanceState;

   ColdStartFragment$3(ColdStartFragment fragment, Bundle savedInstanceState) {
      this.fragment = fragment;
      this.savedInstanceState = savedInstanceState;
   }

   @Override
   public void onGlobalLayout() {
      // The listener is removed first so the adapter is built once and not on every later layout.
      // It waits for layout because it needs the list's measured width.
      this.fragment.list.getViewTreeObserver().removeOnGlobalLayoutListener(this);
      this.fragment.sectionedAdapter = new SectionedGridViewAdapter(this.fragment.getActivity(), this.fragment.categories, this.fragment.selectedSearchTopics, this.fragment.list.getWidth() - (int) (2.0F * this.fragment.getResources().getDimension(R.dimen.grid_side_margin)), (int) this.fragment.getResources().getDimension(R.dimen.grid_item_size));
      this.fragment.injector.injectMembers(this.fragment.sectionedAdapter);
      this.fragment.sectionedAdapter.setListener((SectionedGridViewAdapter.OnGridItemClickListener) this.fragment);
      this.fragment.sectionedAdapter.setCheckable(true);
      // Unlike the fresh-start listener, this one restores checked items from the saved bundle
      // before updateInstructions counts them.
      this.fragment.sectionedAdapter.onRestoreInstanceState(this.savedInstanceState);
      this.fragment.list.setAdapter(this.fragment.sectionedAdapter);
      this.fragment.list.setDividerHeight(this.fragment.sectionedAdapter.gapBetweenChildrenInRow());
      this.fragment.updateInstructions();
   }
}
