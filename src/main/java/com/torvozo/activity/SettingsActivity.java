/*
 * Settings screen whose controls depend on whether a stored profile exists. Each button click goes
 * to one action: opening web pages, composing a feedback email, starting the save-profile flow or
 * logging out. Logging out posts a LogoutEvent on the event bus and restarts the app at
 * VisitorActivity in a fresh task; without a profile the user confirms a warning dialog first.
 * When the save-profile screen returns RESULT_OK, this screen closes as well.
 */
package com.torvozo.activity;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.actionbarsherlock.view.MenuItem;
import com.google.inject.Inject;
import com.squareup.otto.Bus;
import com.torvozo.R;
import com.torvozo.api.CredentialsStore;
import com.torvozo.api.ProfileStore;
import com.torvozo.domain.events.LogoutEvent;

import roboguice.inject.InjectView;

public class SettingsActivity extends ZiteActivity implements View.OnClickListener {

    /**
     * Request code that onActivityResult matches to close this screen after a successful save.
     */
    public static final int REQUEST_SAVE_PROFILE = 1;

    @Inject private ProfileStore profileStore; 
    @Inject private CredentialsStore credentialsStore;
    @Inject private Bus events;
    /**
     * Bound by RoboGuice once the content view is set, so it is usable only after setContentView
     * in onCreate.
     */
    @InjectView(R.id.email) private TextView email;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setActionBarTitle(R.string.settings);
        setContentView(R.layout.settings);

        //   Has profile  email displayed  log out  save profile 
        //        YES         SHOWN         SHOWN       HIDDEN
        //        NO          HIDDEN        HIDDEN      SHOWN

        if(profileStore.hasProfile()) {

            findViewById(R.id.log_out).setVisibility(View.VISIBLE);
            findViewById(R.id.log_out_no_email).setVisibility(View.GONE); 
            findViewById(R.id.save_profile).setVisibility(View.GONE);

            String loggedInAs = getString(R.string.logged_in_as);
            email.setText(loggedInAs + " " + profileStore.getProfileEmail());
        }
        else {
            // user doesn't have profile 
            email.setVisibility(View.GONE);

            findViewById(R.id.log_out).setVisibility(View.GONE);
            findViewById(R.id.log_out_no_email).setVisibility(View.VISIBLE);

            findViewById(R.id.save_profile).setVisibility(View.VISIBLE);
        }

        // Listeners go on every button, hidden ones included; a GONE view receives no clicks, so
        // only the buttons shown for the current profile state respond.
        findViewById(R.id.log_out).setOnClickListener(this);
        findViewById(R.id.log_out_no_email).setOnClickListener(this);
        findViewById(R.id.about).setOnClickListener(this);
        findViewById(R.id.send_feedback).setOnClickListener(this);
        findViewById(R.id.save_profile).setOnClickListener(this);
        findViewById(R.id.open_faq).setOnClickListener(this);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Any selected menu item closes the screen.
        finish();
        return true;
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
        case R.id.log_out:
            performLogOut();
            break;
        case R.id.log_out_no_email:
            performLogOutWithWarning();
            break;
        case R.id.about:
            performAboutIntentLaunch();
            break;
        case R.id.open_faq:
            performFaqIntentLaunch();
            break;
        case R.id.send_feedback:
            performSendFeedbackLaunch();
            break;
        case R.id.save_profile:
            // The result comes back to onActivityResult under REQUEST_SAVE_PROFILE.
            Intent i = SaveProfileActivity.intentFor(this, false, "saveProfile");
            startActivityForResult(i, REQUEST_SAVE_PROFILE);
            break;
        }
    }

    private void performFaqIntentLaunch() {
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setData(Uri.parse("http://app.example/faq?from=app"));
        startActivity(intent);
    }

    private void performLogOutWithWarning() {
        // The warning's confirm button runs the same logout as the plain button; cancel has no
        // listener and only dismisses the dialog.
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        LayoutInflater layoutInflater = getLayoutInflater();
        
        // Inflate and set the layout for the dialog
        // Pass null as the parent view because its going in the dialog layout
        builder.setView(layoutInflater.inflate(R.layout.light_warning_dialog, null))
            .setPositiveButton(getString(R.string.confirm_logout_warning), new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int id) {
                    performLogOut();
                }
            })
            .setNegativeButton(getString(R.string.cancel), null).show();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Closes only after the profile was saved; a cancelled save leaves settings open.
        if (requestCode == REQUEST_SAVE_PROFILE && resultCode == RESULT_OK)
            finish();
    }

    /**
     * ACTION_SENDTO with a mailto URI limits the chooser to email apps; the body appends the app
     * version and a reference code below a separator line.
     */
    private void performSendFeedbackLaunch() {
        String body = String.format("\n----\nApp Version %s on Android Phone\nReference Code: %s",
                buildVersionNumber(), buildReferenceCode());
        Intent sendIntent = new Intent(Intent.ACTION_SENDTO);
        sendIntent.putExtra(Intent.EXTRA_SUBJECT, "App Feedback");
        sendIntent.putExtra(Intent.EXTRA_TEXT, body);
        sendIntent.setData(Uri.parse("mailto:" + "feedback@app.example"));
        startActivity(Intent.createChooser(sendIntent, "Send Feedback"));
    }

    private void performAboutIntentLaunch() {
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setData(Uri.parse("http://blog.app.example/about"));
        startActivity(intent);
    }

    private void performLogOut() {
        // Otto delivers the event synchronously to registered subscribers, so they run before this
        // activity finishes and the new task starts.
        events.post(new LogoutEvent());
        finish();

        Intent visitor = new Intent(this, VisitorActivity.class);
        // NEW_TASK together with CLEAR_TASK discards the existing back stack, so pressing back
        // from the visitor screen does not return to the signed-in screens.
        visitor.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        visitor.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
        startActivity(visitor);
    }

    private String buildReferenceCode() {
        String userId = credentialsStore.get().getUserId();
        // The user id must contain an underscore; the segment after the first underscore, up to
        // any second one, starts the code.
        String nonSequentialNumber = userId.split("_")[1];

        double rand = Math.random() * 10000;

        // Math.random() is below 1, so rand stays under 10000; truncating and subtracting 1 gives
        // -1 to 9998, and abs maps -1 to 1, so the suffix is 0 to 9998. Example: rand 42.7 gives
        // 41, formatted as 0041; rand 0.3 gives 0001.
        int uniqueifyingNumber = Math.abs((int)rand -1);

        String refCode = nonSequentialNumber+"-"+String.format("%04d", uniqueifyingNumber);
        return refCode;
    }

    private String buildVersionNumber() {
        // Fixed fallback returned when the package lookup throws.
        String version = "2.0";

        try {
            PackageInfo packageInfo = getPackageManager().getPackageInfo(
                    getPackageName(), 0);
            version = packageInfo.versionName;
        } catch (PackageManager.NameNotFoundException e) {
        }

        return version;
    }
}
