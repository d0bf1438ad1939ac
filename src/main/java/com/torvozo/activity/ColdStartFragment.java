/*
 * Lets a new user pick topics before first use: it fetches categories from the explore API on a
 * background task and shows them as a checkable list. Above the list sits a header of account-link
 * buttons. A successful link starts a second fetch, flagged as newly linked, which rebuilds the
 * list and reports how many suggested topics came back. Topics picked through search are kept
 * apart and shown as a synthetic Search category at the top. Categories and search picks survive
 * recreation as JSON in the instance bundle, and tapping done notifies the host and then likes and
 * quicklists every checked topic in the background.
 */
package com.torvozo.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.ViewSwitcher;

import com.google.common.collect.Lists;
import com.google.common.reflect.TypeToken;
import com.google.gson.Gson;
import com.google.inject.Inject;
import com.google.inject.Injector;
import com.torvozo.R;
import com.torvozo.api.Category;
import com.torvozo.api.Explore;
import com.torvozo.api.ExploreResponse;
import com.torvozo.api.Quicklist;
import com.torvozo.api.Topic;
import com.torvozo.api.Topics;
import com.torvozo.domain.EventService;
import com.torvozo.linking.FacebookLinkController;
import com.torvozo.linking.LinkController;
import com.torvozo.linking.MessageDialog;
import com.torvozo.linking.PocketLinkController;
import com.torvozo.linking.TwitterLinkController;
import com.torvozo.utils.Logger;

import java.util.List;
import java.util.Set;
import java.util.concurrent.Executor;

import roboguice.inject.InjectView;
import roboguice.util.RoboAsyncTask;

/**
 * The hosting activity must implement ColdStartSelectionListener, because onAttach casts it
 * unchecked and any other activity throws ClassCastException there.
 */
public class ColdStartFragment extends ZiteFragment implements View.OnClickListener, AdapterView.OnItemClickListener, LinkController.LinkListener {
    /**
     * Called when done is tapped, before the like-and-quicklist task is started, so the host
     * cannot assume that work has finished.
     */
    public interface ColdStartSelectionListener {
        void onColdStartSelectionCompleted();
    }

    /**
     * Bundle keys for the JSON of categories and of search picks; onSaveInstanceState writes them
     * and onActivityCreated reads them back under the same keys.
     */
    private static final String CATEGORY_STATE = "coldStartFragment:categories";
    private static final String SEARCH_RESULTS_STATE = "coldStartFragment:searchResults";
    /**
     * Threshold of checked topics: below it the done button stays disabled and the instruction
     * counts the remainder.
     */
    private static final int MIN_TOPIC_COUNT = 5;

    @InjectView(R.id.instruction) private TextView instruction;
    @InjectView(R.id.topics) ListView list;
    @InjectView(R.id.done) private Button done;
    @InjectView(R.id.switcher) private ViewSwitcher switcher;

    @Inject Executor executor;
    @Inject LayoutInflater inflater;
    @Inject private EventService events;
    @Inject CategoriesAdapter adapter;
    @Inject private Logger logger;

    @Inject private FacebookLinkController facebookLinkController;
    @Inject private PocketLinkController pocketLinkController;
    @Inject private TwitterLinkController twitterLinkController;
    @Inject private UserTracker userTracker;
    @Inject Injector injector;
    SectionedGridViewAdapter sectionedAdapter;

    /**
     * One Gson serves both saving and restoring; the restore side passes TypeToken list types so
     * the element classes are rebuilt rather than left as generic maps.
     */
    private final Gson parser = new Gson();
    /**
     * Replaced wholesale by exploreSuccess and by state restore, never edited in place.
     */
    List<Category> categories = Lists.newArrayList();
    /**
     * Insertion order is the order topics appear in the Search category; searchTopicSelected keeps
     * duplicates out.
     */
    List<Topic> selectedSearchTopics = Lists.newArrayList();
    private ColdStartSelectionListener listener;
    /**
     * Non-null only between a Pocket callback in onNewIntent and the next onResume, which uses it
     * to decide whether to hide the Pocket spinner.
     */
    private Intent intentFromPocketRedirect;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.cold_start_fragment, container, false);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // Pocket is sent back to this URI; onNewIntent treats any ACTION_VIEW intent as that
        // callback.
        pocketLinkController.setRedirectUri("zite://coldstart/authorize/pocket");
        pocketLinkController.setListener(this);

        facebookLinkController.setListener(this);
        facebookLinkController.setFragment(this);

        twitterLinkController.setListener(this);

        View header = inflater.inflate(R.layout.linking_header, null);
        header.findViewById(R.id.link_to_pocket).setOnClickListener(this);
        header.findViewById(R.id.link_to_twitter).setOnClickListener(this);
        header.findViewById(R.id.link_to_facebook).setOnClickListener(this);
        // Added as a non-selectable header and before setAdapter, as ListView on older platform
        // versions requires; this single header is why onItemClick subtracts one.
        list.addHeaderView(header, null, false);

        // Keeps row children from taking focus so a tap on a row reaches onItemClick.
        list.setItemsCanFocus(false);
        adapter.setListItemLayout(R.layout.checkable_list_item_topic);
        adapter.setCheckable(true);
        list.setAdapter(adapter);
        list.setOnItemClickListener(this);

        // Only updateInstructions enables done, once enough topics are checked.
        done.setEnabled(false);
        done.setOnClickListener(this);

        // A fresh start loads categories over the network with newlyLinked false; a restore
        // rebuilds from the bundle without any request.
        if (savedInstanceState == null) {
            new ColdStartExploreApiTask(getActivity(), executor, false).execute();
        } else {
            categories = parser.fromJson(savedInstanceState.getString(CATEGORY_STATE), new TypeToken<List<Category>>() {
            }.getType());
            selectedSearchTopics = parser.fromJson(savedInstanceState.getString(SEARCH_RESULTS_STATE), new TypeToken<List<Topic>>() {
            }.getType());
            // Checked state comes from the same bundle the adapter wrote in onSaveInstanceState.
            adapter.onRestoreInstanceState(savedInstanceState);
            rebuildCategoriesList(false);
            updateInstructions();
        }
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        listener = (ColdStartSelectionListener) activity;
    }

    @Override
    public void onClick(View view) {
        // One handler serves done and the three link buttons; any other id does nothing.
        switch (view.getId()) {
            case R.id.done:
                listener.onColdStartSelectionCompleted();
                new LikeAndAddToQuicklist(getActivity(), executor).execute();
                break;

            case R.id.link_to_facebook:
                facebookLinkController.link();
                break;
            case R.id.link_to_twitter:
                twitterLinkController.link();
                break;
            case R.id.link_to_pocket:
                pocketLinkController.link();
                break;
        }
    }

    /**
     * Each row tap flips that topic's check, redraws and recounts toward the threshold.
     */
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // The list has one header row, so shift to the adapter's position
        adapter.toggleTopicChecked(position - 1);
        adapter.notifyDataSetChanged();
        updateInstructions();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putString(CATEGORY_STATE, parser.toJson(categories));
        outState.putString(SEARCH_RESULTS_STATE, parser.toJson(selectedSearchTopics));
        adapter.onSaveInstanceState(outState);
    }

    //
    // Instructions & Checked Items
    //

    void updateInstructions() {
        // Example with a threshold of 5: 0 checked shows the starting text, 2 checked formats the
        // remaining text with 3, and 5 or more shows the done text; done is enabled only in that
        // last case.
        int count = adapter.getCheckedCount();

        if (count == 0) {
            instruction.setText(getString(R.string.build_zite_instruction));
            done.setEnabled(false);
        } else if (count >= MIN_TOPIC_COUNT) {
            instruction.setText(getString(R.string.build_zite_done));
            done.setEnabled(true);
        } else {
            instruction.setText(String.format(getString(R.string.build_zite_remaining), MIN_TOPIC_COUNT - count));
            done.setEnabled(false);
        }
    }

    /**
     * Clears the adapter, prepends a Search category when any search picks exist, then adds each
     * fetched category with the newlyLinked flag. If this rebuild follows a link and no category
     * reports isNewlyLinked, a no-suggestions dialog is shown. It finally flips the switcher to
     * its second child.
     */
    private void rebuildCategoriesList(boolean newlyLinked) {
        adapter.clear();

        if (!selectedSearchTopics.isEmpty()) {
            Category.Builder builder = new Category.Builder().withName("Search").withId("search");
            for (final Topic searchedTopic : selectedSearchTopics) {
                builder.withTopic(searchedTopic);
            }
            adapter.add(builder.build());
        }

        boolean foundSuggestions = false;
        for (Category category : categories) {
            adapter.add(category, newlyLinked);
            if (category.isNewlyLinked()) {
                foundSuggestions = true;
            }
        }

        // On first load and on restore newlyLinked is false, so the dialog only appears after a
        // link.
        if(newlyLinked && !foundSuggestions) {
            ZiteActivity ziteActivity = (ZiteActivity) getActivity();
            ziteActivity.showDialog(MessageDialog.build(R.string.no_suggestions));
        }

        adapter.notifyDataSetChanged();
        switcher.setDisplayedChild(1);
    }

    //
    // Search
    //

    public void searchTopicSelected(Topic topic) {
        // contains relies on Topic equality; a repeated pick is not added or re-checked, but the
        // list is still rebuilt and the count refreshed.
        if (!selectedSearchTopics.contains(topic)) {
            selectedSearchTopics.add(topic);
            adapter.setTopicChecked(topic, true);
        }
        rebuildCategoriesList(false);
        updateInstructions();
    }

    //
    // Link & Explore
    //

    public void onNewIntent(Intent intent) {
        // Only ACTION_VIEW intents are treated as the Pocket redirect; other intents are ignored.
        boolean fromPocketRequestTokenCallback = Intent.ACTION_VIEW.equals(intent.getAction());
        if (fromPocketRequestTokenCallback) {
            intentFromPocketRedirect = intent;
            pocketLinkController.getAuthToken();
        }
    }

    @Override
    public void onResume() {
        super.onResume();

        // After a Pocket redirect the intent is set, so the spinner stays up while the token is
        // fetched; any other resume hides it, and clearing the field makes the next resume hide it
        // too.
        boolean launchedWithoutCallback = intentFromPocketRedirect == null;
        if (launchedWithoutCallback) {
            pocketLinkController.hideSpinner();
        }

        intentFromPocketRedirect = null;
    }

    @Override
    public void onLinkCompleted(String service) {
        // Stored before the fetch because ColdStartExploreApiTask.onSuccess reads it back to
        // report the linked service.
        userTracker.setLastLinkedService(service);
        new ColdStartExploreApiTask(getActivity(), executor, true).execute();
    }

    @Override
    public void onLinkServiceNotInstalled(String service) {
        ZiteActivity ziteActivity = (ZiteActivity) getActivity();
        ziteActivity.showDialog(MessageDialog.build(R.string.please_install_twitter));
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Every result is forwarded to the Facebook controller, which decides whether the request
        // code is its own.
        facebookLinkController.onActivityResult(getActivity(), requestCode, resultCode, data);
    }

    /**
     * Shared by both fetch kinds; the newlyLinked flag only affects the no-suggestions check in
     * rebuildCategoriesList.
     */
    private void exploreSuccess(boolean newlyLinked, ExploreResponse response) {
        categories = response.getCategories();
        rebuildCategoriesList(newlyLinked);
        updateInstructions();
    }

    /**
     * Runs on the injected executor after done. The first loop likes and quicklists each checked
     * topic; the second records a section event under the category that holds it. An exception
     * stops the remaining work and is only logged.
     */
    private class LikeAndAddToQuicklist extends RoboAsyncTask<Void> {
        @Inject Topics topics;
        @Inject Quicklist quicklist;
        @Inject EventService events;
        @Inject Logger logger;

        protected LikeAndAddToQuicklist(Context context, Executor executor) {
            super(context, executor);
        }

        @Override
        public Void call() throws Exception {
            Set<Topic> checkedTopics = adapter.getCheckedTopics();
            for (Topic topic : checkedTopics) {
                topics.like(topic);
                quicklist.add(topic);
            }

            for (Topic topic : checkedTopics) {
                // Category is looked up through the adapter, which holds the category each topic
                // appeared under, including the synthetic search category.
                Category category = adapter.getCategory(topic);
                events.addSection(category.getId(), topic.getId(), true, true);
            }

            return null;
        }

        /**
         * Failures are logged at info level only and are not shown to the user.
         */
        @Override protected void onException(Exception e) throws RuntimeException {
            logger.i("Error making API request: %s", e);
        }
    }

    /**
     * Fetches categories off the main thread; onSuccess runs back on the UI thread with the flag
     * chosen at construction.
     */
    private class ColdStartExploreApiTask extends RoboAsyncTask<ExploreResponse> {
        @Inject Explore api;
        private boolean newlyLinked;

        protected ColdStartExploreApiTask(Context context, Executor executor, boolean newlyLinked) {
            super(context, executor);
            this.newlyLinked = newlyLinked;
        }

        @Override public ExploreResponse call() throws Exception {
            return api.categories(true);
        }

        @Override protected void onSuccess(ExploreResponse response) throws Exception {
            exploreSuccess(newlyLinked, response);

            // After a link, the size of the linkedsuggested category is reported along with the
            // service name stored in onLinkCompleted.
            if(newlyLinked) {
                Category likedTopics = response.getCategory("linkedsuggested");
                int size = likedTopics.getTopics().size();
                events.linkService(userTracker.getLastLinkedService(), size);
            }
        }
    }

    /**
     * Waits for a layout pass so the list width is known, then builds a sectioned grid adapter
     * from the current categories and search picks and restores its saved state. It removes itself
     * first so it runs once per registration.
     */
    static class RestoringGridLayoutListener implements ViewTreeObserver.OnGlobalLayoutListener {
        final ColdStartFragment fragment;
        final Bundle savedInstanceState;

        RestoringGridLayoutListener(ColdStartFragment fragment, Bundle savedInstanceState) {
            this.fragment = fragment;
            this.savedInstanceState = savedInstanceState;
        }

        @Override
        public void onGlobalLayout() {
            this.fragment.list.getViewTreeObserver().removeOnGlobalLayoutListener(this);
            // Usable width is the list width minus both side margins; for example a 1080 px list
            // with a 24 px margin gives 1080 - 48 = 1032 px, and the item size dimension is
            // truncated to an int.
            this.fragment.sectionedAdapter = new SectionedGridViewAdapter(this.fragment.getActivity(), this.fragment.categories, this.fragment.selectedSearchTopics, this.fragment.list.getWidth() - (int) (2.0F * this.fragment.getResources().getDimension(R.dimen.grid_side_margin)), (int) this.fragment.getResources().getDimension(R.dimen.grid_item_size));
            this.fragment.injector.injectMembers(this.fragment.sectionedAdapter);
            this.fragment.sectionedAdapter.setListener((SectionedGridViewAdapter.OnGridItemClickListener) this.fragment);
            this.fragment.sectionedAdapter.setCheckable(true);
            // State is restored before the adapter is attached, so the first draw already shows
            // the saved checks.
            this.fragment.sectionedAdapter.onRestoreInstanceState(this.savedInstanceState);
            this.fragment.list.setAdapter(this.fragment.sectionedAdapter);
            // Divider height is set to the adapter's in-row gap so vertical and horizontal spacing
            // match.
            this.fragment.list.setDividerHeight(this.fragment.sectionedAdapter.gapBetweenChildrenInRow());
            this.fragment.updateInstructions();
        }
    }

    /**
     * Same grid setup as RestoringGridLayoutListener, but with no saved state to restore.
     */
    static class FreshGridLayoutListener implements ViewTreeObserver.OnGlobalLayoutListener {
        final ColdStartFragment fragment;

        FreshGridLayoutListener(ColdStartFragment fragment) {
            this.fragment = fragment;
        }

        @Override
        public void onGlobalLayout() {
            this.fragment.list.getViewTreeObserver().removeOnGlobalLayoutListener(this);
            this.fragment.sectionedAdapter = new SectionedGridViewAdapter(this.fragment.getActivity(), this.fragment.categories, this.fragment.selectedSearchTopics, this.fragment.list.getWidth() - (int) (2.0F * this.fragment.getResources().getDimension(R.dimen.grid_side_margin)), (int) this.fragment.getResources().getDimension(R.dimen.grid_item_size));
            this.fragment.injector.injectMembers(this.fragment.sectionedAdapter);
            this.fragment.sectionedAdapter.setListener((SectionedGridViewAdapter.OnGridItemClickListener) this.fragment);
            this.fragment.sectionedAdapter.setCheckable(true);
            this.fragment.list.setAdapter(this.fragment.sectionedAdapter);
            this.fragment.list.setDividerHeight(this.fragment.sectionedAdapter.gapBetweenChildrenInRow());
            this.fragment.updateInstructions();
        }
    }
}
