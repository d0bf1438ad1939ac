/*
 * Dialog of actions for one topic passed in the fragment arguments: a checkbox adds or removes it
 * from the quicklist, and an unlike button unlikes it. When opened as part of a like, it first
 * shows an interests overlay with the heart count and ticks the checkbox, then swaps to the
 * actions after three seconds. Every change goes through the services, is reported to the listener
 * from setOnTopicChangedListener, and is logged to eventService with the last navigation source.
 * Both handlers call the listener directly, so it must be set before the user interacts.
 */
package com.torvozo.activity;

import android.os.Bundle;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.inject.Inject;
import com.torvozo.R;
import com.torvozo.api.Topic;
import com.torvozo.domain.EventService;
import com.torvozo.domain.HeartService;
import com.torvozo.domain.QuicklistService;
import com.torvozo.domain.TopicService;
import com.torvozo.views.QuicklistCheckbox;

import java.util.concurrent.Executor;

import roboguice.fragment.RoboDialogFragment;
import roboguice.inject.InjectView;

public class TopicActionsDialogFragment extends RoboDialogFragment implements CompoundButton.OnCheckedChangeListener, View.OnClickListener {

    @InjectView(R.id.unlike)
    private ImageView unlike;

    @InjectView(R.id.add_to_quicklist)
    private QuicklistCheckbox addToQuicklist;

    @InjectView(R.id.topic_actions)
    private View topicActions;

    @InjectView(R.id.interests_overlay)
    private View interestsOverlay;

    @InjectView(R.id.interests_message)
    private TextView interestsMessage;

    @InjectView(R.id.interests_count)
    private TextView interestsCount;

    @Inject
    private TopicService topicService;

    @Inject
    private EventService eventService;

    @Inject
    private HeartService heartService;

    @Inject
    private QuicklistService quicklistService;

    @Inject
    private Executor executor;

    @Inject
    private UserTracker userTracker;

    private OnTopicChangedListener listener;


    /**
     * getTopic re-reads this serialized topic each time, so it always reflects the topic as passed
     * in, not the updated copies the services return.
     */
    public static TopicActionsDialogFragment newInstance(Topic topic, boolean isBeingLiked) {
        TopicActionsDialogFragment dialogFragment = new TopicActionsDialogFragment();
        Bundle arguments = new Bundle();
        arguments.putSerializable("topic", topic);
        arguments.putBoolean("topicIsBeingLiked", isBeingLiked);
        dialogFragment.setArguments(arguments);
        return dialogFragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setStyle(STYLE_NO_TITLE, android.R.style.Theme_Dialog);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.topic_actions_dialog, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        interestsMessage.setText(Html.fromHtml(getString(R.string.interests_message, getTopic().getName())));

        unlike.setOnClickListener(this);

        // The initial state is set before the listener is attached, so it triggers no quicklist
        // call.
        addToQuicklist.setChecked(getTopic().isBookmarked());
        addToQuicklist.setOnCheckedChangeListener(this);

        boolean topicIsBeingLiked = getArguments().getBoolean("topicIsBeingLiked");
        if (!topicIsBeingLiked) {
            showTopicActions();
        } else {
            // The listener is attached by now, so with standard CompoundButton behaviour this
            // fires onCheckedChanged and adds the topic to the quicklist if it was not already
            // bookmarked.
            addToQuicklist.setChecked(true);
            view.postDelayed(new Runnable() {
                @Override
                public void run() {
                    showTopicActions();
                }
            }, 3000);
        }

        interestsCount.setText(Integer.toString(heartService.getHeartCount()));
    }

    private void showTopicActions() {
        topicActions.setVisibility(View.VISIBLE);
        interestsOverlay.setVisibility(View.GONE);
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        Topic updatedTopic;

        if (isChecked)  {
            updatedTopic = quicklistService.add(getTopic());
            listener.onTopicChanged(updatedTopic);
        } else {
            updatedTopic = quicklistService.remove(getTopic());
            listener.onTopicChanged(updatedTopic);
        }
        // Logged for both add and remove; isChecked tells which.
        eventService.addSection(userTracker.getLastNavigationSource(), getTopic().getId(), false, isChecked);
    }

    @Override
    public void onClick(View unlikeButton) {
        // Unlike also removes the topic from the local quicklist only, then notifies the listener,
        // logs the event and closes.
        heartService.decrement();
        Topic updatedTopic = topicService.unlike(getTopic());
        quicklistService.removeLocal(getTopic());
        listener.onTopicChanged(updatedTopic);
        eventService.likeSection(userTracker.getLastNavigationSource(), getTopic().getId(), false);
        dismiss();
    }

    @Override
    public void dismiss() {
        // Closes by popping the fragment manager's back stack rather than through the dialog's own
        // dismissal.
        getFragmentManager().popBackStack();
    }

    public void setOnTopicChangedListener(OnTopicChangedListener listener) {
        this.listener = listener;
    }

    private Topic getTopic() {
        return (Topic) getArguments().getSerializable("topic");
    }

    public interface OnTopicChangedListener {
        void onTopicChanged(Topic topic);
    }
}
