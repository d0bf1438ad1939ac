/*
 * Serves a LikeButton as an action-bar item's action view and sends the item's default action to
 * the button's click.
 */
package com.torvozo.views;

import android.content.Context;
import android.view.View;

import com.actionbarsherlock.view.ActionProvider;

public class LikeButtonProvider extends ActionProvider {

    private LikeButton likeButton;

    public LikeButtonProvider(Context context) {
        super(context);
    }

    public void setLikeButton(LikeButton likeButton) {
        this.likeButton = likeButton;
    }

    @Override
    public View onCreateActionView() {
        return likeButton;
    }

    @Override
    public boolean onPerformDefaultAction() {
        // Goes through performClick, so the action does nothing until the button has a topic, yet
        // it is still reported as handled.
        likeButton.performClick();
        return true;
    }
}
