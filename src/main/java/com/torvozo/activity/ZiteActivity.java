/*
 * Base activity for the app's screens: it fixes orientation from a resource, installs a text view
 * as the action bar's custom title, and on each resume registers crash reporting, publishes the
 * Facebook install and may run a daily refresh. The refresh keeps two times in default shared
 * preferences, the last resume and the last refresh, and restarts VisitorActivity as a new task
 * when it fires. It also offers helpers for a single tagged dialog slot, a progress spinner,
 * titles, fragments, the soft keyboard and a deferred finish.
 */
package com.torvozo.activity;

import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.TextView;

import com.actionbarsherlock.app.ActionBar;
import com.facebook.Settings;
import com.github.rtyley.android.sherlock.roboguice.activity.RoboSherlockFragmentActivity;
import com.google.inject.Inject;
import com.squareup.otto.Bus;
import com.torvozo.R;
import com.torvozo.domain.QuicklistService;
import com.torvozo.utils.Clock;

import java.util.Date;

import net.hockeyapp.android.CrashManager;
import net.hockeyapp.android.CrashManagerListener;

public class ZiteActivity extends RoboSherlockFragmentActivity {


    public static final String LAST_LAUNCH_TIME = "lastLaunchTime";
    public static final String LAST_REFRESH_TIME = "lastRefreshTime";
    /**
     * 60 * 60 * 1000 = 3,600,000 milliseconds.
     */
    public static final int ONE_HOUR = 60 * 60 * 1000;

    @Inject protected Bus bus;

    @Inject private Clock clock;
    @Inject private DeviceSize deviceSize;
    @Inject private InputMethodManager inputMethodManager;

    @Inject private QuicklistService quicklistService;
    /**
     * Spinner shown by showSpinner, or null when none is up.
     */
    private ProgressDialogFragment dialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getResources().getBoolean(R.bool.should_rotate)) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR);
        } else {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }
        // setActionBarTitle later casts the custom view back to TextView, so it works only after
        // this ran with a non-null action bar.
        TextView ab = (TextView) View.inflate(this, R.layout.action_bar_title, null);
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setCustomView(ab);
            actionBar.setHomeButtonEnabled(true);
        }

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        Runtime.getRuntime().gc();
    }

    @Override
    protected void onResume() {
        super.onResume();

        CrashManager.register(this, "YOUR_HOCKEYAPP_APP_ID", new CrashManagerListener() {
            @Override
            public boolean shouldAutoUploadCrashes() {
                return true;
            }
        });

        Settings.publishInstallAsync(this, getResources().getString(R.string.facebook_application_id));

        performRefreshIfNeeded();
    }

    /**
     * The previous resume time is read before it is overwritten, or the elapsed time would always
     * be zero. A missing launch time defaults to now, so the first run never refreshes; a missing
     * refresh time defaults to 0, which falls on a different day.
     */
    private void performRefreshIfNeeded() {
        long currentTime = clock.getCurrentTime();
        SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(this);

        long lastLaunchTime = sharedPreferences.getLong(LAST_LAUNCH_TIME, currentTime);
        long lastRefreshTime = sharedPreferences.getLong(LAST_REFRESH_TIME, 0);

        // Saved on every resume, so the hour is counted since the last resume of any screen.
        // Example: resumes at 10:00 and 10:59, then 12:00, refresh only at 12:00, 61 minutes after
        // 10:59.
        sharedPreferences.edit().putLong(LAST_LAUNCH_TIME, currentTime).commit();

        if (!hasComeFromAlternateSource() &&
            hasOneHourElapsed(currentTime, lastLaunchTime) &&
            hasNotRefreshedToday(currentTime, lastRefreshTime)) {

            // VisitorActivity is itself a ZiteActivity; since both times were just saved, its own
            // resume check sees zero elapsed time and does not restart again.
            quicklistService.fetch();
            sharedPreferences.edit().putLong(LAST_REFRESH_TIME, currentTime).commit();
            Intent intent = new Intent(this, VisitorActivity.class);
            // CLEAR_TOP with NEW_TASK drops activities above an existing VisitorActivity in its
            // task, so the app starts over from the entry screen.
            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
            startActivity(intent);
        }
    }

    private boolean hasComeFromAlternateSource() {
        return getIntent().getStringExtra("alternateOpenArticleSource") != null;
    }

    private boolean hasNotRefreshedToday(long currentTime, long lastRefreshTime) {
        Date currentDate = new Date(currentTime);
        Date lastRefreshDate = new Date(lastRefreshTime);

        // The fields come from Date's local-time accessors, so days follow the device time zone.
        // Example: last refresh 23:30, now 04:00 the next day gives a new date but hour 4, so
        // false; at 05:10 it is true.
        boolean anyDifference = currentDate.getYear() != lastRefreshDate.getYear()
                || currentDate.getMonth() != lastRefreshDate.getMonth()
                || currentDate.getDate() != lastRefreshDate.getDate();

        // Only true if we have changed days and we are past 5am
        return anyDifference && currentDate.getHours() >= 5;
    }

    private boolean hasOneHourElapsed(long currentTime, long lastLaunchTime) {
        long timeElapsed = currentTime - lastLaunchTime;
        return timeElapsed >= ONE_HOUR;
    }

    protected void setResultAndFinish(int result) {
        setResult(result);
        finish();
    }

    public void showDialog(DialogFragment newFragment) {
        showDialog(newFragment, getSupportFragmentManager());
    }

    /**
     * Any fragment under the tag dialog is removed in the same transaction, so only one tagged
     * dialog shows at a time; the back stack entry lets Back dismiss it.
     */
    public void showDialog(DialogFragment newFragment, FragmentManager fm) {
        FragmentTransaction ft = fm.beginTransaction();
        Fragment prev = fm.findFragmentByTag("dialog");
        if (prev != null) {
            ft.remove(prev);
        }
        ft.addToBackStack(null);

        newFragment.show(ft, "dialog");

    }

    /**
     * A spinner shown while another is up replaces it through the shared dialog tag, and only the
     * newest is kept here.
     */
    public void showSpinner() {
        dialog = new ProgressDialogFragment();
        showDialog(dialog);
    }

    /**
     * Calls after the first do nothing, because the field is cleared.
     */
    public void hideSpinner() {
        if (dialog != null) {
            dialog.dismiss();
            dialog = null;
        }
    }

    protected void setActionBarTitle(CharSequence title) {
        TextView ab = (TextView) getSupportActionBar().getCustomView();
        ab.setText(title);
    }
    protected void setActionBarTitle(int title) {
        TextView ab = (TextView) getSupportActionBar().getCustomView();
        ab.setText(title);
    }

    /**
     * color is a color resource id, resolved before the text is set.
     */
    protected void setActionBarTitle(int title, int color) {
        TextView ab = (TextView) getSupportActionBar().getCustomView();
        ab.setTextColor(getResources().getColor(color));
        ab.setText(title);
    }

    protected void addFragment(int container, Fragment fragment) {
        FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
        ft.add(container, fragment);
        ft.commit();
    }

    protected void openSoftKeyboard(final View target) {


        // The keyboard is requested 100 ms later on the target view's queue, not at once.
        target.postDelayed(new Runnable() {
            @Override
            public void run() {


                inputMethodManager.showSoftInput(target, 0);

            }
        }, 100);
    }

    protected void finishLater() {
        // The Handler binds to the calling thread's looper, so finish runs after the current
        // message returns; call this from a looper thread such as the UI thread.
        new Handler().post(new Runnable() {
            @Override
            public void run() {
                finish();
            }
        });
    }
}
