/*
 * Explore screen with a search action in the action bar. It registers an explore fragment and a
 * search results fragment with FragmentSwitcher and starts on explore. Opening search shows the
 * results fragment, each non-empty text change runs a search, and collapsing the search view pops
 * the back stack. Choosing a result records a search section-view event and the navigation source,
 * opens the topic screen and closes this one. New intents are passed to the explore fragment.
 */
package com.torvozo.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.TextView;

import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuItem;
import com.actionbarsherlock.widget.SearchView;
import com.google.inject.Inject;
import com.torvozo.R;
import com.torvozo.api.Topic;
import com.torvozo.domain.EventService;
import com.torvozo.utils.Logger;
import com.torvozo.utils.SizeConverter;
import com.torvozo.views.ZiteSearchView;

public class ExploreActivity extends ZiteActivity implements SearchResultsFragment.OnSearchResultSelectedListener, SearchView.OnQueryTextListener, ZiteSearchView.OnCollapseListener {
    public static final String POCKET_REDIRECT_URI = "zite://explore/authorize/pocket";

    /**
     * Both fragments are created once with the activity and reused by the switcher for its whole
     * life.
     */
    final ExploreFragment exploreFragment = new ExploreFragment();
    private final SearchResultsFragment searchResultsFragment = new SearchResultsFragment();
    private MenuItem searchViewMenuItem;
    @Inject FragmentSwitcher fragmentSwitcher;
    @Inject Logger logger;
    @Inject private EventService eventService;
    @Inject private UserTracker userTracker;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.explore);

        TextView titleText = (TextView) getSupportActionBar().getCustomView();
        titleText.setTextColor(getResources().getColor(R.color.white));
        titleText.setText(R.string.explore_title);

        fragmentSwitcher.setFragmentManager(getSupportFragmentManager());
        fragmentSwitcher.setFragments(exploreFragment, searchResultsFragment);
        fragmentSwitcher.show(exploreFragment, false);
    }

    @Override protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // The explore fragment receives every new intent, so it can act on redirects delivered to
        // this activity.
        exploreFragment.onNewIntent(intent);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getSupportMenuInflater().inflate(R.menu.search_menu, menu);

        searchViewMenuItem = menu.findItem(R.id.search);
        ZiteSearchView searchView = (ZiteSearchView) searchViewMenuItem.getActionView();
        searchView.setOnCollapseListener(this);
        searchView.setQueryHint(getString(R.string.search_zite));
        searchView.setOnQueryTextListener(this);
        // Applies a negative left padding of 11 dp, converted to pixels for the current density.
        searchView.setPadding(SizeConverter.convertDpToPx(ExploreActivity.this, -11.0F), 0, 0 ,0);

        // Finds the ActionBarSherlock search text field to restyle it; if the lookup returns null,
        // styling is skipped and the menu still works.
        EditText searchEditText = (EditText) searchView.findViewById(R.id.abs__search_src_text);
        if (searchEditText != null) {
            ((View) searchEditText.getParent()).setBackgroundResource(android.R.color.transparent);
            searchEditText.setBackgroundResource(R.drawable.textfield);
            searchEditText.setTextColor(getResources().getColor(R.color.teal));
            searchEditText.setHintTextColor(getResources().getColor(R.color.teal));
            searchEditText.setImeOptions(EditorInfo.IME_ACTION_SEARCH);
        }
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Home and search count as handled here; every other item is passed to the superclass.
        boolean handled = true;
        switch (item.getItemId()) {
            case android.R.id.home:
                finish();
                break;
            case R.id.search:
                fragmentSwitcher.show(searchResultsFragment, true);
                break;
            default:
                handled = super.onOptionsItemSelected(item);
                break;
        }

        return handled;
    }

    public void onSearchResultSelected(Topic topic) {
        // The event and navigation source are recorded before the topic screen starts; finishing
        // afterward means back does not return to this screen.
        eventService.sectionView("search", topic.getId());
        userTracker.registerNavigationFrom("search");
        TopicActivity.start(topic, this);
        finish();
    }

    /**
     * Returning false leaves submission to the SearchView's default handling; results already
     * update as the text changes.
     */
    public boolean onQueryTextSubmit(String query) {
        return false;
    }

    public boolean onQueryTextChange(String query) {
        // An empty query triggers no search and leaves the current results in place.
        if (!TextUtils.isEmpty(query)) {
            searchResultsFragment.performSearch(query);
            return true;
        }
        return false;
    }

    public void onSearchViewCollapsed() {
        fragmentSwitcher.popBackStack();
    }
}
