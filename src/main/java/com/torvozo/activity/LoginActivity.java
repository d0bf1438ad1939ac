/*
 * Sign-in screen that collects an email and password, runs the login in the background, and
 * finishes with RESULT_OK on success. Either the sign-in button or the keyboard's Done action
 * starts a LoginTask. The task logs in, and if the server accepts, it saves the credentials and
 * asks whether this account has launched version 2. onSuccess then completes the login through
 * UserService, or shows the error text and flags any empty field, and onFinally hides the spinner
 * whatever the outcome.
 */
package com.torvozo.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Html;
import android.text.TextUtils;
import android.text.method.PasswordTransformationMethod;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.TextView;

import com.actionbarsherlock.view.MenuItem;
import com.google.inject.Inject;
import com.torvozo.R;
import com.torvozo.api.Accounts;
import com.torvozo.api.LoginResponse;
import com.torvozo.domain.UserService;
import com.torvozo.utils.Logger;
import com.torvozo.views.ErrorEditText;

import java.util.concurrent.Executor;

import roboguice.inject.InjectView;
import roboguice.util.RoboAsyncTask;

public class LoginActivity extends ZiteActivity implements View.OnClickListener {
    @InjectView(R.id.email)
    private ErrorEditText email;
    @InjectView(R.id.password)
    private ErrorEditText password;
    @Inject
    private UserService userService;
    @InjectView(R.id.reset_password)
    private TextView resetPassword;
    @InjectView(R.id.login_error_message)
    private TextView errorMessage;
    @InjectView(R.id.sign_in)
    private Button signIn;

    @Inject
    private Executor executor;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.login);
        setActionBarTitle(R.string.login_title, R.color.white);
        password.setTransformationMethod(new PasswordTransformationMethod());
        password.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView textView, int actionId, KeyEvent keyEvent) {
                // Returning false leaves the event unconsumed, so the editor's default Done
                // handling still runs.
                if (actionId == EditorInfo.IME_ACTION_DONE) {
                    new LoginTask(LoginActivity.this, executor).execute();
                }
                return false;
            }
        });
        signIn.setOnClickListener(this);
        //noinspection deprecation
        resetPassword.setText(Html.fromHtml(getString(R.string.forgot_password)));
        resetPassword.setOnClickListener(this);
        openSoftKeyboard(email);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The action bar's home button closes this screen without a result.
        if (item.getItemId() == android.R.id.home) {
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.sign_in:
                showSpinner();
                new LoginTask(this, executor).execute();
                break;
            case R.id.reset_password:
                startActivity(new Intent(LoginActivity.this, ResetPasswordActivity.class));
                break;
        }
    }

    private class LoginTask extends RoboAsyncTask<LoginResponse> {
        @Inject
        private Accounts api;
        @Inject
        private Logger logger;

        protected LoginTask(Context context, Executor executor) {
            super(context, executor);
        }

        @Override
        public LoginResponse call() throws Exception {
            // On success the credentials are stored here, before the follow-up checkFirstLaunch
            // request, and onSuccess stores them again together with the email through login.
            LoginResponse response = api.login(email.getText().toString(), password.getText().toString());

            if (response.isSuccess()) {
                userService.setCredentials(response.getAccessToken(), response.getUserId());
                boolean hasLaunchedV2 = api.checkFirstLaunch().hasLaunchedVersion2();
                // firstLaunch is the opposite of the server's answer, so an account that has not
                // launched version 2 (false) is marked as a first launch (true).
                response.setFirstLaunch(!hasLaunchedV2);
            }
            return response;
        }

        @Override
        protected void onSuccess(LoginResponse response) throws Exception {
            if (response.isSuccess()) {
                userService.login(response.getAccessToken(), response.getUserId(),
                        email.getText().toString(), response.isFirstLaunch());
                setResultAndFinish(RESULT_OK);
            } else {
                // This path handles a response the server rejected, not an exception. Only empty
                // fields are marked, so a wrong but non-empty email or password gets just the
                // general message.
                errorMessage.setVisibility(View.VISIBLE);
                if (TextUtils.isEmpty(email.getText().toString())) {
                    email.setErrors(true);
                }
                if (TextUtils.isEmpty(password.getText().toString())) {
                    password.setErrors(true);
                }
            }
        }

        @Override
        protected void onFinally() throws RuntimeException {
            // This runs after both the success and the exception paths, so the spinner shown by
            // onClick is always hidden.
            hideSpinner();
        }

        @Override
        protected void onException(Exception e) throws RuntimeException {
            // Exceptions are only logged at info level with their message, and the screen shows no
            // error for them.
            logger.i("Error logging in: %s", e.getMessage());
        }
    }
}
