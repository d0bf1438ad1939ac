/*
 * Inflates the layout whose resource id is given in the arguments. When that layout has a done
 * view, the done view hands completion to the host activity.
 */
package com.torvozo.activity;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.torvozo.R;

/**
 * One page of the first-run education; its layout comes in the "layout" argument. The page's
 * done button, where it has one, finishes the education.
 */
public class UserEducationFragment extends ZiteFragment {

    public interface OnEducationCompletedListener {
        void onEducationComplete();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The arguments must contain "layout". Without arguments, getArguments() is null and the
        // call fails.
        View view = inflater.inflate(getArguments().getInt("layout"), container, false);
        View done = view.findViewById(R.id.done);
        // Pages without a done view are only passed through; they end nothing.
        if (done != null) {
            done.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    ((OnEducationCompletedListener) getActivity()).onEducationComplete();
                }
            });
        }
        return view;
    }
}
