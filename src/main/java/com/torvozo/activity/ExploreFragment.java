/*
 * Shows a list of topic categories below a header of buttons that link outside accounts, and opens
 * a topic when the user taps a topic row. onActivityCreated points each link controller back at
 * this fragment, attaches the header and adapter, and then starts a background fetch of
 * categories. The fetched result goes to exploreSuccess, which refills the adapter and switches
 * the view switcher to its second child. When a link completes, the same fetch runs with a flag
 * set, so the result is checked for newly linked suggestions and a link event is reported.
 * onNewIntent and onResume share intentFromPocketRedirect to decide whether the Pocket spinner
 * stays visible.
 */
package com.torvozo.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.ViewSwitcher;

import com.google.inject.Inject;
import com.google.inject.Injector;
import com.torvozo.R;
import com.torvozo.api.Category;
import com.torvozo.api.Explore;
import com.torvozo.api.ExploreResponse;
import com.torvozo.domain.EventService;
import com.torvozo.linking.FacebookLinkController;
import com.torvozo.linking.LinkController;
import com.torvozo.linking.MessageDialog;
import com.torvozo.linking.PocketLinkController;
import com.torvozo.linking.TwitterLinkController;

import java.util.concurrent.Executor;

import roboguice.inject.InjectView;
import roboguice.util.RoboAsyncTask;

public class ExploreFragment extends ZiteFragment implements AdapterView.OnItemClickListener, View.OnClickListener,
        LinkController.LinkListener {

    @Inject
    FacebookLinkController facebookLinkController;
    @Inject
    PocketLinkController pocketLinkController;
    @Inject
    TwitterLinkController twitterLinkController;
    @Inject
    Executor executor;
    @Inject
    LayoutInflater inflater;

    @Inject
    CategoriesAdapter adapter;

    @Inject
    private UserTracker userTracker;

    @InjectView(R.id.topics)
    ListView list;

    @InjectView(R.id.switcher)
    ViewSwitcher viewSwitcher;

    @Inject
    private EventService eventService;
    @Inject
    Injector injector;
    /**
     * GridLayoutListener assigns this field after layout and uses it in place of the list's
     * current adapter; GridLayoutListener also reads sectionProvider.
     */
    SectionedGridViewAdapter gridAdapter;
    SectionedGridViewAdapter.SectionProvider sectionProvider;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.explore_fragment, container, false);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Results of Pocket authorization are expected back as an ACTION_VIEW intent, which
        // onNewIntent handles.
        pocketLinkController.setListener(this);
        pocketLinkController.setRedirectUri("zite://explore/authorize/pocket");

        twitterLinkController.setListener(this);

        // The Facebook controller also gets this fragment, and onActivityResult passes every
        // result on to it.
        facebookLinkController.setFragment(this);
        facebookLinkController.setListener(this);

        View header = inflater.inflate(R.layout.linking_header, null);
        header.findViewById(R.id.link_to_pocket).setOnClickListener(this);
        header.findViewById(R.id.link_to_twitter).setOnClickListener(this);
        header.findViewById(R.id.link_to_facebook).setOnClickListener(this);

        // The header is marked not selectable (false) so that taps on it produce no item click.
        list.addHeaderView(header, null, false);
        list.setOnItemClickListener(this);
        adapter.setListItemLayout(R.layout.list_item_topic);
        adapter.setCheckable(false);
        list.setAdapter(adapter);
        // This first fetch leaves newlyLinked false, so onSuccess neither checks for suggestions
        // nor reports a link event.
        new ExploreApiTask(getActivity(), executor).execute();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        facebookLinkController.onActivityResult(getActivity(), requestCode, resultCode, data);
    }

    @Override
    public void onClick(View view) {
        // Each header button starts linking its own service. The outcome comes back through
        // onLinkCompleted or onLinkServiceNotInstalled, and any other view id is ignored.
        switch (view.getId()) {
            case R.id.link_to_facebook:
                facebookLinkController.link();
                break;
            case R.id.link_to_twitter:
                twitterLinkController.link();
                break;
            case R.id.link_to_pocket:
                pocketLinkController.link();
                break;
            default:
                break;
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // List positions count the header row, so the adapter index is position - 1 (list position
        // 3 is adapter item 2). Only topic rows open a topic.
        if (adapter.getItemViewType(position - 1) == CategoriesAdapter.VIEW_TYPE_TOPIC) {
            CategoriesAdapter.ListItem listItem = (CategoriesAdapter.ListItem) adapter.getItem(position - 1);
            String categoryId = listItem.getCategory().getId();
            userTracker.registerNavigationFrom(categoryId);
            eventService.sectionView(categoryId, listItem.getTopic().getId());
            TopicActivity.start(adapter.getTopic(position - 1), getActivity());
            getActivity().finish();
        }
    }

    @Override
    public void onLinkCompleted(String service) {
        // The service is stored before the refetch because ExploreApiTask.onSuccess reads it back
        // with getLastLinkedService when it reports the link event.
        userTracker.setLastLinkedService(service);
        new ExploreApiTask(getActivity(), executor, true).execute();
    }

    @Override
    public void onLinkServiceNotInstalled(String service) {
        ZiteActivity activity = (ZiteActivity) getActivity();

        // The same install message is shown for every service name passed in.
        activity.showDialog(MessageDialog.build(R.string.please_install_twitter));
    }

    public void onNewIntent(Intent intent) {
        // Only ACTION_VIEW intents count as the return from Pocket authorization, and other
        // intents are ignored.
        boolean fromPocketRequestTokenCallback = Intent.ACTION_VIEW.equals(intent.getAction());

        if (fromPocketRequestTokenCallback) {
            // A non-null intentFromPocketRedirect tells the next onResume to keep the Pocket spinner
            // up while the token is fetched.
            intentFromPocketRedirect = intent;
            pocketLinkController.getAuthToken();
        }
    }

    private Intent intentFromPocketRedirect;

    @Override
    public void onResume() {
        super.onResume();
        // The spinner is hidden on every resume except the first one after a redirect. For
        // example, onNewIntent sets the field, this resume keeps the spinner and clears the field,
        // and the next resume hides the spinner.
        if (intentFromPocketRedirect == null) {
            pocketLinkController.hideSpinner();
        }
        intentFromPocketRedirect = null;
    }

    /**
     * Rebuilds the adapter from the response in the response's order. foundSuggestions turns true
     * if any category is flagged as newly linked, and the no-suggestions dialog appears only when
     * this fetch followed a link and no category was flagged.
     */
    private void exploreSuccess(boolean newlyLinked, ExploreResponse response) {
        adapter.clear();
        boolean foundSuggestions = false;
        for (Category category : response.getCategories()) {
            if (category.isNewlyLinked()) {
                foundSuggestions = true;
            }
            adapter.add(category);
        }
        if (newlyLinked && !foundSuggestions) {
            ((ZiteActivity) getActivity()).showDialog(MessageDialog.build(R.string.no_suggestions));
        }
        adapter.notifyDataSetInvalidated();

        // Index 1 is the switcher's second child, which replaces whatever child 0 showed while
        // loading.
        viewSwitcher.setDisplayedChild(1);
    }

    /**
     * call runs on the injected executor away from the main thread, and onSuccess runs back on the
     * main thread. The two-argument constructor leaves newlyLinked false.
     */
    private class ExploreApiTask extends RoboAsyncTask<ExploreResponse> {
        @Inject
        Explore api;
        private boolean newlyLinked;

        protected ExploreApiTask(Context context, Executor executor) {
            super(context, executor);
        }

        public ExploreApiTask(Context context, Executor executor, boolean newlyLinked) {
            this(context, executor);
            this.newlyLinked = newlyLinked;
        }

        @Override
        public ExploreResponse call() throws Exception {
            return api.categories(false);
        }

        @Override
        protected void onSuccess(ExploreResponse response) throws Exception {
            exploreSuccess(newlyLinked, response);
            if (newlyLinked) {
                // The count sent with the link event is the number of topics in the response's
                // linkedsuggested category.
                int newSuggestions = response.getCategory("linkedsuggested").getTopics().size();
                eventService.linkService(userTracker.getLastLinkedService(), newSuggestions);
            }
        }
    }
}
