/*
 * Keeps the widget's article rotation (current index, article count and shown count) in default
 * shared preferences, and pushes widget views to AppWidgetManager. A caller gets nextArticleIndex,
 * stores it with setArticleIndex, and later passes that index to updateForExistingArticle, which
 * applies a delayed update only while the index is still current. The update and count methods are
 * synchronized on this instance.
 */
package com.torvozo.widget;

import android.appwidget.AppWidgetManager;
import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.google.inject.Inject;

import javax.inject.Singleton;

/**
 * SynchronizedUpdater serializes widget updates and drops updates for an article
 * that is no longer the current one.
 */
@Singleton
public class SynchronizedUpdater {
    private final SharedPreferences preferences;
    private final AppWidgetManager manager;

    public static final String CURRENT_ARTICLE_COUNT = "article_count";
    public static final String CURRENT_ARTICLE_INDEX = "next_article_index";
    public static final String SHOWN_ARTICLE_COUNT = "shown_article_count";

    @Inject
    public SynchronizedUpdater(Context context) {
        this.preferences = PreferenceManager.getDefaultSharedPreferences(context);
        this.manager = AppWidgetManager.getInstance(context);
    }

    public synchronized void updateForNewArticle(int appWidgetId, WidgetViews views) {
        manager.updateAppWidget(appWidgetId, views);
    }

    public synchronized void updateForExistingArticle(int delayedArticleIndex, int appWidgetId, WidgetViews views) {
        // The default here is 0, so with no stored index, a delayed update for article 0 still
        // goes through.
        int currentArticleIndex = preferences.getInt(CURRENT_ARTICLE_INDEX, 0);
        if (delayedArticleIndex == currentArticleIndex) {
            manager.updateAppWidget(appWidgetId, views);
        }
    }

    public synchronized void setArticleCount(int newArticleCount) {
        // commit writes synchronously before the lock is released.
        preferences.edit().putInt(CURRENT_ARTICLE_COUNT, newArticleCount).commit();
    }

    public int nextArticleIndex() {
        // The default of -1 makes the first computed index (-1 + 1) % count, which is 0.
        int currentArticleIndex = preferences.getInt(CURRENT_ARTICLE_INDEX, -1);
        int nextArticleIndex;
        // After 10 shown articles the rotation restarts at index 0 and the shown counter is reset.
        // Otherwise the index wraps modulo the article count, or is 0 while no count is known.
        if (preferences.getInt(SHOWN_ARTICLE_COUNT, 0) < 10) {
            int articleCount = preferences.getInt(CURRENT_ARTICLE_COUNT, 0);
            // Example: with 5 articles, index 4 becomes (4 + 1) % 5 = 0 and index 2 becomes 3. A
            // count of 0 gives 0 rather than an ArithmeticException from modulo by zero.
            nextArticleIndex = articleCount == 0 ? 0 : (currentArticleIndex + 1) % articleCount;
        } else {
            nextArticleIndex = 0;
            // Restarting the rotation clears the shown count, so another 10 articles follow before
            // the next restart.
            preferences.edit().putInt(SHOWN_ARTICLE_COUNT, 0).commit();
        }
        return nextArticleIndex;
    }

    /**
     * Stores the index and then increases the shown count in a separate commit. Each call counts
     * one shown article toward the restart after 10.
     */
    public void setArticleIndex(int nextArticleIndex) {
        preferences.edit().putInt(CURRENT_ARTICLE_INDEX, nextArticleIndex).commit();
        int numArticles = preferences.getInt(SHOWN_ARTICLE_COUNT, 0);
        preferences.edit().putInt(SHOWN_ARTICLE_COUNT, numArticles + 1).commit();
    }
}
