/*
 * Runs a cold-start flow that switches between two fragments: the starting-topics list and search
 * results. Opening the search item shows the results, each text change searches again, and
 * choosing a result hands the topic to the cold-start fragment and collapses the search. When that
 * fragment reports completion, education begins, the profile step opens and this activity closes.
 * onCreate must fill the FragmentSwitcher before any menu or search callback uses it.
 */
package com.torvozo.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuItem;
import com.actionbarsherlock.widget.SearchView;
import com.google.inject.Inject;
import com.torvozo.R;
import com.torvozo.api.Topic;
import com.torvozo.domain.UserService;
import com.torvozo.views.ZiteSearchView;

import java.util.Collections;

/**
 * Hosts the cold start: the user checks starting topics, may search for more, and Done moves on
 * to the profile step and then the education.
 */
public class ColdStartActivity extends ZiteActivity implements ColdStartFragment.ColdStartSelectionListener,
        SearchResultsFragment.OnSearchResultSelectedListener, SearchView.OnQueryTextListener, ZiteSearchView.OnCollapseListener {

    private ColdStartFragment coldStartFragment;
    private SearchResultsFragment searchResultsFragment;
    private MenuItem searchViewMenuItem;
    @Inject FragmentSwitcher fragmentSwitcher;
    @Inject private UserService userService;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.explore);
        fragmentSwitcher.setFragmentManager(getSupportFragmentManager());
        // On a fresh start both fragments are created and the cold-start list is shown first.
        // After re-creation, the fragment manager already holds the restored fragments.
        if (savedInstanceState == null) {
            coldStartFragment = new ColdStartFragment();
            searchResultsFragment = new SearchResultsFragment();
            fragmentSwitcher.setFragments(coldStartFragment, searchResultsFragment);
            fragmentSwitcher.show(coldStartFragment, false);
        } else {
            // Relies on the fragment manager listing the fragments in the order they were handed
            // to setFragments: cold start at index 0, search results at index 1.
            coldStartFragment = (ColdStartFragment) getSupportFragmentManager().getFragments().get(0);
            searchResultsFragment = (SearchResultsFragment) getSupportFragmentManager().getFragments().get(1);
            // Fills the switcher's list directly instead of calling setFragments or show, so the
            // visibility the manager restored is left alone.
            Collections.addAll(fragmentSwitcher.fragments, coldStartFragment, searchResultsFragment);
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        coldStartFragment.onNewIntent(intent);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getSupportMenuInflater().inflate(R.menu.search_menu, menu);
        // The menu item is kept so that choosing a search result can collapse its action view. It
        // stays null until the menu has been created.
        searchViewMenuItem = menu.findItem(R.id.search);
        ZiteSearchView searchView = (ZiteSearchView) searchViewMenuItem.getActionView();
        searchView.setOnCollapseListener(this);
        searchView.setQueryHint(getString(R.string.search_zite));
        searchView.setOnQueryTextListener(this);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.search) {
            fragmentSwitcher.show(searchResultsFragment, true);
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onSearchResultSelected(Topic topic) {
        coldStartFragment.searchTopicSelected(topic);
        searchViewMenuItem.collapseActionView();
    }

    @Override
    public boolean onQueryTextSubmit(String query) {
        // Returning false leaves a submit to the SearchView's default handling. Results already
        // follow every text change.
        return false;
    }

    @Override
    public boolean onQueryTextChange(String query) {
        // An empty query starts no search, so the results from the previous query stay on screen.
        if (!TextUtils.isEmpty(query)) {
            searchResultsFragment.performSearch(query);
            return true;
        }
        return false;
    }

    @Override
    public void onSearchViewCollapsed() {
        fragmentSwitcher.popBackStack();
    }

    @Override
    public void onColdStartSelectionCompleted() {
        // Education is begun before the profile screen opens. finish() then removes this screen,
        // so going back does not return to the cold start.
        userService.beginEducating();
        SaveProfileActivity.start(this, true, "coldstart");
        finish();
    }
}
