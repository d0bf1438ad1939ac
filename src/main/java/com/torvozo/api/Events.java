/*
 * Sends analytics events to the server's log endpoint. Every method starts from eventUri, which
 * adds credentials, the event name and the current screen orientation, then appends its own query
 * parameters and posts. The server's answer is discarded and each method returns null as Void, so
 * an error status goes unnoticed while network failures still surface as IOException.
 */
package com.torvozo.api;

import android.content.res.Configuration;
import android.content.res.Resources;
import android.net.Uri;

import com.google.inject.Inject;

import java.io.IOException;

public class Events extends Api {

    /**
     * Read on every event, so the orientation reflects the configuration at send time, not at
     * construction.
     */
    private Resources resources;

    @Inject
    public Events(CredentialsStore credentialsStore, Resources resources) {
        super(credentialsStore);
        this.resources = resources;
    }

    public Void sectionView(String source, String section) throws IOException {
        Uri.Builder event = eventUri("SectionView");
        event.appendQueryParameter("source", source);
        event.appendQueryParameter("section", section);
        post(event);
        return null;
    }

    public Void articleView(String source, String section, String url, boolean webMode) throws IOException {
        Uri.Builder event = eventUri("ArticleView");
        event.appendQueryParameter("source", source);
        event.appendQueryParameter("section", section);
        event.appendQueryParameter("url", url);
        // Encoded as true or false, the same text Boolean.toString gives for the other flags.
        event.appendQueryParameter("webmode", webMode ? "true" : "false");
        post(event);
        return null;
    }

    public Void likeSection(String source, String section, boolean like) throws IOException {
        Uri.Builder event = eventUri("LikeSection");
        event.appendQueryParameter("source", source);
        event.appendQueryParameter("section", section);
        // opinion is true for a like and false otherwise.
        event.appendQueryParameter("opinion", Boolean.toString(like));
        post(event);
        return null;
    }

    public Void addSection(String source, String section, boolean coldStart, boolean addSection) throws IOException {
        Uri.Builder event = eventUri("AddSection");
        event.appendQueryParameter("source", source);
        event.appendQueryParameter("section", section);
        // coldstart and add are sent as independent flags, so all four combinations can reach the
        // server.
        event.appendQueryParameter("coldstart", Boolean.toString(coldStart));
        event.appendQueryParameter("add", Boolean.toString(addSection));
        post(event);
        return null;
    }

    public Void thumb(boolean opinion, String section, String url) throws IOException {
        Uri.Builder event = eventUri("Thumb");
        event.appendQueryParameter("opinion", Boolean.toString(opinion));
        event.appendQueryParameter("section", section);
        event.appendQueryParameter("url", url);
        post(event);
        return null;
    }

    public Void linkService(String service, int suggestedTopics) throws IOException {
        Uri.Builder event = eventUri("LinkService");
        event.appendQueryParameter("service", service);
        // The count travels as decimal text, e.g. 3 becomes suggestedtopics=3.
        event.appendQueryParameter("suggestedtopics", Integer.toString(suggestedTopics));
        post(event);
        return null;
    }

    public Void createUser() throws IOException {
        Uri.Builder event = eventUri("CreateUser");
        post(event);
        return null;
    }

    public Void share(String service, String source, String topicId, String url) throws IOException {
        Uri.Builder event = eventUri("Share");
        event.appendQueryParameter("service", service);
        event.appendQueryParameter("source", source);
        // The topic id is sent under the section parameter, the name the other events use for it.
        event.appendQueryParameter("section", topicId);
        event.appendQueryParameter("url", url);
        post(event);
        return null;
    }

    public Void createProfile(String source) throws IOException {
        Uri.Builder event = eventUri("CreateProfile");
        event.appendQueryParameter("source", source);
        post(event);
        return null;
    }

    private Uri.Builder eventUri(String eventName) {
        // The event name and orientation follow the credential parameters in the query string.
        Uri.Builder eventUri = buildUrlWithCredentials("log", "event");
        eventUri.appendQueryParameter("event", eventName);
        eventUri.appendQueryParameter("orientation", getOrientation());
        return eventUri;
    }

    private String getOrientation() {
        // Any orientation other than landscape, including an undefined one, is reported as
        // portrait.
        return resources.getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE ? "landscape" : "portrait";
    }
}
