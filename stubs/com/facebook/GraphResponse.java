// Stand-in for the Facebook SDK's com.facebook.GraphResponse: the answer to a Graph request, which
// here never carries data (there is no Graph API server).
package com.facebook;

public class GraphResponse {

    GraphResponse() {
    }
}
