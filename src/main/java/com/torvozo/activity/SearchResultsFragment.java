/*
 * Fragment that runs topic searches through the API, lists the matching topics and hands a tapped
 * topic to its host activity. Each performSearch records its query as the latest and starts a
 * background request. When a response arrives, only the one for the latest query updates the
 * screen, showing either a no-results message or a replaced list. Hiding the fragment empties the
 * list. The host activity must implement OnSearchResultSelectedListener, since it is cast to that
 * type on attach.
 */
package com.torvozo.activity;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.google.inject.Inject;
import com.torvozo.R;
import com.torvozo.api.SearchResponse;
import com.torvozo.api.Topic;
import com.torvozo.api.Topics;
import com.torvozo.utils.Logger;

import java.util.concurrent.Executor;

import roboguice.inject.InjectView;
import roboguice.util.RoboAsyncTask;

public class SearchResultsFragment extends ZiteFragment implements AdapterView.OnItemClickListener {

    public interface OnSearchResultSelectedListener {
        public void onSearchResultSelected(Topic topic);
    }

    @Inject Executor executor;
    @InjectView(R.id.search_result_topics) ListView searchResultTopics;
    @InjectView(R.id.no_search_results_message) TextView noResultsMessage;
    @Inject MyArrayAdapter searchResultsAdapter;
    private OnSearchResultSelectedListener listener;
    /**
     * The most recent query sent. Responses to older queries are dropped, so a slow earlier search
     * cannot replace newer results.
     */
    private String latestQuery;

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // The list is wired once here; later searches only change the adapter's contents.
        searchResultTopics.setAdapter(searchResultsAdapter);
        searchResultTopics.setOnItemClickListener(this);
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        // Only hiding clears the list; showing the fragment again leaves it empty until the next
        // search.
        if (hidden) {
            clearResults();
        }
    }

    public void performSearch(String query) {
        this.latestQuery = query;
        new SearchApiTask(getActivity(), executor, query).execute();
    }

    public void clearResults() {
        searchResultsAdapter.clear();
        searchResultsAdapter.notifyDataSetInvalidated();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.search_results_fragment, container, false);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        Topic topic = searchResultsAdapter.getItem(position);
        // The position maps straight into the adapter, which holds the results last shown.
        listener.onSearchResultSelected(topic);
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // A host that does not implement the listener fails here with a ClassCastException.
        listener = (OnSearchResultSelectedListener) activity;
    }

    private class SearchApiTask extends RoboAsyncTask<SearchResponse> {

        @Inject Topics topics;
        @Inject Logger logger;

        private final String query;

        protected SearchApiTask(Context context, Executor executor, String query) {
            super(context, executor);
            this.query = query;
        }

        @Override
        public SearchResponse call() throws Exception {
            return topics.search(query);
        }

        @Override
        protected void onSuccess(SearchResponse searchResponse) throws Exception {
            // Only the response to the latest query is shown, whether empty or not.
            if (!query.equals(latestQuery)) {
                return;
            }
            // An empty result hides the list without clearing the adapter; a later non-empty
            // result replaces its contents.
            if (searchResponse.getTopics().isEmpty()) {
                 noResultsMessage.setVisibility(View.VISIBLE);
                 searchResultTopics.setVisibility(View.GONE);
            } else {
                noResultsMessage.setVisibility(View.GONE);
                searchResultTopics.setVisibility(View.VISIBLE);
                // Old results are removed before the new ones are added, so the list never mixes
                // queries.
                searchResultsAdapter.clear();
                for (Topic topic : searchResponse.getTopics()) {
                    searchResultsAdapter.add(topic);
                }
                searchResultsAdapter.notifyDataSetInvalidated();
            }
        }

        @Override
        protected void onException(Exception e) throws RuntimeException {
            // Failures are only logged at info level, and the screen keeps what it showed before.
            logger.i("Error making API request: %s", e);
        }
    }


    /**
     * Passes no row layout resource, since getView inflates list_item_topic itself and shows only
     * each topic's name.
     */
    private static class MyArrayAdapter extends ArrayAdapter<Topic> {
        @Inject LayoutInflater inflater;

        @Inject
        public MyArrayAdapter(Context context) {
            super(context, 0);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // Inflates a new row on each call rather than reusing convertView.
            View view = inflater.inflate(R.layout.list_item_topic, parent, false);
            TextView topicName = (TextView) view.findViewById(R.id.title);
            topicName.setText(getItem(position).getName());
            return view;
        }
    }

}
