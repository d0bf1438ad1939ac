/*
 * Sign-up screen that collects name, email and password, checks them locally, and saves a new
 * profile through the API in the background. During onboarding education it shows a step-two
 * dialog; otherwise the button reads "Save Profile". Callers decide through the "allowSkip" extra
 * whether the skip and sign-in buttons are offered, and they pass a "source" that is logged when a
 * profile is created. Saving, skipping and signing in through LoginActivity all complete sign-up
 * through finishSignUp.
 */
package com.torvozo.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.Html;
import android.text.method.LinkMovementMethod;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.TextView;

import com.actionbarsherlock.view.MenuItem;
import com.google.inject.Inject;
import com.torvozo.R;
import com.torvozo.api.Profile;
import com.torvozo.api.ProfileStore;
import com.torvozo.api.Profiles;
import com.torvozo.api.SaveProfileResponse;
import com.torvozo.domain.EventService;
import com.torvozo.domain.UserService;
import com.torvozo.views.ErrorEditText;

import java.util.concurrent.Executor;

import roboguice.inject.InjectView;
import roboguice.util.RoboAsyncTask;

public class SaveProfileActivity extends ZiteActivity implements View.OnClickListener {

  /**
   * Request code for LoginActivity; a RESULT_OK reply counts as finished sign-up.
   */
  public static final int REQUEST_SIGN_IN = 1;

  @InjectView(R.id.save_profile) private Button saveButton;
  @InjectView(R.id.first_name_field) private ErrorEditText firstName;
  @InjectView(R.id.last_name_field) private ErrorEditText lastName;
  @InjectView(R.id.email_field) private ErrorEditText email;
  @InjectView(R.id.password_field) private ErrorEditText password;
  @InjectView(R.id.errors) private TextView errors;
  @InjectView(R.id.privacy_policy) private TextView privacy;
  @InjectView(R.id.skip) private Button skip;
  @InjectView(R.id.sign_in) private ImageButton signIn;
  @Inject Executor executor;
  @Inject private InputMethodManager inputMethodManager;
  @Inject private UserService userService;
  private ProgressDialogFragment dialog;

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setActionBarTitle(R.string.signup_title, R.color.white);
    setContentView(R.layout.save_profile);
    saveButton.setOnClickListener(this);
    signIn.setOnClickListener(this);
    skip.setOnClickListener(this);
    privacy.setMovementMethod(LinkMovementMethod.getInstance());
    // Each name field's watcher clears the other name field's flag, since a name error marks both
    // fields.
    firstName.addTextChangedListener(new ClearErrorsWatcher(lastName));
    lastName.addTextChangedListener(new ClearErrorsWatcher(firstName));
    if (userService.isEducating()) {
      privacy.setText(Html.fromHtml(getString(R.string.privacy_policy)));
      ColdStartDialogFragment dialog = ColdStartDialogFragment.build(getString(R.string.step_2),
              getString(R.string.step_2_instructions), R.drawable.divider_person,
              getString(R.string.step_2_description));
      showDialog(dialog);
    } else {
      saveButton.setText("Save Profile");
      privacy.setText(Html.fromHtml(getString(R.string.privacy_policy_save_profile)));
    }

    // A missing extra defaults to true, so skipping is allowed unless the caller forbids it; when
    // it is forbidden, the button row and its divider are hidden and the keyboard opens on the
    // first name.
    boolean allowSkip = getIntent().getBooleanExtra("allowSkip", true);
    if (!allowSkip) {
      findViewById(R.id.buttons).setVisibility(View.GONE);
      findViewById(R.id.buttons_divider).setVisibility(View.GONE);
      openSoftKeyboard(firstName);
    }
  }


  @Override
  public void onClick(View view) {
    switch (view.getId()) {
      case R.id.sign_in:
        startActivityForResult(new Intent(this, LoginActivity.class), REQUEST_SIGN_IN);
        break;
      case R.id.save_profile:
        signUp();
        break;
      case R.id.skip:
        finishSignUp();
        break;
      default:
        break;
    }
  }

  @Override
  public boolean onOptionsItemSelected(MenuItem item) {
    boolean result = true;
    switch(item.getItemId()) {
      case android.R.id.home:
        finish();
        break;
      default:
        result = super.onOptionsItemSelected(item);
    }
    return result;
  }

  @Override
  protected void onActivityResult(int requestCode, int resultCode, Intent data) {
    // Other results, such as leaving login without success, keep the user on this screen.
    if (requestCode == REQUEST_SIGN_IN && resultCode == RESULT_OK) {
      finishSignUp();
    }
  }

  /**
   * Once onboarding is done, starts top stories in a new, cleared task so back does not return
   * here; during onboarding it instead returns RESULT_OK to the caller.
   */
  private void finishSignUp() {
    if (userService.isDoneOnboarding()) {
      finish();
      Intent intent = new Intent(this, TopStoriesActivity.class);
      intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_CLEAR_TASK);
      startActivity(intent);
    } else {
      setResultAndFinish(RESULT_OK);
    }
  }

  private void signUp() {
    // Posted, so the keyboard is hidden after the current click handling returns.
    new Handler().post(new Runnable() {
      @Override
      public void run() {
        inputMethodManager.hideSoftInputFromWindow(firstName.getWindowToken(), 0);
      }
    });
    Profile profile = new Profile(
            ((TextView)findViewById(R.id.first_name_field)).getText().toString(),
            ((TextView)findViewById(R.id.last_name_field)).getText().toString(),
            ((TextView)findViewById(R.id.email_field)).getText().toString(),
            ((TextView)findViewById(R.id.password_field)).getText().toString());
    // A valid profile shows a progress dialog before the request, which SignUpTask.onFinally later
    // dismisses.
    if (profile.isValid()) {
      dialog = new ProgressDialogFragment();
      showDialog(dialog);
      new SignUpTask(this, executor, profile).execute();
    } else {
      // Checks run name, then email, then password, and each failing one overwrites the message,
      // so the last failure is shown while every failing field stays flagged; e.g. a bad name and
      // a bad password show the password message with both name fields and the password field
      // marked.
      errors.setVisibility(View.VISIBLE);
      if (!profile.isNameValid()) {
        firstName.setErrors(true);
        lastName.setErrors(true);
        errors.setText(getString(R.string.save_profile_name_error));
      }
      if (!profile.isEmailValid()) {
        email.setErrors(true);
        errors.setText(getString(R.string.save_profile_email_error));
      }
      if (!profile.isPasswordValid()) {
        password.setErrors(true);
        errors.setText(getString(R.string.save_profile_password_error));
      }
    }
  }


  public static void start(Context context, boolean allowSkip, String source) {
    Intent intent = intentFor(context, allowSkip, source);
    context.startActivity(intent);
  }

  /**
   * Builds the intent without starting it, for callers that start it themselves, e.g. for a
   * result.
   */
  public static Intent intentFor(Context context, boolean allowSkip, String source) {
    Intent intent = new Intent(context, SaveProfileActivity.class);
    intent.putExtra("allowSkip", allowSkip);
    intent.putExtra("source", source);
    return intent;
  }

  private class SignUpTask extends RoboAsyncTask<SaveProfileResponse> {

    private final Profile profile;
    @Inject Profiles api;
    @Inject private ProfileStore profileStore;
    @Inject EventService events;

    public SignUpTask(Context context, Executor executor, Profile profile) {
      super(context, executor);
      this.profile = profile;
    }

    @Override
    public SaveProfileResponse call() throws Exception {
      return api.save(this.profile);
    }

    @Override
    protected void onSuccess(SaveProfileResponse response) throws Exception {
      super.onSuccess(response);
      // On success the screen finishes first, then the email is stored locally and a
      // profile-created event is logged with the caller's "source" extra.
      if (response.isSuccess()) {
        finishSignUp();
        profileStore.save(profile.getEmail());
        events.createProfile(getIntent().getStringExtra("source"));
      } else {
        // On failure the server's message is shown and the field it names is flagged; an email
        // error that needs sign-in also reveals the sign-in button.
        errors.setVisibility(View.VISIBLE);
        errors.setText(response.getErrorMessage());
        if ("email".equals(response.getErrorField())) {
          email.setErrors(true);
          if (response.requiresSignIn()) {
            signIn.setVisibility(View.VISIBLE);
          }
        } else if ("password".equals(response.getErrorField())) {
          password.setErrors(true);
        }
      }
    }

    @Override
    protected void onFinally() throws RuntimeException {
      dialog.dismiss();
    }

  }

  /**
   * Watches one field's text and clears the error flag of the other field given at construction.
   */
  private class ClearErrorsWatcher extends TextChangeListener {

    private final ErrorEditText field;

    public ClearErrorsWatcher(ErrorEditText field) {
      this.field = field;
    }

    @Override
    public void afterTextChanged(Editable editable) {
      field.setErrors(false);
    }

  }

}
