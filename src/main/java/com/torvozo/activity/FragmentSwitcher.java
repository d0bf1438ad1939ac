/*
 * Base for classes that place fragments in the fragment_content container and switch between them,
 * and subclasses define show and popBackStack. Callers set the fragment manager first and then
 * register fragments through setFragments, which records them in the protected list that
 * subclasses read.
 */
package com.torvozo.activity;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;

import com.torvozo.R;

import java.util.ArrayList;
import java.util.List;

public abstract class FragmentSwitcher {

    protected FragmentManager fragmentManager;
    protected List<Fragment> fragments = new ArrayList<Fragment>();

    public void setFragmentManager(FragmentManager fragmentManager) {
        this.fragmentManager = fragmentManager;
    }

    /**
     * setFragmentManager must be called first. The list accumulates across calls, and each call's
     * transaction adds only the fragments passed to it.
     */
    public void setFragments(Fragment... fragments) {
        // The varargs parameter hides the field, so this.fragments is the list built up over all
        // calls, while the bare name holds only this call's arguments.
        for (Fragment fragment : fragments) {
            this.fragments.add(fragment);
        }
        FragmentTransaction trx = this.fragmentManager.beginTransaction();
        for (Fragment fragment : fragments) {
            trx.add(R.id.fragment_content, fragment);
        }
        // commit schedules the transaction, and the fragments are attached later on the main
        // thread rather than during this call.
        trx.commit();
    }

    abstract public void show(Fragment fragment, boolean addToBackStack);

    abstract public void popBackStack();
}
