/*
 * A JavaScript-enabled WebView that hides its page and shows a separate container when the page
 * asks for a full-screen custom view such as video, then swaps back on hide. init must run before
 * any page loads, since it installs both clients and every callback uses the fields it sets. The
 * chrome client also sets the activity title from the page, hides a loading view once progress
 * passes 60, and asks the user before granting geolocation. The view client lets this WebView load
 * every URL itself and removes itself after the first page finishes.
 */
package com.torvozo.views;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.pm.ActivityInfo;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.GeolocationPermissions;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.torvozo.R;

public class HTML5WebView extends WebView {

    /**
     * Non-null exactly while a custom view is shown; inCustomView and both chrome callbacks rely
     * on this.
     */
    private View mCustomView;
    private Activity mParentActivity;
    private ViewGroup mContentView;
    private ViewGroup mCustomViewContainer;
    private WebChromeClient.CustomViewCallback mCustomViewCallback;

    private MyWebChromeClient mWebChromeClient;

    private Context mActivityContext;
    private View mVideoProgressView;
    private View mLoadingView;

    /**
     * ctx inflates views and builds dialogs and is cast to Activity when a title arrives, so it
     * must be an Activity.
     */
    public void init(Context ctx, Activity parentActivity, ViewGroup contentView, ViewGroup videoView, View loadingView) {

        mContentView = contentView;
        mCustomViewContainer = videoView;
        mActivityContext = ctx;

        mLoadingView = loadingView;
        mWebChromeClient = new MyWebChromeClient();
        mParentActivity = parentActivity;

        setWebChromeClient(mWebChromeClient);
        setWebViewClient(new MyWebViewClient());

        WebSettings webSettings = getSettings();
        webSettings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.NARROW_COLUMNS);
        webSettings.setLoadWithOverviewMode(true);
        webSettings.setJavaScriptEnabled(true);
    }

    public HTML5WebView(Context context) {
        super(context);
    }

    public HTML5WebView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public HTML5WebView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    private class MyWebChromeClient extends WebChromeClient {

        private Bitmap mDefaultVideoPoster;

        @Override
        public void onShowCustomView(View view, CustomViewCallback callback) {
            // The content is hidden before the duplicate check, so a second request while a view
            // is already shown still leaves the content hidden.
            mContentView.setVisibility(View.GONE);

            // Only one custom view at a time; a second request is turned down by reporting its
            // view as hidden straight away.
            if (mCustomView != null) {
                callback.onCustomViewHidden();
                return;
            }

            mCustomViewContainer.addView(view);
            mCustomView = view;
            mCustomViewCallback = callback;
            mCustomViewContainer.setVisibility(View.VISIBLE);

            // Lets the screen rotate with the sensor while the custom view is up; onHideCustomView
            // sets the orientation again.
            mParentActivity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR);
        }

        @Override
        public void onHideCustomView() {

            // Ignores a hide when nothing is shown, for example when hideCustomView is called
            // twice.
            if (mCustomView == null)
                return;

            mCustomView.setVisibility(View.GONE);
            mCustomViewContainer.removeView(mCustomView);
            mCustomView = null;
            mCustomViewContainer.setVisibility(View.GONE);
            // Tells the WebView the custom view was dismissed, after the container has been
            // cleared and hidden.
            mCustomViewCallback.onCustomViewHidden();

            mContentView.setVisibility(View.VISIBLE);

            Resources resources = getResources();
            // The orientation after hiding depends on the should_rotate resource: sensor rotation
            // if true, locked portrait if false. The resource can differ by device configuration.
            boolean shouldRotate = resources.getBoolean(R.bool.should_rotate);
            if (shouldRotate) {
                mParentActivity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR);
            } else {
                mParentActivity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
            }
        }

        @Override
        public Bitmap getDefaultVideoPoster() {
            // Decoded on first request and reused on later calls.
            if (mDefaultVideoPoster == null) {
                mDefaultVideoPoster = BitmapFactory.decodeResource(getResources(), R.drawable.default_video_poster);
            }
            return mDefaultVideoPoster;
        }

        @Override
        public View getVideoLoadingProgressView() {

            // Inflated once with no parent and reused for every video.
            if (mVideoProgressView == null) {
                LayoutInflater inflater = LayoutInflater.from(mActivityContext);
                mVideoProgressView = inflater.inflate(R.layout.video_loading_progress, null);
            }
            return mVideoProgressView;
        }

        @Override
        public void onReceivedTitle(WebView view, String title) {
            ((Activity) mActivityContext).setTitle(title);
        }

        @Override
        public void onProgressChanged(WebView view, int newProgress) {
            // Only progress above 60 hides the loading view: 61 hides it, 60 does not. Nothing in
            // this class shows it again.
            if (newProgress > 60) {
                mLoadingView.setVisibility(View.GONE);
            }
        }

        @Override
        public void onGeolocationPermissionsShowPrompt(final String origin, final GeolocationPermissions.Callback callback) {
            // The prompt shows only the origin. OK grants access, while Cancel or dismissing the
            // dialog denies it. The final false means the choice is not remembered.
            new AlertDialog.Builder(mActivityContext)
                    .setMessage(origin)
                    .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            callback.invoke(origin, true, false);
                        }
                    })
                    .setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            callback.invoke(origin, false, false);
                        }
                    })
                    .setOnCancelListener(new DialogInterface.OnCancelListener() {
                        @Override
                        public void onCancel(DialogInterface dialog) {
                            callback.invoke(origin, false, false);
                        }
                    })
                    .show();
        }
    }

    private class MyWebViewClient extends WebViewClient {

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            // Returning false lets this WebView load every URL itself instead of passing it
            // elsewhere.
            return false;
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            // After the first page finishes this client is removed, so later loads run without
            // these overrides.
            view.setWebViewClient(null);
        }
    }

    public boolean inCustomView() {
        return (mCustomView != null);
    }

    public void hideCustomView() {
        // Goes through the chrome client so a back-out runs the same teardown and orientation
        // reset as a hide started by the page.
        mWebChromeClient.onHideCustomView();
    }
}
