/*
 * Switches between the fragments held by FragmentSwitcher using one transaction per call, so a
 * back-stack pop undoes one whole switch.
 */
package com.torvozo.linking;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;

import com.torvozo.activity.FragmentSwitcher;

/**
 * Shows one of the added fragments and hides the others, so hidden fragments hear
 * onHiddenChanged and keep their state.
 */
public class RealFragmentSwitcher extends FragmentSwitcher {

    @Override
    public void show(Fragment fragment, boolean addToBackStack) {
        FragmentTransaction trx = fragmentManager.beginTransaction();
        for (Fragment other : fragments) {
            // Compared by identity. Every other listed fragment is hidden, including ones that are
            // already hidden.
            if (other != fragment) {
                trx.hide(other);
            }
        }
        trx.show(fragment);
        if (addToBackStack) {
            trx.addToBackStack(null);
        }
        // commit only schedules the transaction, so the switch takes effect when the fragment
        // manager runs it.
        trx.commit();
    }

    @Override
    public void popBackStack() {
        // Reverses the last switch made with addToBackStack true. Switches made without it are not
        // undone.
        fragmentManager.popBackStack();
    }
}
