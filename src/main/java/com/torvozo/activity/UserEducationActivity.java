/*
 * Shows five onboarding pages in a pager linked to a circle indicator. Each page is a
 * UserEducationFragment given its layout resource id in the "layout" argument. When a page reports
 * completion, the activity opens the profile-saving screen for an upgrading user or top stories
 * otherwise, marks the user as graduated and finishes.
 */
package com.torvozo.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;

import com.google.common.collect.Maps;
import com.google.inject.Inject;
import com.viewpagerindicator.CirclePageIndicator;
import com.torvozo.R;
import com.torvozo.domain.UserService;

import java.util.Map;

import roboguice.inject.InjectView;

public class UserEducationActivity extends ZiteActivity implements UserEducationFragment.OnEducationCompletedListener {

    @Inject private UserService userService;

    @InjectView(R.id.user_education_pager) ViewPager pager;
    @InjectView(R.id.user_education_pager_indicator) CirclePageIndicator indicator;

    @Override protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.user_education);
        pager.setAdapter(new EducationAdapter());
        indicator.setViewPager(pager);
    }

    @Override
    public void onEducationComplete() {
        if(userService.isUpgrading()) {
            // The choice is made before graduate is called, and the activity finishes after
            // starting the next screen.
            SaveProfileActivity.start(UserEducationActivity.this, true, "startupPrompt");
        } else {
            startActivity(new Intent(this, TopStoriesActivity.class));
        }
        userService.graduate();
        finish();
    }

    public class EducationAdapter extends FragmentPagerAdapter {

        /**
         * Maps positions 0 to 4 to page layouts. getCount must stay equal to the number of
         * entries, because an unmapped position returns null and fails when unboxed to int.
         */
        private final Map<Integer, Integer> resourceMap = Maps.newHashMap();

        public EducationAdapter() {
            super(UserEducationActivity.this.getSupportFragmentManager());
            resourceMap.put(0, R.layout.user_education_page_1);
            resourceMap.put(1, R.layout.user_education_page_2);
            resourceMap.put(2, R.layout.user_education_page_3);
            resourceMap.put(3, R.layout.user_education_page_4);
            resourceMap.put(4, R.layout.user_education_page_5);
        }

        @Override
        public Fragment getItem(int position) {
            return newEducationPage(resourceMap.get(position));
        }

        @Override
        public int getCount() {
            return 5;
        }

        private UserEducationFragment newEducationPage(int layout) {
            // The layout id travels in the arguments bundle, which the fragment system keeps when
            // it recreates the fragment.
            Bundle arguments = new Bundle();
            arguments.putInt("layout", layout);
            UserEducationFragment fragment = new UserEducationFragment();
            fragment.setArguments(arguments);
            return fragment;
        }
    }
}
