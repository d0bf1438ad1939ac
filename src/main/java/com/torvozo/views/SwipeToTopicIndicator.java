/*
 * Shows a topic indicator that follows horizontal scroll events and, when released, either
 * completes or cancels the swipe with an animation. XScroll events arriving through a registered
 * Otto bus move the view by changing its left margin, and movement starts only after a positive
 * distance has been seen. finish() ends the drag. If the left edge is left of 60% of the device
 * width, the view slides left, then upward, parks at the right edge and runs the success callback.
 * Otherwise it slides back to the right edge. Scroll events are ignored while either animation
 * runs.
 */
package com.torvozo.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.TranslateAnimation;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import com.google.common.base.Function;
import com.google.inject.Inject;
import com.squareup.otto.Bus;
import com.squareup.otto.Subscribe;
import com.torvozo.R;
import com.torvozo.activity.DeviceSize;
import com.torvozo.activity.events.XScroll;
import com.torvozo.utils.SizeConverter;

import roboguice.RoboGuice;
import roboguice.inject.InjectView;

public class SwipeToTopicIndicator extends LinearLayout {

	private final Context context;

	@Inject
	private DeviceSize deviceSize;
	@InjectView(R.id.topic_name)
	private ZiteTextView topicName;
	@InjectView(R.id.message)
	private ZiteTextView message;
	@Inject
	private SizeConverter sizeConverter;

	/**
	 * Left margin in pixels, kept at zero or above by setLeftEdgePosition; both horizontal
	 * animations translate from it.
	 */
	private int currentXPosition;
	private Function<Void, Void> successfulSwipeFunc;
	/**
	 * True from finish() until the chosen animation ends; setXPosition drops every event
	 * meanwhile.
	 */
	private boolean animating;
	/**
	 * Set by the first positive scroll distance and cleared by finish().
	 */
	private boolean scrolling;

	public SwipeToTopicIndicator(final Context context, final AttributeSet attrs) {
		super(context, attrs);
		this.context = context;
		RoboGuice.injectMembers(context, this);
	}

	public void setTopicText(final String topicNameString) {
		this.topicName.setText(topicNameString);
	}

	@Subscribe
	public void setXPosition(final XScroll xScroll) {
		if (animating) {
			return;
		}
		// A negative distance alone never starts movement, but once scrolling is set both signs
		// move the view; e.g. margin 500 and distance 30 give 470.
		if (xScroll.distance > 0) {
			scrolling = true;
		}
		if (scrolling) {
			setLeftEdgePosition(currentXPosition - xScroll.distance);
		}
	}

	public void setOnSuccessfulSwipe(final Function<Void, Void> swipeFunc) {
		this.successfulSwipeFunc = swipeFunc;
	}

	public void finish() {
		scrolling = false;
		animating = true;
		final int widthInPx = deviceSize.widthInPx();
		// With a 1080 px wide device the threshold is 648, so a left edge at 600 counts as a
		// successful swipe.
		if (currentXPosition < (widthInPx * 0.6)) {
			final AnimationSet animationSet = new AnimationSet(true);
			final Animation hideToLeft = getHideHorizontallyAnimation(0);
			animationSet.addAnimation(hideToLeft);
			final Animation hide = getHideToTopAnimation();
			// Starts the upward slide as the 250 ms horizontal slide ends, replacing the offset
			// set in getHideToTopAnimation.
			hide.setStartOffset(hideToLeft.getDuration());
			animationSet.addAnimation(hide);
			animationSet.setAnimationListener(new SimpleAnimationListener() {
				@Override
				public void onAnimationEnd(final Animation animation) {
					// Parks the view with its left margin equal to the device width before running
					// the callback and unblocking scroll events.
					setLeftEdgePosition(deviceSize.widthInPx());
					if (successfulSwipeFunc != null) {
						successfulSwipeFunc.apply(null);
					}
					animating = false;
				}
			});
			clearAnimation();
			startAnimation(animationSet);
		} else {
			final Animation hideToRight = getHideHorizontallyAnimation(deviceSize.widthInPx());
			hideToRight.setAnimationListener(new SimpleAnimationListener() {
				@Override
				public void onAnimationEnd(final Animation animation) {
					animating = false;
					setLeftEdgePosition(deviceSize.widthInPx());
				}
			});
			clearAnimation();
			startAnimation(hideToRight);

		}
	}

	public void setBus(final Bus bus) {
		bus.register(this);
	}

	public void setLeftEdgePosition(final Integer x) {
		// Negative positions clamp to 0.
		final int currentXPosition = x < 0 ? 0 : x;
		this.currentXPosition = currentXPosition;
		// The cast needs the current layout params to be MarginLayoutParams, or it throws.
		final FrameLayout.LayoutParams params = new FrameLayout.LayoutParams((MarginLayoutParams) getLayoutParams());
		params.leftMargin = currentXPosition;
		params.gravity = Gravity.TOP;
		setLayoutParams(params);
	}

	public boolean isScrolling() {
		return scrolling;
	}

	public void setMessageText(final String messageText) {
		this.message.setText(messageText);
	}

	private Animation getHideToTopAnimation() {
		final Animation hide = new TranslateAnimation(0, 0, 0, SizeConverter.convertDpToPx(context, -70f));
		hide.setStartOffset(250);
		hide.setDuration(400);
		return hide;
	}

	private Animation getHideHorizontallyAnimation(final int target) {
		// The delta is relative to the current margin: at 300 px, target 0 gives -300 and a 1080
		// px target gives 780.
		final Animation hide = new TranslateAnimation(0, target - currentXPosition, 0, 0);
		hide.setDuration(250);
		return hide;
	}

	private class SimpleAnimationListener implements Animation.AnimationListener {
		@Override
		public void onAnimationStart(final Animation animation) {

		}

		@Override
		public void onAnimationEnd(final Animation animation) {

		}

		@Override
		public void onAnimationRepeat(final Animation animation) {

		}
	}
}
