/*
 * Dialog that asks the user to set up Google Play services for notifications, based on a status
 * code from that library. The code is kept in the fragment's arguments so it survives re-creation.
 * The positive button sends the library's resolution intent for that code, and if there is none it
 * shows a toast and records the decline. The negative button records the same decline. The decline
 * flag lives in the default shared preferences under a key owned by TopStoriesActivity.
 */
package com.torvozo.activity;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.PendingIntent;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.common.GooglePlayServicesUtil;
import com.torvozo.R;

import roboguice.fragment.RoboDialogFragment;

public class GPlayDialogFragment extends RoboDialogFragment {

    private static final String STATUS = "gPlayStatus";

    int mGPlayStatusCode;

    /**
     * The system re-creates the dialog through this constructor; the status comes back from the
     * arguments in onCreate.
     */
    public GPlayDialogFragment() {
    }

    /**
     * The code goes both into the field and into the arguments, and only the arguments copy is
     * available after the system re-creates the fragment.
     */
    public GPlayDialogFragment(int gPlayStatus) {
        mGPlayStatusCode = gPlayStatus;
        Bundle arguments = new Bundle();
        arguments.putInt(STATUS, gPlayStatus);
        setArguments(arguments);
    }

    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Reading the code back from the arguments gives the right value whether this instance
        // came from the one-argument constructor or from re-creation.
        mGPlayStatusCode = getArguments().getInt(STATUS);
        setStyle(STYLE_NO_TITLE, android.R.style.Theme_Holo_Dialog);
    }

    public Dialog onCreateDialog(Bundle savedInstanceState) {
        LayoutInflater li = getActivity().getLayoutInflater();
        View v = li.inflate(R.layout.light_warning_dialog, null);
        TextView tv = (TextView) v.findViewById(R.id.warning_message);
        tv.setText(R.string.gplay_notifications_setup_message);

        return new AlertDialog.Builder(getActivity())
                .setView(v)
                .setPositiveButton(R.string.gplay_notifications_setup_btn,
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int whichButton) {
                                try {
                                    // The library returns null when it has no resolution for this
                                    // status code, and the request code passed is 0.
                                    PendingIntent intent = GooglePlayServicesUtil.getErrorPendingIntent(mGPlayStatusCode, getActivity(), 0);
                                    if (intent != null) {
                                        intent.send();
                                    } else {
                                        Toast.makeText(GPlayDialogFragment.this.getActivity(), R.string.common_google_play_services_unsupported_text, Toast.LENGTH_LONG).show();
                                        setGCMDeclinedPreference();
                                    }
                                } catch (PendingIntent.CanceledException e) {
                                    e.printStackTrace();
                                }
                            }
                        }
                )
                .setNegativeButton(R.string.gplay_notifications_nothanks_btn,
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int whichButton) {
                                setGCMDeclinedPreference();
                            }
                        }
                )
                .create();
    }

    private void setGCMDeclinedPreference() {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(GPlayDialogFragment.this.getActivity());
        SharedPreferences.Editor editor = prefs.edit();
        // commit writes the flag to storage synchronously before returning.
        editor.putBoolean(TopStoriesActivity.PROPERTY_NOTIFICATIONS_DECLINED, true);
        editor.commit();
    }
}
