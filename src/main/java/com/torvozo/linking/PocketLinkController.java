package com.torvozo.linking;

/**
 * Interface for the controller that handles the Pocket account linking. The link flow is a bit more
 * complicated than with other services, so we have to split things up in various methods.
 */
public interface PocketLinkController extends LinkController {
    
    /**
     * Sent as consumer_key on every Pocket OAuth request that PocketAuthClient makes.
     */
    static final String POCKET_CONSUMER_KEY = "YOUR_POCKET_CONSUMER_KEY";

    /** The setting that points Pocket's OAuth pages at another server, e.g. http://127.0.0.1:8080. */
    static final String POCKET_BASE_URL = "torvozo.pocket.base";
    
    /** Exchange the Pocket API request_token for a "real" API token, and link it to our backend. */
    public void getAuthToken();
    /** Hide the spinner used throughout this process. */
    public void hideSpinner();
    /** Set the redirect uri that is sent to Pocket. */
    public void setRedirectUri(String redirectUri);

}
