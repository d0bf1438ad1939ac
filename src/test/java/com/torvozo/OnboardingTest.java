/*
 * Walks users through onboarding against the test server. It covers launch routing by the stored
 * onboardingState, account creation, the five-topic cold start, profile saving, user education,
 * login, password reset and the upgrade of a v1 sign-in. After each action, tests read UserService
 * to check which stage the user reached, and read the server account for what was saved. Steps
 * inside a test build on one another: later steps reuse the server account, preferences and field
 * text left by earlier ones.
 */
package com.torvozo;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.ViewSwitcher;

import android.support.v4.app.DialogFragment;
import android.support.v4.view.ViewPager;

import com.torvozo.activity.CategoriesAdapter;
import com.torvozo.activity.LoginActivity;
import com.torvozo.activity.ResetPasswordActivity;
import com.torvozo.activity.ColdStartActivity;
import com.torvozo.activity.SaveProfileActivity;
import com.torvozo.activity.TopStoriesActivity;
import com.torvozo.activity.UserEducationActivity;
import com.torvozo.activity.VisitorActivity;
import com.torvozo.api.CredentialsStore;
import com.torvozo.api.ProfileStore;
import com.torvozo.api.Profile;
import com.torvozo.api.LoginResponse;
import com.torvozo.api.Topic;
import com.torvozo.domain.UserService;
import com.torvozo.linking.MessageDialog;
import com.torvozo.server.NewsServer;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class OnboardingTest extends AppTestCase {

    @Test
    public void launchRoutesEachUserToTheirScreen() throws Exception {
        VisitorActivity visitor = start(VisitorActivity.class, new Intent());
        // With no one signed in, the switcher shows child 1, the visitor layout with its sign-in
        // choice, and nothing else is started.
        assertEquals(1, ((ViewSwitcher) visitor.findViewById(R.id.view_switcher)).getDisplayedChild());
        assertTrue(visibleTexts(visitor.findViewById(R.id.visitor_layout)).contains("Sign in"));
        assertNull(nextStarted());

        // After signedIn(3) a launch goes straight to top stories and logs a SectionView with
        // source startup.
        signedIn(3);
        start(VisitorActivity.class, new Intent());
        assertEquals(TopStoriesActivity.class.getName(), nextStarted().getComponent().getClassName());
        assertEquals("startup", event("SectionView").get("source"));

        // commit() writes at once, so the next launch already reads the new state: 2 routes to
        // education and 1 to the cold start.
        prefs().edit().putInt("onboardingState", 2).commit();
        start(VisitorActivity.class, new Intent());
        assertEquals(UserEducationActivity.class.getName(), nextStarted().getComponent().getClassName());

        prefs().edit().putInt("onboardingState", 1).commit();
        start(VisitorActivity.class, new Intent());
        assertEquals(ColdStartActivity.class.getName(), nextStarted().getComponent().getClassName());
    }

    @Test
    public void buildCreatesAnAccountAndStartsTheColdStart() throws Exception {
        VisitorActivity visitor = start(VisitorActivity.class, new Intent());
        // Offline, the user is told and stays to try again.
        server.stop();
        visitor.findViewById(R.id.build_your_zite).performClick();
        waitFor(() -> visitor.getSupportFragmentManager().findFragmentByTag("dialog") instanceof MessageDialog);
        // The dialog's text must be the create-account error string, and no screen may open until
        // the retry.
        assertEquals(visitor.getString(R.string.create_account_error),
                shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
        assertNull(nextStarted());
        serve();
        visitor.findViewById(R.id.build_your_zite).performClick();
        assertEquals(ColdStartActivity.class.getName(), waitForStarted().getComponent().getClassName());
        // A successful build stores credentials and leaves UserService in the cold-start stage.
        assertTrue(inject(CredentialsStore.class).hasCredentials());
        assertTrue(inject(UserService.class).isColdStarting());
        event("CreateUser");
    }

    @Test
    public void coldStartNeedsFiveTopicsAndLikesAndBookmarksThem() throws Exception {
        LoginResponse login = signedIn(1);
        // Built through a controller so recreate() can show the picks survive a configuration
        // change.
        ActivityController<ColdStartActivity> controller = Robolectric.buildActivity(ColdStartActivity.class, new Intent()).setup();
        ListView list = (ListView) controller.get().findViewById(R.id.topics);
        waitFor(() -> list.getAdapter().getCount() > 1);
        TextView instruction = (TextView) controller.get().findViewById(R.id.instruction);
        Button done = (Button) controller.get().findViewById(R.id.done);
        assertEquals(controller.get().getString(R.string.build_zite_instruction), instruction.getText().toString());
        // Position 1 is the first category header, News; topic rows follow it.
        assertEquals("News", ((CategoriesAdapter.ListItem) list.getItemAtPosition(1)).getCategory().getTitle());

        // Five rows are picked. Position 5 is skipped, so only these five topic rows are clicked.
        int[] topicRows = {2, 3, 4, 6, 7};
        for (int i = 0; i < topicRows.length; i++) {
            list.performItemClick(null, topicRows[i], 0);
            // Done is enabled only on the fifth pick (i == 4). After the first pick the text
            // counts down from five to "Pick 4 more."
            assertEquals(i == 4, done.isEnabled());
            if (i == 0) {
                assertEquals("Pick 4 more.", instruction.getText().toString());
            }
        }
        assertEquals(controller.get().getString(R.string.build_zite_done), instruction.getText().toString());

        // Recreating must keep all five picks, so Done is still enabled on the new instance.
        controller.recreate();
        ColdStartActivity restored = controller.get();
        assertTrue(restored.findViewById(R.id.done).isEnabled());
        // Opening search hides the topics list, and collapsing it must show the list again before
        // Done is tapped.
        shadowOf(restored).clickMenuItem(R.id.search);
        waitFor(() -> !restored.findViewById(R.id.topics).isShown());
        restored.onSearchViewCollapsed();
        waitFor(() -> restored.findViewById(R.id.topics).isShown());
        restored.findViewById(R.id.done).performClick();

        // Done moves the user to saving a profile and marks the education stage.
        assertEquals(SaveProfileActivity.class.getName(), waitForStarted().getComponent().getClassName());
        assertTrue(inject(UserService.class).isEducating());
        NewsServer.Account account = server.getAccount(login.getAccessToken());
        // Each of the five picks becomes both a bookmark and a like on the server account.
        waitFor(() -> account.bookmarks.size() == 5 && account.likes.size() == 5);
        // Every pick logs its own AddSection flagged as cold start and carrying a source, five in
        // all.
        waitFor(() -> server.getEvents().stream().filter(e -> "AddSection".equals(e.get("event"))
                && "true".equals(e.get("coldstart")) && e.get("source") != null).count() == 5);
    }

    @Test
    public void aTopicFoundBySearchIsAddedUnderSearchAndChecked() throws Exception {
        signedIn(1);
        ColdStartActivity activity = start(ColdStartActivity.class, new Intent());
        ListView list = (ListView) activity.findViewById(R.id.topics);
        waitFor(() -> list.getAdapter().getCount() > 1);

        // The query is passed straight to the listener, and "open" must match exactly one topic.
        activity.onQueryTextChange("open");
        ListView results = (ListView) activity.findViewById(R.id.search_result_topics);
        waitFor(() -> results.getAdapter().getCount() == 1);
        results.performItemClick(null, 0, 0);

        // A topic picked from search goes under a new Search header at position 1, with the topic
        // right below it.
        CategoriesAdapter.ListItem header = (CategoriesAdapter.ListItem) list.getItemAtPosition(1);
        assertEquals("Search", header.getCategory().getTitle());
        Topic found = ((CategoriesAdapter.ListItem) list.getItemAtPosition(2)).getTopic();
        assertEquals("open-source", found.getId());
        // The searched topic counts as a pick, so one of five is done.
        assertEquals("Pick 4 more.", ((TextView) activity.findViewById(R.id.instruction)).getText().toString());
    }

    private static void type(Activity activity, int field, String text) {
        ((EditText) activity.findViewById(field)).setText(text);
    }

    private static int textColor(Activity activity, int field) {
        // Validation marks bad fields by turning their text red, so the current color is what the
        // tests compare.
        return ((TextView) activity.findViewById(field)).getCurrentTextColor();
    }

    @Test
    public void saveProfileValidatesSavesAndReportsServerErrors() throws Exception {
        // The first signed-in account saves a profile with this email, so the second account below
        // finds the address taken.
        LoginResponse taken = signedIn(3);
        inject(com.torvozo.api.Profiles.class).save(new Profile("Ann", "Other", "ann@torvozo.example", "secret1"));
        LoginResponse login = signedIn(2);
        // The "coldstart" source given here comes back as the source of the CreateProfile event.
        Intent intent = SaveProfileActivity.intentFor(app(), true, "coldstart");
        SaveProfileActivity activity = start(SaveProfileActivity.class, intent);
        assertNotNull(activity.getSupportFragmentManager().findFragmentByTag("dialog"));
        int red = activity.getResources().getColor(R.color.red);

        // Only an invalid email is entered, so the first name, email and password fields all turn
        // red. The error line shows the password message.
        type(activity, R.id.email_field, "not an email");
        activity.findViewById(R.id.save_profile).performClick();
        TextView errors = (TextView) activity.findViewById(R.id.errors);
        assertEquals(activity.getString(R.string.save_profile_password_error), errors.getText().toString());
        assertEquals(red, textColor(activity, R.id.first_name_field));
        assertEquals(red, textColor(activity, R.id.email_field));
        assertEquals(red, textColor(activity, R.id.password_field));

        // Every field is now valid, but the email belongs to the other account, so the server
        // rejects it. The sign-in button appears, and the email field turns red.
        type(activity, R.id.first_name_field, "Bo");
        type(activity, R.id.last_name_field, "Reader");
        type(activity, R.id.email_field, "ann@torvozo.example");
        type(activity, R.id.password_field, "secret2");
        activity.findViewById(R.id.save_profile).performClick();
        waitFor(() -> activity.findViewById(R.id.sign_in).getVisibility() == View.VISIBLE);
        assertTrue(errors.getText().toString().contains("already"));
        assertEquals(red, textColor(activity, R.id.email_field));

        activity.findViewById(R.id.sign_in).performClick();
        assertEquals(LoginActivity.class.getName(), nextStarted().getComponent().getClassName());

        // Only the email changes; the names and password typed above stay and are sent with it.
        type(activity, R.id.email_field, "bo@torvozo.example");
        activity.findViewById(R.id.save_profile).performClick();
        waitFor(activity::isFinishing);
        // A save returns RESULT_OK and finishes, after storing the new email on the server and in
        // ProfileStore.
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        assertEquals("bo@torvozo.example", server.getAccount(login.getAccessToken()).email);
        assertEquals("bo@torvozo.example", inject(ProfileStore.class).getProfileEmail());
        assertEquals("coldstart", event("CreateProfile").get("source"));

        // The same intent is reused, and skip finishes at once without saving.
        SaveProfileActivity skipped = start(SaveProfileActivity.class, intent);
        skipped.findViewById(R.id.skip).performClick();
        assertTrue(skipped.isFinishing());
    }

    @Test
    public void profileRulesNeedBothNamesAnEmailAndSixCharacters() {
        assertTrue(new Profile("A", "B", "a@b.co", "123456").isValid());
        // A name made only of a space counts as blank.
        assertFalse(new Profile("A", " ", "a@b.co", "123456").isNameValid());
        // The email must have a dot after the @ and no trailing space, so "a@b" and the
        // trailing-space address both fail.
        assertFalse(new Profile("A", "B", "a@b", "123456").isEmailValid());
        assertFalse(new Profile("A", "B", "a@b.co ", "123456").isEmailValid());
        // Five characters is one short of the six the password needs, and isValid fails with it.
        assertFalse(new Profile("A", "B", "a@b.co", "12345").isPasswordValid());
        assertFalse(new Profile("A", "B", "a@b.co", "12345").isValid());
    }

    @Test
    public void finishingTheEducationGraduatesTheUser() throws Exception {
        signedIn(2);
        UserEducationActivity activity = start(UserEducationActivity.class, new Intent());
        ViewPager pager = (ViewPager) activity.findViewById(R.id.user_education_pager);
        assertEquals(5, pager.getAdapter().getCount());
        // Jumps straight to the last of the five pages without animation; its Done button exists
        // only once that page is built.
        pager.setCurrentItem(4, false);
        waitFor(() -> activity.findViewById(R.id.done) != null);
        activity.findViewById(R.id.done).performClick();
        assertEquals(TopStoriesActivity.class.getName(), nextStarted().getComponent().getClassName());
        // Done on the last page marks onboarding finished, opens top stories and closes the
        // education screen.
        assertTrue(inject(UserService.class).isDoneOnboarding());
        assertTrue(activity.isFinishing());
    }

    @Test
    public void loginSignsInOrShowsTheError() throws Exception {
        LoginActivity activity = start(LoginActivity.class, new Intent());
        type(activity, R.id.email, "reader@torvozo.example");
        type(activity, R.id.password, "wrong");
        activity.findViewById(R.id.sign_in).performClick();
        // A wrong password shows the error and stores no credentials.
        waitFor(() -> activity.findViewById(R.id.login_error_message).getVisibility() == View.VISIBLE);
        assertFalse(inject(CredentialsStore.class).hasCredentials());

        type(activity, R.id.email, "");
        activity.findViewById(R.id.sign_in).performClick();
        // An empty email is marked red instead of being sent.
        waitFor(() -> textColor(activity, R.id.email) == activity.getResources().getColor(R.color.red));

        type(activity, R.id.email, "reader@torvozo.example");
        type(activity, R.id.password, "secret1");
        ((EditText) activity.findViewById(R.id.password)).onEditorAction(EditorInfo.IME_ACTION_DONE);
        waitFor(activity::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        assertTrue(inject(CredentialsStore.class).hasCredentials());
        assertEquals("reader@torvozo.example", inject(ProfileStore.class).getProfileEmail());
        // A fresh login here leaves the user in the education stage.
        assertTrue("a first launch on v2 educates", inject(UserService.class).isEducating());
    }

    @Test
    public void resetPasswordAnswersEachStatus() throws Exception {
        ActivityController<ResetPasswordActivity> controller = Robolectric.buildActivity(ResetPasswordActivity.class, new Intent()).setup();
        ResetPasswordActivity activity = controller.get();
        TextView error = (TextView) activity.findViewById(R.id.error_message);
        // An address with no @ fails the format check, and an unknown address fails on the server.
        // Each shows its own message.
        type(activity, R.id.email_field, "nobody");
        activity.findViewById(R.id.reset_password).performClick();
        waitFor(() -> activity.getString(R.string.reset_password_invalid).equals(error.getText().toString()));

        type(activity, R.id.email_field, "nobody@torvozo.example");
        activity.findViewById(R.id.reset_password).performClick();
        waitFor(() -> activity.getString(R.string.reset_password_error).equals(error.getText().toString()));

        type(activity, R.id.email_field, "reader@torvozo.example");
        activity.findViewById(R.id.reset_password).performClick();
        // A known address shows a confirmation dialog instead of an error.
        waitFor(() -> activity.getSupportFragmentManager().findFragmentByTag("dialog") != null);
        // After a rotation the confirmation still closes the screen.
        ResetPasswordActivity rotated = controller.recreate().get();
        ((DialogFragment) rotated.getSupportFragmentManager().findFragmentByTag("dialog")).dismiss();
        waitFor(rotated::isFinishing);
    }

    @Test
    public void aV1UserIsUpgradedOrLoggedOutWhenTheCallFails() throws Exception {
        // The v1 sign-in lives in the "General" preferences under UserID and AccessToken. Writing
        // those alone makes UserService report an upgrade.
        LoginResponse v1 = inject(com.torvozo.api.Accounts.class).login("reader@torvozo.example", "secret1");
        app().getSharedPreferences("General", 0).edit().putString("UserID", v1.getUserId())
                .putString("AccessToken", v1.getAccessToken()).commit();
        assertTrue(inject(UserService.class).isUpgrading());
        start(VisitorActivity.class, new Intent());
        // A launch with a v1 sign-in upgrades the user, sends them to education and fills in the
        // profile email.
        assertEquals(UserEducationActivity.class.getName(), waitForStarted().getComponent().getClassName());
        assertTrue(inject(UserService.class).isEducating());
        assertEquals("reader@torvozo.example", inject(ProfileStore.class).getProfileEmail());

        // The state is removed so the next launch tries the upgrade again, now with the server
        // down.
        prefs().edit().remove("onboardingState").commit();
        server.stop();
        start(VisitorActivity.class, new Intent());
        // A failed upgrade call clears the credentials and leaves the user as a visitor.
        waitFor(() -> !inject(CredentialsStore.class).hasCredentials());
        assertTrue(inject(UserService.class).isVisiting());
    }
}
