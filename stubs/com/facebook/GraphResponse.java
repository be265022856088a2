// Stand-in for the Facebook SDK's com.facebook.GraphResponse: what a Graph request answered (its callers read
// the JSON object handed beside it).
package com.facebook;

public class GraphResponse {
}
