package com.torvozo;

import com.torvozo.api.Accounts;
import com.torvozo.api.CredentialsStore;
import com.torvozo.api.LoginResponse;
import com.torvozo.api.News;
import com.torvozo.api.Profile;
import com.torvozo.api.Profiles;
import com.torvozo.api.SaveProfileResponse;
import com.torvozo.api.Topic;
import com.torvozo.api.Topics;

import org.junit.Test;

import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** The stand-in server answers the app's own API classes from the state its requests build. */
public class ServerTest extends AppTestCase {

    private static List<String> ids(List<Topic> topics) {
        List<String> ids = new ArrayList<String>();
        for (Topic topic : topics) {
            ids.add(topic.getId());
        }
        return ids;
    }

    @Test
    public void accountsProfilesAndLikesFollowTheRequests() throws Exception {
        LoginResponse login = signedIn(3);
        assertTrue(login.getUserId().contains("_"));
        Topics topics = inject(Topics.class);
        topics.like(new Topic.Builder().withId("food").build());
        topics.like(new Topic.Builder().withId("tennis").build());
        assertEquals(java.util.Arrays.asList("food", "tennis"), ids(topics.yourInterests().getTopics()));
        assertEquals(2, inject(News.class).topStories().getHearts());
        topics.unlike(new Topic.Builder().withId("food").build());
        assertEquals(java.util.Arrays.asList("tennis"), ids(topics.yourInterests().getTopics()));

        Profiles profiles = inject(Profiles.class);
        assertEquals(404, profiles.getProfile().getStatusCode());
        SaveProfileResponse shortPassword = profiles.save(new Profile("Bo", "Reader", "bo@torvozo.example", "123"));
        assertFalse(shortPassword.isSuccess());
        assertEquals("password", shortPassword.getErrorField());
        assertTrue(profiles.save(new Profile("Bo", "Reader", "bo@torvozo.example", "secret9")).isSuccess());
        assertEquals("bo@torvozo.example", profiles.getProfile().getProfile().getEmail());
        assertEquals(200, inject(Accounts.class).login("bo@torvozo.example", "secret9").getStatusCode());
        assertEquals(401, inject(Accounts.class).login("bo@torvozo.example", "wrong").getStatusCode());

        inject(CredentialsStore.class).save("not-a-token", login.getUserId());
        assertEquals(401, topics.yourInterests().getStatusCode());
    }
}
