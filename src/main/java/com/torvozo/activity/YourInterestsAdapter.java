/*
 * Shows each topic's name in a row with alternating backgrounds. setList must be called before the
 * adapter is bound, since getCount reads the list directly.
 */
package com.torvozo.activity;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.google.inject.Inject;
import com.torvozo.R;
import com.torvozo.api.Topic;

import java.util.List;

public class YourInterestsAdapter extends BaseAdapter {

    @Inject
    private LayoutInflater inflater;
    private List<Topic> topics;

    @Override
    public int getCount() {
        return topics.size();
    }

    @Override
    public Object getItem(int i) {
        return topics.get(i);
    }

    @Override
    public long getItemId(int i) {
        // The position doubles as the id, so an id names a row slot, not a particular topic.
        return i;
    }

    @Override
    public View getView(int i, View view, ViewGroup viewGroup) {
        // A recycled row is reused as it is; only a missing one is inflated, with no parent.
        View ret = view;
        if (ret == null) {
            ret = inflater.inflate(R.layout.your_interests_item, null);
        }

        // Alternate the list item background
        ret.setBackgroundResource(i % 2 == 0 ? R.drawable.li_your_interests_medium : R.drawable.li_your_interests_light);

        // Set the name of the topic
        String topicName = ((Topic)getItem(i)).getName();
        TextView topicNameView = (TextView) ret.findViewById(R.id.liked_topic_name);
        topicNameView.setText( topicName);

        return ret;
    }

    /**
     * Keeps the given list itself and notifies no observers; the caller binds the adapter again to
     * show it.
     */
    public void setList(List<Topic> topics) {

        this.topics = topics;
    }
}
