/*
 * Shows the stories of one topic, read from the launching intent's "topic" extra, as a
 * pull-to-refresh list and, when the layout has a pager view, as pages of tiles. onCreate wires up
 * the list, quicklist drawer, like and edit buttons and pager, then starts a document fetch.
 * onFetchComplete fills both the list adapter and the pager adapter and works out which page holds
 * the intent's optional "document" extra. When the pager adapter builds its first fragment it
 * calls onFirstPageLaunched, which posts SelectCurrentPageRunnable to jump to that page. Swipes
 * that the pager does not take go through a gesture detector and the swipe indicator to open the
 * next quicklist topic or top stories. Bus events arrive only between onResume and onPause and
 * refresh the list or relabel the indicator.
 */
package com.torvozo.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.view.ViewPager;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.ViewSwitcher;

import com.AdX.tag.AdXConnect;
import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuInflater;
import com.actionbarsherlock.view.MenuItem;
import com.google.common.base.Function;
import com.google.common.collect.Lists;
import com.google.inject.Inject;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.squareup.otto.Bus;
import com.squareup.otto.Subscribe;
import com.torvozo.R;
import com.torvozo.api.CredentialsStore;
import com.torvozo.api.Document;
import com.torvozo.api.Quicklist;
import com.torvozo.api.Topic;
import com.torvozo.domain.DocumentService;
import com.torvozo.domain.EventService;
import com.torvozo.domain.HeartService;
import com.torvozo.domain.QuicklistService;
import com.torvozo.domain.TopicService;
import com.torvozo.domain.events.NetworkAvailableEvent;
import com.torvozo.domain.events.QuicklistChange;
import com.torvozo.gesture.SwipeGestureListener;
import com.torvozo.gesture.SwipeListener;
import com.torvozo.spen.SPenHoverEventDelegator;
import com.torvozo.views.EditButton;
import com.torvozo.views.EditButtonProvider;
import com.torvozo.views.LikeButton;
import com.torvozo.views.LikeButtonProvider;
import com.torvozo.views.SwipeToTopicIndicator;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Executor;

import roboguice.inject.InjectView;

public class TopicActivity extends ZiteActivity
		implements AdapterView.OnItemClickListener, QuicklistDrawer.OnStateChangeListener, DocumentService.OnFetchCompleteListener, PullToRefreshBase.OnRefreshListener, SwipeListener,
		TopicPagerAdapter.FirstPageChangeEventShot {

	/**
	 * List rows run one ahead of adapter positions: onItemClick subtracts one and scrollToDocument
	 * adds one.
	 */
	@InjectView(R.id.stories) private PullToRefreshListView stories;
	@Inject protected StoriesAdapter adapter;
	@Inject protected Executor executor;
	@Inject protected Quicklist quicklist;
	@Inject protected QuicklistDrawer quicklistDrawer;
	@Inject protected DocumentService documentService;
	@Inject protected TopicService topicService;
	@Inject protected HeartService heartService;
	@Inject private QuicklistService quicklistService;
    @Inject private SPenHoverEventDelegator sPenHoverEventDelegator;
    @InjectView(R.id.error_connecting) private TextView errorConnecting;
    @InjectView(R.id.switcher) private ViewSwitcher switcher;
    @InjectView(R.id.slow_request_message) private TextView slowLoadMessage;
	@InjectView(R.id.loading_container) private RelativeLayout loadingContainer;
    @Inject private Bus bus;
	@Inject private UserTracker userTracker;
	@Inject private EventService eventService;
	@Inject private CredentialsStore credentialsStore;
	@Inject private DeviceSize deviceSize;
	@Inject private RelatedTopicChooser topicChooser;
	@InjectView(R.id.swipe_to_next) private SwipeToTopicIndicator swipeToNext;

	private LikeButton likeButton;
	private EditButton editButton;

	/**
	 * Built at the end of onCreate by setupGestures; dispatchTouchEvent feeds it every touch that
	 * the pager or drawer does not take.
	 */
	GestureDetector detector;

	/** On a tablet the stories show as pages of tiles; pager is null on a phone. */
	TopicPagerAdapter pagerAdapter;
	private ViewPager pager;
	/**
	 * Page index worked out in onFetchComplete and read by SelectCurrentPageRunnable through
	 * getPageToSelect.
	 */
	private int pageToSelect;



    @Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		AdXConnect.getAdXConnectEventInstance(TopicActivity.this, "SectionView", "", "");
        setActionBarTitle(activityTitle());
		topicService.add(originalTopicFromIntent());

        setContentView(R.layout.topic);

        // drawerHasOpened and drawerHasClosed receive the drawer's state changes through this
        // listener.
        quicklistDrawer.setListener(this);
        quicklistDrawer.attach(this, findViewById(R.id.root), originalTopicFromIntent());


        // Both buttons are created here once, and the menu builders hand these same instances to
        // the action providers each time the options menu is rebuilt.
        setupLikeButton();
        setupEditButton();
		adapter.setTopic(originalTopicFromIntent());
		stories.setAdapter(adapter);

		stories.setOnItemClickListener(this);
		stories.setOnRefreshListener(this);
		pager = (ViewPager) findViewById(R.id.pager);
		// The pager adapter is also the page change listener, so selecting a page and settling to
		// idle drive the fragments' lazy loading. It is given to the pager only in
		// onFetchComplete, once documents exist.
		if (pager != null) {
			pagerAdapter = new TopicPagerAdapter(this);
			pagerAdapter.setTopic(originalTopicFromIntent());
			pager.setOnPageChangeListener(pagerAdapter);
		}

		// The activity is its own listener, so results arrive in onFetchComplete or onFetchError.
		documentService.fetch(originalTopicFromIntent(), this);

		Handler handler = new Handler();
		// Shows the slow-request message 10 seconds (10000 ms) after creation.
		handler.postDelayed(new Runnable() {
			@Override
			public void run() {
				slowLoadMessage.setVisibility(View.VISIBLE);
			}
		}, 10000);

		topicChooser.setTopic(originalTopicFromIntent());
		userTracker.setCurrentTopic(originalTopicFromIntent().getId());

		// Copies the indicator's layout params and widens it to the full screen width in pixels.
		// That value is also the left edge position given to it in setupGestures.
		FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(swipeToNext.getLayoutParams());
		layoutParams.width = deviceSize.widthInPx();
		swipeToNext.setLayoutParams(layoutParams);
		setupGestures();
	}

	@Override protected void onResume() {
		super.onResume();
		// Bus subscriptions are live only while resumed; onPause unregisters.
		bus.register(this);
	}

	private void setupGestures() {
		// The listener reports swipes back to this activity as a SwipeListener. It shares its bus
		// with the indicator, so drag updates from the detector reach the indicator.
		SwipeGestureListener swipeGestureListener = new SwipeGestureListener(this);
		swipeToNext.setBus(swipeGestureListener.getBus());
		swipeToNext.setLeftEdgePosition(deviceSize.widthInPx());
		// Completing a drag on the indicator navigates exactly as a leftward swipe does.
		swipeToNext.setOnSuccessfulSwipe(new Function<Void, Void>() {
			@Override
			public Void apply(Void aVoid) {
                onSwipeLeftward();
				return null;
			}
		});

		detector = new GestureDetector(this, swipeGestureListener);
	}


	@Subscribe
	public void onQuicklistChange(QuicklistChange quicklistChange){
		// Uses the same rule as onSwipeLeftward, so the label matches where a swipe will go. With
		// topics [A, B, C] and current B (index 1), it names C. With current C (index 2, the last)
		// or a topic not in the list (-1), it names top stories.
		List<Topic> topics = quicklistChange.getTopics();
		int currentTopicIndex = topics.indexOf(originalTopicFromIntent());
		if(currentTopicIndex == topics.size() - 1 || currentTopicIndex == -1){
			swipeToNext.setMessageText(getResources().getString(R.string.swipe_to_next_backTo_message));
			swipeToNext.setTopicText(Topic.TOP_STORIES.getName());
			return;
		}
		swipeToNext.setMessageText(getResources().getString(R.string.swipe_to_next_inQL_message));
		swipeToNext.setTopicText(topics.get(currentTopicIndex + 1).getName());
	}


	@Override
	public boolean onSwipeRightward() {
		// On a tablet's later pages the pager turns back instead.
		if (pager != null && pager.getCurrentItem() > 0) {
			return false;
		}
		// Closes this screen only when another activity lies below it in the task. Otherwise
		// nothing happens, but the swipe is still reported as handled.
		if(!isTaskRoot()) {
			TopicActivity.this.finishLater();
		}
		return true;
	}

	public boolean onSwipeLeftward() {
		// Reads the quicklist from the service rather than from a bus event. The last topic or one
		// not in the list goes to top stories, and any other topic goes to the next one. The
		// method reports false in every case.
		List<Topic> quicklistTopics = quicklistService.getCurrent().getTopics();
		int currentTopicIndex = quicklistTopics.indexOf(originalTopicFromIntent());
		userTracker.registerNavigationFrom("next");
		if((currentTopicIndex == quicklistTopics.size() - 1) || currentTopicIndex == -1) {
			eventService.sectionView("next", "topstories");
			startActivity(new Intent(this, TopStoriesActivity.class));
		} else {
			Topic nextTopic = quicklistTopics.get(currentTopicIndex + 1);
			eventService.sectionView("next", nextTopic.getId());
			TopicActivity.start(nextTopic, this);
		}

		return false;
	}


	/**
	 * While the indicator is being dragged, every event goes to the detector and the views get
	 * none; ACTION_UP ends the drag. While the drawer is open the detector is skipped, so swipes
	 * inside the drawer cannot change topic. On a tablet the pager takes the swipes until its
	 * last page.
	 */
	@Override public boolean dispatchTouchEvent(MotionEvent ev) {
		// With zero documents getCount is 0, so the test is 0 < -1 and the event falls through to
		// the swipe handling below.
		if (pager != null && pager.getCurrentItem() < pagerAdapter.getCount() - 1) {
			return super.dispatchTouchEvent(ev);
		}
		boolean success;
		if(swipeToNext.isScrolling()){
			if(ev.getAction() == MotionEvent.ACTION_UP){
				swipeToNext.finish();
			} else {
				detector.onTouchEvent(ev);
			}
			success = true;
		}else if(!quicklistDrawer.isClosed()){
			success = super.dispatchTouchEvent(ev);
		}else {
			// The gesture detector gets the event first; the views only see it if no swipe was handled
			success = detector.onTouchEvent(ev) || super.dispatchTouchEvent(ev);
		}
		return success;
	}

	@Override protected void onPause() {
        super.onPause();
		// Logs the adapter's tile choices each time the activity pauses.
		adapter.logTileChoices();
        bus.unregister(this);
    }

	@Subscribe
    public void onNetworkAvailable(NetworkAvailableEvent event) {
        // Reruns the pull-to-refresh path, passing the list so its refresh state is finished
        // afterwards.
        onRefresh(stories);
    }

    protected void setupLikeButton() {
        likeButton = (LikeButton) View.inflate(this, R.layout.like_button, null);
        likeButton.setTopic(originalTopicFromIntent());
        likeButton.setOnLikeListener(new LikeButton.OnLikeListener() {
            @Override
            public void onClickingGreyHeart() {
				// Both events carry the last navigation source recorded by userTracker. The heart
				// count and the topic's like are updated before the dialog opens, and the dialog
				// hides its monitor button.
				eventService.likeSection(userTracker.getLastNavigationSource(), originalTopicFromIntent().getId(), true);
				eventService.addSection(userTracker.getLastNavigationSource(), originalTopicFromIntent().getId(), false, true);
                heartService.increment();
				topicService.like(originalTopicFromIntent());
                showTopicActionsDialog(true);
            }

            @Override
            public void onClickingRedHeart(Topic topic) {
                // A liked topic opens the same dialog with the monitor button shown. The like
                // button listens for topic changes so it can update itself.
                TopicActionsDialogFragment dialogFragment = TopicActionsDialogFragment.newInstance(topic, false);
                dialogFragment.setOnTopicChangedListener(likeButton);
                showDialog(dialogFragment);
            }
        });
    }

    protected void setupEditButton() {
        editButton = (EditButton) View.inflate(this, R.layout.edit_button, null);
        editButton.setOnToggleListener(new EditButton.OnToggleListener() {
            @Override
            public void onEditing() {
                quicklistDrawer.setEditMode(true);
            }

            @Override
            public void onDone() {
                quicklistDrawer.setEditMode(false);

                // Deletions are applied first, then a reorder only if the drawer reports one
                // pending, and commit runs last.
                ArrayList<Topic> markedForDeletion = Lists.newArrayList(quicklistDrawer.getTopicsToRemove());
                if(markedForDeletion.size() > 0) {
                    quicklistService.remove(markedForDeletion);
                }

                if(quicklistDrawer.isPendingReorder()) {
                    quicklistService.reorder(quicklistDrawer.getTopics());
                }

                quicklistDrawer.commit();
            }
        });
    }

    private void showTopicActionsDialog(boolean hideMonitorButton) {
		// Looks the topic up again by id in topicService after the like recorded just before,
		// instead of using the intent's copy.
		Topic topic = topicService.getTopic(originalTopicFromIntent().getId());
		TopicActionsDialogFragment dialogFragment = TopicActionsDialogFragment.newInstance(topic, hideMonitorButton);
		dialogFragment.setOnTopicChangedListener(likeButton);
		showDialog(dialogFragment);
	}

    @Override
	protected void onDestroy() {
		super.onDestroy();
		// Releases the drawer attached in onCreate.
		quicklistDrawer.teardown();
	}

	@Override
	public void drawerHasClosed() {
		// Invalidating makes onCreateOptionsMenu rebuild with the builder for the new drawer
		// state. Closing while editing throws away unsaved drawer edits, and the edit button is
		// reset on every close.
		invalidateOptionsMenu();
		setActionBarTitle(activityTitle());

		if(quicklistDrawer.isEditing()) {
			quicklistDrawer.revert();
			quicklistDrawer.setEditMode(false);
		}

		editButton.cancel();
	}

	@Override
	public void drawerHasOpened() {
		invalidateOptionsMenu();
		// While the drawer is open, the title shows the quicklist label instead of the topic name.
		setActionBarTitle(R.string.quicklist);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
			case android.R.id.home:
				quicklistDrawer.toggle();
				return true;
			case R.id.settings:
				startActivity(new Intent(this, SettingsActivity.class));
				return true;
			case R.id.explore:
				startActivity(new Intent(this, ExploreActivity.class));
				return true;
            case R.id.your_interests:
                Intent intent  = new Intent(this, YourInterestsActivity.class);
                // With NO_HISTORY the interests screen is not kept in the back stack once the user
                // leaves it.
                intent.setFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
                startActivity(intent);
                return true;
			default:
				return super.onOptionsItemSelected(item);
		}
	}

	/**
	 * Inflates the menu resource a subclass names. Each subclass then finds its action item and
	 * casts its provider, so the menu resource must declare that provider class for the item.
	 */
	private abstract static class MenuBuilder {

		public void build(Menu menu, MenuInflater menuInflater) {
			menuInflater.inflate(getMenuId(), menu);
		}

		abstract int getMenuId();
	}

	@Override public boolean onCreateOptionsMenu(Menu menu) {
		// The builder is chosen at every rebuild from the drawer's current state: the open drawer
		// gets the edit button and the closed one the like button.
		MenuBuilder menuBuilder = quicklistDrawer.isOpen() ? new OpenDrawerMenuBuilder() : new ClosedDrawerMenuBuilder();
		menuBuilder.build(menu, getSupportMenuInflater());
		return true;
	}

	private class OpenDrawerMenuBuilder extends MenuBuilder {

		@Override
		public void build(Menu menu, MenuInflater menuInflater) {
			super.build(menu, menuInflater);
			EditButtonProvider editProvider = (EditButtonProvider) menu.findItem(R.id.edit).getActionProvider();
			editProvider.setEditButton(editButton);
		}

		@Override
		int getMenuId() {
			return R.menu.topic_menu_drawer_open;
		}

	}

	private class ClosedDrawerMenuBuilder extends MenuBuilder {

		@Override
		public void build(Menu menu, MenuInflater menuInflater) {
			super.build(menu, menuInflater);
			LikeButtonProvider likeProvider = (LikeButtonProvider) menu.findItem(R.id.like).getActionProvider();
			likeProvider.setLikeButton(likeButton);
		}

		@Override int getMenuId() {
			return R.menu.topic_menu_drawer_closed;
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// Adapter item = clicked row - 1, so row 1 opens the first story. The document travels to
		// the reader as a serializable extra.
		final Document document = adapter.getItem(position - 1);
        eventService.articleView("section", originalTopicFromIntent().getId(), document.getUrl(), !document.isReader());
		Intent intent = new Intent(this, ReaderActivity.class);
		intent.putExtra("document", document);
		startActivity(intent);
        // After 400 ms the document is marked read and the list redrawn, using the tapped row's
        // view to post the delay.
        view.postDelayed(new Runnable() {
            @Override
            public void run() {
                document.setIsRead();
                adapter.notifyDataSetChanged();
            }
        }, 400);
	}

	@Override
	public void onBackPressed() {
		if (quicklistDrawer.isOpen()) {
			quicklistDrawer.close();
		} else {
			super.onBackPressed();
		}
	}

	protected String activityTitle() {
		return originalTopicFromIntent().getName();
	}

	/**
	 * Set by start under "topic". Most methods here dereference it, so the intent must carry one.
	 */
	protected Topic originalTopicFromIntent() {
		return (Topic) getIntent().getSerializableExtra("topic");
	}

	/**
	 * Optional: when absent this returns null, the pager opens at page 0 and the list is not
	 * scrolled.
	 */
	protected Document getDocument(){
		return (Document) getIntent().getSerializableExtra("document");
	}

	@Override
	public void onFetchComplete(List<Document> documents) {
        adapter.clear();

        // Child 1 of the switcher shows the stories. The refresh error path returns to child 0.
        switcher.setDisplayedChild(1);
        for(Document document : documents){
			adapter.add(document);
		}
		adapter.notifyDataSetChanged();
		if (pager != null) {
			pagerAdapter.setDocuments(documents);
			// Uses the page size read from resources when the pager adapter was built. With 3 per
			// page, a document at index 7 gives 7 / 3 = page 2. A missing document gives indexOf
			// -1, clamped to 0, which is page 0.
			pageToSelect = Math.max(documents.indexOf(getDocument()), 0) / TopicPagerAdapter.STORIES_PER_PAGE;
			// Set after documents and pageToSelect are ready so fragments are built from them. On
			// a refresh, the adapter has already fired its one-time first-page callback, so no new
			// page selection is posted.
			pager.setAdapter(pagerAdapter);
		}

		if(getDocument() != null){
			scrollToDocument(getDocument());
		}
	}

	@Override
	public void onFirstPageLaunched() {
		// Posted so the selection runs after the adapter's getItem call has returned, not inside
		// it.
		pager.post(new SelectCurrentPageRunnable(this));
	}

	/**
	 * Package-private accessors used by SelectCurrentPageRunnable.
	 */
	ViewPager getPager() {
		return pager;
	}

	int getPageToSelect() {
		return pageToSelect;
	}

	private void scrollToDocument(Document document) {
		int position = adapter.getPosition(document);
		// Adds one to turn the adapter position into a list row.
		stories.getRefreshableView().setSelectionFromTop(position + 1, 0);
	}

	@Override
	public void onFetchError(Exception e) {
		// Hides the loading view and shows the connection error in its place.
		loadingContainer.setVisibility(View.GONE);
        errorConnecting.setVisibility(View.VISIBLE);
	}

	@Override
	public void onRefresh(final PullToRefreshBase view) {
		// Wraps the fetch so that the pull-to-refresh view is told to finish after either a
		// successful or a failed refresh.
		documentService.fetch(originalTopicFromIntent(), new DocumentService.OnFetchCompleteListener() {
            @Override
            public void onFetchComplete(List<Document> documents) {
                TopicActivity.this.onFetchComplete(documents);
                view.onRefreshComplete();
            }

            @Override
            public void onFetchError(Exception e) {
                loadingContainer.setVisibility(View.GONE);
                errorConnecting.setVisibility(View.VISIBLE);
                switcher.setDisplayedChild(0);
                view.onRefreshComplete();
            }
        });
	}

	public static void start(Topic topic, Context context) {
        // A topic with id "topstories" opens TopStoriesActivity; any other opens TopicActivity.
        // Both receive the topic under the "topic" extra.
        Class intentClass = topic.getId().equals("topstories") ? TopStoriesActivity.class : TopicActivity.class;
		Intent intent = new Intent(context, intentClass);
		intent.putExtra("topic", topic);
		context.startActivity(intent);
	}
}
