/*
 * Wraps an AlertDialog in a DialogFragment. build puts a string resource id in the arguments, and
 * onCreateDialog reads it back each time the dialog is made. onDismiss forwards the dismissal to a
 * listener set in code or, failing that, to the hosting activity.
 */
package com.torvozo.linking;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;

/**
 * Shows one message with an OK button. The message is kept in the arguments, so the dialog
 * survives re-creation.
 */
public class MessageDialog extends DialogFragment {

    private static final String MESSAGE = "message";

    /**
     * Held only in memory; unlike the message, it is not saved with the fragment.
     */
    private DialogInterface.OnDismissListener onDismissListener;

    /**
     * Use this to create the dialog, because onCreateDialog expects the argument to be there.
     * message is a string resource id.
     */
    public static MessageDialog build(int message) {
        Bundle arguments = new Bundle();
        arguments.putInt(MESSAGE, message);
        MessageDialog dialog = new MessageDialog();
        dialog.setArguments(arguments);
        return dialog;
    }

    /**
     * Call this before the dialog is shown. A listener set here takes precedence over the
     * activity.
     */
    public void setOnDismissListener(DialogInterface.OnDismissListener onDismissListener) {
        this.onDismissListener = onDismissListener;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // A null button listener makes OK simply dismiss, and that dismissal still reaches
        // onDismiss below.
        return new AlertDialog.Builder(getActivity())
                .setMessage(getArguments().getInt(MESSAGE))
                .setPositiveButton(android.R.string.ok, null)
                .create();
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        // The fragment's own dismiss handling runs before any listener is told.
        super.onDismiss(dialog);
        // A dialog re-created with its activity has lost the listener; its host may still take it.
        if (onDismissListener == null && getActivity() instanceof DialogInterface.OnDismissListener) {
            onDismissListener = (DialogInterface.OnDismissListener) getActivity();
        }
        if (onDismissListener != null) {
            onDismissListener.onDismiss(dialog);
        }
    }
}
