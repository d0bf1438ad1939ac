package com.torvozo;

import android.content.Intent;
import android.widget.ViewSwitcher;

import com.torvozo.activity.VisitorActivity;

import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

public class OnboardingTest extends AppTestCase {

    @Test
    public void newUserSeesTheVisitorScreen() throws Exception {
        VisitorActivity visitor = start(VisitorActivity.class, new Intent());
        ViewSwitcher switcher = (ViewSwitcher) visitor.findViewById(R.id.view_switcher);
        assertEquals(1, switcher.getDisplayedChild());
        assertTrue(visibleTexts(visitor.getWindow().getDecorView()).contains("Sign in"));
    }
}
