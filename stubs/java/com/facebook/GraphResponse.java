// Stand-in for the Facebook Android SDK, a service that can't be had here:
// the response handed to a GraphRequest callback; the caller reads only the JSON object.
package com.facebook;

public class GraphResponse {

    GraphResponse() {
    }
}
