package com.torvozo.activity;

import android.support.v4.view.ViewPager;

// Moves the pager to the page to select; if it is already there, the selection callbacks are fired by hand
class SelectCurrentPageRunnable implements Runnable
{
    final TopicActivity activity;
    
    SelectCurrentPageRunnable(TopicActivity topicActivity)
    {
        activity = topicActivity;
    }

    @Override
    public void run()
    {
        boolean alreadyOnPage = false;
        if(activity.getPager().getCurrentItem() == activity.getPageToSelect())
            alreadyOnPage = true;
        activity.getPager().setCurrentItem(activity.getPageToSelect(), false);
        // Setting the page the pager already shows fires no callbacks, and a jump without scrolling
        // reports no idle state. Selection and the idle state are therefore sent directly so the
        // page still lazy-loads.
        if(alreadyOnPage)
        {
            activity.pagerAdapter.onPageSelected(activity.getPageToSelect());
        }
        activity.pagerAdapter.onPageScrollStateChanged(ViewPager.SCROLL_STATE_IDLE);
    }
}
