/*
 * Supplies a non-cancelable, indeterminate ProgressDialog. Back and outside touches do not close
 * it, so whoever shows it must dismiss it.
 */
package com.torvozo.activity;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;

/**
 * A modal spinner shown while a request runs.
 */
public class ProgressDialogFragment extends DialogFragment {

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        setCancelable(false);
        ProgressDialog dialog = new ProgressDialog(getActivity());
        dialog.setIndeterminate(true);
        return dialog;
    }
}
