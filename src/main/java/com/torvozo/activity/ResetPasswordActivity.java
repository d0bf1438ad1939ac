/*
 * Lets a user request a password reset by email. Tapping the button sends the field's text to the
 * profiles API in the background. A 200 response shows a confirmation dialog whose dismissal
 * closes the activity, a 400 response shows an invalid-email message, and any other status shows a
 * general error; each error message hides itself after three seconds.
 */
package com.torvozo.activity;

import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.EditText;

import com.actionbarsherlock.view.MenuItem;
import com.google.inject.Inject;
import com.torvozo.R;
import com.torvozo.api.Profiles;
import com.torvozo.api.SaveProfileResponse;
import com.torvozo.linking.MessageDialog;
import com.torvozo.views.ZiteButton;
import com.torvozo.views.ZiteTextView;

import org.apache.http.HttpStatus;

import java.util.concurrent.Executor;

import roboguice.inject.InjectView;
import roboguice.util.RoboAsyncTask;

public class ResetPasswordActivity extends ZiteActivity implements View.OnClickListener, DialogInterface.OnDismissListener {

  @InjectView(R.id.reset_password) private ZiteButton resetPassword;
  @InjectView(R.id.email_field) private EditText emailField;
  @InjectView(R.id.error_message) private ZiteTextView errorMessage;
  @Inject private Executor executor;

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.reset_password);
    setActionBarTitle(R.string.reset_password_title, R.color.white);
    resetPassword.setOnClickListener(this);
    openSoftKeyboard(emailField);
  }

  @Override
  public boolean onOptionsItemSelected(MenuItem item) {
    // Only the up button is handled here; other items return false without reaching the
    // superclass.
    boolean result = true;
    switch(item.getItemId()) {
      case android.R.id.home:
        finish();
        break;
      default:
        result = false;
        break;
    }
    return result;
  }

  @Override
  public void onClick(View view) {
    // Reads the field at tap time and sends it as typed, with no local validation.
    new ResetPasswordApiTask(this, executor, emailField.getText().toString()).execute();
  }

  @Override
  public void onDismiss(DialogInterface dialog) {
    finish();
  }

  private class ResetPasswordApiTask extends RoboAsyncTask<SaveProfileResponse> {

    @Inject private Profiles api;

    private final String email;

    private ResetPasswordApiTask(Context context, Executor executor, String email) {
      super(context, executor);
      this.email = email;
    }


    @Override
    public SaveProfileResponse call() throws Exception {
      return api.resetPassword(email);
    }

    @Override
    protected void onSuccess(SaveProfileResponse response) throws Exception {
      switch(response.getStatusCode()) {
        case HttpStatus.SC_OK:
          MessageDialog dialog = MessageDialog.build(R.string.reset_password_message);
          // The task's context is the activity passed in onClick, hence the cast to register it as
          // the dismiss listener.
          dialog.setOnDismissListener((ResetPasswordActivity) context);
          showDialog(dialog);
          break;
        case HttpStatus.SC_BAD_REQUEST:
          showError(R.string.reset_password_invalid);
          break;
        default:
          showError(R.string.reset_password_error);
      }
    }

    /**
     * Shows the message and posts a hide 3000 ms later; the new Handler binds to the calling
     * thread's looper, which is the UI thread when called from onSuccess.
     */
    private void showError(int errorText) {
      errorMessage.setVisibility(View.VISIBLE);
      errorMessage.setText(errorText);
      Handler handler = new Handler();
      handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                errorMessage.setVisibility(View.GONE);
            }
        }, 3000);
    }

  }

}
