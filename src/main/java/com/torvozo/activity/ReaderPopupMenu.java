/*
 * Builds and shows the reader screen's popup menu. Its entries block or unblock the article's
 * source topic, change text size, switch between reader and web view, or open the page in a
 * browser. The constructor fixes the entry list and at once starts a background status lookup for
 * the source topic; the block entry is enabled in later calls to show() only after that lookup
 * succeeds. Each show() builds a fresh menu, so labels follow the current blocked state and view
 * mode. Choosing block or unblock sends the API call and flips the local topic copy at once,
 * without waiting for the result.
 */
package com.torvozo.activity;

import android.content.Context;
import android.view.View;
import android.widget.AdapterView;

import com.actionbarsherlock.internal.view.menu.MenuBuilder;
import com.actionbarsherlock.internal.view.menu.MenuPopupHelper;
import com.actionbarsherlock.view.MenuItem;
import com.google.common.collect.Lists;
import com.google.inject.Inject;
import com.torvozo.api.StatusResponse;
import com.torvozo.api.Topic;
import com.torvozo.api.Topics;
import com.torvozo.views.PopupAnchor;

import java.util.List;
import java.util.concurrent.Executor;

import roboguice.util.RoboAsyncTask;

class ReaderPopupMenu {

    private final Context context;
    private final ReaderActivity readerActivity;
    private final Executor executor;
    /**
     * Set only by a successful status lookup; until then, or if the lookup fails, the block entry
     * is shown disabled.
     */
    private boolean statusTaskComplete = false;
    private final PopupAnchor anchor;
    /**
     * The order here is the order shown, and click positions index straight into this list.
     */
    private List<PopupAction> popupActions = Lists.newArrayList();
    /**
     * Replaced by the status lookup result and by each block or unblock choice, so menu labels
     * follow the latest known state.
     */
    private Topic sourceTopic;

    ReaderPopupMenu(final Topic sourceTopic, boolean isReaderMode, final Context context, final ReaderActivity readerActivity,
                    final Executor executor, final PopupAnchor anchor) {
        this.sourceTopic = sourceTopic;
        this.context = context;
        this.readerActivity = readerActivity;
        this.executor = executor;
        this.anchor = anchor;

        // Text size is offered only in reader mode, so web mode has three entries.
        if (isReaderMode) {
            popupActions.add(PopupAction.TEXT_SIZE);
        }
        popupActions.add(PopupAction.BLOCK_SOURCE);
        popupActions.add(PopupAction.TOGGLE_MODE);
        popupActions.add(PopupAction.OPEN_IN_BROWSER);

        // Fired once per menu instance; if show() runs before it returns, the block entry appears
        // disabled.
        new TopicStatusTask(context, executor, sourceTopic).execute();
    }

    public enum PopupAction {
        TEXT_SIZE,
        BLOCK_SOURCE,
        TOGGLE_MODE,
        OPEN_IN_BROWSER
    }

    public void show() {
        MenuBuilder menu = new MenuBuilder(context);

        for (PopupAction popupAction : popupActions) {
            // The order argument is the entry's list index, so adapter position i in onItemClick
            // maps back to popupActions.get(i); e.g. in web mode position 0 is BLOCK_SOURCE.
            MenuItem item = menu.add(0, 0, popupActions.indexOf(popupAction), textForPopupAction(popupAction));
            if (popupAction.equals(PopupAction.BLOCK_SOURCE)) {
                item.setEnabled(statusTaskComplete);
            }
        }

        final MenuPopupHelper helper = new MenuPopupHelper(context, menu, anchor) {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                PopupAction action = popupActions.get(i);
                switch (action) {
                    case TEXT_SIZE:
                        TextSizeDialogFragment dialog = new TextSizeDialogFragment();
                        dialog.setTextSizeChangeListener(readerActivity);
                        readerActivity.showDialog(dialog);
                        dismiss();
                        break;
                    case BLOCK_SOURCE:
                        // The API call runs in the background while the local topic is rebuilt
                        // with the opposite flag right away, so the next show() labels the entry
                        // by the new state even if the call has not finished.
                        if (sourceTopic.isBlocked()) {
                            new UnblockSourceApiTask(context, executor, sourceTopic).execute();
                            sourceTopic = new Topic.Builder(sourceTopic).withBlockedness(false).build();
                        } else {
                            new BlockSourceApiTask(context, executor, sourceTopic).execute();
                            sourceTopic =  new Topic.Builder(sourceTopic).withBlockedness(true).build();
                        }
                        dismiss();
                        break;
                    case TOGGLE_MODE:
                        readerActivity.setReaderMode(!readerActivity.isReaderMode());
                        dismiss();
                        break;
                    case OPEN_IN_BROWSER:
                        readerActivity.openCurrentUrlInBrowser();
                        dismiss();
                        break;
                    default:
                        break;
                }
            }
        };

        helper.show();
    }

    /**
     * Labels for state-dependent entries are read when the menu is built: a blocked topic yields
     * "Unblock Source", and reader mode yields "View as Webpage".
     */
    private String textForPopupAction(PopupAction popupAction) {
        String text = null;
        switch (popupAction) {
            case TEXT_SIZE:
                text = "Text Size";
                break;
            case BLOCK_SOURCE:
                text = sourceTopic.isBlocked()  ? "Unblock Source" : "Block Source";
                break;
            case TOGGLE_MODE:
                text = readerActivity.isReaderMode() ? "View as Webpage" : "View in Reader";
                break;
            case OPEN_IN_BROWSER:
                text = "Open in Browser";
                break;
        }
        return text;
    }

    /**
     * Non-static so its success handler can write the enclosing menu's topic and completion flag.
     */
    private class TopicStatusTask extends RoboAsyncTask<StatusResponse> {
        @Inject
        private Topics topicsApi;
        private final Topic source;

        public TopicStatusTask(Context context, Executor executor, Topic source) {
            super(context, executor);
            this.source = source;
        }

        @Override
        public StatusResponse call() throws Exception {
            return topicsApi.status(source);
        }

        @Override
        protected void onSuccess(StatusResponse status) throws Exception {
            // Takes the fresh topic from the response's topic map, looked up by the id of the
            // topic the task was started with.
            setSource(status.getTopics().get(source.getId()));
            statusTaskComplete = true;
        }
    }

    public void setSource(Topic topic) {
        this.sourceTopic = topic;
    }

    /**
     * Overrides only call(), so the outcome of the block request is not reported back to the menu.
     */
    private static class BlockSourceApiTask extends RoboAsyncTask<Void> {

        @Inject
        Topics topicsApi;

        private final Topic topic;

        public BlockSourceApiTask(Context context, Executor executor, Topic topic) {
            super(context, executor);
            this.topic = topic;
        }

        @Override
        public Void call() throws Exception {
            return topicsApi.block(topic);
        }

    }

    /**
     * Counterpart of BlockSourceApiTask that likewise reports nothing back to the menu.
     */
    private static class UnblockSourceApiTask extends RoboAsyncTask<Void> {

        @Inject
        Topics topicsApi;

        private final Topic topic;

        public UnblockSourceApiTask(Context context, Executor executor, Topic topic) {
            super(context, executor);
            this.topic = topic;
        }

        @Override
        public Void call() throws Exception {
            return topicsApi.unblock(topic);
        }

    }

}
