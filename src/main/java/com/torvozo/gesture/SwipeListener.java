/*
 * One-method callback for a rightward swipe that returns a boolean to its caller.
 */
package com.torvozo.gesture;

public interface SwipeListener {
	boolean onSwipeRightward();
}
