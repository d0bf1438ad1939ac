package com.torvozo.activity;

import android.view.ViewTreeObserver;

import com.torvozo.R;

class ColdStartFragment$4 implements ViewTreeObserver.OnGlobalLayoutListener {
   final ColdStartFragment fragment;

   ColdStartFragment$4(ColdStartFragment fragment) {
      this.fragment = fragment;
   }

   @Override
   public void onGlobalLayout() {
      // This is the fresh-start counterpart: the same one-time setup after layout, but there is no
      // saved state to restore.
      this.fragment.list.getViewTreeObserver().removeOnGlobalLayoutListener(this);
      this.fragment.sectionedAdapter = new SectionedGridViewAdapter(this.fragment.getActivity(), this.fragment.categories, this.fragment.selectedSearchTopics, this.fragment.list.getWidth() - (int) (2.0F * this.fragment.getResources().getDimension(R.dimen.grid_side_margin)), (int) this.fragment.getResources().getDimension(R.dimen.grid_item_size));
      this.fragment.injector.injectMembers(this.fragment.sectionedAdapter);
      this.fragment.sectionedAdapter.setListener((SectionedGridViewAdapter.OnGridItemClickListener) this.fragment);
      this.fragment.sectionedAdapter.setCheckable(true);
      this.fragment.list.setAdapter(this.fragment.sectionedAdapter);
      this.fragment.list.setDividerHeight(this.fragment.sectionedAdapter.gapBetweenChildrenInRow());
      // Run after the adapter is attached so the count comes from the new adapter.
      this.fragment.updateInstructions();
   }
}
