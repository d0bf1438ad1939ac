/*
 * Builds and runs a slide-out quicklist menu of topics: a fixed "Your Top Stories" header, a
 * drag-sortable list of topics and an explore footer. Topic data arrives as QuicklistChange events
 * on the bus, and every event replaces the adapter contents. Taps launch the chosen topic after
 * the drawer closes. In edit mode rows can be reordered or deleted, and the adapter snapshots the
 * list on the first edit so callers can commit or revert it. attach must run before any other
 * method, and teardown undoes its bus registration.
 */
package com.torvozo.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Handler;
import android.support.v4.view.ViewCompat;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.google.common.collect.ImmutableList;
import com.google.common.collect.Lists;
import com.google.inject.Inject;
import com.mobeta.android.dslv.DragSortItemView;
import com.mobeta.android.dslv.DragSortListView;
import com.squareup.otto.Bus;
import com.squareup.otto.Subscribe;
import com.torvozo.R;
import com.torvozo.api.Quicklist;
import com.torvozo.api.Topic;
import com.torvozo.domain.EventService;
import com.torvozo.domain.QuicklistService;
import com.torvozo.domain.events.QuicklistChange;
import com.torvozo.spen.SPenHoverEventDelegator;
import com.torvozo.utils.SizeConverter;
import com.torvozo.views.QuicklistExploreFooter;
import com.torvozo.views.QuicklistTopStoriesHeader;

import java.util.ArrayList;
import java.util.List;

import net.simonvt.menudrawer.MenuDrawer;

/**
 * Implements the drawer, row and click listener interfaces itself, so attach can register this
 * instance for all three.
 */
public class QuicklistDrawer implements MenuDrawer.OnDrawerStateChangeListener, AdapterView.OnItemClickListener, View.OnClickListener {
    /**
     * Gets drawerHasOpened and drawerHasClosed calls, so it must be set before the drawer first
     * opens or closes.
     */
    private OnStateChangeListener listener;
    @Inject
    private DeviceSize deviceSize;
    @Inject
    private Context context;
    @Inject
    private Quicklist api;
    @Inject
    private Bus bus;
    @Inject
    private EventService eventService;
    @Inject
    private QuicklistService quicklistService;
    @Inject
    private UserTracker userTracker;
    @Inject
    private SPenHoverEventDelegator sPenHoverEventDelegator;
    private QuicklistAdapter adapter;
    /**
     * Chooses which row layout getView inflates and whether taps launch a topic.
     */
    private boolean isEditMode = false;
    private QuicklistTopStoriesHeader topStoriesHeader;
    private QuicklistExploreFooter exploreFooter;
    private MenuDrawer menuDrawer;
    /**
     * The view currently highlighted, so selectItem can clear it before highlighting another.
     */
    private View selectedItem;
    /**
     * Topic whose row is highlighted each time getView builds rows.
     */
    private Topic currentTopic;

    /**
     * Order matters here: the adapter is created before the list gets it as its drop listener, the
     * menu view is set before quicklistView() reads it, and the header and footer are added before
     * setAdapter.
     */
    public void attach(Activity activity, View contentView, Topic currentTopic) {
        this.currentTopic = currentTopic;
        adapter = new QuicklistAdapter();
        topStoriesHeader = (QuicklistTopStoriesHeader) View.inflate(context, R.layout.quicklist_top_stories_header, null);
        ((TextView) topStoriesHeader.findViewById(R.id.quicklist_topic_name)).setText("Your Top Stories");
        // This id is the one open() compares currentTopic against to highlight the header.
        Topic topStoriesTopic = new Topic(new Topic.Builder().withId("topstories"));
        topStoriesHeader.setTag(topStoriesTopic);
        topStoriesHeader.setOnClickListener(this);

        exploreFooter = (QuicklistExploreFooter) View.inflate(context, R.layout.quicklist_explore_footer, null);
        exploreFooter.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // new Handler() binds to the calling thread's looper, so the close and launch run
                // after this click has been handled.
                Handler handler = new Handler();
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        // Closes without animation, so the drawer is already shut when the new
                        // activity appears.
                        menuDrawer.closeMenu(false);
                        context.startActivity(new Intent(context, ExploreActivity.class));
                    }
                });
            }
        });

        menuDrawer = MenuDrawer.attach(activity);
        menuDrawer.setDropShadowEnabled(true);
        menuDrawer.setContentView(contentView);
        menuDrawer.setMenuView(R.layout.quicklist_menu_drawer);
        // A bezel as wide as the screen lets a drag that starts anywhere open the drawer.
        menuDrawer.setTouchBezelSize(deviceSize.widthInPx());
        // A tablet's pager keeps the drags that turn it back to an earlier page.
        menuDrawer.setTouchMode(MenuDrawer.TOUCH_MODE_FULLSCREEN);
        menuDrawer.setOnInterceptMoveEventListener(new MenuDrawer.OnInterceptMoveEventListener() {
            @Override
            public boolean isViewDraggable(View v, int delta, int x, int y) {
                // The drag stays with the pager only when the pager can still scroll against the
                // drag. For example, a rightward drag with delta 1 checks direction -1; on page 0
                // that fails, so the drawer takes the drag.
                return v instanceof ViewPager && ViewCompat.canScrollHorizontally(v, -delta);
            }
        });
        menuDrawer.setOnDrawerStateChangeListener(this);
        menuDrawer.setOffsetMenuEnabled(true);
        // Narrow screens under 600dp held in landscape get a third of the width, and every other
        // case gets 63%. For example, 592dp landscape gives about 197dp, and 360dp portrait gives
        // about 227dp, each then converted to px.
        int menuSize = (deviceSize.widthInDp() < 600 && context.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) ?
                SizeConverter.convertDpToPx(context, (deviceSize.widthInDp() / 3.0f)) :
                SizeConverter.convertDpToPx(context, deviceSize.widthInDp() * 0.63f);
        menuDrawer.setMenuSize(menuSize);

        // The list comes from the quicklist_menu_drawer layout, cast by quicklistView(). The
        // adapter handles drops itself.
        quicklistView().setDropListener(adapter);
        quicklistView().addHeaderView(topStoriesHeader);
        quicklistView().addFooterView(exploreFooter);
        quicklistView().setAdapter(adapter);
        quicklistView().setOnItemClickListener(this);

        // List rows get their hover listener in getView, so only the header needs one here.
        sPenHoverEventDelegator.setListenerForView(topStoriesHeader, new QuicklistItemOnHoverListener());

        bus.register(this);
    }

    public void setListener(OnStateChangeListener listener) {
        this.listener = listener;
    }

    /**
     * Requires attach first. notifyDataSetChanged rebuilds every row, and getView re-highlights
     * the row for currentTopic.
     */
    public void open() {
        if ("topstories".equals(currentTopic.getId())) {
            selectItem(topStoriesHeader);
        }
        adapter.notifyDataSetChanged();
        menuDrawer.openMenu();
    }

    public void toggle() {
        if (isOpen()) {
            close();
        } else {
            open();
        }
    }

    public boolean isOpen() {
        return menuDrawer.getDrawerState() == MenuDrawer.STATE_OPEN;
    }

    public boolean isClosed() {
        return menuDrawer.getDrawerState() == MenuDrawer.STATE_CLOSED;
    }

    public void close() {
        menuDrawer.closeMenu();
    }

    @Override
    public void onDrawerSlide(float openRatio, int offsetPixels) {
    }

    @Override
    public void onDrawerStateChange(int oldState, int newState) {
        if (newState == MenuDrawer.STATE_OPEN) {
            // Each open triggers a fetch, so the list can be refreshed while the drawer is
            // visible.
            quicklistService.fetch();
            listener.drawerHasOpened();
        } else if (newState == MenuDrawer.STATE_CLOSED) {
            listener.drawerHasClosed();
        }
    }

    public DragSortListView quicklistView() {
        // Casts the drawer's menu view, so that layout's root must be a DragSortListView.
        return (DragSortListView) menuDrawer.getMenuView();
    }

    public void teardown() {
        // Stops onQuicklistChange from receiving events after the host is torn down.
        bus.unregister(this);
    }

    public List<Topic> getTopics() {
        // Returns an immutable copy, so later edits to the adapter do not show through.
        return ImmutableList.copyOf(adapter.getTopics());
    }

    public void setEditMode(boolean editMode) {
        // Rows are rebuilt so the editing layout with delete buttons appears or disappears.
        isEditMode = editMode;
        adapter.notifyDataSetChanged();
    }

    public boolean isEditing() {
        return isEditMode;
    }

    public void commit() {
        adapter.commit();
    }

    public void revert() {
        adapter.revert();
    }

    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
        // The list wraps each row in a DragSortItemView, and child 0 is the inflated row that
        // carries the Topic tag.
        onClick(((DragSortItemView) view).getChildAt(0));
    }

    @Override
    public void onClick(final View view) {
        // Taps are ignored while editing, so drags and deletes do not launch topics.
        if (!isEditMode) {
            final Topic launchTag = (Topic) view.getTag();
            eventService.sectionView("quicklist", launchTag.getId());
            userTracker.registerNavigationFrom("quicklist");
            selectItem(view);
            Handler handler = new Handler();
            handler.post(new Runnable() {
                @Override
                public void run() {
                    menuDrawer.closeMenu(false);
                    TopicActivity.start(launchTag, context);
                }
            });
        }
    }

    /**
     * Unhighlights the previous view first, so at most one view tracked here stays highlighted.
     */
    private void selectItem(View view) {
        if (selectedItem != null) {
            setViewSelected(selectedItem, false);
        }
        setViewSelected(view, true);
        selectedItem = view;
    }

    private void setViewSelected(View view, boolean isSelected) {
        // The header needs its own setReallySelected on top of the standard selected state.
        if (view instanceof QuicklistTopStoriesHeader) {
            ((QuicklistTopStoriesHeader) view).setReallySelected(isSelected);
        }
        view.setSelected(isSelected);
    }

    public ArrayList<Topic> getTopicsToRemove() {
        return adapter.getTopicsToRemove();
    }

    public boolean isPendingReorder() {
        // True only for a pure reorder. Original [A,B,C] against [B,A,C] gives true, but after a
        // delete the sizes 3 and 2 differ, so it gives false.
        return adapter.originalTopics != null &&
                !adapter.originalTopics.equals(adapter.topics) &&
                adapter.originalTopics.size() == adapter.topics.size();
    }

    @Subscribe
    public void onQuicklistChange(QuicklistChange event) {
        List<Topic> topics = event.getTopics();
        // An empty event is ignored, so the current list stays as it is.
        if (topics.size() > 0) {
            updateAdapter(topics);
        }
    }

    private void updateAdapter(List<Topic> topics) {
        // Drops the first topic, which the fixed header stands for. A one-topic list leaves the
        // adapter empty.
        List<Topic> topicsSansTopStories = topics.subList(1, topics.size());
        adapter.clear();
        for (Topic topic : topicsSansTopStories) {
            adapter.add(topic);
        }
        adapter.notifyDataSetChanged();
    }

    /**
     * Holds the editable topic list. originalTopics is a snapshot taken on the first edit and
     * cleared by commit or revert, and topicsToRemove collects the deleted topics until commit.
     */
    public class QuicklistAdapter extends BaseAdapter implements DragSortListView.DropListener, View.OnClickListener {
        private List<Topic> topics = new ArrayList<Topic>();
        private ArrayList<Topic> topicsToRemove = Lists.newArrayList();
        private List<Topic> originalTopics;

        public List<Topic> getTopics() {
            return topics;
        }

        @Override
        public int getCount() {
            return topics.size();
        }

        @Override
        public Topic getItem(int position) {
            return topics.get(position);
        }

        @Override
        public long getItemId(int position) {
            // Row ids are positions, so an id changes when its topic moves.
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            Topic topic = getItem(position);
            // convertView is never reused. Each call inflates a fresh row, so a change to
            // isEditMode always picks the right layout.
            View quicklistItem = View.inflate(context,
                    isEditMode ? R.layout.quicklist_item_editing : R.layout.quicklist_item,
                    null);
            quicklistItem.setTag(topic);
            // Highlighting the current topic here means every rebuild of the list keeps that
            // highlight.
            if (topic.equals(currentTopic)) {
                selectItem(quicklistItem);
            } else {
                quicklistItem.setSelected(false);
            }
            TextView quicklistTopicName = (TextView) quicklistItem.findViewById(R.id.quicklist_topic_name);
            quicklistTopicName.setText(topic.getName());

            if (isEditMode) {
                View deleteButton = quicklistItem.findViewById(R.id.quicklist_delete);
                deleteButton.setTag(topic);
                deleteButton.setOnClickListener(this);
            }
            // Every row gets a new hover listener each time it is built.
            sPenHoverEventDelegator.setListenerForView(quicklistItem, new QuicklistItemOnHoverListener());

            return quicklistItem;
        }

        public void add(Topic topic) {
            topics.add(topic);
        }

        public void clear() {
            topics.clear();
        }

        /**
         * Keeps the edited list as the new state by dropping the snapshot and the pending
         * removals.
         */
        public void commit() {
            originalTopics = null;
            topicsToRemove.clear();
        }

        public void remove(Topic topic) {
            topics.remove(topic);
        }

        public void remove(ArrayList<Topic> topicList) {
            for (Topic topic : topicList) {
                topics.remove(topic);
            }
        }

        public void revert() {
            // Without a snapshot nothing was edited, so there is nothing to restore.
            if (originalTopics != null) {
                // Swaps in the snapshot list object itself instead of copying it.
                topics = originalTopics;
                originalTopics = null;
                topicsToRemove.clear();
            }
        }

        public ArrayList<Topic> getTopicsToRemove() {
            return topicsToRemove;
        }

        private void setOriginalTopics() {
            // Only the first edit since commit or revert takes the snapshot. Later edits keep the
            // state from before editing began.
            if (originalTopics == null) {
                originalTopics = Lists.newArrayList(topics);
            }
        }

        @Override
        public void drop(int fromIndex, int toIndex) {
            setOriginalTopics();
            Topic topic = topics.get(fromIndex);
            // Removes by equality, then inserts at toIndex in the shortened list. For example,
            // [A,B,C] with drop(0,2) becomes [B,C] and then [B,C,A].
            topics.remove(topic);
            topics.add(toIndex, topic);
            notifyDataSetChanged();
        }

        /**
         * Handles the delete buttons, whose tag is the row's Topic as set in getView.
         */
        @Override
        public void onClick(View v) {
            setOriginalTopics();
            Topic topic = (Topic) v.getTag();
            topicsToRemove.add(topic);
            topics.remove(topic);
            notifyDataSetChanged();
        }
    }

    public interface OnStateChangeListener {
        void drawerHasOpened();
        void drawerHasClosed();
    }

    private class QuicklistItemOnHoverListener extends SPenHoverEventDelegator.SimpleSPenOnHoverListener {
        @Override
        public boolean onHover(View v, MotionEvent event) {
            // Only a hover-enter is reported as handled. It highlights the view without launching
            // anything.
            boolean handled = false;

            if (event.getAction() == MotionEvent.ACTION_HOVER_ENTER) {
                selectItem(v);
                handled = true;
            }
            return handled;
        }

        @Override
        public void onHoverButtonUp(View v, MotionEvent event) {
            // Releasing the pen button over a view acts as a tap on it, through the same edit-mode
            // check.
            onClick(v);
        }
    }
}
