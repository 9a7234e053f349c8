package com.facebook;

/**
 * Stand-in for the Facebook SDK's answer to a Graph request: an error, or the id of what was made.
 */
public class GraphResponse {

    private final FacebookRequestError error;
    private final String id;

    GraphResponse(FacebookRequestError error, String id) {
        this.error = error;
        this.id = id;
    }

    public FacebookRequestError getError() {
        return error;
    }

    public String getId() {
        return id;
    }
}
