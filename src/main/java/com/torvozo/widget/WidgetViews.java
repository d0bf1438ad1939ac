/*
 * Builds remote views from the single widget layout, with helpers that switch between three panels
 * and fill in article text and image. Each use method makes exactly one of the widget, logged-out
 * and loading containers visible and hides the other two, so callers can apply them in any order.
 */
package com.torvozo.widget;

import android.graphics.Bitmap;
import android.view.View;
import android.widget.RemoteViews;

import com.torvozo.R;
import com.torvozo.utils.RelativeTime;

public class WidgetViews extends RemoteViews {
  public WidgetViews(String packageName) {
    super(packageName, R.layout.widget);
  }

  public void useLoggedOutLayout() {
    setViewVisibility(R.id.widget, View.GONE);
    setViewVisibility(R.id.logged_out, View.VISIBLE);
    setViewVisibility(R.id.loading_layout, View.GONE);
  }

  public void useLoggedInLayout() {
    setViewVisibility(R.id.widget, View.VISIBLE);
    setViewVisibility(R.id.logged_out, View.GONE);
    setViewVisibility(R.id.loading_layout, View.GONE);
  }

  public void useLoadingLayout() {
    setViewVisibility(R.id.widget, View.GONE);
    setViewVisibility(R.id.logged_out, View.GONE);
    setViewVisibility(R.id.loading_layout, View.VISIBLE);
  }

  public void setTitleText(String titleText) {
    setTextViewText(R.id.title, titleText);
  }

  public void setSourceText(String sourceText) {
    setTextViewText(R.id.source, sourceText);
  }

  public void setTimeSince(long timestamp, long currenttime) {
    // Current time goes first and the article timestamp second, the reverse of this method's
    // parameter order.
    String timeText = RelativeTime.formatTime(currenttime, timestamp);
    setTextViewText(R.id.timestamp, timeText);
  }

  public void setBackground(Bitmap background) {
    setImageViewBitmap(R.id.image, background);
  }
}
