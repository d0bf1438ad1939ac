/*
 * Lists the topics the user has liked and opens a topic's screen when one is tapped. Each onResume
 * starts a background fetch whose success hands the topics to the injected adapter and binds it to
 * the list, so the list is reloaded every time the screen comes back.
 */
package com.torvozo.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.actionbarsherlock.view.MenuItem;
import com.google.inject.Inject;
import com.torvozo.R;
import com.torvozo.api.Topic;
import com.torvozo.api.TopicResponse;
import com.torvozo.api.Topics;

import java.util.concurrent.Executor;

import roboguice.inject.InjectView;
import roboguice.util.RoboAsyncTask;

public class YourInterestsActivity extends ZiteActivity{

    @Inject private Executor executor;

    @Inject YourInterestsAdapter adapter;

    @InjectView(R.id.liked_list)
    private ListView likedList;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.your_interests);
        setActionBarTitle(getResources().getString(R.string.your_interests));

        // The clicked item is read from whichever adapter is bound, so the position maps to the
        // same topic list the rows show.
        likedList.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                TopicActivity.start((Topic) adapterView.getAdapter().getItem(i), YourInterestsActivity.this);
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();

        // A new task per resume; until the first one succeeds no adapter is bound and the list
        // stays empty.
        new YourInterestsTask(this, executor).execute();


    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        // Only the action bar home button is consumed, closing this screen; other items return
        // false for default handling.
        boolean handled;
        switch (item.getItemId()) {
            case android.R.id.home:
                finish();
                handled = true;
                break;
            default:
                handled = false;
                break;
        }
        return handled;
    }


    public ListView likedListView() {
        return likedList;
    }

    private class YourInterestsTask extends RoboAsyncTask<TopicResponse> {

        @Inject
        private Topics api;


        public YourInterestsTask(YourInterestsActivity yourInterestsActivity, Executor executor) {
            super(yourInterestsActivity, executor);
        }

        @Override
        public TopicResponse call() throws Exception {
            return api.yourInterests();
        }

        @Override
        protected void onSuccess(TopicResponse topicResponse) throws Exception {
            super.onSuccess(topicResponse);

            // setList comes before setAdapter, so the adapter never counts a null list; binding
            // again on a later resume redraws with the new topics.
            adapter.setList(topicResponse.getTopics());
            likedList.setAdapter(adapter);
        }
    }
}
