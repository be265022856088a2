// Stand-in for the Facebook SDK's com.facebook.GraphResponse: what a Graph request answered.
package com.facebook;

import org.json.JSONObject;

public class GraphResponse {
    private final JSONObject graphObject;

    public GraphResponse(JSONObject graphObject) {
        this.graphObject = graphObject;
    }

    public JSONObject getJSONObject() {
        return graphObject;
    }
}
