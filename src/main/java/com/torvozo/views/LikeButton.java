package com.torvozo.views;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.Checkable;
import android.widget.ImageView;

import com.torvozo.activity.TopicActionsDialogFragment;
import com.torvozo.api.Topic;

/**
 * A checkable image view which uses different drawables for its unchecked and checked states.
 */
public class LikeButton extends ImageView implements Checkable,
    TopicActionsDialogFragment.OnTopicChangedListener {

    public interface OnLikeListener {
        /**
         * Invoked when the user clicks the toggle button from grey to red indicating that he/she
         * likes the current topic
         */
        void onClickingGreyHeart();

        /**
         * Invoked when the user clicks the toggle button while it is red
         */
        void onClickingRedHeart(Topic topic);
    }

    private static final int[] CHECKED_STATE_SET = {
            android.R.attr.state_checked
    };

    private boolean checked;
    private Topic topic;
    private OnLikeListener listener;

    public LikeButton(Context context, AttributeSet attrs) {
        super(context, attrs);

        // Start off unclickable until we get a topic (so we don't toggle prematurely).
        setClickable(false);
    }

    /**
     * Clicks are enabled only once a topic is known. The heart mirrors topic.isLiked() each time a
     * topic arrives.
     */
    public void setTopic(Topic topic) {
        this.topic = topic;
        setChecked(topic.isLiked());
        setClickable(true);
    }

    public void setOnLikeListener(OnLikeListener listener) {
        this.listener = listener;
    }

    @Override
    public boolean performClick() {
        // Until a topic arrives there is nothing to like, whoever asks for the click.
        if (!isClickable()) {
            return false;
        }
        // When unliked, the heart turns red at once and the like is reported. When liked, the
        // state is left alone and the topic is passed on, so the listener decides.
        if (!checked) {
            setChecked(true);
            // A listener must be set before any click reaches here.
            listener.onClickingGreyHeart();
        } else {
            listener.onClickingRedHeart(topic);
        }

        // Returns true without calling super, so no OnClickListener or click sound runs.
        return true;
    }

    /**
     * A topic changed elsewhere re-syncs the heart and keeps it clickable.
     */
    @Override
    public void onTopicChanged(Topic topic) {
        setTopic(topic);
    }

    @Override
    public void setChecked(boolean checked) {
        this.checked = checked;
        refreshDrawableState();
    }

    @Override
    public boolean isChecked() {
        return checked;
    }

    @Override
    public void toggle() {
        setChecked(!checked);
    }

    @Override
    public int[] onCreateDrawableState(int extraSpace) {
        // Increase drawable state array by one, then merge additional drawable states if need be
        final int[] drawableState = super.onCreateDrawableState(extraSpace + 1);
        if (isChecked()) {
            mergeDrawableStates(drawableState, CHECKED_STATE_SET);
        }
        return drawableState;
    }
}
