// Stand-in for the Facebook SDK's GraphResponse: a Graph request's answer (null object on error).
package com.facebook;

import org.json.JSONObject;

public final class GraphResponse {
    private final JSONObject object;
    private final FacebookException error;

    GraphResponse(JSONObject object, FacebookException error) {
        this.object = object;
        this.error = error;
    }

    public JSONObject getJSONObject() {
        return object;
    }

    /**
     * The SDK returns a FacebookRequestError here, not a FacebookException.
     */
    public FacebookException getError() {
        return error;
    }
}
