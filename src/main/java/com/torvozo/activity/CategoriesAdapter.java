/*
 * Flattens categories into one row list, with a header item (topic null) followed by that
 * category's topic items, and renders each row from one of two layouts. The checked set is kept
 * apart from the rows and holds topics, not positions, so it survives clear() and a re-add. None
 * of these methods call notifyDataSetChanged, so callers must refresh the list after changing rows
 * or checks. Call setListItemLayout before the first topic row is drawn, and restore instance
 * state before any add(category, true) whose checks should be kept.
 */
package com.torvozo.activity;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.TextView;

import com.google.common.collect.ImmutableSet;
import com.google.common.collect.Lists;
import com.google.common.collect.Sets;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.google.inject.Inject;
import com.torvozo.R;
import com.torvozo.api.Category;
import com.torvozo.api.Topic;

import java.util.List;
import java.util.Set;

/**
 * Lists categories as a header row followed by one row per topic. In checkable mode each topic
 * row shows whether the topic is checked; the checked set outlives clear() and is saved in the
 * instance state.
 */
public class CategoriesAdapter extends BaseAdapter {

    /**
     * These view type values double as indexes, so they must stay below getViewTypeCount().
     */
    public static final int VIEW_TYPE_HEADER = 0;
    public static final int VIEW_TYPE_TOPIC = 1;
    public static final String CHECKED_STATE = "categoriesAdapter:checked";

    /**
     * A null topic marks a header row for its category; every other item is one topic of that
     * category.
     */
    public static class ListItem {
        private final Category category;
        private final Topic topic;

        ListItem(Category category, Topic topic) {
            this.category = category;
            this.topic = topic;
        }

        public Category getCategory() {
            return category;
        }

        public Topic getTopic() {
            return topic;
        }
    }

    private final LayoutInflater inflater;
    private final Gson parser = new Gson();
    private final List<ListItem> items = Lists.newArrayList();
    /**
     * Not final because onRestoreInstanceState replaces the whole set. Because Topic equality is
     * by id, one topic listed under two categories is a single entry, and checking it checks both
     * rows.
     */
    private Set<Topic> checkedTopics = Sets.newHashSet();
    /**
     * Layout resource for topic rows. It must contain R.id.title, and also R.id.checkbox when the
     * adapter is checkable.
     */
    private int listItemLayout;
    private boolean checkable;

    @Inject
    public CategoriesAdapter(LayoutInflater inflater) {
        this.inflater = inflater;
    }

    public void setListItemLayout(int listItemLayout) {
        this.listItemLayout = listItemLayout;
    }

    public void setCheckable(boolean checkable) {
        this.checkable = checkable;
    }

    /**
     * Only the rows are dropped; the checked topics stay, so re-adding the same categories shows
     * the same checks.
     */
    public void clear() {
        items.clear();
    }

    public void add(Category category) {
        add(category, false);
    }

    /** With newlyLinked, the topics of a category the server flags as newly linked start checked. */
    public void add(Category category, boolean newlyLinked) {
        // The header goes first, so each category takes 1 + topics rows. For example, A {t1, t2}
        // then B {t2, t3} gives 6 rows: header A, t1, t2, header B, t2, t3.
        items.add(new ListItem(category, null));
        for (Topic topic : category.getTopics()) {
            items.add(new ListItem(category, topic));
            // Both conditions must hold, so the plain add(category) never changes the checked set.
            if (newlyLinked && category.isNewlyLinked()) {
                checkedTopics.add(topic);
            }
        }
    }

    /**
     * Expects a topic row position. Header rows report isEnabled false, so the list does not
     * deliver clicks for them.
     */
    public void toggleTopicChecked(int position) {
        Topic topic = getTopic(position);
        setTopicChecked(topic, !checkedTopics.contains(topic));
    }

    public void setTopicChecked(Topic topic, boolean checked) {
        if (checked) {
            checkedTopics.add(topic);
        } else {
            checkedTopics.remove(topic);
        }
    }

    public int getCheckedCount() {
        return checkedTopics.size();
    }

    /**
     * Returns a snapshot: later checks do not show up in it, and changing it cannot reach the
     * adapter's set.
     */
    public Set<Topic> getCheckedTopics() {
        return ImmutableSet.copyOf(checkedTopics);
    }

    /** The first category listing the topic, or null. */
    public Category getCategory(Topic topic) {
        // The scan runs in row order and compares by topic id, so for t2 in the example above it
        // returns A. Header items never match because their topic is null.
        for (ListItem item : items) {
            if (topic.equals(item.topic)) {
                return item.category;
            }
        }
        return null;
    }

    public Topic getTopic(int position) {
        return items.get(position).topic;
    }

    /**
     * The set is stored as a JSON string under CHECKED_STATE.
     */
    public void onSaveInstanceState(Bundle outState) {
        outState.putString(CHECKED_STATE, parser.toJson(checkedTopics));
    }

    public void onRestoreInstanceState(Bundle savedInstanceState) {
        String checked = savedInstanceState.getString(CHECKED_STATE);
        if (checked != null) {
            // Replaces the set rather than merging it, so checks added before the restore are
            // lost. Restored topics equal the listed ones by id, so their rows show as checked.
            checkedTopics = parser.fromJson(checked, new TypeToken<Set<Topic>>() {}.getType());
        }
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public Object getItem(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Ids are positions, so they change whenever rows are cleared or added.
        return position;
    }

    @Override
    public int getViewTypeCount() {
        return 2;
    }

    @Override
    public int getItemViewType(int position) {
        // Row types follow from whether the topic is null, so a recycled view passed to getView
        // always comes from the same layout as the row it is reused for.
        return items.get(position).topic == null ? VIEW_TYPE_HEADER : VIEW_TYPE_TOPIC;
    }

    @Override
    public boolean isEnabled(int position) {
        return getItemViewType(position) == VIEW_TYPE_TOPIC;
    }

    @Override
    public View getView(int position, View view, ViewGroup parent) {
        ListItem item = items.get(position);
        // The header layout's root view must itself be a TextView, because the whole view is cast
        // to one.
        if (item.topic == null) {
            if (view == null) {
                view = inflater.inflate(R.layout.category_header, parent, false);
            }
            ((TextView) view).setText(item.category.getTitle());
            return view;
        }
        if (view == null) {
            view = inflater.inflate(listItemLayout, parent, false);
        }
        ((TextView) view.findViewById(R.id.title)).setText(item.topic.getName());
        // When not checkable, the layout's checkbox, if any, is never updated.
        if (checkable) {
            ((CheckBox) view.findViewById(R.id.checkbox)).setChecked(checkedTopics.contains(item.topic));
        }
        return view;
    }
}
