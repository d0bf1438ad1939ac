/*
 * Splits a topic's document list into pages with a fixed number of stories each and serves one
 * fragment per page to a pager, and also listens to that pager's page changes. The page size comes
 * from an integer resource, read in the constructor into a static field that TopicActivity also
 * uses to compute a page index. Created fragments are kept in a map by page position. When the
 * pager becomes idle, the fragment of the last selected page is asked to lazy-load. The first
 * getItem call notifies the hosting activity once through FirstPageChangeEventShot.
 */
package com.torvozo.activity;

import android.content.res.Configuration;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.Log;

import com.torvozo.R;
import com.torvozo.api.Document;
import com.torvozo.api.Topic;

import java.util.HashMap;
import java.util.List;

public class TopicPagerAdapter extends FragmentPagerAdapter implements ViewPager.OnPageChangeListener {

    /**
     * Static, so every constructor overwrites it from the resource for all users. 3 is the value
     * before any adapter exists.
     */
    public static int STORIES_PER_PAGE = 3;
    public static int STORIES_PER_PAGE_PHABLETS = 3;
    public static int STORIES_PER_PAGE_BIG_TABLETS = 4;

    private List<Document> documents;
    private Topic topic;
    /**
     * Written by onPageSelected and read when the pager goes idle.
     */
    private int mCurrentSelectedFragmentPosition;

    /**
     * Never reset, so the activity is notified only once per adapter, even after new documents are
     * set.
     */
    private boolean mFirstPageEventShot = false;
    private FirstPageChangeEventShot mFirstPageChangeEventShot;

    private HashMap<Integer, TopicPagerFragment> mFragmentMap;

    private int mOrientation;


    public int getCurrentSelectedFragmentPosition() {
        return mCurrentSelectedFragmentPosition;
    }

    public void setCurrentSelectedFragmentPosition(int currentSelectedFragmentPosition) {
        this.mCurrentSelectedFragmentPosition = currentSelectedFragmentPosition;
    }

    public void setTopic(Topic topic) {
        this.topic = topic;
    }

    public void setDocuments(List<Document> documents) {
        this.documents = documents;
        Log.d("TopicPagerAdapter", "documents size: " + documents.size());
    }

    public List<Document> getDocuments() {
        return documents;
    }

    public TopicPagerFragment getFragmentAtPosition(int currentSelectedFragmentPosition) {
        if (mFragmentMap != null) {
            return mFragmentMap.get(currentSelectedFragmentPosition);
        }else {
            return null;
        }
    }

    public TopicPagerAdapter(FragmentActivity act) {
        super(act.getSupportFragmentManager());

        // The activity must implement FirstPageChangeEventShot, or this cast throws
        // ClassCastException.
        mFirstPageChangeEventShot = (FirstPageChangeEventShot) act;

        STORIES_PER_PAGE = act.getResources().getInteger(R.integer.articles_per_page);
        mFragmentMap = new HashMap<Integer, TopicPagerFragment>();
        Configuration config = act.getResources().getConfiguration();
        // Orientation is read once at construction and given to every fragment.
        mOrientation = config.orientation;
    }

    @Override
    public Fragment getItem(int position) {
        Log.d("TopicPagerAdapter", "new'ing new fragment at position: " + position);

        // start = position * STORIES_PER_PAGE, and end is clamped to the list size. With 7
        // documents and 3 per page, page 2 covers indices 6 to 7, which is one document.
        int start;
        if (position == 0) {
            start = 0;
        } else {
            start = position * STORIES_PER_PAGE;
        }

        int end;
        if (start + STORIES_PER_PAGE > documents.size()) {
            end = documents.size();
        } else {
            end = start + STORIES_PER_PAGE;
        }

        // subList is a view that shares the adapter's document list.
        List<Document> docs = documents.subList(start, end);
        int fragmentPosition;
        if (position == 0 || position == 1) {
            fragmentPosition = position;
        }else {
            // later pages alternate between the layouts of the first two
            fragmentPosition = position % 2;
        }
        TopicPagerFragment pagerFragment = new TopicPagerFragment(docs, topic, fragmentPosition, mOrientation);
        // Re-creating a page replaces its entry, so the map holds the newest fragment for each
        // position.
        mFragmentMap.put(position, pagerFragment);
        if (!mFirstPageEventShot && mFirstPageChangeEventShot != null) {
            mFirstPageEventShot = true;
            mFirstPageChangeEventShot.onFirstPageLaunched();
        }
        return pagerFragment;
    }

    @Override
    public int getCount() {
        // Ceiling division: 7 documents at 3 per page give 2 pages plus 1 for the remainder, so 3.
        // Exactly 6 documents give 2, and no documents give 0.
        int count = documents == null ? 0 :
                documents.size() % STORIES_PER_PAGE > 0 ?
                        (documents.size() / STORIES_PER_PAGE) + 1 : documents.size() / STORIES_PER_PAGE;
        return count;
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

    }

    @Override
    public void onPageSelected(int position) {
        // Only records the position; loading waits until the pager is idle.
        mCurrentSelectedFragmentPosition = position;
        Log.d("TopicPagerAdapter", "in onPageSelected, current fragment position: " + mCurrentSelectedFragmentPosition);
    }

    @Override
    public void onPageScrollStateChanged(int state) {
        if (state == ViewPager.SCROLL_STATE_IDLE) {
            // A position with no fragment built yet loads nothing.
            TopicPagerFragment fragment = mFragmentMap.get(mCurrentSelectedFragmentPosition);
            if (fragment != null) {
                fragment.lazyLoadPage();
            }
        }
    }

    public static interface FirstPageChangeEventShot{
        void onFirstPageLaunched();
    }
}
