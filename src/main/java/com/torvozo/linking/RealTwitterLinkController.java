/*
 * Links an account from the Android AccountManager to the backend by username. link uses the first
 * account of the Twitter account type when one exists. Otherwise it asks AccountManager to add
 * one, which shows that account type's own sign-in from the activity, then links the name it
 * returns. Services.linkTwitter runs on a background task and reports onLinkCompleted with
 * "twitter" on success.
 */
package com.torvozo.linking;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.accounts.AccountManagerCallback;
import android.accounts.AccountManagerFuture;
import android.accounts.AuthenticatorException;
import android.app.Activity;
import android.content.Context;
import android.os.Bundle;

import com.google.inject.Inject;
import com.torvozo.api.Services;

import java.util.concurrent.Executor;

import roboguice.util.RoboAsyncTask;

public class RealTwitterLinkController implements TwitterLinkController {

    private LinkListener listener;

    // Injected fields
    private final Activity activity;
    private final Executor executor;
    private Services api;
    
    @Inject
    public RealTwitterLinkController(Activity activity, Executor executor,
            Services api) {
        this.activity = activity;
        this.executor = executor;
        this.api = api;
	}
    
    @Override
	public void setListener(LinkListener listener) {

        this.listener = listener;

    }

    @Override
	public void link() {

        final AccountManager am = AccountManager.get(activity);
        Account[] accounts = am.getAccountsByType("com.twitter.android.auth.login");
        // With several matching accounts only the first, in AccountManager's order, is linked.
        if (accounts.length > 0) {
            linkAccount(accounts[0]);
        } else {
            addAndLinkAccount(am);
        }

    }

    private void addAndLinkAccount(final AccountManager am) {

        // The nulls mean no required features and no options. Passing the activity lets
        // AccountManager start the sign-in screen itself, and a null handler runs the callback on
        // the main thread.
        am.addAccount("com.twitter.android.auth.login", "com.twitter.android.oauth.token", null, null, activity, new AccountManagerCallback<Bundle>() {
            @Override
            public void run(AccountManagerFuture<Bundle> future) {
                try {
                    Bundle b = future.getResult();
                    String username = b.getString(AccountManager.KEY_ACCOUNT_NAME);
                    new LinkTwitterApiTask(activity, executor, username).execute();
                } catch (AuthenticatorException ae) {
                    // An AuthenticatorException, such as no authenticator for this account type,
                    // is reported as the service not being installed.
                    listener.onLinkServiceNotInstalled("twitter");
                } catch (Exception e) {
                }
            }
        }, null);

    }

    private void linkAccount(Account account) {

        new LinkTwitterApiTask(activity, executor, account.name).execute();

    }

    private class LinkTwitterApiTask extends RoboAsyncTask<Void> {

        private final String username;

        public LinkTwitterApiTask(Context context, Executor executor, String username) {
            super(context, executor);
            this.username = username;
        }

        @Override
        public Void call() throws Exception {
            return api.linkTwitter(username);
        }

        @Override
        protected void onSuccess(Void v) throws Exception {
            listener.onLinkCompleted("twitter");
        }

    }


}
