/*
 * Serves an EditButton, set beforehand through setEditButton, as the action view of an action-bar
 * menu item.
 */
package com.torvozo.views;

import android.content.Context;
import android.view.View;

import com.actionbarsherlock.view.ActionProvider;

public class EditButtonProvider extends ActionProvider {

    private EditButton editButton;

    public EditButtonProvider(Context context) {
        super(context);
    }

    public void setEditButton(EditButton editButton) {
        this.editButton = editButton;
    }

    @Override
    public View onCreateActionView() {
        // Returns null if setEditButton was not called before the menu asks for its action view.
        return editButton;
    }
}
