/*
 * Empty RoboSherlockFragment subclass with no members of its own.
 */
package com.torvozo.activity;

import com.github.rtyley.android.sherlock.roboguice.fragment.RoboSherlockFragment;

public class ZiteFragment extends RoboSherlockFragment {
}
