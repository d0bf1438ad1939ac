/*
 * Entry screen that, after an optional account upgrade, either sends a signed-in user onward or
 * offers sign-in and account creation. onCreate either starts the upgrade task on the shared
 * upgrading future or completes that future at once, and onResume hangs the launch routing on it,
 * so routing waits for the upgrade. Routing picks top stories for onboarded users and user
 * education for educating or upgrading ones, while visitors stay here. Build your Zite creates an
 * account in the background, stores its token and user id, and opens the cold start screen.
 */
package com.torvozo.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ViewSwitcher;

import com.AdX.tag.AdXConnect;
import com.google.inject.Inject;
import com.squareup.otto.Bus;
import com.torvozo.R;
import com.torvozo.api.Accounts;
import com.torvozo.api.LoginResponse;
import com.torvozo.api.Profiles;
import com.torvozo.domain.EventService;
import com.torvozo.domain.UserService;
import com.torvozo.linking.MessageDialog;
import com.torvozo.utils.Logger;
import com.torvozo.utils.VoidCallable;

import java.io.IOException;
import java.util.concurrent.Executor;

import roboguice.inject.InjectView;
import roboguice.util.RoboAsyncTask;

public class VisitorActivity extends ZiteActivity implements View.OnClickListener {

    @InjectView(R.id.view_switcher) private ViewSwitcher viewSwitcher;
    @InjectView(R.id.visitor_layout) private View visitorLayout;
    @InjectView(R.id.sign_in) private Button signInButton;
    @InjectView(R.id.build_your_zite) private Button buildYourZite;
    @Inject private Executor executor;
    @Inject private Profiles profiles;
    @Inject private UserService userService;
    @Inject private EventService eventService;
    @Inject private Bus events;
    @Inject private Logger logger;
    /**
     * Handed to the upgrade task in onCreate, or completed directly there when no upgrade is
     * needed; onResume registers the routing callback on it.
     */
    private UpgradingUserApiTask.UpgradingFuture upgrading = new UpgradingUserApiTask.UpgradingFuture();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);


        AdXConnect.getAdXConnectInstance(VisitorActivity.this, userService.isUpgrading(), 0);
        AdXConnect.getAdXConnectEventInstance(VisitorActivity.this, "Launch", "",  "");

        // ColdStartActivity is launched on top, but this activity still goes on with its own setup
        // below.
        if (userService.isColdStarting()) {
            startActivity(new Intent(this, ColdStartActivity.class));
        }
        setContentView(R.layout.visitor);
        // Child 0 stays on screen until the upgrading callback in onResume switches to child 1.
        viewSwitcher.setDisplayedChild(0);

        if (userService.isUpgrading()) {
            UpgradingUserApiTask upgradingUserApiTask = new UpgradingUserApiTask(this, executor, profiles, userService, events);
            upgradingUserApiTask.setFuture(upgrading);
            upgradingUserApiTask.execute();
        } else {
            upgrading.complete();
        }

        signInButton.setOnClickListener(this);
        buildYourZite.setOnClickListener(this);


    }

    @Override
    protected void onResume() {
        super.onResume();
        // Registered again on every resume, always after onCreate has started the upgrade or
        // completed the future.
        upgrading.onCompletion(new VoidCallable() {
            @Override
            public void call() {
                viewSwitcher.setDisplayedChild(1);
                startLaunchActivity();
            }
        });
    }

    private void startLaunchActivity() {

        // Visitors are not moved and keep the sign-in and build buttons; a non-visitor who is
        // neither onboarded, educating nor upgrading also stays here.
        if (!userService.isVisiting()) {
            if (userService.isDoneOnboarding()) {
                visitorLayout.setVisibility(View.INVISIBLE);
                eventService.sectionView("startup", "topstories");
                finishMeAndStart(TopStoriesActivity.class);
            } else if (userService.isEducating() || userService.isUpgrading()) {
                visitorLayout.setVisibility(View.INVISIBLE);
                finishMeAndStart(UserEducationActivity.class);
            }
        }
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.sign_in:
                startActivity(new Intent(this, LoginActivity.class));
                break;
            case R.id.build_your_zite:
                new CreateAccountApiTask(this, executor).execute();
                break;
        }
    }

    /**
     * Finishing after starting removes this screen from the back stack, so Back from the new
     * screen does not come back here.
     */
    private void finishMeAndStart(Class cls) {
        startActivity(new Intent(this, cls));
        finish();
    }

    /**
     * call() runs on the given executor, while onSuccess and onException run on the UI thread. Its
     * own injected userService shadows the activity's field; eventService, logger and showDialog
     * belong to the enclosing activity.
     */
    private class CreateAccountApiTask extends RoboAsyncTask<LoginResponse> {

        @Inject
        Accounts accounts;

        @Inject
        private UserService userService;


        public CreateAccountApiTask(Context context, Executor executor) {
            super(context, executor);
        }

        @Override
        public LoginResponse call() throws Exception {
            return accounts.createAccount();
        }

        @Override
        protected void onSuccess(LoginResponse loginResponse) throws Exception {
            // An error answer made no account, so it is told like a failed request.
            if (!loginResponse.isSuccess()) {
                onException(new IOException("Account creation answered " + loginResponse.getStatusCode()));
                return;
            }
            // The token and user id are stored first, then the cold start screen opens and the
            // createUser event is recorded.
            userService.createAccount(loginResponse.getAccessToken(), loginResponse.getUserId());
            startActivity(new Intent(getContext(), ColdStartActivity.class));
            eventService.createUser();

        }

        @Override
        protected void onException(Exception e) throws RuntimeException {
            // No account was made, e.g. offline: the user is told, and Build can be tapped again.
            logger.i("Error creating account: %s", e.getMessage());
            showDialog(MessageDialog.build(R.string.create_account_error));
        }

    }
}
